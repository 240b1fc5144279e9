/*
 * Signals a missing stream, with a playback error attached.
 */
package com.oz.mobile.event;

import com.oz.api.data.OZPlaybackData;

public class OZStreamNotFound {

	private OZPlaybackData.OZPlaybackError playbackError;

	public OZStreamNotFound() {
		// An inner OZPlaybackError needs an enclosing OZPlaybackData instance, so a throwaway one
		// is built first.
		playbackError = new OZPlaybackData().new OZPlaybackError();
	}

	public OZStreamNotFound(OZPlaybackData.OZPlaybackError playbackError) {
		this.playbackError = playbackError;
	}

	public OZPlaybackData.OZPlaybackError getPlaybackError() {
		return playbackError;
	}
}
