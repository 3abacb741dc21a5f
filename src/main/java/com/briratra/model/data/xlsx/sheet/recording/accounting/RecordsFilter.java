/*
 * Selects accounting records by date period, account names and categories, or by matching calendar
 * day or month. filterRecords applies the date check first, then dispatches on the record's kind.
 * An empty accounts or categories list places no restriction on that criterion. Transfers pass
 * only when no categories are given, and records that are neither transfers nor flow records are
 * dropped.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.Record;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordsFilter {

    private static final int MillisInSeconds = 1000;

    private boolean corresponds(AccountingRecord record, List<CategoryBase> categories, List<String> accounts) {
        // A transfer passes when either its source or its destination account is listed.
        if (record instanceof TransferRecord && categories.size() == 0)
            return corresponds((TransferRecord) record, accounts);
        if (record instanceof FlowRecord)
            return corresponds((FlowRecord) record, categories, accounts);
        return false;
    }

    private boolean corresponds(TransferRecord transfer, List<String> accounts) {
        return accounts.size() == 0 || isAccountCorresponds(accounts, transfer.getDstAccount())
                || isAccountCorresponds(accounts, transfer.getSrcAccount());
    }

    private boolean corresponds(FlowRecord flow, List<CategoryBase> categories, List<String> accounts) {
        // A flow record needs both an account match and a category match.
        return isAccountCorresponds(accounts, flow.getAccount()) && isCategoryCorresponds(flow, categories);
    }

    private static boolean correspondsByDate(Record record, DatesPeriod datesPeriod) {
        return isDateInPeriod(record.getDate(), datesPeriod.getStart(), datesPeriod.getEnd());
    }

    public static <T extends Record> List<T> filterRecordsByDate(List<T> records, DatesPeriod datesPeriod) {
        ArrayList<T> result = new ArrayList<>();
        for (T record : records) {
            if (!correspondsByDate(record, datesPeriod))
                continue;
            result.add(record);
        }
        return result;
    }

    private boolean isAccountCorresponds(List<String> accounts, String checkingName) {
        return accounts.size() == 0 || accounts.contains(checkingName);
    }

    private boolean isCategoryCorresponds(FlowRecord flow, List<CategoryBase> categories) {
        if (categories.size() == 0)
            return true;
        for (CategoryBase category : categories) {
            // A category matches when it equals the record's category or reports containing it
            // through containsCategory.
            if (flow.getCategory().equals(category) || category.containsCategory(flow.getCategory()))
                return true;
        }
        return false;
    }

    private static boolean isDateInPeriod(Calendar calendar, Calendar start, Calendar end) {
        // Times are truncated to whole seconds and both bounds are inclusive. So a record at
        // 10:00:00.100 still passes a start of 10:00:00.900, since both give the same second.
        long date = calendar.getTimeInMillis() / MillisInSeconds;
        long startTime = start.getTimeInMillis() / MillisInSeconds;
        long endTime = end.getTimeInMillis() / MillisInSeconds;
        return startTime <= date && date <= endTime;
    }

    public List<AccountingRecord> filterRecords(List<AccountingRecord> records, DatesPeriod datesPeriod, List<String> accounts,
            List<CategoryBase> categories) {
        ArrayList<AccountingRecord> result = new ArrayList<>();
        for (AccountingRecord record : records) {
            if (!correspondsByDate(record, datesPeriod))
                continue;
            if (!corresponds(record, categories, accounts))
                continue;
            result.add(record);
        }
        return result;
    }

    public List<AccountingRecord> filterRecordsByDate(Calendar date, List<AccountingRecord> records,
            boolean allMonth) {
        ArrayList<AccountingRecord> result = new ArrayList<>();
        for (AccountingRecord record : records) {
            Calendar recDate = record.getDate();
            // Year and month must always match, and the day must also match unless allMonth is
            // true.
            if (recDate.get(Calendar.YEAR) != date.get(Calendar.YEAR))
                continue;
            if (recDate.get(Calendar.MONTH) != date.get(Calendar.MONTH))
                continue;
            if (recDate.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH) && !allMonth)
                continue;
            result.add(record);
        }
        return result;
    }

}
