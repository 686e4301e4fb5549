package com.elnelor.uictrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawn controls, built with the arguments that TestActivity, ExamTestActivity and ReadActivity pass,
 * in a portrait screen sized as MainActivity records it, and touched where a finger would touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    Activity activity;
    ConstraintLayout layout;
    // fsActivity's getScreenWidth() is the long side in dp, getScreenHeight() the short one.
    int screenWidth, screenHeight;
    List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ConstraintLayout(activity);
        layout.setId(View.generateViewId());
        activity.setContentView(layout);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        anUtils.screenWidth = dm.widthPixels;
        anUtils.screenHeight = dm.heightPixels;
        anUtils.setResources(activity.getResources(), activity.getPackageName(), activity.getFilesDir() + "/");
        anUtils.initScreenSize(dm.widthPixels, dm.heightPixels);
        screenWidth = anUtils.heightDp;
        screenHeight = anUtils.widthDp;
    }

    /** A finger down and up at (x, y) dp inside the view. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, anUtils.dpToPx(x), anUtils.dpToPx(y), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the key drawn at (x, y) of FSKeyboard's 480x192 design grid. */
    void tapKey(FSKeyboard kb, float x, float y) {
        tap(kb, x * (screenHeight / 480f), y * (180 / 192f));
    }

    // Centres of the letter keys in the design grid: rows start at 5, 30 and 75, keys 47 apart and 44 wide.
    void typeLetter(FSKeyboard kb, String letter) {
        String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
        int[] starts = {5, 30, 75};
        for (int r = 0; r < 3; r++) {
            int i = rows[r].indexOf(Character.toLowerCase(letter.charAt(0)));
            if (i >= 0) {
                tapKey(kb, starts[r] + 47 * i + 22, 5 + 47 * r + 22);
                return;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    @Test
    public void letterKeyboardFillsTheEditItServes() {
        // As TestActivity: the keyboard, then the edit that registers on it; the key listener copies the text.
        FSKeyboard keyboard = new FSKeyboard(activity, new CGRect(0, screenWidth - 180, screenHeight, 180),
                "key_n.jpg", "key_p.jpg", "keysp_n.jpg", "keysp_p.jpg", layout);
        FSEdit answerEdit = new FSEdit(activity, screenHeight / 2 - 100, screenWidth / 2 - 100, 200, 45,
                "edit.png", layout, keyboard);
        keyboard.setKeyClickListener(v -> {
            reports.add(v.getTag().toString());
            if (!v.getTag().toString().equals("return")) answerEdit.setText(keyboard.getText());
        });
        keyboard.setHidden(true);
        answerEdit.maxLength = 20;

        tap(answerEdit, 100, 20);
        assertTrue(keyboard.isVisible());
        for (String s : "cat".split("")) typeLetter(keyboard, s);
        assertEquals("cat", answerEdit.getText());
        tapKey(keyboard, 444, 121);                 // 退格
        tapKey(keyboard, 41, 121);                  // 切换: upper case
        typeLetter(keyboard, "R");
        tapKey(keyboard, 225, 168);                 // 空格
        assertEquals("caR ", answerEdit.getText());
        assertEquals("[c, a, t, back, R,  ]", reports.toString());
        tapKey(keyboard, 430, 168);                 // 确定
        assertFalse(keyboard.isVisible());
        assertEquals("return", reports.get(reports.size() - 1));

        // A press that slides off (cancel) types nothing; the edit keeps at most maxLength characters.
        tap(answerEdit, 100, 20);
        touch(keyboard, MotionEvent.ACTION_DOWN, 30, 25);
        touch(keyboard, MotionEvent.ACTION_CANCEL, 30, 25);
        assertEquals("caR ", answerEdit.getText());
        for (int i = 0; i < 20; i++) typeLetter(keyboard, "q");
        assertEquals(20, answerEdit.getText().length());
    }

    @Test
    public void numberKeyboardFillsTheAnswerEdit() {
        // As ExamTestActivity: the edit has no keyboard of its own; its click opens the keyboard.
        FSNumKeyBoard keyboard = new FSNumKeyBoard(activity, new CGRect(0, screenWidth - 150, screenHeight, 150),
                "1,2,3,4,5;6,7,8,9,0;.,:,-,⇦,关闭", layout);
        keyboard.setBackKey("⇦");
        keyboard.setOkKey("关闭");
        FSEdit answerEdit = new FSEdit(activity, screenHeight / 2 - 100, screenWidth / 2 + 50, 200, 45,
                "edit.png", layout, null);
        keyboard.setKeyClickListener(v -> answerEdit.setText(keyboard.getText()));
        keyboard.setHidden(true);
        answerEdit.setClickListener(v -> {
            keyboard.setVisible(true);
            keyboard.setText(answerEdit.getText());
        });

        tap(answerEdit, 100, 20);
        assertTrue(keyboard.isVisible());
        float w = screenHeight / 5f;                 // five keys a row, rows 50 high
        tap(keyboard, w * 3.5f, 25);                 // 4
        tap(keyboard, w * 0.5f, 75);                 // 6
        tap(keyboard, w * 0.5f, 125);                // .
        tap(keyboard, w * 4.5f, 75);                 // 0
        tap(keyboard, w * 3.5f, 125);                // ⇦
        tap(keyboard, w * 1.5f, 25);                 // 2
        assertEquals("46.2", answerEdit.getText());
        tap(keyboard, w * 4.5f, 125);                // 关闭
        assertFalse(keyboard.isVisible());
        assertEquals("46.2", answerEdit.getText());
    }

    @Test
    public void switchSelectsTheTouchedSegmentAndReportsIt() {
        // As TestActivity's tone switch: five images, labels set later, the tag "index,letter".
        FSSwitch tone = new FSSwitch(activity, "switch5_0.png,switch5_1.png,switch5_2.png,switch5_3.png,switch5_4.png",
                "", screenHeight / 2 - 120, screenWidth / 2 - 50, 240, 50, layout);
        tone.setClickListener(v -> reports.add(v.getTag() + ":" + ((FSSwitch) v).getLabel(((FSSwitch) v).getSelectedIndex())));
        tone.setTag("0,a");
        tone.setLabels("a,ā,á,ǎ,à");
        tone.setSelectedIndex(0);
        tap(tone, 48 * 3 + 10, 25);
        assertEquals(3, tone.getSelectedIndex());
        assertEquals("[0,a:ǎ]", reports.toString());

        // As ReadActivity's setting rows: a 3-option row has no images and still has 3 segments.
        FSSwitch row = new FSSwitch(activity, "", "慢,正常,快", 130, 20, 150, 50, layout);
        row.setTag(1);
        row.setSelectedIndex(2);
        row.setClickListener(v -> reports.add(v.getTag() + "=" + ((FSSwitch) v).getSelectedIndex()));
        tap(row, 10, 25);
        tap(row, 149, 25);
        assertEquals("[0,a:ǎ, 1=0, 1=2]", reports.toString());
    }

    @Test
    public void selectCardReportsTheCellPicked() {
        // As TestActivity/ExamTestActivity: 23 questions, 10 cells a row, 30 high each, above the keyboard strip.
        int rows = 3, height = 30 * rows + 10;
        SelectCard card = new SelectCard(activity, new CGRect(0, screenWidth - 60 - height, screenHeight, height), rows, 10, layout);
        card.resetCells(23);
        card.setOnClick(v -> reports.add(v.getTag().toString()));
        card.setCellState(12, 2);
        float cw = (screenHeight - 10) / 10f;
        tap(card, 5 + cw * 2.5f, 5 + 30 * 1.5f);     // row 2, column 3: question 13
        tap(card, 5 + cw * 0.5f, 5 + 30 * 0.5f);     // question 1
        tap(card, 5 + cw * 5.5f, 5 + 30 * 2.5f);     // cell 26: no such question
        tap(card, 2, 2);                             // the margin
        assertEquals("[12, 0]", reports.toString());
    }
}
