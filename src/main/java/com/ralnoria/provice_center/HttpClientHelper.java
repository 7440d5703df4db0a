/*
 * Passes the keystore stream and its password straight to the usersysclient helper and returns its
 * client.
 */
package com.ralnoria.provice_center;

import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class HttpClientHelper {

	public static HttpClient CreateHttpClient(InputStream keyStore, String keyPass) {
		return com.ralnoria.usersysclient.HttpClientHelper.CreateHttpClient(keyStore, keyPass);
	}
}
