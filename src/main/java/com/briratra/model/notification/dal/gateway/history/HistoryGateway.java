/*
 * Stores and reads notification history rows through the shared timestamped-notification gateway
 * base, bound to the history table. Rows become HistoryItem objects in extractItem, and the
 * reverse mapping reuses the base fillBase columns. getGroups builds one summary per package,
 * holding its newest timestamp and row count, while holding the DbOpenHelper access lock. Deletion
 * and ordered reads go through base-class helpers with selection strings on the package and
 * timestamp columns.
 */
package com.briratra.model.notification.dal.gateway.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.HistoryTable;
import com.briratra.model.notification.dal.entity.HistoryItem;
import com.briratra.model.notification.dal.gateway.NotificationWithTimestampGateway;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryGateway extends NotificationWithTimestampGateway<HistoryItem> {
    public HistoryGateway(DbOpenHelper dbOpenHelper) {
        super(HistoryTable.TableName, dbOpenHelper);
    }

    /**
     * Collects each distinct package value once, using a distinct query grouped by package. It
     * takes no lock of its own and works on whatever database the caller passes in. The cursor is
     * closed before returning.
     */
    private List<String> getPackages(SQLiteDatabase database) {
        List<String> packages = new ArrayList<>();
        Cursor cursor = database.query(true, getTableName(), new String[] {"package"}, null, null, "package", null, null, null);

        if(cursor.moveToFirst()) {
            do {
                packages.add(getPackage(cursor));
            }while (cursor.moveToNext());
        }

        cursor.close();

        return packages;
    }

    public void deleteHistoryForApplication(String packageName) {
        deleteItems("package = ?", new String[] {packageName});
    }

    /**
     * Deletes only rows strictly older than the given instant, comparing stored timestamps with
     * the calendar's epoch milliseconds. For example, an item stamped exactly at
     * date.getTimeInMillis() is kept.
     */
    public void deleteOldItems(Calendar date) {
        deleteItems("timestamp < ?", new String[] {Long.toString(date.getTimeInMillis())});
    }

    @Override
    public HistoryItem extractItem(Cursor cursor) {
        return new HistoryItem(getId(cursor), getPackage(cursor), getTitle(cursor), getText(cursor), getTimestamp(cursor));
    }

    @Override
    protected ContentValues getContentValues(HistoryItem historyItem) {
        return fillBase(historyItem);
    }

    public List<HistoryItemsGroup> getGroups() {
        List<HistoryItemsGroup> groups = new ArrayList<>();

        // Any other code that synchronizes on the same lock cannot run at the same time as this
        // query.
        synchronized (DbOpenHelper.AccessLock) {
            SQLiteDatabase database = dbOpenHelper.getReadableDatabase();

            // Grouping by package with newest-first ordering turns rows A(t=5), A(t=9), B(t=7)
            // into groups A(9, 2 items) and B(7, 1 item), in that order.
            Cursor cursor = database.query(getTableName(),
                    new String[] {"package", "max(timestamp)", "count(id)"},
                    null, null, "package", null,
                    "max(timestamp) desc", null);

            if(cursor.moveToFirst()) {
                do {
                    String packageName = getPackage(cursor);

                    // Columns are looked up by the exact expression text used in the projection,
                    // so these strings must stay identical to the ones in the query.
                    int itemsCount = getInt(cursor, "count(id)");
                    long timestamp = getLong(cursor, "max(timestamp)");

                    groups.add(new HistoryItemsGroup(packageName, HistoryItem.createCalendar(timestamp), itemsCount));
                } while (cursor.moveToNext());
            }

            cursor.close();

            return groups;
        }
    }

    public List<HistoryItem> getOrderedItems(String packageName) {
        return getItemsOrderedByTimestamp("package = ?", new String[] {packageName},
                null, null, NotificationWithTimestampGateway.OrderType.Descending);
    }
}
