package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * A short clip a user cut from a video, with its caption, author, likes and comments. The caption
 * and the preview image URL are "" when absent; duration is in milliseconds.
 */
public class Moment extends OZSocialObject {
	private static final String TAG = Moment.class.getSimpleName();

	private JSONObject json;

	private String id;
	private String caption = "";
	private Date createdAt;
	private long duration;
	private String previewImageUrlLandscape = "";
	private User user;
	private Video video;
	private Channel channel;

	public Moment() {
	}

	public String getCaption() {
		return caption;
	}

	public Channel getChannel() {
		return channel;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public long getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public String getPreviewImageUrlLandscape() {
		return previewImageUrlLandscape;
	}

	@Override
	public String getToolbarTitle() {
		return caption;
	}

	public User getUser() {
		return user;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * When includesDataWrapper is true, the fields come from the object under "data". An
	 * exception ends parsing and this is returned.
	 */
	public Moment parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			caption = jObject.optString("caption", "");
			createdAt = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "createdAt"));
			duration = jObject.optLong("duration");
			previewImageUrlLandscape = jObject.optString("previewImageUrlLandscape", "");
			user = jObject.optJSONObject("user") != null
					? new User().parse(jObject.optJSONObject("user"), false, null) : null;
			video = jObject.optJSONObject("video") != null
					? new Video().parse(jObject.optJSONObject("video"), false) : null;
			channel = jObject.optJSONObject("channel") != null
					? new Channel().parse(jObject.optJSONObject("channel"), false) : null;
			parseSocial(jObject);
		} catch (Exception e) {
		}
		return this;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	// Parcelable: the parsed JSON, the channel set since, then the like and comment state.

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJson(dest, json);
		dest.writeValue(channel);
		writeSocial(dest);
	}

	public Moment(Parcel in) {
		parse(readJson(in), false);
		channel = (Channel) in.readValue(Channel.class.getClassLoader());
		readSocial(in);
	}

	public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
		public Moment createFromParcel(Parcel p) {
			return new Moment(p);
		}

		public Moment[] newArray(int size) {
			return new Moment[size];
		}
	};
}
