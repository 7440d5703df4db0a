/*
 * Wraps the ch.boye CloseableHttpClient given at construction and hands each request straight to
 * it, returning its response and letting its IOException through.
 */
package my.fun.cam.liveview_0;

import java.io.IOException;

import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;

// HTTP client of the ch.boye clients (ARPSysClient, CameraCtrlClient, doorbellclient)
public class MyCloseableHttpClient {

	private final CloseableHttpClient mClient;

	public MyCloseableHttpClient(CloseableHttpClient client) {
		mClient = client;
	}

	public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}
}
