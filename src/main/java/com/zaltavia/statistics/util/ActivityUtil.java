/*
 * Builds and maintains activity records in the local database. createActivityEvent assembles a new
 * ActivityInfo linked to the session row that SessionUtil reads. getLastActivity reads the stored
 * activity row back. updateActivityDuration writes an elapsed time onto the row returned by
 * DatabaseUtil.queryTable, but only when that row's name matches the activity being closed.
 * Cursors are closed in finally blocks, so a NoRecordException or other failure does not leave
 * them open.
 */
package com.zaltavia.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.ChannelConfig;
import com.zaltavia.statistics.core.event.ActivityInfo;
import com.zaltavia.statistics.crash.NoRecordException;

public class ActivityUtil {
    
    /**
     * NoRecordException from the query propagates to the caller, and the cursor is closed in
     * finally whether fromCursor succeeds or throws.
     */
    public static ActivityInfo getLastActivity() throws NoRecordException {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryTable("activity");
            return ActivityInfo.fromCursor(cursor);
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
    
    public static ActivityInfo createActivityEvent(final Context context, final String name, final long startTime, final boolean channelEnable) {
        final ActivityInfo activityInfo = new ActivityInfo();
        // Falls back to an empty session id when no session row exists, so an activity can still
        // be built before any session is stored; the missing row is only logged.
        String sessionId = "";
        try {
            sessionId = SessionUtil.getLastSession().getSessionId();
        }
        catch (NoRecordException ex) {
            Logger.log("ActivityUtil", Logger.prefix("createNewActivityEvent") + "no session record");
        }
        activityInfo.setSessionId(sessionId);
        activityInfo.setStartTime(startTime);
        // A new activity starts with state 0 and zero duration, and updateActivityDuration fills
        // in the duration later.
        activityInfo.setState(0);
        activityInfo.setName(name);
        activityInfo.setChannel(getChannel(channelEnable));
        activityInfo.setDuration(0L);
        CommonUtil.fillBaseInfo(activityInfo, context);
        return activityInfo;
    }
    
    /**
     * Returns an empty string when channels are disabled, and otherwise the value held by the
     * ChannelConfig singleton.
     */
    public static String getChannel(final boolean channelEnable) {
        if (!channelEnable) {
            return "";
        }
        return ChannelConfig.getInstance().getChannel();
    }
    
    public static void updateActivityDuration(final String activityName, final long endTime) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.queryTable("activity");
            final String lastActivityName = DatabaseUtil.getString(cursor, "name");
            // A name mismatch means the stored row belongs to a different activity, so nothing is
            // written and only a log line is emitted.
            if (activityName.equals(lastActivityName)) {
                final long sessionId = DatabaseUtil.getLong(cursor, "");
                final long startTime = DatabaseUtil.getLong(cursor, "start_time");
                // The difference endTime minus startTime is passed to CommonUtil.toSeconds; for
                // example, a start of 1000 and an end of 6000 pass 5000.
                final int duration = CommonUtil.toSeconds(endTime - startTime);
                final ContentValues cv = new ContentValues();
                cv.put("duration", duration);
                DatabaseUtil.updateRecord("activity", sessionId, cv);
            }
            else {
                Logger.log("ActivityUtil", Logger.prefix("updateActivityDataInfos") + "last activity is " + lastActivityName + " current activity name is " + activityName);
            }
        }
        catch (NoRecordException e) {
            Logger.log("ActivityUtil", Logger.prefix("updateLastAcitivityDutation") + "no activity record");
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }
    }
}
