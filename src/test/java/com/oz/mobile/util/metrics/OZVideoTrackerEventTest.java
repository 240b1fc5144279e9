/*
 * Tracks a video play for a parsed Video and Channel and checks that the Intercom client recorded
 * the event with their ids and names.
 */
package com.oz.mobile.util.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.oz.api.data.Channel;
import com.oz.api.data.Video;

import io.intercom.android.sdk.Intercom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OZVideoTrackerEventTest {

    @Test
    public void sendsTheVideoAndChannelToIntercom() throws Exception {
        Video video = new Video().parse(new JSONObject("{\"id\":\"v-1\",\"title\":\"Final\"}"), false);
        Channel channel = new Channel().parse(new JSONObject("{\"id\":\"channel-1\",\"name\":\"Sport\"}"), false);
        // Clears earlier event data, so a stale event from another test cannot satisfy the poll.
        Intercom.client().reset();

        new OZVideoTrackerEvent(video, channel).trackVideoPlayed();

        Map<String, ?> data = null;
        // Polls up to 250 times, 20 ms apart, about 5 s in all, since the event may be recorded
        // after trackVideoPlayed returns.
        for (int i = 0; i < 250 && data == null; i++) {
            Thread.sleep(20);
            data = Intercom.client().getLastEventData("[ANDROID] Video Played");
        }
        assertNotNull(data);
        assertEquals("v-1", data.get("Video ID"));
        assertEquals("Final", data.get("Video title"));
        assertEquals("channel-1", data.get("Channel ID"));
        assertEquals("Sport", data.get("Channel name"));
    }
}
