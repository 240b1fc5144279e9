package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of a channel's browse list built from an API response. On a failed response the list
 * stays empty and getError() describes the failure.
 */
public class CombinedVideoObjects extends OZPagination {
	private static final String TAG = CombinedVideoObjects.class.getSimpleName();

	private ArrayList<CombinedVideoObject> objects = new ArrayList<CombinedVideoObject>();
	private OZError error;

	public OZError getError() {
		return error;
	}

	public ArrayList<CombinedVideoObject> getObjects() {
		return objects;
	}

	public CombinedVideoObjects parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					objects.add(new CombinedVideoObject().parse(jArray.getJSONObject(i)));
				}
			} else {
				error = errorOf(response);
			}
		} catch (Exception e) {
		}
		return this;
	}
}
