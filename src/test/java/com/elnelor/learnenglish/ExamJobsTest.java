/*
 * Drives the exam screens through their UI under Robolectric: a textbook's lessons practised as
 * word tests, a maths paper fetched from the server, answered and marked, and the practice of
 * marked and wrong questions. The tests chain the static helpers here with those of BookJobsTest
 * and WordJobsTest. openExams reaches the exam list from a book screen, practise opens a practice
 * row's first page, and answer picks a right or wrong choice or types on the number pad. Results
 * are read back from GlobalCache and from the ini files in the data folder, after the step that
 * writes them.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.elnelor.data.GlobalCache;
import com.elnelor.struct.EXAM_QUEST_INFO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Lesson practice of a textbook and the papers of maths book mabook1a (ExamBook, ExamReady, ExamTest). */
public class ExamJobsTest extends AppTestBase {

    @Before
    public void soundsPlay() {
        // Gives every media source a 1000 ms length and no preparation delay, since the shadow
        // player refuses a data source it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void textbookLessonsArePractisedAsWordTests() throws Exception {
        MainActivity main = startMain(); // restricted as shipped: the home folder's list > the textbook > its lessons
        shadowOf(main).getNextStartedActivity(); // the privacy screen
        click(main, R.id.btnBook2);
        BookListActivity list = next(main, BookListActivity.class);
        BookJobsTest.clickItem(list, 0);
        ExamBookActivity exams = next(list, ExamBookActivity.class);
        // The exam list shows two lessons, and row 1 is the second one, hence Unit 2 in the title
        // checked below.
        assertEquals(2, exams.paperCount);
        clickRow(exams, R.id.lessonList, 1);
        TestReadyActivity ready = next(exams, TestReadyActivity.class);
        assertEquals("英语课本 Unit 2", ready.binding.textBook.getText().toString());
        TestActivity test = WordJobsTest.startType(ready, 0);
        assertEquals("red", test.questions.get(0).answer);
        // Finds the answer by the button's text, so the test does not depend on which button holds
        // it.
        for (Button b : test.answerButtons) if (b.getText().toString().equals("red")) b.performClick();
        click(test, R.id.btnMark);
        // Only one of the four questions was answered, so the count reads 4 questions, 1 right, 0
        // wrong; unanswered ones count in neither total.
        assertEquals("共4题：答对1题，答错0题", test.binding.textCount.getText().toString());
    }

    /** The lesson list of mabook1a > its button 练习题 > ExamBookActivity. */
    static ExamBookActivity openExams(BookActivity book) {
        click(book, R.id.btnWord);
        return next(book, ExamBookActivity.class);
    }

    @Test
    public void mathsPaperIsAskedOfTheServerAnsweredAndMarked() throws Exception {
        ExamBookActivity exams = openExams(WordJobsTest.enterBook(BookJobsTest.openCategory(0), 1));
        // Five rows: papers in rows 0 to 2, then the marked-question row 3 and the wrong-question
        // row 4 that the last test practises.
        assertEquals(5, exams.paperCount);
        clickRow(exams, R.id.lessonList, 2);
        assertEquals("the third paper is locked until bought", "该课程需要付费购买才能使用。", alert());
        clickRow(exams, R.id.lessonList, 0);
        ExamReadyActivity ready = next(exams, ExamReadyActivity.class);
        assertTrue(ready.findViewById(R.id.btnNew).isShown());
        click(ready, R.id.btnNew);
        // The paper is fetched in the background, so this waits up to 10 s; peek leaves the intent
        // queued for next() to take.
        waitFor("new paper", 10000, () -> shadowOf(ready).peekNextStartedActivity() != null);
        ExamTestActivity test = next(ready, ExamTestActivity.class);
        String paper = GlobalCache.examDb.paperId;
        assertTrue(readData("paper_his.ini").contains(paper));
        assertEquals(5, test.questionCount);
        // The saved paper file for five questions must split, on CRLF or LF, into exactly ten
        // lines.
        assertEquals(5 + 5, readData("exampaper_" + paper + ".ini").split("\r?\n").length);
        answer(test, true);
        click(test, R.id.btnNext);
        // Question 1 is answered wrong, so it must land in both the error and the mark files
        // below, while question 0, answered right, stays out of the error file.
        answer(test, false);
        click(test, R.id.btnMark);
        assertEquals("共5题：答对1题，答错1题", test.binding.textCount.getText().toString());
        String wrong = test.questions.get(1).questId;
        assertTrue(readData("exampaper_error_mabook1a.ini").contains(wrong));
        assertTrue(readData("exampaper_mark_mabook1a.ini").contains(wrong));
        assertTrue(!readData("exampaper_error_mabook1a.ini").contains(test.questions.get(0).questId));

        // a right answer starts the auto-advance; a question picked on the card before it fires stays shown
        click(test, R.id.btnNext);
        answer(test, true);
        click(test, R.id.btnCard);
        WordJobsTest.tapCell(test.cardSelector, 0);
        // Waits twice the auto-advance delay, then runs what is queued on the main looper, so a
        // pending advance would have moved the index away from the picked question 0.
        sleep(2 * ExamTestActivity.AUTO_NEXT_DELAY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, test.currentIndex);
    }

