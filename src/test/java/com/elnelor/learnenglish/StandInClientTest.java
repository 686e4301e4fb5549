/*
 * Starts the main screen, lets the main looper run, then checks what the sync exchange left
 * behind: a fresh CurTime in key.ini, the content root in sysconfig.ini, and a trial restriction
 * that is still on.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;

import org.junit.Test;

import java.io.File;

/** The app's own SyncClient, started by MainActivity, reaches the TCP stand-in and handles its Login reply. */
public class StandInClientTest extends AppTestBase {

    @Test
    public void loginReplyIsAppliedAndRestrictionStays() throws Exception {
        MainActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        // BundId from main_book.txt names the key.ini section that holds CurTime.
        String bundle = FileCls.readIniString(dataDir() + "/main_book.txt", "AppInfo", "BundId", "");
        long curTime = Long.parseLong(FileCls.readIniString(dataDir() + "/key.ini", bundle, "CurTime", "0"));
        // CurTime is in seconds, so it must lie within 600 s (ten minutes) of the test's clock:
        // with now at 1000 and CurTime at 300 the check fails.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - curTime) < 600);
        assertEquals(CONTENT + "/book", FileCls.readIniString(dataDir() + "/sysconfig.ini", "System", "configRoot", ""));

        // The reply does not lift the restriction: no MannualOpen.ini is written, and imgFrame
        // stays visible on the main screen.
        assertTrue(GlobalCache.localDb.isTrialRestricted());
        assertFalse(new File(dataDir(), "MannualOpen.ini").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFrame).getVisibility());
    }
}
