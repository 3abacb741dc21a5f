/*
 * Represents several records as one expense record: its id, date and account come from the first
 * record, and its sum is the total of all the records, formatted as text. deleteRecords removes
 * every record in the group from the expense sheet.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.utils.NumberPresenter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordsGroup extends AccountingRecord {

    private final String groupName;
    private final List<AccountingRecord> records;

    public String getGroupName() {
        return groupName;
    }

    @Override
    public FlowType getFlowType() {
        return FlowType.Expense;
    }

    public RecordsGroup(String groupName, List<AccountingRecord> records) {
        // Java evaluates getId first, so an empty list fails with IllegalArgumentException before
        // records.get(0) is reached.
        super(getId(records), records.get(0).getDate(),
                getSum(records), records.get(0).getAccount(), "");
        this.groupName = groupName;
        this.records = records;
    }

    private static int getId(List<AccountingRecord> records) {
        if(records.size() == 0)
            throw new IllegalArgumentException("records must be not empty");
        return records.get(0).getRecordIndex();
    }

    private static String getSum(List<AccountingRecord> records) {
        double sum = 0.;
        for(AccountingRecord r : records)
            sum += r.getSumValue();
        // For example, records of 10.5 and 4.5 give a group sum of 15.0, formatted by
        // NumberPresenter.
        return NumberPresenter.getString(sum);
    }

    public void deleteRecords(IDataFile dataFile) {
                // Sorts the stored list in place by descending record index, for example 12, 7, 3,
                // so each record is deleted only after every record with a higher index.
                Collections.sort(records, new Comparator<AccountingRecord>() {
                    @Override
                    public int compare(AccountingRecord o1, AccountingRecord o2) {
                    return o2.getRecordIndex() - o1.getRecordIndex();
                    }
                });
                ExpenseSheet sheetExpense = dataFile.getSheetExpense();
                for(AccountingRecord r : records)
                    sheetExpense.deleteRecord(r);
    }
}
