/*
 * Reads and writes rows of one SQLite table, leaving the mapping between entity and row to the
 * subclass's getContentValues and extractItem pair. All reads go through getItems, which fills a
 * list from a cursor. The by-id operations pair the fixed "id = ?" selection with idArgs. getIds
 * and isItemExist are built on getAllItems and getItemById, so they load and map whole rows. Each
 * database call holds DbOpenHelper.AccessLock for its whole duration.
 */
package com.briratra.model.notification.dal.gateway;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratra.model.notification.dal.DbOpenHelper;
import com.briratra.model.notification.dal.DbScheme.Base;
import com.briratra.model.notification.dal.entity.EntityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table gateways: row mapping is left to subclasses, every query binds its values as
 * arguments and runs under DbOpenHelper.AccessLock.
 */
public abstract class TableGateway<T extends EntityBase> implements ITableGateway<T> {
    /**
     * This has one placeholder, and idArgs always supplies the one matching argument, e.g. id 42
     * gives {"42"}.
     */
    private static final String ById = Base.Id + " = ?";

    private final String tableName;
    protected final DbOpenHelper dbOpenHelper;

    TableGateway(String tableName, DbOpenHelper openHelper) {
        this.tableName = tableName;
        this.dbOpenHelper = openHelper;
    }

    protected String getTableName() {
        return tableName;
    }

    protected abstract ContentValues getContentValues(T item);

    protected abstract T extractItem(Cursor c);

    /**
     * The cursor must include the Base.Id column, because getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing. The same holds for the typed getters
     * below.
     */
    protected long getId(Cursor c) {
        return getLong(c, Base.Id);
    }

    protected String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    protected long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected List<T> getItems(String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy) {
        List<T> items = new ArrayList<>();
        // The cursor is read and closed while the lock is held. The finally block closes it even
        // when extractItem throws, and the exception then leaves the method.
        synchronized (DbOpenHelper.AccessLock) {
            SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
            Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            try {
                while (cursor.moveToNext()) {
                    items.add(extractItem(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    protected void deleteItems(String where, String[] args) {
        synchronized (DbOpenHelper.AccessLock) {
            dbOpenHelper.getWritableDatabase().delete(tableName, where, args);
        }
    }

    private String[] idArgs(long id) {
        return new String[]{Long.toString(id)};
    }

    @Override
    public List<Long> getIds() {
        // Every row is fully mapped through extractItem just to read its id, so an empty table
        // gives an empty list.
        List<Long> ids = new ArrayList<>();
        for (T item : getAllItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Override
    public List<T> getAllItems() {
        return getItems(null, null, null, null, null, null);
    }

    /**
     * Returns null when no row has the id.
     */
    @Override
    public T getItemById(long id) {
        // When more than one row matches, only the first returned by the query is used.
        List<T> items = getItems(null, ById, idArgs(id), null, null, null);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public boolean isItemExist(long id) {
        return getItemById(id) != null;
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    @Override
    public long insertItem(T item) {
        synchronized (DbOpenHelper.AccessLock) {
            return dbOpenHelper.getWritableDatabase().insert(tableName, null, getContentValues(item));
        }
    }

    @Override
    public void updateItem(long id, T item) {
        synchronized (DbOpenHelper.AccessLock) {
            // When no row has the id, nothing changes and nothing signals it, because the count of
            // affected rows is dropped.
            dbOpenHelper.getWritableDatabase().update(tableName, getContentValues(item), ById, idArgs(id));
        }
    }

    @Override
    public void deleteItem(long id) {
        deleteItems(ById, idArgs(id));
    }
}
