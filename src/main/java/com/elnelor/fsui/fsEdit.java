/*
 * A text field drawn on the surface, either a single line, optionally masked, or wrapped
 * multi-line text. Tapping an editable field shows the linked fsKeyBoard, seeds it with the
 * current text and sets readOnly; while readOnly is true the keyboard listener copies the keyboard
 * text back through setText and a blinking cursor is drawn after the text. setText rebuilds
 * wrappedLines only in multi-line mode, so multiLine has to be set before the text is assigned.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public class fsEdit extends fsView {
    Bitmap background = null;
    fsKeyBoard keyBoard = null;
    public boolean masked;
    long lastBlinkTime = 0;
    boolean cursorVisible = true;

    public int style = -1;
    private String text = "";
    public int textColor;
    private List<String> wrappedLines = new ArrayList<String>();
    Context context;
    /**
     * Masked text shows a prefix of this string, one asterisk per character.
     */
    private String passwordMask = "****************************************";
    public int textSize = 20;
    public boolean multiLine = false;
    public View.OnClickListener onClick;
    public boolean editable = true;
    public String passwordText = "";
    public String hint = "";

    public fsEdit(CGRect rect, Context c, String bitmap, fsKeyBoard keyBoard) {
        super(rect);
        context = c;
        textColor = Color.BLACK;
        singleLine = true;
        textSize = anUtils.isShortScreen() ? 16 : 20;
        this.keyBoard = keyBoard;
        if (keyBoard != null) {
            keyBoard.setKeyListener(keyBoardListener);
        }
        background = loadScaledBitmap(bitmap, rect.width, rect.height);
    }

    /**
     * Null becomes an empty string; in multi-line mode each newline-separated line is wrapped to
     * the field width and the pieces are appended in order.
     */
    public void setText(String value) {
        if (value == null)
            text = "";
        else
            text = value;
        if (multiLine) {
            ellipsize = false;
            wrappedLines.clear();
            if (StrCls.isEmpty(text)) return;
            String[] lines = StrCls.splitKeepingTrailing(value, "\n");
            int size = anUtils.scaleTo480(textSize);
            for (int j = 0; j < lines.length; j++) {
                List<String> list = wrapText(lines[j], (int) bounds.width, size);
                for (int n = 0; n < list.size(); n++) {
                    wrappedLines.add(list.get(n));
                }
            }
        }
    }

    public String getText() {
        return text;
    }


    /**
     * The newline is added even when the text is empty.
     */
    public void appendLine(String line) {
        setText(text + "\n" + line);
    }

    View.OnClickListener keyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Only a field that set readOnly on touch takes text from the keyboard.
                if (readOnly == false) return;
                if (keyBoard == null) return;
                setText(keyBoard.text);
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) return;
        try {
            drawBitmap(canvas, background);
            int size = anUtils.scaleTo480(textSize);
            int x = 0, offset = size / 2;
            if (multiLine) {
                for (int j = 0; j < wrappedLines.size(); j++) {
                    // Line j is drawn at top plus size/2 plus j times size, so at size 20 the
                    // lines sit at 10, 30, 50 pixels.
                    offset = size / 2 + j * size;
                    x = drawText(wrappedLines.get(j), canvas, bounds.left + 10, bounds.top + offset, bounds.width, textColor, size, style);
                }
            } else {
                if (masked) {
                    x = drawText(passwordMask.substring(0, text.length()), canvas, bounds.left + 10, origin.y, bounds.width, textColor, size, style);
                } else {
                    x = drawText(text, canvas, bounds.left + 10, origin.y, bounds.width, textColor, size, style);
                }
                offset = bounds.getHeight() / 2;
            }

            // cursor blinks every 500 ms
            if (System.currentTimeMillis() - lastBlinkTime > 500) {
                cursorVisible = !cursorVisible;
                lastBlinkTime = System.currentTimeMillis();
            }
            if (cursorVisible && keyBoard != null && editable && readOnly) {
                // x holds what drawText returned for the last line drawn, and the cursor is placed
                // that far past the text start.
                drawCursor(bounds.getLeft() + 10 + x, bounds.getTop() + offset, canvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // splits a line into pieces no wider than maxWidth
    List<String> wrapText(String line, int maxWidth, int size) {
        List<String> list = new ArrayList<String>();
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTypeface(Typeface.SANS_SERIF);
        int count = line.length();
        int k = 0;
        float pieceWidth = 0, charWidth = 0;
        int start = 0;
        float[] widths = new float[count];
        paint.getTextWidths(line, widths);
        while (k < count) {
            charWidth = widths[k];
            pieceWidth = pieceWidth + charWidth;
            if (pieceWidth > maxWidth) {
                list.add(line.substring(start, k));
                pieceWidth = charWidth;
                start = k;
            }
            k++;
        }
        if (pieceWidth > 0)
            list.add(line.substring(start, k));
        return list;
    }


    void drawCursor(int x, int y, Canvas canvas) {
        drawText("|", canvas, x, y, 20, Color.BLACK, anUtils.scaleTo480(textSize), -1);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        if (visible == false) {
            return false;
        }
        if (editable) {
            if (keyBoard != null) {
                // The keyboard gets this field's current text and listener, so its edits come back
                // to this field.
                keyBoard.visible = true;
                keyBoard.text = text;
                keyBoard.setKeyListener(keyBoardListener);
                readOnly = true;
            }
            if (onClick != null) {
                View v = null;
                if (!StrCls.isEmpty(getTag())) {
                    v = new View(context);
                    v.setTag(getTag());
                }
                onClick.onClick(v);
            }
            // An editable field consumes the touch even without a keyboard; a read-only one
            // returns false.
            return true;
        }
        return false;
    }
}
