package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP endpoints. Every request method follows one pattern. It posts a
 * form to getUserSysUrl() plus a path and parses the JSON reply. Failures map to local codes: -12
 * for encoding, -10 for a protocol error or non-200 status, -14 for an I/O failure, -15 for
 * unparsable JSON. It retries, and on -113 or -114 it logs in again. A return of 0 is success; any
 * other value is the server's "result" or one of these local codes.
 */
public class UserSysClient {

	/**
	 * These four fields are passed to RequestUserLogin2 whenever any request method re-logs in.
	 */
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;
	private MyHttpClient mHttpClient = null;
	private HttpRequestBase mCurrentRequest = null;

	/**
	 * offset and count are always sent. A level of -1, a null deviceId or a null msgCodes leaves
	 * its field out. msgList must be non-null.
	 */
	public int Request_query_system_notification2(int offset, int count,
			int level, String msgCodes, String deviceId, List<String> msgList) {
		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/user_system_msg_query2.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "NList "
					+ "Request_query_system_notification2" + " " + urlstring
					+ " " + offset + " " + count + " " + level + " " + deviceId
					+ " " + msgCodes);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

			// -1 means all levels
			if (level != -1) {
				pairs.add(new BasicNameValuePair("level", String.valueOf(level)));
			}

			if (deviceId != null) {
				pairs.add(new BasicNameValuePair("device_id", deviceId));
			}
			if (msgCodes != null) {
				pairs.add(new BasicNameValuePair("msg_codes", msgCodes));
			}
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				// UrlEncodedFormEntity is repeatable, so turning it into a string for the log
				// leaves the body intact for sending.
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");

