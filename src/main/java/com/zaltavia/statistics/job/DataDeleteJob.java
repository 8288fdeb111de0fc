/*
 * Runs a SessionDeleteJob on the calling thread with this job and the session id. release then
 * clears the id, so a second run passes null.
 */
package com.zaltavia.statistics.job;

/**
 * Deletes the session rows up to the _id of the last uploaded one.
 */
public class DataDeleteJob extends BaseJob {
    private String sessionId;

    public DataDeleteJob(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected void execute() {
        new SessionDeleteJob(this, sessionId).run();
    }

    @Override
    protected void release() {
        sessionId = null;
    }
}
