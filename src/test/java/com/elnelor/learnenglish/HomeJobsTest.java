/*
 * Runs the home screen's jobs as a user does: the privacy screen, the content update, the login
 * reply's announcement, notice and update prompt, the category and book slots, favourites, the
 * partner and mall buttons, and leaving with the back key. Each test begins with startMain or
 * startUnrestricted and may call restart to act as the next launch. restart stops the sync client
 * and clears BaseDB.dataDir, so the data folder is found again while its files stay. started and
 * assertOpensUrl take the next intent a screen started, and exitStatus lets code that calls
 * System.exit run without ending the JVM; other test classes reuse these helpers.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The jobs of the home screen, from MainActivity as a user runs them. */
public class HomeJobsTest extends AppTestBase {

    /** Runs r with System.exit turned into an exception, so the JVM lives; returns the status asked for. */
    static Integer exitStatus(Runnable r) {
        // A one-element array lets the anonymous manager hand the status back out of its method.
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty, so every other permission check passes, including the one that puts the
            // old manager back.
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing stops r at its exit call and unwinds to the catch below.
                throw new SecurityException("exit " + s);
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the exit the code asked for
        } finally {
            // Restored in finally, so later code, even after a failed run, exits normally.
            System.setSecurityManager(old);
        }
        // null when r never called System.exit; a click that exits with 0 gives Integer 0.
        return status[0];
    }

    /** A start behind the restriction, its content root set as the Login reply sets it. */
    static MainActivity startUnrestricted() throws Exception {
        liftRestrictionAsTheAppDoes();
        // Only an empty sysconfig.ini is written, so a restart keeps what the app saved there.
        if (readData("sysconfig.ini").isEmpty()) writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        return startMain();
    }

    /** The next start, as after the process ended: its static data folder unset again. */
    MainActivity restart() throws Exception {
        stopSyncClient();
        // Clearing the static folder path makes the next start look the folder up again, as a new
        // process would, while the files in it stay.
        BaseDB.dataDir = "";
        return startMain();
    }

    static Intent started(MainActivity a, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static void assertOpensUrl(android.app.Activity a, String url) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no browser started", i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    @Test
    public void restrictedStartPrivacyGoYesNo() throws Exception {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFrame).getVisibility());
        // Behind the restriction the home screen shows its frame image and hides the category
        // buttons.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.categoryLayout).getVisibility());
        PrivacyActivity privacy = next(main, PrivacyActivity.class);
        click(privacy, R.id.btnGo);
        assertOpensUrl(privacy, "http://127.0.0.1:8000/privacy.htm");
        // The No button exits with status 0 and writes nothing to user.ini.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(privacy, R.id.btnNo)));
        assertFalse(readData("user.ini").contains("Privacy"));
        click(privacy, R.id.btnYes);
        assertTrue(privacy.isFinishing());
        assertTrue(readData("user.ini").contains("Privacy = 1"));
        // once accepted, the next start shows no privacy screen
        assertNull(shadowOf(restart()).getNextStartedActivity());
    }

    @Test
    public void contentUpdateFetchesEveryListedFileAndRefetchesAWrongSize() throws Exception {
        startUnrestricted();
        File data = dataDir();
        // Waits until wurl1a_book.jpg has the length the test expects, as a sign that the listed
        // files have been fetched.
        waitFor("listed files", 20000, () -> new File(data, "wurl1a_book.jpg").length() == 406);
        for (String line : readData("root.ini").split("\r?\n")) {
            // Lines that start with // and lines with no | are skipped; the rest are path|size,
            // and the local copy is looked up by the path's file name alone.
            if (line.startsWith("//") || !line.contains("|")) continue;
            String[] f = line.split("\\|");
            File got = new File(data, new File(f[0]).getName());
            assertEquals(f[0], Long.parseLong(f[1]), got.length());
        }
        // a local file whose size differs from root.ini is fetched again at the next start
        writeData("primary.ini", "//");
        // The primary.ini just overwritten with two bytes no longer matches its listed size, so
        // this start must fetch it again.
        restart();
        waitFor("refetch", 20000, () -> new File(data, "primary.ini").length() == new File("stubs/content/book/primary.ini").length());
    }

    @Test
    public void loginReplyShowsAnnouncementNoticeAndForceUpdate() throws Exception {
        String apk = CONTENT + "/app.htm";
        // TestSetLogin sets what the server's next Login reply holds: a force-update prompt with
        // its download link, an announcement with its link, and a notice with its link, each
        // checked below.
        assertEquals("success", stub("TestSetLogin:1," + apk + ",请更新到新版本|FFFFFF#CC0000#新书上架#" + CONTENT
                + "/introduce.htm|0,10,10,300,本周通知,open#" + CONTENT + "/help.htm#"));
        MainActivity main = startUnrestricted();
        Button announce = main.findViewById(R.id.btnAnnounce);
        // The reply arrives in the background, so this polls until the announcement text is set.
        waitFor("announcement", 10000, () -> "新书上架".contentEquals(announce.getText()));
        assertEquals(View.VISIBLE, announce.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noticeLayout).getVisibility());
        assertEquals("本周通知", ((TextView) main.findViewById(R.id.textNotice)).getText().toString());
        click(main, R.id.btnAnnounce);
        assertOpensUrl(main, CONTENT + "/introduce.htm");
        click(main, R.id.btnNotice);
        assertOpensUrl(main, CONTENT + "/help.htm");
        click(main, R.id.btnCloseNotice);
        assertEquals(View.GONE, main.findViewById(R.id.noticeLayout).getVisibility());
        // the force-update prompt kept from the reply shows at the next start; its button opens the download
        MainActivity again = restart();
        // The prompt kept from the earlier reply shows at this start with no new reply.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals("请更新到新版本", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensUrl(again, apk);
    }

    @Test
    public void imageNoticeLoadsTheDownloadedPicture() throws Exception {
        // A 40 by 20 picture is written as down_notice.png before the start, so the width check
        // below tells this file apart from any other image.
        Bitmap png = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        File f = new File(dataDir(), "down_notice.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A Login reply that holds an image notice, which the home screen loads from the file
        // written above.
        stub("TestSetLogin:|noch|1,10,10,300,图片通知");
        MainActivity main = startUnrestricted();
        ImageView img = main.findViewById(R.id.imgNotice);
        waitFor("image notice", 10000, () -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noticeLayout).getVisibility());
    }

    @Test
    public void categoryButtonsOpenBookListWithTheirSettings() throws Exception {
        MainActivity main = startUnrestricted();
        // Waits for the content update to fetch track.ini and then for the server's announcement,
        // so both have run before the buttons are clicked.
        waitFor("content update", 20000, () -> new File(dataDir(), "track.ini").length() == new File("stubs/content/book/track.ini").length());
        Button announce = main.findViewById(R.id.btnAnnounce);
        waitFor("the stand-in's plain announcement", 10000, () -> "公告：本地替身服务".contentEquals(announce.getText()));
        String[] ids = {"primary", "picbook", "track", "mybook"};
        int[] buttons = {R.id.btnCategory0, R.id.btnCategory1, R.id.btnCategory2, R.id.btnCategory3};
        LocalDatabase db = GlobalCache.localDb;
        // For each button, index 0 for example, primary becomes the book id, /primary.ini the book
        // folder and primary's book root the sound root.
        for (int i = 0; i < ids.length; i++) {
            click(main, buttons[i]);
            started(main, BookListActivity.class);
            assertEquals(ids[i], db.getBookId());
            assertEquals("/" + ids[i] + ".ini", db.bookFolder);
            assertEquals(db.getBookRoot(ids[i]), db.soundRoot);
        }
        // After the last click, on mybook, the book version is the size of the local mybook.ini.
        assertEquals(new File(dataDir(), "mybook.ini").length(), db.bookVersion);
        click(main, R.id.btnCategory0);
        assertEquals(new File("stubs/content/book/primary.ini").length(), db.bookVersion); // its size in root.ini
    }

    /** Behind the restriction nothing is fetched: the home book and the folder's books come with the app. */
    @Test
    @Config(shadows = ReadingJobsTest.SpeedMediaPlayer.class)
    public void mainBookSlotsOpenTheirKindsScreenFromTheShippedBooks() throws Exception {
        // Gives every source a 4000 ms length; the SpeedMediaPlayer shadow named in @Config
        // replaces the plain one for this test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity main = startMain();
        shadowOf(main).getNextStartedActivity(); // the privacy screen
        assertEquals("英语三年级上册", ((TextView) main.findViewById(R.id.textBook1)).getText().toString());
        click(main, R.id.btnBook1);
        BookActivity book = next(main, BookActivity.class);
        assertEquals("enbook3a", GlobalCache.localDb.getBookId());
        ListView lessons = book.findViewById(R.id.lessonList); // a lesson row opens its words, which play
        // performItemClick needs a view for the row, so the adapter builds one for row 0.
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        WordActivity words = next(book, WordActivity.class);
        assertEquals(4, ((ListView) words.findViewById(R.id.wordList)).getCount());
        click(words, R.id.btnPlay);
        assertEquals(R.raw.enbook_word_words, shadowOf(ReadingJobsTest.player(words)).getSourceResId());

        click(main, R.id.btnBook2); // the folder enbook: its shipped list, two columns, no purchase bar
        BookListActivity list = next(main, BookListActivity.class);
        GridView grid = list.findViewById(R.id.bookList);
        assertEquals(2, grid.getNumColumns());
        assertEquals(View.GONE, list.findViewById(R.id.bottomBar).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgBook)).getDrawable()).getBitmap()); // pbook1a_review
        BookJobsTest.clickItem(list, 1); // the picture book: its page, and a tapped sentence's sound and tip
        ReadActivity read = next(list, ReadActivity.class);
        assertEquals("pbook1a", GlobalCache.localDb.getBookId());
        // The page view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap page = Bitmap.createBitmap(read.pageTextView.getWidth(), read.pageTextView.getHeight(), Bitmap.Config.ARGB_8888);
        read.pageTextView.draw(new Canvas(page));
        // The centre pixel is compared as one ARGB value.
        assertEquals(0xFFFBF1D6, page.getPixel(page.getWidth() / 2, page.getHeight() / 2)); // its placeholder's cream
        ReadingJobsTest.tap(read, 1);
        assertEquals(R.raw.soundee6fbf449c99a288f6eeddd7398756, shadowOf(ReadingJobsTest.player(read)).getSourceResId()); // pbook1a_s1.mp3
        assertTrue(shadowOf(ReadingJobsTest.player(read)).isReallyPlaying());
        assertEquals("The cat is hungry. 小猫饿了。", read.textHotView.getText().toString());
    }

    @Test
    public void favouritesFillTheSlotsAndOpenExamBookAndBookList() throws Exception {
        // Two favourite entries: the maths book, which opens its exam list, and the folder enbook,
        // whose sound root fields are empty.
        writeData("mybook.ini", "/icon/mabook1a_icon.jpg|340|数学练习,一年级上册,primary|mabook1a|/mabook1a.ini|221|0|||||||1\r\n"
                + "||英语课本,,primary|enbook|enbook|||||||||1\r\n");
        writeData("user.ini", "[Favorite]\r\nBook=mabook1a,enbook\r\n");
        // Behind the restriction the favourites are ignored, and slot 1 still opens the book that
        // ships with the app.
        MainActivity restricted = startMain(); // behind the restriction the slots show and open the shipped books
        shadowOf(restricted).getNextStartedActivity(); // the privacy screen
        assertEquals("英语三年级上册", ((TextView) restricted.findViewById(R.id.textBook1)).getText().toString());
        click(restricted, R.id.btnBook1);
        started(restricted, BookActivity.class);
        assertEquals("enbook3a", GlobalCache.localDb.getBookId());
        stopSyncClient();
        // The same reset that restart does, so the next start reads the favourites.
        BaseDB.dataDir = "";
        MainActivity main = startUnrestricted();
        assertEquals("数学练习", ((TextView) main.findViewById(R.id.textBook1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookLayout2).getVisibility());
        click(main, R.id.btnBook1);
        started(main, ExamBookActivity.class);
        assertEquals("mabook1a", GlobalCache.localDb.getBookId());
        click(main, R.id.btnBook2);
        started(main, BookListActivity.class);
        // The enbook entry gives no sound root, so it stays empty.
        assertEquals("", GlobalCache.localDb.soundRoot);
    }

    @Test
    public void partnerAppButtonAndBackTwiceExits() throws Exception {
        // Adds the mall name and link right after the [System] header of the shipped settings
        // file, so the mall button shows.
        writeData("mainconfig.txt", shippedConfig("mainconfig.txt").replace("[System]\r\n", "[System]\r\nMallName=商城\r\nMallUrl=" + CONTENT + "/shop.htm\r\n"));
        MainActivity main = startUnrestricted();
        click(main, R.id.btnHand);
        assertOpensUrl(main, CONTENT + "/app.htm");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMall).getVisibility()); // the mall the settings name
        click(main, R.id.btnMall);
        assertOpensUrl(main, CONTENT + "/shop.htm");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and records its time.
        assertNull(exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // Moving the recorded time back 2500 ms makes the next press fall more than two seconds
        // after the first, so it counts as a new first press instead of exiting.
        last.setLong(main, last.getLong(main) - 2500); // the first press was more than two seconds ago
        assertNull(exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertFalse(main.isFinishing());
        // A third press right after the second falls within two seconds and exits with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(main.isFinishing());
    }
}
