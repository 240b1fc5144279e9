package com.oz.api.data;

import org.json.JSONObject;

/**
 * One entry of a channel's browse list: either a video or a collection.
 */
public class CombinedVideoObject extends OZObject2 {
	private static final String TAG = CombinedVideoObject.class.getSimpleName();

	private Video video;
	private Collection collection;

	public Collection getCollection() {
		return collection;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * Reads {"video":{...}} or {"collection":{...}}.
	 */
	public CombinedVideoObject parse(JSONObject jObject) {
		try {
			if (jObject.optJSONObject("video") != null) {
				video = new Video().parse(jObject.getJSONObject("video"), false);
			} else if (jObject.optJSONObject("collection") != null) {
				collection = new Collection().parse(jObject.getJSONObject("collection"), false);
			}
		} catch (Exception e) {
		}
		return this;
	}
}
