/*
 * Delivers a list of collections, storing and returning the caller's list reference without
 * copying.
 */
package com.oz.mobile.event;

import com.oz.api.data.Collection;

import java.util.ArrayList;

public class OZUpdateSeriesListEvent {
	private ArrayList<Collection> collections;

	public OZUpdateSeriesListEvent(ArrayList<Collection> collections) {
		this.collections = collections;
	}

	public ArrayList<Collection> getCollections() {
		return collections;
	}
}
