/*
 * Runs PageView and HotView directly with real bitmaps: the first load at page 0, and a finished
 * animation whose target rectangle must not be written to by a later setBounds.
 */
package com.elnelor.uictrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** PageView and HotView on inputs that no screen gives them with the sample books: page 0 first, an animation's target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    @Test
    public void firstPageZeroIsLoaded() {
        Bitmap page0 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // loadPage returns the bitmap only for index 0 and null for any other index.
        PageView view = new PageView(RuntimeEnvironment.getApplication(), 10, 10) {
            @Override
            Bitmap loadPage(int index) {
                return index == 0 ? page0 : null;
            }
        };
        view.setPage(0);
        // setPage(0) must load page 0 and show it.
        assertSame(page0, view.currentBitmap);
    }

    @Test
    public void finishedAnimationLeavesTheTargetRectangleAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        anUtils.setResources(context.getResources(), context.getPackageName(), ""); // as MainActivity does
        HotView hot = new HotView(context, new ConstraintLayout(context), 1, 0, null);
        CGRect target = new CGRect(10, 20, 30, 40);
        hot.animateTo(10, target);
        // Waits up to 200 × 10 ms = 2 s for the animation to finish and clear its animator.
        for (int i = 0; i < 200 && hot.animator != null; i++) Thread.sleep(10);
        // After the animation, new bounds must not change the rectangle passed to animateTo.
        hot.setBounds(0, 0, 5, 5);
        // Left stays 10 and width stays 30, as built.
        assertEquals(10, target.left, 0);
        assertEquals(30, target.width, 0);
    }
}
