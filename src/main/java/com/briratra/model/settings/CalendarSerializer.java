package com.briratra.model.settings;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a time as "yyyyMMdd_HHmmss", 15 characters, the form that backup names carry.
 */
public class CalendarSerializer {

    private static final String Format = "yyyyMMdd_HHmmss";

    private static SimpleDateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat(Format, Locale.US);
        format.setLenient(false);
        return format;
    }

    /**
     * True only for exactly 15 characters that form a real date, so "20241301_120000" is
     * rejected.
     */
    public static boolean isDate(String text) {
        if (text == null || text.length() != Format.length()) return false;
        SimpleDateFormat format = getFormat();
        // UTC has no daylight saving gap, so a local time skipped by the clock change still parses.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ParsePosition position = new ParsePosition(0);
        return format.parse(text, position) != null && position.getIndex() == text.length();
    }

    public static String serialize(Calendar calendar) {
        return getFormat().format(calendar.getTime());
    }
}
