/*
 * Checks that OzAspectVideoView, measured with an exact width and an at-most height, keeps a
 * 1280×720 video's ratio.
 */
package com.oz.mobile.player;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video view sizes itself to the video's aspect ratio within what its parent allows. */
@RunWith(RobolectricTestRunner.class)
public class OzAspectVideoViewTest {
    @Test
    public void aWideVideoKeepsItsAspectRatio() {
        OzAspectVideoView view = new OzAspectVideoView(RuntimeEnvironment.getApplication());
        view.setVideoSize(1280, 720);
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        assertEquals(1080, view.getMeasuredWidth());
        // The height is 1080 × 720 / 1280 = 607.5, measured as 607, well under the 1920 cap, so
        // the exact width is kept.
        assertEquals(607, view.getMeasuredHeight());
    }
}
