/*
 * Callbacks passed the table's row count after a row is added or removed.
 */
package com.zaltavia.statistics.core.listener;

/**
 * Told the new row count of a RecordStore's table; called while the store's lock is held.
 */
public interface RecordListener {
    void onCountIncreased(long count);

    void onCountDecreased(long count);
}
