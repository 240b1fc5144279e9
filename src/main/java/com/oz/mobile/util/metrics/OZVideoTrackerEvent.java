/*
 * Builds a property map from a video and its channel, then sends it to Intercom as "Video Played"
 * on an AsyncTask. The stopped and finished methods first add the elapsed seconds, taken from
 * OZTrackerEvent's start time. The map is reused, so a duration added once stays in later events
 * from the same instance.
 */
package com.oz.mobile.util.metrics;

import android.os.AsyncTask;

import com.oz.api.data.Channel;
import com.oz.api.data.Video;

import org.joda.time.Instant;
import org.joda.time.base.AbstractInstant;

import java.util.HashMap;
import java.util.Map;

public class OZVideoTrackerEvent {
    Map<String, Object> videoPlayedEvent = new HashMap<String, Object>();
    private Video video;
    private Channel channel;

    /**
     * Either argument may be null. In that case the map stays empty, and isValid keeps every track
     * method from sending.
     */
    public OZVideoTrackerEvent(Video video, Channel channel){
        this.video = video;
        this.channel = channel;

        if(channel != null && video != null) {
            setupVideoTrackerEvent();
        }
    }

    private void setupVideoTrackerEvent(){
        videoPlayedEvent.put("Video ID", video.getId());
        videoPlayedEvent.put("Video title", video.getTitle());
        videoPlayedEvent.put("Channel ID", channel.getId());
        videoPlayedEvent.put("Channel name", channel.getName());
    }

    public boolean isValid() {
        if(channel == null || video == null) {
            return false;
        } else {
            return true;
        }
    }

    public void trackVideoPlayed() {
        if(isValid()) {
            new OZTrackVideoPlayedEvent().execute();
        }
    }

    /**
     * Stopped and finished send the same event name and differ only in when they are called; the
     * duration key tells them apart from a plain play.
     */
    public void trackVideoStopped() {
        if(isValid()) {
            videoPlayedEvent.put("duration", calculateDuration());
            new OZTrackVideoPlayedEvent().execute();
        }
    }

    public void trackVideoFinished() {
        if(isValid()) {
            videoPlayedEvent.put("duration", calculateDuration());
            new OZTrackVideoPlayedEvent().execute();
        }
    }

    /**
     * Elapsed seconds since the shared start time, for example 90,000 ms → 90.0. With no start
     * recorded, the result is about 0.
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
        long millis = duration / 1000;
        double seconds = (duration) / 1000.0;

        return seconds;
    }

    /**
     * Runs the Intercom call off the main thread and always reports true.
     */
    private class OZTrackVideoPlayedEvent extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            OZTracker.track("[ANDROID] Video Played", videoPlayedEvent);

            return true;
        }
    }
}
