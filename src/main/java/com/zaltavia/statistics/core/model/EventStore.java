/*
 * Event fields (id, encoded params, time in ms) that stay fixed after construction, plus the
 * settable base columns. toContentValues returns them for an app_event insert and leaves _id to
 * the database.
 */
package com.zaltavia.statistics.core.model;

import android.content.ContentValues;

import com.zaltavia.statistics.core.event.BaseEventInfo;

/**
 * One row of the app_event table.
 */
public class EventStore extends BaseEventInfo {
    private String eventId;
    private String params;
    private long time;

    /**
     * params is stored as given; no encoding happens here.
     */
    public EventStore(final String eventId, final String params, final long time) {
        this.eventId = eventId;
        this.params = params;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public ContentValues toContentValues() {
        final ContentValues cv = toBaseContentValues();
        cv.put("event_id", eventId);
        cv.put("params", params);
        cv.put("time", time);
        return cv;
    }
}
