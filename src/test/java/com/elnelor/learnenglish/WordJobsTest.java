/*
 * Opens the word list of lesson 1 of the first textbook and its tests, and checks play, marking,
 * the typed answers, tones, the card, auto-advance, and the random and error tests. enterBook and
 * openLessonWords chain the helpers of BookJobsTest to reach each screen after its download. type
 * and tapCell turn key bounds or card cells, given in dp, into pixel taps; type reads FSKeyboard's
 * private lists by reflection. running counts threads inside a given Runnable's run, so each test
 * can check that leaving a screen ends its progress thread. Answers and marks are checked in the
 * text of enbook3a_wordtest.ini.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.uictrl.FSKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Word lists (WordActivity) and word tests (TestReadyActivity, TestActivity) of textbook enbook3a. */
public class WordJobsTest extends AppTestBase {

    /** Robolectric's MediaPlayer plays only sources it knows: every source gets one second of sound. */
    @Before
    public void soundsPlay() {
        // Duration 1000 ms, preparation delay 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Taps book pos of the book list (0 enbook3a, 1 mabook1a): its files download, then its lesson list opens. */
    static BookActivity enterBook(BookListActivity list, int pos) {
        BookJobsTest.clickItem(list, pos);
        // Waits until the lesson screen has been started, which follows the file download.
        BookJobsTest.waitStarted(list);
        return next(list, BookActivity.class);
    }

    /** BookActivity of enbook3a > the word button of lesson 1 (free) > WordActivity, after its download. */
    static WordActivity openLessonWords() throws Exception {
        BookActivity book = enterBook(BookJobsTest.openCategory(0), 0);
        ListView lessons = book.findViewById(R.id.lessonList);
        // The word button is clicked on a fresh row view for row 0, taken straight from the
        // adapter.
        lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.btnWord).performClick();
        waitFor("word page", 15000, () -> shadowOf(book).peekNextStartedActivity() != null);
        return next(book, WordActivity.class);
    }

    static String wordTest() throws Exception {
        // Each word has a line of the form word|n|n|n; the tests below check whole lines, such as
        // hi|1|1|0, as substrings.
        return readData("enbook3a_wordtest.ini");
    }

