/*
 * Shows a bitmap scaled to the view bounds, or, when none is loaded, fills the bounds using a
 * resource id. Images load either from a bundled name or from a file path, with useAlternateLoader
 * choosing between two loaders in each case.
 */
package com.elnelor.fsui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;

public class fsImage extends fsView {
    public String imagePath;
    Bitmap bitmap = null;
    int resourceId = 0;
    int rotation = 0;
    public boolean useAlternateLoader = false;
    int reserved;

    public fsImage(CGRect rect) {
        super(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) return;
        try {
            if (bitmap != null) {
                drawBitmap(canvas, bitmap);
            } else {
                if (resourceId != 0) {
                    fillRect(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, resourceId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether a bitmap was loaded.
     */
    public boolean loadImage(String path) {
        imagePath = path;
        if (useAlternateLoader) {
            bitmap = loadThumbnail(path, bounds.width, bounds.height);
        } else {
            bitmap = loadScaledBitmap(path, bounds.width, bounds.height);
        }
        return bitmap != null;
    }

    /**
     * Returns true whatever the loaders produce.
     */
    public boolean loadFromPath(String path) {
        Bitmap loaded = loadBitmap(path);
        if (useAlternateLoader) {
            bitmap = loadSampledFile(path, bounds.width, bounds.height);
        } else {
            bitmap = scaleBitmap(loaded, bounds.width, bounds.height);
        }
        return true;
    }

    // prefers the file in dir, otherwise falls back to the bundled image
    public boolean loadImageFromDir(Resources resources, String dir, String path) {
        // dir and path are joined with no separator, so dir needs its own trailing one.
        if (FileCls.fileExists(dir + path)) {
            return loadFromPath(dir + path);
        }
        return loadImage(path);
    }

    /**
     * Zero means no fill when no bitmap is loaded.
     */
    public void setResourceId(int id) {
        resourceId = id;
    }
}
