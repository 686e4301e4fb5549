/*
 * Draws a one-line label that, while started, scrolls left by speed pixels every frame and wraps
 * back to the right edge once it has fully left. Calling start resets the position to the right
 * edge; stop freezes the text where it is.
 */
package com.elnelor.fsui;

import android.graphics.Canvas;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

public class fsAnimateLabel extends fsLabel {
    float offset;
    float speed;
    int animating;

    public fsAnimateLabel(CGRect rect) {
        super(rect);
        offset = rect.getRight();
        speed = 1;
    }

    public void start(float value) {
        speed = value;
        animating = 1;
        offset = bounds.getRight();
    }

    public void stop() {
        animating = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) return;
        try {
            int size = anUtils.scaleTo480(textSize);
            float length = measureText(text, size);
            drawText(text, canvas, offset, origin.y, length, textColor, size, -1);

            // scroll left and restart from the right edge once fully out
            if (animating == 1) {
                offset -= speed;
                // With the right edge at 480, text 100 px long and speed 2, the text restarts
                // after 291 frames, when offset reaches -102.
                if (offset < -length) {
                    offset = bounds.getRight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
