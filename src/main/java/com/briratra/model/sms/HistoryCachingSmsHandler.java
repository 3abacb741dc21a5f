/*
 * Filters out repeated messages before handing them to a fresh ReceivedSmsHandler. Two short
 * histories, Sms and External, are created lazily and kept on this instance. A message is checked
 * against one history and recorded in another, so notification text is skipped when the same text
 * was already seen as an SMS. The message is recorded in the save history before it is processed,
 * whatever the outcome.
 */
package com.briratra.model.sms;

import android.content.Context;

import com.briratra.model.notification.dal.entity.HistoryItem;

public class HistoryCachingSmsHandler extends ReceivedSmsHandler {

    private SmsShortHistory smsHistory;
    private SmsShortHistory externalHistory;

    public HistoryCachingSmsHandler(Context context) {
        super(context);
    }

    /**
     * Synchronized on this instance so concurrent callers share one lazily created history.
     */
    private synchronized SmsShortHistory getExternalSmsHistory(Context context) {
        if (externalHistory == null)
            externalHistory = new SmsShortHistory(context, HistoryType.External.name());
        return externalHistory;
    }

    private synchronized SmsShortHistory getHistory(Context context, HistoryType historyType) {
        SmsShortHistory smsHistory;
        switch (historyType){
            case Sms:
                smsHistory = getSmsHistory(context);
                break;
            case External:
                smsHistory = getExternalSmsHistory(context);
                break;
            default:
                throw new  UnsupportedOperationException("Type of history is not supported");
        }
        return smsHistory;
    }

    private synchronized SmsShortHistory getSmsHistory(Context context) {
        if (smsHistory == null)
            smsHistory = new SmsShortHistory(context, HistoryType.Sms.name());
        return smsHistory;
    }

    /**
     * The check and save histories may differ; a message found in the check history is dropped
     * silently.
     */
    public void handleMessage(String message, HistoryType historyTypeToCheck, HistoryType historyTypeToSave) {
        SmsShortHistory checkHistory = getHistory(context, historyTypeToCheck);
        if (checkHistory.isMessageAlreadyProcessed(message))
            return;

        SmsShortHistory saveHistory = getHistory(context, historyTypeToSave);
        saveHistory.addToHistory(message);

        // A new handler is built for each message; this instance only supplies the context and the
        // histories.
        ReceivedSmsHandler smsHandler = new ReceivedSmsHandler(context);
        smsHandler.handleSms(message);
    }

    public void handleNotification(HistoryItem historyItem) {
        // Notifications are checked against the SMS history but recorded in the external one, so
        // text that already arrived by SMS is not added twice.
        handleMessage(historyItem.getBodyForHandling(), HistoryType.Sms, HistoryType.External);
    }

    public enum HistoryType {Sms, External, }
}
