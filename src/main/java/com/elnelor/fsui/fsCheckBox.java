/*
 * A check box drawn as a square image with a label to its right. Touch down flips checked when
 * toggleable is set and then calls onClick with a View carrying the tag; without a listener the
 * touch goes to fsView. setChecked changes the state without calling the listener.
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

public class fsCheckBox extends fsView {
    String text;
    int textSize;
    Bitmap uncheckedImage;
    Bitmap checkedImage;
    public int textColor;
    public boolean checked;

    Context context;
    Handler handler;

    public boolean toggleable;

    public fsCheckBox(CGRect rect, Context c, String uncheckedImageName, String checkedImageName, String label, int size) {
        super(rect);
        context = c;
        textSize = size;
        text = label;
        // Both images are squares of the box height, so the label starts that far in and loses
        // that width.
        uncheckedImage = loadScaledBitmap(uncheckedImageName, rect.height, rect.height);
        checkedImage = loadScaledBitmap(checkedImageName, rect.height, rect.height);
        textColor = Color.BLACK;
        checked = false;
    }


    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    View.OnClickListener onClick = null;

    public void setChecked(boolean value) {
        checked = value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (checked) {
            drawBitmapAt(canvas, checkedImage, bounds.left, bounds.top);
        } else {
            drawBitmapAt(canvas, uncheckedImage, bounds.left, bounds.top);
        }
        drawText(text, canvas, bounds.left + bounds.height, origin.y, bounds.width - bounds.height, textColor, anUtils.scaleTo480(textSize), -1);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        // The state flips before the listener runs, so the listener already sees the new value.
        if (toggleable) {
            checked = !checked;
        }
        if (onClick != null) {
            View v = null;
            if (!StrCls.isEmpty(getTag())) {
                v = new View(context);
                v.setTag(getTag());
            }
            onClick.onClick(v);
            return true;
        }
        return super.onTouchDown(x, y);
    }

    public void setText(String s) {
        text = s;
    }

    public String getText() {
        return text;
    }
}
