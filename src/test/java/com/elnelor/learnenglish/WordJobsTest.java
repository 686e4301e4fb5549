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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Word lists (WordActivity) and word tests (TestReadyActivity, TestActivity) of textbook enbook3a. */
public class WordJobsTest extends AppTestBase {

    /** Robolectric's MediaPlayer plays only sources it knows: every source gets one second of sound. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Main started behind the restriction and its first category opened, then the book state that BookListActivity.openBook sets and the book's
     * files that its checkUpdate fetches, for the book bookId of category primary.
     */
    static void enterBook(String bookId) throws Exception {
        liftRestrictionAsTheAppDoes();
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n");
        MainActivity main = startMain();
        waitFor("content update", 20000, () -> new File(dataDir(), "primary.ini").exists());
        click(main, R.id.btnCategory0);
        shadowOf(main).getNextStartedActivity();
        LocalDatabase db = GlobalCache.localDb;
        List<BOOK_ITEM> items = new ArrayList<>();
        db.loadBookItems("primary", items);
        BOOK_ITEM item = items.stream().filter(b -> b.bookId.equals(bookId)).findFirst().get();
        db.soundRoot = db.getBookRoot(db.getBookType(bookId));
        HttpUpdate update = new HttpUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, true, null);
        if (update.checkUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, item.version) < 0)
            waitFor("book list", 10000, () -> new File(dataDir(), bookId + ".ini").exists());
        update.checkUpdate(db.soundRoot, LocalDatabase.dataDir, item.bookFile, item.version);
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
        assertTrue("the word sound that the list plays was fetched", new File(dataDir(),
                GlobalCache.localDb.getWordAudioName("words.mp3")).exists());
    }

    /** Presses keys of the screen's FSKeyboard as its touch handler does. */
    static void type(Object keyboard, String... keys) throws Exception {
        java.lang.reflect.Method press = com.elnelor.uictrl.FSKeyboard.class.getDeclaredMethod("pressKey", String.class);
        press.setAccessible(true);
        for (String k : keys) press.invoke(keyboard, k);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** TestReadyActivity > the button of question type t > TestActivity. */
    static TestActivity startType(TestReadyActivity ready, int t) {
        View button = ready.binding.backLayout.findViewWithTag("" + t);
        button.performClick();
        return next(ready, TestActivity.class);
    }

    @Test
    public void lessonWordTestTypedOnKeyboardWritesMarksAndErrors() throws Exception {
        WordActivity words = openLessonWords();
        click(words, R.id.btnTest);
        TestReadyActivity ready = next(words, TestReadyActivity.class);
        assertEquals("单元练习", ready.binding.textTitle.getText().toString());
        TestActivity test = startType(ready, LocalDatabase.QUEST_TYPE_WRITE_WORD);
        assertEquals(4, test.questionCount);
        assertEquals("hello", test.questions.get(0).answer);
        type(test.keyboard, "h", "e", "l", "l", "o");
        test.btnSubmit.performClick();
        click(test, R.id.btnNext);
        type(test.keyboard, "h", "o", "return");
        test.btnSubmit.performClick();
        click(test, R.id.btnMark);
        assertEquals("共4题：答对1题，答错1题", test.binding.textCount.getText().toString());
        click(test, R.id.btnCard);
        assertTrue(test.selectCard.isVisible());
        String file = wordTest();
        assertTrue(file, file.contains("hello|0|0|0") && file.contains("hi|1|1|2"));
    }

    @Test
    public void randomAndErrorTestsNeedTheWholeBookThenOfferEachType() throws Exception {
        enterBook("enbook3a");
        BookActivity book = start(BookActivity.class);
        assertEquals(View.VISIBLE, book.findViewById(R.id.btnRandTest).getVisibility());
        click(book, R.id.btnRandTest);
        assertTrue("unit 2 is locked until bought", shadowOf(book).peekNextStartedActivity() == null
                && ShadowDialog.getLatestDialog() != null);
        GlobalCache.keyData.saveRightStr("enbook,16");
        book = start(BookActivity.class);
        click(book, R.id.btnRandTest);
        BookActivity from = book;
        waitFor("random test", 15000, () -> shadowOf(from).peekNextStartedActivity() != null);
        TestReadyActivity ready = next(book, TestReadyActivity.class);
        assertEquals("综合随机练习", ready.binding.textTitle.getText().toString());
        int[] options = {4, 0, 4, 4, 0};
        for (int t = 0; t <= LocalDatabase.QUEST_TYPE_FILL_WORD; t++) {
            TestActivity test = startType(ready, t);
            assertTrue(test.questionCount > 0);
            assertEquals("type " + t, options[t], test.questions.get(0).optionCount);
            if (t == LocalDatabase.QUEST_TYPE_CHINESE_CHOICE) {
                String wrong = test.questions.get(0).options.stream().filter(o -> !o.equals(test.questions.get(0).answer)).findFirst().get();
                for (int b = 0; b < 4; b++) if (test.answerButtons[b].getText().toString().equals(wrong)) test.answerButtons[b].performClick();
                assertEquals(2, test.answerStates[0]);
            }
        }
        click(book, R.id.btnErrTest);
        waitFor("error test", 15000, () -> shadowOf(from).peekNextStartedActivity() != null);
        TestActivity errors = startType(next(book, TestReadyActivity.class), 0);
        assertEquals("the wrong word comes first, asked as the type it was missed in",
                LocalDatabase.QUEST_TYPE_CHINESE_CHOICE, errors.questions.get(0).questType);
    }
}
