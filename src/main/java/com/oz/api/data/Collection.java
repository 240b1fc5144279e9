/*
 * Holds a video collection parsed from API JSON, plus a Channel that callers attach with
 * setChannel because parse reads no channel. Parcelling writes the kept JSON and then the channel,
 * and the Parcel constructor re-parses the JSON and reads the channel back in that same order.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * A collection of videos, such as the episodes of a series, with the channel it is shown in.
 */
public class Collection extends OZObject2 implements Parcelable {
	private static final String TAG = Collection.class.getSimpleName();

	private JSONObject json;

	private String name;
	private String posterUrl;
	/**
	 * Unlike Channel's links, this stays null until parse reaches it.
	 */
	private Links links;
	private Channel channel;

	public Collection() {
	}

	public Channel getChannel() {
		return channel;
	}

	public Links getLinks() {
		return links;
	}

	public String getName() {
		return name;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public Collection parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				// A missing or non-object "data" throws here, so json and every field keep their
				// earlier values.
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			name = OZUtil.jsonNullableOptString(jObject, "name");
			posterUrl = OZUtil.jsonNullableOptString(jObject, "posterUrl");
			links = new Links().parse(jObject.optJSONObject("links"));
		} catch (Exception e) {
		}
		return this;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	// Parcelable: the parsed JSON, then the channel set on it.

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJson(dest, json);
		dest.writeValue(channel);
	}

	public Collection(Parcel in) {
		parse(readJson(in), false);
		// This read must follow the JSON read to match the write order; the Channel class loader
		// lets readValue find Channel.CREATOR.
		channel = (Channel) in.readValue(Channel.class.getClassLoader());
	}

	public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
		public Collection createFromParcel(Parcel p) {
			return new Collection(p);
		}

		public Collection[] newArray(int size) {
			return new Collection[size];
		}
	};
}
