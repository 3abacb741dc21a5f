/*
 * Converts dates to and from the day-number form that flow sheets store, where 25569 is 1 January
 * 1970. Writing adds the zone's raw offset so that the local calendar day is counted, and reading
 * subtracts it again.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting.flow;

import java.util.Calendar;
import java.util.Date;

public class FlowDateConverter {

    //about 100 years in milliseconds
    private final static long maximumPeriodOfUsage = 3153600 * (long)1000000;
    private static final long millisInDay = 24 * 60 * 60 * 1000;
    //days between 1900 and January 1 1970
    private static final long daysFrom1900To1970 = 25569;

    public static String convert(Calendar cal) {
        return String.valueOf(toFlowFormat(cal));
    }

    public static Calendar convert(String str) {
        try {
            // The cast truncates the day count before the multiplication, so any time of day is
            // dropped. For example, "25570.75" gives 1 day, which is 86,400,000 ms before the
            // offset shift.
            long millis = (long) (Float.parseFloat(str) - daysFrom1900To1970) * millisInDay;
            Calendar cal = Calendar.getInstance();
            millis = millis - cal.getTimeZone().getRawOffset();
            cal.setTime(new Date(millis));
            return cal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unparseable input falls back to the current moment instead of failing.
        return Calendar.getInstance();
    }

    public static boolean isDate(String str) {
        if (str == null || str.length() < 3) {
            return false;
        }
        try {
            long millis = (long)(Float.parseFloat(str) - daysFrom1900To1970) * millisInDay;
            // Accepts only values within 100 years of 365 days on either side of now. For example,
            // "500" lands in 1901 and is rejected.
            return Math.abs(millis - System.currentTimeMillis()) < maximumPeriodOfUsage;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static long toFlowFormat(Calendar cal) {
        long millis = cal.getTimeInMillis() + cal.getTimeZone().getRawOffset();
        // Example: 86,400,000 ms in a zone with a zero offset gives 1 + 25569 = 25570.
        return millis / millisInDay + daysFrom1900To1970;
    }
}
