package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elnelor.common.HttpUpdate;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.BOOK_ITEM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Word lists (WordActivity) and word tests (TestReadyActivity, TestActivity) of textbook enbook3a. */
public class WordJobsTest extends AppTestBase {

    /**
     * Main started behind the restriction, then the book state that BookListActivity.openBook sets and the book's
     * files that its checkFileUpdate fetches, for the book bookId of category primary.
     */
    static void enterBook(String bookId) throws Exception {
        liftRestrictionAsTheAppDoes();
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        startMain();
        waitFor("content update", 20000, () -> new File(dataDir(), "primary.ini").exists());
        LocalDatabase db = GlobalCache.localDb;
        List<BOOK_ITEM> items = new ArrayList<>();
        db.loadBookItems("primary", items);
        BOOK_ITEM item = items.stream().filter(b -> b.bookId.equals(bookId)).findFirst().get();
        db.soundRoot = db.getBookRoot(db.getBookType(bookId));
        HttpUpdate update = new HttpUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, true, null);
        if (update.checkFileUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, item.version) < 0)
            waitFor("book list", 10000, () -> new File(dataDir(), bookId + ".ini").exists());
        update.checkFileUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, item.version);
        update.start();
        waitFor("book files", 10000, () -> new File(dataDir(), bookId + "_book.txt").exists()
                && new File(dataDir(), bookId + "_pay.ini").exists());
        db.setBookId(item.bookId);
        db.setBookName(item.bookName);
        db.bookIndex = item.tag;
        db.bookFolder = item.bookFile;
        db.bookVersion = item.version;
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** BookActivity of enbook3a > the word button of lesson 1 (free) > WordActivity, after its download. */
    static WordActivity openLessonWords() throws Exception {
        enterBook("enbook3a");
        BookActivity book = start(BookActivity.class);
        ListView lessons = book.findViewById(R.id.lessonList);
        lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.btnWord).performClick();
        waitFor("word page", 15000, () -> shadowOf(book).peekNextStartedActivity() != null);
        return next(book, WordActivity.class);
    }

    static String wordTest() throws Exception {
        return readData("enbook3a_wordtest.ini");
    }

    @Test
    public void lessonWordsPlayMarkAndLists() throws Exception {
        WordActivity words = openLessonWords();
        ListView list = words.findViewById(R.id.wordList);
        assertEquals(4, list.getCount());
        click(words, R.id.btnPlay);
        assertTrue(words.isPlaying);
        assertEquals(0, words.currentIndex);
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(words, R.id.btnMark);
        assertTrue(wordTest(), wordTest().contains("hi|1|1|0"));
        click(words, R.id.btnMarkLib);
        assertEquals(1, list.getAdapter().getCount());
        click(words, R.id.btnErrLib);
        assertEquals("no wrong words: only the clear row", 1, list.getAdapter().getCount());
        savePng(words, new File("target/words.png"));
    }
}
