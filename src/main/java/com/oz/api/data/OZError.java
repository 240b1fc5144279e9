package com.oz.api.data;

/**
 * Why a list call failed: the HTTP status and the "code" of the error body.
 */
public class OZError {
	private static final String TAG = OZError.class.getSimpleName();

	private int statusCode;
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
