/*
 * Process-wide singleton whose timeout is a constant 30,000 ms; no shown code changes it.
 */
package com.zaltavia.statistics.core;

public class SessionConfig {
    private static final SessionConfig instance = new SessionConfig();

    public static SessionConfig getInstance() {
        return instance;
    }

    /**
     * Idle gap in ms after which the next activity starts a new session.
     */
    public long getSessionTimeout() {
        return 30000L;
    }
}
