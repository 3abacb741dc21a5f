/*
 * Holds a ledger's accounting records in three lists split by flow type (expense, profit,
 * transfer). Static helpers find a record by flow type plus record index, then delete it, replace
 * it or sum values. Instance methods dispatch on the record's flow type to the matching list.
 * deleteWithUpdate also renumbers the remaining records so their indexes stay contiguous. The
 * lists are stored and returned by reference, so edits made through the getters change this
 * object.
 */
package com.briratra.model.history;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.ArrayList;
import java.util.List;

public class AccountingRecords {
    private final List<AccountingRecord> expense;

    private final List<AccountingRecord> profit;

    private final List<AccountingRecord> transfer;

    public AccountingRecords() {
        this(new ArrayList<AccountingRecord>(), new ArrayList<AccountingRecord>(),
                new ArrayList<AccountingRecord>());
    }

    /**
     * Parameter order is transfer, profit, expense, unlike the field order; each list is stored as
     * given, so the caller and this object share it.
     */
    public AccountingRecords(List<AccountingRecord> transfer, List<AccountingRecord> profit,
                             List<AccountingRecord> expense) {
        this.expense = expense;
        this.profit = profit;
        this.transfer = transfer;
    }

    /**
     * Removes the first record matching by flow type and record index and returns its former
     * position. Returns -1 and leaves the list untouched when no record matches.
     */
    public static int delete(List<AccountingRecord> records, AccountingRecord record) {
        int index = find(records, record);
        if (index == -1)
            return -1;
        records.remove(index);
        return index;
    }

    /**
     * After a removal, every remaining record with a higher record index is shifted down by one,
     * whatever its position in the list. For example, removing index 3 from records 1..5 leaves
     * 1,2,3,4. Only records in the same list are renumbered.
     */
    private static void deleteWithUpdate(List<AccountingRecord> records, AccountingRecord record) {
        int index = delete(records, record);
        if (index == -1)
            return;
        int recordIndex = record.getRecordIndex();
        for (AccountingRecord rec : records) {
            if (rec.getRecordIndex() > recordIndex)
                rec.setRecordIndex(rec.getRecordIndex() - 1);
        }
    }

    private boolean equals(List<AccountingRecord> list1, List<AccountingRecord> list2) {
        return list1.equals(list2);
    }

    /**
     * Linear scan that matches only on flow type (enum identity) and record index; all other
     * fields are ignored. The counter is incremented before the test, so the first element reports
     * 0.
     */
    private static int find(List<AccountingRecord> records, AccountingRecord record) {
        int index = -1;
        for (AccountingRecord rec : records) {
            index++;
            if (rec.getFlowType() == record.getFlowType() && rec.getRecordIndex() == record.getRecordIndex())
                return index;
        }
        return -1;
    }

    /**
     * Plain total of getSumValue over the list; an empty list gives 0.
     */
    private static double getSum(List<AccountingRecord> records) {
        double Sum = 0;
        for (AccountingRecord record : records) {
            Sum += record.getSumValue();
        }
        return Sum;
    }

    /**
     * Splits a mixed list in one pass: profit and expense values are summed directly, while
     * transfers are collected and summed relative to the given accounts. Records of any other flow
     * type add nothing.
     */
    public static RecordsSum getSum(List<AccountingRecord> records, List<String> accounts) {
        List<AccountingRecord> transfer = new ArrayList<>();
        double sumProfit = 0;
        double sumExpense = 0;
        for (AccountingRecord record : records) {
            switch (record.getFlowType()) {
                case Profit:
                    sumProfit += record.getSumValue();
                    break;
                case Expense:
                    sumExpense += record.getSumValue();
                    break;
                case Transfer:
                    transfer.add(record);
                    break;
            }
        }
        double sumTransfer = getTransferSum(accounts, transfer);
        return new RecordsSum(sumProfit, sumExpense, sumTransfer);
    }

    /**
     * Entries that are not TransferRecord are skipped. Each TransferRecord adds its value relative
     * to the one account.
     */
    private static double getTransferSum(String account, List<AccountingRecord> records) {
        double sum = 0;
        for (AccountingRecord record : records) {
            if (!(record instanceof TransferRecord))
                continue;
            sum += ((TransferRecord) record).getRelativeValue(account);
        }
        return sum;
    }

    /**
     * Adds up the relative transfer totals for every listed account, so one transfer contributes
     * once per account; an empty account list gives 0.
     */
    private static double getTransferSum(List<String> accounts, List<AccountingRecord> transfer) {
        double sumTransfer = 0;
        for (String account : accounts) {
            sumTransfer += getTransferSum(account, transfer);
        }
        return sumTransfer;

    }

    /**
     * Swaps the matched record in at the same position and returns that position. With no match it
     * returns -1 and adds nothing.
     */
    public static int update(List<AccountingRecord> records, AccountingRecord record) {
        int index = find(records, record);
        if (index != -1)
            records.set(index, record);
        return index;
    }

    /**
     * Removes the record from the list of its flow type without renumbering the others; other flow
     * types change nothing.
     */
    public void deleteNoUpdate(AccountingRecord record) {
        switch (record.getFlowType()) {
            case Profit:
                delete(profit, record);
                break;
            case Expense:
                delete(expense, record);
                break;
            case Transfer:
                delete(transfer, record);
                break;
            default:
                break;
        }
    }

    public void deleteWithUpdate(AccountingRecord record) {
        switch (record.getFlowType()) {
            case Profit:
                deleteWithUpdate(profit, record);
                break;
            case Expense:
                deleteWithUpdate(expense, record);
                break;
            case Transfer:
                deleteWithUpdate(transfer, record);
                break;
            default:
                break;
        }
    }

    /**
     * Two instances are equal when all three lists are equal under List.equals, so element order
     * and each record's equals both matter.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AccountingRecords)) {
            return false;
        } else {
            return equals(this.expense, ((AccountingRecords) other).expense)
                    && equals(this.profit, ((AccountingRecords) other).profit)
                    && equals(this.transfer, ((AccountingRecords) other).transfer);
        }
    }

    /**
     * Builds a new list in transfer, profit, expense order; the records themselves are shared, not
     * copied.
     */
    public List<AccountingRecord> getAll() {
        List<AccountingRecord> all = new ArrayList<>();
        all.addAll(transfer);
        all.addAll(profit);
        all.addAll(expense);
        return all;
    }

    public List<AccountingRecord> getExpense() {
        return expense;
    }

    public double getExpenseSum() {
        return getSum(expense);
    }

    public List<AccountingRecord> getProfit() {
        return profit;
    }

    public double getProfitSum() {
        return getSum(profit);
    }

    public List<AccountingRecord> getTransfer() {
        return transfer;
    }

    public double getTransferSum(List<String> accounts) {
        return getTransferSum(accounts, transfer);
    }

    public int size() {
        return profit.size() + expense.size() + transfer.size();
    }

    public void update(AccountingRecord record) {
        switch (record.getFlowType()) {
            case Profit:
                update(profit, record);
                break;
            case Expense:
                update(expense, record);
                break;
            case Transfer:
                update(transfer, record);
                break;
            default:
                break;
        }
    }

    /**
     * Immutable result of the static getSum, holding the three totals.
     */
    public static class RecordsSum {
        public final double profit;

        public final double expense;

        public final double transfer;

        RecordsSum(double profit, double expense, double transfer) {
            this.profit = profit;
            this.expense = expense;
            this.transfer = transfer;
        }
    }


}
