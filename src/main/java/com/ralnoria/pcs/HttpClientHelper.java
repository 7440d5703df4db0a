/*
 * Gets an HttpClient from the usersysclient helper, passing null keystore and password.
 */
package com.ralnoria.pcs;

import org.apache.http.client.HttpClient;

public class HttpClientHelper {

	public static HttpClient getHttpClient() {
		return com.ralnoria.usersysclient.HttpClientHelper.CreateHttpClient(null, null);
	}
}
