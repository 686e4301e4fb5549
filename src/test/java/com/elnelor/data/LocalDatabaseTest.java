/*
 * Opens LocalDatabase in a new folder for each call, seeded with copies of the shipped raw
 * settings files. It checks trial restriction, book access rights, control rights, product prices,
 * random word picks, the shelf file, and the sync queue. The trial test changes the INI marks and
 * system strings one at a time, and each assertion depends on the marks set before it. The sync
 * test runs SyncClient's own thread until its queue empties. A pending record must survive a
 * connection that gets no reply, and must be dropped once the server refuses it.
 */
package com.elnelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnelor.common.FileCls;
import com.elnelor.learnenglish.AppTestBase;
import com.elnelor.struct.PRODUCT_INFO;
import com.elnelor.struct.WORD_INFO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The trial restriction, the book rights and the other local data (control rights, products, random words, the
 * shelf file, pending sync records), on the shipped settings files in a fresh data folder.
 */
public class LocalDatabaseTest extends AppTestBase {
    String dir;

    LocalDatabase open(String... raws) throws Exception {
        // nanoTime keeps each call's folder separate, even when a test opens more than once.
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db" + System.nanoTime());
        d.mkdirs();
        dir = d.getAbsolutePath() + "/";
        // Reads from the module's source tree, so the tests must run with the module folder as the
        // working directory.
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

        // With Test set to 1, restriction lifts. It is set back to 0 before the next check, so
        // each mark is tested on its own.
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "Test", "1");
        assertFalse(db.isTrialRestricted());
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "Test", "0");
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "RealBundId", "com.elnelor.ulovebb");
        assertFalse(db.isTrialRestricted());
        FileCls.writeIniValue(dir + "main_book.txt", "AppInfo", "RealBundId", "com.elnelor.learnenglish");
        assertTrue(db.isTrialRestricted());

        // This value does not lift the restriction. With the current build number as its second
        // part, it does.
        db.setSystemString("UnlimitVerion", "1530,15");
        assertTrue(db.isTrialRestricted());
        db.setSystemString("UnlimitVerion", "150," + GlobalCache.buildNumber);
        assertFalse(db.isTrialRestricted());
        // A MannualOpen value other than what markMannualOpened writes restores the restriction,
        // even while UnlimitVerion matches.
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
        // With two enbook entries, the test expects no access even though the second one carries
        // bit 4.
        assertFalse(db.canAccessBook("enbook3a", "enbook,0;enbook,16"));
        // enjnc numbers its grades from 0: enjnc1a is bit 2.
        assertTrue(db.canAccessBook("enjnc1a", "enjnc,4"));
        // Without a bound account the rights are the ones stored in key.ini (as an Order4 reply stores them).
        GlobalCache.keyData = new KeyData(dir, "dev");
        db.setReferralCode("enbook,16");
        assertTrue(db.canAccessBook("enbook3a"));
        assertFalse(db.canAccessBook("enbook3b"));
        // Once a primary group lists mabook1a, the test expects primary bit 1 (value 2) to grant
        // it and mabook,1 not to.
        FileCls.writeIniValue(dir + "mainconfig.txt", "GroupId", "primary", "enbook3a,mabook1a");
        assertTrue(db.canAccessBook("mabook1a", "primary,2"));
        assertFalse(db.canAccessBook("mabook1a", "mabook,1"));
    }

    @Test
    public void controlRightsAndProductPricesComeFromTheSystemConfig() throws Exception {
        LocalDatabase db = open("main_book.txt");
        db.setCtrlRight(2);
        assertTrue(db.hasCtrlRight(2));
        assertFalse(db.hasCtrlRight(1));

        // Four products against a three-entry price list, so p3 has no price of its own in the
        // list.
        db.productTable.createTable("Product", "ProductId,Title", "");
        db.productTable.selectTable("Product");
        for (int i = 0; i < 4; i++) {
            db.productTable.setField("ProductId", "p" + i);
            db.productTable.insertRecord();
        }
        List<PRODUCT_INFO> products = new ArrayList<>();
        assertEquals(4, db.loadProductList(products));
        assertEquals(25, products.get(2).price); // the default list "15,15,25"
        assertEquals("p3", products.get(3).productId);
    }

    @Test
    public void randomWordsComeFromAnyNumberOfLessonWords() throws Exception {
        LocalDatabase db = open("main_book.txt");
        db.bookId = "enbook3a";
        // -1 for the word limit, and a Random must be set before loadRandomWords is called.
        db.wordLimit = -1;
        db.random = new java.util.Random(); // as the quest loaders set it
        db.lessonDb.open(dir + "enbook3a_wordlessoninfo.txt");
        db.lessonDb.createTable("Lesson", "WordList", "");
        db.lessonDb.selectTable("Lesson");
        List<WORD_INFO> words = new ArrayList<>();
        assertEquals("no lessons, no words", 0, db.loadRandomWords(words, 10));

        StringBuilder list = new StringBuilder("1#0");
        // 1200 entries of the form "1#i" in one lesson, from which 10 words are asked for.
        for (int i = 1; i < 1200; i++) list.append(";1#").append(i);
        db.lessonDb.setField("WordList", list.toString());
        db.lessonDb.insertRecord();
        assertEquals(10, db.loadRandomWords(words, 10));
    }

    @Test
    public void deletingABookOffTheShelfFileLeavesTheOthers() throws Exception {
        LocalDatabase db = open("main_book.txt");
        File mybook = new File(dir + "mybook.ini");
        String line = "/enbook/enbook3a.ini|100|英语,enbook|enbook3a|enbook3a_book|1\r\n";
        Files.write(mybook.toPath(), line.getBytes("UTF-8"));
        // mabook1a is not on the shelf, so the file must keep its only line byte for byte.
        db.deleteBookFiles("mabook1a");
        assertEquals(line, new String(Files.readAllBytes(mybook.toPath()), "UTF-8"));
        mybook.delete();
        // With no shelf file, deleting must not create one.
        db.deleteBookFiles("mabook1a");
        assertFalse(mybook.exists());
    }

    /** Lets the client's sync thread send what is queued, then ends it. */
    static void sendQueued(SyncClient client) throws Exception {
        client.connected = false;
        client.syncInterval = 1;
        Thread t = new Thread(client);
        t.start();
        while (!client.requestQueue.isEmpty()) Thread.sleep(20);
        client.connected = true;
        t.join(20000);
    }

    @Test
    public void syncRecordStaysWhenNoReplyComesAndGoesWhenRefused() throws Exception {
        LocalDatabase db = open("main_book.txt", "mainconfig.txt");
        GlobalCache.keyData = new KeyData(dir, "dev");
        SyncClient client = new SyncClient(dir, "app", "dev", "dev", "1.0", "", db, false);
        client.setPollInterval(5); // before any session: ignored
        db.submitSuggestion("hello");
        client.currentServer = "127.0.0.1";
        // The server is opened only to take a free port and closed again, so the sync connection
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            client.port = closed.getLocalPort();
        }
        client.requestSync(db.takeRecord("Suggest"));
        sendQueued(client);
        String record = db.takeRecord("Suggest");
        // With no reply, the record must still be there to take again.
        assertTrue(record, record.contains("hello"));

        // Reads AppTestBase's private static port by reflection.
        Field stubPort = AppTestBase.class.getDeclaredField("TCP_PORT");
        stubPort.setAccessible(true);
        client.port = stubPort.getInt(null); // the stand-in answers Sync with fail
        client.requestSync(record);
        sendQueued(client);
        assertEquals("", db.takeRecord("Suggest"));
    }
}
