package com.oz.api;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/**
 * One API response: its status (the HTTP code, and the body as the error text when the code is
 * not 2xx), the body as JSON and a message to show when the call failed.
 */
public class OZResponseData {
	private static final String TAG = OZResponseData.class.getSimpleName();

	private final AjaxStatus status;
	private final JSONObject jsonData;
	private final String errorMessage;

	/**
	 * code is the HTTP status, or AjaxStatus.NETWORK_ERROR when no answer came. body may be null
	 * or not JSON; getJsonData() is then an empty object.
	 */
	public OZResponseData(int code, String reason, String body) {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
		}
		boolean success = code >= 200 && code < 300;
		this.status = new Status(code, reason, success ? null : body);
		this.jsonData = json;
		String message = json.optString("message");
		if (message.isEmpty()) {
			message = reason != null && !reason.isEmpty() ? reason : "Request failed (" + code + ")";
		}
		this.errorMessage = message;
	}

	/**
	 * The body's "message", else the HTTP reason phrase, else a generic text. Never null or empty.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Never null: an empty object when the body was missing or not JSON.
	 */
	public JSONObject getJsonData() {
		return jsonData;
	}

	public AjaxStatus getStatus() {
		return status;
	}

	public boolean isSuccessResponse() {
		return status.getCode() >= 200 && status.getCode() < 300;
	}

	/** AjaxStatus keeps its error text setter protected. */
	private static class Status extends AjaxStatus {
		Status(int code, String reason, String error) {
			super(code, reason);
			error(error);
		}
	}
}
