/*
 * STAND-IN (stubs/): the device's SMS inbox (content://sms/inbox, authority "sms"), which Robolectric
 * lacks, read by model/sms/SmsProvider (so ActivitySmsList, SmsHandleActivity, LastSmsChecker and
 * AllSmsChecker). Rows are what the start or a test inserts: address, body, date (millis).
 * Register: Robolectric.setupContentProvider(SmsInboxProvider.class, SmsInboxProvider.AUTHORITY).
 */
package com.briratra.stubs;

import android.content.ContentValues;
import android.net.Uri;

public class SmsInboxProvider extends MemoryTableProvider {
    public static final String AUTHORITY = "sms";
    public static final Uri INBOX = Uri.parse("content://sms/inbox");

    public SmsInboxProvider() {
        super("_id", "address", "body", "date");
    }

    /**
     * Adds one received message and returns its Uri.
     */
    public Uri addSms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        return add(INBOX, values);
    }
}
