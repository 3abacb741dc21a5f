/*
 * Adds the timestamp column for notifications that carry a time. fillBase stores the Calendar as
 * epoch milliseconds, and getTimestamp turns the stored long back into a Calendar.
 * getItemsOrderedByTimestamp adds a sort clause on that column to the inherited query.
 */
package com.briratra.model.notification.dal.gateway;

import android.content.ContentValues;
import android.database.Cursor;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.NotificationWithTimestampTable;
import com.briratra.model.notification.dal.entity.HistoryItem;
import com.briratra.model.notification.dal.entity.NotificationWithTimestamp;

import java.util.Calendar;
import java.util.List;

abstract public class NotificationWithTimestampGateway<T extends NotificationWithTimestamp> extends NotificationBaseGateway<T> {
    protected NotificationWithTimestampGateway(String tableName, DbOpenHelper openHelper) {
        super(tableName, openHelper);
    }

    @Override
    protected ContentValues fillBase(T entity) {
        ContentValues contentValues = super.fillBase(entity);
        // The entity's timestamp must be non-null, or getTimeInMillis throws a
        // NullPointerException here.
        contentValues.put(NotificationWithTimestampTable.Timestamp, entity.getTimestamp().getTimeInMillis());
        return contentValues;
    }

    protected Calendar getTimestamp(Cursor c) {
        // createCalendar is inherited from NotificationWithTimestamp, so Calendars read here use
        // the device's default time zone.
        return HistoryItem.createCalendar(getLong(c, NotificationWithTimestampTable.Timestamp));
    }

    public enum OrderType {
        Ascending,
        Descending
    }

    protected List<T> getItemsOrderedByTimestamp(
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            OrderType order
    ) {
        // Example: Descending gives the order clause "timestamp desc". Ascending, or a null order,
        // gives plain "timestamp", which SQLite sorts ascending by default.
        return getItems(null, selection, selectionArgs, groupBy, having,
                NotificationWithTimestampTable.Timestamp +
                        (order == OrderType.Descending ? " desc" : "")
        );
    }
}
