package com.ralnoria.oss.sdk;

// reply of RalnoriaOSSClient.UploadObject: where PutFileToOSS puts the bytes, and its callback header
public class UploadResult {
	public int result;
	public String access_callback;
	public String access_service_url;

	public void setResult(int result) {
		this.result = result;
	}

	public void setAccess_callback(String access_callback) {
		this.access_callback = access_callback;
	}

	public void setAccess_service_url(String access_service_url) {
		this.access_service_url = access_service_url;
	}
}
