/*
 * Acts as a process-wide uncaught-exception handler. It counts the crash in StatisticsManager and,
 * if reporting is on, sends the throwable through ZaltaViaAgent.onError. It then passes the
 * exception to the handler that was the default when the singleton was built, or kills the process
 * if there was none.
 */
package com.zaltavia.statistics.crash;

import android.content.Context;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Static and atomic, so any thread can switch reporting off before a crash; it starts enabled.
	 */
	private static AtomicBoolean reportUncaughtException = new AtomicBoolean(true);

	public static final String TAG = CrashHandler.class.getName();

	private CrashHandler(Context context) {
		// Captured only once, on the first getInstance call, so the platform's normal crash
		// handling still runs after recording.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; the context passed on any
	 * later call is ignored.
	 */
	public synchronized static CrashHandler getInstance(Context context) {
		if (CommonUtil.isNull(instance)) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void handleException(Throwable exception) {
		if (exception == null) {
			return;
		}
		// The crash is counted even when reporting is disabled.
		StatisticsManager.getInstance().onCrash();

		if (reportUncaughtException.get()) {
			ZaltaViaAgent.onError(context, exception);
		}
	}

	public static void setReportUncaughtException(boolean reportUncaughtException) {
		Logger.debug(TAG, "setsIsReportUncaughtException " + reportUncaughtException);
		CrashHandler.reportUncaughtException.set(reportUncaughtException);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.debug(TAG, Logger.formatMethod("uncaughtException") + " defaultHandler = null ? " + CommonUtil.isNull(defaultHandler));
		handleException(ex);
		if (null != defaultHandler) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			CommonUtil.killProcess();
		}
	}
}
