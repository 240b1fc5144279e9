/*
 * Turns the "data" array of a successful response into Moment objects, kept in array order.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of moments built from an API response.
 */
public class Moments extends OZPagination {
	private static final String TAG = Moments.class.getSimpleName();

	private ArrayList<Moment> moments = new ArrayList<Moment>();

	public ArrayList<Moment> getMoments() {
		return moments;
	}

	/**
	 * Appends, so a repeat call duplicates; an exception stops the loop but keeps earlier items,
	 * and a failed response adds none.
	 */
	public Moments parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					moments.add(new Moment().parse(jArray.getJSONObject(i), false));
				}
			}
		} catch (Exception e) {
		}
		return this;
	}
}
