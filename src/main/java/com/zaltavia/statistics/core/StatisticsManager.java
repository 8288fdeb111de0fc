/*
 * Lazily created singleton whose onCrash closes the current session record. It writes the crash
 * time as the quit time, then has SessionUtil recompute the duration. getInstance is synchronized,
 * so two threads cannot create separate instances.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.SessionUtil;

public class StatisticsManager {
    private static StatisticsManager instance;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Closes the running session at the crash time. Runs on the crashing thread and never throws.
     */
    public void onCrash() {
        try {
            SessionUtil.updateSessionQuitTime(System.currentTimeMillis());
            SessionUtil.updateSessionDuration();
        } catch (Throwable t) {
            Logger.debug("StatisticsManager", Logger.formatMethod("onCrash") + t);
        }
    }
}
