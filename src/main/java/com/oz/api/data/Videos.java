/*
 * Parses each element of the response's "data" array into a Video, reading it without a data
 * wrapper.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of videos built from a successful API response.
 */
public class Videos extends OZPagination {
	private static final String TAG = Videos.class.getSimpleName();

	private ArrayList<Video> videos = new ArrayList<Video>();

	public ArrayList<Video> getVideos() {
		return videos;
	}

	/**
	 * Appends to the list, so repeated calls duplicate; an exception ends the loop but keeps the
	 * earlier videos.
	 */
	public Videos parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					videos.add(new Video().parse(jArray.getJSONObject(i), false));
				}
			}
		} catch (Exception e) {
		}
		return this;
	}
}
