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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method posts a form to one endpoint under getUserSysUrl() and returns the server's
 * "result" or a local code. -10 means a non-200 status or a protocol error, -12 an encoding error,
 * -14 an I/O error, and -15 unparsable or incomplete JSON.
 */
public class UserSysClient {

	private MyHttpClient mHttpClient;
	private HttpRequestBase mCurrentRequest;
	
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;

	public int Request_device_group_list(List<DevGroup> group_list) {

		ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed "
				+ "Request_device_group_list");

		int result = 0;
		// errTimes drops by one at the top of each pass, so it reads 2, 1, 0 and -1 after passes
		// one to four. Results -10, -14 and -15 retry while it is at least 0, which allows up to
		// four passes. The listed server codes retry only while it is at least 2, which allows two
		// passes. Any other result, including 0 and -12, ends the loop after one pass.
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			// The base URL is read again on every pass.
			sUrl = getUserSysUrl() + "/request_dev_group_list.do";
			log_error += sUrl;
			HttpPost httppost = new HttpPost(sUrl);
			httppost.addHeader("Cookie", "HttpOnly");
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						30000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);
				// This is set before execution, so mCurrentRequest always holds the request of the
				// latest attempt.
				mCurrentRequest = httppost;
				try {
					// An IOException gets one immediate second attempt on the same request. Only a
					// failure of that second call reaches the outer catch as -14. With four passes
					// this allows up to eight requests, each with a 30 s connect timeout and a 30
					// s socket timeout.
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine()
						.getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					// A response without a "result" key is the success case. Any "result" value is
					// returned as the error code, and group_list is left as it was.
					if (null == jRequest.opt("result")) {
						JSONArray groupArray = jRequest
								.getJSONArray("group_list");
						// Every field is read with a throwing getter. A missing or mistyped field
						// in any group ends parsing with -15, and groups added before that point
						// stay in the list.
						for (int i = 0; i < groupArray.length(); i++) {
							DevGroup group = new DevGroup();
							group.setGroupCreateTime(groupArray
									.getJSONObject(i).getLong(
											"group_create_ts"));
							group.setGroupDesc(groupArray
									.getJSONObject(i).getString(
											"group_desc"));
							group.setGroupName(groupArray
									.getJSONObject(i).getString(
											"group_name"));
							group.setGroupID(groupArray.getJSONObject(i)
									.getInt("group_id"));
							group.setFlag(groupArray.getJSONObject(i)
									.getInt("flag"));

							// Groups are appended to the caller's list, which is never cleared
							// here.
							group_list.add(group);
						}
						result = 0;
					} else {
						result = jRequest.getInt("result");
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
					// Any non-200 status gets -10, the same code as a ClientProtocolException, so
					// both fall under the transient retry rule.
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

			// This runs after every pass, including successful passes and passes that will be
			// retried.
			_ProcessResult(result);

			// -113 and -114 trigger a re-login with the stored credentials after a one second
			// pause. If that login returns anything else, the loop condition treats the code like
			// any other.
			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					// Resetting to 3 after a re-login that returns 0 or -129 makes the errTimes ==
					// 3 test true. Another pass then always follows, and its decrement restores
					// the full budget of 2.
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		// log_error holds the URL, form body and response text of every pass. It is written out
		// only when the final result is non-zero.
		log_error += "error: " + result + "\r\n";
		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}

		return result;
	}

	public int Request_del_device_group(long GroupID) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_del_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					// Unlike the group list call, this response must carry "result". A body
					// without it yields -15.
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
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

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	public int Request_modify_device_group(String DevID, long GroupID) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_modify_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));
				nvps.add(new BasicNameValuePair("dev_id", DevID));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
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

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	/**
	 * The group is chosen by GroupID, not by anything held in devgroup. Only devgroup's name and
	 * description are sent.
	 */
	public int Request_update_device_group_info(long GroupID, DevGroup devgroup) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_update_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));

				nvps.add(new BasicNameValuePair("group_name", devgroup
						.getGroupName()));
				nvps.add(new BasicNameValuePair("group_desc", devgroup
						.getGroupDesc()));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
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

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	public int Request_update_bind_terminal(String PhoneKey) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		
		ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal " + PhoneKey + " " + "10000");
		
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/user_bind_terminal.do";

				log_error += sUrl;
				
				ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal url" + sUrl);
				
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("phone_key", PhoneKey));
				nvps.add(new BasicNameValuePair("os_type", "android"));
				// os_type and push_app_id are fixed values. The same 10000 appears in the entry
				// log above.
				nvps.add(new BasicNameValuePair("push_app_id", "10000"));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal entity " + EntityUtils.toString(entity));

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResult" + PhoneKey + " " + request);
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} 
				else {
					// Here the non-200 body also goes to the debug log, not only to log_error.
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResultNew " + request);
					
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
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

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}
	
}
