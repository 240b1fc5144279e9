package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * A video's descriptive metadata. The description is "" when the API sends none.
 */
public class Metadata {
	private static final String TAG = Metadata.class.getSimpleName();

	private String description = "";

	public String getDescription() {
		return description;
	}

	public Metadata parse(JSONObject jObject) {
		try {
			String text = OZUtil.jsonNullableOptString(jObject, "description");
			description = text != null ? text : "";
		} catch (Exception e) {
		}
		return this;
	}
}
