/*
 * Draws a segmented selector: one pre-scaled background image per state, picked by selectedIndex,
 * with comma-separated labels drawn in equal-width columns on top. A touch-down picks the column
 * under the finger, updates the selection and calls onClick. The View passed to onClick carries
 * this switch's tag, or is null when the tag is empty. The number of states comes from the image
 * list, so the label list needs at least that many entries.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public class fsSwitch extends fsView {
   List<Bitmap> bitmaps = new ArrayList<Bitmap>();
   List<String> labels;
   int count;
   int selectedIndex;
   Context context;
   public int normalColor;
   public int selectedColor;
   int textSize;
   public View.OnClickListener onClick;

   public fsSwitch(String images, String names, int textSize, CGRect rt, Context c) {
      super(rt);
      labels = new ArrayList<String>();
      context = c;
      selectedIndex = 0;
      this.textSize = textSize;
      StrCls.splitInto(names, ",", labels);
      // count is taken from the image list, and each image is scaled to the full switch size.
      String[] imgs = StrCls.splitKeepingTrailing(images, ",");
      count = imgs.length;
      for (String str : imgs) {
         Bitmap b = loadScaledBitmap(str, rt.width, rt.height);
         bitmaps.add(b);
      }
      normalColor = Color.BLACK;
      selectedColor = Color.WHITE;
   }

   /**
    * Replaces the labels only; count and images stay as built.
    */
   public void setLabels(String names) {
      labels.clear();
      StrCls.splitInto(names, ",", labels);
   }

   @Override
   public void onDraw(Canvas canvas) {
      if (!visible) {
         return;
      }

      try {
         Bitmap b = bitmaps.get(selectedIndex);
         drawBitmap(canvas, b);
         // Columns share the width minus a 2 px margin on each side, and each label is centered
         // with maxWidth bounds.width/count. Example: width 304 and 3 states give w 100 and
         // columns starting at 2, 102 and 202.
         float w = (bounds.width - 4f) / count;

         for (int i = 0; i < count; i++) {
            float x = 2 + i * w;
            int color = normalColor;
            if (i == selectedIndex) {
               color = selectedColor;
            }
            // origin.y is the vertical center, which drawText turns into a baseline.
            drawText(labels.get(i), canvas, bounds.left + x, origin.y, bounds.width / count, color, anUtils.scaleTo480(textSize), 0);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Values outside 0..count-1 are ignored.
    */
   public void setSelectedIndex(int value) {
      if (value >= 0 && value < count) {
         selectedIndex = value;
      }
   }

   public int getSelectedIndex() {
      return selectedIndex;
   }
   
   public int getCount() {
      return count;
   }
   
   public String getLabel(int index) {
      return labels.get(index);
   }

   @Override
   public boolean onTouchDown(int x, int y) {
      // Converts to switch-local x, then picks the first column whose right edge is at or past it:
      // with width 300 and 3 states, x 150 fails 100, then matches 200 and selects index 1. A
      // touch past the right edge falls through to the base handler.
      x -= localBounds.getLeft();
      y -= localBounds.getTop();
      float w = bounds.width / count;
      for (int i = 0; i < count; i++) {
         if (x <= w * (i + 1)) {
            setSelectedIndex(i);
            if (onClick != null) {
               View v = null;
               if (!StrCls.isEmpty(getTag())) {
                  v = new View(context);
                  v.setTag(getTag());
               }
               onClick.onClick(v);
            }
            return true;
         }
      }
      return super.onTouchDown(x, y);
   }
}
