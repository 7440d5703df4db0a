/*
 * Holder for a token reply: result code, access and refresh tokens and expire_in, each set as
 * given by its setter with no check.
 */
package com.ralnoria.oss.sdk;

// reply of RalnoriaOSSClient.GetAccessToken / RefreshAccessToken
public class TokenResult {
	public int result;
	public String access_token;
	public String refresh_token;
	public int expire_in;

	public void setResult(int result) {
		this.result = result;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setExpire_in(int expire_in) {
		this.expire_in = expire_in;
	}
}
