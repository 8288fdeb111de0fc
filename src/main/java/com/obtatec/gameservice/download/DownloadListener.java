/*
 * Callback set for a download task: one method per stage and one for errors, each given the task
 * so one listener can serve several tasks.
 */
package com.obtatec.gameservice.download;

/**
 * Receives each stage of a {@link DownloadTask}, on the thread that runs the task.
 */
public interface DownloadListener {

    void onPrepare(DownloadTask task);

    void onConnect(DownloadTask task);

    void onProgress(DownloadTask task);

    void onFinish(DownloadTask task);

    void onStop(DownloadTask task);

    void onDelete(DownloadTask task);

    /** code: -1 file not found, -2 HTTP status or IO, -3 timeout, -4 other. */
    void onError(DownloadTask task, int code, String description);
}
