/*
 * Gateway for the monitoring-app table, whose rows hold only an id and a package. Writes use the
 * inherited package-only fillBase, and reads build an AppInfo from the cursor's id and package
 * columns.
 */
package com.briratra.model.notification.dal.gateway;

import android.content.ContentValues;
import android.database.Cursor;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.MonitoringAppTable;
import com.briratra.model.notification.dal.entity.AppInfo;

public class MonitoringAppsGateway extends AppsBaseGateway<AppInfo> {
    public MonitoringAppsGateway(DbOpenHelper openHelper) {
        super(MonitoringAppTable.TableName, openHelper);
    }

    @Override
    protected ContentValues getContentValues(AppInfo entity) {
        // Only the package is written; the id column is filled by the table's autoincrement.
        return fillBase(entity);
    }

    @Override
    protected AppInfo extractItem(Cursor c) {
        return new AppInfo(getId(c), getPackage(c));
    }

}
