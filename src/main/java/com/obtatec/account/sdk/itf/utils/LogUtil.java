/*
 * Logs at the error, info and debug levels, under a fixed SDK tag unless a tag is passed.
 */
package com.obtatec.account.sdk.itf.utils;

import android.util.Log;

/** A thin wrapper over android.util.Log; a Throwable is logged with its stack trace. */
public final class LogUtil {

    private static final String TAG = "GNAccountSDK";

    public static void e(Object o) {
        if (o instanceof Throwable) {
            Log.e(TAG, "", (Throwable) o);
        } else {
            // String.valueOf turns a null argument into the text "null", so e(null) logs that
            // text.
            Log.e(TAG, String.valueOf(o));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
