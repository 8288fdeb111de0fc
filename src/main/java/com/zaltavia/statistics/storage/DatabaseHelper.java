/*
 * Single SQLite helper for the SDK, using file zaltavia_statistics.db at schema version 1. init
 * builds a new instance on each call and must run before getInstance, which returns null until
 * then; ZaltaViaAgent.init makes that call. The three tables are created on first open with a
 * shared column prefix, and every write goes through the writable database.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database with the tables session, activity and app_event.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(final Context context) {
        super(context, "zaltavia_statistics.db", null, 1);
    }

    public static synchronized void init(final Context context) {
        instance = new DatabaseHelper(context);
    }

    public static synchronized DatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Ends with ", " so each table's own columns follow. AUTOINCREMENT keeps _id growing and
        // never reuses deleted ids, which RecordJob's "_id <=" deletes and the newest-row query by
        // _id DESC depend on.
        final String base = "_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, network TEXT, device_id TEXT, android_id TEXT, ";
        db.execSQL("CREATE TABLE session (" + base + "start_time INTEGER, last_quit_time INTEGER, duration INTEGER, "
                + "has_uploaded INTEGER DEFAULT 0, state INTEGER, interval INTEGER, type INTEGER, create_time INTEGER)");
        db.execSQL("CREATE TABLE activity (" + base + "name TEXT, start_time INTEGER, duration INTEGER, state INTEGER, channel TEXT)");
        db.execSQL("CREATE TABLE app_event (" + base + "event_id TEXT, params TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(final String table, final String whereClause, final String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause deletes every row.
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
