/*
 * Holds the database name, its version and the column names in a chain of interfaces. Each level
 * inherits the constants of the one above it, so HistoryTable exposes id, package, title, message
 * and timestamp as well as its own table name.
 */
package com.briratra.model.notification.dal;

public class DbScheme {
    static final String DbName = "mofixdb";
    static final int DbVersion = 1;

    public interface Base {
        String Id = "id";
    }

    public interface App extends Base {
        String Package = "package";
    }

    public interface MonitoringAppTable extends App {
        String TableName = "monitoring_app";
    }

    public interface NotificationCommon extends App {
        String Title = "title";
        String Message = "message";
    }

    public interface NotificationWithTimestampTable extends NotificationCommon {
        String Timestamp = "timestamp";
    }

    public interface HistoryTable extends NotificationWithTimestampTable {
        String TableName = "history";
    }
}
