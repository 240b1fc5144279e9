package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZAPI2;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A video with its channel, collection, links and what the current user may do with it. Strings
 * the screens dereference (posterUrl, contentType, ingestionStatus, the disabled reason) are ""
 * when absent.
 */
public class Video extends OZObject2 implements Parcelable {
	private static final String TAG = Video.class.getSimpleName();

	private JSONObject json;

	private String id;
	private String channelId;
	private String title;
	private String contentType = "";
	private String posterUrl = "";
	private double duration;
	private ArrayList<String> genres = new ArrayList<String>();
	private Metadata metadata = new Metadata();
	private String ingestionStatus = "";
	private boolean isFree;
	private boolean ekstraklasaBypass;
	private String leagueCommunityId;
	private boolean allowMoments;
	private Collection collection;
	private Channel channel;
	private Links links = new Links();
	private UserInfo userInfo = new UserInfo();

	public Video() {
	}

	/**
	 * The API address that grants the stream of a slot (live) or of a video, or "" when the API
	 * base or an id is missing.
	 */
	public String generateStreamUrl(boolean live, String channelId, String id) {
		String base = OZAPI2.getBaseUrl();
		if (base.isEmpty() || channelId == null || id == null) {
			return "";
		}
		return base + "/channels/" + channelId + (live ? "/slots/" : "/videos/") + id + "/stream-url";
	}

	public boolean isAllowMoments() {
		return allowMoments;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getChannelId() {
		return channelId;
	}

	public Collection getCollection() {
		return collection;
	}

	public String getContentType() {
		return contentType;
	}

	public double getDuration() {
		return duration;
	}

	public boolean getEkstraklasaBypass() {
		return ekstraklasaBypass;
	}

	public ArrayList<String> getGenres() {
		return genres;
	}

	public String getId() {
		return id;
	}

	public String getIngestionStatus() {
		return ingestionStatus;
	}

	public boolean getIsFree() {
		return isFree;
	}

	public String getLeagueCommunityId() {
		return leagueCommunityId;
	}

	public Links getLinks() {
		return links;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getTitle() {
		return title;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * When includesDataWrapper is true, the fields come from the object under "data". An embedded
	 * "channel" or "collection" is parsed too. An exception ends parsing and this is returned.
	 */
	public Video parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			channelId = OZUtil.jsonNullableOptString(jObject, "channelId");
			title = OZUtil.jsonNullableOptString(jObject, "title");
			contentType = jObject.optString("contentType", "");
			posterUrl = jObject.optString("posterUrl", "");
			duration = jObject.optDouble("duration", 0);
			genres = OZUtil.jsonStringList(jObject, "genres");
			metadata = new Metadata().parse(jObject.optJSONObject("metadata"));
			ingestionStatus = jObject.optString("ingestionStatus", "");
			isFree = jObject.optBoolean("isFree");
			ekstraklasaBypass = jObject.optBoolean("ekstraklasaBypass");
			leagueCommunityId = OZUtil.jsonNullableOptString(jObject, "leagueCommunityId");
			allowMoments = jObject.optBoolean("allowMoments");
			collection = jObject.optJSONObject("collection") != null
					? new Collection().parse(jObject.optJSONObject("collection"), false) : null;
			channel = jObject.optJSONObject("channel") != null
					? new Channel().parse(jObject.optJSONObject("channel"), false) : null;
			links = new Links().parse(jObject.optJSONObject("links"));
			userInfo = new UserInfo().parse(jObject.optJSONObject("userInfo"));
		} catch (Exception e) {
		}
		return this;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Whether the current user may play the video, why not, and where to resume (seconds).
	 */
	public static class UserInfo {
		private boolean isPlayable;
		private String playbackDisabledReason = "";
		private int position;

		public String getPlaybackDisabledReason() {
			return playbackDisabledReason;
		}

		public int getPosition() {
			return position;
		}

		public boolean isPlayable() {
			return isPlayable;
		}

		UserInfo parse(JSONObject jObject) {
			if (jObject != null) {
				isPlayable = jObject.optBoolean("isPlayable");
				playbackDisabledReason = jObject.optString("playbackDisabledReason", "");
				position = jObject.optInt("position");
			}
			return this;
		}
	}

	// Parcelable: the parsed JSON, then the channel, which callers may have set since.

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJson(dest, json);
		dest.writeValue(channel);
	}

	public Video(Parcel in) {
		parse(readJson(in), false);
		channel = (Channel) in.readValue(Channel.class.getClassLoader());
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel p) {
			return new Video(p);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
