/*
 * Keeps per-key counters in SharedPreferences; a missing key reads as 0, so the first record
 * stores 1.
 */
package com.obtatec.account.sdk.core;

import android.content.SharedPreferences;

public class DataStatisticsUtils {

    /** Adds 1 to the counter stored under key. */
    public static void record(SharedPreferences sp, String key) {
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }
}
