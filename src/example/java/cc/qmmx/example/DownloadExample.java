/*
 * Downloads 200 KB of random bytes from a local file server in two runs of DownloadTask that share
 * one DownloadDao record keyed "example". The first run's listener sets status 6 at its first
 * progress report. The second run rebuilds the task from the record as the first run left it. A
 * final read compares the stored record with the file length on disk. The dao stays open through
 * both runs and the final read, and close comes last.
 */
package cc.qmmx.example;

import com.obtatec.gameservice.download.DownloadDao;
import com.obtatec.gameservice.download.DownloadInfo;
import com.obtatec.gameservice.download.DownloadListener;
import com.obtatec.gameservice.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Random;

import cc.qmmx.stubs.FileServer;

/**
 * Downloads a 200 KB file from the FileServer stand-in with DownloadTask, stops it at the first
 * progress report, resumes it, and prints each callback.
 * Run: mvn -q test -Dtest=DownloadExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void download() throws Exception {
        // 200 * 1024 = 204800 bytes, the length the final line compares with the stored total and
        // with the file on disk.
        byte[] data = new byte[200 * 1024];
        new Random().nextBytes(data);
        String url = FileServer.serve("example.apk", data);
        String savePath = RuntimeEnvironment.getApplication().getFilesDir() + File.separator + "downloads" + File.separator;
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        // The row must exist before fromInfo, because getInfo reads it back, and every later
        // lookup uses the same key "example".
        dao.insert(new DownloadInfo("example", 0, 0, url, savePath, "example.apk", -1));
        System.out.println("downloading " + url + " to " + savePath + "example.apk");

        DownloadTask task = DownloadTask.fromInfo(dao.getInfo("example"));
        // setDao comes before run; the resume message, the second task and the final report all
        // read the record back through this same dao.
        task.setDao(dao);
        task.addListener(new Printer(true));
        task.run();

        System.out.println("resuming from byte " + dao.getInfo("example").getDownloadedSize());
        // A fresh task is built from the row as the first run left it rather than reusing the
        // first task, and it is given status -1 before run.
        task = DownloadTask.fromInfo(dao.getInfo("example"));
        task.setStatus(-1);
        task.setDao(dao);
        task.addListener(new Printer(false));
        task.run();

        DownloadInfo info = dao.getInfo("example");
        System.out.println("stored record: status " + info.getStatus() + ", " + info.getDownloadedSize() + " of "
                + info.getTotalSize() + " bytes; file has " + new File(savePath + "example.apk").length() + " bytes");
        dao.close();
    }

    /**
     * Prints every callback. With stopAtFirstProgress set, the first onProgress also writes status
     * 6 onto the task, which is how the first run is stopped. The second run gets its own instance
     * with the flag off, so it is not stopped.
     */
    private static class Printer implements DownloadListener {
        private final boolean stopAtFirstProgress;

        Printer(boolean stopAtFirstProgress) {
            this.stopAtFirstProgress = stopAtFirstProgress;
        }

        public void onPrepare(DownloadTask task) { System.out.println("  prepare"); }
        public void onConnect(DownloadTask task) { System.out.println("  connect from byte " + task.getDownloadedSize()); }
        public void onProgress(DownloadTask task) {
            // getProgress is cast to int, so a fractional percentage is truncated; for example,
            // 37.9 prints as 37.
            System.out.println("  progress " + task.getDownloadedSize() + " / " + task.getTotalSize()
                    + " (" + (int) task.getProgress() + "%)");
            if (stopAtFirstProgress) {
                task.setStatus(6);
            }
        }
        public void onFinish(DownloadTask task) { System.out.println("  finish"); }
        public void onStop(DownloadTask task) { System.out.println("  stop"); }
        public void onDelete(DownloadTask task) { System.out.println("  delete"); }
        public void onError(DownloadTask task, int code, String description) {
            System.out.println("  error " + code + ": " + description);
        }
    }
}
