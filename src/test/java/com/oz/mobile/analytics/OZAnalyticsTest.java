/*
 * Logs a video-player screen event through OZAnalytics, then reads back the last event recorded by
 * the FirebaseAnalytics instance for the same context.
 */
package com.oz.mobile.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OZAnalyticsTest {

    @Test
    public void handsTheEventToFirebase() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> overrides = new HashMap<>();
        // Override entries reach Firebase as extra event parameters, which is why videoIdentifier
        // is read back.
        overrides.put("videoIdentifier", "v-1");
        OZAnalytics.with(context).log(new ScreenEvent(ScreenEvent.ScreenType.VIDEO_PLAYER, overrides));

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // Only the newest event is checked, so events logged earlier in the app do not matter.
        FirebaseAnalytics.LoggedEvent last = events.get(events.size() - 1);
        assertEquals("screen_view", last.name);
        assertEquals("video_player", last.params.getString("screen_name"));
        assertEquals("v-1", last.params.getString("videoIdentifier"));
    }
}
