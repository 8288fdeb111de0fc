/*
 * Runs DownloadTask synchronously against local HTTP servers, then checks the saved file, the
 * stored DownloadInfo record and the order of listener events. FileServer serves data, honours
 * ranges and remembers the last Range header. serveWithoutRange answers every request with the
 * whole body or a cut one. The listener's progressStatus lets a test stop or delete the task from
 * inside onProgress. The cases are a full download, resuming from a record or from a partial file,
 * a task with no record, deletion, and repeated failures that end in an error.
 */
package com.obtatec.gameservice.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtatec.gameservice.utils.ResUtil;
import com.obtatec.gameservice.utils.res.ErrorMessages;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import cc.qmmx.stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from a fixed seed, so every run compares against the same 150000 bytes.
     */
    private final byte[] data = new byte[150000];
    private DownloadDao dao;
    private String savePath;
    private final List<String> events = new ArrayList<String>();
    private HttpServer server;

    @Before
    public void setUp() {
        new Random(7).nextBytes(data);
        dao = new DownloadDao(RuntimeEnvironment.getApplication());
        // Ends with a separator because the file path is built by plain concatenation; the
        // directory exists beforehand only where a test creates it.
        savePath = folder.getRoot().getPath() + File.separator + "games" + File.separator;
    }

    @After
    public void tearDown() {
        // Closing the database and stopping the server keeps one test's state from reaching the
        // next.
        dao.close();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Answers every GET with 200 and the data, sent without a length, or with its length but cut after 1000 bytes. */
    private String serveWithoutRange(final boolean cut) throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // A length of 0 sends a chunked body of unknown length; when cut, the full length is
            // declared but only 1000 bytes follow, so the stream ends early.
            exchange.sendResponseHeaders(200, cut ? data.length : 0);
            exchange.getResponseBody().write(data, 0, cut ? 1000 : data.length);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /** Stores the record as the task's caller does, then builds the task from it. */
    private DownloadTask task(String url, final int progressStatus) {
        // The record starts with sizes 0 and status -1. fromInfo reads it back, so the URL, path
        // and name come from the database. setDao is still called separately.
        dao.insert(new DownloadInfo("game", 0, 0, url, savePath, "game.apk", -1));
        final DownloadTask task = DownloadTask.fromInfo(dao.getInfo("game"));
        task.setDao(dao);
        task.addListener(new DownloadListener() {
            public void onPrepare(DownloadTask t) { events.add("prepare"); }
            public void onConnect(DownloadTask t) { events.add("connect"); }
            public void onProgress(DownloadTask t) {
                events.add("progress");
                // A progressStatus of 0 only records the event, 3 deletes the task, and any other
                // value is set as its status; for example, 6 in the resume test ends the run with
                // stop.
                if (progressStatus == 3) {
                    t.delete();
                } else if (progressStatus != 0) {
                    t.setStatus(progressStatus);
                }
            }
            public void onFinish(DownloadTask t) { events.add("finish"); }
            public void onStop(DownloadTask t) { events.add("stop"); }
            public void onDelete(DownloadTask t) { events.add("delete"); }
            public void onError(DownloadTask t, int code, String description) {
                events.add("error " + code + " " + description);
            }
        });
        return task;
    }

    private void assertComplete(DownloadTask task) throws Exception {
        // Complete means the file matches byte for byte, progress is 100, and the record has
        // status 5 with both sizes equal to 150000.
        assertArrayEquals(data, Files.readAllBytes(new File(savePath + "game.apk").toPath()));
        assertEquals(100f, task.getProgress(), 0f);
        DownloadInfo info = dao.getInfo("game");
        assertEquals(5, info.getStatus());
        assertEquals(data.length, info.getTotalSize());
        assertEquals(data.length, info.getDownloadedSize());
    }

    @Test
    public void downloadSavesFileReportsStagesAndStoresFinishedRecord() throws Exception {
        DownloadTask task = task(FileServer.serve("game.apk", data), 0);
        task.run();

        assertComplete(task);
        assertEquals("prepare", events.get(0));
        assertEquals("connect", events.get(1));
        // 150000 bytes give three progress events, so this count depends on how often DownloadTask
        // reports progress.
        assertEquals(3, Collections.frequency(events, "progress"));
        assertEquals("finish", events.get(events.size() - 1));
    }

    @Test
    public void stoppedDownloadResumesFromSavedOffsetWithRange() throws Exception {
        String url = FileServer.serve("game.apk", data);
        // Status 6 is set at the first progress event, which leaves a partial file whose length
        // equals the downloaded size stored in the record.
        task(url, 6).run();
        assertEquals("stop", events.get(events.size() - 1));
        DownloadInfo stopped = dao.getInfo("game");
        assertEquals(6, stopped.getStatus());
        long offset = stopped.getDownloadedSize();
        assertTrue(offset > 0 && offset < data.length);
        assertEquals(offset, new File(savePath + "game.apk").length());

        // A fresh task given only its key must find the stored record through the dao in order to
        // resume.
        DownloadTask resumed = new DownloadTask();
        resumed.setDao(dao);
        resumed.setTaskKey("game");
        resumed.setUrl(url);
        resumed.setSavePath(savePath);
        resumed.setFileName("game.apk");
        resumed.run();

        // The resumed request asks for everything from the stored offset on; an offset of 65536,
        // for example, would give bytes=65536-.
        assertEquals("bytes=" + offset + "-", FileServer.lastRange());
        assertComplete(resumed);
    }

    @Test
    public void newTaskWithoutRecordSavesABodyWithoutLength() throws Exception {
        // No record is inserted, so the one assertComplete reads with status 5 must be created by
        // the task itself.
        DownloadTask task = new DownloadTask();
        task.setDao(dao);
        task.setTaskKey("game");
        task.setUrl(serveWithoutRange(false));
        task.setSavePath(savePath);
        task.setFileName("game.apk");
        task.run();

        assertComplete(task);
    }

    @Test
    public void partialFileWithUnknownTotalResumesFromItsEnd() throws Exception {
        String url = FileServer.serve("game.apk", data);
        DownloadTask task = task(url, 0);
        // The record has a total of -1, 1000 bytes downloaded and status 6, and a 1000-byte file
        // sits on disk; the task must resume at byte 1000 even though the total is unknown.
        dao.update(new DownloadInfo("game", -1, 1000, url, savePath, "game.apk", 6));
        new File(savePath).mkdirs();
        Files.write(new File(savePath + "game.apk").toPath(), Arrays.copyOf(data, 1000));
        task.run();

        assertEquals("bytes=1000-", FileServer.lastRange());
        assertComplete(task);
    }

    @Test
    public void deleteRemovesFileAndRecordAndTellsListener() throws Exception {
        task(FileServer.serve("game.apk", data), 3).run();

        assertEquals("delete", events.get(events.size() - 1));
        assertFalse(new File(savePath + "game.apk").exists());
        assertNull(dao.getInfo("game"));
    }

    @Test
    public void unreachableUrlReportsErrorAfterFiveTries() throws Exception {
        // Binding to port 0 and closing at once leaves a port with nothing listening, so every
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        task("http://127.0.0.1:" + closed.getLocalPort() + "/game.apk", 0).run();

        // Eleven events in all, five of them prepare, with the error at index 10 as the last; -2
        // is the code sent along with the download-failed message.
        assertEquals(11, events.size());
        assertEquals(5, Collections.frequency(events, "prepare"));
        assertEquals("error -2 " + ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED), events.get(10));
    }

    @Test
    public void streamEndingShortOfItsLengthReportsErrorAfterFiveTries() throws Exception {
        task(serveWithoutRange(true), 0).run();

        assertEquals(5, Collections.frequency(events, "prepare"));
        assertEquals("error -2 " + ResUtil.getString(ErrorMessages.DOWNLOAD_FAILED), events.get(events.size() - 1));
        // After the failed tries the record is left with status 4.
        assertEquals(4, dao.getInfo("game").getStatus());
    }
}
