/*
 * Applies one free-text filter to the transfer, profit and expense lists. A record matches when
 * its description or any of its additional field values contains the lowercased text. Text
 * starting with the negation prefix inverts the test and keeps records that do not contain the
 * remainder. Per-field updates are ignored.
 */
package com.briratra.view.pager.pages.accounting.history.filter;

import android.content.Context;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.history.AccountingRecords;

import java.util.ArrayList;
import java.util.List;

public class FilterByFields implements IFilterByFields {

    // A filter starting with this prefix excludes matching records
    private static final String FilterNegation = "-";
    private final IDataFile dataFile;
    private final Context context;
    private String commonFilter = "";

    public FilterByFields(Context context, IDataFile dataFile) {
        this.context = context;
        this.dataFile = dataFile;
    }

    private boolean containsInAdditionalValues(AccountingRecord record, String strValue) {
        for (AdditionalFieldValue value : dataFile.getFlowSheet(record.getFlowType()).getAdditionalValuesForItem(context, record.getRecordIndex())) {
            // Only the stored value is lowercased here; the filter was already lowercased in
            // updateCommonFilter.
            if (value.getValue().toLowerCase().contains(strValue))
                return true;
        }
        return false;
    }

    private boolean containsInDescription(AccountingRecord record, String strValue) {
        // An empty search string matches every description.
        if (strValue.length() <= 0) return true;
        return record.getDescription().toLowerCase().contains(strValue);
    }

    private List<AccountingRecord> filterRecordsThatContains(List<AccountingRecord> records) {
        List<AccountingRecord> filteredRecords = new ArrayList<>();
        for (AccountingRecord record : records) {
            if (isRecordContains(record, commonFilter))
                filteredRecords.add(record);
        }
        return filteredRecords;
    }

    private List<AccountingRecord> filterRecordsThatNotContains(List<AccountingRecord> records) {
        // A filter made of the prefix alone returns the list unchanged rather than excluding
        // everything. For example, "-" keeps all records, while "-taxi" drops those containing
        // "taxi".
        if (commonFilter.length() <= FilterNegation.length()) return records;
        String filter = commonFilter.substring(FilterNegation.length());

        List<AccountingRecord> filteredRecords = new ArrayList<>();
        for (AccountingRecord record : records) {
            if (!isRecordContains(record, filter))
                filteredRecords.add(record);
        }
        return filteredRecords;
    }

    private boolean isExclusionFilter() {
        return commonFilter.startsWith(FilterNegation);
    }

    private boolean isRecordContains(AccountingRecord record, String filter) {
        return containsInDescription(record, filter) || containsInAdditionalValues(record, filter);
    }

    public AccountingRecords doFiltering(AccountingRecords records) {
        // Argument order is transfer, profit, expense, matching the AccountingRecords constructor.
        return new AccountingRecords(
                doFiltering(records.getTransfer()),
                doFiltering(records.getProfit()),
                doFiltering(records.getExpense())
        );
    }

    public List<AccountingRecord> doFiltering(List<AccountingRecord> records) {
        // Null or empty lists, and any list under an empty filter, come back as the same object
        // rather than a copy.
        if ((records == null) || (records.size() == 0) || (commonFilter.length() == 0))
            return records;
        if (isExclusionFilter())
            return filterRecordsThatNotContains(records);
        return filterRecordsThatContains(records);
    }

    public boolean isFilterEmpty() {
        return commonFilter.length() == 0;
    }

    @Override
    public void updateCommonFilter(String filter) {
        // Lowercased once here so every containment check compares lowercased text on both sides.
        commonFilter = filter.toLowerCase();
    }

    @Override
    public void updateFilterByFields(AdditionalField field, String strValue) {}
}
