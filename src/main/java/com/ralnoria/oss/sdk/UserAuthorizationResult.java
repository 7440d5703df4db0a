/*
 * Holds a result code and an authorization list parsed from JSON array text; a JSONException
 * leaves the previous list in place.
 */
package com.ralnoria.oss.sdk;

import org.json.JSONArray;
import org.json.JSONException;

// reply of RalnoriaOSSClient.QueryUserAuthorizationList: the user's authorizations
public class UserAuthorizationResult {
	public int result;
	public JSONArray authorization_list;

	public void setResult(int result) {
		this.result = result;
	}

	public void DataFromJson(String json) throws JSONException {
		authorization_list = new JSONArray(json);
	}
}
