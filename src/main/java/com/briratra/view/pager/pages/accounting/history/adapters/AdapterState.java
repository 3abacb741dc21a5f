/*
 * Remembers the period type, account list, period bounds, display settings and records behind the
 * last history adapter, so the factory can tell whether a new adapter must be installed. It also
 * passes single-record deletions and updates on to the remembered records. Until update receives a
 * non-null HistoryRecords, records and displayInfo stay null.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.history.AccountingRecords;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.history.PeriodType;
import com.briratra.view.pager.pages.accounting.history.HistoryRecords;

import java.util.Calendar;
import java.util.List;

public class AdapterState {

    private PeriodType period;
    private List<String> accounts;
    private Calendar periodStart, periodEnd;
    private DisplayInfo displayInfo;
    private AccountingRecords records;

    /**
     * All fields start as null. Because historyRecords is null here, the early return in update
     * leaves records and displayInfo unset.
     */
    AdapterState() {
        update(null, null, null, null, null);
    }

    public void delete(AccountingRecord item) {
        if(records != null && item != null)
            records.deleteNoUpdate(item);
    }

    /**
     * The period type and both Calendars are compared by reference, so a new Calendar holding the
     * same time counts as a change. The display info, accounts and records are compared with
     * equals. Evaluation stops at the first mismatch.
     */
    boolean equal(PeriodType period, List<String> accounts,
                         Calendar periodStart, Calendar periodEnd, HistoryRecords historyRecords) {
        return this.period == period && this.periodEnd == periodEnd && this.periodStart == periodStart
                && displayInfo.equals(historyRecords.getDisplayInfo())
                && this.accounts.equals(accounts) && records.equals(historyRecords.getDisplayRecords());
    }

    public void update(AccountingRecord item) {
        if(records != null && item != null)
            records.update(item);
    }

    public void update(PeriodType period, List<String> accounts, Calendar periodStart,
                    Calendar periodEnd, HistoryRecords historyRecords) {
        this.period = period;
        this.accounts = accounts;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        // Without history records, the new period and accounts are still stored, but records and
        // displayInfo keep their earlier values.
        if(historyRecords == null)
            return;
        records = historyRecords.getDisplayRecords();
        // Stores a new DisplayInfo built from the current one instead of the page's own instance;
        // the records list is kept by reference.
        displayInfo = new DisplayInfo(historyRecords.getDisplayInfo());
    }
}
