/*
 * A DefaultHttpClient built on the caller's connection manager and parameters; MyExecute runs a
 * request through the inherited execute and returns its response, letting IOException through.
 */
package my.fun.cam.liveview_0;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

// HTTP client of the org.apache.http clients (UserSysClient, doorbellclient, province centre)
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	public HttpResponse MyExecute(HttpUriRequest request) throws IOException {
		return execute(request);
	}
}
