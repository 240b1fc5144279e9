/*
 * Models a post read from JSON: its id, title, message and creation time, with the title returned
 * by getToolbarTitle.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * A channel's post that users like and comment on.
 */
public class Post extends OZSocialObject {
	private static final String TAG = Post.class.getSimpleName();

	/**
	 * The object parse last read, and all that writeToParcel sends of it; an unparsed Post writes
	 * null.
	 */
	private JSONObject json;

	private String id;
	private String title;
	private String message;
	private Date createdAt;

	public Post() {
	}

	public String getId() {
		return id;
	}

	@Override
	public String getToolbarTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Post parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			json = jObject;
			id = OZUtil.jsonNullableOptString(jObject, "id");
			title = OZUtil.jsonNullableOptString(jObject, "title");
			message = OZUtil.jsonNullableOptString(jObject, "message");
			createdAt = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "createdAt"));
			// Runs last, so an earlier exception skips it and the counts and like keep their
			// previous values.
			parseSocial(jObject);
		} catch (Exception e) {
		}
		return this;
	}

	// Parcelable: the parsed JSON, then the like and comment state.

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJson(dest, json);
		writeSocial(dest);
	}

	public Post(Parcel in) {
		parse(readJson(in), false);
		// Must follow parse: parse sets counts from the stored JSON, and these reads overwrite
		// them with the parcelled values, which a like may have changed.
		readSocial(in);
	}

	public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
		public Post createFromParcel(Parcel p) {
			return new Post(p);
		}

		public Post[] newArray(int size) {
			return new Post[size];
		}
	};
}
