/*
 * Records one app event each time the job runs. It builds the event from the config and fills in
 * base info, then looks up the last stored session. If there is no session, or the last one
 * started on another day, it closes the old one with the event's time and saves a new session. The
 * event then takes the latest session id. Finally the event is inserted into the app_event table,
 * and release drops every reference once the job is done.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.model.Config;
import com.zaltavia.statistics.core.model.EventStore;
import com.zaltavia.statistics.core.event.SessionInfo;
import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.storage.DatabaseHelper;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.SessionUtil;

public class HandleAppEventJob extends BaseJob {

	private Config config;
	private EventStore eventStore;
	private Context context;

	private boolean sessionValid = true;
	private boolean sessionExpired = false;

	private SessionInfo sessionInfo;

	public HandleAppEventJob(Context context, Config config) {
		this.context = context;
		this.config = config;
	}

	/**
	 * A NoRecordException means no session exists, so execute must create one.
	 */
	private boolean loadSession() {
		try {
			sessionInfo = SessionUtil.getLastSession();
		} catch (NoRecordException e) {
			return false;
		}
		return true;
	}

	private void prepareEvents() {
		eventStore = config.createEvent();
		CommonUtil.fillBaseInfo(eventStore, context);
	}

	private void saveSession() {
		// The new session starts at the event's own time, so prepareEvents must have run first.
		SessionUtil.saveSession(SessionUtil.createSession(context, eventStore.getTime(), SessionUtil.getSessionState()));
	}

	private void updateSessionId() {
		// The id stays empty if the session just saved can't be read back, and the event is then
		// stored without one.
		String sessionId = "";
		try {
			sessionId = SessionUtil.getLastSession().getSessionId();
		} catch (NoRecordException e) {
			Logger.debug("HandleAppEventJob", Logger.formatMethod("updateEventSessionId") + "no session");
		}
		eventStore.setSessionId(sessionId);
	}

	private void reportEvents() {
		DatabaseHelper.getInstance().insert("app_event", null, eventStore.toContentValues());
	}

	private void clearSession() {
		SessionUtil.updateSessionQuitTime(eventStore.getTime());
		SessionUtil.updateSessionDuration();
	}

	private boolean isSessionExpired() {
		long startTime = sessionInfo.getStartTime();
		// A session counts as expired once CommonUtil.isSameDay rejects its start time.
		if (CommonUtil.isSameDay(startTime)) {
			return false;
		} else {
			Logger.debug("HandleAppEventJob",
					Logger.formatMethod("isSessionExpired") + "session Expired session start time = " + startTime);
			return true;
		}
	}

	@Override
	protected void execute() {
		prepareEvents();
		sessionValid = loadSession();
		if (sessionValid) {
			sessionExpired = isSessionExpired();
			if (sessionExpired) {
				// This stamps the quit time and duration on the old session before a replacement
				// is saved below.
				clearSession();
			}
		}

		// Both a missing and an expired session lead to a fresh session; otherwise the event keeps
		// the session id it already has.
		if (sessionValid == false || sessionExpired) {
			saveSession();
			updateSessionId();
		}

		reportEvents();
	}

	@Override
	protected void release() {
		config = null;
		eventStore = null;
		context = null;
		sessionInfo = null;
	}

}
