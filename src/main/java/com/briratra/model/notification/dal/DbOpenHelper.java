/*
 * Builds the SQLite schema for the notification store. A single lazily created helper opens the
 * database named and versioned in DbScheme. When the database is first created it builds two
 * tables from SQL fragments joined with column names from DbScheme. Both tables get an
 * autoincrement integer id and a text package column, and the history table adds text title and
 * message columns and an integer timestamp.
 */
package com.briratra.model.notification.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    //region SQL
    private static final String CreateTable = "CREATE TABLE ";
    private static final String FieldsBegin = " (";
    private static final String FieldsEnd = ");";
    private static final String AddField = ", ";
    /**
     * Each table statement starts with this column, so every later column is preceded by AddField
     * to keep the comma-separated list valid.
     */
    private static final String IdFieldCreate = "id INTEGER PRIMARY KEY AUTOINCREMENT ";

    private static final String UniqueConstraint = " NOT NULL UNIQUE";
    private static final String StringType = " TEXT";
    private static final String IntegerType = " INTEGER";

    private static final String BlobType = " BLOB";

    private static final String DeclareForeignKey = ", FOREIGN KEY(";
    private static final String ReferencesOnTable = ") REFERENCES ";
    private static final String ReferencesById = "(id)";
    //endregion

    private static DbOpenHelper instance;
    public static final Object AccessLock = new Object();

    private DbOpenHelper(Context context){
        super(context, DbScheme.DbName, null, DbScheme.DbVersion);
    }

    /**
     * The static field keeps the application context rather than the caller's context, so an
     * Activity or Service passed in is not held for the life of the process.
     */
    public static DbOpenHelper getInstance(Context context){
        if(instance == null){
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB", "---Creating " + getDatabaseName() + "---");
        // SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so both
        // tables are created together in that one call.
        createMonitoringAppTable(db);
        createHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createMonitoringAppTable(SQLiteDatabase db){
        // With the constants above this yields "CREATE TABLE monitoring_app (id INTEGER PRIMARY
        // KEY AUTOINCREMENT , package TEXT);". The package column has no UNIQUE constraint, so one
        // row per package depends on the lookup in addMonitoringApp.
        db.execSQL(
                CreateTable + DbScheme.MonitoringAppTable.TableName + FieldsBegin +

                IdFieldCreate +

                AddField + DbScheme.App.Package + StringType +
                FieldsEnd
        );
    }

    private void createHistoryTable(SQLiteDatabase db){
        // The timestamp column holds the Calendar's epoch milliseconds, as written by
        // NotificationWithTimestampGateway.fillBase.
        db.execSQL(
                CreateTable + DbScheme.HistoryTable.TableName + FieldsBegin +

                        IdFieldCreate +
                        AddField + DbScheme.App.Package + StringType +
                        AddField + DbScheme.NotificationCommon.Title + StringType +
                        AddField + DbScheme.NotificationCommon.Message + StringType +
                        AddField + DbScheme.NotificationWithTimestampTable.Timestamp + IntegerType +
                        FieldsEnd
        );
    }
}
