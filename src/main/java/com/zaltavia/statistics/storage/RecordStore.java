/*
 * Base class for table-backed stores. It keeps a cached row count, lets a subclass policy decide
 * what each insert does, and tells a listener when the count changes. save, delete, getCount and
 * insertRecord share one lock, so a policy decision and its write see a consistent count.
 * Subclasses supply checkInsertPolicy and onNotAllowed, and may override onUpdateOldRecord.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.core.listener.RecordListener;
import com.zaltavia.statistics.core.policy.InsertPolicy;
import com.zaltavia.statistics.util.DatabaseUtil;

public abstract class RecordStore {
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;
    private String tableName;
    private RecordListener listener;

    /**
     * -1 means unknown, and getCount then queries the table. After that the value is adjusted by
     * addCount and removeCount rather than queried again.
     */
    private long count = -1l;
    private final Object lock = new Object();

    protected RecordStore(String tableName, SQLiteDatabase writeDb, SQLiteDatabase readDb) {
        this.tableName = tableName;
        this.writeDb = writeDb;
        this.readDb = readDb;
        // The cache is filled at construction; countRecords gives 0 when the query returns no row.
        count = getCount();
    }

    private int countRecords() {
        Cursor cursor = readDb.rawQuery("select count(*) from " + tableName, null);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception exception) {
                // Ordinary exceptions are printed and leave the count at 0; any other throwable
                // closes the cursor before being rethrown.
                exception.printStackTrace();
            } catch (Throwable throwable) {
                DatabaseUtil.closeCursor(cursor);
                throw throwable;
            }
        }
        DatabaseUtil.closeCursor(cursor);
        return count;
    }

    /**
     * 按插入策略把记录保存到数据库中。
     */
    protected long save(Context context, String nullColumnHack, ContentValues values) {
        long insertCount = -1;
        synchronized (lock) {
            // The lock is held across both the decision and the write, so no other thread can
            // insert in between. insertRecord takes the same lock again, which works because Java
            // monitors are reentrant.
            InsertPolicy insertPolicy = checkInsertPolicy(context, getCount(), values);
            switch (insertPolicy) {
                case DELETE_OLDEST:
                    insertCount = insertAfterDeletingOldest(nullColumnHack, values);
                    break;
                case NOT_ALLOWED:
                    insertCount = onNotAllowed(values);
                    break;
                case UPDATE_OLD_RECORD:
                    insertCount = onUpdateOldRecord(values);
                    break;
                case INSERT_NORAMAL:
                    insertCount = insertRecord(nullColumnHack, values);
                    break;
                // An unhandled policy leaves insertCount at -1.
                default:
                    break;
            }
        }

        return insertCount;
    }

    /**
     * If deleteOldest or the insert throws, endTransaction runs without setTransactionSuccessful
     * and rolls back both. One row out and one in leaves the count unchanged, so the cache and
     * listener are not touched.
     */
    private long insertAfterDeletingOldest(String nullColumnHack, ContentValues values) {
        long insertCount;
        try {
            writeDb.beginTransaction();
            deleteOldest();
            insertCount = writeDb.insert(tableName, nullColumnHack, values);
            writeDb.setTransactionSuccessful();
            return insertCount;
        } finally {
            writeDb.endTransaction();
        }
    }

    protected int delete(String whereClause, String[] whereArgs) {
        int deleteCount = 0;
        synchronized (lock) {
            deleteCount = writeDb.delete(tableName, whereClause, whereArgs);
            // Subtracts the number of rows actually deleted, then notifies the listener.
            removeCount(deleteCount);
        }
        return deleteCount;
    }

    protected int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Runs without the lock and leaves count alone, since an update doesn't change the number
        // of rows.
        return writeDb.update(tableName, values, whereClause, whereArgs);
    }

    protected void addCount(int gap) {
        count += gap;
        notifyAdded();
    }

    private void removeCount(int gap) {
        count -= gap;
        notifyRemoved();
    }

    protected long getCount() {
        long count = -1;
        synchronized (lock) {
            if (this.count == -1) {
                this.count = countRecords();
            }
            count = this.count;
        }
        return count;
    }

    private void deleteOldest() {
        Cursor cursor = null;
        try {
            // Takes the first row this unordered query returns, then deletes it by passing its _id
            // as a bound argument.
            String selectOldestString = " select _id from " + tableName + " LIMIT 1";
            cursor = writeDb.rawQuery(selectOldestString, null);
            if (cursor != null && cursor.moveToFirst()) {
                String id = DatabaseUtil.getString(cursor, "_id");
                writeDb.delete(tableName, "_id = ?", new String[]{id});
            }

        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }

    protected abstract InsertPolicy checkInsertPolicy(Context context, long recordCount, ContentValues contentValues);

    protected long insertRecord(String nullColumnHack, ContentValues values) {
        long insertCount = -1;
        synchronized (lock) {

            try {
                // insertOrThrow sends failures to the catch, so count goes up only after a
                // successful insert; on failure -1 is returned.
                insertCount = writeDb.insertOrThrow(tableName, nullColumnHack, values);
                addCount(1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return insertCount;
    }

    protected long onUpdateOldRecord(ContentValues values) {
        // Returns -1, meaning no row written, unless a subclass overrides it.
        return -1l;
    }

    protected abstract long onNotAllowed(ContentValues values);

    private void notifyAdded() {
        if (listener != null) {
            // The listener receives the new total rather than the change.
            listener.onCountIncreased(count);
        }
    }

    private void notifyRemoved() {
        if (listener != null) {
            listener.onCountDecreased(count);
        }
    }

    protected void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
