/*
 * Describes a playback request built from a bare title, a video or a slot, each with its stream
 * URL, and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order: title, URL, video, slot, then the playable flag as
 * an int.
 */
package com.oz.mobile.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.data.Slot;
import com.oz.api.data.Video;

public class OZStartPlaybackEvent implements Parcelable {

	public static final Parcelable.Creator<OZStartPlaybackEvent> CREATOR = new Parcelable.Creator<OZStartPlaybackEvent>() {

		@Override
		public OZStartPlaybackEvent createFromParcel(Parcel parcel) {
			return new OZStartPlaybackEvent(parcel);
		}

		@Override
		public OZStartPlaybackEvent[] newArray(int size) {
			// Negative sizes are clamped to zero instead of throwing NegativeArraySizeException.
			return new OZStartPlaybackEvent[Math.max(size, 0)];
		}
	};

	private String title;
	private String playbackUrl;
	private Video video;
	private Slot slot;
	private boolean isPlayable;

	/**
	 * The title-only form leaves video and slot null and isPlayable false.
	 */
	public OZStartPlaybackEvent(String title, String playbackUrl) {
		this.title = title;
		this.playbackUrl = playbackUrl;
	}

	/**
	 * The title is taken from the video, so a null video throws NullPointerException here.
	 */
	public OZStartPlaybackEvent(Video video, String playbackUrl, boolean isPlayable) {
		this.title = video.getTitle();
		this.video = video;
		this.playbackUrl = playbackUrl;
		this.isPlayable = isPlayable;
	}

	/**
	 * The slot form leaves title and video null.
	 */
	public OZStartPlaybackEvent(Slot slot, String playbackUrl, boolean isPlayable) {
		this.slot = slot;
		this.playbackUrl = playbackUrl;
		this.isPlayable = isPlayable;
	}

	public OZStartPlaybackEvent(Parcel parcel) {
		this.title = parcel.readString();
		this.playbackUrl = parcel.readString();
		this.video = (Video) parcel.readValue(Video.class.getClassLoader());
		this.slot = (Slot) parcel.readValue(Slot.class.getClassLoader());
		// Reads 1 back as true and any other int as false, matching the 1/0 written by
		// writeToParcel.
		this.isPlayable = parcel.readInt() == 1;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getPlaybackUrl() {
		return playbackUrl;
	}

	public Slot getSlot() {
		return slot;
	}

	public String getTitle() {
		return title;
	}

	public Video getVideo() {
		return video;
	}

	public boolean isPlayable() {
		return isPlayable;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.title);
		parcel.writeString(this.playbackUrl);
		parcel.writeValue(this.video);
		parcel.writeValue(this.slot);
		parcel.writeInt(this.isPlayable ? 1 : 0);
	}
}
