/*
 * Screen-visit record that moves between objects and the activity table. Setters fill it,
 * toContentValues adds the five visit columns to the shared base columns for an insert or update,
 * and fromCursor rebuilds it from a queried row. The _id column is never written, so SQLite
 * assigns it on insert.
 */
package com.zaltavia.statistics.core.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.DatabaseUtil;

/**
 * One row of the activity table: one screen visit. The caller stores it with toContentValues.
 */
public class ActivityInfo extends BaseEventInfo {
    private long startTime;
    private int state;
    private String name;
    private String channel;
    private long duration;

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    /**
     * A null name or channel is stored as SQL NULL; start time and duration go in exactly as set.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = toBaseContentValues();
        cv.put("start_time", startTime);
        cv.put("state", state);
        cv.put("name", name);
        cv.put("channel", channel);
        cv.put("duration", duration);
        return cv;
    }

    /**
     * Reads the cursor's current row without moving it.
     */
    public static ActivityInfo fromCursor(final Cursor cursor) {
        // The cursor must already be on a row, as DatabaseUtil.queryMaxRecord leaves it, and must
        // hold every column read here; otherwise getColumnIndexOrThrow throws
        // IllegalArgumentException.
        final ActivityInfo info = new ActivityInfo();
        info.readBase(cursor);
        info.startTime = DatabaseUtil.getLong(cursor, "start_time");
        // state is an INTEGER column read as long and narrowed to int, so a stored value outside
        // int range would wrap.
        info.state = (int) DatabaseUtil.getLong(cursor, "state");
        info.name = DatabaseUtil.getString(cursor, "name");
        info.channel = DatabaseUtil.getString(cursor, "channel");
        info.duration = DatabaseUtil.getLong(cursor, "duration");
        return info;
    }
}
