package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen keyboard drawn as one bitmap, with the key layout of fsui's fsKeyBoard: a 480x192
 * design grid scaled to the bounds. A key press edits the text, then the text listener (the FSEdit
 * it serves) and the key click listener both get a view whose tag is the key: the character typed,
 * "back" or "return". "return" also hides the keyboard.
 */
public class FSKeyboard extends FSView {

    /**
     * These values are also the cycle order: switch goes to (mode + 1) % 3, so they must stay 0, 1
     * and 2.
     */
    public static int MODE_LOWER = 0;
    public static int MODE_UPPER = 1;
    public static int MODE_SYMBOL = 2;

    /**
     * In lower-case mode the v key types ü instead; set it before applyLayout.
     */
    public boolean useUmlaut = false;

    String text = "";
    int mode = 0;
    float scaleX;
    float scaleY;
    int backgroundColor = 0xFFD0D6DA;
    // Keys in drawing order, and in keyValues what each one sends.
    List<ImageLabel> keys = new ArrayList<ImageLabel>();
    /**
     * keyValues.get(i) is what keys.get(i) sends. Indices 0 to 25 are the letter keys, then 26
     * switch, 27 back, 28 space and 29 return.
     */
    List<String> keyValues = new ArrayList<String>();
    ImageLabel pressedKey = null;
    /**
     * The key under the last ACTION_DOWN, or -1. It is read on release only while pressedKey is
     * set.
     */
    int pressedIndex = -1;
    View.OnClickListener keyClickListener;
    View.OnClickListener textListener;

    public FSKeyboard(Context context, CGRect rect, String keyNormal, String keyPressed,
                      String spaceNormal, String spacePressed, ConstraintLayout container) {
        this(context, rect, container);
        // Must be set before any designRect call, which reads both scales. A 960x384 rect gives
        // 2.0 on each axis, so a 44-unit key is 88 px.
        scaleX = rect.width / 480.0f;
        scaleY = rect.height / 192.0f;
        // Keys are 44 units on a 47-unit step, which leaves a 3-unit gap between them.
        Bitmap normal = loadScaledBitmap(keyNormal, (keySize - 3) * scaleX, (keySize - 3) * scaleY);
        Bitmap pressed = loadScaledBitmap(keyPressed, (keySize - 3) * scaleX, (keySize - 3) * scaleY);
        // Rows two and three start 30 and 75 units in, staggered like a physical keyboard. The
        // letters are set by applyLayout.
        for (int i = 0; i < 10; i++)
            addKey("", "", designRect(keyMargin + keyStep * i, keyMargin, keySize - 3, keySize - 3), normal, pressed);
        for (int i = 0; i < 9; i++)
            addKey("", "", designRect(keyStep * i + 30, keyMargin + keyStep, keySize - 3, keySize - 3), normal, pressed);
        for (int i = 0; i < 7; i++)
            addKey("", "", designRect(keyStep * i + 75, keyMargin + keyStep * 2, keySize - 3, keySize - 3), normal, pressed);
        // The control keys come after the 26 letters, so applyLayout's indices 0 to 25 reach
        // letter keys only.
        addImageKey("切换", "switch", designRect(keyMargin, keyMargin + keyStep * 2, 72, keySize - 3), keyNormal, keyPressed);
        addImageKey("退格", "back", designRect(keyMargin + keyStep * 8 + 25, keyMargin + keyStep * 2, 77, keySize - 3), keyNormal, keyPressed);
        addImageKey("空格", " ", designRect(75, keyMargin + keyStep * 3, 300, keySize - 3), spaceNormal, spacePressed);
        addImageKey("确定", "return", designRect(380, keyMargin + keyStep * 3, 100, keySize - 3), keyNormal, keyPressed);
        // keyValues must already hold the 26 placeholders, because applyLayout uses set, not add.
        applyLayout(MODE_LOWER);
    }

    /**
     * Makes an empty keyboard; the subclass adds the keys and draws it.
     */
    FSKeyboard(Context context, CGRect rect, ConstraintLayout container) {
        super(context, rect, container.getId());
        this.textSize = 18;
        container.addView(this);
        this.setOnTouchListener(touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            CGPoint pos = toPoint(event.getX(), event.getY());
            // A key shows its pressed image from down to up and acts on the release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedIndex = findKey(pos.x, pos.y);
                if (pressedIndex >= 0) {
                    pressedKey = keys.get(pressedIndex);
                    pressedKey.useAltImage = true;
                    redraw();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (pressedKey != null) {
                    pressedKey.useAltImage = false;
                    pressedKey = null;
                    redraw();
                    // Release fires the key found on ACTION_DOWN, even if the finger has left it.
                    // CANCEL only restores the image.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        pressKey(keyValues.get(pressedIndex));
                }
            }
            // Consumes every event so the matching ACTION_UP reaches this listener.
            return true;
        }
    };

