/*
 * Defines and opens the SDK's SQLite file, with three tables tied together by the user id column u
 * and created on first open. getInstance keeps one helper for the current application context and
 * builds a new one when that context changes. Any version change drops all three tables and
 * recreates them empty, so stored accounts, sns bindings and players do not survive an upgrade.
 */
package com.obtatec.account.sdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account store: host accounts, their sns bindings and the players per application. version
 * is an integer so that max(version) finds the newest player.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gn_account_sdk.db";
    private static final String ACCOUNT_HOST_INFO = "account_host_info";
    private static final String SNS_INFO = "sns_info";
    private static final String PLAYER_INFO = "player_info";

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        // Schema version 1; raising it triggers onUpgrade, which wipes every table.
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    /** One helper per application; a test host starts a new application, and store, per test. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Keyed by the application context, so an activity passed in is never held by the static
        // field.
        Context appContext = context.getApplicationContext();
        // Compared by identity: a different application object gets a new helper, and the previous
        // instance is replaced.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    public static String getAccountHostInfoTableName() {
        return ACCOUNT_HOST_INFO;
    }

    public static String getSnsInfoTableName() {
        return SNS_INFO;
    }

    public static String getPlayerInfoTableName() {
        return PLAYER_INFO;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from the autoincrement _id, no column is declared unique, so the schema itself
        // allows several rows per u.
        db.execSQL("create table " + ACCOUNT_HOST_INFO + " (_id integer primary key autoincrement, u text,"
                + " tn text, host integer, na text, sty integer, ptr text, ul integer, pk text, fl integer,"
                + " e text, p text)");
        db.execSQL("create table " + SNS_INFO + " (_id integer primary key autoincrement, u text,"
                + " type integer, gd integer, na text, ptr text, sid text, lt text)");
        db.execSQL("create table " + PLAYER_INFO + " (_id integer primary key autoincrement, u text,"
                + " app_id text, pid text, na text, version integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped whatever oldVersion and newVersion are, and onCreate then
        // rebuilds the empty schema.
        db.execSQL("drop table if exists " + ACCOUNT_HOST_INFO);
        db.execSQL("drop table if exists " + SNS_INFO);
        db.execSQL("drop table if exists " + PLAYER_INFO);
        onCreate(db);
    }
}
