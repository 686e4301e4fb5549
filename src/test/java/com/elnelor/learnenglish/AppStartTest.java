package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import java.io.File;

/** The start: MainActivity from its launcher intent, restricted as shipped, then behind the restriction. */
public class AppStartTest extends AppTestBase {

    @Test
    public void restrictedStartShowsBookFrameAndPrivacy() throws Exception {
        MainActivity main = startMain();
        // The appearance of main_book.txt marks the restricted start as finished.
        waitFor("main book", 5000, () -> new File(dataDir(), "main_book.txt").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFrame).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookLayout1).getVisibility());
        // The first activity the restricted start opens is the privacy screen.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        savePng(main, new File(System.getProperty("start.png", "target/home.png")));
    }

    @Test
    public void startBehindRestrictionFetchesContentAndShowsCategories() throws Exception {
        liftRestrictionAsTheAppDoes();
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        MainActivity main = startMain();
        // primary.ini appears once the content update is done; the wait allows up to 20 seconds.
        waitFor("content update", 20000, () -> new File(dataDir(), "primary.ini").exists());
        for (int id : new int[]{R.id.btnCategory0, R.id.btnVip, R.id.btnSuggest}) assertTrue(main.findViewById(id).isShown());
        assertTrue(new File(dataDir(), "root.ini").length() > 0);
        savePng(main, new File(System.getProperty("start.png2", "target/home-unlocked.png")));
    }
}
