/*
 * Shows one page bitmap and animates page turns between it and a neighbour. setPage loads the
 * current page. showPrevPage and showNextPage load a neighbour into leftBitmap or rightBitmap and
 * start a slide, which a 30 ms timer drives by invalidating while slideDirection is nonzero. Each
 * onDraw paints the two pages split at slideOffset, adds the shadows and steps the offset. When
 * the offset reaches an edge, the bitmaps rotate so the neighbour becomes current, the page left
 * behind is kept as the opposite neighbour, and slideEndListener is called.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

public class PageView extends FSView {

	int refreshMessage = 1;
	
	protected Bitmap leftBitmap = null;
	protected Bitmap currentBitmap = null;
	protected Bitmap rightBitmap = null;
	
	private int slideOffset;
	private int slideDirection;
	/**
	 * -1 so the first setPage call loads even for index 0.
	 */
	public int pageIndex = -1;
	public View.OnClickListener slideEndListener = null;

    public PageView(Context context, int width, int height) {
    	super(context, width, height);
    	ScreenSize.setPageSize(width, height);
    	slideDirection = 0;
    	initShadows();
    	// A 30 ms tick drives the slide animation. It only invalidates while a slide is in
    	// progress, and stops when the view is detached.
    	startTimer(30, true, messageHandler, refreshMessage);
	}    
    
	fsTimer refreshTimer;

	public void startTimer(int milliSeconds, boolean enabled, Handler handler, int id) {
		refreshTimer = new fsTimer(milliSeconds, enabled, handler, id);
	}

	@Override
	protected void onDetachedFromWindow() {
		refreshTimer.stop();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Exceptions in a tick are printed and dropped.
	 */
	public Handler messageHandler=new Handler(){
	       @Override
	       public void handleMessage(Message msg)
	       {
	           try{
	
	        	   if (msg.what == refreshMessage) {
	        		   if (slideDirection == 0)
	        			   return;
	        		   invalidate();
	        	   }
	               
	       } catch (Exception e) {
	       	e.printStackTrace();
	       }
	       };
    };

	
	GradientDrawable rightShadow;
	GradientDrawable dividerShadow;
	GradientDrawable leftShadow;

	private void initShadows() {
		int[] shadowColors = new int[] {0x666666, 0xB0666666}; 
		rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
		rightShadow.setGradientType(GradientDrawable.RECTANGLE);  	
		leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
		leftShadow.setGradientType(GradientDrawable.RECTANGLE);

		int[] dividerColors = new int[] {0x80111111, 0x111111}; 
		dividerShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, dividerColors);
		dividerShadow.setGradientType(GradientDrawable.RECTANGLE);     	
	}
	
	/**
	 * Paints the turning edge at x = right: a white strip from leftPos to right, a divider
	 * gradient just left of it, and shadows either side of right. With a 640-wide view and right
	 * 400, width is 20: white 280–400, divider 260–280, shadows 360–400 and 400–440.
	 */
	void drawShadows(Canvas canvas, int right) {
		int leftPos = right - (getWidth() - right) / 2;
		int width = getWidth() / 32;

		drawFilledRect(canvas, leftPos, 0, right, getBottom(), Color.WHITE);
		dividerShadow.setBounds(leftPos - width, 0, leftPos, getBottom());
		dividerShadow.draw(canvas);

		leftShadow.setBounds(right - width * 2, 0, right, getBottom());
		leftShadow.draw(canvas);

		rightShadow.setBounds(right, 0, right + width * 2, getBottom());
		rightShadow.draw(canvas);
 		
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// In a backward slide the left page fills 0 to slideOffset and the current page the rest,
		// with the offset growing from 0; in a forward slide the current page sits left of the
		// offset and the right page after it, with the offset shrinking.
		if (slideDirection == 0) {
			canvas.drawBitmap(currentBitmap,  ScreenSize.offsetX, ScreenSize.offsetY, null);
		}
		else if (slideDirection < 0) {
			canvas.save();
			canvas.clipRect(slideOffset, 0, ScreenSize.width, ScreenSize.bottom);
			canvas.drawBitmap(currentBitmap,  ScreenSize.offsetX, ScreenSize.offsetY, null);
			canvas.restore();

			canvas.save();
			canvas.clipRect(0, 0, slideOffset, ScreenSize.bottom);
			canvas.drawBitmap(leftBitmap,  ScreenSize.offsetX, ScreenSize.offsetY, null);
			canvas.restore();
			drawShadows(canvas, slideOffset);
			// Drawing steps the animation, so each timer invalidate advances one frame.
			animateForward();
		}
		else {
			canvas.save();                       // Draw right
			canvas.clipRect(slideOffset, 0, ScreenSize.width, ScreenSize.bottom);
			canvas.drawBitmap(rightBitmap,  ScreenSize.offsetX, ScreenSize.offsetY, null);
			canvas.restore();

			canvas.save();                       // Draw left
			canvas.clipRect(0, 0, slideOffset, ScreenSize.bottom);
			canvas.drawBitmap(currentBitmap,  ScreenSize.offsetX, ScreenSize.offsetY, null);
			canvas.restore();
			drawShadows(canvas, slideOffset);
			animateBackward();
		}
		
		super.onDraw(canvas);
    }
	
	void animateForward() {
		// Twelve steps cross the display; a 1080-pixel display gives 90-pixel steps.
		int slideStep = ScreenSize.getDisplayWidth() / 12;
		slideOffset += slideStep;
		
		if (slideOffset  >= ScreenSize.width) {
			// The old right neighbour is recycled and the outgoing page becomes the right
			// neighbour; the invalidate redraws the settled page.
			recycleBitmap(rightBitmap);
			rightBitmap = currentBitmap;
			currentBitmap = leftBitmap;
			leftBitmap = null;
			slideDirection = 0;
			invalidate();
			
			if (slideEndListener != null)
				slideEndListener.onClick(null);			
		}
	}
	
	void animateBackward() {
		int slideStep = ScreenSize.getDisplayWidth() / 12;
		slideOffset -= slideStep;
		
		if (slideOffset <= 0) {
			// Mirror of animateForward: the old left neighbour is recycled and the outgoing page
			// becomes the left neighbour.
			recycleBitmap(leftBitmap);
			leftBitmap = currentBitmap;
			currentBitmap = rightBitmap;
			rightBitmap = null;
			slideDirection = 0;
			invalidate();	
			
			if (slideEndListener != null)
				slideEndListener.onClick(null);			
		}
	}
	
	protected LocalDatabase database = GlobalCache.localDb;
		
	/**
	 * Decodes the page image for index from the resource path at screen size; PageTextView
	 * overrides this to draw text over it.
	 */
	Bitmap loadPage(int index) {
		String name = database.getPageImageName(index);
		return loadBitmapPreferFile(anUtils.resourcePath + name, name, ScreenSize.width, ScreenSize.height);
	}
			
	/**
	 * Recycles the old current bitmap and drops both neighbours, which also stops any slide in
	 * progress.
	 */
	public void setPage(int index) {
		if (pageIndex == index)
			return;
		
		pageIndex = index;
		
		recycleBitmap(currentBitmap);
		currentBitmap = loadPage(index);
		leftBitmap = null;
		rightBitmap = null;
		slideDirection = 0;
	}
	
	public void showPrevPage(int index) {
		// If a neighbour is already held, as after a slide the other way, it is reused and index
		// is not loaded.
		if (leftBitmap == null)
			leftBitmap = loadPage(index);
		
		slideOffset = 0;
		slideDirection = -1;
	}

	public void showNextPage(int index) {
		if (rightBitmap == null)
			rightBitmap = loadPage(index);
		
		// Starts at the display width, so the right page grows in from the right edge.
		slideOffset = ScreenSize.getDisplayWidth();
		slideDirection = 1;
	}

	
}
