/*
 * Filters records by values of their additional fields, per flow type. updateFilterByFields stores
 * or removes one FilterValue per field id in the map for that field's flow type. doFiltering then
 * keeps only records whose stored value for every filtered field contains the filter text. The
 * common text filter is ignored. When no values are stored, the input object is returned
 * unchanged.
 */
package com.briratra.view.pager.pages.accounting.history.filter;

import android.util.SparseArray;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.history.AccountingRecords;

import java.util.ArrayList;
import java.util.List;

public class FilterByAdditionalFields implements IFilterByFields {
    private final IDataFile dataFile;
    /**
     * Keyed by field id, so a new value for the same field replaces the previous one.
     */
    private SparseArray<FilterValue> expenseFilterValues = new SparseArray<>();
    private SparseArray<FilterValue> profitFilterValues = new SparseArray<>();
    private SparseArray<FilterValue> transferFilterValues = new SparseArray<>();

    public FilterByAdditionalFields(IDataFile dataFile) {
        this.dataFile = dataFile;
    }

    private List<AccountingRecord> filterRecords(List<AccountingRecord> records, SparseArray<FilterValue> filterValues) {
        List<AccountingRecord> filteredRecords = new ArrayList<>();
        for (AccountingRecord record : records) {
            if (isCorresponds(record, filterValues))
                filteredRecords.add(record);
        }
        return filteredRecords;
    }

    private SparseArray<FilterValue> getFilterValues(FlowType flowType) {
        switch (flowType) {
            case Expense:
                return expenseFilterValues;
            case Profit:
                return profitFilterValues;
            case Transfer:
                return transferFilterValues;
        }
        // A null result for any other flow type means no filtering: isCorresponds then passes
        // every record and updateFilterByFields ignores the value.
        return null;
    }

    private boolean isCorresponds(AccountingRecord accountingRecord, SparseArray<FilterValue> filterValues) {
        if (filterValues == null)
            return true;
        return isRecordCorresponds(accountingRecord, filterValues);
    }

    private boolean isRecordCorresponds(AccountingRecord accountingRecord, SparseArray<FilterValue> filterValues) {
        FilterValue filterValue;
        for (int i = 0; i < filterValues.size(); i++) {
            filterValue = filterValues.valueAt(i);
            AdditionalFieldValue addValueForItem = dataFile
                    .getFlowSheet(accountingRecord.getFlowType())
                    .getAdditionalValueForItem(filterValue.field, accountingRecord.getRecordIndex());

            // The match is a case-sensitive substring test, and all stored fields must match. For
            // example, filter "car" keeps "car wash" but rejects "Car wash".
            if (!addValueForItem.getValue().contains(filterValue.value))
                return false;
        }
        return true;
    }

    public AccountingRecords doFiltering(AccountingRecords records) {
        // Once any map is non-empty, all three lists are rebuilt. A flow type with an empty map
        // keeps every record, because the check loop has nothing to test.
        if ((expenseFilterValues.size() == 0) &&
                (profitFilterValues.size() == 0) &&
                (transferFilterValues.size() == 0))
            return records;

        List<AccountingRecord> expense = filterRecords(records.getExpense(), getFilterValues(FlowType.Expense));
        List<AccountingRecord> profit = filterRecords(records.getProfit(), getFilterValues(FlowType.Profit));
        List<AccountingRecord> transfer = filterRecords(records.getTransfer(), getFilterValues(FlowType.Transfer));

        // The constructor takes transfer, profit, expense in that order.
        return new AccountingRecords(transfer, profit, expense);
    }

    @Override
    public void updateCommonFilter(String filter) {}

    @Override
    public void updateFilterByFields(AdditionalField field, String strValue) {
        SparseArray<FilterValue> filter = getFilterValues(field.getFlowType());
        if (filter == null) return;
        // Empty text removes this field's filter instead of storing a value that every string
        // contains.
        if (strValue.length() == 0)
            filter.remove(field.getFieldId());
        else
            filter.put(field.getFieldId(), new FilterValue(field, strValue));
    }
}
