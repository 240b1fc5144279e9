/*
 * Checks that OZEndlessScrollListener asks for another page only near the end of the list, by
 * registering the test on the app event bus and collecting each OZUpdateMomentsListEvent posted
 * there.
 */
package com.oz.mobile.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oz.api.data.Moments;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZUpdateMomentsListEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OZEndlessScrollListenerTest {
    /**
     * Page events received so far, in the order they were posted.
     */
    private final List<OZUpdateMomentsListEvent> pages = new ArrayList<>();

    @Subscribe
    public void onEvent(OZUpdateMomentsListEvent event) {
        pages.add(event);
    }

    /** Reaching the end posts one empty page, which ends paging. */
    @Test
    public void loadsMoreOnlyNearTheEnd() {
        OZApp.get().getEventBus().register(this);
        OZEndlessScrollListener listener = new OZEndlessScrollListener(new Moments(), false);

        // With 10 of 40 items visible from position 0 the end is far off, so nothing is posted.
        listener.onScroll(null, 0, 10, 40);
        assertEquals(0, pages.size());

        // From position 25 the visible items reach 35 of 40, which is near enough to post a page;
        // the empty Moments gives an empty page.
        listener.onScroll(null, 25, 10, 40);
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).getMoments().isEmpty());

        // The empty page ended paging, so a scroll even nearer the end posts nothing more.
        listener.onScroll(null, 30, 10, 40);
        assertEquals(1, pages.size());
        OZApp.get().getEventBus().unregister(this);
    }
}
