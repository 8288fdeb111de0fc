/*
 * Stores download records in one SQLite table keyed by task key. getInfo reads a row back into a
 * DownloadInfo, insert writes a whole row, update rewrites every column except the key, and delete
 * removes the row. onCreate makes the table at version 1, and onUpgrade does nothing.
 * SQLiteOpenHelper opens the database lazily on the first get call, not in the constructor.
 */
package com.obtatec.gameservice.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the {@link DownloadInfo} records in SQLite, one row per task key. insert replaces a
 * record with the same key. SQLiteDatabase is safe to use from several download threads.
 */
public class DownloadDao extends SQLiteOpenHelper {

    private static final String TABLE = "download";

    public DownloadDao(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (task_key TEXT PRIMARY KEY, url TEXT, save_path TEXT,"
                + " file_name TEXT, total_size INTEGER, downloaded_size INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the record of taskKey, or null when there is none. */
    public DownloadInfo getInfo(String taskKey) {
        // The key is bound as a selection argument, so a key containing quotes is matched
        // literally.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "task_key = ?", new String[] {taskKey},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, so their order in the table does not matter. The
            // DownloadInfo constructor takes the two sizes before the three strings, and status
            // last.
            return new DownloadInfo(taskKey,
                    cursor.getLong(cursor.getColumnIndexOrThrow("total_size")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size")),
                    cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
                    cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        } finally {
            // Closing in finally releases the cursor on both the early null return and the normal
            // one.
            cursor.close();
        }
    }

    public void insert(DownloadInfo info) {
        ContentValues values = toContentValues(info);
        values.put("task_key", info.getTaskKey());
        // replace removes any row with the same task_key and then inserts this one, so calling
        // insert twice with one key leaves a single row.
        getWritableDatabase().replace(TABLE, null, values);
    }

    public void update(DownloadInfo info) {
        // When no row has the key, nothing changes and no error is raised, so the record must be
        // inserted first.
        getWritableDatabase().update(TABLE, toContentValues(info), "task_key = ?",
                new String[] {info.getTaskKey()});
    }

    public void delete(String taskKey) {
        getWritableDatabase().delete(TABLE, "task_key = ?", new String[] {taskKey});
    }

    /**
     * Fills every column except task_key, which insert adds itself and update uses only in its
     * WHERE clause.
     */
    private static ContentValues toContentValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("save_path", info.getSavePath());
        values.put("file_name", info.getFileName());
        values.put("total_size", info.getTotalSize());
        values.put("downloaded_size", info.getDownloadedSize());
        values.put("status", info.getStatus());
        return values;
    }
}
