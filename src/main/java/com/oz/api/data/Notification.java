/*
 * Reads one notification object into strings and a time, plus a User for the first actor and a
 * Moment when the JSON embeds them.
 */
package com.oz.api.data;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * An entry of the user's activity feed: who did what and when, and the moment it is about.
 */
public class Notification extends OZObject2 {
	private static final String TAG = Notification.class.getSimpleName();

	private String type;
	private String text;
	private String textMarkdown;
	private Date time;
	private String iconUrl;
	private User firstActor;
	private Moment moment;

	public User getFirstActor() {
		return firstActor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Moment getMoment() {
		return moment;
	}

	public String getText() {
		return text;
	}

	public String getTextMarkdown() {
		return textMarkdown;
	}

	public Date getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	/**
	 * Fields are filled in order. An exception, such as includesDataWrapper with no "data" object,
	 * keeps the fields set before it and still returns this.
	 */
	public Notification parse(JSONObject jObject, boolean includesDataWrapper) {
		try {
			if (includesDataWrapper) {
				jObject = (JSONObject) jObject.get("data");
			}
			type = OZUtil.jsonNullableOptString(jObject, "type");
			text = OZUtil.jsonNullableOptString(jObject, "text");
			textMarkdown = OZUtil.jsonNullableOptString(jObject, "textMarkdown");
			// Null when "time" is absent, empty or in neither format OZDateUtil accepts.
			time = OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "time"));
			iconUrl = OZUtil.jsonNullableOptString(jObject, "iconUrl");
			// Parsed only when present, so a missing "firstActor" or "moment" leaves null rather
			// than an empty object.
			firstActor = jObject.optJSONObject("firstActor") != null
					? new User().parse(jObject.optJSONObject("firstActor"), false, null) : null;
			moment = jObject.optJSONObject("moment") != null
					? new Moment().parse(jObject.optJSONObject("moment"), false) : null;
		} catch (Exception e) {
		}
		return this;
	}
}
