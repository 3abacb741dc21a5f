/*
 * Shared flow for checkers that book SMS into the data file. A subclass walks its messages and
 * hands each one to processSms, which turns the parsed data of a matching template into a record.
 * After the walk, the last balance collected for each account is applied and the file is saved.
 * Subclasses decide which messages are walked, which account receives each record, and how a
 * balance is applied.
 */
package com.briratra.model.sms.check;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.cloud.service.SmsData;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.SmsAddition;
import com.briratra.model.sms.TemplateHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

abstract class MultipleSmsChecker extends MultipleSmsCheckerBase {
    /**
     * Balance per account from the messages processed so far. A later message overwrites an
     * earlier one, so the processing order decides which balance is applied.
     */
    private Map<String, Double> balancesToCorrect = new HashMap<>();

    MultipleSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    private SmsProcessResult addRecord(DataSmsTemplate template, TemplateData templateData, Calendar date,
                                       SmsTemplatesProvider templateFinder) throws MofixException {
        SmsData smsData = new SmsData(template, templateData);
        CategoryBase category = smsData.getCategoryWithHistoryCheck(dataFile);
        // When no category is found, the record falls back to the SMS category.
        if (category == null) category = TemplateHelper.getSmsCategory();
        FlowType flowType = smsData.getType();
        // Without a flow type, nothing is written and no balance is kept.
        if (flowType == null) return new SmsProcessResult(false, null, null);
        String accountName = getAccount(dataFile, template, templateFinder);
        String sum = SmsAddition.addSmsToFile(dataFile, date, smsData.getSum(), smsData.getDescription(),
                flowType, accountName, template.getDstAccount(), category);
        setBalance(accountName, templateData.getBalance());
        return new SmsProcessResult(true, flowType, sum);
    }

    private void setBalance(String accountName, double balance) {
        if (balance == -1) return;
        balancesToCorrect.put(accountName, balance);
    }

    private void updateBalances() throws MofixException {
        for (String account : balancesToCorrect.keySet()) {
            double balance = balancesToCorrect.get(account);
            if (balance == -1) continue;
            updateBalance(account, balance);
        }
    }

    @Override
    protected boolean doCheck(SmsTemplatesProvider templateFinder) {
        // Cleared so that balances from a previous check on this instance are not applied again.
        balancesToCorrect.clear();
        processAllSms(templateFinder);

        try {
            updateBalances();
            dataFile.saveAndUpdate(context);
        } catch (IOException | XlsxException | MofixException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected abstract String getAccount(DataFile dataFile, DataSmsTemplate template, SmsTemplatesProvider templateFinder) throws MofixException;

    protected abstract void processAllSms(SmsTemplatesProvider templateFinder);

    SmsProcessResult processSms(DataSmsTemplate template, Sms sms, SmsTemplatesProvider templateFinder) {
        // A message without a template is skipped and reported as unsuccessful. A MofixException
        // while recording is printed and reported the same way.
        if (template == null) return new SmsProcessResult(false, null, null);
        TemplateData templateData = template.getTemplateData(sms.getBody());
        try {
            return addRecord(template, templateData, sms.getTimestamp(), templateFinder);
        } catch (MofixException e) {
            e.printStackTrace();
        }
        return new SmsProcessResult(false, null, null);
    }

    protected abstract void updateBalance(String name, double balance) throws MofixException;

    /**
     * Outcome for one SMS: on success, its flow type and the sum string returned when the record
     * was written.
     */
    static class SmsProcessResult {
        boolean isSuccess;
        FlowType flowType;
        String sum;

        SmsProcessResult(boolean isSuccess, FlowType flowType, String sum) {
            this.isSuccess = isSuccess;
            this.flowType = flowType;
            this.sum = sum;
        }
    }
}
