/*
 * Parses the data object of a product answer into a nullable play flag and one IapProduct per
 * array element.
 */
package com.oz.api.data.iap;

import com.oz.api.util.OZUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products offered for a video and whether the user may already play it.
 */
public class Data implements Serializable {
	private static final String TAG = Data.class.getSimpleName();

	private Boolean canPlay;
	private List<IapProduct> iapProducts = new ArrayList<IapProduct>();

	public Boolean getCanPlay() {
		return canPlay;
	}

	public List<IapProduct> getIapProducts() {
		return iapProducts;
	}

	public Data parse(JSONObject jObject) {
		// Null, not false, when "canPlay" is absent or JSON null.
		canPlay = OZUtil.jsonNullableOptBoolean(jObject, "canPlay");
		JSONArray jArray = jObject.optJSONArray("iapProducts");
		// A missing array adds nothing. Products are appended, so parsing twice into one Data
		// lists them twice.
		for (int i = 0; jArray != null && i < jArray.length(); i++) {
			iapProducts.add(new IapProduct().parse(jArray.optJSONObject(i)));
		}
		return this;
	}

	public void setIapProducts(List<IapProduct> iapProducts) {
		this.iapProducts = iapProducts;
	}
}
