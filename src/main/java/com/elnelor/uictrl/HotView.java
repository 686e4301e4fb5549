/*
 * Text view that adds itself to a ConstraintLayout, places itself relative to an anchor view and
 * can animate its frame. setBounds writes pixel margins and size into layout params and records
 * them in bounds. animateTo starts a background thread that steps bounds toward targetBounds. For
 * each frame, that thread posts a message to refreshHandler, which runs on the thread that created
 * the view and applies bounds again through setBounds. Starting a new animation marks the previous
 * task as cancelled.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

public class HotView extends AppCompatTextView {

    ConstraintLayout layout;
    int anchorId;

    /**
     * Message what used for frame refreshes; refreshHandler does not check it.
     */
    public static int refreshMessageId = 123;
    Handler callbackHandler;

    CGRect bounds;
    CGRect targetBounds;

    //public methods
    public HotView(Context context, ConstraintLayout layout, int anchorId, int bgResId, Handler msgHandler){
        super(context);

        this.layout = layout;
        this.anchorId = anchorId;
        this.callbackHandler = msgHandler;

        this.bounds = new CGRect(0,0,0,0);

        this.setTextColor(Color.BLACK);
        this.setTextSize(11);
        this.setBackgroundResource(bgResId);
        int padding = (int)anUtils.dpToPx(5);
        this.setPadding(padding,padding,padding,padding);

        // The view starts invisible and adds itself to layout, so callers must not add it to a
        // parent again.
        this.setVisibility(INVISIBLE);

        layout.addView(this);

    }

    /**
     * Values go into layout params unconverted, as pixels, unlike the dpToPx conversion in FSView.
     */
    public boolean setBounds(int left, int top, int width, int height){

        ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(width, height);

        lp.topToTop = anchorId;
        lp.leftToLeft = anchorId;
        lp.topMargin = top;
        lp.leftMargin = left;

        this.setLayoutParams(lp);
        requestLayout();

        bounds.setFrame(left,top,width, height);

        return true;
    }

    public boolean setBounds(float left, float top, float width, float height){

        // Fractions are cut toward zero, so 12.9 becomes 12.
        return this.setBounds((int)left, (int)top, (int)width, (int)height);
    }

    public boolean isVisible(){
        return this.getVisibility() == VISIBLE;
    }

    public void setVisible(View v, boolean visible){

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

        if (handler==null)
            return;

        Message msg =new Message();
        msg.what=messageId;
        msg.obj=message;
        handler.sendMessage(msg);
    }

    /**
     * Handler() binds to the Looper of the thread constructing the view, so frames written by the
     * animation thread are applied there. bounds is shared by both threads, and the float
     * setBounds call writes cut-to-int values back into it.
     */
    public Handler refreshHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            try{
                // apply the current animation frame
                HotView.this.setBounds(bounds.left,
                        bounds.top,
                        bounds.width,
                        bounds.height);

                HotView.this.invalidate();

            }catch (Exception exc){
                exc.printStackTrace();
            }
        }
    };

    AnimationTask animator = null;

    public void animateTo(int animDuration, CGRect newBounds){

        this.targetBounds = newBounds;

        // stop the running animation, if any
        if(animator !=null)
            animator.cancelled = true;

        animator = new AnimationTask(animDuration);
        new Thread(animator).start();
    }

    class AnimationTask implements Runnable {

        int duration; //milliseconds
        boolean cancelled = false;

        public AnimationTask(int duration) {
            this.duration = duration;
        }

        @Override
        public void run() {

            try{

                float x = HotView.this.bounds.left;
                float y = HotView.this.bounds.top;
                float width = HotView.this.bounds.width;
                float height = HotView.this.bounds.height;

                // One frame every 5 ms: duration 200 gives 40 frames, and moving left from 0 to
                // 100 steps 2.5 per frame, so frame 10 sits at 25.
                int totalFrame = duration/5;
                float stepX = (HotView.this.targetBounds.left - x)/totalFrame;
                float stepY = (HotView.this.targetBounds.top - y)/totalFrame;

                float stepWidth = (HotView.this.targetBounds.width - width)/totalFrame;
                float stepHeight = (HotView.this.targetBounds.height - height)/totalFrame;

                // Frames 1 to totalFrame-1 are interpolated here; the exact target is written
                // after the loop.
                for (int i = 1; i < totalFrame; i++) {

                    Thread.sleep(5);
                    if(cancelled)
                        return;

                    HotView.this.bounds.setFrame(
                            x+stepX*i, y+stepY*i,
                            width+stepWidth*i, height+stepHeight*i);

                    HotView.this.sendMessage(refreshHandler,
                            HotView.refreshMessageId, "");


                }

                // Copies the target, so later frames and setBounds leave the caller's rectangle alone.
                HotView.this.bounds.setFrame(HotView.this.targetBounds.left, HotView.this.targetBounds.top,
                        HotView.this.targetBounds.width, HotView.this.targetBounds.height);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after a normal finish or an exception; the cancelled path has already
            // returned from inside the try.
            HotView.this.animator = null;
        }
    }


}
