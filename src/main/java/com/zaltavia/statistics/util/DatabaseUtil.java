/*
 * Cursor and update helpers over DatabaseHelper's singleton. queryMaxRecord returns an open cursor
 * already on the newest row, which the caller must close; closeCursor accepts null. On an empty
 * table it closes the cursor and throws NoRecordException, so callers catch that instead of
 * testing for null.
 */
package com.zaltavia.statistics.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.storage.DatabaseHelper;

public class DatabaseUtil {

    /**
     * Returns a cursor on the newest row (highest _id) of the table.
     */
    public static Cursor queryTable(final String table) throws NoRecordException {
        return queryMaxRecord(table);
    }

    public static Cursor queryMaxRecord(final String table) throws NoRecordException {
        // A null projection selects every column, so fromCursor methods find all they read; the
        // limit "1" with _id DESC returns only the newest row.
        final Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .query(table, null, null, null, null, null, "_id DESC", "1");
        if (!cursor.moveToFirst()) {
            closeCursor(cursor);
            throw new NoRecordException();
        }
        return cursor;
    }

    public static String getString(final Cursor cursor, final String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(final Cursor cursor, final String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static void updateRecord(final String table, final long id, final ContentValues values) {
        // The id is bound as a query argument; the row count is not returned, so an id with no row
        // simply updates nothing.
        DatabaseHelper.getInstance().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public static void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
