package com.oz.api.data.iap;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The API's answer to a product query: {"data":{"canPlay":..,"iapProducts":[..]}}.
 */
public class IapProductsResponse implements Serializable {
	private static final String TAG = IapProductsResponse.class.getSimpleName();

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Returns null when the response has no "data" object.
	 */
	public static IapProductsResponse parse(JSONObject jObject) {
		JSONObject jData = jObject.optJSONObject("data");
		if (jData == null) {
			return null;
		}
		IapProductsResponse response = new IapProductsResponse();
		response.data = new Data().parse(jData);
		return response;
	}
}
