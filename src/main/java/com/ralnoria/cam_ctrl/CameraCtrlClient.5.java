package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera-control HTTP POST calls. Negative results are produced locally; other non-zero
 * values come from the server's "result" field.
 */
public class CameraCtrlClient {
	private String mUserID;
	private String mUserPass;
	private MyCloseableHttpClient mHttpClient;
	private String mSecretKey;
	private String mCountry;

	// negative value: the request was not sent, or sending failed
	// (IOException or ClientProtocolError);
	// reply: 0 (success) or error code (failed)
	public int RequestScanWlan(String camera_id,
			List<WifiDescriptor> mwifiList) {
		String urlstring;
		HttpPost request;
		int re = -10;
		int rety = 3;
		String reply = "";
		String errParagraph = "";

		do {
			urlstring = getUserSysUrl() + "/camera_control/" + camera_id
					+ "/scan_wlan";
			// Holds every attempt's URL, form body and reply. It is logged through MyLogErrRsp
			// only when the final result is non-zero.
			errParagraph += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan urlstring "
					+urlstring);

			request = new HttpPost(urlstring);
			// header
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			// The date is read once, so the signed string and the "timestamp" field carry the same
			// milliseconds. For example, camera "c7" at 12345 ms signs "c712345". Each attempt
			// gets a fresh timestamp and signature.
			String combine = camera_id + Long.toString(date.getTime());
			String signature = "";
			try {
				// The key bytes use the platform default charset. Returns -13 or -11 at once,
				// skipping the retry loop and the error log.
				signature = _compute_signature(combine, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;

			}
			params.add(new BasicNameValuePair("signature", signature));

			CloseableHttpResponse httpResponse = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity entityreq = new UrlEncodedFormEntity(
						params, "UTF-8");
				// UrlEncodedFormEntity is repeatable, so reading it for the log leaves the request
				// body intact.
				errParagraph += "?" + EntityUtils.toString(entityreq) + "\r\n";
				request.setEntity(entityreq);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					// Any IOException, including ClientProtocolException, triggers one immediate
					// resend. A second failure goes to the catches below and counts as one
					// attempt.
					httpResponse = mHttpClient
							.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpResponse = mHttpClient
							.execute(request);
				}

				if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestScanWlan JsonResult " + reply
									);

					// A non-200 status gets the same code as a protocol error, so it is retried
					// like a transport failure.
					re = -10;
				} else {
					// receive reply
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestScanWlan JsonResult " + reply
									);

					JSONObject jObjRsp = new JSONObject(reply);
					re = jObjRsp.getInt("result");

					if (re == 0) {
						JSONArray array = jObjRsp.getJSONArray("wifi_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject wifiJobj = array.getJSONObject(i);

							WifiDescriptor wifi = new WifiDescriptor();
							wifi.setSsid(wifiJobj.getString("ssid"));
							wifi.setBssid(wifiJobj.getString("bssid"));
							wifi.setSignal(wifiJobj.getInt("signal"));
							wifi.setIn_user(wifiJobj.getInt("inuse"));
							wifi.setSecurity(wifiJobj.getInt("security"));

							// The list is only appended to. Entries added before a JSONException
							// stay, and a retried attempt appends again.
							mwifiList.add(wifi);
						}
					}

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally {
				// Runs on every path, including parse errors, so each attempt's response is
				// released before the next one.
				close(entity, request, httpResponse);
			}

			_ProcessResult(re);
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestScanWlan re " + re);
			// Decremented once per attempt. Codes -10, -14 and -15 retry while rety >= 0, giving
			// at most 4 attempts. The listed server codes retry while rety >= 1, giving at most 3.
			rety--;

			// log in again, then retry
			if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
				// sleep 1 second
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// A successful re-login sets rety back to 3. That alone satisfies the loop
				// condition, so another attempt follows whatever its result.
				if (0 == this.RequestLogin(this.mUserID, this.mUserPass,
						mCountry)) {
					rety = 3;
				}

			}

		} while (3 == rety
				|| (
				// IOException, ClientProtocolError or JSON error
						(0 <= rety && (re == -10 || re == -14 || re == -15)))
				|| (0 <= rety - 1 && (re == -1112 || re == -1111
						|| re == -1118 || re == -1123 || re == -1122
						|| re == -1120 || re == -1127 || re == -1128
						|| re == -1124 || re == -1133 || re == -1132
						|| re == -1142 || re == -1141 || re == -1146))); // retry
																			// server-side error codes

		errParagraph += "error: " + re + "\r\n";

		if (re != 0) {
			ValtaBexApplication.MyLogErrRsp(errParagraph);
		}

		return re;
	}

	/**
	 * Uses the same retry, re-login and error-log rules as RequestScanWlan.
	 */
	public int RequestScanRFModule(String camera_id, int rf_switch) {
		String urlstring;
		HttpPost request;
		int re = -10;
		int rety = 3;
		String reply = "";
		String errParagraph = "";

		do {
			urlstring = getUserSysUrl() + "/camera_control/" + camera_id
					+ "/rf_module_scan";
			errParagraph += urlstring;

			request = new HttpPost(urlstring);
			// header
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This request sends only the switch value, without a timestamp or signature.
			params.add(new BasicNameValuePair("switch", Integer
					.toString(rf_switch)));

			CloseableHttpResponse httpResponse = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity entityreq = new UrlEncodedFormEntity(
						params, "UTF-8");
				errParagraph += "?" + EntityUtils.toString(entityreq) + "\r\n";
				request.setEntity(entityreq);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					httpResponse = mHttpClient
							.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpResponse = mHttpClient
							.execute(request);
				}

				if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					re = -10;
				} else {
					// receive reply
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					JSONObject jObjRsp = new JSONObject(reply);
					re = jObjRsp.getInt("result");

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally {
				close(entity, request, httpResponse);
			}

			_ProcessResult(re);
			rety--;

			// log in again, then retry
			if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
				// sleep 1 second
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				if (0 == this.RequestLogin(this.mUserID, this.mUserPass,
						this.mCountry)) {
					rety = 3;
				}

			}

		} while (3 == rety
				|| (
				// IOException, ClientProtocolError or JSON error
						(0 <= rety && (re == -10 || re == -14 || re == -15)))
				|| (0 <= rety - 1 && (re == -1112 || re == -1111
						|| re == -1118 || re == -1123 || re == -1122
						|| re == -1120 || re == -1127 || re == -1128
						|| re == -1124 || re == -1133 || re == -1132
						|| re == -1142 || re == -1141 || re == -1146))); // retry
																			// server-side error codes

		errParagraph += "error: " + re + "\r\n";

		if (re != 0) {
			ValtaBexApplication.MyLogErrRsp(errParagraph);
		}

		return re;
	}

}
