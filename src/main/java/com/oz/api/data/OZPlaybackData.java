package com.oz.api.data;

/**
 * Playback state handed around with player events. OZPlaybackError is an inner class, so it is
 * created through an OZPlaybackData.
 */
public class OZPlaybackData {
	private static final String TAG = OZPlaybackData.class.getSimpleName();

	/**
	 * A playback failure carried by OZStreamNotFound.
	 */
	public class OZPlaybackError {
	}
}
