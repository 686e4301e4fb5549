package com.elnelor.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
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
