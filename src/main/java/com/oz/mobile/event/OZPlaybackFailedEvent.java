/*
 * Reports a failed playback attempt as one of three error kinds plus a free-text message, both
 * fixed at construction.
 */
package com.oz.mobile.event;

public class OZPlaybackFailedEvent {

	private String errorMessage;
	private PLAYBACK_ERROR playbackError;

	public OZPlaybackFailedEvent(PLAYBACK_ERROR playbackError, String errorMessage) {
		this.playbackError = playbackError;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public PLAYBACK_ERROR getPlaybackError() {
		return playbackError;
	}

	/**
	 * The failure kinds a sender can report.
	 */
	public enum PLAYBACK_ERROR {
		PLAYBACK_DATA_INVALID,
		TOKEN_IS_NULL,
		PLAYBACK_URL_EMPTY;
	}
}
