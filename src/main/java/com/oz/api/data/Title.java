/*
 * Holds one string, read from "plain" by parse or set directly.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * A feed title in plain text.
 */
public class Title {
	private static final String TAG = Title.class.getSimpleName();

	private String plain;

	public String getPlain() {
		return plain;
	}

	/**
	 * plain becomes null when the key is absent or JSON null.
	 */
	public Title parse(JSONObject jObject) {
		try {
			plain = OZUtil.jsonNullableOptString(jObject, "plain");
		} catch (Exception e) {
		}
		return this;
	}

	public void setPlain(String plain) {
		this.plain = plain;
	}
}
