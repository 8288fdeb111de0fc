/*
 * Creates, stores and updates session records in the local session table. createSession builds a
 * SessionInfo with a fresh random id and the seconds elapsed since the stored session's start, and
 * saveSession inserts it through DatabaseHelper. updateSessionQuitTime and updateSessionDuration
 * later patch the row returned by DatabaseUtil.queryTable. isNewSession compares a time gap
 * against the SessionConfig timeout, and getSessionState reports whether the stored session was
 * created today. A missing row surfaces as NoRecordException, which the update and query helpers
 * log or turn into default values.
 */
package com.zaltavia.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.SessionConfig;
import com.zaltavia.statistics.core.event.SessionInfo;
import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.storage.DatabaseHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class SessionUtil {
    private static final String TAG = SessionUtil.class.getSimpleName();
    
    public static SessionInfo createSession(final Context context, final long startTime, final int eventType) {
        // The interval is computed before this session is saved, so it is measured from the
        // session already stored.
        final long interval = getSessionInterval(startTime);
        final String sessionId = generateSessionId();
        final SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setSessionId(sessionId);
        sessionInfo.setState(0);
        sessionInfo.setInterval(interval);
        sessionInfo.setStartTime(startTime);
        sessionInfo.setType(eventType);
        CommonUtil.fillBaseInfo(sessionInfo, context);
        return sessionInfo;
    }
    
    /**
     * Hashes 16 SecureRandom bytes and writes each digest byte as two lowercase hex characters,
     * high nibble first, so byte 0x3F becomes "3f" and the id is twice the digest length.
     */
    public static synchronized String generateSessionId() {
        final Random random = new SecureRandom();
        final byte[] array = new byte[16];
        random.nextBytes(array);
        final byte[] digest = getMessageDigest().digest(array);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; ++i) {
            // Masking with 0xF0 before shifting keeps each nibble in 0..15; 48 is the character
            // '0' and 97 is 'a'.
            final byte b = (byte)((digest[i] & 0xF0) >> 4);
            final byte b2 = (byte)(digest[i] & 0xF);
            if (b < 10) {
                sb.append((char)(48 + b));
            }
            else {
                sb.append((char)(97 + (b - 10)));
            }
            if (b2 < 10) {
                sb.append((char)(48 + b2));
            }
            else {
                sb.append((char)(97 + (b2 - 10)));
            }
        }
        return sb.toString();
    }
    
    public static void updateSessionQuitTime(final long value) {
        try {
            final long lastSessionId = getLastSessionId();
            final ContentValues cv = new ContentValues();
            cv.put("last_quit_time", value);
            DatabaseUtil.updateRecord("session", lastSessionId, cv);
        }
        catch (NoRecordException e) {
            Logger.log(SessionUtil.TAG, Logger.prefix("updateSessionQuitTime") + "no session record");
        }
    }
    
    public static void saveSession(final SessionInfo sessionInfo) {
        DatabaseHelper.getInstance().insert("session", null, sessionInfo.toContentValues());
    }
    
    /**
     * A gap strictly greater than the timeout starts a new session; a gap exactly equal to it does
     * not.
     */
    public static boolean isNewSession(final long lastActivityEndTime, final long activityStartTime) {
        final long sessionInterval = activityStartTime - lastActivityEndTime;
        if (sessionInterval > SessionConfig.getInstance().getSessionTimeout()) {
            Logger.log(SessionUtil.TAG, Logger.prefix("isNewSession") + " new session, sessionInterval " + sessionInterval);
            return true;
        }
        return false;
    }
    
    /**
     * Returns 0 when the stored session was created today, and 1 otherwise, including when no
     * session exists.
     */
    public static int getSessionState() {
        if (isSessionToday()) {
            return 0;
        }
        return 1;
    }
    
    private static long getSessionInterval(final long startTime) {
        long interval = 0L;
        try {
            final SessionInfo lastSession = getLastSession();
            final long lastStartTime = lastSession.getStartTime();
            // The interval stays 0 when the previous start time is zero or when no previous
            // session exists.
            if (lastStartTime != 0L) {
                interval = CommonUtil.toSeconds(startTime - lastStartTime);
            }
        }
        catch (NoRecordException e) {
            Logger.log(SessionUtil.TAG, Logger.prefix("getInterval") + "no session record");
        }
        return interval;
    }
    
    /**
     * Only whether queryTable throws NoRecordException decides the result.
     */
    public static boolean hasNoSessionRecord() {
        try {
            DatabaseUtil.queryTable("session");
            return false;
        }
        catch (NoRecordException e) {
            return true;
        }
    }
    
    public static SessionInfo getLastSession() throws NoRecordException {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryTable("session");
            return SessionInfo.fromCursor(cursor);
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
    
    public static void updateSessionDuration() {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryTable("session");
            final long sessionId = DatabaseUtil.getLong(cursor, "");
            final long startTime = DatabaseUtil.getLong(cursor, "start_time");
            final long lastQuitTime = DatabaseUtil.getLong(cursor, "last_quit_time");
            // The duration is the seconds between the start and the last quit time, raised to at
            // least 1, so a quit time earlier than the start still stores 1.
            int duration = CommonUtil.toSeconds(lastQuitTime - startTime);
            if (duration <= 0) {
                duration = 1;
            }
            final ContentValues cv = new ContentValues();
            if (duration <= 1) {
                duration = 1;
            }
            cv.put("duration", duration);
            DatabaseUtil.updateRecord("session", sessionId, cv);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
    
    /**
     * Returns null after printing the stack trace if the requested algorithm is unavailable.
     */
    private static MessageDigest getMessageDigest() {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return messageDigest;
    }
    
    private static boolean isSessionToday() {
        try {
            final long createTime = getLastSession().getCreateTime();
            if (CommonUtil.isSameDay(createTime)) {
                return true;
            }
        }
        catch (NoRecordException ex) {}
        return false;
    }
    
    private static long getLastSessionId() throws NoRecordException {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryTable("session");
            return DatabaseUtil.getLong(cursor, "");
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
}
