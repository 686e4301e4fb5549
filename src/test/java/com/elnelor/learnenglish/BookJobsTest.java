package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.data.GlobalCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Book lists (BookListActivity) and the lesson list (BookActivity), entered from the home screen. */
public class BookJobsTest extends AppTestBase {

    /** Starts behind the restriction with the content fetched, and opens home category button n. */
    static BookListActivity openCategory(int button) throws Exception {
        liftRestrictionAsTheAppDoes();
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        MainActivity main = startMain();
        waitFor("content update", 20000, () -> new File(dataDir(), "track.ini").exists());
        // button indexes the four category ids, so only 0 to 3 are valid.
        click(main, new int[]{R.id.btnCategory0, R.id.btnCategory1, R.id.btnCategory2, R.id.btnCategory3}[button]);
        return listed(next(main, BookListActivity.class));
    }

    static <T extends Activity> T listed(T list) {
        GridView grid = list.findViewById(R.id.bookList);
        waitFor("book list", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return list;
    }

    static void clickItem(Activity list, int pos) {
        GridView grid = list.findViewById(R.id.bookList);
        // The cell view is built by the adapter for pos, and pos is also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    static Intent waitStarted(Activity from) {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent. Peeking leaves the intent queued
        // for the next() call that follows.
        waitFor("next screen", 20000, () -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void categoryItemDownloadsBookAndOpensLessons() throws Exception {
        BookListActivity list = openCategory(0);
        // Category 0 lists two books, and its bottom bar has two buttons, each opening its own
        // screen.
        assertEquals(2, ((GridView) list.findViewById(R.id.bookList)).getAdapter().getCount());
        assertTrue(list.findViewById(R.id.bottomBar).isShown()); // its purchase bar: QR purchase and Taobao order
        click(list, R.id.btnScanPay);
        next(list, ScanPayActivity.class);
        click(list, R.id.btnTaobao);
        next(list, AboutActivity.class);
        clickItem(list, 0); // a textbook: its list file and the files it lists download, then its lessons open
        waitStarted(list);
        // The pay ini of the clicked book must already be downloaded by the time the lessons open.
        assertTrue(new File(dataDir(), "enbook3a_pay.ini").length() > 0);
        BookActivity book = next(list, BookActivity.class);
        assertEquals(2, ((ListView) book.findViewById(R.id.lessonList)).getAdapter().getCount());
    }

    @Test
    public void subCategoryOpensItsList() throws Exception {
        BookListActivity tracks = openCategory(2);
        clickItem(tracks, 3); // tag 12: a sub-category, listed from its own file
        BookListActivity sub = listed(next(tracks, BookListActivity.class));
        assertEquals("enbook", GlobalCache.localDb.getBookId());
        assertEquals(1, ((GridView) sub.findViewById(R.id.bookList)).getAdapter().getCount());
    }

    @Test
    public void favouritesAtMostTwoShowOnHomeHelpOpensBrowserMybookDeletes() throws Exception {
        BookListActivity list = openCategory(0);
        clickItem(list, 0);
        waitStarted(list);
        BookActivity book = next(list, BookActivity.class);

        GlobalCache.localDb.addFavorite("pbook1a"); // what the button stores on two other books
        GlobalCache.localDb.addFavorite("mabook1a");
        // With two other favourites stored, the button shows the limit alert; after one is
        // removed, the same button adds this book.
        click(book, R.id.btnFavorite);
        assertEquals("首页最多能放置2个课本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        GlobalCache.localDb.removeFavorite("mabook1a");
        click(book, R.id.btnFavorite);
        assertTrue(GlobalCache.localDb.isFavorite("enbook3a"));
        // A fresh start builds a new home screen that reads the favourites just stored.
        MainActivity home = startMain();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bookLayout1).getVisibility()); // (pbook1a is no book of mine yet)
        assertEquals("三年级上册", ((TextView) home.findViewById(R.id.textBook1)).getText().toString());

        assertEquals(View.VISIBLE, book.findViewById(R.id.helpView).getVisibility());
        click(book, R.id.helpPlay); // mainconfig [helpunlock] android, in the browser
        Intent web = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(CONTENT + "/help.htm", web.getDataString());

        click(home, R.id.btnCategory3); // 我的书架: delete the downloaded book
        BookListActivity mine = listed(next(home, BookListActivity.class));
        assertTrue(new File(dataDir(), "enbook3a_book.txt").exists());
        click(mine, R.id.btnDel);
        clickItem(mine, 0);
        click(mine, R.id.btnDel); // cancelled: edit mode again starts with nothing checked
        click(mine, R.id.btnDel);
        // With nothing checked, delete-all must not ask for confirmation. After item 0 is checked
        // it does, and confirming removes the book file, its pay ini and its favourite.
        click(mine, R.id.btnDelAll);
        assertTrue(!"确认要删除选中的课本吗？".equals(alert()));
        clickItem(mine, 0);
        click(mine, R.id.btnDelAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!new File(dataDir(), "enbook3a_book.txt").exists());
        assertTrue(!new File(dataDir(), "enbook3a_pay.ini").exists());
        assertTrue(!GlobalCache.localDb.isFavorite("enbook3a"));
    }

    /** The help video of the settings ([helpunlock] android, "downhttp"), already downloaded, plays filling the screen. */
    @Test
    public void helpVideoFillsTheScreen() throws Exception {
        String url = CONTENT + "/video/video1a/video1a_01.mp4";
        // The help URL in the settings becomes "down" plus the video URL, and the video is copied
        // into the data folder so that it counts as downloaded.
        writeData("mainconfig.txt", shippedConfig("mainconfig.txt").replace(CONTENT + "/help.htm", "down" + url));
        Files.copy(new File("stubs/content/video/video1a/video1a_01.mp4").toPath(), new File(dataDir(), "video1a_01.mp4").toPath());
        BookListActivity list = openCategory(0);
        clickItem(list, 0);
        waitStarted(list);
        BookActivity book = next(list, BookActivity.class);
        click(book, R.id.helpPlay);
        VideoActivity player = next(book, VideoActivity.class);
        // For 1920x1080, the frame must have no top margin and a height equal to screenHeight.
        prepared(player, 1920, 1080); // a video higher in pixels than the screen
        ConstraintLayout.LayoutParams frame = (ConstraintLayout.LayoutParams) player.binding.videoView.getLayoutParams();
        assertEquals(0, frame.topMargin);
        assertEquals(player.screenHeight, frame.height);
    }

    /** The video view's player reports it is ready with a video of w x h pixels. */
    static void prepared(VideoActivity player, int w, int h) {
        // The prepared listener is called directly with a MediaPlayer whose only overrides report
        // w and h as the video size.
        shadowOf(player.binding.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return w;
            }

            @Override
            public int getVideoHeight() {
                return h;
            }
        });
    }
}
