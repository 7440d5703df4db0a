package com.ralnoria.oss.sdk;

import org.json.JSONArray;
import org.json.JSONException;

// reply of RalnoriaOSSClient.QueryUserAuthorizationRecordList: the records of the user's authorizations
public class UserAuthorizationRecordResult {
	public int result;
	public JSONArray authorization_record_list;

	public void setResult(int result) {
		this.result = result;
	}

	public void DataFromJson(String json) throws JSONException {
		authorization_record_list = new JSONArray(json);
	}
}
