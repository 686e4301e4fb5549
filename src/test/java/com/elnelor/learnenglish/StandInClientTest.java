package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elnelor.common.FileCls;
import com.elnelor.data.BaseClient;
import com.elnelor.data.GlobalCache;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

/** The app's own SyncClient, started by MainActivity, reaches the TCP stand-in and handles its Login reply. */
public class StandInClientTest extends AppTestBase {

    @Test
    public void loginReplyIsAppliedAndRestrictionStays() throws Exception {
        MainActivity main = startMain();
        Field state = BaseClient.class.getDeclaredField("state");
        state.setAccessible(true);
        // state 101 is set once the Login reply is handled and its 211 message is posted.
        waitFor("Login reply", 20000, () -> {
            try {
                return GlobalCache.syncClient.loggedIn && state.getInt(GlobalCache.syncClient) == BaseClient.RunLevel101;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        String bundle = FileCls.readIniString(dataDir() + "/main_book.txt", "AppInfo", "BundId", "");
        long curTime = Long.parseLong(FileCls.readIniString(dataDir() + "/key.ini", bundle, "CurTime", "0"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - curTime) < 600);
        assertEquals(CONTENT + "/book", FileCls.readIniString(dataDir() + "/sysconfig.ini", "System", "configRoot", ""));

        assertTrue(GlobalCache.localDb.isTrialRestricted());
        assertFalse(new File(dataDir(), "MannualOpen.ini").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFrame).getVisibility());
    }
}
