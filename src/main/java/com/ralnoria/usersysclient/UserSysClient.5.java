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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user system's form-encoded POST endpoints. Each request returns 0 on success or a
 * negative code, either from the server's "result" field or set here (-10 for HTTP status or
 * protocol failure, -12 for encoding, -14 for network, -15 for JSON).
 */
public class UserSysClient {
	private MyHttpClient mHttpClient; 

	/**
	 * These credentials are reused for an automatic re-login when a request reports -113 or -114.
	 */
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;

	private HttpRequestBase mCurrentRequest;

	/**
	 * Filled by RequestDeviceSharedUserList and replaced only when an answer carries a user list.
	 */
	private List<UserDetail> m_SharedUserList;
	

	/**
	 * Removes the share of sDeviceID with sUserId. Calls through the synchronized methods of one
	 * client run one at a time.
	 */
	public synchronized int RequestUnShareDeviceToOther(
			String sDeviceID, String sUserId) {

		String strDetail = "";
		int res = 10;
		int nRetryTimes = 3;

		// Each pass rebuilds the URL and the request. strDetail keeps growing across passes, so
		// the final error log shows every attempt.
		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/dev_share_del.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));
			paramsList.add(new BasicNameValuePair("user_id", sUserId));

			// UnsupportedEncodingException and ClientProtocolException are subclasses of
			// IOException, so their catch clauses must stay ahead of the IOException one.
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Allows 30 s to connect and 30 s of read inactivity per execution. With the
				// immediate resend below, one pass can take about twice that.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					// An IOException here, including ClientProtocolException, gets one immediate
					// resend. If that also throws, the outer catch maps it.
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					// getInt throws JSONException when "result" is missing or not numeric, which
					// gives -15.
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";
					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			// Runs on every attempt's result, not only the final one.
			_ProcessResult(res);
			// The count drops from 3 to 2 after the first pass. The loop condition then lets -10,
			// -14 and -15 run up to four passes in all (it continues at 2, 1 and 0 and stops at
			// -1). The listed server codes get only one retry (two passes), and any other code
			// ends the loop. A count of exactly 3 only follows a re-login reset and always forces
			// another pass.
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(1000);

				} catch (Exception e) {

				}

				// Only a login result of 0 or -129 restores the retry budget. Otherwise the loop
				// ends with -113 or -114, since neither is in the retry lists.
				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				// Every successful re-login restarts the count, so the request repeats for as long
				// as re-login keeps succeeding and the server keeps answering -113 or -114.
				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		// The error suffix is always appended, but the accumulated detail is logged only for a
		// non-zero final result.
		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	/**
	 * Removes a device shared to this user. It follows the same request, retry and re-login rules
	 * as RequestUnShareDeviceToOther.
	 */
	public synchronized int RequestUnShareDeviceFromOther(
			String sDeviceID) {

		String strDetail = "";
		int res = 10;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/del_share_dev.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";
					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(1000);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	/**
	 * Fetches the users sharing sDeviceID into m_SharedUserList. Here a non-200 status maps to
	 * specific codes, so 401 and 411 trigger a re-login.
	 */
	public synchronized int RequestDeviceSharedUserList(String sDeviceID) {

		String strDetail = "";
		// Starts at 0 rather than 10, and every attempt path assigns it before the loop checks it.
		int res = 0;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/dev_share_list.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;

					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					// a successful answer clears the result of an earlier attempt
					res = 0;
					JSONObject jo = new JSONObject(strInfo);

					JSONArray item_list = jo.getJSONArray("user_list");

					if (item_list != null) {

						// The old list is cleared only once the array is in hand. If an entry
						// fails to parse, the list keeps the entries added so far and the result
						// becomes -15, which is retried.
						m_SharedUserList.clear();

						for (int i = 0; i < item_list.length(); i++) {

							JSONObject jobj = item_list.getJSONObject(i);

							UserDetail det = new UserDetail();

							det.setUser_id(jobj.getString("userId"));
							det.setUser_name(jobj.getString("userName"));
							// getLong keeps the product in long range, e.g. 1700000000 becomes
							// 1700000000000.
							det.setUser_access_time(jobj
									.getLong("lastmonitorTime") * 1000);
							m_SharedUserList.add(det);
						}

					} else {

						res = -15;
					}

				} else {

					// 500, 412 and any other status map to -131 or -132, which the loop retries
					// once.
					switch (response.getStatusLine().getStatusCode()) {

					case HttpStatus.SC_UNAUTHORIZED:
						res = -113; // not logged in
						break;
						
					case HttpStatus.SC_LENGTH_REQUIRED:
						res = -114; // logged in elsewhere
						break;
						
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						res = -131;
						break;
					case HttpStatus.SC_PRECONDITION_FAILED:
						res = -132;   
						break;
						
					default:
						res = -131;
						break;

					}

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(1000);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	

	/**
	 * Registers alarm notification of the given type for ctx's device.
	 */
	public int RequestAlarmRegister(AlarmRegisterContext ctx) {

		String strDetail = "";
		// Every attempt path overwrites this starting value before the loop condition reads it.
		int res = 10;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/request_alarm_register.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("notify_type", Integer
					.toString(ctx.getRegisterType(), 10)));
			paramsList.add(new BasicNameValuePair("dev_id", ctx.getDeviceID()));

			try {
				paramsList.add(new BasicNameValuePair("detail", ctx
						.GetTargetDiscriptor()));
			} catch (JSONException e) {

				e.printStackTrace();
				// A descriptor that cannot be built returns -15 at once, without a retry,
				// _ProcessResult or the error log.
				return -15;
			}


			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";

					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15;
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(1000);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		// these results count as a successful registration
		if (res == -141 || res == 142)
			res = 0;

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}	

}
