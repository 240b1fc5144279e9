/*
 * Collects a moment's identifiers, its video and its channel into one property map and sends it to
 * Intercom through OZTracker. The map keeps every key added earlier, so for example share_target
 * stays in later played events. Sending runs on an AsyncTask, and each event is logged as either
 * "Moment Played" or "Moment Shared". Playback origin and start time come from the OZTrackerEvent
 * singleton.
 */
package com.oz.mobile.util.metrics;

import android.os.AsyncTask;

import com.oz.api.data.Channel;
import com.oz.api.data.Moment;
import com.oz.api.data.Video;

import org.joda.time.Instant;
import org.joda.time.base.AbstractInstant;

import java.util.HashMap;
import java.util.Map;

/*
 Handle the moment tracking event

 */
public class OZMomentTrackerEvent {
    Map<String, Object> event = new HashMap<String, Object>();
    private Moment moment;
    private Video video;
    private Channel channel;

    /**
     * The moment must not be null, because its channel and video are read before the validity
     * check. When either of them is missing, the map stays empty and every track method does
     * nothing.
     */
    public OZMomentTrackerEvent(Moment moment) {
        this.moment = moment;
        this.channel = moment.getChannel();
        this.video = moment.getVideo();

        if(isValid()) {
            setupMomentTrackerEvent();
        }
    }

    private void setupMomentTrackerEvent() {
        event.put("Moment ID", moment.getId());
        event.put("Video ID", video.getId());
        event.put("Video title", video.getTitle());
        event.put("Channel ID", channel.getId());
        event.put("Channel name", channel.getName());
    }

    private boolean isValid() {
        if(channel == null || video == null || moment == null) {
            return false;
        } else {
            return true;
        }
    }

    public void trackSharedMoment(String shareTarget) {
        if(isValid()) {
            event.put("share_target", shareTarget);
            new OZTrackMomentSharedEvent().execute();
        }

    }

    public void trackPlayedMoment() {
        if(isValid()) {
            event.put("played_from", OZTrackerEvent.getInstance().getContext());
            new OZTrackMomentPlayedEvent().execute();
        }
    }

    /**
     * Logs under the same "Moment Shared" name as a share, and carries no share_target unless one
     * was added earlier.
     */
    public void trackCreatedMoment() {
        if(isValid()) {
            new OZTrackMomentSharedEvent().execute();
        }
    }

    public void trackStoppedMoment() {
        if(isValid()) {
            event.put("duration", calculateDuration());
            event.put("played_from", OZTrackerEvent.getInstance().getContext());
            new OZTrackMomentPlayedEvent().execute();
        }
    }

    public void trackFinishedMoment() {
        if(isValid()) {
            event.put("duration", calculateDuration());
            event.put("played_from", OZTrackerEvent.getInstance().getContext());
            new OZTrackMomentPlayedEvent().execute();
        }
    }

    /**
     * Seconds since the shared start time. getStartTime never returns null, so the fallback is
     * never used; when no start was set it returns the current instant, giving about 0. A start
     * 2,500 ms ago gives 2500 / 1000.0 = 2.5.
     */
    private double calculateDuration()
    {
        AbstractInstant currentTime = new Instant();
        AbstractInstant startTime = new Instant();

        if(OZTrackerEvent.getInstance().getStartTime() != null)
        {
            startTime = OZTrackerEvent.getInstance().getStartTime();
        }

        long duration = currentTime.getMillis() - startTime.getMillis();
        double seconds = (duration) / 1000.0;

        return seconds;
    }

    /**
     * Sends the event off the main thread. execute must be called from the main thread, as
     * AsyncTask requires.
     */
    private class OZTrackMomentPlayedEvent extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            OZTracker.track("[ANDROID] Moment Played", event);

            return true;
        }
    }

    private class OZTrackMomentSharedEvent extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            OZTracker.track("[ANDROID] Moment Shared", event);

            return true;
        }
    }
}
