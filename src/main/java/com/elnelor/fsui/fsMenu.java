/*
 * Builds a scrolling text menu on a background image. The constructor scales the design-space
 * rectangle to screen pixels and places an inset list view. addItem collects name and tag pairs,
 * and populate turns them into rows. A row tap reaches itemClickListener, which resolves the row
 * index, highlights that row and forwards the item's tag to the public onItemClick listener on a
 * throwaway View. populate must run after the items are added for them to appear.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

public class fsMenu extends fsItemView {
   public Resources resources;
   fsListView listView;
   /**
    * Unscaled design-space rectangle; row and child layouts are computed from its width and height
    * and only then scaled.
    */
   CGRect menuRect;
   /**
    * Row height in design units; scaled by scaleY for both the list view's itemSize and each row
    * rectangle.
    */
   int itemHeight;
   int textSize;
   int textColor;
   float scaleX;
   float scaleY;
   /**
    * Receives a new View whose tag is the clicked item's tag, not its row index.
    */
   public View.OnClickListener onItemClick;
   List<ItemInfo> items = new ArrayList<ItemInfo>();

   /**
    * Child rectangles are relative to the menu, so they start at 0,0; the list is inset 2 design
    * units on each side of the background.
    */
   public fsMenu(Context context, Resources res, CGRect rt, String back, int itemHeight, int textSize, int color,
         float scaleX, float scaleY) {
      super(new CGRect(rt.left * scaleX, rt.top * scaleY, rt.width * scaleX, rt.height * scaleY), context);
      menuRect = rt;
      resources = res;
      this.itemHeight = itemHeight;
      this.textSize = textSize;
      textColor = color;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      addImage(back, scaledRect(0, 0, rt.width, rt.height));
      listView = new fsListView(scaledRect(2, 0, rt.width - 4, rt.height));
      listView.itemSize = (int) (itemHeight * scaleY);
      addView(listView);
   }

   // 按照缩放比例取得一个矩形的大小
   public CGRect scaledRect(int left, int top, int width, int height) {
      return new CGRect(left * scaleX, top * scaleY, width * scaleX, height * scaleY);
   }

   public CGRect scaledRect(float left, float top, float width, float height) {
      return new CGRect(left * scaleX, top * scaleY, width * scaleX, height * scaleY);
   }

   @Override
   public void setBounds(CGRect rt) {
      bounds = new CGRect(rt.left * scaleX, rt.top * scaleY, rt.width * scaleX, rt.height * scaleY);
   }

   @Override
   public fsImage addImage(String imgPath, CGRect rt) {
      fsImage result = new fsImage(rt);
      result.loadImage(imgPath);
      addView(result);
      return result;
   }

   public void addItem(String name, String tag) {
      ItemInfo item = new ItemInfo();
      item.name = name;
      item.tag = tag;
      items.add(item);
   }

   /**
    * Uses the current item count as the tag, so the third item added this way gets tag "2",
    * matching its row index when no custom tags are mixed in.
    */
   public void addItem(String name) {
      addItem(name, "" + items.size());
   }

   /**
    * Rebuilds every row from items, clearing old rows first. Example with itemHeight 60 and scaleY
    * 1.5: each row is 90 px tall, the label starts 7.5 px down and is 60 px tall, and the split
    * line starts 75 px down.
    */
   public void populate() {
      listView.clear();
      for (int i = 0; i < items.size(); i++) {
         ItemInfo item = items.get(i);
         fsItemView itemView = new fsItemView(scaledRect(0, 0, menuRect.width, itemHeight), context);
         // The shared listener later recovers the row index from the clicked view's tag.
         itemView.setItemClickListener(i, itemClickListener);
         int leftPadding = 20;
         fsLabel label = new fsLabel(scaledRect(leftPadding, 5, menuRect.width - leftPadding, itemHeight - 20));
         label.textSize = textSize;
         label.text = item.name;
         label.textColor = textColor;
         itemView.addView(label);

         // The separator spans 320 design units whatever the menu width is.
         fsImage splitLine = new fsImage(scaledRect(10, itemHeight - 10, 320, 10));
         splitLine.loadImage("split_line.png");
         itemView.addView(splitLine);
         listView.addItem(itemView);
      }
   }

   View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Any exception, such as a view with no tag, is printed and the click is dropped.
         try {
            int index = StrCls.parseIntOrZero(view.getTag().toString());
            handleItemClick(index);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };

   /**
    * Out-of-range indices are ignored, leaving the list highlight as it was.
    */
   void setSelectedIndex(int index) {
      if (index >= 0 && index < items.size()) {
         listView.setSelectedIndex(index);
      }
   }

   /**
    * Highlights the row first, then notifies; items.get is reached only when a listener is set.
    */
   void handleItemClick(int index) {
      setSelectedIndex(index);
      if (onItemClick != null) {
         ItemInfo item = items.get(index);
         View v = new View(context);
         v.setTag(item.tag);
         onItemClick.onClick(v);
      }
   }

   public String getItemText(int index) {
      return items.get(index).name;
   }
}
