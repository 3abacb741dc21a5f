/*
 * Converts between Date and the text pattern "EEE, dd MMM yyyy HH:mm:ss Z" with English day and
 * month names. It builds a new formatter on each call, so none is shared between threads, and
 * getDate returns null for text that does not parse.
 */
package com.briratra.model.cloud.dropbox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DropboxDateParser {
    public static Date getDate(String dateStr) {
        SimpleDateFormat sdf = getDateFormat();
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    }

    static String getDateStr(Date date) {
        SimpleDateFormat sdf = getDateFormat();
        return sdf.format(date);
    }
}
