/*
 * Draws a text string in its bounds, filling the bounds with a background color first unless it is
 * transparent, using the color, scaled size and alignment style given.
 */
package com.elnelor.fsui;

import android.graphics.Canvas;
import android.graphics.Color;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

public class fsLabel extends fsView {

    public String text;

    /**
     * Design size, passed through anUtils.scaleTo480 when drawn.
     */
    public int textSize = 18;

    public int style = -1;

    public int textColor = Color.BLACK;

    public int backgroundColor;

    public fsLabel(int aLeft, int aTop, int aWidth, int aHeight) {
        super(aLeft, aTop, aWidth, aHeight);
    }

    public fsLabel(CGRect aRect) {
        super(aRect);
        backgroundColor = Color.TRANSPARENT;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }
        try {
            float X;
            if (style == 0) {
                X = origin.x;
            } else if (style == 1) {
                X = bounds.right;
            } else {
                X = bounds.left;
            }
            // Transparent labels skip the fill entirely.
            if (backgroundColor != Color.TRANSPARENT) {
                fillRect(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, backgroundColor);
            }
            // The text always starts at bounds.left; style is handed to drawText to decide
            // alignment within bounds.width.
            drawText(text, canvas, bounds.left, origin.y, bounds.width, textColor, anUtils.scaleTo480(textSize), style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
