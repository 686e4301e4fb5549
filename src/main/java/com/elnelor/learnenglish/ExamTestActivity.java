/*
 * Runs one exam practice session. onCreate takes the shared exam database from GlobalCache, loads
 * a question list into questions and builds the views: four answer buttons, a numeric keyboard
 * with an edit box and a submit button, and a hidden card grid for jumping between questions.
 * Choice questions are answered by tapping a button and fill-in questions by typing and
 * submitting. Both paths write a per-question state into answerStates, update the database error
 * list, show a right or wrong mark and refresh the tally. After a correct answer, a timer message
 * to autoNextHandler can move to the next question unless the user has already moved by hand.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.learnenglish.databinding.ActivityExamTestBinding;
import com.elnelor.struct.EXAM_QUEST_INFO;
import com.elnelor.uictrl.FSEdit;
import com.elnelor.uictrl.FSImageLabel;
import com.elnelor.uictrl.FSNumKeyBoard;
import com.elnelor.uictrl.SelectCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试练习页：
 * 选择题点击选项作答，填空题通过数字键盘输入后提交，并统计答对、答错题数。
 */
public class ExamTestActivity extends fsActivity {
    static int MSG_RETRY = 3;
    /**
     * showQuestion indexes answerButtons up to optionCount, so a question's optionCount must not
     * exceed this value.
     */
    public static int ANSWER_BUTTON_COUNT = 4;
    /**
     * Message codes that autoNextHandler checks: MSG_AUTO_NEXT triggers the advance and MSG_IDLE
     * is ignored.
     */
    static int MSG_AUTO_NEXT = 2;
    static int MSG_IDLE = 1;
    /**
     * Delay handed to startTimer after a correct answer, before the automatic move to the next
     * question.
     */
    static int AUTO_NEXT_DELAY = 1500;
    ActivityExamTestBinding binding;

