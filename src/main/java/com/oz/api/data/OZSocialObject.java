package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Base of what users like and comment on (moments and posts): the counts in getMeta() and the
 * current user's like in getUserInfo(). Both change on the screen after a like, so they are
 * parcelled after the JSON.
 */
public abstract class OZSocialObject extends OZObject2 implements Parcelable {

	private Meta meta = new Meta();
	private UserInfo userInfo = new UserInfo();

	public Meta getMeta() {
		return meta;
	}

	/**
	 * The title of the comments screen opened for this object.
	 */
	public abstract String getToolbarTitle();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	protected void parseSocial(JSONObject jObject) {
		JSONObject jMeta = jObject.optJSONObject("meta");
		if (jMeta != null) {
			meta.setNumberOfLikes(jMeta.optInt("numberOfLikes"));
			meta.setNumberOfComments(jMeta.optInt("numberOfComments"));
		}
		JSONObject jUserInfo = jObject.optJSONObject("userInfo");
		if (jUserInfo != null) {
			userInfo.setLiked(jUserInfo.optBoolean("isLiked"));
		}
	}

	protected void writeSocial(Parcel dest) {
		dest.writeInt(meta.getNumberOfLikes());
		dest.writeInt(meta.getNumberOfComments());
		dest.writeInt(userInfo.isLiked() ? 1 : 0);
	}

	protected void readSocial(Parcel in) {
		meta.setNumberOfLikes(in.readInt());
		meta.setNumberOfComments(in.readInt());
		userInfo.setLiked(in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Like and comment counts.
	 */
	public static class Meta {
		private int numberOfLikes;
		private int numberOfComments;

		public int getNumberOfComments() {
			return numberOfComments;
		}

		public int getNumberOfLikes() {
			return numberOfLikes;
		}

		public void setNumberOfComments(int numberOfComments) {
			this.numberOfComments = numberOfComments;
		}

		public void setNumberOfLikes(int numberOfLikes) {
			this.numberOfLikes = numberOfLikes;
		}
	}

	/**
	 * Whether the current user likes the object.
	 */
	public static class UserInfo {
		private boolean liked;

		public boolean isLiked() {
			return liked;
		}

		public void setLiked(boolean liked) {
			this.liked = liked;
		}
	}
}
