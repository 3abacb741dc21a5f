/*
 * Writes a parsed SMS into the data file as an expense, profit or transfer. addFromSmsRecord makes
 * a backup, checks the flow type, resolves the category and writes the record through
 * addSmsToFile. It then notifies the listener with the formatted sum and finally lets
 * SmsUserBalanceVerifier correct the account balance.
 */
package com.briratra.model.sms;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.cloud.service.SmsData;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.backup.BackupCreator;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.NumberPresenter;

import java.util.ArrayList;
import java.util.Calendar;

public class SmsAddition {

    private final Context context;
    private final DataFile file;
    private final ISmsAddToFlowListener listener;

    public SmsAddition(Context context, DataFile dataFile, ISmsAddToFlowListener smsAddToFlowListener) {
        this.context = context;
        file = dataFile;
        listener = smsAddToFlowListener;
    }

    /**
     * Static so that callers holding any IDataFile can reuse it. The sum is formatted once, and
     * the same text is both written and returned. A null category falls back to
     * TemplateHelper.getSmsCategory. Flow types other than Expense, Profit and Transfer write
     * nothing but still return the formatted sum, and transfers ignore the category.
     */
    public static String addSmsToFile(IDataFile file, Calendar calendar, double sum, String description, FlowType flowType, String account, String dstAccount, CategoryBase category) throws MofixException {
        String totalSum = NumberPresenter.getString(sum);
        if (category == null)
            category = TemplateHelper.getSmsCategory();

        if (flowType == FlowType.Expense){
            file.addExpense(calendar, totalSum, category, description, account, new ArrayList<>());
        } else if (flowType == FlowType.Profit) {
            file.addProfit(calendar, totalSum, category, description, account, new ArrayList<>());
        } else if (flowType == FlowType.Transfer) {
            file.addTransfer(calendar, totalSum, account, dstAccount, description, new ArrayList<>());
        }
        return totalSum;
    }

    public void addFromSmsRecord(SmsData smsData) throws MofixException {
        Calendar calendar = Calendar.getInstance();
        addFromSmsRecord(smsData, calendar);
    }

    public void addFromSmsRecord(SmsData smsData, Calendar calendar) throws MofixException {
        FileLogger.logCall();
        BackupCreator backupCreator = new BackupCreator(context);
        // The backup is taken before the flow type is checked, so a record rejected with
        // IllegalArgumentException still leaves a backup behind.
        backupCreator.makeBackup();
        FlowType flowType = smsData.getType();
        if (flowType == null) {
            FileLogger.logMessage("FlowType is null!!!");
            throw new IllegalArgumentException("FlowType is null. Can't add record without type.");
        }

        String account = smsData.getAccount();
        CategoryBase category = smsData.getCategoryWithHistoryCheck(file);
        String totalSum = addSmsToFile(file, calendar, smsData.getSum(), smsData.getDescription(), smsData.getType(), account, smsData.getDstAccount(), category);
        listener.addedFlow(flowType, totalSum);

        SmsUserBalanceVerifier balanceVerifier = new SmsUserBalanceVerifier();
        // Runs after the record is written and the listener is told, so an exception from here
        // propagates with the record already in the file.
        balanceVerifier.verifyUserBalance(smsData.getBalance(), account, file, calendar);
    }
}