    @Test
    public void lessonWordsPlayMarkAndLists() throws Exception {
        WordActivity words = openLessonWords();
        ListView list = words.findViewById(R.id.wordList);
        // Lesson 1 holds four words.
        assertEquals(4, list.getCount());
        click(words, R.id.btnPlay);
        assertTrue(words.isPlaying);
        assertEquals(0, words.currentIndex);
        // Row 1 is hi, and marking it writes the line hi|1|1|0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(words, R.id.btnMark);
        assertTrue(wordTest(), wordTest().contains("hi|1|1|0"));
        click(words, R.id.btnMarkLib);
        // The marked list shows only the one marked word.
        assertEquals(1, list.getAdapter().getCount());
        click(words, R.id.btnErrLib);
        assertEquals("no wrong words: only the clear row", 1, list.getAdapter().getCount());
        // leaving the screen ends its progress thread
        long polling = running(WordActivity.ProgressPoller.class);
        click(words, R.id.btnBack);
        assertTrue(words.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(words);
        waitFor("progress thread ended", 2000, () -> running(WordActivity.ProgressPoller.class) == polling - 1);
    }

    /** How many threads are in the run() of this Runnable class now. */
    static long running(Class<? extends Runnable> type) {
        // Counts every live thread that has a run frame of this class anywhere in its stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(type.getName()) && f.getMethodName().equals("run"))).count();
    }

    /** Taps the keys that send these values ("return", "back" or what they type) in the middle of each, on the screen's keyboard. */
    static void type(FSKeyboard keyboard, String... values) throws Exception {
        // keys and keyValues are parallel lists: a value's index in keyValues picks its key.
        Field keys = FSKeyboard.class.getDeclaredField("keys"), keyValues = FSKeyboard.class.getDeclaredField("keyValues");
        keys.setAccessible(true);
        keyValues.setAccessible(true);
        for (String value : values) {
            // A value missing from the keyboard gives index -1, and get then throws.
            Object key = ((List<?>) keys.get(keyboard)).get(((List<?>) keyValues.get(keyboard)).indexOf(value));
            Field bounds = key.getClass().getField("bounds");
            bounds.setAccessible(true);
            // The key's bounds are in dp, so its centre is converted to pixels before the tap.
            CGPoint middle = ((CGRect) bounds.get(key)).center;
            tap(keyboard, anUtils.dpToPx(middle.x), anUtils.dpToPx(middle.y));
        }
    }

    /** Taps cell i of the first row of a question card (SelectCard: 10 cells a row, 30 dp high, 5 dp inside its frame). */
    static void tapCell(View card, int i) {
        // At one px per dp on a 400 px card, a cell is (400 - 10) / 10 = 39 px wide, so cell 0 is
        // tapped at x = 5 + 19.5 = 24.5; y = 20 dp lies inside the 30 dp row.
        tap(card, anUtils.dpToPx(5) + (card.getWidth() - anUtils.dpToPx(10)) / 10 * (i + 0.5f), anUtils.dpToPx(20));
    }

    /** TestReadyActivity > the button of question type t > TestActivity. */
    static TestActivity startType(TestReadyActivity ready, int t) {
        // Each type's button is tagged with its type number as a string.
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
        // Write-word questions are typed on the keyboard.
        TestActivity test = startType(ready, LocalDatabase.QUEST_TYPE_WRITE_WORD);
        assertEquals(4, test.questionCount);
        assertEquals("hello", test.questions.get(0).answer);
        // Tapping inside the answer box opens the keyboard with the box's text.
        tap(test.answerEdit, 10, 10); // the answer box opens the keyboard with its text
        type(test.keyboard, "h", "e", "l", "l", "o");
        // The first answer, hello, is right.
        test.btnSubmit.performClick();
        click(test, R.id.btnNext);
        tap(test.answerEdit, 10, 10);
        // "ho" followed by return, for the next question, hi.
        type(test.keyboard, "h", "o", "return");
        // 3.5 cells of 48 dp puts the tap in the middle of the fourth cell; y is 25 dp.
        tap(test.letterSwitches[0], anUtils.dpToPx(48 * 3.5f), anUtils.dpToPx(25)); // the tone switch of o: its fourth tone
        assertEquals("hǒ", test.answerEdit.getText());
        // hǒ is wrong.
        test.btnSubmit.performClick();
        click(test, R.id.btnMark);
        // One right and one wrong out of four.
        assertEquals("共4题：答对1题，答错1题", test.binding.textCount.getText().toString());
        click(test, R.id.btnCard);
        assertTrue(test.selectCard.isVisible());
        tapCell(test.selectCard, 0);
        assertEquals(0, test.currentIndex);
        String file = wordTest();
        // The wrong answer moves the last field of hi from 0 to 2, while the right answer leaves
        // hello|0|0|0.
        assertTrue(file, file.contains("hello|0|0|0") && file.contains("hi|1|1|2"));

        // a right answer starts the auto-advance; a question picked on the card before it fires stays shown
        tap(test.answerEdit, 10, 10);
        type(test.keyboard, "h", "e", "l", "l", "o");
        test.btnSubmit.performClick();
        click(test, R.id.btnCard);
        tapCell(test.selectCard, 2);
        // Twice the delay lets the pending advance fall due; idling the looper runs it, yet the
        // card's choice, question 2, stays shown.
        sleep(2 * TestActivity.autoNextDelay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, test.currentIndex);

        // leaving the screen ends its progress thread
        long polling = running(TestActivity.AudioProgressTimer.class);
        click(test, R.id.btnBack);
        assertTrue(test.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(test);
        waitFor("progress thread ended", 2000, () -> running(TestActivity.AudioProgressTimer.class) == polling - 1);
    }

    @Test
    public void randomAndErrorTestsNeedTheWholeBookThenOfferEachType() throws Exception {
        BookListActivity list = BookJobsTest.openCategory(0);
        BookActivity book = enterBook(list, 0);
        // The lesson screen shows the random-test button.
        assertEquals(View.VISIBLE, book.findViewById(R.id.btnRandTest).getVisibility());
        click(book, R.id.btnRandTest);
        // Unit 2 is locked, so the tap shows a dialog and starts nothing.
        assertTrue("unit 2 is locked until bought", shadowOf(book).peekNextStartedActivity() == null
                && ShadowDialog.getLatestDialog() != null);
        // With "enbook,16" saved, the book is entered again so the random test finds the whole
        // book unlocked.
        GlobalCache.keyData.saveRightStr("enbook,16");
        book = enterBook(list, 0);
        click(book, R.id.btnRandTest);
        // A final copy of book, for use in the wait lambdas.
        BookActivity from = book;
        waitFor("random test", 15000, () -> shadowOf(from).peekNextStartedActivity() != null);
        TestReadyActivity ready = next(book, TestReadyActivity.class);
        assertEquals("综合随机练习", ready.binding.textTitle.getText().toString());
        // The expected option count of each question, indexed by type from 0 through
        // QUEST_TYPE_FILL_WORD.
        int[] options = {4, 0, 4, 4, 0};
        for (int t = 0; t <= LocalDatabase.QUEST_TYPE_FILL_WORD; t++) {
            TestActivity test = startType(ready, t);
            assertTrue(test.questionCount > 0);
            assertEquals("type " + t, options[t], test.questions.get(0).optionCount);
            if (t == LocalDatabase.QUEST_TYPE_WRITE_WORD) assertEquals("all 8 words of the book, its last one too", 8, test.questionCount);
            if (t == LocalDatabase.QUEST_TYPE_CHINESE_CHOICE) {
                // Finds the first option of question 0 that is not its answer, then clicks the
                // button showing that text.
                String wrong = test.questions.get(0).options.stream().filter(o -> !o.equals(test.questions.get(0).answer)).findFirst().get();
                for (int b = 0; b < 4; b++) if (test.answerButtons[b].getText().toString().equals(wrong)) test.answerButtons[b].performClick();
                // State 2 records the wrong pick on question 0, which makes this word the first of
                // the error test.
                assertEquals(2, test.answerStates[0]);
            }
        }
        click(book, R.id.btnErrTest);
        waitFor("error test", 15000, () -> shadowOf(from).peekNextStartedActivity() != null);
        // Type 0 of the error test.
        TestActivity errors = startType(next(book, TestReadyActivity.class), 0);
        assertEquals("the wrong word comes first, asked as the type it was missed in",
                LocalDatabase.QUEST_TYPE_CHINESE_CHOICE, errors.questions.get(0).questType);
    }

    @Test
    public void answerBoxBlinkEndsWithTheScreen() throws Exception {
        WordActivity words = openLessonWords();
        click(words, R.id.btnTest);
        TestActivity test = startType(next(words, TestReadyActivity.class), LocalDatabase.QUEST_TYPE_WRITE_WORD);
        // Removing the decor view detaches the screen's views without finishing the activity.
        test.getWindowManager().removeViewImmediate(test.getWindow().getDecorView()); // the screen's window closes
        sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sleep(600);
        // Once the views are detached, message 1 of the answer box's blink handler must no longer
        // be queued.
        assertFalse("cursor timer still ticks", test.answerEdit.blinkHandler.hasMessages(1));
    }
}
