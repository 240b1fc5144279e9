package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * A user: the signed-in account with its channels and purchases, or the public part embedded in
 * moments, comments and notifications. avatarUrl is "" when absent; the purchase lists are never
 * null.
 */
public class User extends OZObject2 implements Parcelable {
	private static final String TAG = User.class.getSimpleName();

	private JSONObject json;

	private String id;
	private String email;
	private String username;
	private String firstName;
	private String lastName;
	private String avatarUrl = "";
	private Date termsAgreedAt;
	private boolean latestTermsAgreed;
	private String lastVisitedChannelId;
	private ArrayList<String> channels = new ArrayList<String>();
	private ArrayList<String> purchasedChannels = new ArrayList<String>();
	private ArrayList<String> purchasedVideos = new ArrayList<String>();
	private ArrayList<String> purchasedLeagues = new ArrayList<String>();

	public User() {
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * The ids of the channels the user follows.
	 */
	public ArrayList<String> getChannels() {
		return channels;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLastVisitedChannelId() {
		return lastVisitedChannelId;
	}

	public boolean getLatestTermsAgreed() {
		return latestTermsAgreed;
	}

	public ArrayList<String> getPurchasedChannels() {
		return purchasedChannels;
	}

	public ArrayList<String> getPurchasedLeagues() {
		return purchasedLeagues;
	}

	public ArrayList<String> getPurchasedVideos() {
		return purchasedVideos;
	}

	public Date getTermsAgreedAt() {
		return termsAgreedAt;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * When includesDataWrapper is true, the fields come from the object under "data". The API
	 * embeds everything a user needs, so included (other resources of the response) is not read;
	 * callers pass null. An exception ends parsing and this is returned.
	 */
	public User parse(JSONObject jObject, boolean includesDataWrapper, JSONObject included) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			email = OZUtil.jsonNullableOptString(jObject, "email");
			username = OZUtil.jsonNullableOptString(jObject, "username");
			firstName = OZUtil.jsonNullableOptString(jObject, "firstName");
			lastName = OZUtil.jsonNullableOptString(jObject, "lastName");
			avatarUrl = jObject.optString("avatarUrl", "");
			termsAgreedAt = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "termsAgreedAt"));
			latestTermsAgreed = jObject.optBoolean("latestTermsAgreed");
			lastVisitedChannelId = OZUtil.jsonNullableOptString(jObject, "lastVisitedChannelId");
			channels = OZUtil.jsonStringList(jObject, "channels");
			purchasedChannels = OZUtil.jsonStringList(jObject, "purchasedChannels");
			purchasedVideos = OZUtil.jsonStringList(jObject, "purchasedVideos");
			purchasedLeagues = OZUtil.jsonStringList(jObject, "purchasedLeagues");
		} catch (Exception e) {
		}
		return this;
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

	public User(Parcel in) {
		parse(readJson(in), false, null);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel p) {
			return new User(p);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
