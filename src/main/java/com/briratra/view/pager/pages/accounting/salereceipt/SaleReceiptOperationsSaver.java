/*
 * Records a parsed sale receipt as expense operations in the data file, either one per receipt
 * item or one per category, as a setting chooses. addOperations is the entry point. Both paths
 * look up each item's category from the adapter by the item's index and skip items that have none,
 * so only categorized items are written. Each expense gets the receipt date and the given account.
 * It also gets additional field values for the group text, plus price and quantity in the per-item
 * mode, each added only when the data file has that field.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.model.salereceipts.SaleReceipt;
import com.briratra.model.salereceipts.SaleReceiptItem;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.utils.NumberPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SaleReceiptOperationsSaver {
    private final Context context;
    private final IDataFile dataFile;
    private final SettingsService settingsService;

    SaleReceiptOperationsSaver(Context context, SettingsService settingsService, IDataFile dataFile) {
        this.context = context;
        this.settingsService = settingsService;
        this.dataFile = dataFile;
    }

    /**
     * Adds one expense per category. Its amount is the sum of the group's item sums and its
     * description joins the item names, so items of 10 and 5.5 in one category give one expense of
     * 15.5 described "milk;;bread". The group field values are built once and the same list is
     * passed to every call.
     */
    private void addGrouped(SaleReceipt saleReceipt, String account, SaleReceiptsItemsAdapter adapter, String groupText)
            throws MofixException {
        final List<AdditionalFieldValue> values = getGroupAdditionalValue(groupText);
        // The groups come from a HashMap, so the expenses are added in the map's iteration order,
        // not in receipt order.
        Map<CategoryBase, List<SaleReceiptItem>> grouped = groupOperations(saleReceipt, adapter);
        for (Map.Entry<CategoryBase, List<SaleReceiptItem>> entry : grouped.entrySet()) {
            double groupSum = getGroupSum(entry.getValue());
            String groupDescription = getGroupDescription(entry.getValue());
            dataFile.addExpense(saleReceipt.getDate(), NumberPresenter.getString(groupSum),
                    entry.getKey(), groupDescription, account, values);
        }
    }

    /**
     * The index i must match the adapter's positions, because categories are looked up by item
     * index.
     */
    private void addOneByOne(SaleReceipt saleReceipt, String account, SaleReceiptsItemsAdapter adapter, String groupText)
            throws MofixException {
        for (int i = 0; i < saleReceipt.receiptItems.size(); i++) {
            SaleReceiptItem item = saleReceipt.receiptItems.get(i);
            CategoryBase category = adapter.getCategoryForItem(i);
            if (category == null)
                continue;
            // A new values list is built for each item, because price and quantity differ from
            // item to item.
            final List<AdditionalFieldValue> values = getAdditionalValues(item, groupText);
            dataFile.addExpense(saleReceipt.getDate(), NumberPresenter.getString(item.getSum()),
                    category, item.name, account, values);
        }
    }

    /**
     * The field is fetched and a value added only after the existence check passes, so a data file
     * without this field gets no value for it.
     */
    private void addValueIfFieldPresents(String fieldName, FieldType fieldType, String value,
                                         List<AdditionalFieldValue> values) {
        boolean fieldExists = SaleReceiptAdditionalFields.fieldExists(context, fieldName, dataFile);
        if (fieldExists) {
            final AdditionalField field = SaleReceiptAdditionalFields.tryGetField(context, fieldName, fieldType, dataFile);
            values.add(new AdditionalFieldValue(field, value));
        }
    }

    /**
     * The values end up ordered group, price, quantity. Quantity is written with Double.toString,
     * so a quantity of 2 becomes "2.0", while price is formatted by NumberPresenter.
     */
    private List<AdditionalFieldValue> getAdditionalValues(SaleReceiptItem item, String groupText) {
        final List<AdditionalFieldValue> values = getGroupAdditionalValue(groupText);
        addValueIfFieldPresents(SaleReceiptAdditionalFields.getPriceAdditionalFieldName(context), FieldType.Numeric,
                NumberPresenter.getString(item.getPrice()), values);
        addValueIfFieldPresents(SaleReceiptAdditionalFields.getQuantityAdditionalFieldName(context), FieldType.Numeric,
                Double.toString(item.quantity), values);
        return values;
    }

    private List<AdditionalFieldValue> getGroupAdditionalValue(String groupText) {
        final List<AdditionalFieldValue> values = new ArrayList<>();
        addValueIfFieldPresents(SaleReceiptAdditionalFields.getGroupAdditionalFieldName(context), FieldType.String, groupText,
                values);
        return values;
    }

    /**
     * Joins item names with ";;" and leaves no trailing separator, so names a, b, c give
     * "a;;b;;c"; an empty list gives "".
     */
    private String getGroupDescription(List<SaleReceiptItem> items) {
        if (items.size() == 0)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size() - 1; i++) {
            SaleReceiptItem item = items.get(i);
            builder.append(item.name);
            builder.append(";;");
        }
        builder.append(items.get(items.size() - 1).name);
        return builder.toString();
    }

    private double getGroupSum(List<SaleReceiptItem> items) {
        double sum = 0;
        for (SaleReceiptItem item : items) {
            sum += item.getSum();
        }
        return sum;
    }

    /**
     * Maps each category to its items in receipt order and leaves out items without a category, so
     * a receipt with nothing categorized yields an empty map and no expenses. Grouping depends on
     * CategoryBase's equals and hashCode, since categories are the HashMap keys.
     */
    private Map<CategoryBase, List<SaleReceiptItem>> groupOperations(SaleReceipt saleReceipt, SaleReceiptsItemsAdapter adapter) {
        Map<CategoryBase, List<SaleReceiptItem>> groupedItemsMap = new HashMap<>();
        for (int i = 0; i < saleReceipt.receiptItems.size(); i++) {
            SaleReceiptItem item = saleReceipt.receiptItems.get(i);
            CategoryBase category = adapter.getCategoryForItem(i);
            if (category == null)
                continue;
            List<SaleReceiptItem> groupedItems = groupedItemsMap.get(category);
            if (groupedItems == null) {
                groupedItems = new ArrayList<>();
            }
            groupedItems.add(item);
            // The put also runs for a list already in the map; it is needed only when the list was
            // just created.
            groupedItemsMap.put(category, groupedItems);
        }
        return groupedItemsMap;
    }

    /**
     * Which of the two paths runs is read from settings on every call.
     */
    void addOperations(SaleReceipt saleReceipt, String account, SaleReceiptsItemsAdapter adapter, String groupText)
            throws MofixException {
        boolean groupByCategory = settingsService.getSaleReceiptsGroupByCategory();
        if (groupByCategory) {
            addGrouped(saleReceipt, account, adapter, groupText);
        } else {
            addOneByOne(saleReceipt, account, adapter, groupText);
        }
    }
}
