/*
 * STAND-IN (stubs/): base of the plain in-memory content providers that replace device data
 * Robolectric lacks (the SMS inbox, the contacts). Not part of the app; registered by the start and
 * by the tests that need them, e.g. Robolectric.setupContentProvider(SmsInboxProvider.class, "sms").
 */
package com.briratra.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One table of rows kept in memory, filled through insert (or add). A query serves all rows, or the
 * one whose _id is the Uri's last segment, with the asked columns, ordered by "column [DESC]";
 * selections are not supported and are refused.
 */
public abstract class MemoryTableProvider extends ContentProvider {
    private final String[] columns;
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    protected MemoryTableProvider(String... columns) {
        this.columns = columns;
    }

    private boolean matches(Uri uri, ContentValues row) {
        String last = uri.getLastPathSegment();
        return last == null || !last.matches("\\d+") || row.getAsLong(BaseColumns._ID) == Long.parseLong(last);
    }

    /**
     * Adds a row and returns its Uri, as insert does.
     */
    public synchronized Uri add(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, nextId++);
        rows.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong(BaseColumns._ID));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(uri, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        if (selection != null)
            throw new UnsupportedOperationException("selection is not supported: " + selection);
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows)
            if (matches(uri, row))
                result.add(row);
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            @SuppressWarnings("unchecked")
            Comparator<ContentValues> byColumn = Comparator.comparing(
                    row -> (Comparable<Object>) row.get(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            boolean isDescending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            result.sort(isDescending ? byColumn.reversed() : byColumn);
        }
        String[] names = projection == null ? columns : projection;
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : result) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String name : names)
                builder.add(row.get(name));
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }
}
