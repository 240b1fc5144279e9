package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * The HLS master playlist URL the API grants for one video or slot.
 */
public class StreamUrl extends OZObject2 {
	private static final String TAG = StreamUrl.class.getSimpleName();

	private String url;

	public String getUrl() {
		return url;
	}

	public StreamUrl parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			url = OZUtil.jsonNullableOptString(jObject, "url");
		} catch (Exception e) {
		}
		return this;
	}
}
