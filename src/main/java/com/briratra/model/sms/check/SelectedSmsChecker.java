/*
 * Books a user's selection of SMS, keyed by group and then by index, into the accounts named in
 * their matching templates. Check stores the selection and runs the inherited check, which calls
 * processAllSms. It then clears its state and returns, per group, the indexes of the messages that
 * were booked. Messages are processed oldest first, only the last three show a toast, and balances
 * go through the user balance verifier with the date captured when the checker was created.
 */
package com.briratra.model.sms.check;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.SmsUserBalanceVerifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectedSmsChecker extends MultipleSmsChecker {
    /**
     * Both this field and selectedSms hold values only while Check runs. processAllSms returns at
     * once when selectedSms is null, so calling the inherited check directly books nothing.
     */
    private SparseArray<HashSet<Integer>> handledSms;
    private SmsUserBalanceVerifier balanceVerifier = new SmsUserBalanceVerifier();
    private SparseArray<SparseArray<Sms>> selectedSms;
    private Calendar date = Calendar.getInstance();

    public SelectedSmsChecker(Activity activity, DataFile dataFile) {
        super(activity, dataFile);
    }

    private SparseArray<HashSet<Integer>> getHandledIds(List<SmsToHandle> handledIds) {
        SparseArray<HashSet<Integer>> result = new SparseArray<>();
        for (SmsToHandle smsToHandle : handledIds) {
            HashSet<Integer> currentIds = result.get(smsToHandle.group);
            if (currentIds == null) {
                currentIds = new HashSet<>();
                result.put(smsToHandle.group, currentIds);
            }
            currentIds.add(smsToHandle.indexInGroup);
        }
        return result;
    }

    /**
     * Example: five selected messages give max(5 - 3, 0) = 2, so the third, fourth and fifth
     * processed messages show a toast; with two messages, every one does.
     */
    private int getNotificationStartIndex(SparseArray<SparseArray<Sms>> selectedSms) {
        int smsCount = getSmsCount(selectedSms);
        return Math.max(smsCount - 3, 0);
    }

    private int getSmsCount(SparseArray<SparseArray<Sms>> selectedSms) {
        int result = 0;
        for (int i = 0; i < selectedSms.size(); i++)
            result += selectedSms.valueAt(i).size();
        return result;
    }

    private void notifyAboutEvent(MultipleSmsChecker.SmsProcessResult eventResult) {
        if (!eventResult.isSuccess) {
            showMessage(context.getString(R.string.sms_template_not_found));
            return;
        }

        String messageToShow = "";
        switch (eventResult.flowType) {
            case Profit:
                messageToShow += context.getString(R.string.sms_handled_profit);
                break;
            case Expense:
                messageToShow += context.getString(R.string.sms_handled_expense);
                break;
            case Transfer:
                messageToShow += context.getString(R.string.sms_handled_transfer);
                break;
        }
        messageToShow += " " + eventResult.sum;
        showMessage(messageToShow);
    }

    private void showMessage(String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private List<SmsToHandle> toList(SparseArray<SparseArray<Sms>> selectedSms) {
        List<SmsToHandle> result = new ArrayList<>();
        for (int i = 0; i < selectedSms.size(); i++) {
            int group = selectedSms.keyAt(i);
            SparseArray<Sms> selectedSmsOfGroup = selectedSms.valueAt(i);
            for (int j = 0; j < selectedSmsOfGroup.size(); j++) {
                result.add(new SmsToHandle(group, selectedSmsOfGroup.keyAt(j), selectedSmsOfGroup.valueAt(j)));
            }
        }
        // The comparator returns the sign of the long difference instead of casting it to int,
        // which could overflow. Collections.sort is stable, so equal timestamps keep the group and
        // index order of the flattening.
        Collections.sort(result, new Comparator<SmsToHandle>() {
            @Override
            public int compare(SmsToHandle lhs, SmsToHandle rhs) {
                long diff = lhs.toHandle.getTimestamp().getTimeInMillis() -
                        rhs.toHandle.getTimestamp().getTimeInMillis();
                if (diff < 0) return -1;
                if (diff > 0) return 1;
                return 0;
            }
        });
        return result;
    }

    /**
     * A failed notification is printed so that the remaining messages are still processed.
     */
    private void tryNotifyAboutEvent(MultipleSmsChecker.SmsProcessResult result) {
        try {
            notifyAboutEvent(result);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public SparseArray<HashSet<Integer>> Check(SparseArray<SparseArray<Sms>> selectedSms) {
        this.selectedSms = selectedSms;
        handledSms = new SparseArray<>();

        // The boolean result is not used. If the templates fail to load, the empty array created
        // above is returned.
        super.check();

        this.selectedSms = null;
        // State is cleared before returning so that the selection does not outlive this call.
        SparseArray<HashSet<Integer>> result = handledSms;
        handledSms = null;
        return result;
    }

    @Override
    protected String getAccount(DataFile dataFile, DataSmsTemplate template, SmsTemplatesProvider templateFinder) throws MofixException {
        // Uses the template's own account, unlike AllSmsChecker, which derives the account from
        // the sender.
        return template.getAccount();
    }

    @Override
    protected void processAllSms(SmsTemplatesProvider templateFinder) {
        if (selectedSms == null) return;
        int startIdxForNotifications = getNotificationStartIndex(selectedSms);
        int i = 0;

        List<SmsToHandle> smsToHandleList = toList(selectedSms);
        List<SmsToHandle> handledSmsList = new ArrayList<>();
        for (SmsToHandle toHandle : smsToHandleList) {
            MultipleSmsChecker.SmsProcessResult eventResult = processSms(templateFinder.findTemplate(toHandle.toHandle),
                    toHandle.toHandle, templateFinder);
            // Only booked messages are reported back as handled, but messages past the start index
            // get a notification whatever the outcome.
            if (eventResult.isSuccess)
                handledSmsList.add(toHandle);
            if (i >= startIdxForNotifications)
                tryNotifyAboutEvent(eventResult);
            i++;
        }
        handledSms = getHandledIds(handledSmsList);
    }

    @Override
    protected void updateBalance(String name, double balance) throws MofixException {
        // Every balance is verified against the single date captured when this checker was built.
        balanceVerifier.verifyUserBalance(balance, name, dataFile, date);
    }

    /**
     * One selected message with its group key and its index inside the group, kept so that handled
     * messages can be mapped back.
     */
    class SmsToHandle {
        int group, indexInGroup;
        Sms toHandle;

        SmsToHandle(int group, int index, Sms sms) {
            this.group = group;
            this.indexInGroup = index;
            toHandle = sms;
        }
    }

}
