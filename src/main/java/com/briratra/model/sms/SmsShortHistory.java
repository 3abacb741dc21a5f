/*
 * Remembers a short list of recent distinct message texts for each named history, in the private
 * sms_history preferences under messages_history_ plus the name. Texts are normalized by
 * lowercasing and removing line breaks, both before storing and before lookup. They are kept
 * newest first in a linked list, which is written as a JSON array on every add and read back once
 * in the constructor.
 */
package com.briratra.model.sms;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.settings.SettingsBase;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsShortHistory extends SettingsBase {

    private static final int QueueSize = 10;

    private static final String MessagesHistoryKey = "messages_history_";

    private LinkedList<String> lastMessages;
    private final String historyName;

    SmsShortHistory(Context context, String historyName) {
        super(context);
        this.historyName = MessagesHistoryKey + historyName;
        restoreMessages();
    }

    /**
     * A text already present is not moved to the front, so its age counts from its first add.
     * After push puts a new text first on a full list of 10, the loop drops the oldest one at the
     * tail.
     */
    private void addToHistoryNormalized(String smsText) {
        if (lastMessages.contains(smsText))
            return;

        lastMessages.push(smsText);
        if (lastMessages.size() > QueueSize)
            for (int i = QueueSize; i < lastMessages.size(); i++)
                lastMessages.removeLast();
    }

    /**
     * Example: "Card\r\nPaid" becomes "cardpaid", so texts that differ only in case or line breaks
     * match.
     */
    private String normalizeMsg(String msg) {
        return msg.toLowerCase().replace("\n", "").replace("\r", "");
    }

    /**
     * Stored order is newest first and add appends, so the order survives a reload; malformed JSON
     * keeps only the entries read before the error.
     */
    private void restoreMessages() {
        lastMessages = new LinkedList<>();
        String lastMessagesJson = getString(historyName, "[]");
        try {
            JSONArray array = new JSONArray(lastMessagesJson);
            for (int i = 0; i < array.length(); i++) {
                String smsText = array.getString(i);
                lastMessages.add(smsText);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveMessages() {
        JSONArray array = new JSONArray();
        for (String smsText : lastMessages) {
            array.put(smsText);
        }
        String messagesHistoryJson = array.toString();
        putString(historyName, messagesHistoryJson);
    }

    public void addToHistory(String message){
        message = normalizeMsg(message);
        addToHistoryNormalized(message);
        saveMessages();
    }

    @Override
    protected SharedPreferences getPreferences() {
        // Overrides the base store so that all histories share one preferences file, kept apart by
        // key.
        return context.getApplicationContext().getSharedPreferences("sms_history", Context.MODE_PRIVATE);
    }

    public boolean isMessageAlreadyProcessed(String message) {
        message = normalizeMsg(message);
        if (lastMessages.contains(message))
            return true;
        return false;
    }
}
