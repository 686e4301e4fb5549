/*
 * Draws a spinning wait indicator: each onDraw call bumps a frame counter, rotates the loaded
 * bitmap using that counter, and draws the result centred on the view's origin.
 */
package com.elnelor.fsui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

public class fsWaitView extends fsView {
    private Bitmap waitBitmap;
    /**
     * Grows by one per draw and is passed to rotateBitmap, so the image turns a step further each
     * frame.
     */
    private int frameCounter = 0;
    int drawX;
    int drawY;

    public fsWaitView(String imageName, CGRect rect) {
        super(rect);
        this.waitBitmap = anUtils.loadScaledBitmap(imageName, 0.0f, 0.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.frameCounter++;
        Bitmap rotated = anUtils.rotateBitmap(this.waitBitmap, this.waitBitmap.getWidth(), this.waitBitmap.getHeight(), this.frameCounter);
        // Centring uses the rotated bitmap's size rather than waitBitmap's, so it is recomputed
        // every frame.
        this.drawX = origin.x - (rotated.getWidth() / 2);
        this.drawY = origin.y - (rotated.getHeight() / 2);
        drawBitmapAt(canvas, rotated, this.drawX, this.drawY);
    }
}
