/*
 * Imports every SMS that the provider returns and books each message that matches a template into
 * an account named after the message's sender. It also tracks the accounts it creates or
 * rebalances. For each sender, the account is added to the data file if no account of that name
 * exists (ignoring case), and all of that sender's templates are pointed at it once per checker
 * instance. A balance read from a message replaces an account's initial balance only when it
 * differs from the current balance by at least 1.
 */
package com.briratra.model.sms.check;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.SmsProvider;

import java.util.ArrayList;
import java.util.List;

public class AllSmsChecker extends MultipleSmsChecker {
    /**
     * Senders whose templates were already repointed. The list is kept for the checker's lifetime,
     * so a later check on the same instance skips these senders.
     */
    private List<String> updatedTemplateSenders = new ArrayList<>();
    /**
     * Accounts reported to the caller, each with id -1 and the balance last set for it.
     */
    private List<Account> createdAccounts = new ArrayList<>();

    public AllSmsChecker(Context context, DataFile dataFile) {
        super(context, dataFile);
    }

    private void addAccount(DataFile dataFile, String accountName) throws MofixException {
        createdAccounts.add(new Account(-1, accountName, 0.0));
        dataFile.addAccount(accountName, 0.0);
    }

    private String generateSenderAccount(String sender) {
        return context.getString(R.string.account_card) + " " + sender;
    }

    private boolean isAccountExist(DataFile dataFile, String account) throws MofixException {
        List<String> allAccounts = dataFile.getAccountNames();
        for (String accountName : allAccounts) {
            if (account.equalsIgnoreCase(accountName)) return true;
        }
        return false;
    }

    private void updateBalanceForAccount(String accountName, double newBalance) {
        for (int i = 0; i < createdAccounts.size(); i++) {
            Account currentAccount = createdAccounts.get(i);
            if (currentAccount.getName().equalsIgnoreCase(accountName)) {
                createdAccounts.set(i, new Account(-1, accountName, newBalance));
                return;
            }
        }
        createdAccounts.add(new Account(-1, accountName, newBalance));
    }

    private void updateTemplatesAccount(String sender, DataFile dataFile, SmsTemplatesProvider templateFinder) throws MofixException {
        if (updatedTemplateSenders.contains(sender)) return;
        List<DataSmsTemplate> senderTemplates = templateFinder.getTemplatesBySender(sender);
        String account = generateSenderAccount(sender);
        for (DataSmsTemplate currentTemplate : senderTemplates) {
            currentTemplate.setAccount(account);
            dataFile.editTemplate(currentTemplate);
        }
        updatedTemplateSenders.add(sender);
    }

    @Override
    protected String getAccount(DataFile dataFile, DataSmsTemplate template, SmsTemplatesProvider templateFinder) throws MofixException {
        // The account is ensured in the file before the templates are repointed, so the edited
        // templates name an account that already exists there.
        String accountToAdd = generateSenderAccount(template.getSender());
        if (!isAccountExist(dataFile, accountToAdd)) addAccount(dataFile, accountToAdd);
        updateTemplatesAccount(template.getSender(), dataFile, templateFinder);
        return accountToAdd;
    }

    public List<Account> getCreatedAccounts() {
        return createdAccounts;
    }

    @Override
    protected void processAllSms(SmsTemplatesProvider templateFinder) {
        SmsProvider smsProvider = new SmsProvider();
        // The provider starts on its first message, hence the hasSms check followed by a do-while
        // loop. It is closed on both paths.
        smsProvider.open(context, true);
        if (!smsProvider.hasSms()) {
            smsProvider.close();
            return;
        }
        do {
            Sms sms = smsProvider.getSms();
            DataSmsTemplate template = templateFinder.findTemplate(sms);
            processSms(template, sms, templateFinder);
        } while (smsProvider.moveToNext());
        smsProvider.close();
    }

    @Override
    protected void updateBalance(String accountName, double newBalance) throws MofixException {
        // Example: a current balance of 100.4 and an SMS balance of 101.2 differ by 0.8, so
        // nothing changes.
        if (Math.abs(newBalance - dataFile.getAccountBal(accountName, true).doubleValue()) < 1) return;

        dataFile.changeInitialBalance(newBalance, accountName);
        updateBalanceForAccount(accountName, newBalance);
    }

}
