package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;

/**
 * The start or the end of a video's content. The event is named after its type.
 */
public class VideoContentEvent extends OZAnalyticsEvent {

    public enum Type {
        VIDEO_CONTENT_STARTED, VIDEO_CONTENT_COMPLETED
    }

    public VideoContentEvent(Type type, HashMap<String, String> params) {
        super(type.name().toLowerCase(Locale.US), params);
    }
}
