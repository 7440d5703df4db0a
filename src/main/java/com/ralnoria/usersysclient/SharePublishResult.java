/*
 * Holds the result code of publishing a share with the share_id and token it returned; only result
 * has a getter.
 */
package com.ralnoria.usersysclient;

// answer to publishing a live share
public class SharePublishResult {
	public int result;
	public int share_id;
	public String token;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
