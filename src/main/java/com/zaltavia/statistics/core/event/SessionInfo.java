/*
 * Session record mapped to the session table: the base columns plus state, interval, start time,
 * type and create time. A new object takes its create time from construction, while fromCursor
 * replaces it with the stored value, so a row read back keeps its original create time.
 */
package com.zaltavia.statistics.core.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.DatabaseUtil;

/**
 * One row of the session table.
 */
public class SessionInfo extends BaseEventInfo {
    private int state;
    private long interval;
    private long startTime;
    private int type;
    /**
     * Set when the object is built, not when it is inserted, and no setter changes it afterwards.
     */
    private long createTime = System.currentTimeMillis();

    public void setState(final int state) {
        this.state = state;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * last_quit_time, duration and has_uploaded are not included. An insert therefore leaves
     * has_uploaded at its default 0 and the other two NULL, and an update leaves all three
     * unchanged.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = toBaseContentValues();
        cv.put("state", state);
        cv.put("interval", interval);
        cv.put("start_time", startTime);
        cv.put("type", type);
        cv.put("create_time", createTime);
        return cv;
    }

    /**
     * Reads the cursor's current row without moving it.
     */
    public static SessionInfo fromCursor(final Cursor cursor) {
        final SessionInfo info = new SessionInfo();
        info.readBase(cursor);
        info.state = (int) DatabaseUtil.getLong(cursor, "state");
        info.interval = DatabaseUtil.getLong(cursor, "interval");
        info.startTime = DatabaseUtil.getLong(cursor, "start_time");
        info.type = (int) DatabaseUtil.getLong(cursor, "type");
        info.createTime = DatabaseUtil.getLong(cursor, "create_time");
        return info;
    }
}
