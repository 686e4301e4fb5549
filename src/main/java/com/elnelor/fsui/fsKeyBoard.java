/*
 * Builds an on-screen QWERTY keyboard from 26 character buttons plus switch, backspace, space and
 * confirm keys, laid out on a 480x192 design grid and scaled to the given rectangle. Each key
 * press edits the shared text field and passes a View whose tag holds the key, "back" or "return"
 * to the listener set with setKeyListener. The switch key cycles lower, upper and symbol modes,
 * which rewrites the tags and labels of the 26 character buttons in place. The keyboard starts
 * hidden, and confirm hides it again after the listener has been told.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnelor.common.CGRect;

import java.util.ArrayList;
import java.util.List;

public class fsKeyBoard extends fsItemView {

    static public int MODE_LOWER = 0;

    static public int MODE_UPPER = 1;
    static public int MODE_SYMBOL = 2;
    public View.OnClickListener onClick;
    public String text;
    public boolean umlaut = false;
    float scaleX;
    float scaleY;
    fsButton switchButton;
    fsButton btnBack;
    fsButton spaceButton;
    fsButton confirmButton;
    /**
     * Holds exactly the 26 character buttons in row order; updateKeyLabels indexes its mode
     * strings by this position.
     */
    List<fsButton> keyButtons = new ArrayList<fsButton>();
    private int mode;
    View.OnClickListener switchModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Cycles 0, 1, 2, 0, matching MODE_LOWER, MODE_UPPER and MODE_SYMBOL.
                mode = (mode + 1) % 3;
                updateKeyLabels(mode);
            } catch (Exception e) {
            }
        }
    };
    View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                text = text + v.getTag().toString();
                notifyKey(v.getTag().toString());
            } catch (Exception e) {
            }
        }
    };
    View.OnClickListener backspaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // On empty text substring throws, the catch swallows it and no "back" is sent.
                text = text.substring(0, text.length() - 1);
                notifyKey("back");
            } catch (Exception e) {
            }
        }
    };
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The listener is notified before text is cleared, so it can still read the
                // entered text.
                notifyKey("return");
                text = "";
                visible = false;
            } catch (Exception e) {
            }
        }
    };

    public fsKeyBoard(Context aContext, String aButtonNormal, String aButtonFocus, String aButtonSpaceNormal, String aButtonSpaceFocus, CGRect aRect) {
        super(aRect, aContext);
        int i;
        text = "";
        visible = false;
        mode = MODE_LOWER;
        // E.g. a 960x384 rect gives scaleX = scaleY = 2, so the key at design x 146 is placed at
        // 292.
        scaleX = aRect.width / 480.0f;
        scaleY = aRect.height / 192.0f;
        localBounds = aRect;
        context = aContext;
        backgroundColor = 0xFFD0D6DA;
        for (i = 0; i < 10; i++) {
            String label = String.valueOf("qwertyuiop".charAt(i));
            fsButton button = addButton(label, CGRectMake(keyMargin + keyStep * i, keyMargin, keySize - 3, keySize - 3), aButtonNormal, aButtonFocus, keyListener);
            button.textColor = Color.BLACK;
            button.setTag(label);
            keyButtons.add(button);
        }
        for (i = 0; i < 9; i++) {
            String label = String.valueOf("asdfghjkl".charAt(i));
            // Rows two and three start 30 and 75 design units in, giving the staggered layout.
            fsButton button = addButton(label, CGRectMake(keyStep * i + 30, keyMargin + keyStep * 1, keySize - 3, keySize - 3), aButtonNormal, aButtonFocus, keyListener);
            button.textColor = Color.BLACK;
            button.setTag(label);
            keyButtons.add(button);
        }
        for (i = 0; i < 7; i++) {
            String label = String.valueOf("zxcvbnm".charAt(i));
            fsButton button = addButton(label, CGRectMake(keyStep * i + 75, keyMargin + keyStep * 2, keySize - 3, keySize - 3), aButtonNormal, aButtonFocus, keyListener);
            button.textColor = Color.BLACK;
            button.setTag(label);
            keyButtons.add(button);
        }
        switchButton = addButton("切换", CGRectMake(keyMargin, keyMargin + keyStep * 2, 72, keySize - 3), aButtonNormal, aButtonFocus, switchModeListener);
        switchButton.textColor = Color.BLACK;
        btnBack = addButton("退格", CGRectMake(keyMargin + keyStep * 8 + 25, keyMargin + keyStep * 2, 77, keySize - 3), aButtonNormal, aButtonFocus, backspaceListener);
        btnBack.textColor = Color.BLACK;
        // Shares keyListener with the letter keys; the tag " " set below makes it append a space.
        spaceButton = addButton("空格", CGRectMake(75, keyMargin + keyStep * 3, 300, keySize - 3), aButtonSpaceNormal, aButtonSpaceFocus, keyListener);
        spaceButton.textColor = Color.BLACK;
        confirmButton = addButton("确定", CGRectMake(380, keyMargin + keyStep * 3, 100, keySize - 3), aButtonNormal, aButtonFocus, confirmListener);
        confirmButton.textColor = Color.BLACK;
        spaceButton.setTag(" ");
        // Applies the umlaut setting to the initial labels as well.
        updateKeyLabels(MODE_LOWER);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        if (!visible)
            return false;
        // The result from the keys is ignored: while visible, the keyboard consumes every
        // touch-down, even outside its bounds.
        super.onTouchDown(x, y);
        return true;
    }

    public void setKeyListener(View.OnClickListener listener) {
        onClick = listener;
    }

    // 按 480x192 的设计尺寸缩放到实际键盘区域
    public CGRect CGRectMake(float x, float y, float aWidth, float aHeight) {
        return new CGRect(x * scaleX, y * scaleY, aWidth * scaleX, aHeight * scaleY);
    }

    public void updateKeyLabels(int keyMode) {
        String keys;
        if (keyMode == MODE_LOWER)
            keys = umlaut ? "qwertyuiopasdfghjklzxc\u00fcbnm" : "qwertyuiopasdfghjklzxcvbnm";
        else if (keyMode == MODE_UPPER)
            keys = "QWERTYUIOP" + "ASDFGHJKL" + "ZXCVBNM";
        else
            keys = "1234567890,.;:?!@#$'&*()-+";
        for (int i = 0; i < keyButtons.size(); i++) {
            // Each mode string has exactly 26 characters, one per entry in keyButtons; a shorter
            // string would throw and a longer one would leave characters unused.
            char key = keys.charAt(i);
            keyButtons.get(i).text = String.valueOf(key);
            keyButtons.get(i).setTag(String.valueOf(key));
        }
    }

    void notifyKey(String key) {
        if (onClick != null) {
            // A new View is made for each call only to carry the key string as its tag.
            View view = new View(context);
            view.setTag(key);
            onClick.onClick(view);
        }
    }

    /**
     * Design-grid units, applied through CGRectMake: a 47-unit pitch, with each key drawn 3 units
     * smaller to leave a gap.
     */
    static int keyStep = 47;
    static int keySize = 47;
    static int keyMargin = 5;
}
