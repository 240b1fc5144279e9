package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;

/**
 * A change in video playback, with the details of the video and of any error. The event is named after its type.
 */
public class VideoPlaybackEvent extends OZAnalyticsEvent {

    public enum Type {
        PLAYBACK_STARTED, PLAYBACK_PAUSED, PLAYBACK_RESUMED, PLAYBACK_COMPLETED, PLAYBACK_PLAY_ERROR, PLAYBACK_PREVIEW_ERROR
    }

    public VideoPlaybackEvent(Type type, HashMap<String, String> params) {
        super(type.name().toLowerCase(Locale.US), params);
    }
}
