/*
 * Public entry of the statistics SDK. init keeps the application context, creates the database
 * helper, reads the channel and caches the device id; later storage calls and getAppVersion all
 * read that state. onError turns the throwable's full stack trace into the "error" parameter and
 * hands it to HandleAppEventJob.
 */
package com.zaltavia.statistics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltavia.statistics.core.ChannelConfig;
import com.zaltavia.statistics.core.model.Config;
import com.zaltavia.statistics.job.HandleAppEventJob;
import com.zaltavia.statistics.storage.DatabaseHelper;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the statistics SDK. init must be called once with the application context.
 */
public class ZaltaViaAgent {
    private static final String TAG = "ZaltaViaAgent";
    /**
     * Holds the application context rather than an Activity's, so the static field keeps no screen
     * alive; it is null until init.
     */
    private static Context sContext;

    public static void init(final Context context) {
        sContext = context.getApplicationContext();
        DatabaseHelper.init(sContext);
        ChannelConfig.init(sContext);
        CommonUtil.loadDeviceId(sContext);
    }

    /**
     * Records the error as an "error" event at once, on the calling thread. Never throws.
     */
    public static void onError(final Context context, final Throwable error) {
        try {
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("error", CommonUtil.getStackTraceString(error));
            // The catch takes Throwable, so even Errors raised while formatting or storing are
            // logged at debug level instead of leaving this method.
            new HandleAppEventJob(context, new Config("error", params)).run();
        } catch (Throwable t) {
            Logger.debug(TAG, Logger.formatMethod("onError") + t);
        }
    }

    public static String getAppVersion() throws PackageManager.NameNotFoundException {
        // Before init, sContext is null and this throws NullPointerException;
        // CommonUtil.getAppVersionString catches that.
        return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
    }
}
