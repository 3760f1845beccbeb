/*
 * Keeps each inserted ContentValues in order and gives the row id as its position plus one. query
 * returns the asked columns for one row, or for every row when the uri has no numeric id. Insert
 * notifies the new row's uri so that registered content observers fire. Tests register it under
 * the "media" authority and read rows directly.
 */
package com.github.telrivo.captureassitant;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the phone's media store in tests: rows in a list, a change notified on insert. */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Nothing is ever removed, so a row's id stays its insert position: the first insert is 1.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A row's own uri gives that row alone.
        String id = uri.getLastPathSegment();
        // A table uri ends in a non-numeric segment, which gives 0 and lists all rows. …/3 gives
        // subList(2, 3), the third insert.
        int row = id.matches("\\d+") ? Integer.parseInt(id) : 0;
        for (ContentValues values : row > 0 ? rows.subList(row - 1, row) : rows) {
            Object[] columns = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = values.get(projection[i]);
            }
            cursor.addRow(columns);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
