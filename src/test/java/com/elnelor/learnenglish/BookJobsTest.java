package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import java.io.File;

/** Book lists (BookListActivity) and the lesson list (BookActivity), entered from the home screen. */
public class BookJobsTest extends AppTestBase {

    /** Starts behind the restriction with the content fetched, and opens home category button n. */
    static BookListActivity openCategory(int button) throws Exception {
        liftRestrictionAsTheAppDoes();
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        MainActivity main = startMain();
        waitFor("content update", 20000, () -> new File(dataDir(), "track.ini").exists());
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
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    static Intent waitStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("next screen", 20000, () -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void categoryItemDownloadsBookAndOpensLessons() throws Exception {
        BookListActivity list = openCategory(0);
        clickItem(list, 0);
        waitStarted(list);
        BookActivity book = next(list, BookActivity.class);
        assertTrue(new File(dataDir(), "enbook3a_book.txt").length() > 0);
    }
}
