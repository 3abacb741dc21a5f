/*
 * Base for gateways over tables with a package column. fillBase starts the ContentValues with the
 * package, and getPackage reads it back from a cursor. getItems(packageName) selects rows by
 * package through the inherited query method. Subclasses override fillBase and call it first to
 * add their own columns.
 */
package com.briratra.model.notification.dal.gateway;

import android.content.ContentValues;
import android.database.Cursor;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.App;
import com.briratra.model.notification.dal.entity.AppInfo;

import java.util.List;

abstract public class AppsBaseGateway<T extends AppInfo> extends TableGateway<T> {
    AppsBaseGateway(String tableName, DbOpenHelper openHelper) {
        super(tableName, openHelper);
    }

    ContentValues fillBase(T item){
        ContentValues cv = new ContentValues();
        cv.put(App.Package, item.getPackageName());
        return cv;
    }

    protected String getPackage(Cursor c) {
        return getString(c, App.Package);
    }

    public List<T> getItems(String packageName) {
        return getItems(
                null,
                App.Package + " = ?",
                new String[]{packageName},
                null,
                null,
                null
        );
    }
}
