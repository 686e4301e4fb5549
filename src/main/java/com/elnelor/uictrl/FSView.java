/*
 * Base image view that places itself in a ConstraintLayout and gives subclasses drawing helpers.
 * The setBounds and setBoundsAndLayout methods store the frame in bounds as given. They then pass
 * each value through anUtils.dpToPx to get the margins and size, pinned to a container's top-left
 * corner. toPoint goes the other way, turning touch pixels back through anUtils.pxToDp. The bitmap
 * helpers load an image from a file path or a key, scale it to a requested size and recycle it.
 * The canvas helpers build a new Paint on each call; drawText reads the shared boldText,
 * underlineText and ellipsize flags and shortens overlong text with truncateText.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;
import com.elnelor.common.anUtils;

public class FSView extends AppCompatImageView {

    /**
     * Read by drawText on each call, so a change takes effect at the next draw.
     */
    public boolean boldText = false;
    public boolean underlineText = false;
    /**
     * When false, drawText draws overlong text whole and returns its full width, which can be
     * larger than maxWidth.
     */
    public boolean ellipsize = true;
    public String label;
    protected int textSize = 14;

    /**
     * Last frame in the units given to setBoundsAndLayout, before the dpToPx conversion used for
     * layout.
     */
    protected CGRect bounds;

    //public methods
    public FSView(Context context, int width, int height){
        super(context);

        // This constructor only records the size and sets no layout params.
        this.bounds = new CGRect(0,0,width,height);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public FSView(Context context, CGRect bounds, int containerId){
        super(context);

        // The caller's rectangle becomes the field itself, not a copy, and setBounds then lays the
        // view out from it.
        this.bounds = bounds;
        this.setScaleType(ImageView.ScaleType.FIT_XY);
        this.setBounds(bounds, containerId);
    }

    public CGPoint toPoint(float xPx, float yPx) {
        float x = anUtils.pxToDp(xPx);
        float y = anUtils.pxToDp(yPx);
        return new CGPoint(x, y);
    }

    /**
     * Pins the view's top and left edges to the container's top and left and offsets it by margins
     * x and y, all in pixels. Always returns true.
     */
    public boolean layoutAt(int x, int y, int width, int height, int containerId){

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(width, height);

        lp.topToTop = containerId;
        lp.leftToLeft = containerId;
        lp.topMargin = y;
        lp.leftMargin = x;

        this.setLayoutParams(lp);
        requestLayout();
        return true;
    }

    /**
     * Stores left, top, width and height unconverted. It then lays out with each value passed
     * through anUtils.dpToPx and cast to int, so fractions of a pixel are dropped.
     */
    public void setBoundsAndLayout(int left, int top, int width, int height, int containerId){

        //1. save the bounds
        this.bounds.setFrame(left, top, width,height);

        //2. do the layout
        this.layoutAt((int)anUtils.dpToPx(left),
                (int)anUtils.dpToPx(top),
                (int)anUtils.dpToPx(width),
                (int)anUtils.dpToPx(height),
                containerId);

    }

    /**
     * Fractional values are cut to int before storage and layout, so 10.8 becomes 10.
     */
    public void setBounds(CGRect bounds, int containerId){

        this.setBoundsAndLayout((int)bounds.left,
                (int)bounds.top, (int)bounds.width,
                (int)bounds.height, containerId);
    }

    public boolean isVisible(){

        return this.getVisibility() == VISIBLE;
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE; setHidden is the same switch with the
     * flag inverted.
     */
    public void setVisible(boolean visible){

        if(visible)
            this.setVisibility(VISIBLE);
        else
            this.setVisibility(INVISIBLE);
    }

    public void setHidden(boolean hidden){

        if(hidden)
            this.setVisibility(INVISIBLE);
        else
            this.setVisibility(VISIBLE);
    }

    public void sendMessage(Handler handler, int messageId, String message){

        // A null handler drops the message silently; otherwise messageId goes in what and the
        // string in obj.
        if (handler==null)
            return;

        Message msg =new Message();
        msg.what=messageId;
        msg.obj=message;
        handler.sendMessage(msg);
    }

    //image methods
    public void recycleBitmap(Bitmap bitmap){

        // Null is ignored, and an already recycled bitmap is skipped, so recycle runs at most once
        // from here.
        if(bitmap==null)
            return;

        if(!bitmap.isRecycled())
            bitmap.recycle();

    }

    /**
     * Returns null for a null bitmap or a non-positive size, and the same instance when the size
     * already matches. Otherwise it returns a new filtered copy with width and height cut to int;
     * the source is not recycled.
     */
    Bitmap scaleBitmap(Bitmap bitmap, float width, float height){

        if(bitmap==null || width<=0 || height<=0)
            return null;

        int w=bitmap.getWidth();
        int h=bitmap.getHeight();

        if(w==width && h==height){
            return bitmap;
        }

        return Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
    }

    public Bitmap loadScaledBitmap(String key, float width, float height){

        return anUtils.loadScaledBitmap(key, width, height);
    }

    public Bitmap loadScaledBitmapFromPath(String path, float width, float height){

        Bitmap bitmap = anUtils.loadBitmapFile(path);
        return scaleBitmap(bitmap, width, height);

    }

    public Bitmap loadBitmapPreferFile(String fileName, String key,
                                       float width, float height){

        // A file at fileName wins; the key is used only when that file does not exist.
        boolean exists = FileCls.fileExists(fileName);

        if(exists){
            return loadScaledBitmapFromPath(fileName, width, height);
        }

        return loadScaledBitmap(key, width, height);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap,
                            float scaledLeft, float scaledTop){

        if (bitmap == null)
            return;

        canvas.drawBitmap(bitmap, scaledLeft, scaledTop, null);

    }

    /**
     * alignMode 0 centres the text in maxWidth, 1 right-aligns it, and any other value keeps it
     * at left. Returns the drawn width, which is maxWidth once the text has been cut, or 0 for
     * null or empty text.
     */
    protected int drawText(String text, Canvas canvas,
                            float left, float top,
                            float maxWidth,
                            int color, int textSize, int alignMode){

        // The textSize parameter sets the size here, not the field of the same name.
        if(text==null || text.length()==0)
            return 0;

        Paint textPaint = new Paint();
        textPaint.setColor(color);//文字颜色

        textPaint.setTextSize(textSize);//文字大小

        textPaint.setTypeface(Typeface.SANS_SERIF);//字体

        textPaint.setFakeBoldText(boldText);//加粗
        textPaint.setUnderlineText(underlineText);//下划线
        textPaint.setAntiAlias(true);//抗锯齿

        // Adds up each character's advance width to get the width of the whole text.
        int length= text.length();
        float[] widths = new float[length];
        textPaint.getTextWidths(text, widths);

        float thisTextWidth = 0;

        for (int i = 0; i < length; i++)
            thisTextWidth += widths[i];

        // too wide: cut the text and append an ellipsis
        if(thisTextWidth>maxWidth && ellipsize){
            // The ellipsis width is three dots measured with this paint, matching the "..." that
            // truncateText appends.
            float[] dot = new float[1];
            textPaint.getTextWidths(".", dot);
            float ellipsisWidth = dot[0] * 3;

            text = truncateText(text, maxWidth, widths, ellipsisWidth);
            // After cutting, the width is taken as maxWidth, so alignment treats the cut text as
            // filling the box.
            thisTextWidth = maxWidth;

        }

        float thisTextLeft = left;

        // Widths are cut to int before aligning. With maxWidth 100 and text width 60.4, centring
        // gives left + 20 and right alignment gives left + 40.
        if(alignMode == 0)
            thisTextLeft = left + (maxWidth - (int)thisTextWidth) / 2.0f;
        else if(alignMode == 1)//right align
            thisTextLeft = left + maxWidth - (int)thisTextWidth;


        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The y given to drawText is the baseline: half the rounded-up font height, using integer
        // division, minus 2. For ascent -13 and descent 3.5 the height 16.5 rounds up to 17 and
        // halves to 8, so the baseline is top + 6.
        float thisTextTop = top + (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2 - 2.0f;


        canvas.drawText(text, thisTextLeft,
                thisTextTop, textPaint);

        return (int)thisTextWidth;
    }

    /**
     * Measures with the same size and typeface as drawText, but without bold or underline.
     */
    float measureText(String text, int textSize){

        int length= text.length();
        float[] widths = new float[length];

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);//文字大小
        textPaint.setTypeface(Typeface.SANS_SERIF);//字体
        textPaint.getTextWidths(text, widths);

        float thisTextWidth = 0;

        for (int i = 0; i < length; i++)
            thisTextWidth += widths[i];

        return thisTextWidth;
    }

    /**
     * Keeps the characters before the first index where the running width reaches maxWidth minus
     * ellipsisWidth, then appends three dots. With each width 10, maxWidth 50 and ellipsisWidth 9,
     * the sum first reaches 41 or more at index 4 (50), so four characters plus "..." remain. If
     * that point is never reached, the whole text gets the dots.
     */
    String truncateText(String text, float maxWidth, float[] widths, float ellipsisWidth){

        int maxn = widths.length;

        float thisTextWidth = 0;
        for (int i = 0; i < widths.length; i++) {
            thisTextWidth += widths[i];

            if(thisTextWidth >=maxWidth-ellipsisWidth) {
                maxn = i;
                break;
            }
        }

        String s = text.substring(0, maxn);
        s +="...";
        return s;

    }

    public void drawRectOutline(Canvas canvas, float left, float top, float right, float bottom,
                                int color){

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The 2-pixel stroke is centred on the edges, so it extends one pixel outside the given
        // rectangle.
        paint.setStrokeWidth(2);//描边宽度
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawFilledRect(Canvas canvas, float left, float top, float right, float bottom,
                                    int color){

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom,
                               float r, int color, int strokeWidth, boolean filled){

        Paint paint = new Paint();
        paint.setColor(color);
        // With filled true, the stroke width does not change the filled area.
        if(filled)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        //画出倒角矩形
        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(rect, r, r, paint); //r是x和y方向上的倒角半径

    }

    /**
     * The border comes from drawRectOutline in black at width 2, whatever color is; only the inner
     * lines use color at width 1. The loops start at 1, so the outer edges are not drawn again:
     * left 0, right 90 and cols 3 give cellWidth 30 and vertical lines at 30 and 60.
     */
    void drawGrid(Canvas canvas, float left, float top, float right, float bottom, int rows, int cols,
                  int color){

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);//描边宽度

        drawRectOutline(canvas, left, top, right, bottom, Color.BLACK);

        float cellWidth = (right - left) / cols;
        float cellHeight = (bottom - top) / rows;

        for (int r = 1; r < rows; r++) {
            float y = top + r * cellHeight;
            canvas.drawLine(left, y, right, y, paint);
        }

        for (int c = 1; c < cols; c++) {
            float x = left + c * cellWidth;
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    void drawLine(Canvas canvas, float left, float top, float right, float bottom,
                  int color){

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, right, bottom, paint);
    }

    void drawCircle(Canvas canvas, float left, float top, float width, float height,
              int color){

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The circle fits width alone: width 40 at left 10, top 20 gives centre (30, 40) and
        // radius 20.
        float r = width/2.0f;
        canvas.drawCircle(left+r, top+r, r, paint);
    }
}
