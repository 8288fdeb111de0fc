/*
 * Process-wide holder of the distribution channel. init fills it from manifest meta-data, and
 * callers read it through the eagerly built singleton.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's distribution channel, read from the manifest meta-data ZALTAVIA_CHANNEL ("" if absent).
 */
public class ChannelConfig {
    private static final ChannelConfig instance = new ChannelConfig();
    /**
     * Starts as "" and stays "" if the package lookup fails or the app has no meta-data bundle.
     */
    private String channel = "";

    public static ChannelConfig getInstance() {
        return instance;
    }

    public static void init(final Context context) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A later init call overwrites the value read by an earlier one.
                instance.channel = info.metaData.getString("ZALTAVIA_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getChannel() {
        return channel;
    }
}
