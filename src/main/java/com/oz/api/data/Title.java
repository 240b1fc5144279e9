package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * A feed title in plain text and in markdown.
 */
public class Title {
	private static final String TAG = Title.class.getSimpleName();

	private String plain;
	private String markdown;

	public String getMarkdown() {
		return markdown;
	}

	public String getPlain() {
		return plain;
	}

	public Title parse(JSONObject jObject) {
		try {
			plain = OZUtil.jsonNullableOptString(jObject, "plain");
			markdown = OZUtil.jsonNullableOptString(jObject, "markdown");
		} catch (Exception e) {
		}
		return this;
	}
}
