package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of the signed-in user's notifications; on a failed response the list stays empty and
 * getError() describes the failure.
 */
public class Notifications extends OZPagination {
	private static final String TAG = Notifications.class.getSimpleName();

	private ArrayList<Notification> notifications = new ArrayList<Notification>();
	private OZError error;

	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	public OZError getError() {
		return error;
	}

	public Notifications parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					notifications.add(new Notification().parse(jArray.getJSONObject(i), false));
				}
			} else {
				error = errorOf(response);
			}
		} catch (Exception e) {
		}
		return this;
	}
}
