/*
 * Reads a success flag from an in-app status response, looking at the top level first and then
 * inside data.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import org.json.JSONObject;

public class InAppStatusResponse {
	private static final String TAG = "InAppStatusResponse";

	private int code;
	private String errorMessage;
	private boolean status;

	/**
	 * Returns null when neither location holds a boolean success or any lookup throws. A top-level
	 * success that is JSON null falls through to data.success. code and errorMessage are never set
	 * here.
	 */
	public static InAppStatusResponse parse(OZResponseData response) {
		JSONObject jObject = response.getJsonData();
		InAppStatusResponse inAppStatusResponse = null;
	
		try {
			if (!jObject.isNull("success")) {
	            boolean s = jObject.getBoolean("success");
	            inAppStatusResponse = new InAppStatusResponse();
	            inAppStatusResponse.setStatus(s);
			} else {			
				jObject = (JSONObject)jObject.get("data");
	            boolean s = jObject.getBoolean("success");
	            inAppStatusResponse = new InAppStatusResponse();
	            inAppStatusResponse.setStatus(s);
			}
		} catch(Exception e) {
        }
        
        return inAppStatusResponse;
	}
	
	public int getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean isStatus() {
		return status;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
