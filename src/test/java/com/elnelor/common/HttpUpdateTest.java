/*
 * Runs HttpUpdate and DownloadUtil against HTTP servers on the local machine, with all output in
 * an "up" folder under the app's files directory. Each test calls setUp itself, which creates the
 * folder and points anUtils' resources at it. The update tests wait on latches released by
 * HttpUpdate's callbacks, because checkUpdate and start work off the test thread. The list must be
 * checked before start downloads its files. The last test holds one HTTP reply open to show that
 * two overlapping download calls keep their own target folders.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnelor.learnenglish.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** An update list that the content stand-in (http.server) lacks, asked for by HttpUpdate. */
public class HttpUpdateTest extends AppTestBase {
    String dir;

    static String content() {
        return CONTENT + "/book";
    }

    void setUp() {
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up");
        d.mkdirs();
        // The trailing slash matters: the tests build file paths as dir + name.
        dir = d.getAbsolutePath() + "/";
        Application app = RuntimeEnvironment.getApplication();
        anUtils.setResources(app.getResources(), app.getPackageName(), dir);
    }

    @Test
    public void missingListIsAFailureAndNotSaved() throws Exception {
        setUp();
        boolean[] failed = {false};
        HttpUpdate up = new HttpUpdate(content(), dir, "/nothere.ini", true, null);
        CountDownLatch done = new CountDownLatch(1);
        // Either callback ends the wait. The test then tells them apart through the flag, so
        // reaching up-to-date on a missing list fails the assertion rather than timing out.
        up.onErrorListener = v -> {
            failed[0] = true;
            done.countDown();
        };
        up.onUpToDate = v -> done.countDown();
        up.checkUpdate(0);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(failed[0]);
        assertFalse(new File(dir + "nothere.ini").exists());
    }

    @Test
    public void listAndItsFilesLandInTheGivenFolder() throws Exception {
        setUp();
        // The resource path is moved elsewhere, so the files can only be found where they are
        // expected if HttpUpdate writes to the folder it was given.
        anUtils.resourcePath = dir + "other/";
        HttpUpdate up = new HttpUpdate(content(), dir, "/wave1a.ini", true, null);
        int[] failed = {0};
        CountDownLatch listed = new CountDownLatch(1), done = new CountDownLatch(1);
        up.onUpToDate = v -> listed.countDown();
        up.onErrorListener = v -> failed[0]++;
        up.onAllDone = v -> done.countDown();
        up.checkUpdate(0);
        assertTrue(listed.await(20, TimeUnit.SECONDS));
        // start runs only once the list has been checked, as the update needs.
        up.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, failed[0]);
        // The lengths must equal those of the files being served.
        assertEquals(225, new File(dir + "wave1a_pay.ini").length());
        assertEquals(192, new File(dir + "wave1a_book.txt").length());
    }

    /** A second download() while the first reply is still pending: each file goes to its own call's folder. */
    @Test
    public void eachDownloadIsSavedInItsOwnFolder() throws Exception {
        setUp();
        CountDownLatch secondAsked = new CountDownLatch(1), done = new CountDownLatch(2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets /b.txt be answered while the handler for /a.txt is blocked.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().equals("/a.txt"))
                    secondAsked.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A one-byte body, 'x', is enough to create the file.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File one = new File(dir, "one"), two = new File(dir, "two");
            one.mkdirs();
            two.mkdirs();
            DownloadUtil.OnDownloadListener l = new DownloadUtil.OnDownloadListener() {
                // Success and failure both count down, so two finished downloads end the wait, and
                // the file checks below decide the result.
                public void onDownloadSuccess() { done.countDown(); }
                public void onDownloading(int progress) { }
                public void onDownloadFailed() { done.countDown(); }
            };
            DownloadUtil d = new DownloadUtil();
            d.download(base + "/a.txt", one.getPath(), l);
            d.download(base + "/b.txt", two.getPath(), l);
            secondAsked.countDown();
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(new File(one, "a.txt").exists());
            assertTrue(new File(two, "b.txt").exists());
        } finally {
            server.stop(0);
        }
    }
}
