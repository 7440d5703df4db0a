/*
 * Delegates to the camera-control helper, so this package gets its closeable client without
 * building one itself.
 */
package com.ralnoria.usersysclient;

import java.io.InputStream;

import my.fun.cam.liveview_0.MyCloseableHttpClient;

public class HttpClientHelperGet {

	public static MyCloseableHttpClient CreateHttpClient(InputStream keyStore, String keyStorePass) {
		return com.ralnoria.cam_ctrl.HttpClientHelper.CreateHttpClient(keyStore, keyStorePass);
	}
}
