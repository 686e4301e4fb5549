package com.elnelor.uictrl;

import android.content.res.Resources;

/**
 * Pixel size of the page area that PageView draws into. PageView sets it when it is made; page
 * bitmaps are loaded at this size and drawn at offsetX, offsetY.
 */
class ScreenSize {
    static int offsetX = 0;
    static int offsetY = 0;
    static int width;
    static int height;
    static int bottom;

    static void setPageSize(int pageWidth, int pageHeight) {
        width = pageWidth;
        height = pageHeight;
        // bottom is the page height alone; offsetY is not added.
        bottom = pageHeight;
    }

    /**
     * Width of the whole display in pixels; a page slide moves a twelfth of it per tick.
     */
    static int getDisplayWidth() {
        // System display metrics, independent of the page size set above.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
