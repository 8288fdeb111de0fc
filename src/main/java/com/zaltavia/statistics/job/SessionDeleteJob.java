/*
 * Deletes session rows through RecordJob, with special handling when the given id is the table's
 * latest session. In that case the where clause removes only rows with smaller ids. onDelete then
 * marks the kept row as uploaded instead.
 */
package com.zaltavia.statistics.job;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.storage.DatabaseHelper;
import com.zaltavia.statistics.util.DatabaseUtil;
import com.zaltavia.statistics.util.Logger;

class SessionDeleteJob extends RecordJob {
    final DataDeleteJob manager;
    private boolean lastRecord;

    public SessionDeleteJob(DataDeleteJob manager, String sessionId) {
        super(manager, "session", sessionId);
        this.manager = manager;
        // Evaluated once, at construction, so sessions inserted later don't change how this job
        // deletes.
        lastRecord = isLastRecord(sessionId);
    }

    private boolean isLastRecord(String sessionId) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryMaxRecord("session");
            String lastSessionId = DatabaseUtil.getString(cursor, "_id");
            // A table with no session rows reaches the NoRecordException branch and also gives
            // false.
            if (!lastSessionId.equals(sessionId)) {
                return false;
            }

        } catch (NoRecordException exception) {
            Logger.debug("Session Delete", Logger.formatMethod("isMaxRecordIsLastRecord") + "no session");
            return false;
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
        return true;
    }

    @Override
    protected String whereClause(String sessionId) {
        if (!lastRecord) {
            return super.whereClause(sessionId);
        }
        // For a latest id of 42 this yields "_id < 42", which keeps row 42; a non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        return "_id < " + Long.parseLong(sessionId);
    }

    @Override
    protected void onDelete() {
        markUploaded();
    }

    /**
     * 当删除的是最后一条 session 记录时，把该记录标记为已上传。
     */
    protected void markUploaded() {
        if (lastRecord) {
            ContentValues values = new ContentValues();
            values.put("has_uploaded", 1);
            String whereClause = "_id = " + recordId;
            DatabaseHelper.getInstance().update("session", values, whereClause, null);
        }
    }
}
