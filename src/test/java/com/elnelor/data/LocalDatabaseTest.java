package com.elnelor.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnelor.common.FileCls;
import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The trial restriction and the book rights, on the shipped settings files in a fresh data folder. */
public class LocalDatabaseTest extends AppTestBase {
    String dir;

    LocalDatabase open(String... raws) throws Exception {
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db" + System.nanoTime());
        d.mkdirs();
        dir = d.getAbsolutePath() + "/";
        for (String raw : raws) Files.copy(new File("src/main/res/raw/" + raw).toPath(), new File(dir + raw).toPath());
        LocalDatabase db = new LocalDatabase();
        db.openUserSession(dir, "com.elnelor.learnenglish", "dev", "dev", "35,15", "Phone-x", "1.0", null);
        return db;
    }

    @Test
    public void trialRestrictionLiftsOnlyOnItsOwnMarks() throws Exception {
        LocalDatabase db = open("main_book.txt");
        assertTrue(db.isTrialRestricted());
        assertTrue(db.canAccessBook("enbook3a", "enbook,0"));

        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "Test", "1");
        assertFalse(db.isTrialRestricted());
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "Test", "0");
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "RealBundId", "com.elnelor.ulovebb");
        assertFalse(db.isTrialRestricted());
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "RealBundId", "com.elnelor.learnenglish");
        assertTrue(db.isTrialRestricted());

        db.setSystemString("UnlimitVerion", "1530,15");
        assertTrue(db.isTrialRestricted());
        db.setSystemString("UnlimitVerion", "150," + GlobalCache.buildNumber);
        assertFalse(db.isTrialRestricted());
        FileCls.writeIniValue(dir + "MannualOpen.ini", "MannualOpen", "MannualOpen", "other");
        assertTrue(db.isTrialRestricted());
        db.markMannualOpened();
        db.setSystemString("UnlimitVerion", "");
        assertFalse(db.isTrialRestricted());
    }

    @Test
    public void bookRightsAreTheGradeAndTermBits() throws Exception {
        LocalDatabase db = open("main_book.txt", "mainconfig.txt", "bookconfig.txt");
        db.markMannualOpened();
        // enbook3a: grade 3 term a is bit (3-1)*2+0 = 4; 3b is bit 5.
        assertTrue(db.canAccessBook("enbook3a", "enbook,16"));
        assertFalse(db.canAccessBook("enbook3b", "enbook,16"));
        assertTrue(db.canAccessBook("enbook3b", "mabook,16;enbook,48"));
        assertFalse(db.canAccessBook("enbook3a", "mabook,16"));
        assertFalse(db.canAccessBook("enbook3a", "enbook,0;enbook,16"));
        // enjnc numbers its grades from 0: enjnc1a is bit 2.
        assertTrue(db.canAccessBook("enjnc1a", "enjnc,4"));
        // Without a bound account the rights are the ones stored in key.ini (as an Order4 reply stores them).
        GlobalCache.keyData = new KeyData(dir, "dev");
        db.setReferralCode("enbook,16");
        assertTrue(db.canAccessBook("enbook3a"));
        assertFalse(db.canAccessBook("enbook3b"));
        FileCls.writeIniValue(dir + "mainconfig.txt", "GroupId", "primary", "enbook3a,mabook1a");
        assertTrue(db.canAccessBook("mabook1a", "primary,2"));
        assertFalse(db.canAccessBook("mabook1a", "mabook,1"));
    }
}
