/*
 * Holds a result code plus parsed JSON: one object's metadata or a list of objects, each set by
 * its own parse method.
 */
package com.ralnoria.oss.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// reply of RalnoriaOSSClient.GetObjectMeta (object_info) and ListDirectoryObject (object_list)
public class ObjectMetaResult {
	public int result;
	public JSONObject object_info;
	public JSONArray object_list;

	public void setResult(int result) {
		this.result = result;
	}

	public void ObjectMetaFromJson(String json) throws JSONException {
		object_info = new JSONObject(json);
	}

	/**
	 * On malformed text the JSONException leaves object_list unchanged.
	 */
	public void ObjectMetaListFromJson(String json) throws JSONException {
		object_list = new JSONArray(json);
	}
}
