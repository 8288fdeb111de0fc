/*
 * Event description that becomes a stored row: createEvent encodes the params, stamps the current
 * time and attaches the newest session's id.
 */
package com.zaltavia.statistics.core.model;

import com.zaltavia.statistics.crash.NoRecordException;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.SessionUtil;

import java.util.Map;

/**
 * Describes one app event: its id and parameters. Handed to HandleAppEventJob.
 */
public class Config {
    private String eventId;
    private Map<String, Object> params;

    public Config(final String eventId, final Map<String, Object> params) {
        this.eventId = eventId;
        this.params = params;
    }

    /**
     * Builds the event at the current time, in the stored session ("" when there is none).
     */
    public EventStore createEvent() {
        // Params go through CommonUtil.mapToEncodedJson, so a null map becomes "" and at most 30
        // entries are kept; network and device ids are not set here.
        final EventStore event = new EventStore(eventId, CommonUtil.mapToEncodedJson(params), System.currentTimeMillis());
        String sessionId = "";
        try {
            sessionId = SessionUtil.getLastSession().getSessionId();
        } catch (NoRecordException e) {
            // no session yet: the job starts one
        }
        event.setSessionId(sessionId);
        return event;
    }
}
