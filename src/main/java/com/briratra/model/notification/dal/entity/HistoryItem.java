/*
 * A history entry built either from stored epoch milliseconds, converted through createCalendar,
 * or directly from a Calendar. The two constructors differ only in that conversion.
 */
package com.briratra.model.notification.dal.entity;

import java.util.Calendar;

public class HistoryItem extends NotificationWithTimestamp {
    public HistoryItem(long id, String packageName, String title, String message, long timestamp) {
        super(id, packageName, title, message, createCalendar(timestamp));
    }

    public HistoryItem(long id, String packageName, String title, String message, Calendar timestamp) {
        super(id, packageName, title, message, timestamp);
    }
}
