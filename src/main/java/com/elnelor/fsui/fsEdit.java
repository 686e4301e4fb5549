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

/**
 * A text field drawn over a bitmap; it takes its text from an on-screen fsKeyBoard and can wrap
 * many lines.
 */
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
     * The mask is 40 characters long; masked text longer than that makes substring throw, which
     * onDraw catches.
     */
    private String passwordMask = "****************************************";
    public int textSize = 20;
    public boolean multiLine = false;
    public View.OnClickListener onClick;
    public boolean editable = true;
    public String passwordText = "";
    public String hint = "";

    public fsEdit(CGRect rect, Context c, String bitmap, fsKeyBoard keyBoar) {
        super(rect);
        context = c;
        textColor = Color.BLACK;
        singleLine = true;
        textSize = anUtils.isShortScreen() ? 16 : 20;
        keyBoard = keyBoar;
        if (keyBoar != null) {
            keyBoar.setKeyListener(keyBoardListener);
        }
        background = loadScaledBitmap(bitmap, rect.width, rect.height);
    }

    public void setText(String text2) {
        if (text2 == null)
            text = "";
        else
            text = text2;
        // Only multi-line fields rebuild wrappedLines; single-line fields draw text directly.
        if (multiLine) {
            ellipsize = false;
            wrappedLines.clear();
            if (StrCls.isEmpty(text)) return;
            // Each newline-separated line is wrapped to the field width separately.
            String[] lines = StrCls.splitKeepingTrailing(text2, "\n");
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


    public void appendLine(String text2) {
        setText(text + "\n" + text2);
    }

    View.OnClickListener keyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // readOnly is set true when the field is touched with a keyboard; only then does a
                // keyboard click copy its text here.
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
            // offset is the cursor's vertical position; in multi-line mode it ends on the last
            // wrapped line.
            int x = 0, offset = size / 2;
            if (multiLine) {
                for (int j = 0; j < wrappedLines.size(); j++) {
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
                // The cursor toggles at most once every 500 ms, on frames that arrive after the
                // interval.
                cursorVisible = !cursorVisible ? true : false;
                lastBlinkTime = System.currentTimeMillis();
            }
            // The cursor shows only while this field has the keyboard.
            if (cursorVisible && keyBoard != null && editable && readOnly) {
                drawCursor(bounds.getLeft() + 10 + x, bounds.getTop() + offset, canvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // splits a line into pieces no wider than widthM
    List<String> wrapText(String line, int widthM, int size) {
        List<String> list = new ArrayList<String>();
        Paint tp = new Paint();
        tp.setTextSize(size);
        tp.setTypeface(Typeface.SANS_SERIF);
        int count = line.length();
        int k = 0;
        float l = 0, item = 0;
        int start = 0;
        float[] widths = new float[count];
        tp.getTextWidths(line, widths);
        while (k < count) {
            item = widths[k];
            l = l + item;
            // A character that would overflow starts the next piece, e.g. widths 30,30,30 in 70 px
            // give pieces of 2 and 1.
            if (l > widthM) {
                list.add(line.substring(start, k));
                l = item;
                start = k;
            }
            k++;
        }
        // An empty line gives no pieces, so blank lines disappear from wrappedLines.
        if (l > 0)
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
        // Touching an editable field opens the keyboard with the current text and makes this field
        // its receiver.
        if (editable) {
            if (keyBoard != null) {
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
            return true;
        }
        return false;
    }
}
