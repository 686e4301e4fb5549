package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

/**
 * Segmented selector like fsui's fsSwitch: one full-size image per selected state and one text
 * label per segment. Touching a segment selects it and passes this view, with the tag the caller
 * gave it, to the click listener.
 */
public class FSSwitch extends FSView {

    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    List<String> labels = new ArrayList<String>();
    int count;
    int selectedIndex = 0;
    public int normalColor = Color.BLACK;
    public int selectedColor = Color.WHITE;
    View.OnClickListener clickListener;

    /**
     * images and labels are comma-separated lists. Position and size are in dp inside container.
     */
    public FSSwitch(Context context, String images, String labels, int x, int y, int width, int height, ConstraintLayout container) {
        super(context, new CGRect(x, y, width, height), container.getId());
        this.textSize = 18;
        // Empty names are skipped, so "a,,b" gives two images, and image i belongs to the i-th
        // non-empty name.
        for (String name : StrCls.splitKeepingTrailing(images, ",")) {
            if (!StrCls.isEmpty(name))
                bitmaps.add(loadScaledBitmap(name, width, height));
        }
        container.addView(this);
        setLabels(labels);
        this.setOnTouchListener(touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CGPoint pos = toPoint(event.getX(), event.getY());
                // Segment under the touch. For example, width 300 and count 3 give 100 per
                // segment, so x 250 picks 2. A touch on the right edge gives count, which the min
                // keeps on the last segment.
                int index = (int) (pos.x / (bounds.width / count));
                setSelectedIndex(Math.min(index, count - 1));
                if (clickListener != null)
                    clickListener.onClick(FSSwitch.this);
            }
            // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
            return true;
        }
    };

    /**
     * The segment count is the number of images, or of labels when there are more labels, so a
     * switch with no images still works.
     */
    public void setLabels(String names) {
        StrCls.splitInto(names, ",", labels);
        count = Math.max(bitmaps.size(), labels.size());
        redraw();
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    /**
     * Out-of-range values are ignored.
     */
    public void setSelectedIndex(int value) {
        if (value >= 0 && value < count) {
            selectedIndex = value;
            redraw();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void redraw() {
        Bitmap bitmap = Bitmap.createBitmap(bounds.getWidth(), bounds.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Segments share the width minus a 2-unit margin each side.
        float w = (bounds.width - 4f) / count;
        if (selectedIndex < bitmaps.size() && bitmaps.get(selectedIndex) != null) {
            drawBitmap(canvas, bitmaps.get(selectedIndex), 0, 0);
        } else {
            // Without an image for this state, a frame and the selected segment are drawn.
            drawRoundRect(canvas, 1, 1, bounds.width - 1, bounds.height - 1, 8, Color.GRAY, 2, false);
            drawRoundRect(canvas, 2 + selectedIndex * w, 2, 2 + (selectedIndex + 1) * w, bounds.height - 2, 8, 0xFF3A8EE6, 0, true);
        }
        // When there are more images than labels, the extra segments get no text.
        for (int i = 0; i < count && i < labels.size(); i++) {
            int color = (i == selectedIndex) ? selectedColor : normalColor;
            drawText(labels.get(i), canvas, 2 + i * w, bounds.height / 2, w, color, textSize, 0);
        }
        setImageBitmap(bitmap);
    }
}
