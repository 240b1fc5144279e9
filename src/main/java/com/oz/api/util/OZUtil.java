package com.oz.api.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers for the models: each returns null when the key is absent or holds JSON null.
 */
public final class OZUtil {
	private static final String TAG = OZUtil.class.getSimpleName();

	private OZUtil() {
	}

	public static String jsonNullableOptString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public static Integer jsonNullableOptInteger(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optInt(key);
	}

	public static Boolean jsonNullableOptBoolean(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optBoolean(key);
	}

	/**
	 * The strings of the array under key; an empty list when it is absent.
	 */
	public static ArrayList<String> jsonStringList(JSONObject json, String key) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
