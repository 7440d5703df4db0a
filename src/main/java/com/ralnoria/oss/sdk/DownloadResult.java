package com.ralnoria.oss.sdk;

// reply of RalnoriaOSSClient.DownloadObject: the download URL of the object
public class DownloadResult {
	public int result;
	public String url;

	public void setResult(int result) {
		this.result = result;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
