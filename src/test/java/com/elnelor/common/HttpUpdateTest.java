package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An update list fetched by HttpUpdate from the content stand-in (http.server), then its changed files. */
public class HttpUpdateTest extends AppTestBase {
    String dir;

    static String content() {
        return CONTENT + "/book";
    }

    void setUp() {
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up");
        d.mkdirs();
        dir = d.getAbsolutePath() + "/";
        Application app = RuntimeEnvironment.getApplication();
        anUtils.setResources(app.getResources(), app.getPackageName(), dir);
    }

    /** Runs the list check as MainActivity's updateClickListener does: start() when files are due. */
    static void update(HttpUpdate up, int listSize) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        up.onUpToDate = v -> {
            if (up.needDownCount > 0) up.start();
            else done.countDown();
        };
        up.onAllDone = v -> done.countDown();
        up.onErrorListener = v -> done.countDown();
        up.checkUpdate(listSize);
        assertTrue("update timed out", done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void listAndChangedFilesAreFetched() throws Exception {
        setUp();
        update(new HttpUpdate(content(), dir, "/root.ini", true, null), 0);
        List<String> lines = new ArrayList<>();
        FileCls.readLines("stubs/content/book/root.ini", lines);
        int listed = 0;
        for (String line : lines) {
            if (line.startsWith("//")) continue;
            String path = line.split("\\|")[0];
            assertEquals(path, new File("stubs/content/book" + path).length(), new File(dir + FileCls.getFileName(path)).length());
            listed++;
        }
        assertTrue(listed > 3);

        FileCls.writeText(dir + "primary.ini", "stale");
        new File(dir + "picbook.ini").delete();
        int rootSize = (int) new File(dir + "root.ini").length();
        HttpUpdate keep = new HttpUpdate(content(), dir, "/root.ini", false, null);
        keep.checkUpdate(rootSize);
        assertEquals(1, keep.needDownCount);
        HttpUpdate verify = new HttpUpdate(content(), dir, "/root.ini", true, null);
        update(verify, rootSize);
        assertEquals(2, verify.needDownCount);
        assertEquals(new File("stubs/content/book/primary.ini").length(), new File(dir + "primary.ini").length());
        assertTrue(new File(dir + "picbook.ini").exists());
    }

    @Test
    public void missingListIsAFailureAndNotSaved() throws Exception {
        setUp();
        boolean[] failed = {false};
        HttpUpdate up = new HttpUpdate(content(), dir, "/nothere.ini", true, null);
        CountDownLatch done = new CountDownLatch(1);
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
}
