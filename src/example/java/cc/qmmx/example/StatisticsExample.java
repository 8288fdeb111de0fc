/*
 * Uses the statistics library as an app would under Robolectric. After ZaltaViaAgent.init it
 * prints the network state, tries to record a "start" event, and keeps activity rows in a two-row
 * store of its own. It then passes a crash to CrashHandler and round-trips a payload through gzip.
 * Each database step goes through DatabaseHelper.getInstance(), which is reached only after init.
 */
package cc.qmmx.example;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.event.ActivityInfo;
import com.zaltavia.statistics.core.model.Config;
import com.zaltavia.statistics.core.policy.InsertPolicy;
import com.zaltavia.statistics.crash.CrashHandler;
import com.zaltavia.statistics.job.HandleAppEventJob;
import com.zaltavia.statistics.storage.DatabaseHelper;
import com.zaltavia.statistics.storage.RecordStore;
import com.zaltavia.statistics.util.ActivityUtil;
import com.zaltavia.statistics.util.GzipUtil;
import com.zaltavia.statistics.util.NetworkUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics library used as an app would use it. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsExample {

    /** The app's own store for activity rows: at most two, the oldest goes first. */
    static class LastTwoActivities extends RecordStore {
        LastTwoActivities(SQLiteDatabase db) {
            // The one database handle is passed for both database parameters, with "activity" as
            // the table.
            super("activity", db, db);
        }

        @Override
        protected InsertPolicy checkInsertPolicy(Context context, long recordCount, ContentValues values) {
            // With 0 or 1 rows stored, a row is inserted as usual; once 2 rows exist, each further
            // insert goes through DELETE_OLDEST.
            return recordCount < 2 ? InsertPolicy.INSERT_NORAMAL : InsertPolicy.DELETE_OLDEST;
        }

        @Override
        protected long onNotAllowed(ContentValues values) {
            return -1;
        }

        long add(Context context, ActivityInfo info) {
            return save(context, null, info.toContentValues());
        }
    }

    /**
     * stringForQuery returns the first column of the first row as text, so each query here selects
     * a single value, such as a count or a group_concat.
     */
    private static String query(String sql) {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance().getReadableDatabase(), sql, null);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZaltaViaAgent.init(app);
        System.out.println("network: " + NetworkUtil.getNetworkType(app) + ", available: " + NetworkUtil.isNetworkAvailable(app));

        // The job can throw RuntimeException when no session can be started; catching it lets the
        // remaining steps still run.
        try {
            new HandleAppEventJob(app, new Config("start", Collections.<String, Object>singletonMap("from", "example"))).run();
            System.out.println("event 'start' recorded");
        } catch (RuntimeException e) {
            System.out.println("event 'start' not recorded: starting a session needs the hidden digest name (" + e + ")");
        }

        LastTwoActivities store = new LastTwoActivities(DatabaseHelper.getInstance().getWritableDatabase());
        // Three adds against the two-row store: the first two insert at counts 0 and 1, and the
        // third meets count 2 and gets DELETE_OLDEST. That leaves GameActivity and ShopActivity
        // for group_concat.
        for (String name : new String[]{"MainActivity", "GameActivity", "ShopActivity"}) {
            store.add(app, ActivityUtil.createActivityEvent(app, name, System.currentTimeMillis(), false));
        }
        System.out.println("activities kept: " + query("select group_concat(name) from activity")
                + "; last: " + ActivityUtil.getLastActivity().getName());

        // The current default handler is saved so it can be put back at the end. The printing
        // handler is installed first, so it is the default handler at the moment
        // CrashHandler.getInstance runs, and its output shows if that handler gets called.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("previous handler got: " + e));
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app));
        // The crash is delivered by calling the handler directly on this thread instead of
        // throwing, so the test keeps running afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("example crash"));
        // Restoring the saved handler keeps CrashHandler from receiving later uncaught exceptions
        // in the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(original);
        System.out.println("error events stored: " + query("select count(*) from app_event where event_id = 'error'")
                + " (0 while no session can be started)");

        byte[] payload = "level_up,level_up,level_up,level_up".getBytes("UTF-8");
        byte[] packed = GzipUtil.gzip(payload);
        // The gunzipped bytes are decoded as UTF-8 to show that the round trip gives back the same
        // text.
        System.out.println("payload gzip: " + payload.length + " -> " + packed.length + " bytes, back: "
                + new String(GzipUtil.gunzip(packed), "UTF-8"));
    }
}
