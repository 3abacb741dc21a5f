/*
 * RecyclerView adapter that lists the items of the current sale receipt and lets the user select
 * items, assign categories to them and swipe items away. Two position-keyed maps drive it:
 * selectedItems holds transient selection flags, and selectedCategories holds the chosen
 * categories. The categories are saved to SaleReceiptState after every change, so they survive a
 * reload. Every change to the item list is written back to State as the serialized receipt and
 * reported to the listener with a new total. updateItemsAfterAddition drops every item that has a
 * category.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.salereceipts.ReceiptSerializer;
import com.briratra.model.salereceipts.SaleReceipt;
import com.briratra.model.salereceipts.SaleReceiptItem;
import com.briratra.model.settings.State;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.ResultTextPresenter;
import com.briratra.view.recyclerview.helper.ItemTouchHelperAdapter;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class SaleReceiptsItemsAdapter extends RecyclerView.Adapter<SaleReceiptItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The keys are item positions. They must be shifted whenever an item is removed so that they
     * keep pointing at the same items.
     */
    private SparseArray<CategoryBase> selectedCategories;
    /**
     * Deselected positions can remain as false entries, so counts and checks look at the values,
     * not at size().
     */
    private SparseBooleanArray selectedItems;
    private SaleReceipt saleReceipt;
    private final State state;
    private final SaleReceiptState saleReceiptState;
    private final String totalSumBegin;
    private final List<Category> allCategories;
    private boolean showPrice;
    private boolean showQuantity;
    private final OnItemsOperationsListener listener;
    private int accentTextColor;
    private int accentBackgroundColor;

    SaleReceiptsItemsAdapter(SaleReceipt saleReceipt, State state, Context context,
                             List<Category> allCategories, boolean showPrice, boolean showQuantity,
                             OnItemsOperationsListener listener) {
        this.saleReceipt = saleReceipt;
        this.state = state;
        saleReceiptState = new SaleReceiptState(context);
        totalSumBegin = context.getString(R.string.sale_receipts_total_sum);
        this.allCategories = allCategories;
        this.showPrice = showPrice;
        this.showQuantity = showQuantity;
        this.listener = listener;
        initAccentColors(context);
        init();
    }

    /**
     * Returns true when at least one item is selected. The listener receives this as whether a
     * category may be assigned.
     */
    private boolean canSelectCategory() {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                return true;
            }
        }
        return false;
    }

    private void clearSelection() {
        selectedItems.clear();
        listener.onItemsSelectionChanged(false);
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        int selectedCount = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Sums every item's sum; with no receipt or no items the total is 0.
     */
    private SpannableStringBuilder getTotalSum() {
        int itemCount = getItemCount();
        double totalSum = 0;
        if (itemCount > 0) {
            for (SaleReceiptItem item : saleReceipt.receiptItems) {
                totalSum += item.getSum();
            }
        }
        return ResultTextPresenter.getSumBoldStr(totalSumBegin, NumberPresenter.getString(totalSum));
    }

    /**
     * Selection always starts empty, while categories are reloaded from saved state, so the saved
     * positions must still match the current receipt.
     */
    private void init() {
        selectedItems = new SparseBooleanArray();
        selectedCategories = saleReceiptState.loadCategoriesState(allCategories);
        updateTotalSum();
    }

    private void initAccentColors(Context context) {
        StyledSettings styledSettings = new StyledSettings(context);
        accentTextColor = styledSettings.getAccentedItemTextColor();
        accentBackgroundColor = styledSettings.getAccentedItemBackgroundColor();
    }

    /**
     * Removes one item and saves the shortened receipt before the position-keyed maps are
     * adjusted.
     */
    private void removeItem(int position) {
        saleReceipt.receiptItems.remove(position);
        state.setCurrentSaleReceipt(ReceiptSerializer.serialize(saleReceipt));
        updateSelectionAfterRemove(position);
        // The selection flag at this position is dropped and later flags are shifted, like the
        // category keys.
        SparseBooleanArray shiftedItems = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key != position) {
                shiftedItems.put(key > position ? key - 1 : key, selectedItems.valueAt(i));
            }
        }
        selectedItems = shiftedItems;
    }

    /**
     * Removes every item that has a category. If no items remain, the receipt becomes null, the
     * corresponding record id is reset to -1 and the split name is cleared. Categories are cleared
     * both in memory and in saved state, and the receipt is saved even when it is null.
     */
    private void removeItemsWithSelectedCategories() {
        // Descending order, so removing by index does not shift the indices still to be removed
        Set<Integer> sortedIds = new TreeSet<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2 - o1;
            }
        });
        for (int i = 0; i < selectedCategories.size(); i++) {
            sortedIds.add(selectedCategories.keyAt(i));
        }
        for (int id : sortedIds) {
            saleReceipt.receiptItems.remove(id);
        }
        if (saleReceipt.receiptItems.size() == 0) {
            saleReceipt = null;
            saleReceiptState.resetCorrespondingOperationId();
            setSplitName("");
        }
        selectedCategories.clear();
        saleReceiptState.clearCategories();
        state.setCurrentSaleReceipt(ReceiptSerializer.serialize(saleReceipt));
        updateTotalSum();
        notifyDataSetChanged();
    }

    /**
     * Drops the category at the removed position. Then, for each later key, it puts that key's
     * category one position lower, and finally saves the result.
     */
    private void updateSelectionAfterRemove(int position) {
        selectedCategories.remove(position);
        for (int i = 0; i < selectedCategories.size(); i++) {
            int key = selectedCategories.keyAt(i);
            if (key >= position) {
                selectedCategories.put(key - 1, selectedCategories.valueAt(i));
                selectedCategories.remove(key);
            }
        }
        saleReceiptState.saveCategoriesState(selectedCategories);
    }

    private void updateTotalSum() {
        listener.onSaleReceiptContentChanged(getTotalSum());
    }

    int getAccentBackgroundColor() {
        return accentBackgroundColor;
    }

    int getAccentTextColor() {
        return accentTextColor;
    }

    /**
     * Returns null for an uncategorized position; the saver skips such items.
     */
    CategoryBase getCategoryForItem(int id) {
        return selectedCategories.get(id, null);
    }

    int getCorrespondingOperationId() {
        return saleReceiptState.getCorrespondingOperationId();
    }

    /**
     * A null receipt, such as after all categorized items were removed, shows as an empty list.
     */
    @Override
    public int getItemCount() {
        if (saleReceipt == null || saleReceipt.receiptItems == null) {
            return 0;
        }
        return saleReceipt.receiptItems.size();
    }

    String getSplitName() {
        return saleReceiptState.getSplitName();
    }

    boolean isAnyCategorySelected() {
        return selectedCategories.size() > 0;
    }

    @Override
    public void onBindViewHolder(SaleReceiptItemViewHolder holder, int position) {
        SaleReceiptItem item = saleReceipt.receiptItems.get(position);
        CategoryBase category = getCategoryForItem(position);
        holder.initView(item, selectedItems.get(position, false), showPrice, showQuantity, category);
    }

    @Override
    public SaleReceiptItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sale_receipt_item, viewGroup, false);
        return new SaleReceiptItemViewHolder(itemView, this);
    }

    /**
     * A swipe in either direction deletes the item. The listener gets the new item count after the
     * total has been refreshed.
     */
    @Override
    public void onItemDismiss(int position, ItemTouchHelperAdapter.SwipeDirection direction) {
        removeItem(position);
        notifyItemRemoved(position);
        updateTotalSum();
        listener.onItemDeleted(getItemCount());
    }

    /**
     * Returning false rejects drag moves, so positions change only through removal.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Toggles all items. If every item is already selected, all are deselected; otherwise all
     * become selected, so with 1 of 3 selected all 3 become selected. Does nothing when there is
     * no receipt.
     */
    void selectAll() {
        if (saleReceipt == null)
            return;
        boolean select = getSelectedCount() != saleReceipt.receiptItems.size();
        for (int i = 0; i < saleReceipt.receiptItems.size(); i++) {
            selectedItems.put(i, select);
        }
        listener.onItemsSelectionChanged(select);
        notifyDataSetChanged();
    }

    /**
     * Flips one item's flag and returns its new state, and the listener learns whether any item is
     * still selected. This method does not notify the adapter itself.
     */
    boolean selectItem(int position) {
        boolean select = !selectedItems.get(position, false);
        selectedItems.put(position, select);
        listener.onItemsSelectionChanged(canSelectCategory());
        return select;
    }

    /**
     * Gives every selected item the same category, overwriting earlier choices, then saves the
     * categories and clears the selection.
     */
    void setCategoryForSelectedItems(CategoryBase category) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                selectedCategories.put(selectedItems.keyAt(i), category);
            }
        }
        saleReceiptState.saveCategoriesState(selectedCategories);
        clearSelection();
    }

    void setSplitName(String splitName) {
        saleReceiptState.setSplitName(splitName);
    }

    /**
     * A null or empty group name keeps the saved split name.
     */
    void updateItemsAfterAddition(String groupName) {
        if (groupName != null && groupName.length() > 0) {
            setSplitName(groupName);
        }
        removeItemsWithSelectedCategories();
    }

    /**
     * Replaces the receipt and the display flags, then restarts through init, which clears the
     * selection and reloads the saved categories.
     */
    void updateSaleReceipt(SaleReceipt saleReceipt, boolean showPrice, boolean showQuantity) {
        this.saleReceipt = saleReceipt;
        this.showPrice = showPrice;
        this.showQuantity = showQuantity;
        init();
        notifyDataSetChanged();
    }

    interface OnItemsOperationsListener {
        void onItemDeleted(int itemsCount);

        void onItemsSelectionChanged(boolean canSelectCategory);

        void onSaleReceiptContentChanged(SpannableStringBuilder builder);
    }
}
