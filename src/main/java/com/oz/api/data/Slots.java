/*
 * Collects one Slot per element of a successful response's "data" array, in array order.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of schedule slots built from an API response.
 */
public class Slots extends OZPagination {
	private static final String TAG = Slots.class.getSimpleName();

	private ArrayList<Slot> slots = new ArrayList<Slot>();

	public ArrayList<Slot> getSlots() {
		return slots;
	}

	/**
	 * Calls append to the list. A failed response adds nothing, and an exception keeps the slots
	 * parsed before it.
	 */
	public Slots parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					slots.add(new Slot().parse(jArray.getJSONObject(i), false));
				}
			}
		} catch (Exception e) {
		}
		return this;
	}
}
