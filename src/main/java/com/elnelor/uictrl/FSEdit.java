/*
 * Draws a text field on a background image and takes its text from an FSKeyboard. A touch focuses
 * the field, shows the keyboard seeded with the current text and calls clickListener. Each
 * keyboard change comes back through keyboardListener, which caps the text at maxLength and calls
 * setText. setText redraws without a cursor, and blinkTimer's ticks toggle cursorVisible so the
 * cursor shows on alternate redraws until the view is detached.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;

public class FSEdit extends FSView {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the field, so redraw
     * for each tick runs on that thread.
     */
    public Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // each timer tick toggles the cursor
                cursorVisible = !cursorVisible;
                redraw(cursorVisible);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    int textColor = Color.BLACK;
    public boolean ready = false;
    FSKeyboard keyboard;
    String imageName;
    long lastBlinkTime = 0;
    boolean cursorVisible = true;
    private String text = "";
    public boolean focused = false;
    public boolean enabled = true;
    /**
     * 0 means no limit; a positive value caps the text taken from the keyboard.
     */
    public int maxLength = 0;

    public FSEdit(Context context, int x, int y, int width, int height, String image, ConstraintLayout container, FSKeyboard keyboard) {
        super(context, new CGRect(x, y, width, height), container.getId());
        this.textSize = 18;
        this.ready = true;
        this.keyboard = keyboard;
        this.imageName = image;

        container.addView(this);

        if (keyboard != null) {
            // With no keyboard the field still shows text set by code, but it never draws a cursor
            // or takes typed input.
            keyboard.setTextListener(keyboardListener);
        }

        this.setOnTouchListener(touchListener);
        // The timer starts at once even while unfocused, and each tick redraws the field until
        // the field is detached.
        blinkTimer = new fsTimer(500, true, blinkHandler, 1);
    }

    fsTimer blinkTimer;

    @Override
    protected void onDetachedFromWindow() {
        blinkTimer.stop();
        super.onDetachedFromWindow();
    }

    View.OnClickListener clickListener;
    View.OnClickListener keyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                view.getTag().toString();
                // Keyboard changes are ignored until a touch has focused this field.
                if (!focused) return;
                if (keyboard == null) return;

                String keyboardText = keyboard.getText();
                // Example: with maxLength 4 and keyboard text "hello", the text is cut by
                // StrCls.substringWithLength from index 0 to length 4 and written back, so the
                // keyboard and the field show the same capped text.
                if (maxLength > 0) {
                    if (keyboardText.length() > maxLength) {
                        keyboardText = StrCls.substringWithLength(keyboardText, 0, maxLength);
                        keyboard.setText(keyboardText);
                    }
                }
                setText(keyboardText);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            CGPoint pos = toPoint(x, y);

            if (event.getAction() == MotionEvent.ACTION_DOWN) handleTouch(pos.x, pos.y);
            // Returning true for every action keeps the gesture coming to this view, though only
            // ACTION_DOWN does anything.
            return true;
        }
    };

    /**
     * Passing false hides the cursor until a later tick redraws with cursorVisible true;
     * cursorVisible itself is left unchanged.
     */
    public void setText(String s) {
        text = s;
        redraw(false);
    }

    public String getText() {
        return text;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebuilds the image from the background each time instead of erasing old text. Text is drawn
     * 5 pixels in at mid height, and the cursor goes 5 pixels past the x that drawText returns, so
     * a return of 60 puts it at 65.
     */
    void redraw(boolean blink) {
        Bitmap bitmap = loadBitmap(imageName, bounds.width, bounds.height);
        Canvas canvas = new Canvas(bitmap);
        int cursorX = drawText(text, canvas, 5, bounds.height / 2, bounds.width, textColor, textSize, -1);
        if (blink && keyboard != null && enabled && focused) {
            cursorX += 5;
            drawCursor(cursorX, bounds.getHeight() / 2, canvas);
        }
        setImageBitmap(bitmap);
    }

    /**
     * Loads the named image at the given size as a mutable copy, so text can be drawn on it.
     */
    Bitmap loadBitmap(String name, float width, float height) {
        return loadScaledBitmap(name, width, height).copy(Bitmap.Config.ARGB_8888, true);
    }

    void drawCursor(int x, int y, Canvas canvas) {
        // The cursor's size runs textSize through anUtils.scaleTo480, while the field text uses
        // textSize directly.
        drawText("|", canvas, x, y, 20, Color.BLACK, anUtils.scaleTo480(textSize), -1);
    }

    void handleTouch(int x, int y) {
        // A hidden or disabled field ignores touches, neither focusing nor calling clickListener.
        if (isVisible() && enabled) {
            if (keyboard != null) {
                keyboard.setVisible(true);
                keyboard.setText(text);
                focused = true;
            }

            if (clickListener != null) {
                setTag(getTag());
                clickListener.onClick(this);
            }
        }
    }
}
