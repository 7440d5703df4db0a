/*
 * Builds a pooled HTTP client for plain http on port 80 and https on port 443, presenting a client
 * certificate from a PKCS#12 stream when one is given. Any failure while loading the store or
 * building a factory is logged and becomes a null return, so callers must check for null.
 */
package com.ralnoria.usersysclient;

import java.io.InputStream;
import java.security.KeyStore;

import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;

public class HttpClientHelper {

	// a client with the client certificate of the PKCS#12 stream; a null stream gives a plain client
	public static MyHttpClient CreateHttpClient(InputStream keyStore, String keyStorePass) {
		try {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			if (keyStore != null) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				// A null password loads the store with a null password array instead of failing on
				// the conversion.
				ks.load(keyStore, keyStorePass == null ? null : keyStorePass.toCharArray());
				// The same password opens the store and unlocks its private key.
				registry.register(new Scheme("https", 443, new SSLSocketFactory(ks, keyStorePass)));
			} else {
				registry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
			}
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
			// Up to 20 connections to any one host and 50 in all, so a 21st parallel request to
			// the same server waits for a free connection.
			manager.setDefaultMaxPerRoute(20);
			manager.setMaxTotal(50);
			return new MyHttpClient(manager, new BasicHttpParams());
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "HttpClientHelper", "CreateHttpClient " + e);
			return null;
		}
	}
}
