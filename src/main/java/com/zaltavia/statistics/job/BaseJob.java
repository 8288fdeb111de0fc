/*
 * Template for jobs: subclasses implement execute, and run always follows it with release, even
 * when execute throws; that exception still propagates.
 */
package com.zaltavia.statistics.job;

/**
 * A single-use unit of work: run() executes it, then releases it.
 */
public abstract class BaseJob implements Runnable {

    @Override
    public void run() {
        try {
            execute();
        } finally {
            release();
        }
    }

    protected abstract void execute();

    protected void release() {
    }
}
