/*
 * Holds one channel decoded from API JSON and passes it between Android components as that same
 * JSON. parse unwraps the optional "data" object, keeps the object it read, and fills each field
 * from it. writeToParcel writes only that kept object, and the Parcel constructor runs parse on it
 * again, so a receiver's fields are whatever parse derives from the stored JSON.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A channel (club or studio) with its branding, price, links and what the current user may do in
 * it. Strings the screens dereference (statsUrl, description) are "" when absent.
 */
public class Channel extends OZObject2 implements Parcelable {
	private static final String TAG = Channel.class.getSimpleName();

	/**
	 * The object parse last read, after any "data" unwrapping; writeToParcel stores only this, and
	 * the receiver rebuilds every field from it.
	 */
	private JSONObject json;

	private String id;
	private String name;
	private String slug;
	private String description = "";
	private String callToActionHeadline;
	private String brandColor;
	private String iconUrl;
	private String posterUrl;
	private String statsUrl = "";
	private String showcaseVideoId;
	private ArrayList<String> genres = new ArrayList<String>();
	private ArrayList<String> tags = new ArrayList<String>();
	private boolean freeVod;
	/**
	 * links, userInfo and price start as empty objects, so their getters return non-null on a
	 * Channel that was never parsed; parse then replaces each one.
	 */
	private Links links = new Links();
	private UserInfo userInfo = new UserInfo();
	private Price price = new Price();

	public Channel() {
	}

	public String getBrandColor() {
		return brandColor;
	}

	public String getCallToActionHeadline() {
		return callToActionHeadline;
	}

	public String getDescription() {
		return description;
	}

	public boolean getFreeVod() {
		return freeVod;
	}

	public ArrayList<String> getGenres() {
		return genres;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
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

	public Price getPrice() {
		return price;
	}

	public String getShowcaseVideoId() {
		return showcaseVideoId;
	}

	public String getSlug() {
		return slug;
	}

	public String getStatsUrl() {
		return statsUrl;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * When includesDataWrapper is true, the fields come from the object under "data". An
	 * exception ends parsing and this is still returned.
	 */
	public Channel parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				// A missing or non-object "data" throws here, before json or any field changes, so
				// the Channel keeps its earlier state.
				jObject = (JSONObject) jObject.get("data");
			}
			// json is stored before the fields, so it holds the whole object even when a later
			// line throws and leaves the remaining fields at their previous values.
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			name = OZUtil.jsonNullableOptString(jObject, "name");
			slug = OZUtil.jsonNullableOptString(jObject, "slug");
			description = jObject.optString("description", "");
			callToActionHeadline = OZUtil.jsonNullableOptString(jObject, "callToActionHeadline");
			brandColor = OZUtil.jsonNullableOptString(jObject, "brandColor");
			iconUrl = OZUtil.jsonNullableOptString(jObject, "iconUrl");
			posterUrl = OZUtil.jsonNullableOptString(jObject, "posterUrl");
			statsUrl = jObject.optString("statsUrl", "");
			showcaseVideoId = OZUtil.jsonNullableOptString(jObject, "showcaseVideoId");
			genres = OZUtil.jsonStringList(jObject, "genres");
			tags = OZUtil.jsonStringList(jObject, "tags");
			// optBoolean yields false when freeVod is absent.
			freeVod = jObject.optBoolean("freeVod");
			links = new Links().parse(jObject.optJSONObject("links"));
			userInfo = new UserInfo().parse(jObject.optJSONObject("userInfo"));
			price = new Price().parse(jObject.optJSONObject("price"));
		} catch (Exception e) {
		}
		return this;
	}

	/**
	 * What the current user may do in the channel.
	 */
	public static class UserInfo {
		private boolean isPurchased;
		private boolean isPlayable;

		public boolean isPlayable() {
			return isPlayable;
		}

		public boolean isPurchased() {
			return isPurchased;
		}

		/**
		 * A null object leaves both flags false, so a channel sent without userInfo reads as
		 * neither purchased nor playable.
		 */
		UserInfo parse(JSONObject jObject) {
			if (jObject != null) {
				isPurchased = jObject.optBoolean("isPurchased");
				isPlayable = jObject.optBoolean("isPlayable");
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

	public Channel(Parcel in) {
		// The parcel holds the already unwrapped object, hence false; passing true would look for
		// a nested "data", throw, and leave every field at its default.
		parse(readJson(in), false);
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		public Channel createFromParcel(Parcel p) {
			return new Channel(p);
		}

		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
