/*
 * Gives a rectangle of the screen its own child views, which it draws and hit-tests in its own
 * local coordinates. onDraw paints the background and every child into an offscreen bitmap the
 * size of the bounds, then copies it to the parent canvas, shifted by scrollOffset along the axis
 * chosen by horizontal. The touch handlers convert points to local coordinates and offer them to
 * the children from last-added to first. When onItemClick is set, onTouchMove reports the touch to
 * that listener and the children never see it. The add helpers build buttons, images and labels
 * and append them, so later additions draw on top and are hit-tested first.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

/**
 * UI 布局元素，子视图相对于它布局，可响应点击.
 */

public class fsItemView extends fsView {

    /**
     * Set by the owning list before each draw; it shifts the bitmap left (horizontal) or up, e.g.
     * top 100 with offset 40 draws at 60.
     */
    public int scrollOffset = 0;
    public int backgroundColor;
    public View.OnClickListener onItemClick;
    public boolean horizontal;
    /**
     * Local coordinates of the last touch that fired onItemClick, readable by the listener during
     * its callback.
     */
    public int clickX;
    public int clickY;
    protected Context context;

    public fsItemView(int left, int top, int width, int height) {
        super(left, top, width, height);
    }

    public fsItemView(CGRect aRect, Context aContext) {
        super(aRect);
        context = aContext;
        backgroundColor = Color.TRANSPARENT;
        horizontal = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }
        try {
            // Children draw into this bitmap, so anything outside 0..width and 0..height of the
            // item is clipped.
            Bitmap bitmap = Bitmap.createBitmap(bounds.getWidth(), bounds.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(backgroundColor);
            for (int i = 0; i < children.size(); i++) {
                children.get(i).onDraw(c);
            }
            if (horizontal) {
                drawBitmapAt(canvas, bitmap, bounds.left - scrollOffset, bounds.top);
            } else {
                drawBitmapAt(canvas, bitmap, bounds.left, bounds.top - scrollOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addView(fsView aView) {
        children.add(aView);
    }

    public void setItemClickListener(int tag, View.OnClickListener listener) {
        // The tag is stored as a string so onTouchMove can copy it onto the View it passes to the
        // listener.
        setTag(Integer.toString(tag));
        onItemClick = listener;
    }

    @Override
    public boolean onTouchDown(int X, int Y) {
        if (!(visible)) {
            return false;
        }
        if (!localBounds.contains(X, Y)) {
            return false;
        }
        X = X - localBounds.getLeft();
        Y = Y - localBounds.getTop();
        // Runs in reverse so the child drawn last, and so on top, gets the first chance to consume
        // the touch.
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            // Pressed children are passed over, and so are children whose bounds miss the point.
            if ((view.visible) && (!view.pressed)) {
                if ((view.bounds.contains(X, Y))) {
                    if (view.onTouchDown(X, Y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int X, int Y) {
        if (!visible) {
            return false;
        }
        if (!localBounds.contains(X, Y)) {
            return false;
        }
        X = X - localBounds.getLeft();
        Y = Y - localBounds.getTop();
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && (!view.pressed)) {
                if ((view.bounds.contains(X, Y))) {
                    if (view.onTouchUp(X, Y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int X, int Y) {
        if (!visible) {
            return false;
        }
        if (!localBounds.contains(X, Y)) {
            return false;
        }
        X = X - localBounds.getLeft();
        Y = Y - localBounds.getTop();
        // The whole item acts as one target: the listener always gets the touch, with a new View
        // carrying this item's tag, or null when the tag is empty.
        if (onItemClick != null) {
            View view = null;
            if (!StrCls.isEmpty(this.getTag())) {
                view = new View(context);
                view.setTag(this.getTag());
            }
            clickX = X;
            clickY = Y;
            onItemClick.onClick(view);
            return true;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            fsView view = children.get(i);
            if (view.visible && (!view.pressed)) {
                if ((view.bounds.contains(X, Y))) {
                    if (view.onTouchMove(X, Y)) {
                        // Once a child takes the move, every child earlier in the list also
                        // receives setUserData(normalState).
                        for (int j = i - 1; j >= 0; j--) {
                            children.get(j).setUserData(normalState);
                        }
                        return true;
                    }
                }
                // A visible child that the point missed is handed normalState as well.
                view.setUserData(normalState);
            }
        }
        return false;
    }

    /**
     * Passes the value to every child rather than storing it here.
     */
    @Override
    public void setUserData(int data) {
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).setUserData(data);
        }
    }

    public fsView getView(int i) {
        return children.get(i);
    }

    /**
     * The context must come from the two-argument constructor; with the int constructor context
     * stays unset.
     */
    public fsButton addButton(String aText, CGRect aRect, String aImage1, String aImage2, View.OnClickListener aAction) {
        fsButton button = new fsButton(aRect, context);
        button.what = 0;
        button.text = aText;
        button.setNormalImage(aImage1);
        button.setPressedImage(aImage2);
        button.onClick = aAction;
        addView(button);
        return button;
    }

    public fsImage addImage(String aImageName, CGRect aRect) {
        fsImage image = new fsImage(aRect);
        image.loadImage(aImageName);
        addView(image);
        return image;
    }

    public fsLabel addLabel(String aText, CGRect aRect, int aColor, int aFontSize, int alignStyle) {
        fsLabel label = new fsLabel(aRect);
        label.text = aText;
        label.textColor = aColor;
        label.textSize = aFontSize;
        label.style = alignStyle;
        addView(label);
        return label;
    }
}
