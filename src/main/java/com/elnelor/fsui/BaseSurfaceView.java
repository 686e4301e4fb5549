/*
 * Hosts a full-screen drawing surface that runs its own render thread and shows one dialog at a
 * time. The surface callbacks start the thread and clear running to stop it. run builds the first
 * dialog through onInit and then repaints currentDialog about every 30 ms. Touch, key and message
 * input go to currentDialog, and pushDialog and popDialog swap it through a stack, raising the
 * shared drawing flag around each change.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseSurfaceView
        extends SurfaceView
        implements SurfaceHolder.Callback, Runnable

{
    /**
     * SurfaceView holder
     */
    private SurfaceHolder holder;
    /**
     * canvas
     */
    protected Canvas canvas;
    /**
     * Created with the view; a Thread can only be started once, so surfaceCreated makes a new one
     * when the surface comes back after the earlier thread has ended.
     */
    private Thread renderThread = new Thread(this);

    /**
     * Read from the view size each time the surface is created, and also copied into the shared
     * screen size in anUtils.
     */
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Receives drawing and input; null until run calls onInit, and onTouchEvent ignores touches
     * while it is null.
     */
    public BaseDialog currentDialog = null;
    /**
     * Static, so one flag is shared by every instance; raised while a frame is drawn or the dialog
     * stack changes, and lowered afterwards.
     */
    public static AtomicBoolean drawing = new AtomicBoolean(false);
    /**
     * Dialogs hidden by pushDialog, the latest at the end; popDialog brings them back in reverse
     * order.
     */
    List<BaseDialog> dialogStack = new ArrayList<BaseDialog>();
    protected Resources resources;

    /**
     * colors
     */
    private Paint yellowPaint;
    private Paint redPaint;

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.0 gives 20.5, truncated to 20.
     */
    public int Dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Loop condition for run; set just before the thread starts and cleared by surfaceDestroyed.
     */
    public boolean running;

    public BaseSurfaceView(Context context) {
        super(context);
        setKeepScreenOn(true);
        resources = getResources();
        holder = getHolder();
        holder.addCallback(this);
        yellowPaint = new Paint();
        yellowPaint.setColor(Color.YELLOW);
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        yellowPaint.setAntiAlias(true);
        setFocusable(true);
        setKeepScreenOn(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        viewHeight = getHeight();
        viewWidth = anUtils.screenWidth = getWidth();
        anUtils.screenHeight = viewHeight;
        // surfaceDestroyed cleared running, so the thread of the earlier surface ends within a frame.
        try {
            renderThread.join();
        } catch (InterruptedException ex) {
        }
        // On the first surface the thread was never started, so join returns at once, the state is
        // NEW and that same thread is started; only an ended thread is replaced.
        if (renderThread.getState() == Thread.State.TERMINATED)
            renderThread = new Thread(this);
        running = true;
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        running = false;
    }

    /**
     * Subclasses return the dialog shown first.
     */
    public abstract BaseDialog onInit();

    public void show(BaseDialog dialog, boolean keepBackground) {
        currentDialog.keepBackground = keepBackground;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN makes Android send no further events for that gesture.
        if (currentDialog == null) return false;
        if (currentDialog.visible == false) return false;
        if (currentDialog.pressed)
            return false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A lift is handed to onTouchMove and a move to onTouchUp; a move returns false, every
        // other action returns true.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentDialog.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
                currentDialog.onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentDialog.onTouchUp(x, y);
                return false;
        }
        return true;
    }

    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        // The first dialog is built on the render thread, so onInit runs off the UI thread. A thread
        // started for a recreated surface keeps the dialog already shown.
        if (currentDialog == null)
            currentDialog = onInit();
        long sleepTime = 30, elapsed;
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // Exceptions are printed and the loop goes on, so one failing frame does not end
                // rendering.
                drawFrame();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // pause between frames when drawing was quick
            elapsed = System.currentTimeMillis() - start;
            // With sleepTime 30, a frame that took 12 ms sleeps 18 ms, giving about 30 ms per
            // frame.
            if (elapsed < 50)
                sleepMillis((int) (sleepTime - elapsed));

        }
    }

    private void drawFrame() {
        drawing.compareAndSet(false, true);
        // lockCanvas gives null when no surface is available; the check in finally then skips the
        // unlock.
        canvas = holder.lockCanvas();
        try {
            // Rechecked after locking because surfaceDestroyed can clear running while this frame
            // is starting.
            if (running) {
                canvas.save();
                currentDialog.onDraw(canvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
            drawing.compareAndSet(true, false);
        }
    }

    public void onMessage(int what, String data) {
        currentDialog.onMessage(what, data);
    }

    /**
     * Saves the current dialog, null if none was shown yet, and calls onHook on the new one before
     * it is drawn.
     */
    void pushDialog(BaseDialog dialog) {
        drawing.compareAndSet(false, true);
        try {
            dialogStack.add(currentDialog);
            currentDialog = dialog;
            currentDialog.onHook();
        } finally {
            drawing.compareAndSet(true, false);
        }
    }

    /**
     * pop dialog window
     */
    void popDialog() {
        // Popping an empty stack leaves the current dialog in place.
        if (dialogStack.size() == 0) {
            return;
        }
        drawing.compareAndSet(false, true);
        try {
            currentDialog = dialogStack.get(dialogStack.size() - 1);
            dialogStack.remove(dialogStack.size() - 1);
            // The restored dialog gets onHook again each time it comes back to the front.
            currentDialog.onHook();
        } finally {
            drawing.compareAndSet(true, false);
        }
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return currentDialog.onKeyDown(keyCode, event);
    }

}
