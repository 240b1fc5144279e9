/*
 * A screen_view event for one screen type, with any override entries as extra properties.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;

/**
 * A screen the user opened; overrides add details such as the video shown.
 */
public class ScreenEvent extends OZAnalyticsEvent {

    public enum ScreenType {
        ABOUT, BROWSE, CHANGE_FIRST_NAME, CHANGE_LAST_NAME, CHANGE_PASSWORD, FULLSCREEN_PLAYER, HOME,
        NEWS, REGISTER, SCHEDULE, SEARCH, STANDINGS, VIDEO_PLAYER
    }

    public ScreenEvent(ScreenType screenType) {
        this(screenType, null);
    }

    public ScreenEvent(ScreenType screenType, HashMap<String, String> overrides) {
        super("screen_view", overrides);
        // Put after super copies the overrides, so it replaces any screen_name there; Locale.US
        // makes FULLSCREEN_PLAYER become fullscreen_player under any device locale.
        putProperty("screen_name", screenType.name().toLowerCase(Locale.US));
    }
}