				ValtaBexApplication
						.MyLog("mlog", "myu", "NList "
								+ "Request_query_system_notification2 entity"
								+ EntityUtils.toString(entity));

				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				// Both timeouts are 30 s per execute. Each attempt can execute twice and up to
				// four attempts are possible, so one call can block for many multiples of 30 s.
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				// Replaced on every attempt, so it always refers to the request of the latest
				// attempt, including its in-attempt re-send.
				mCurrentRequest = request;
				// One immediate re-send on IOException within the same attempt. A second
				// IOException escapes to the outer catch as -14, so every attempt may execute the
				// request twice.
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				// A missing response gets the same code as an I/O failure, so it is retried the
				// same way.
				if (null == httpResponse) {
					result = -14;
				} else if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ httpResponse.getStatusLine().getStatusCode());
					// The error body goes only into the accumulated log. The status becomes -10,
					// which is retried like a transport error.
					urlstringlog += (EntityUtils
							.toString(httpResponse.getEntity()) + "\r\n");
					result = -10;
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "NList "
								+ "Request_query_system_notification2"
								+ " " + urlstring
								+ " " + offset+ " " + count + "  " + "JsonResult" + responseStr);
					JSONObject jo = new JSONObject(responseStr);
					
					// When msg_list is present the result is 0 whatever "result" says. Only
					// without msg_list does "result" decide, and a missing "result" also counts as
					// 0. getJSONArray throws JSONException (-15, retried) if msg_list is not an
					// array.
					if (jo.isNull("msg_list") == false) {
						JSONArray msginfos = jo.getJSONArray("msg_list");
						
						if (null != msginfos) {
							// Each entry's JSON text is appended to the caller's list, which is
							// never cleared here.
							for (int i = 0; i < msginfos.length(); i++) {
								msgList.add(new String(msginfos.getJSONObject(i).toString()));
							}
						}
						result = 0;
					} else {

						if (jo.isNull("result") == false) {
							result = jo.getInt("result");
						} else {
							result = 0;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			// Runs on every attempt, including successes, and before the re-login check, so it
			// sees each intermediate code and not only the final one.
			_ProcessResult(result);

			ValtaBexApplication
					.MyLog("mlog", "myu", "Request_query_system_notification2"
							+ " re " + result);
			// After the first attempt retry is 2, which gives the loop condition its meaning.
			// retry == 3 only after a successful re-login reset it. -10, -14 and -15 repeat while
			// retry is 0 or above, so there are at most four attempts (retry 2, 1, 0, then -1
			// stops). The listed server codes pass only at retry 2, so there are two attempts.
			retry--;

			// session rejected: log in again and restart the retries
			if (result == -113 || result == -114) {

				try {
					// Waits 1 s before logging in again. This method also waits 2 s after a
					// successful login before repeating the request; the other request methods do
					// not.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}
				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				// -129 is accepted alongside 0 as a usable login, and only then is the budget
				// reset to 3. After a failed login retry stays at 2 or less, and -113 and -114 are
				// in neither retry list, so the loop ends with that code. Each successful re-login
				// starts a fresh budget, and the number of re-logins is not limited here.
				if (loginResult == 0 || loginResult == -129) {

					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
					}
					retry = 3;
				}
			}


		// transport errors are retried while retries remain, some server errors only once
		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		// urlstringlog holds the URL, form body and response of every attempt in order. It is
		// written out only when the final result is non-zero.
		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Posts the device id with its coordinates. Returns the server's "result" or a local negative
	 * code.
	 */
	public int RequestLocateDevice(String device_Id, float latitude,
			float longtitude) {

		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/req_locate_device.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLocateDevice "
					+ urlstring + " " + device_Id + " " + latitude + " "
					+ longtitude);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			// coordinates are sent as millionths of a degree
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("dev_id", device_Id));
			// For example, 12.5f becomes 12500000 and -33.25f becomes -33250000, with the int cast
			// truncating toward zero. The product is a float, so precision falls with magnitude.
			// Between 2^24 and 2^25 millionths (about 16.8 to 33.5 degrees) the steps are 2. Above
			// 2^27 (about 134.2 degrees) they are 16. 180 degrees gives 180000000, which fits in
			// an int.
			pairs.add(new BasicNameValuePair("gpsinfoLatitude", String
							.valueOf(((int) (latitude * 1000000)))));
			pairs.add(new BasicNameValuePair("gpsinfoLongitude", String
							.valueOf(((int) (longtitude * 1000000)))));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu", "RequestLocateDevice "
									+ "JsonResult:" + responseStr);
					JSONObject jo = new JSONObject(responseStr);
					// A 200 reply without an integer "result" raises JSONException and becomes
					// -15, which is retried.
					result = jo.getInt("result");
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestLocateDevice " + "JsonResultNew " + responseStr);

					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ httpResponse.getStatusLine().getStatusCode());

					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}

		return result;
	}

	/**
	 * Posts the source and destination device ids with the key. Returns the server's "result" or a
	 * local negative code.
	 */
	public int RequestExChangeDevice(String dev_src_id, String dev_dst_id,
			String key) {
		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/req_exchange_device.do";
			urlstringlog += urlstring;

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("dev_src_id", dev_src_id));
			pairs.add(new BasicNameValuePair("dev_dst_id", dev_dst_id));
			pairs.add(new BasicNameValuePair("dev_key", key));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");

					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;

	}

	/**
	 * Sends no form body. On success the country of the current session is appended to
	 * country_List.
	 */
	public int RequestQueryUserCountry(List<CountryInfo> country_List) {

		HttpResponse httpResponse = null;
		String urlstringlog = "";

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/get_user_country_code.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestQueryUserCountry" + " urlstring " + urlstring);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			try {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestQueryUserCountry" + " JsonResult "
											+ responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
					// At most one CountryInfo is added per attempt, and only when result is 0. A
					// missing "info", "countryCode" or "countryName" becomes -15.
					if (result == 0) {
						CountryInfo info = new CountryInfo();
						JSONObject infoJSONObject = (JSONObject) jo
								.get("info");
						info.setCountryCode(infoJSONObject
								.getString("countryCode"));
						info.setCountryName(infoJSONObject
								.getString("countryName"));
						country_List.add(info);
					}
				} else {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestQueryUserCountry" + " JsonResult "
											+ responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		String errorlog = urlstringlog + "error: " + result + "\r\n";
		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Posts country_code as "countrycode". Returns the server's "result" or a local negative code.
	 */
	public int RequestSetUserCountry(String country_code) {

		HttpResponse httpResponse = null;
		String urlstringlog = "";

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/set_user_country_code.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry"
					+ " urlstring " + urlstring + " " + country_code);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("countrycode", country_code));

			try {
				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestSetUserCountry" + " JsonResult "
											+ responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
				} else {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestSetUserCountry" + " JsonResult "
											+ responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		String errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Posts msg_id as its decimal string. Returns the server's "result" or a local negative code.
	 */
	public int RequestDeleteSystemMessage(long msg_id) {
		HttpResponse httpResponse = null;
		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/user_del_system_msg.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDeleteSystemMessage" + " urlstring " + urlstring);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("msg_id", String.valueOf(msg_id)));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestDeleteSystemMessage"
											+ " JsonResult " + responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");

				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestDeleteSystemMessage"
											+ " JsonResult " + responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}

			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}

		return result;
	}

} // end class UserSysClient
