/*
 * Reads Android system properties, with an empty string for unset keys, and decides once, when the
 * class loads, which multi-SIM scheme the ROM reports.
 */
package com.zaltavia.statistics.util;

import android.os.SystemProperties;

/**
 * SIM information from system properties. Multi-SIM ROMs keep one comma-separated value per slot.
 */
public class PhoneProperties {
    public static boolean isMtkMultiSim;
    public static boolean isQcMultiSim;

    static {
        isMtkMultiSim = "true".equals(SystemProperties.get("ro.mediatek.gemini_support", ""));
        final String config = SystemProperties.get("persist.radio.multisim.config", "");
        // Only "dsds" or "dsda" sets this flag; a missing or other config leaves it false. Both
        // flags stay public and writable.
        isQcMultiSim = "dsds".equals(config) || "dsda".equals(config);
    }

    public static String getProperty(final String key) {
        return SystemProperties.get(key, "");
    }

    /**
     * The second SIM's value on ROMs that keep one property per SIM.
     */
    public static String getSecondProperty(final String key) {
        return SystemProperties.get(key + ".2", "");
    }
}
