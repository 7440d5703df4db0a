package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the camera control web service.
 */
public class CameraCtrlClient {
	/**
	 * Replaced by the user id returned from a successful SSO login.
	 */
	private String mUserID;
	/**
	 * Used with mUserID and mCountry when a media request logs in again.
	 */
	private String mUserPass;
	private String mSecretKey; // returned by login

	private MyCloseableHttpClient mHttpClient;
	private String mCountry;

	/**
	 * This method use service_ticket to authentication with the server.
	 * 
	 * @param service_ticket
	 *            ticket issued by the single sign-on service
	 * @return response code. 0 for normal success; otherwise refers to server
	 *         code or internal error code.
	 */
	public int RequestLoginSSO(String service_ticket) {
		int rt;

		CloseableHttpResponse res = null;
		UrlEncodedFormEntity postNameValue = null;
		String getLocation = null;
		String log = "";

		// The loop condition decrements circleTime before testing it, so 3 allows up to four
		// attempts on -10, -14 or -15, while the listed server codes are repeated only when
		// circleTime is still 2, that is once.
		int circleTime = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/loginSSO";
			log += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO urlstring " + urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			res = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("service_ticket",
							service_ticket));
			try {
				postNameValue = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
				// the ticket is a credential and is kept out of the error log
				log += "?service_ticket=***" + "\r\n";
				httpPost.setEntity(postNameValue);
				// Timeouts are in milliseconds: 10 s to connect, 30 s for socket reads and 30 s to
				// get a pooled connection.
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build());
				try {
					// An IOException here gets one immediate re-send; a second failure reaches the
					// outer catch as -14 and counts as one loop attempt.
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (200 != res.getStatusLine().getStatusCode()) { // HTTP 200
																	// OK
					httpEntity = res.getEntity();
					getLocation = EntityUtils.toString(httpEntity);
					// The parsed reply is not used, but a non-JSON error body throws here and ends
					// as -15 rather than -10; both codes are retried.
					JSONObject json = new JSONObject(getLocation);
					log += getLocation + "\r\n";

					rt = -10;
				} else {
					// Read response
					httpEntity = res.getEntity();
					getLocation = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(getLocation);
					log += getLocation + "\r\n";
					rt = json.getInt("result");
					if (rt == 0) {
						// RequestLogout signs with this key, so it needs a successful login first;
						// while the key is null, getBytes there throws a NullPointerException.
						mSecretKey = json.getString("secret_key");
						mUserID = json.getString("user_id");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}
			this._ProcessResult(rt);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO re " + rt);
			// retry on connection, IO and JSON errors; on server dispatch
			// errors only during the first attempt
		} while (((--circleTime >= 0) && ((rt == -10)
				|| (rt == -14) || (rt == -15))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146))));

		// The log gathers the URL and reply of every attempt and is reported only when the last
		// code is not 0.
		log += "error: " + rt + "\r\n";
		if (rt != 0) {
			ValtaBexApplication.MyLogErrRsp(log);
		}

		return rt;
	}

	/**
	 * This method log the current client out of the camera control service.
	 * 
	 * @return response code. 0 for normal success; otherwise refers to server
	 *         code or internal error code.
	 */
	public int RequestLogout() {
		int rt;

		int circleTime = 3;
		CloseableHttpResponse res = null;
		UrlEncodedFormEntity postNameValue = null;
		String signature = "";
		String log = "";

		do {
			String urlstring = this.getUserSysUrl() + "/logout";
			log += urlstring;
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			res = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The timestamp is taken per attempt, so every retry is signed afresh.
			long timestamp = new Date().getTime();

			nameValuePairs.add(new BasicNameValuePair("timestamp", Long
					.toString(timestamp)));
			// signature
			try {
				signature = this._compute_signature(Long.toString(timestamp),
						this.mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				// Signing errors return at once, skipping both the retries and the error log.
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			nameValuePairs.add(new BasicNameValuePair("signature", signature));

			try {
				postNameValue = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
				// Reading the form entity for the log does not consume it, since a URL-encoded
				// form entity is repeatable.
				log += "?" + EntityUtils.toString(postNameValue) + "\r\n";
				httpPost.setEntity(postNameValue);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build());
				try {
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (200 != res.getStatusLine().getStatusCode()) { // HTTP 200
																	// OK
					httpEntity = res.getEntity();
					String getLocation = EntityUtils.toString(httpEntity);
					log += getLocation + "\r\n";
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", getLocation);
					rt = -10;
				} else {
					// Read response
					httpEntity = res.getEntity();
					String getLocation = EntityUtils.toString(httpEntity);
					log += getLocation + "\r\n";
					JSONObject json = new JSONObject(getLocation);
					rt = json.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}
			this._ProcessResult(rt);
			// retry on connection, IO and JSON errors; on server dispatch
			// errors only during the first attempt
		} while (((--circleTime >= 0) && ((rt == -10)
				|| (rt == -14) || (rt == -15))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146))));

		log += "error: " + rt + "\r\n";
		if (rt != 0) {
			ValtaBexApplication.MyLogErrRsp(log);
		}

		return rt;
	}

	/**
	 * This method reads the media parameters of a camera stream.
	 * 
	 * @param cameid
	 *            camera id
	 * @param channel
	 *            camera channel
	 * @param stream_type
	 *            stream type
	 * @return media parameters; its result is 0 for normal success, otherwise
	 *         it refers to server code or internal error code.
	 */
	public MediaParamResult RequestGetCameraMedisParam(String cameid,
			int channel, int stream_type) {
		int rt;

		int circleTime = 3;
		// One result object serves all attempts: setResult replaces the code each time, but media
		// fields keep whatever the last parse set, so callers check the result first.
		MediaParamResult paramResult = new MediaParamResult();
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + cameid + "/media_params";
			urlstring = urlstring + "?channel=" + String.valueOf(channel);
			urlstring = urlstring + "&stream_type=" + String.valueOf(stream_type);
			// Channel and stream type are integers, so the query needs no escaping.
			HttpGet httpPost = new HttpGet(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			CloseableHttpResponse res = null;
			HttpEntity httpEntity = null;

			try {
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build());
				try {
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (200 != res.getStatusLine().getStatusCode()) {
					httpEntity = res.getEntity();
					String result = EntityUtils.toString(httpEntity);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + res.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + result);
					rt = -10;
				} else {
					httpEntity = res.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(result);
					// Media fields are read even for a non-zero result, so a reply without them
					// replaces the server code with -15.
					rt = json.getInt("result");
					paramResult.setAudio_input(json.getInt("audio_input"));
					paramResult.setBitrate(json.getInt("bitrate"));
					paramResult.setDevice_id(json.getLong("device_id"));
					paramResult.setFrame_rate(json.getInt("frame_rate"));
					paramResult.setFrame_size(json.getInt("frame_size"));
					paramResult.setRate_type(json.getInt("rate_type"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}

			this._ProcessResult(rt);
			paramResult.setResult(rt);
			// Counted as in the other methods: up to four attempts on -10, -14 or -15 and one
			// repeat on the listed server codes.
			circleTime--;

			// camera side errors: log in again and restart the retries on success
			if (rt == -1113
					|| rt == -1114
					|| rt == -1116
					|| rt == -1117) {
				try {
					// Waits one second before logging in again with the stored user, password and
					// country.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int rt1 = RequestLogin(mUserID, mUserPass, mCountry);
				if (rt1 == 0) {
					// Setting circleTime back to 3 by itself keeps the loop going for a fresh
					// round of attempts.
					circleTime = 3;
				}
			}
		} while (circleTime == 3
				|| ((circleTime >= 0) && ((rt == -10)
						|| (rt == -14) || (rt == -15)))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146)));

		return paramResult;
	}
}
