/*
 * Accumulates profit, expense and net transfer totals for one period from the records passed to
 * addRecord, counting only records that touch the selected accounts. The getters then fold the net
 * transfer into profit or expense. Subclasses only supply the period's date.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.statistics;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.Calendar;
import java.util.List;

public abstract class PeriodStatistics {
    private final List<String> accounts;
    private double profit;
    private double expense;
    private double transfer;

    PeriodStatistics(List<String> accounts) {
        this.accounts = accounts;
        profit = 0;
        expense = 0;
        transfer = 0;
    }

    /**
     * Returns the selected account a record counts against, or null to skip it. With an empty
     * selection, every non-transfer record counts against its own account and every transfer is
     * skipped.
     */
    private String getCorrespondingAccount(AccountingRecord rec) {
        boolean accountSelected = accounts.contains(rec.getAccount());
        if (rec instanceof TransferRecord) {
            if (accounts.size() == 0)
                return null;
            boolean dstAccountSelected = accounts.contains(((TransferRecord) rec).getDstAccount());
            // A transfer between two tracked accounts does not change their total
            if (accountSelected && dstAccountSelected)
                return null;
            if (accountSelected)
                return rec.getAccount();
            if (dstAccountSelected)
                return ((TransferRecord) rec).getDstAccount();
        } else {
            if (accounts.size() == 0 || accountSelected)
                return rec.getAccount();
        }
        return null;
    }

    public abstract Calendar getStatisticsDate();

    public void addRecord(AccountingRecord accountingRecord) {
        String account = getCorrespondingAccount(accountingRecord);
        if (account == null)
            return;
        switch (accountingRecord.getFlowType()) {
            case Transfer:
                // The amount comes from getRelativeValue for whichever side was chosen, so a
                // transfer counts from the viewpoint of the selected account.
                transfer += ((TransferRecord) accountingRecord).getRelativeValue(account);
                break;
            case Expense:
                expense += accountingRecord.getSumValue();
                break;
            case Profit:
                profit += accountingRecord.getSumValue();
                break;
        }
    }

    public double getBalance() {
        double balance = profit - expense + transfer;
        // Results within a cent of zero are reported as zero. For example, profit 100 and expense
        // 100.005 give -0.005, which is returned as 0.
        if (Math.abs(balance) < 0.01) return 0;
        return balance;
    }

    public double getExpense() {
        // A negative net transfer counts as extra expense. For example, expense 50 with transfer
        // -20 reports 70.
        if (transfer < 0)
            return expense - transfer;
        return expense;
    }

    public double getProfit() {
        // A positive net transfer counts as extra profit, so money moved into the selection shows
        // up as income.
        if (transfer > 0)
            return profit + transfer;
        return profit;
    }
}
