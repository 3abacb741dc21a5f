/*
 * Reads the device SMS inbox through the content resolver one row at a time. The caller calls open
 * with ascending or descending date order, then hasSms to move to the first row, getSms for each
 * row and moveToNext to advance, and finally close. The cursor is the only state shared between
 * these calls.
 */
package com.briratra.model.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

public class SmsProvider {

    private Cursor cursor;

    private Cursor getSmsCursor(Context context, boolean isAsc) {
        Uri uri = Uri.parse("content://sms/inbox");
        String order = isAsc ? "date" : "date DESC";
        return context.getContentResolver().query(uri, null, null, null, order);
    }

    public void close() {
        if (cursor != null)
            cursor.close();
        cursor = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }

    }

    /**
     * Reads the current row, so hasSms or moveToNext must have returned true first; the date
     * column holds epoch milliseconds.
     */
    public Sms getSms() {
        if (cursor == null)
            return null;
        String sender = cursor.getString(cursor.getColumnIndex("address"));
        String smsText = cursor.getString(cursor.getColumnIndex("body"));
        long timeStamp = cursor.getLong(cursor.getColumnIndex("date"));
        Calendar smsDate = Calendar.getInstance();
        smsDate.setTimeInMillis(timeStamp);
        return new Sms(sender, smsText, smsDate);
    }

    /**
     * Rewinds to the first row, so calling it again restarts the scan; a null cursor from the
     * query reads as empty.
     */
    public boolean hasSms() {
        return cursor != null && cursor.moveToFirst();
    }

    public boolean moveToNext(){
        return cursor != null && cursor.moveToNext();
    }

    public void open(Context context, boolean isAsc){
        if (cursor != null)
            close();
        cursor = getSmsCursor(context, isAsc);
    }
}
