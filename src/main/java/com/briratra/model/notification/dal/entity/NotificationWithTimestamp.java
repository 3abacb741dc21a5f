/*
 * Adds a Calendar timestamp to a notification. createCalendar turns epoch milliseconds into a
 * Calendar using the default time zone and locale, and the gateway writes getTimeInMillis back, so
 * the stored instant round-trips.
 */
package com.briratra.model.notification.dal.entity;

import java.util.Calendar;

public class NotificationWithTimestamp extends NotificationBase {
    /**
     * The Calendar is stored as the same object the caller passed, so later changes to it by the
     * caller show through getTimestamp.
     */
    private final Calendar timestamp;

    protected NotificationWithTimestamp(long id, String packageName, String title, String message, Calendar timestamp) {
        super(id, packageName, title, message);
        this.timestamp = timestamp;
    }

    public Calendar getTimestamp(){
        return timestamp;
    }

    public static Calendar createCalendar(long timestamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }
}
