package com.oz.api.data;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * Base of every object the API returns. The models that are Parcelable travel as the JSON they
 * were parsed from, so a parcel gives back what parse read.
 */
public abstract class OZObject2 {

	protected static void writeJson(Parcel out, JSONObject json) {
		out.writeString(json != null ? json.toString() : null);
	}

	/**
	 * An empty object when the parcel held none.
	 */
	protected static JSONObject readJson(Parcel in) {
		try {
			return new JSONObject(in.readString());
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
