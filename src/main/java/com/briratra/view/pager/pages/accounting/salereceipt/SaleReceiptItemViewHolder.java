/*
 * Binds one product row of a sale receipt and toggles its selected look on tap. initView fills in
 * the name, the row sum, the optional price and quantity, and the category, and then applies the
 * selection colors. A tap asks the adapter to flip the row's selection and restyles the row from
 * the answer. The adapter is reached through a weak reference, and the row's default text colors
 * are captured once so that deselection can restore them.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.salereceipts.SaleReceiptItem;
import com.briratra.model.utils.NumberPresenter;

import java.lang.ref.WeakReference;

/**
 * ViewHolder для позиции товара
 */
class SaleReceiptItemViewHolder extends RecyclerView.ViewHolder {
    private int categoryUnselectedTextColor;
    private int priceUnselectedTextColor;
    private int productUnselectedTextColor;
    private LinearLayout item;
    private TextView productName;
    private TextView productPrice;
    private TextView categoryView;
    private LinearLayout itemAdditionalFields;
    private TextView price;
    private TextView quantity;

    /**
     * Взаимная ссылка на адаптер. Ссылка на адаптер нужна для
     * получения цветов выделения из адаптера и для обращения к адаптеру по нажатию на виджет
     */
    private WeakReference<SaleReceiptsItemsAdapter> adapterRef;

    SaleReceiptItemViewHolder(View view, SaleReceiptsItemsAdapter adapter) {
        super(view);
        item = view.findViewById(R.id.itemContent);
        productName = view.findViewById(R.id.productName);
        productPrice = view.findViewById(R.id.productPrice);
        categoryView = view.findViewById(R.id.textCategory);
        itemAdditionalFields = view.findViewById(R.id.itemAdditionalFields);
        price = view.findViewById(R.id.textViewPrice);
        quantity = view.findViewById(R.id.textViewQuantity);

        // Must run before any setTextColors call; capturing later could save accent colors as the
        // defaults.
        saveUnselectedColors();

        // The weak reference does not keep the adapter reachable; once it is collected, clicks and
        // selection styling are skipped.
        adapterRef = new WeakReference<>(adapter);

        initSelectHandler(view);
    }
    private void saveUnselectedColors() {
        productUnselectedTextColor = productName.getCurrentTextColor();
        priceUnselectedTextColor = productPrice.getCurrentTextColor();
        categoryUnselectedTextColor = categoryView.getCurrentTextColor();
    }

    private void initSelectHandler(View view) {
        // по клику на запись сделать ее выбранной (и обратно)
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleReceiptsItemsAdapter adapter = adapterRef.get();
                if (adapter == null) {
                    return;
                }

                // The adapter decides the new state and returns it, and the row is restyled only
                // from that value, so the view follows the adapter.
                boolean selection = adapter.selectItem(getAdapterPosition());
                setSelectionView(selection);
            }
        });
    }

    private void setAdditionalFields(SaleReceiptItem item, boolean isPriceDisplayed, boolean isAmountDisplayed) {
        // When neither value is shown, the block is hidden. Otherwise a value that is not shown is
        // cleared so a recycled row keeps no stale text: price shown and quantity hidden gives the
        // formatted price and an empty quantity, and a shown quantity of 2 reads "2.0".
        if (!isPriceDisplayed && !isAmountDisplayed) {
            itemAdditionalFields.setVisibility(View.GONE);
        } else {
            itemAdditionalFields.setVisibility(View.VISIBLE);
            String priceText = isPriceDisplayed ? NumberPresenter.getString(item.getPrice()) : "";
            price.setText(priceText);

            String quantityText = isAmountDisplayed ? Double.toString(item.quantity) : "";
            quantity.setText(quantityText);
        }
    }

    private void setCategory(@Nullable CategoryBase categoryBase) {
        // A null category hides the label instead of leaving the previous row's text visible.
        if (categoryBase == null) {
            categoryView.setVisibility(View.GONE);
        } else {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(categoryBase.getDisplayName());
        }
    }

    private void setSelectionView(boolean isSelected) {
        SaleReceiptsItemsAdapter adapter = adapterRef.get();
        if (adapter == null) {
            return;
        }

        if (isSelected) {
            int colorText = adapter.getAccentTextColor();
            setTextColors(colorText, colorText, colorText);
            item.setBackgroundColor(adapter.getAccentBackgroundColor());
        } else {
            setTextColors(
                    productUnselectedTextColor, priceUnselectedTextColor, categoryUnselectedTextColor
            );

            // setBackground exists from API 16 onward and setBackgroundDrawable covers older
            // versions; both clear the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                item.setBackground(null);
            } else {
                item.setBackgroundDrawable(null);
            }
        }
    }

    private void setTextColors(int productColor, int productPriceColor, int categoryColor) {
        productName.setTextColor(productColor);
        productPrice.setTextColor(productPriceColor);
        categoryView.setTextColor(categoryColor);
    }

    void initView(
            SaleReceiptItem item, boolean isItemSelected, boolean isPriceDisplayed, boolean isAmountDisplayed,
            @Nullable CategoryBase categoryBase
    ) {
        this.productName.setText(item.name);

        // The headline figure is the item's sum, not its unit price.
        this.productPrice.setText(NumberPresenter.getString(item.getSum()));

        setAdditionalFields(item, isPriceDisplayed, isAmountDisplayed);

        setCategory(categoryBase);

        // Applied on every bind so a recycled holder never keeps the previous row's selection
        // colors.
        setSelectionView(isItemSelected);
    }
}
