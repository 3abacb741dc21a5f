/*
 * Models a transfer between two accounts, with the source kept in the inherited account field and
 * the destination in its own field. getRelativeValue gives the signed amount as seen from one
 * account: money leaving it is negative and money arriving is positive.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.data.xlsx.flowtype.FlowType;

import java.util.Calendar;

public class TransferRecord extends AccountingRecord {

    private String dstAccount;

    public TransferRecord(int lineNumber, Calendar date, String sum, String description, String srcAccount,
            String dstAccount) {
        super(lineNumber, date, sum, srcAccount, description);
        this.dstAccount = dstAccount;
    }

    private FlowType getFlowTypeRelativeToAccount(String accountName) {
        // The source is checked first, so a transfer whose two accounts both equal the name counts
        // as Expense.
        if (account.equals(accountName))
            return FlowType.Expense;
        if (dstAccount.equals(accountName))
            return FlowType.Profit;
        return null;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    @Override
    public FlowType getFlowType() {
        return FlowType.Transfer;
    }

    public double getRelativeValue(String accountName) {
        // For 50 moved from A to B, A gets -50 and B gets 50, while any other account and a null
        // name get 0.
        if (accountName == null)
            return 0;
        FlowType flowType = getFlowTypeRelativeToAccount(accountName);
        if (flowType == FlowType.Expense)
            return -getSumValue();
        else if (flowType == FlowType.Profit)
            return getSumValue();
        return 0;
    }

    public String getSrcAccount() {
        return account;
    }

    public void setDstAccount(String dstAccount) {
        this.dstAccount = dstAccount;
    }

    public void setSrcAccount(String srcAccount) {
        account = srcAccount;
    }

}
