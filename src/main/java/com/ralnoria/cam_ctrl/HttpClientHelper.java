package com.ralnoria.cam_ctrl;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import ch.boye.httpclientandroidlib.conn.ssl.SSLContexts;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;

public class HttpClientHelper {

	// a client with the client certificate of the PKCS#12 stream; a null stream gives a plain client
	public static MyCloseableHttpClient CreateHttpClient(InputStream p12, String password) {
		try {
			HttpClientBuilder builder = HttpClients.custom().setMaxConnPerRoute(20).setMaxConnTotal(50);
			if (p12 != null) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(p12, password == null ? null : password.toCharArray());
				SSLContext ctx = SSLContexts.custom().loadKeyMaterial(ks, password == null ? null : password.toCharArray()).build();
				builder.setSslcontext(ctx);
			}
			return new MyCloseableHttpClient(builder.build());
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "HttpClientHelper", "CreateHttpClient " + e);
			return null;
		}
	}
}
