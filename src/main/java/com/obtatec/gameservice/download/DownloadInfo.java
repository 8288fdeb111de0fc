/*
 * Mutable progress record for one download, saved and looked up by DownloadDao under taskKey. The
 * key, URL, save path and file name are fixed at construction. Total size, downloaded size and
 * status have setters, so one object can follow the task through its stages.
 */
package com.obtatec.gameservice.download;

/**
 * The stored record of one download, kept by {@link DownloadDao} under its task key.
 * Status codes are DownloadTask's: -1 new, 0 prepare, 1 connect, 2 downloading, 3 deleted,
 * 4 error, 5 finished, 6 stopped.
 */
public class DownloadInfo {

    private String taskKey;
    private long totalSize;
    private long downloadedSize;
    private String url;
    private String savePath;
    private String fileName;
    private int status;

    /**
     * Stores all seven values as given with no checks, so any int is kept as status, not only the
     * codes listed above.
     */
    public DownloadInfo(String taskKey, long totalSize, long downloadedSize, String url, String savePath,
            String fileName, int status) {
        this.taskKey = taskKey;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.status = status;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
