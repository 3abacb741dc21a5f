/*
 * Drives the extra-actions panel of the sale-receipts page: a help link and three buttons, each of
 * which adds one extra column (quantity, price, group name) to the expense sheet of the data file.
 * Construction finds the panel and wires every button, recording whether its column already
 * exists. A tap asks for confirmation, then adds the column inside the page's save-and-sync task
 * and hides the button once the column is found. The page calls updateVisibility to show or hide
 * the panel as a whole, while each button's visibility comes from its cached FieldState.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.model.utils.UrlVisitor;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.utils.ClickableLinkBuilder;

class SaleReceiptActionPerformer {
    private LinearLayout additionalActionsLayout;
    private FieldState addQuantity;
    private FieldState addPrice;
    private FieldState addSaleReceiptGroup;
    private final IDataFile dataFile;
    private final SaleReceiptsPage page;

    SaleReceiptActionPerformer(View rootView, IDataFile dataFile, SaleReceiptsPage page) {
        this.dataFile = dataFile;
        this.page = page;
        // page and dataFile must be set first, because createState reads the page's context and
        // checks the data file for each column while the buttons are wired.
        initAdditionalActions(rootView);
    }

    /**
     * The field is added inside a save-and-sync task; the button stays visible if tryGetField
     * returned null after an I/O or xlsx error.
     */
    private void addFieldWithSaving(final FieldState fieldState) {
        page.doTaskAndSave(new SyncPage.TaskWithSaveAndSync(page) {
            @Override
            protected void doTask() {
                // A non-null result means the column already existed or was just added, so the
                // cached flag becomes true and the button is hidden.
                fieldState.updateVisibility(SaleReceiptAdditionalFields.tryGetField(
                        page.getContext(), fieldState.fieldName, fieldState.fieldType, dataFile) != null);
            }
        });
    }

    private FieldState createState(TextView textView, String fieldName, FieldType type) {
        // The existence check reads the sheet's column list once per button at construction; later
        // visibility updates use the cached flag rather than reading the file again.
        return new FieldState(
                textView, fieldName, type, SaleReceiptAdditionalFields.fieldExists(page.getContext(), fieldName, dataFile)
        );
    }

    private void initAddPrice(View rootView) {
        addPrice = createState(
                initClickableTextView(rootView, R.id.addPrice, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads the addPrice field at click time: the field is still
                        // null while this listener is built and is assigned only when createState
                        // returns.
                        showAddFieldDialog(
                                addPrice,
                                R.string.sale_receipts_add_price,
                                R.string.sale_receipts_add_price_message
                        );
                    }
                }),
                SaleReceiptAdditionalFields.getPriceAdditionalFieldName(page.getContext()),
                FieldType.Numeric
        );
    }

    private void initAddQuantity(View rootView) {
        addQuantity = createState(
                initClickableTextView(rootView, R.id.addAmount, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddFieldDialog(
                                addQuantity,
                                R.string.sale_receipts_add_quantity,
                                R.string.sale_receipts_add_quantity_message
                        );
                    }
                }),
                SaleReceiptAdditionalFields.getQuantityAdditionalFieldName(page.getContext()),
                FieldType.Numeric
        );
    }

    private void initAddSaleReceiptName(View rootView) {
        addSaleReceiptGroup = createState(
                initClickableTextView(rootView, R.id.addSaleReceiptName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddFieldDialog(
                                addSaleReceiptGroup,
                                R.string.sale_receipts_add_sale_receipt_name,
                                R.string.sale_receipts_add_sale_receipt_name_message
                        );
                    }
                }),
                SaleReceiptAdditionalFields.getGroupAdditionalFieldName(page.getContext()),
                FieldType.String
        );
    }

    private void initAdditionalActions(View rootView) {
        // All three FieldState fields are assigned below, so updateVisibility may only be called
        // after construction has finished.
        additionalActionsLayout = (LinearLayout) rootView.findViewById(R.id.additionalActionsLayout);

        initHowToRecognize(rootView);
        initAddQuantity(rootView);
        initAddPrice(rootView);
        initAddSaleReceiptName(rootView);
    }

    private TextView initClickableTextView(View rootView, int id, View.OnClickListener onClickListener) {
        TextView textView = rootView.findViewById(id);
        // The view is styled as a link before the handler is attached, and it is returned so that
        // createState can keep it as the button whose visibility FieldState controls.
        ClickableLinkBuilder.setTextViewAsClickableLink(textView);
        textView.setOnClickListener(onClickListener);

        return textView;
    }

    private void initHowToRecognize(View rootView) {
        initClickableTextView(rootView, R.id.howToRecognize, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help address comes from the page's string resources and is opened through
                // UrlVisitor.
                new UrlVisitor().visitUrl(page.getContext(), page.getString(R.string.help_url_sale_receipts));
            }
        });
    }

    private void showActionDialog(
            int title, int message, DialogInterface.OnClickListener onPositiveButtonClick
    ) {
        // Cancel has no listener and only closes the dialog; the callback runs for OK alone.
        new AlertDialog.Builder(page.getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onPositiveButtonClick)
                .create()
                .show();
    }

    private void showAddFieldDialog(final FieldState field, int title, int message) {
        showActionDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addFieldWithSaving(field);
            }
        });
    }

    /**
     * hide=true collapses the whole panel; hide=false shows it and reapplies each cached flag,
     * e.g. with only the price column present, the quantity and group buttons stay visible.
     */
    void updateVisibility(boolean hide) {
        if (hide) {
            additionalActionsLayout.setVisibility(View.GONE);
        } else {
            additionalActionsLayout.setVisibility(View.VISIBLE);

            addQuantity.updateVisibility();
            addPrice.updateVisibility();
            addSaleReceiptGroup.updateVisibility();
        }
    }

    /**
     * Pairs one add-column button with the column it creates; fieldExists caches whether that
     * column is in the sheet.
     */
    private static class FieldState {
        private final TextView fieldCreateButton;
        private final String fieldName;
        private final FieldType fieldType;
        private boolean fieldExists;

        private FieldState(final TextView fieldCreateButton, String fieldName, FieldType fieldType, boolean fieldExists) {
            this.fieldCreateButton = fieldCreateButton;
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.fieldExists = fieldExists;
        }

        void updateVisibility() {
            fieldCreateButton.setVisibility(fieldExists ? View.GONE : View.VISIBLE);
        }

        /**
         * Used after an add attempt to store the result and refresh the button at once.
         */
        void updateVisibility(boolean fieldExists) {
            this.fieldExists = fieldExists;
            updateVisibility();
        }
    }
}
