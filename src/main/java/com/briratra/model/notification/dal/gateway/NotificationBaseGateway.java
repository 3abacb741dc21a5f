/*
 * Adds title and message columns on top of the package handling. fillBase chains to the parent and
 * adds both columns, and two helpers read them back from a cursor. getItems matches exactly on
 * package, title and message together.
 */
package com.briratra.model.notification.dal.gateway;

import android.content.ContentValues;
import android.database.Cursor;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.NotificationCommon;
import com.briratra.model.notification.dal.entity.NotificationBase;

import java.util.List;

abstract public class NotificationBaseGateway<T extends NotificationBase> extends AppsBaseGateway<T> {
    NotificationBaseGateway(String tableName, DbOpenHelper openHelper) {
        super(tableName, openHelper);
    }

    @Override
    ContentValues fillBase(T notification) {
        // Calling the parent first keeps the package entry, so an override further down the chain
        // ends up with every column from each level.
        ContentValues cv = super.fillBase(notification);
        cv.put(NotificationCommon.Title, notification.getTitle());
        cv.put(NotificationCommon.Message, notification.getText());
        return cv;
    }

    protected String getText(Cursor c) {
        // The entity's text is stored under the column named Message, so the names differ between
        // the entity and the table.
        return getString(c, NotificationCommon.Message);
    }

    protected String getTitle(Cursor c) {
        return getString(c, NotificationCommon.Title);
    }

    public List<T> getItems(String packageName, String title, String message) {
        // The three placeholders are bound in order to packageName, title and message. Example:
        // ("com.x", "Hi", "") matches only rows with that exact package, that title and an empty
        // message.
        return getItems(
                null,
                NotificationCommon.Package + " = ? " +
                        "AND " + NotificationCommon.Title + " = ? " +
                        " AND " + NotificationCommon.Message + " = ?"
                ,
                new String[]{
                        packageName,
                        title,
                        message
                },
                null,
                null,
                null
        );
    }
}
