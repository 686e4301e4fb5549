/*
 * Under native graphics, decoding a missing image file must give null rather than throw.
 */
package com.elnelor.common;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** anUtils bitmap helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class anUtilsTest {

    @Test
    public void missingImageFileGivesNoBitmap() {
        assertNull(anUtils.decodeSampledFile("/nonexistent/page.jpg", 100, 100));
    }
}
