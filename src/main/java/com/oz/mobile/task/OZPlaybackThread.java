/*
 * Resolves what to play for a start-playlist event on its own thread and reports the outcome on
 * the app event bus. A channel in the event means slot playback; otherwise the event's video is
 * played. Each path checks that the user may play, builds a stream URL and resolves it through the
 * API, then posts OZStartPlaybackEvent with the real URL and true, or with an empty URL and false
 * when playback is not allowed. A missing stream or any exception instead posts a sticky
 * OZStreamNotFound and records a playback error.
 */
package com.oz.mobile.task;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.StreamUrl;
import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.util.metrics.OZTracker;

import java.util.Date;

public class OZPlaybackThread extends Thread
{
    private final String TAG = "OZPlaybackThread";

    private final OZStartPlaylistExecutorEvent event;

    public OZPlaybackThread(OZStartPlaylistExecutorEvent event)
    {
        super();

        this.event = event;
    }

    @Override
    public void run()
    {
        try {
            // On the slot path the event's slot and its video must be non-null, or the
            // NullPointerException lands in the catch below.
            if (event.getChannel() != null) {

                final Channel channel = this.event.getChannel();
                final Slot slot = this.event.getSlot();
                Video video = slot.getVideo();

                if (channel.getUserInfo().isPlayable()) {

                    String streamUrlStr = video.generateStreamUrl(true, slot.getChannelId(), slot.getId());

                    Date startDate = new Date();

                    // A slot whose start time is still in the future yields a not-playable event
                    // for its video, even though a stream URL was already generated.
                    if (slot.getFrom().after(startDate)) {
                        // Slot has not started yet
                        OZApp.get().getEventBus().post(new OZStartPlaybackEvent(video, "", false));
                        return;
                    }

                    if (streamUrlStr != null && !streamUrlStr.isEmpty()) {

                        StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(streamUrlStr);

                        if (streamUrl == null || streamUrl.getUrl() == null || streamUrl.getUrl().isEmpty()) {
                            // Sticky, so a subscriber that registers after the post still receives
                            // it.
                            OZApp.get().getEventBus().postSticky(new OZStreamNotFound());
                            OZTracker.trackPlayBackError(video, channel);
                            return;
                        }

                        streamUrl.getUrl();

                        OZApp.get().getEventBus().post(new OZStartPlaybackEvent(slot, streamUrl.getUrl(), true));

                    } else {
                        // No stream URL for this slot
                        OZApp.get().getEventBus().post(new OZStartPlaybackEvent(slot, "", false));
                    }
                } else {
                    // Channel is not playable for this user
                    OZApp.get().getEventBus().post(new OZStartPlaybackEvent(video, "", false));
                }
            } else {

                final Video video = event.getVideo();
                String streamUrlStr = video.generateStreamUrl(false, video.getChannelId(), video.getId());

                // Falls back to the singleton's current channel when the video has none, so the
                // isPlayable check below has a channel to read.
                video.setChannel(video.getChannel() != null ? video.getChannel() : OZDataSingleton2.getInstance().getChannel());

                if (video.getChannel().getUserInfo().isPlayable() && !streamUrlStr.equals("")) {
                    StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(streamUrlStr);

                    if (streamUrl == null || streamUrl.getUrl() == null || streamUrl.getUrl().isEmpty()) {
                        OZApp.get().getEventBus().postSticky(new OZStreamNotFound(null));
                        OZTracker.trackPlayBackError(video, video.getChannel());
                        return;
                    }


                    OZApp.get().getEventBus().post(new OZStartPlaybackEvent(video, streamUrl.getUrl(), true));
                } else {
                    OZApp.get().getEventBus().post(new OZStartPlaybackEvent(video, "", false));
                }
            }
        } catch (Exception e) {
            OZApp.get().getEventBus().postSticky(new OZStreamNotFound());
            if (event.getVideo() != null) {
                OZTracker.trackPlayBackError(event.getVideo(), event.getVideo().getChannel());
            }
        }
    }
}
