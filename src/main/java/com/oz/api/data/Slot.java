/*
 * Reads a schedule slot from JSON into plain fields plus nested Meta, Video, Channel and Links
 * objects, and keeps that JSON. Parcelling sends only the JSON, and the Parcel constructor runs
 * parse on it again, so a rebuilt slot matches what parse read.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * A schedule slot: a live event, premiere or linear airing of a video between from and until.
 */
public class Slot extends OZObject2 implements Parcelable {
	private static final String TAG = Slot.class.getSimpleName();

	/**
	 * The object parse last read. Slot has no setter, so parcelling just this loses nothing.
	 */
	private JSONObject json;

	private String id;
	private String channelId;
	private String type;
	private Date from;
	private Date until;
	private Meta meta = new Meta();
	private Video video;
	private Channel channel;
	private Links links = new Links();

	public Slot() {
	}

	public Channel getChannel() {
		return channel;
	}

	public String getChannelId() {
		return channelId;
	}

	public Date getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public Links getLinks() {
		return links;
	}

	public Meta getMeta() {
		return meta;
	}

	public String getType() {
		return type;
	}

	public Date getUntil() {
		return until;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * from and until are read from "startTime" and "endTime". A null jObject leaves the slot
	 * empty.
	 */
	public Slot parse(JSONObject jObject, boolean includesDataWrapper) {
		// An exception stops parsing partway: earlier fields take new values, later ones keep
		// their old ones, and the slot is still returned.
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			channelId = OZUtil.jsonNullableOptString(jObject, "channelId");
			type = OZUtil.jsonNullableOptString(jObject, "type");
			// from is null when "startTime" is absent or unreadable by OZDateUtil; until is null
			// in the same cases for "endTime".
			from = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "startTime"));
			until = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "endTime"));
			// A new Meta on each parse; with no "meta" object, all four flags are false.
			meta = new Meta().parse(jObject.optJSONObject("meta"));
			// video and channel are null when their keys are missing.
			video = jObject.optJSONObject("video") != null
					? new Video().parse(jObject.optJSONObject("video"), false) : null;
			channel = jObject.optJSONObject("channel") != null
					? new Channel().parse(jObject.optJSONObject("channel"), false) : null;
			links = new Links().parse(jObject.optJSONObject("links"));
		} catch (Exception e) {
		}
		return this;
	}

	/**
	 * Where the slot stands in its channel's schedule.
	 */
	public static class Meta {
		private boolean isNowPlaying;
		private boolean isNextUp;
		private boolean isLive;
		private boolean isPremiere;

		public boolean isLive() {
			return isLive;
		}

		public boolean isNextUp() {
			return isNextUp;
		}

		public boolean isNowPlaying() {
			return isNowPlaying;
		}

		public boolean isPremiere() {
			return isPremiere;
		}

		/**
		 * A null object leaves every flag false, and so does a missing key, since optBoolean
		 * defaults to false.
		 */
		Meta parse(JSONObject jObject) {
			if (jObject != null) {
				isNowPlaying = jObject.optBoolean("isNowPlaying");
				isNextUp = jObject.optBoolean("isNextUp");
				isLive = jObject.optBoolean("isLive");
				isPremiere = jObject.optBoolean("isPremiere");
			}
			return this;
		}
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJson(dest, json);
	}

	public Slot(Parcel in) {
		// readJson yields an empty object when the parcel held none, so the strings and dates come
		// back null instead of throwing.
		parse(readJson(in), false);
	}

	public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
		public Slot createFromParcel(Parcel p) {
			return new Slot(p);
		}

		public Slot[] newArray(int size) {
			return new Slot[size];
		}
	};
}
