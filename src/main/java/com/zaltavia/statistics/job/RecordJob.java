/*
 * Base for table-trimming jobs. execute deletes the rows matched by whereClause(recordId) and then
 * calls onDelete; subclasses override both to change the match or act after the delete.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.storage.DatabaseHelper;

/**
 * Deletes the rows of one table up to a record id, then runs onDelete.
 */
class RecordJob extends BaseJob {
    private String table;
    protected String recordId;

    RecordJob(DataDeleteJob manager, String table, String recordId) {
        this.table = table;
        this.recordId = recordId;
    }

    /**
     * The given row and every older one. A non-numeric id throws NumberFormatException.
     */
    protected String whereClause(String recordId) {
        // Example: recordId "42" gives "_id <= 42", while " 42" or "abc" throws before any delete
        // runs.
        return "_id <= " + Long.parseLong(recordId);
    }

    protected void onDelete() {
    }

    @Override
    protected void execute() {
        DatabaseHelper.getInstance().delete(table, whereClause(recordId), null);
        onDelete();
    }
}