    /** Answers the current question by choice or on the number keyboard, rightly or not. */
    static void answer(ExamTestActivity test, boolean right) throws Exception {
        // Options are stored as letter, colon, text, and answer holds the letter. With answer B
        // and options A:6, B:7, C:8, D:9, right picks index 1 and wrong picks index 0. When no
        // option fits, it falls through to the number pad.
        EXAM_QUEST_INFO q = test.questions.get(test.currentIndex);
        if (q.optionCount > 0) {
            for (int i = 0; i < q.optionCount; i++)
                if (q.options.get(i).startsWith(q.answer + ":") == right) {
                    test.answerButtons[i].performClick();
                    return;
                }
        }
        tap(test.answerEdit, 10, 10); // the answer box opens the number pad
        // split("") sends one key per character; a wrong answer appends a 1, so 9 is typed as 91.
        WordJobsTest.type(test.keyboard, (right ? q.answer : q.answer + "1").split(""));
        WordJobsTest.type(test.keyboard, "return");
        test.btnSubmit.performClick();
    }

    /** The exam list's practice row (marked or wrong questions) > page 1 of its questions > ExamTestActivity. */
    static ExamTestActivity practise(ExamBookActivity exams, int row) {
        clickRow(exams, R.id.lessonList, row);
        ExamReadyActivity ready = next(exams, ExamReadyActivity.class);
        assertEquals(View.INVISIBLE, ready.findViewById(R.id.btnNew).getVisibility());
        clickRow(ready, R.id.hisListView, 0);
        return next(ready, ExamTestActivity.class);
    }

    @Test
    public void markedAndWrongPracticesAskTheirQuestions() throws Exception {
        BookActivity book = WordJobsTest.enterBook(BookJobsTest.openCategory(0), 1);
        GlobalCache.keyData.saveRightStr("mabook,1");
        ExamBookActivity exams = openExams(book);
        clickRow(exams, R.id.lessonList, 3);
        // With no marked and no wrong questions yet, both practice rows refuse with an alert
        // instead of opening.
        assertEquals("您还没有标记重点题目", alert());
        clickRow(exams, R.id.lessonList, 4);
        assertEquals("您没有做错的题目", alert());
        // Records are #-separated: id, question text, a third field, the answer, then any options;
        // the second record has none and is asked on the number pad.
        GlobalCache.examDb.addQuestionId("mark", "1#3 + 4 = ?#24#B#A:6#B:7#C:8#D:9");
        GlobalCache.examDb.addQuestionId("mark", "2#6 + 3 = __#24#9");
        ExamTestActivity test = practise(exams, 3);
        assertEquals(2, test.questionCount);
        assertEquals("3 + 4 = ?", test.questions.get(0).quest);
        answer(test, true);
        assertEquals("共2题：答对1题，答错0题", test.binding.textCount.getText().toString());
        click(test, R.id.btnMark); // unmarked: the other question stays marked
        assertTrue(!readData("exampaper_mark_mabook1a.ini").contains("3 + 4"));
        assertTrue(readData("exampaper_mark_mabook1a.ini").contains("6 + 3"));

        // 错题重做练习 of two wrong questions: the one answered right leaves it, the other is still asked.
        GlobalCache.examDb.addQuestionId("error", "2#6 + 3 = __#24#9");
        GlobalCache.examDb.addQuestionId("error", "1#2 + 5 = ?#24#C#A:5#B:6#C:7#D:8");
        // Question 0 here is the fill-in 6 + 3, answered right on the pad.
        test = practise(exams, 4);
        assertEquals(2, test.questionCount);
        answer(test, true);
        click(test, R.id.btnCard);
        WordJobsTest.tapCell(test.cardSelector, 1);
        assertEquals(1, test.currentIndex);
        // Reopening the row shows only 2 + 5: the question answered right has left the wrong list.
        test = practise(exams, 4);
        assertEquals(1, test.questionCount);
        assertEquals("2 + 5 = ?", test.questions.get(0).quest);
    }
}