    //region var
    int currentIndex,questionCount,resultCode;
    LocalDatabase localDatabase;
    ExamDatabase examDb;//公共Database
    List<EXAM_QUEST_INFO> questions = new ArrayList<>();
    /**
     * Per-question result: 0 unanswered (Java's default), 1 right, 2 wrong. It is sized by
     * GlobalCache.maxPapers, so questionCount must stay within that size.
     */
    int[] answerStates = new int[GlobalCache.maxPapers];
    Button[] answerButtons = new Button[ANSWER_BUTTON_COUNT];
    /**
     * Set when a correct answer starts the timer, and cleared by prev, next and card picks so that
     * a pending timer does nothing.
     */
    boolean autoAdvance;
    String answerText;
    Button btnSubmit;
    FSEdit answerEdit;
    FSImageLabel imageLabel;
    FSNumKeyBoard keyboard;
    SelectCard cardSelector;
    anAudio audio;
    DebugCls debugHelper;
    //endregion
    View.OnClickListener keyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Each key press copies the keyboard's whole text into the edit box rather than
                // appending a single character.
                answerEdit.setText(keyboard.getText());
            }
            catch (Exception ex) {
            }
        }
    };

    View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag is the button index stored as a string in onCreate, so it also indexes
                // the current question's options.
                int selectedIndex = StrCls.parseIntOrZero(view.getTag().toString());
                EXAM_QUEST_INFO currentQuestion = questions.get(currentIndex);
                String selectedAnswer = currentQuestion.options.get(selectedIndex);
                // Only the part that getKeyPart extracts from the option is compared with the
                // stored answer, not the full option text.
                String selectedKey = examDb.getKeyPart(selectedAnswer);//处理正确答案
                if (StrCls.isEqualNonEmpty(selectedKey,currentQuestion.answer)) {
                    // Recording "right" has no effect if the question was already marked wrong,
                    // because markAnswer keeps state 2.
                    markAnswer(currentIndex, false);
                    showResultMark(selectedIndex, true);
                    startAutoNext();
                    audio.playRawResource("m_money.mp3");
                }
                else {
                    markAnswer(currentIndex, true);
                    showResultMark(selectedIndex, false);
                    audio.playRawResource("hit_mallet.mp3");
                    if (StrCls.isNonZero(localDatabase.userSet.showAnswer)) {//显示正确答案
                        // The display text of the correct option is looked up from the answer key,
                        // so the user sees the option itself rather than the raw key.
                        String correctDisplay = examDb.findDisplayName(currentQuestion.answer, currentQuestion.options,currentQuestion.optionCount);
                        binding.textResult.setText(String.format("正确答案：%s", correctDisplay));
                    } //end if
                } //end else
                updateCountText();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Opening the keyboard hides the card grid. It also seeds the keyboard with the
                // edit box's current text so that further keys continue from it.
                cardSelector.setVisible(false);
                keyboard.setVisible(true);
                keyboard.setText(answerEdit.getText());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        } //end onClick
    }; //end editClick
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String userInput = answerEdit.getText();
                EXAM_QUEST_INFO currentQuestion = questions.get(currentIndex);
                // Only ASCII letters and digits are compared. For example, input "12.5" matches
                // the answer "125".
                if (isAnswerCorrect(userInput,currentQuestion.answer)) {
                    markAnswer(currentIndex, false);
                    // A fill-in question has no option row, so the mark is placed at the row for
                    // button 0.
                    showResultMark(0, true);
                    startAutoNext();
                    audio.playRawResource("m_money.mp3");
                }
                else {
                    markAnswer(currentIndex, true);
                    showResultMark(0, false);
                    audio.playRawResource("hit_mallet.mp3");
                    if (StrCls.isNonZero(localDatabase.userSet.showAnswer)) {//显示正确答案
                        binding.textResult.setText(String.format("正确答案：%s", currentQuestion.answer));
                    } //end if
                }
                updateCountText();
                // The keyboard closes after every submit, whether the answer was right or wrong.
                keyboard.setVisible(false);
            }
            catch (Exception ex) {
            }
        } //end onClick
    }; //end submitClick

    View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Stays on the first question instead of going below index 0.
                if (currentIndex <= 0) {
                    return;
                }
                // Clearing the flag turns a timer still pending from an earlier correct answer
                // into a no-op.
                autoAdvance = false;
                currentIndex--;
                showQuestion(currentIndex);
                updateCardSelection();
            }
            catch (Exception ex) {
            }
        }
    }; //end prevClick
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Stays on the last question. questionCount - 1 is the highest valid index.
                if (currentIndex >= questionCount - 1) {
                    return;
                }
                autoAdvance = false;
                currentIndex++;
                showQuestion(currentIndex);
                updateCardSelection();
            }
            catch (Exception ex) {
            }
        }
    }; //end nextClick
    View.OnClickListener cardToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The grid is toggled before the refresh call, so the states and selection are
                // refreshed only when the grid becomes visible; updateCardSelection returns early
                // while it is hidden.
                cardSelector.setVisible(!cardSelector.isVisible());
                updateCardSelection();
            }
            catch (Exception ex) {
            }
        }
    };
    View.OnClickListener showAnswerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Revealing the answer counts the question as wrong and adds it to the error list,
                // even if it was not answered.
                markAnswer(currentIndex, true);
                updateCountText();
                EXAM_QUEST_INFO currentQuestion = questions.get(currentIndex);
                // For a choice question, the first option whose key equals the answer gets the
                // right mark. If no option matches, there is no mark and no sound. Fill-in
                // questions show the answer text instead.
                if (currentQuestion.optionCount > 0) {
                    for (int i = 0; i < currentQuestion.optionCount; i++) {
                        String optionKey = examDb.getKeyPart(currentQuestion.options.get(i));
                        if (optionKey.equals(currentQuestion.answer)) {
                            showResultMark(i, true);
                            audio.playRawResource("hit_mallet.mp3");
                            break;
                        }
                    } //end for
                }
                else {
                    binding.textResult.setText(String.format("正确答案：%s", currentQuestion.answer));
                    audio.playRawResource("hit_mallet.mp3");
                }
            }
            catch (Exception ex) {
            }
        }
    }; //end showAnswerClick
    View.OnClickListener markListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                EXAM_QUEST_INFO currentQuestion = questions.get(currentIndex);
                // The flag is flipped locally and the database "mark" list is kept in step by
                // adding or removing the question id.
                currentQuestion.marked = !currentQuestion.marked;
                if (currentQuestion.marked) {
                    examDb.addQuestionId("mark", currentQuestion.questId);
                }
                else {
                    examDb.removeQuestionId("mark", currentQuestion.questId);
                }
            }
            catch (Exception ex) {
            }
        }
    };
    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag of a card cell is parsed as the zero-based question index.
                int targetIndex = StrCls.parseIntOrZero(view.getTag().toString());
                // Indexes read from a card tag that fall outside the loaded questions are ignored.
                // Picking a question on the card by hand cancels any pending auto-advance.
                if (targetIndex < 0 || targetIndex >= questionCount) {
                    return;
                }
                autoAdvance = false;
                currentIndex = targetIndex;
                showQuestion(currentIndex);
            }
            catch (Exception ex) {
            }
        }
    };
    //跳转下一题
    public Handler autoNextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // MSG_IDLE is swallowed, and any other code apart from MSG_AUTO_NEXT falls through
                // and does nothing.
                if (msg.what == MSG_IDLE) {
                    return;
                }
                if (msg.what == MSG_AUTO_NEXT){
                    advanceIfAutoNext();
                    return;
                }
            } catch (Exception e) {e.printStackTrace();}
        } //end handleMessage
    };

    //region event
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_exam_test);
        //初始化
        localDatabase = GlobalCache.localDb;
        debugHelper = GlobalCache.debugLog;
        examDb = GlobalCache.examDb;
        currentIndex = 0;
        answerText = "";
        // The title falls back to a fixed text when bookId is empty.
        String titleText = examDb.bookId;
        if (StrCls.isEmpty(titleText)) {
            titleText = "小学数学练习";
        }
        binding.textTitle.setText(titleText);
        binding.textGroup.setText(examDb.bookName);
        binding.textBook.setText(examDb.schoolName);
        int questTop = 170;
        int questHeight = 150;
        // The rich question label spans the screen width minus a 10-unit margin on each side,
        // starting 170 units from the top.
        imageLabel = new FSImageLabel(this, new CGRect(10, questTop, getScreenWidthDp() - 20, questHeight), anUtils.isShortScreen(), binding.backLayout);

        answerButtons[0] = binding.btnSelAnswer0;
        answerButtons[1] = binding.btnSelAnswer1;
        answerButtons[2] = binding.btnSelAnswer2;
        answerButtons[3] = binding.btnSelAnswer3;
        for (int i = 0; i < ANSWER_BUTTON_COUNT; i++) {
            // The index string set here is read back by choiceListener to pick the option.
            answerButtons[i].setTag(StrCls.intToString(i));
            answerButtons[i].setOnClickListener(choiceListener);
        } //end for
        binding.btnBack.setOnClickListener(finishListener);
        binding.btnPrev.setOnClickListener(prevListener);
        binding.btnMark.setOnClickListener(markListener);
        binding.btnCard.setOnClickListener(cardToggleListener);
        binding.btnShowAnswer.setOnClickListener(showAnswerListener);
        binding.btnNext.setOnClickListener(nextListener);

        //region Button
        audio = new anAudio(this, null);
        // This must run before loadQuestions, because showQuestion (called from it) writes to
        // answerEdit and hides or shows btnSubmit.
        setupKeyboard();
        //endregion

        loadQuestions();
        // Rows of ten cells, rounded up. For example, 23 questions give 2 rows plus 1, so rowCount
        // is 3 and cardHeight is 10 + 90 = 100, placed 60 units above the screen bottom.
        int rowCount = questionCount / 10;
        if (questionCount % 10 != 0) {
            rowCount++;
        }
        int cardHeight = 10 + (rowCount) * 30;
        int cardBottom = getScreenHeightDp() - 60 - cardHeight;
        cardSelector = new SelectCard(this, new CGRect(0, cardBottom, getScreenWidthDp(), cardHeight), rowCount, 10, binding.backLayout);
        // The grid starts hidden, and its cells get their states from answerStates right away
        // through refreshCardStates.
        cardSelector.setHidden(true);
        cardSelector.resetCells(questionCount);
        cardSelector.setOnClick(cardClickListener);
        refreshCardStates();
        // Raises the result mark above the card grid, keyboard and other views added later to the
        // same layout.
        binding.imgResult.bringToFront();
    } //end onCreate

    //endregion
    void setupKeyboard() {
        // On a short screen the keyboard is 50 high instead of 150, and its key string has no
        // semicolon separators.
        String keyText = "1,2,3,4,5;6,7,8,9,0;.,:,-,⇦,关闭";
        int keyHeight = 150;
        if (anUtils.isShortScreen()) {
            keyHeight = 50;
            keyText = "1,2,3,4,5,6,7,8,9,0,.,:,-,⇦,关闭";
        }
        keyboard = new FSNumKeyBoard(this, new CGRect(0, getScreenHeightDp() - keyHeight, getScreenWidthDp(), keyHeight), keyText, binding.backLayout);
        // The back and OK key labels must match entries in keyText exactly.
        keyboard.setBackKey("⇦");
        keyboard.setOkKey("关闭");
        keyboard.setKeyClickListener(keyboardListener);
        keyboard.setHidden(true);

        // The edit box is 200 wide, so subtracting 100 from half the screen width centers it
        // horizontally.
        int editX = getHalfScreenWidthDp() - 100;
        answerEdit = new FSEdit(this, editX, getHalfScreenHeightDp() + 50, 200, 45, "edit.png", binding.backLayout, null);
        answerEdit.maxLength = 20;
        answerEdit.setClickListener(editClickListener);

        btnSubmit = addButton("提 交", getHalfScreenWidthDp(), getHalfScreenHeightDp() + 120, 120, 50, R.drawable.button_n, binding.backLayout);
        btnSubmit.setOnClickListener(submitListener);
    }

    void loadQuestions() {
        resultCode = 0;
        // The two special courses page through the user's marked or wrong questions. paperId
        // arrives as a one-based page number: for example, "3" with recordSize 20 gives beginRow
        // 40. It is then overwritten with the list name, so the page number no longer exists in
        // examDb afterwards.
        if (examDb.courseName.equals("重点题目练习")) {
            int beginRow = (StrCls.parseIntOrZero(examDb.paperId) - 1) * examDb.recordSize;
            examDb.paperId = "mark_" + examDb.userId;
            questionCount = examDb.loadQuestions(examDb.paperId,beginRow,examDb.recordSize,questions);
        }
        else {
            if (examDb.courseName.equals("错题重做练习")) {
                int beginRow = (StrCls.parseIntOrZero(examDb.paperId) - 1) * examDb.recordSize;
                examDb.paperId = "error_" + examDb.userId;
                questionCount = examDb.loadQuestions(examDb.paperId,beginRow,examDb.recordSize,questions);
            }
            else {
                // Ordinary courses load the whole paper named by paperId.
                questionCount = examDb.loadQuestions(examDb.paperId,questions);
            }
        }
        // At least one question must be loaded, because showQuestion calls questions.get(0), which
        // throws on an empty list.
        showQuestion(0);
        updateCountText();
    } //end loadQuestions

    void refreshCardStates() {
        for (int i = 0; i < questionCount; i++) {
            // Each card cell mirrors answerStates: 0, 1 or 2.
            cardSelector.setCellState(i, answerStates[i]);
        }
    }

    void showQuestion(int index) {
        binding.textResult.setText("");
        binding.textNum.setText(String.format("[第%d题]", index + 1));
        answerEdit.setText("");
        EXAM_QUEST_INFO currentQuestion = questions.get(index);
        // 题目内容含标签时用图文控件显示
        if (StrCls.contains(currentQuestion.quest, "><")) {
            imageLabel.setText(currentQuestion.quest);
            imageLabel.setVisible(true);
            setViewVisible(binding.textQuest, false);
        } //end if
        else {
            String displayText = currentQuestion.quest.replaceAll("<br>", "\r\n");
            binding.textQuest.setText(displayText);
            binding.textQuest.setTextSize(currentQuestion.fontSize);
            imageLabel.setVisible(false);
            setViewVisible(binding.textQuest, true);
        }
        // A positive optionCount means a choice question: the first optionCount buttons get option
        // text, and the rest are hidden along with the edit box and submit button. Zero means
        // fill-in, with all buttons hidden.
        if (currentQuestion.optionCount > 0) {
            for (int i = 0; i < currentQuestion.optionCount; i++) {
                String key = examDb.getOptionText(currentQuestion.options.get(i));
                answerButtons[i].setText(key);
                setViewHidden(answerButtons[i], false);
            } //end loop
            for (int i = currentQuestion.optionCount; i < ANSWER_BUTTON_COUNT; i++) {
                setViewHidden(answerButtons[i], true);
            } //end loop
            setViewHidden(answerEdit, true);
            setViewHidden(btnSubmit, true);
        } //end if
        else {
            for (int i = 0; i < ANSWER_BUTTON_COUNT; i++) {
                setViewHidden(answerButtons[i], true);
            } //end loop
            setViewHidden(answerEdit, false);
            setViewHidden(btnSubmit, false);
        } //end else
        // Any mark left from the previous question is hidden whenever the question changes.
        setViewHidden(binding.imgResult, true);
    } //end showQuestion
    void markAnswer(int index, boolean isError) {
        // A wrong result is sticky. After a question is marked wrong, a later right answer neither
        // changes it to 1 nor removes it from the error list.
        if (answerStates[index] == 2) {
            return;
        }
        if (isError) {
            answerStates[index] = 2;
        }
        else {
            answerStates[index] = 1;
        }
        // A right answer removes the id from the database "error" list, and a wrong one adds it.
        if (isError) {
            examDb.addQuestionId("error", questions.get(index).questId);
        }
        else {
            examDb.removeQuestionId("error", questions.get(index).questId);
        }
    } //end markAnswer

    void startAutoNext() {
        // The user's autoNext setting of 0 disables auto-advance, so the flag is not set and no
        // timer starts.
        if (localDatabase.userSet.autoNext == 0) {
            return;
        }
        autoAdvance = true;
        startTimer(AUTO_NEXT_DELAY, false,autoNextHandler,MSG_AUTO_NEXT);
    } //end startAutoNext

    String stripNonAlnum(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char item = text.charAt(i);
            // Keeps ASCII digits, uppercase and lowercase letters and drops everything else,
            // including spaces and non-ASCII characters. For example, "x = 12" becomes "x12". Case
            // is preserved, so "A" and "a" still differ.
            if (item >= 48 && item <= 57) {
                buffer.append(item);
            }
            if (item >= 65 && item <= 90) {
                buffer.append(item);
            }
            if (item >= 97 && item <= 122) {
                buffer.append(item);
            }
        } //end for i
        return buffer.toString();
    } //end stripNonAlnum

    boolean isAnswerCorrect(String source, String target) {
        String left = stripNonAlnum(source);
        String right = stripNonAlnum(target);
        // If neither string has any letters or digits, both reduce to "" and count as equal. For
        // example, an empty input matches an answer of "—".
        if (right.equals(left)) {
            return true;
        }
        return false;
    } //end isAnswerCorrect

    void updateCountText() {
        int correctCount = 0;
        int errorCount = 0;
        // Only the first questionCount entries are counted. Any other value than 1 or 2 counts as
        // unanswered.
        for (int i = 0; i < questionCount; i++) {
            if (answerStates[i] == 1) {
                correctCount++;
            }
            else if (answerStates[i] == 2) {
                errorCount++;
            }
        } //end for i
        binding.textCount.setText(String.format("共%d题：答对%d题，答错%d题", questionCount, correctCount, errorCount));
    } //end updateCountText

    /**
     * Auto-advance fires from the timer, so it checks the autoAdvance flag first. Prev, next and
     * a card pick clear that flag, which turns a timer still pending from an earlier correct
     * answer into a no-op instead of skipping a question the user moved to by hand. It also never
     * steps past the last question.
     */
    void advanceIfAutoNext() {
        try {
            if (!autoAdvance) {
                return;
            }
            // Reaching the last question ends the auto-advance chain there rather than wrapping
            // around.
            if (currentIndex >= questionCount - 1) {
                return;
            }
            currentIndex++;
            showQuestion(currentIndex);
            updateCardSelection();
        }
        catch (Exception ex) {
        }
    } //end advanceIfAutoNext

    void updateCardSelection() {
        // Skipped while the grid is hidden; cardToggleListener refreshes it when it is shown
        // again.
        if (!cardSelector.isVisible()) {
            return;
        }
        refreshCardStates();
        cardSelector.setSelectedIndex(currentIndex);
    } //end updateCardSelection

    void showResultMark(int buttonIndex, boolean isRight) {
        // The mark sits two thirds of the way across the screen, and 60 units lower for each
        // button index. For example, button 2 gives posy = 300 + 120 = 420.
        int posx = getScreenWidthDp() / 3 * 2;
        int posy = 300 + buttonIndex * 60;
        placeViewAt(binding.imgResult, posx, posy, binding.backLayout);
        if (isRight) {
            setImageRes(binding.imgResult, R.drawable.answer_right);
        }
        else {
            setImageRes(binding.imgResult, R.drawable.answer_error);
        } //end else
        setViewHidden(binding.imgResult, false);
    }

} //end class
