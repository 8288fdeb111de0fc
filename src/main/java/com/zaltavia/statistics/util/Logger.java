/*
 * Static wrappers that pass a tag and message to Android's debug log, and build the "name: "
 * prefix that callers put in front of a message.
 */
package com.zaltavia.statistics.util;

import android.util.Log;

/**
 * Debug log of the SDK. debug/log and formatMethod/prefix are the same under two names.
 */
public class Logger {

    public static void debug(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void log(final String tag, final String msg) {
        debug(tag, msg);
    }

    public static String formatMethod(final String method) {
        return method + ": ";
    }

    public static String prefix(final String method) {
        return formatMethod(method);
    }
}
