/*
 * Android log helpers; getCallerInfo reads frame 1 of a fresh stack trace, since frame 0 is
 * getCallerInfo itself.
 */
package com.obtatec.gameservice.utils;

import android.util.Log;

public class LogUtil {

    public static void error(String tag, String callerInfo, Throwable t) {
        Log.e(tag, callerInfo, t);
    }

    /** Returns "class.method(line)" of the method that calls this one. */
    public static String getCallerInfo() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        return caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")";
    }
}