    public void setKeyClickListener(View.OnClickListener listener) {
        keyClickListener = listener;
    }

    public void setTextListener(View.OnClickListener listener) {
        textListener = listener;
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the text without telling the listeners.
     */
    public void setText(String s) {
        text = s;
    }

    /**
     * Sets the 26 letter keys for MODE_LOWER, MODE_UPPER or MODE_SYMBOL.
     */
    public void applyLayout(int mode) {
        this.mode = mode;
        String letters;
        // With useUmlaut, index 22 (the v key) becomes ü.
        if (mode == MODE_LOWER)
            letters = useUmlaut ? "qwertyuiopasdfghjklzxc\u00fcbnm" : "qwertyuiopasdfghjklzxcvbnm";
        else if (mode == MODE_UPPER)
            letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
        else
            letters = "1234567890,.;:?!@#$'&*()-+";
        // Each letters string is 26 long, one character per letter key.
        for (int i = 0; i < letters.length(); i++) {
            String key = String.valueOf(letters.charAt(i));
            keys.get(i).setText(key);
            keyValues.set(i, key);
        }
        redraw();
    }

    void pressKey(String value) {
        // switch changes only the layout. It edits no text and calls no listener.
        if (value.equals("switch")) {
            // Cycles lower, then upper, then symbol, then back to lower.
            applyLayout((mode + 1) % 3);
            return;
        }
        if (value.equals("back")) {
            // On empty text nothing is removed and "back" is not sent.
            if (text.length() == 0) return;
            text = text.substring(0, text.length() - 1);
        } else if (!value.equals("return")) {
            // Space sends " " and is appended like any letter.
            text = text + value;
        }
        sendKey(value);
        if (value.equals("return"))
            setVisible(false);
    }

    void sendKey(String key) {
        // A bare View just carries the key as its tag.
        View view = new View(getContext());
        view.setTag(key);
        // The edit is updated first, so the key click listener already reads the new text there.
        if (textListener != null)
            textListener.onClick(view);
        if (keyClickListener != null)
            keyClickListener.onClick(view);
    }

    int findKey(float x, float y) {
        for (int i = 0; i < keys.size(); i++) {
            // Where rectangles overlap, the first key in add order wins. Coordinates are truncated
            // to int.
            if (keys.get(i).bounds.contains((int) x, (int) y))
                return i;
        }
        return -1;
    }

    void addKey(String label, String value, CGRect rect, Bitmap image, Bitmap altImage) {
        keys.add(new ImageLabel(rect, label, image, altImage));
        keyValues.add(value);
    }

    void addImageKey(String label, String value, CGRect rect, String image, String altImage) {
        addKey(label, value, rect, loadScaledBitmap(image, rect.width, rect.height),
                loadScaledBitmap(altImage, rect.width, rect.height));
    }

    // 按 480x192 的设计尺寸缩放到实际键盘区域
    CGRect designRect(float x, float y, float width, float height) {
        return new CGRect(x * scaleX, y * scaleY, width * scaleX, height * scaleY);
    }

    void redraw() {
        // Each redraw makes a new bitmap. createBitmap throws if the bounds are 0 wide or 0 high.
        Bitmap bitmap = Bitmap.createBitmap(bounds.getWidth(), bounds.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        for (int i = 0; i < keys.size(); i++) {
            ImageLabel key = keys.get(i);
            CGRect rt = key.bounds;
            // A key without an image is drawn as a rounded box, darker while pressed.
            if (key.getImage() != null)
                drawBitmap(canvas, key.getImage(), rt.left, rt.top);
            else
                drawRoundRect(canvas, rt.left, rt.top, rt.right, rt.bottom, 6,
                        key.useAltImage ? Color.LTGRAY : Color.WHITE, 0, true);
            // Every key gets its label, black and vertically centred, including image keys.
            drawText(key.getText(), canvas, rt.left, rt.top + rt.height / 2, rt.width, Color.BLACK, textSize, 0);
        }
        setImageBitmap(bitmap);
    }

    /**
     * Units of the 480x192 design grid. Step equals size, and the 3 subtracted from each key forms
     * the gap.
     */
    static int keyStep = 47;
    static int keySize = 47;
    static int keyMargin = 5;
}
