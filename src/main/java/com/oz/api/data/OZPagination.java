package com.oz.api.data;

import com.oz.api.OZResponseData;

import org.json.JSONObject;

/**
 * Base of the paged lists the API returns. A failed response becomes an OZError with the HTTP
 * status and the body's "code".
 */
public abstract class OZPagination {

	protected static OZError errorOf(OZResponseData response) {
		OZError error = new OZError();
		error.setStatusCode(response.getStatus().getCode());
		try {
			error.setErrorCode(new JSONObject(response.getStatus().getError()).optString("code"));
		} catch (Exception e) {
		}
		return error;
	}
}
