/*
 * Downloads one URL to savePath + fileName on a worker thread, resuming from the byte offset
 * stored in the DownloadDao record for taskKey. execute reads the record, trims the offset to the
 * local file's length, finishes at once if the file already holds the full total, and otherwise
 * requests the remainder with an HTTP Range header and writes it through a RandomAccessFile. The
 * volatile status is shared with other threads: delete and setStatus can change it while the copy
 * loop runs, which ends the loop, and the final status then picks the listener callback. Progress
 * is written back to the record in chunks and again on every exit path, and failures re-run
 * execute until five have been counted. setDao must be called before run, since execute uses the
 * dao once past its stopped check.
 */
package com.obtatec.gameservice.download;

import android.text.TextUtils;

import com.obtatec.gameservice.utils.FileUtil;
import com.obtatec.gameservice.utils.LogUtil;
import com.obtatec.gameservice.utils.ResUtil;
import com.obtatec.gameservice.utils.res.ErrorMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask implements Runnable{

    /**
     * Counts failed attempts; it is only ever incremented here, so the limit in notifyError spans
     * every run of this task object.
     */
    private int retryCount = 0;
    
    private DownloadInfo info;

    private String fileName;
    private String url;
    private long totalSize;
    private long downloadedSize;
    private String savePath;
    /**
     * Key of this task's row in the dao.
     */
    private String taskKey;

    // -1 new, 0 prepare, 1 connect, 2 downloading, 3 deleted, 4 error, 5 finished, 6 stopped
    private volatile int status = -1;
    private DownloadDao dao;

    /**
     * Bytes copied between persisted progress updates: 51200, so with the 2048-byte buffer, full
     * reads save and notify about every 25 reads.
     */
    private int chunkSize = 1024 * 50;
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();

    @Override
    public void run() {
        execute();
    }

    @SuppressWarnings("resource")
	private void execute() {
    	// A task stopped before it starts exits with no callback and no database access.
    	if (status == 6) {
    		return;
    	}
        this.status = 0;
        notifyPrepare();
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection connection = null;
        RandomAccessFile file = null;
        try {
            info = dao.getInfo(taskKey);
            createSaveDir();
            // "rwd" mode writes each change of content straight through to storage, so bytes
            // counted in a saved offset are already on disk.
            file = new RandomAccessFile(savePath + fileName, "rwd");
            if (info != null) {
                downloadedSize = info.getDownloadedSize();
                totalSize = info.getTotalSize();
            }
            // The file wins over the record: a record saying 5000 with a 3000-byte file resumes at
            // 3000.
            if (file.length() < downloadedSize) {
                downloadedSize = file.length();
            }
            long length = file.length();
            // The totalSize > 0 check stops a file with an unknown total (0 or -1) from counting
            // as complete.
            if (totalSize > 0 && totalSize <= length) {
                // the local file is already complete
                status = 5;
                downloadedSize = totalSize = length;
                // The record is rewritten as complete, with both sizes set to the file length.
                info = new DownloadInfo(taskKey, totalSize, totalSize, url, savePath, fileName, status);
                dao.insert(info);

                notifyFinish();
                return;
            }
            this.status = 1;
            notifyConnect();
            URL downloadUrl = new URL(url);
			// Both branches yield an HttpURLConnection; the https one goes through the TLS
			// subclass.
			if (downloadUrl.getProtocol().equalsIgnoreCase("https")) {
				connection = (HttpsURLConnection) downloadUrl.openConnection();
			} else {
				connection = (HttpURLConnection) downloadUrl.openConnection();
			}
            // 10 s to connect and 8 s per read; a read stall raises SocketTimeoutException, which
            // gets its own code, -3.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(8000);
            // Asks for the bytes from the current offset to the end; identity encoding keeps the
            // body uncompressed, so counted bytes match what lands in the file.
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            int statusCode = connection.getResponseCode();
            // Only 200 or 206 with a non-HTML type is taken as file data; String.valueOf turns a
            // missing type into "null", which passes the check.
            if ((statusCode == 200 || statusCode == 206)
                    && (!String.valueOf(connection.getContentType()).startsWith("text/html"))) {
                if (connection.getContent() != null) {
                    this.status = 2;
					// The total is refreshed only when the stored one is unknown or smaller than
					// what is already downloaded. A ranged answer's length counts only the bytes
					// after the offset.
					if (totalSize <= 0 || totalSize < downloadedSize) {
						// Resuming at 1000 with a 206 answer of Content-Length 4000 gives a total
						// of 5000; a 200 answer keeps its length as is, and a missing length of -1
						// stays unknown.
						totalSize = connection.getContentLength();
						if (totalSize > 0 && !TextUtils.isEmpty(connection.getHeaderField("Content-Range"))) {
							totalSize += downloadedSize;
						}
						if (info != null) {
							info.setTotalSize(totalSize);
							dao.update(info);
						}
					}
					// Without Content-Range the body is the whole file, so the old bytes are
					// dropped and writing restarts at zero.
					if (TextUtils.isEmpty(connection.getHeaderField("Content-Range"))) {
						// the server ignored the range, so start over
						file.close();
						FileUtil.deleteFile(new File(savePath + fileName));
						file = new RandomAccessFile(savePath + fileName, "rwd");
						
						downloadedSize = 0;
					}

					// Positions the write at the resume point, which is 0 after a restart.
					file.seek(downloadedSize);

					inputStream = connection.getInputStream();

					bufferedInputStream = new BufferedInputStream(inputStream);
					byte[] buffer = new byte[1024 * 2];
					int len = 0;
					// On a first run with no stored record, one is inserted with zero bytes so the
					// progress updates have a row to change.
					if (info == null) {
						info = new DownloadInfo(taskKey, totalSize, 0L, url, savePath, fileName, status);
						dao.insert(info);
					}
					int unsavedSize = 0;
					while ((len = bufferedInputStream.read(buffer)) > 0) {
						// Checked after each read against the status another thread may set; the
						// block just read is not written, so the saved offset still matches the
						// file.
						if (status == 3 || status == 6) {
							break;
						}
						file.write(buffer, 0, len);
						downloadedSize += len;
						unsavedSize += len;
						// Persists and reports progress once per chunkSize bytes rather than on
						// each read.
						if (unsavedSize >= chunkSize) {
							unsavedSize = 0;
							info.setDownloadedSize(downloadedSize);
							dao.update(info);
							notifyProgress();
						}
					}
					// Saves the tail smaller than one chunk and reports the final count.
					info.setDownloadedSize(downloadedSize);
					dao.update(info);
					notifyProgress();
                }

			} else {
				// A rejected answer, meaning another status code or an HTML page, counts as a
				// failed attempt with code -2.
				retryCount++;
				status = 4;
				notifyError(-2, ResUtil.getString(ErrorMessages.NETWORK_ERROR));
				return;
			}
		} catch (FileNotFoundException e) {
			// Each failure kind bumps the attempt count, sets status 4 and hands a code to
			// notifyError: -1 for a missing file or path, -3 for a timeout, -2 for other I/O, -4
			// for anything else.
			retryCount++;
			status = 4;
			notifyError(-1, ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED));
			LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
			return;
		} catch (SocketTimeoutException e) {
			retryCount++;
			status = 4;
			notifyError(-3, ResUtil.getString(ErrorMessages.NETWORK_ERROR));
			LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
			return;
		} catch (IOException e) {
			retryCount++;
			status = 4;
			notifyError(-2, ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED));
			LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
			return;
		} catch (Exception e) {
			retryCount++;
			status = 4;
			LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
			notifyError(-4, ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED));
			return;
		} finally {
			// The reached offset is saved on every exit path that has a record, so the next run
			// resumes from it.
			if (info != null) {
				info.setDownloadedSize(downloadedSize);
				dao.update(info);
			}
			// Each resource is closed in its own try, so a failing close is only logged and the
			// rest are still closed.
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
				}
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					LogUtil.error("DownloadTask", LogUtil.getCallerInfo(), e);
				}
			}
			if (null != connection) {
				connection.disconnect();
			}
		}
		// A stream without a length ends at the end of the file. A download that reached the total
		// counts as finished, even if a stop arrived at the same moment; one that ended short of it
		// failed.
		if (status == 2 && totalSize <= 0) {
			totalSize = downloadedSize;
			info.setTotalSize(totalSize);
		}
		// Equal sizes mean success whatever the status was; a stopped or deleted task short of the
		// total keeps its status, while one still downloading becomes an error.
		if (totalSize == downloadedSize) {
			status = 5;
		} else if (status == 2) {
			retryCount++;
			status = 4;
		}
		info.setStatus(status);
		dao.update(info);
		// Deletion removes the record and the partial file before telling listeners.
		if (status == 3) {
			dao.delete(info.getTaskKey());
			File filePath = new File(savePath + fileName);
			if (filePath.exists()) {
				FileUtil.deleteFile(filePath);
			}
			notifyDelete();
		} else if (status == 5) {
			notifyFinish();
		} else if (status == 6) {
			notifyStop();
		} else if (status == 4) {
			notifyError(-2, ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED));
		}
	}

    private void createSaveDir() {
        File dir = new File(savePath);
        FileUtil.createDir(dir);
    }
    
    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    /**
     * Percentage from 0 to 100: 512 of 2048 bytes gives 25.0; a total of 0 returns 0 instead of
     * dividing by zero.
     */
    public float getProgress() {
        if (totalSize == 0) {
            return 0;
        }
        return downloadedSize * 100.0f / totalSize;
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

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setting 3 or 6 from another thread ends a running copy loop at its next read.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Must be set before run; execute reads and writes the record through it.
     */
    public void setDao(DownloadDao dao) {
        this.dao = dao;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Marks the task deleted, so a running execute leaves its loop and then removes the record,
     * and deletes the file right away.
     */
    public void delete() {
    	setStatus(3);
    	FileUtil.deleteFile(new File(savePath + fileName));
	}
    
    private void notifyPrepare() {
        for (DownloadListener listener : listeners) {
            listener.onPrepare(this);
        }
    }

    private void notifyConnect() {
        for (DownloadListener listener : listeners) {
            listener.onConnect(this);
        }
    }

    private void notifyProgress() {
        for (DownloadListener listener : listeners) {
            listener.onProgress(this);
        }
    }

    private void notifyFinish() {
        for (DownloadListener listener : listeners) {
            listener.onFinish(this);
        }
    }
    
    private void notifyStop() {
        for (DownloadListener listener : listeners) {
            listener.onStop(this);
        }
    }
    
    private void notifyDelete() {
        for (DownloadListener listener : listeners) {
            listener.onDelete(this);
        }
    }
    
    private void notifyError(int code, String errorDescription) {
    	// retry up to five times before reporting the error
    	if (retryCount < 5) {
    		// Retries run execute again on the calling thread, so each attempt nests inside the
    		// failed one; only once five failures are counted do listeners get onError with the
    		// code.
    		execute();
    		return;
    	}
        for (DownloadListener listener : listeners) {
            listener.onError(this, code, errorDescription);
        }
    }

    public void addListener(DownloadListener listener) {
        this.listeners.add(listener);
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DownloadTask that = (DownloadTask) o;
		return (taskKey != null ? taskKey.equals(that.taskKey) : that.taskKey == null) &&
				(url != null ? url.equals(that.url) : that.url == null);
	}

	@Override
	public int hashCode() {
		return 0;
	}
	
	/**
	 * Rebuilds a task from a stored record, carrying over status, sizes and location; the caller
	 * still has to set the dao and add listeners.
	 */
	public static DownloadTask fromInfo(DownloadInfo info) {
        DownloadTask task = new DownloadTask();
        task.setStatus(info.getStatus());
        task.setTaskKey(info.getTaskKey());
        task.setUrl(info.getUrl());
        task.setFileName(info.getFileName());
        task.setSavePath(info.getSavePath());
        task.setDownloadedSize(info.getDownloadedSize());
        task.setInfo(info);
        task.setTotalSize(info.getTotalSize());
        return task;
    }
	
}
