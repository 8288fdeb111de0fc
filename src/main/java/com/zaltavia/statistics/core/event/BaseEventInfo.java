/*
 * Base of every stored record, holding the session, network, device and Android ids. Subclasses
 * build their ContentValues from toBaseContentValues and call readBase first in fromCursor, so
 * these four columns are handled in one place. CommonUtil.fillBaseInfo sets all but the session
 * id.
 */
package com.zaltavia.statistics.core.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.DatabaseUtil;

/**
 * The columns every record shares.
 */
public abstract class BaseEventInfo {
    private String sessionId;
    private String network;
    private String deviceId;
    private String androidId;

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setNetwork(final String network) {
        this.network = network;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(final String androidId) {
        this.androidId = androidId;
    }

    /**
     * Unset fields are null and go in as SQL NULL; _id is left out, so the database assigns it.
     */
    protected ContentValues toBaseContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("session_id", sessionId);
        cv.put("network", network);
        cv.put("device_id", deviceId);
        cv.put("android_id", androidId);
        return cv;
    }

    /**
     * Needs all four columns in the cursor; getColumnIndexOrThrow throws IllegalArgumentException
     * for a missing one.
     */
    protected void readBase(final Cursor cursor) {
        sessionId = DatabaseUtil.getString(cursor, "session_id");
        network = DatabaseUtil.getString(cursor, "network");
        deviceId = DatabaseUtil.getString(cursor, "device_id");
        androidId = DatabaseUtil.getString(cursor, "android_id");
    }
}
