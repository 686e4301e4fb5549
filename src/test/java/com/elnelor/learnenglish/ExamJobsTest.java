package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elnelor.data.GlobalCache;
import com.elnelor.struct.EXAM_QUEST_INFO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Lesson practice of a textbook and the papers of maths book mabook1a (ExamBook, ExamReady, ExamTest). */
public class ExamJobsTest extends AppTestBase {

    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void textbookLessonsArePractisedAsWordTests() throws Exception {
        WordJobsTest.openLessonWords(); // fetches the book's word files
        ExamBookActivity exams = WordJobsTest.start(ExamBookActivity.class);
        assertEquals(2, exams.paperCount);
        clickRow(exams, R.id.lessonList, 1);
        TestReadyActivity ready = next(exams, TestReadyActivity.class);
        assertEquals("英语课本 Unit 2", ready.binding.textBook.getText().toString());
        TestActivity test = WordJobsTest.startType(ready, 0);
        assertEquals("red", test.questions.get(0).answer);
    }

    @Test
    public void mathsPaperIsAskedOfTheServerAnsweredAndMarked() throws Exception {
        WordJobsTest.enterBook("mabook1a");
        ExamBookActivity exams = WordJobsTest.start(ExamBookActivity.class);
        assertEquals(5, exams.paperCount);
        clickRow(exams, R.id.lessonList, 2);
        assertEquals("the third paper is locked until bought", "该课程需要付费购买才能使用。", alert());
        clickRow(exams, R.id.lessonList, 0);
        ExamReadyActivity ready = next(exams, ExamReadyActivity.class);
        assertTrue(ready.findViewById(R.id.btnNew).isShown());
        click(ready, R.id.btnNew);
        waitFor("new paper", 10000, () -> shadowOf(ready).peekNextStartedActivity() != null);
        ExamTestActivity test = next(ready, ExamTestActivity.class);
        String paper = GlobalCache.examDb.paperId;
        assertTrue(readData("paper_his.ini").contains(paper));
        assertEquals(5, test.questionCount);
        assertEquals(5 + 5, readData("exampaper_" + paper + ".ini").split("\r?\n").length);
        answer(test, true);
        click(test, R.id.btnNext);
        answer(test, false);
        click(test, R.id.btnMark);
        assertEquals("共5题：答对1题，答错1题", test.binding.textCount.getText().toString());
        String wrong = test.questions.get(1).questId;
        assertTrue(readData("exampaper_error_mabook1a.ini").contains(wrong));
        assertTrue(readData("exampaper_mark_mabook1a.ini").contains(wrong));
        assertTrue(!readData("exampaper_error_mabook1a.ini").contains(test.questions.get(0).questId));
    }

    /** Answers the current question by choice or on the number keyboard, rightly or not. */
    static void answer(ExamTestActivity test, boolean right) throws Exception {
        EXAM_QUEST_INFO q = test.questions.get(test.currentIndex);
        if (q.optionCount > 0) {
            for (int i = 0; i < q.optionCount; i++)
                if (q.options.get(i).startsWith(q.answer + ":") == right) {
                    test.answerButtons[i].performClick();
                    return;
                }
        }
        WordJobsTest.type(test.keyboard, (right ? q.answer : q.answer + "1").split(""));
        WordJobsTest.type(test.keyboard, "return");
        test.btnSubmit.performClick();
    }

    @Test
    public void markedPracticeListsItsPagesAndAsksTheMarkedQuestions() throws Exception {
        WordJobsTest.enterBook("mabook1a");
        GlobalCache.keyData.saveRightStr("mabook,1");
        ExamBookActivity exams = WordJobsTest.start(ExamBookActivity.class);
        clickRow(exams, R.id.lessonList, 3);
        assertEquals("您还没有标记重点题目", alert());
        clickRow(exams, R.id.lessonList, 4);
        assertEquals("您没有做错的题目", alert());
        GlobalCache.examDb.addQuestionId("mark", "1#3 + 4 = ?#24#B#A:6#B:7#C:8#D:9");
        clickRow(exams, R.id.lessonList, 3);
        ExamReadyActivity ready = next(exams, ExamReadyActivity.class);
        assertEquals(View.INVISIBLE, ready.findViewById(R.id.btnNew).getVisibility());
        clickRow(ready, R.id.hisListView, 0); // page 1 of the marked questions
        ExamTestActivity test = next(ready, ExamTestActivity.class);
        assertEquals(1, test.questionCount);
        assertEquals("3 + 4 = ?", test.questions.get(0).quest);
        answer(test, true);
        assertEquals("共1题：答对1题，答错0题", test.binding.textCount.getText().toString());
    }
}
