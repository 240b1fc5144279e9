/*
 * Requests playlist execution either from a channel and slot or from a video and stream URL; the
 * fields of the other form stay null. There are no setters, so values are fixed at construction.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;

public class OZStartPlaylistExecutorEvent {

	private Channel channel;
	private Slot slot;
	private Video video;
	private int position;
	private String streamUrlUrl;

	public OZStartPlaylistExecutorEvent(Channel channel, Slot slot) {
		this.channel = channel;
		this.slot = slot;
	}

	public OZStartPlaylistExecutorEvent(Video video, String streamUrlUrl) {
		this.video = video;
		this.streamUrlUrl = streamUrlUrl;
	}

	public Channel getChannel() {
		return channel;
	}

	public int getPosition() {
		return position;
	}

	public Slot getSlot() {
		return slot;
	}

	public String getStreamUrlUrl() {
		return streamUrlUrl;
	}

	public Video getVideo() {
		return video;
	}
}
