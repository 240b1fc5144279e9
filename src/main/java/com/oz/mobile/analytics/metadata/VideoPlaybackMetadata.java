package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

/**
 * Parameters of a video playback or content event.
 */
public class VideoPlaybackMetadata extends HashMap<String, String> {
}
