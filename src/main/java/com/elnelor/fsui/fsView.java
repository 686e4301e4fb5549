/*
 * Base for custom-drawn views: it holds the geometry, display flags, child list and per-view
 * bitmap list that subclasses build on. Subclasses must implement onDraw, and the key, message and
 * touch hooks return false, meaning not handled, until overridden. The bitmap loaders add each
 * non-null result to bitmaps and raise anUtils.pendingCount. recycleResources walks the children
 * first and then recycles these bitmaps, lowering the count, so bitmaps should be loaded through
 * these helpers for release and count to line up.
 */
package com.elnelor.fsui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class fsView {
   /**
    * Taken from bounds.center each time bounds is assigned here; fsSwitch uses its y as the
    * vertical text anchor.
    */
   public CGPoint origin;
   public CGRect bounds;
   /**
    * Both constructors and setBounds set this to the same rectangle as bounds; touch code
    * subtracts its left and top to get view-local coordinates.
    */
   public CGRect localBounds;
   public boolean focusable = true;
   public int normalState = 0;
   public int pressedState = 1;
   public int rowSpan = 1;
   public boolean visible = true;
   public boolean pressed = false;
   public boolean selected = false;
   public boolean underlined = false;
   public boolean bold = false;
   public boolean ellipsize = true;
   // 为 true 时，父视图释放资源时不释放此视图
   public boolean detached = false;
   public boolean singleLine = false;
   public boolean readOnly = false;

   /**
    * Child views released by recycleChildren; this class only reads the list.
    */
   List<fsView> children = new ArrayList<fsView>();
   /**
    * Bitmaps registered by trackBitmap and recycled by recycleResources.
    */
   List<Bitmap> bitmaps = new ArrayList<Bitmap>();
   private String tag; 
   private int userData = 0;
   
   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public int getUserData() {
      return userData;
   }
   
   public void setUserData(int userData) {
      this.userData = userData;
   }
   

   protected fsView(int left, int top, int width, int height) {
      bounds = new CGRect(left, top, width, height);
      localBounds = bounds;
      origin = bounds.center;
   }

   protected fsView(CGRect rt) {
      bounds = rt;
      localBounds = bounds;
      origin = bounds.center;
   }

   public void setBounds(CGRect newValue) {
      bounds = newValue;
      localBounds = newValue;
      origin = bounds.center;
   }

   public abstract void onDraw(Canvas canvas);

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   public boolean onMessage(int what, String data) {
      return false;
   }

   public boolean onTouchDown(int x, int y) {
      return false;
   }

   public boolean onTouchMove(int x, int y) {
      return false;
   }

   public boolean onTouchUp(int x, int y) {
      return false;
   }

   public void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
      if (bitmap == null) {
         return;
      }
      canvas.drawBitmap(bitmap, x, y, null);
   }

   public void drawBitmap(Canvas canvas, Bitmap bitmap) {
      drawBitmapAt(canvas, bitmap, bounds.left, bounds.top);
   }

   /**
    * Draws one line of text vertically centered on y and returns the width used, capped at
    * maxWidth when ellipsized; null or empty text draws nothing and returns 0.
    */
   protected int drawText(String str, Canvas canvas, float x, float y, float maxWidth, int color, int textSize,
         int justify) {
      if (str == null || str.length() == 0) {
         return 0;
      }

      Paint paint = new Paint();

      paint.setColor(color);
      paint.setTextSize(textSize);
      paint.setTypeface(Typeface.SANS_SERIF);
      paint.setFakeBoldText(bold);
      paint.setUnderlineText(underlined);
      paint.setAntiAlias(true);
      int count = str.length();
      float[] widths = new float[count];
      // The per-character widths give the total width and are reused for ellipsizing.
      paint.getTextWidths(str, widths);

      float actualWidth = 0;
      for (int i = 0; i < count; i++) {
         actualWidth += widths[i];
      }
      if (actualWidth > maxWidth && ellipsize) {
         float dotsWidth = 0;
         float[] dots = new float[1];
         paint.getTextWidths(".", dots);
         // Reserves room for three dots measured with the same paint.
         dotsWidth = dots[0] * 3;
         str = ellipsizeText(str, maxWidth, widths, dotsWidth);
         actualWidth = maxWidth;
      }

      // 0 居中，1 右对齐
      if (justify == 0) {
         // Example: maxWidth 100 and actualWidth 60.7, truncated to 60, move x right by 20; any
         // other justify value leaves x at the left edge.
         x += (maxWidth - (int) actualWidth) / 2;
      }
      else if (justify == 1) {
         x += maxWidth - (int) actualWidth;
      }

      Paint.FontMetrics fm = paint.getFontMetrics();
      // Integer math on the rounded-up text height: 23.4 rounds up to 24, halves to 12, and minus
      // 2 gives a baseline 10 px below y.
      int baseline = (int) Math.ceil(fm.descent - fm.ascent) / 2 - 2;
      canvas.drawText(str, x, y + baseline, paint);
      return (int) actualWidth;
   }

   /**
    * Sums per-character widths with the same sans-serif face as drawText, but without bold,
    * underline or ellipsizing.
    */
   float measureText(String text, int textSize) {
      int count = text.length();
      float[] widths = new float[count];
      Paint paint = new Paint();
      paint.setTextSize(textSize);
      paint.setTypeface(Typeface.SANS_SERIF);
      paint.getTextWidths(text, widths);
      float actualWidth = 0;
      for (int i = 0; i < count; i++) {
         actualWidth += widths[i];
      }
      return actualWidth;
   }

   /**
    * Keeps the characters before the one whose running width first reaches maxWidth - dotsWidth.
    * Example: five 10 px characters, maxWidth 35, dotsWidth 9: the limit is 26 and the third
    * character brings the sum to 30, so two characters are kept, followed by "...".
    */
   String ellipsizeText(String str, float maxWidth, float[] widths, float dotsWidth) {
      float w = 0;
      int count = widths.length;
      for (int i = 0; i < widths.length; i++) {
         w += widths[i];
         if (w >= maxWidth - dotsWidth) {
            count = i;
            break;
         }
      }
      return str.substring(0, count) + "...";
   }

   public void drawRectOutline(Canvas canvas, float left, float top, float right, float bottom, int color) {
      Paint paint = new Paint();
      paint.setColor(color);
      paint.setStyle(Style.STROKE);
      paint.setStrokeWidth(2);
      canvas.drawRect(left, top, right, bottom, paint);
   }

   public void fillRect(Canvas canvas, float left, float top, float right, float bottom, int color) {
      Paint paint = new Paint();
      paint.setColor(color);
      paint.setStyle(Style.FILL);
      paint.setStrokeWidth(0);
      canvas.drawRect(left, top, right, bottom, paint);
   }

   /**
    * width is the stroke width used for the outline in stroke mode.
    */
   public void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float cornerR, int color,
         int width, boolean filled) {
      Paint paint = new Paint();
      paint.setColor(color);
      if (filled) {
         paint.setStyle(Style.FILL);
      }
      else {
         paint.setStyle(Style.STROKE);
      }
      paint.setStrokeWidth(width);
      paint.setAntiAlias(true);
      RectF rect = new RectF(left, top, right, bottom);
      canvas.drawRoundRect(rect, cornerR, cornerR, paint);
   }

   /**
    * Posts what with the string as Message.obj; a null handler is ignored.
    */
   public void sendMessage2(Handler handler, int what, String message) {
      if (handler == null) {
         return;
      }
      Message msg = new Message();
      msg.what = what;
      msg.obj = message;
      handler.sendMessage(msg);
   }

   public void setHidden(boolean hide) {
      visible = !hide;
   }

   /**
    * Lowers pendingCount only when it actually recycles, so a bitmap that is already recycled is
    * not counted twice.
    */
   public void recycleBitmap(Bitmap bitmap) {
      if (bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
         anUtils.pendingCount--;
      }
   }

   // 恢复资源，避免内存泄露
   public void recycleResources() {
      // 先释放子图，再释放自己的资源
      recycleChildren();
      // Walks in reverse; the isRecycled check stops bitmaps freed earlier through recycleBitmap
      // from lowering pendingCount a second time.
      for (int i = bitmaps.size() - 1; i >= 0; i--) {
         Bitmap bitmap = bitmaps.get(i);
         if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            anUtils.pendingCount--;
         }
      }
   }

   public void recycleChildren() {
      for (int i = children.size() - 1; i >= 0; i--) {
         fsView child = children.get(i);
         // Skips null and detached children; every other child releases its own subtree before its
         // own bitmaps.
         if (child != null && !child.detached) {
            child.recycleResources();
         }
      }
   }

   public Bitmap loadAssetBitmap(String resPath, String fileName) {
      Bitmap bitmap = anUtils.loadBitmapFromDir(anUtils.resourcePath, fileName);
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   public Bitmap loadBitmap(String path) {
      Bitmap bitmap = anUtils.loadBitmapFile(path);
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
      // Returns null for a null bitmap or a non-positive size. When the pixel size already equals
      // the target, it returns the input itself, e.g. 100x50 asked for 100.0x50.0.
      if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
         return null;
      }
      
      int oldWidth = bitmap.getWidth();
      int oldHeight = bitmap.getHeight();
      if (oldWidth == newWidth && oldHeight == newHeight) {
         return bitmap;
      }
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
      if (bitmap != null) {
         trackBitmap(scaledBitmap);
      }
      return scaledBitmap;
   }

   public Bitmap loadScaledBitmap(String file, float newWidth, float newHeight) {
      Bitmap bitmap = anUtils.loadScaledBitmap(file, newWidth, newHeight);
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   public Bitmap loadScaledPathBitmap(String path, float newWidth, float newHeight) {
      Bitmap bitmap = anUtils.loadBitmapFile(path);
      bitmap = scaleBitmap(bitmap, newWidth, newHeight);
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   /**
    * A file that exists at path wins; otherwise fileName goes through anUtils.loadScaledBitmap.
    */
   public Bitmap loadScaledBitmapOrAsset(String path, String fileName, float newWidth, float newHeight) {
      if (FileCls.fileExists(path)) {
         return loadScaledPathBitmap(path, newWidth, newHeight);
      }
      else {
         return loadScaledBitmap(fileName, newWidth, newHeight);
      }
   }

   public Bitmap loadThumbnail(String fileName, float width, float height) {
      // The path is plain concatenation, so fileName is resolved relative to anUtils.resourcePath.
      String fullPath = anUtils.resourcePath + fileName;
      Bitmap bitmap = anUtils.decodeSampledFile(fullPath, (int) width, (int) height);
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   public Bitmap loadSampledFile(String fullPath, float width, float height) {
      Bitmap bitmap = anUtils.decodeSampledFile(fullPath, (int) width, (int) height); 
      if (bitmap != null) {
         trackBitmap(bitmap);
      }
      return bitmap;
   }

   /**
    * Raises pendingCount and keeps the bitmap so that recycleResources can release it later.
    */
   void trackBitmap(Bitmap bitmap) {
      anUtils.pendingCount++;
      bitmaps.add(bitmap);
   }

}
