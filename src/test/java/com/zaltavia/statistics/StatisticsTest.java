/*
 * Exercises the statistics SDK under Robolectric against the SQLite database behind
 * DatabaseHelper. setUp runs ZaltaViaAgent.init on the test application before every test. Each
 * test then seeds session rows directly, drives one job, handler, store or utility, and checks the
 * outcome through single-value SQL queries or return values. The asserted counts and
 * concatenations assume the tables start empty in each test. Network, telephony, settings and
 * package metadata are set through Robolectric shadows before the code under test reads them.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaltavia.statistics.core.SessionConfig;
import com.zaltavia.statistics.core.event.ActivityInfo;
import com.zaltavia.statistics.core.event.SessionInfo;
import com.zaltavia.statistics.core.listener.RecordListener;
import com.zaltavia.statistics.core.model.Config;
import com.zaltavia.statistics.core.policy.InsertPolicy;
import com.zaltavia.statistics.crash.CrashHandler;
import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.job.DataDeleteJob;
import com.zaltavia.statistics.job.HandleAppEventJob;
import com.zaltavia.statistics.storage.DatabaseHelper;
import com.zaltavia.statistics.storage.RecordStore;
import com.zaltavia.statistics.util.ActivityUtil;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.GzipUtil;
import com.zaltavia.statistics.util.NetworkType;
import com.zaltavia.statistics.util.NetworkUtil;
import com.zaltavia.statistics.util.PathConfig;
import com.zaltavia.statistics.util.SessionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Reassigned in setUp, so each test works on the application Robolectric provides for that
     * test.
     */
    private Application app;

    @Before
    public void setUp() {
        // init runs here before any test body, so every test reaches DatabaseHelper.getInstance()
        // and the utilities only after it.
        app = RuntimeEnvironment.getApplication();
        ZaltaViaAgent.init(app);
    }

    /** A session the caller stores itself: the SDK cannot make one (its digest name is hidden). */
    private static long saveTodaySession(String sessionId) {
        // The start time is now, so the row is a session of today; the returned insert result is
        // the row id the DataDeleteJob test passes as its boundary.
        SessionInfo session = new SessionInfo();
        session.setSessionId(sessionId);
        session.setStartTime(System.currentTimeMillis());
        return DatabaseHelper.getInstance().insert("session", null, session.toContentValues());
    }

    /**
     * DatabaseUtils.stringForQuery returns the first column of the first row and throws when there
     * is no row, so callers use aggregates such as count(*) and group_concat, which always yield
     * one row.
     */
    private static String query(String sql) {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance().getReadableDatabase(), sql, null);
    }

    @Test
    public void appEventIsStoredInTheStoredSession() {
        // The job is expected to copy this android_id into the event row, giving the "a1" in the
        // asserted concatenation.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1");
        saveTodaySession("s1");
        // The level parameter is the integer 3, yet the stored params hold "3" as a JSON string,
        // so the job writes parameter values as strings.
        new HandleAppEventJob(app, new Config("level_up", Collections.<String, Object>singletonMap("level", 3))).run();
        assertEquals("level_up|s1|a1|{\"level\":\"3\"}", query("select event_id||'|'||session_id||'|'||android_id||'|'||params from app_event"));
        // Still one session row: the job attached the event to the stored session s1 rather than
        // inserting a session of its own.
        assertEquals("1", query("select count(*) from session"));
    }

    @Test
    public void crashIsRecordedUnlessTurnedOffAndHandedToThePreviousHandler() {
        final List<Throwable> seen = new ArrayList<Throwable>();
        // Kept for the finally block, so later tests do not inherit this test's handlers.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before CrashHandler.getInstance, so this recording handler is the default when
        // the crash handler is created; seen must end with both exceptions, which shows the crash
        // handler passes each one on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        try {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app));
            saveTodaySession("s1");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // After this switch the "quiet" exception must still reach the recording handler but
            // add no app_event row, which is why the count below is 1.
            CrashHandler.setReportUncaughtException(false);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("quiet"));
        } finally {
            // Reset in finally because the flag is static, so a failure above cannot leave
            // reporting off for later tests.
            CrashHandler.setReportUncaughtException(true);
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(2, seen.size());
        assertEquals("1", query("select count(*) from app_event"));
        // The single row is the "boom" crash, stored as an error event in the stored session s1.
        assertTrue(query("select params from app_event where event_id = 'error' and session_id = 's1'").contains("boom"));
    }

    @Test
    public void dataDeleteJobDeletesOlderSessionsAndMarksTheNewestUploaded() {
        long first = saveTodaySession("a");
        saveTodaySession("b");
        long last = saveTodaySession("c");
        // Trace, with ids rising in insert order a, b, c: with a's id, a is deleted and b and c
        // stay unmarked ("b0,c0"); with c's id, b is deleted but c, the newest session, is kept
        // and set to has_uploaded 1 ("c1").
        new DataDeleteJob(String.valueOf(first)).run();
        assertEquals("b0,c0", query("select group_concat(session_id||has_uploaded) from session"));
        new DataDeleteJob(String.valueOf(last)).run();
        assertEquals("c1", query("select group_concat(session_id||has_uploaded) from session"));
    }

    @Test
    public void activityEventIsBuiltInTheStoredSessionAndReadBack() throws Exception {
        // With no activity rows yet, getLastActivity must throw NoRecordException; fail() catches
        // the case where it returns instead.
        try {
            ActivityUtil.getLastActivity();
            fail();
        } catch (NoRecordException expected) {
        }
        saveTodaySession("s1");
        Bundle meta = new Bundle();
        meta.putString("ZALTAVIA_CHANNEL", "store1");
        // Channel metadata goes on the package's applicationInfo, and init runs again below
        // because setUp's init ran before the metadata existed; the stored channel "store1"
        // depends on this second call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ZaltaViaAgent.init(app);
        ActivityInfo info = ActivityUtil.createActivityEvent(app, "MainActivity", 1000L, true);
        // createActivityEvent only builds the event; the test inserts it itself, and reading it
        // back shows it took the session id of the stored session s1.
        DatabaseHelper.getInstance().insert("activity", null, info.toContentValues());
        ActivityInfo last = ActivityUtil.getLastActivity();
        assertEquals("MainActivity", last.getName());
        assertEquals("s1", last.getSessionId());
        assertEquals("store1", query("select channel from activity"));
    }

    @Test
    public void sessionHelpersFollowTheNewestStoredSession() throws Exception {
        // With no session rows, hasNoSessionRecord is true and getSessionState gives 1; once rows
        // exist they give false and 0.
        assertTrue(SessionUtil.hasNoSessionRecord());
        assertEquals(1, SessionUtil.getSessionState());
        saveTodaySession("s1");
        saveTodaySession("s2");
        assertFalse(SessionUtil.hasNoSessionRecord());
        assertEquals(0, SessionUtil.getSessionState());
        // s2 was inserted last, so it is the newest stored session that getLastSession returns.
        assertEquals("s2", SessionUtil.getLastSession().getSessionId());
        long timeout = SessionConfig.getInstance().getSessionTimeout();
        // The boundary is exclusive: from 0, a second argument one past the configured timeout
        // counts as a new session, while exactly the timeout does not.
        assertTrue(SessionUtil.isNewSession(0, timeout + 1));
        assertFalse(SessionUtil.isNewSession(0, timeout));
    }

    /** The policy of each row is its event_id. */
    static class PolicyStore extends RecordStore {
        /**
         * The same database is passed for both database arguments of RecordStore, and the listener
         * is set before any save so it sees every count change.
         */
        PolicyStore(SQLiteDatabase db, RecordListener listener) {
            super("app_event", db, db);
            setListener(listener);
        }

        @Override
        protected InsertPolicy checkInsertPolicy(Context context, long recordCount, ContentValues values) {
            // InsertPolicy.valueOf throws IllegalArgumentException for a name that is not a
            // constant, so put must get exact constant names, spelled as they stand.
            return InsertPolicy.valueOf(values.getAsString("event_id"));
        }

        @Override
        protected long onNotAllowed(ContentValues values) {
            // Returns -2 so a refused row is told apart from the -1 that UPDATE_OLD_RECORD yields
            // in this test.
            return -2;
        }

        long put(String policy) {
            ContentValues values = new ContentValues();
            values.put("event_id", policy);
            return save(null, null, values);
        }

        int clear() {
            return delete(null, null);
        }
    }

    @Test
    public void recordStoreAppliesEachPolicyAndTellsItsListenerTheCount() {
        final StringBuilder told = new StringBuilder();
        PolicyStore store = new PolicyStore(DatabaseHelper.getInstance().getWritableDatabase(), new RecordListener() {
            public void onCountIncreased(long count) {
                told.append("+").append(count);
            }

            public void onCountDecreased(long count) {
                told.append("-").append(count);
            }
        });
        // Trace: the two normal inserts report counts 1 and 2; DELETE_OLDEST removes the oldest
        // row and adds its own, leaving two rows and no report; NOT_ALLOWED and UPDATE_OLD_RECORD
        // add nothing; clear removes both rows and reports 0, giving "+1+2-0".
        store.put("INSERT_NORAMAL");
        store.put("INSERT_NORAMAL");
        assertTrue(store.put("DELETE_OLDEST") > 0);
        assertEquals(-2, store.put("NOT_ALLOWED"));
        assertEquals(-1, store.put("UPDATE_OLD_RECORD"));
        assertEquals("INSERT_NORAMAL,DELETE_OLDEST", query("select group_concat(event_id) from app_event"));
        assertEquals(2, store.clear());
        assertEquals("+1+2-0", told.toString());
    }

    @Test
    public void networkAndDeviceInfoFollowTheShadows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance takes the detailed state, network type, subtype, availability and state; a
        // connected Wi-Fi network must map to NetworkType.WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        assertEquals(NetworkType.WIFI, NetworkUtil.getNetworkType(app));
        assertTrue(NetworkUtil.isWifiConnected(app) && NetworkUtil.isNetworkAvailable(app));
        // A mobile network with the LTE subtype must map to FOUR_G and count as mobile, not Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, State.CONNECTED));
        assertEquals(NetworkType.FOUR_G, NetworkUtil.getNetworkType(app));
        assertTrue(NetworkUtil.isMobileConnected(app) && !NetworkUtil.isWifiConnected(app));
        // With no active network, the name falls back to "**" and the network counts as
        // unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("**", NetworkUtil.getNetworkName(app));
        assertFalse(NetworkUtil.isNetworkAvailable(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals(TelephonyManager.PHONE_TYPE_CDMA, CommonUtil.getPhoneType(app));
        // isTestEnvironment follows whether the file at PathConfig.getTestPath exists: false
        // before it is created, true after.
        File marker = new File(PathConfig.getTestPath());
        assertFalse(CommonUtil.isTestEnvironment());
        // The parent directories come first because createNewFile throws IOException when they are
        // missing; createNewFile sits left of && so the file exists before isTestEnvironment is
        // asked.
        marker.getParentFile().mkdirs();
        assertTrue(marker.createNewFile() && CommonUtil.isTestEnvironment());
    }

    @Test
    public void gzipRoundTripsAndGivesNullForEmptyOrBrokenInput() {
        byte[] data = "payload,payload,payload".getBytes();
        // The compressed bytes must decompress to exactly the original array.
        assertArrayEquals(data, GzipUtil.gunzip(GzipUtil.gzip(data)));
        // Empty input gives null from gzip, and bytes that are not gzip data give null from gunzip
        // rather than an exception.
        assertNull(GzipUtil.gzip(new byte[0]));
        assertNull(GzipUtil.gunzip(data));
    }
}
