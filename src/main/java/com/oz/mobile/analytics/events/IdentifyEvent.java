package com.oz.mobile.analytics.events;

/**
 * Ties the following events to the user who logged in.
 */
public class IdentifyEvent extends OZAnalyticsEvent {

    public IdentifyEvent(String userId) {
        super("identify");
        putProperty("user_id", userId);
    }
}
