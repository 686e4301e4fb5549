/*
 * A tappable button drawn from an idle and a pressed bitmap with a caption on top. Touch down
 * marks it pressed; the following onTouchMove call acts as the release, returning it to idle and
 * then calling onClick with a View that carries the tag, or, when no listener is set, sending what
 * and the tag to the handler given to setMessage. When a dialog is attached each step is logged
 * through appendLog.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

public class fsButton extends fsView {
    Bitmap normalImage;
    Bitmap pressedImage;
    public String text;
    public int textSize;
    public int lineCount;
    public int textColor;
    public BaseDialog dialog = null;
    public View.OnClickListener onClick;
    Context context;
    public int what = 0;
    Handler handler;

    public fsButton(CGRect rect, Context c) {
        super(rect);
        lineCount = 1;
        context = c;
        textColor = Color.WHITE;
        textSize = anUtils.isShortScreen() ? 13 : 20;
    }
    /**
     * Used only when onClick is null; the click then goes to handler as message what with tag.
     */
    public void setMessage(Handler handler,int what,String tag){
        this.handler=handler;
        this.what=what;
        setTag(tag);
    }

    /**
     * Both images are scaled to the button bounds once, when they are set.
     */
    public void setNormalImage(String image) {
        normalImage = loadScaledBitmap(image, bounds.width, bounds.height);
    }

    public void setPressedImage(String image) {
        pressedImage = loadScaledBitmap(image, bounds.width, bounds.height);
    }

    @Override
    public void onDraw(Canvas c) {
        if (!visible) return;
        try {
            // User data equal to normalState means idle, pressedState means pressed.
            if (getUserData() == normalState && normalImage != null)
                drawBitmap(c, normalImage);
            if (getUserData() == pressedState && pressedImage != null) {
                drawBitmap(c, pressedImage);
            }
            if (lineCount == 1) {
                drawText(text, c, bounds.left, origin.y, bounds.width, textColor, anUtils.scaleTo480(textSize), 0);
            } else {
                // comma separated lines, centred around the middle
                String lines[] = StrCls.splitKeepingTrailing(text, ",");
                for (int n = 0; n < lines.length; n++) {
                    // Lines are 40 px apart and shifted up by 40 per half of the count: three
                    // lines sit at -40, 0 and +40, two lines at -40 and 0.
                    drawText(lines[n], c, bounds.left, origin.y + 40 * n - 40 * (lines.length / 2), bounds.width, textColor, anUtils.scaleTo480(textSize), 0);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        setUserData(pressedState);
        if (dialog != null)
            dialog.appendLog(String.format("button down:%d(%d,%d)", getUserData(), x, y));
        return super.onTouchDown(x, y);
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        if (dialog != null)
            dialog.appendLog(String.format("button up:%d(%d,%d)", getUserData(), x, y));
        // A release without an earlier press does nothing.
        if (getUserData() != pressedState) {
            return true;
        }
        if (dialog != null)
            dialog.appendLog("button click");

        setUserData(normalState);
        if (onClick != null) {
            if (dialog != null)
                dialog.appendLog("button on click");

            // A throwaway View carries the tag to the listener; with an empty tag the listener
            // gets null.
            View v = null;
            if (!StrCls.isEmpty(getTag())) {
                v = new View(context);
                v.setTag(getTag());
            }
            onClick.onClick(v);
            return true;
        }else {
            if(handler!=null) {
                sendMessage2(handler,what, getTag());
            }
        }
        return true;
    }
}
