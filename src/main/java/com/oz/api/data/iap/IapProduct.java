package com.oz.api.data.iap;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A Google Play product the API offers for a video: a channel subscription, a single video or a
 * league pass. productIdentifier is the Google SKU; passType is never null.
 */
public class IapProduct implements Serializable {
	private static final String TAG = IapProduct.class.getSimpleName();

	private String productIdentifier;
	private String title;
	private String description;
	private String passType = "";
	private String videoId;
	private String communityId;
	private String availableInCountry;

	public String getAvailableInCountry() {
		return availableInCountry;
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getDescription() {
		return description;
	}

	public String getPassType() {
		return passType;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoId() {
		return videoId;
	}

	public IapProduct parse(JSONObject jObject) {
		productIdentifier = jObject.optString("productIdentifier", null);
		title = jObject.optString("title", null);
		description = jObject.optString("description", null);
		passType = jObject.optString("passType", "");
		videoId = jObject.optString("videoId", null);
		communityId = jObject.optString("communityId", null);
		availableInCountry = jObject.optString("availableInCountry", null);
		return this;
	}
}
