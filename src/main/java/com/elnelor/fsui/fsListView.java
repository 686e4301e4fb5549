/*
 * Shows fsItemView rows or columns stacked at fixed itemSize steps inside a clipped area, scrolled
 * by an offset that a touch-down and touch-up pair changes. onDraw pushes the shared scrollOffset
 * into each item, skips items fully outside the view and highlights the selected one. A small move
 * after touch-down is passed as a tap to the item under the finger, converted into content
 * coordinates. Any move clears the touch-down marker, so only an up with no move in between
 * scrolls, by the distance from the down point, clamped to 0..getMaxScroll.
 */
package com.elnelor.fsui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

public class fsListView extends fsView {
    public String backgroundImage;
    /**
     * Read when an item is added, so changing it later does not move items already laid out.
     */
    public int itemSize = 50;
    public boolean horizontal = false;
    private int selectedIndex = -1;
    private int scrollOffset = 0;

    private int scrollStart;

    private int touchDownX;

    private int touchDownY;

    public fsListView(CGRect aRect) {
        super(aRect);
    }

    public fsListView(int aLeft, int aTop, int aWidth, int aHeight) {
        super(aLeft, aTop, aWidth, aHeight);
    }

    public int getCount() {
        return children.size();
    }

    public void addItem(fsItemView aView) {
        if (horizontal) {
            // The new item goes right after the last one, e.g. the third item with itemSize 50
            // sits at 100..150.
            aView.bounds.setFrame(children.size() * itemSize, 0, itemSize, bounds.height);
        } else {
            aView.bounds.setFrame(0, children.size() * itemSize, bounds.width, itemSize);
        }
        aView.horizontal = horizontal;
        children.add(aView);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible)
            return;

        try {

            Bitmap bitmap;
            if (StrCls.isEmpty(backgroundImage)) {
                bitmap = Bitmap.createBitmap(bounds.getWidth(), bounds.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = anUtils.loadScaledBitmap(backgroundImage, bounds.getWidth(), bounds.getHeight());
            }
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT);
            for (int i = 0; i < children.size(); i++) {
                fsItemView item = (fsItemView) children.get(i);
                // Set even for culled items so every item sees the same offset.
                item.scrollOffset = scrollOffset;
                if (horizontal) {
                    // Culls items ending at or before the left edge or starting at or past the
                    // right edge after scrolling.
                    if (item.bounds.left - scrollOffset + item.bounds.width <= 0)
                        continue;
                    if (item.bounds.left - scrollOffset >= bounds.width)
                        continue;
                } else {
                    if (item.bounds.top - scrollOffset + item.bounds.height <= 0)
                        continue;
                    if (item.bounds.top - scrollOffset >= bounds.height)
                        continue;
                }
                if(i == selectedIndex){
                    // Translucent blue highlight for the selected row; every other visible item is
                    // reset to transparent each frame.
                    item.backgroundColor=0x600000ff;
                }else {
                    item.backgroundColor=Color.TRANSPARENT;
                }
                item.onDraw(c);
            }
            drawBitmap(canvas, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchDown(int X, int Y) {
        if (!localBounds.contains(X, Y))
            return false;
        touchDownX = X;
        touchDownY = Y;
        // Returns false so views underneath still get the down event.
        scrollStart = scrollOffset;
        return false;
    }

    @Override
    public boolean onTouchMove(int X, int Y) {
        // 移动超过 5 像素视为拖动，不当作点击
        if (Math.abs(X - touchDownX) > 5 || Math.abs(Y - touchDownY) > 5) {
            // -1 marks the gesture as not scrollable; after this, distances from -1 almost always
            // exceed 5, so further moves are treated as drags.
            touchDownY = touchDownX = -1;
            return true;
        }
        touchDownY = touchDownX = -1;
        if (!localBounds.contains(X, Y))
            return false;
        if (horizontal) {
            // Adding scrollOffset maps screen points into content space, e.g. Y 20 with offset 100
            // hits the item at 120.
            X = X - localBounds.getLeft() + scrollOffset;
            Y = Y - localBounds.getTop();
        } else {
            X = X - localBounds.getLeft();
            Y = Y - localBounds.getTop() + scrollOffset;
        }
        for (int i = 0; i < children.size(); i++) {
            fsView view = children.get(i);
            if (view.visible && (!view.pressed)) {
                if ((view.bounds.contains(X, Y))) {
                    if (view.onTouchMove(X, Y))
                        return true;
                }
                view.setUserData(normalState);
            }
        }
        return false;
    }

    int getMaxScroll() {
        int maxScroll;
        if (horizontal) {
            // E.g. 10 items of 50 in a 300-high view gives 200; content shorter than the view
            // gives 0.
            maxScroll = children.size() * itemSize - bounds.getWidth();
        } else {
            maxScroll = children.size() * itemSize - bounds.getHeight();
        }
        if (maxScroll < 0)
            maxScroll = 0;
        return maxScroll;
    }

    @Override
    public boolean onTouchUp(int X, int Y) {
        if (!localBounds.contains(X, Y))
            return false;
        if (touchDownX >= 0 && touchDownY >= 0) {
            int newOffset;
            if (horizontal) {
                // Dragging toward smaller coordinates increases the offset: start 0, down Y 300,
                // up Y 260 gives 40 before clamping.
                newOffset = (scrollStart - (X - touchDownX));
            } else {
                newOffset = (scrollStart - (Y - touchDownY));
            }
            setScrollOffset(newOffset);
        }
        // Any up inside the view is consumed, scrolled or not.
        return true;
    }

    public void setScrollOffset(int offset) {
        int maxScroll = getMaxScroll();
        // Clamps to 0..getMaxScroll, so both negative values and overshoot are accepted.
        if (offset < 0)
            offset = 0;
        else if (offset > maxScroll)
            offset = maxScroll;
        scrollOffset = offset;
    }

    public fsItemView getItem(int i) {
        return (fsItemView) children.get(i);
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public void scrollToSelected() {
        // Needs a valid selectedIndex; the -1 default makes children.get throw.
        fsItemView item = (fsItemView) children.get(selectedIndex);
        int offset;
        if (horizontal) {
            // Puts the item's origin at the middle of the view, e.g. origin 400 in a 300-high view
            // gives 250, then clamped.
            offset = item.origin.x - bounds.getWidth() / 2;
        } else {
            offset = item.origin.y - bounds.getHeight() / 2;
        }
        setScrollOffset(offset);
    }

    public void clear() {
        // Resets the selection so no later item inherits the highlight.
        selectedIndex = -1;
        children.clear();
    }
}
