package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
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

/*
 * Request methods that talk to the user system over HTTP, retry on failure,
 * and log in again when the session has expired.
 */
public class UserSysClient {

	/**
	 * These credentials are replayed through RequestUserLogin2 when a session expires. mUserPass
	 * also keys the SSO signature through compute_pass_secret.
	 */
	private String mUserPass;
	private MyHttpClient mHttpClient;
	private HttpRequestBase mCurrentRequest;

	private String mUserID;
	private String mPhoneKey;
	private String mCountry;

	/**
	 * Fetches one page of replies to a comment. Result 0 means success. -10 means a non-200 status
	 * or a protocol error, -12 encoding, -14 I/O and -15 bad JSON. Other values come from the
	 * server's "result" field.
	 */
	public CommentReplys Request_query_comment_reply_list(
			int nCommentId, int nPageNum,int nPageSize) {
		CommentReplys oCommentReplys = new CommentReplys();
		int ret = 0;
		String urlstring;

		int nRetry = 3;
		do {
			// Each pass reads getUserSysUrl() afresh, so every attempt, including one after a
			// re-login, uses its current value.
			urlstring = getUserSysUrl() + "/request_query_comment_reply_list.do";

			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("comment", Integer
					.toString(nCommentId)));
			params.add(new BasicNameValuePair("page_num", Integer
					.toString(nPageNum)));
			params.add(new BasicNameValuePair("page_size", Integer
					.toString(nPageSize)));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Each pass's request gets a 30 s connect limit and a 30 s socket-read limit.
				// These apply to both execute calls.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				// mCurrentRequest always refers to the request of the latest pass.
				mCurrentRequest = req;
				HttpResponse response;

				try {
					// A failed execute is repeated once at once inside the same pass.
					// ClientProtocolException is an IOException, so it is repeated too. If the
					// second call throws, the outer handlers map it to -10 or -14 and the loop
					// test decides on another pass.
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// A success reply has no "result" key. When the key is present, its integer
					// becomes the error code and no other field is read.
					if (json.opt("result") == null) {
						oCommentReplys.setComment_id(json.getInt("comment"));

						JSONArray List = json.getJSONArray("reply_comment_list");
						for(int i=0;i< List.length();++i){
							Comment userComment = new Comment();

							userComment.setAgreement(List.getJSONObject(i).getInt("support"));
							userComment.setComment_id(List.getJSONObject(i).getInt("comment_id"));
							userComment.setContent(List.getJSONObject(i).getString("content"));
							userComment.setUser_id(List.getJSONObject(i).getString("user_id"));
							userComment.setUser_name(List.getJSONObject(i).getString("user_name"));
							Date tmp = new Date();
							tmp.setTime(List.getJSONObject(i)
									.getLong("r_time")*1000);
							userComment.setPublish_time(tmp);
							oCommentReplys.AddComment(userComment);
						}
					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException and ClientProtocolException both extend
				// IOException, so their handlers must stay ahead of the IOException one. -12 is in
				// no retry list, so an encoding failure ends the loop.
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oCommentReplys.setResult(ret);
			// _ProcessResult sees the code of every pass, including passes that will be retried,
			// and it runs before any re-login.
			_ProcessResult(ret);
			// Every pass spends one unit of nRetry, so nRetry can equal 3 in the loop test only
			// after a re-login reset. Codes -10, -14 and -15 keep looping while nRetry >= 0,
			// giving at most four passes (3→2→1→0→-1). The listed server codes need nRetry >= 2,
			// giving at most two passes. Any other code stops after one pass.
			--nRetry;

			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					// Pause one second before logging in again. An interrupt is ignored and the
					// login goes ahead.
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				// A login result of 0 or -129 resets nRetry to 3, which forces another pass and
				// restores the full budget. Each further -113 or -114 starts another re-login, so
				// these cycles have no fixed limit. Any other login result keeps the decremented
				// count, and since -113 and -114 are in neither retry list, the loop then ends.
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}

		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));

		return oCommentReplys;
	}

	/**
	 * Looks up city, country, ISP and province for an IP address. All four must be present in a
	 * success reply, or the pass fails with -15.
	 */
	public IPLocation Request_query_IPlocation(String strIPAddress) {
		IPLocation oIPLocation = new IPLocation();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_ip_location.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("ip_address", strIPAddress));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				// UrlEncodedFormEntity is repeatable, so reading it into the log string does not
				// use up the body sent afterwards. reqstring gathers the URL, body and reply of
				// every pass, and it is logged only when the final result is non-zero.
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					if (json.opt("result") == null) {
						oIPLocation.setCity(json.getString("city"));
						oIPLocation.setCountry(json.getString("country"));
						oIPLocation.setIsp(json.getString("isp"));
						oIPLocation.setProvince(json.getString("province"));
					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oIPLocation.setResult(ret);
			_ProcessResult(ret);
			// The loop rules are the same as in Request_query_comment_reply_list.
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oIPLocation.getResult() + "\r\n";
		if (oIPLocation.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oIPLocation;
	}

	/**
	 * Reads the device's external IP, last login time, nvs_id and online flag from the "status"
	 * object.
	 */
	public DeviceOnlineStatus RequestGetDeviceOnlineStatus(String strDevID) {
		DeviceOnlineStatus oDeviceOnlineStatus = new DeviceOnlineStatus();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/get_device_online_status.do";
			reqstring += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestGetDeviceOnlineStatus urlstring " + urlstring);
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("dev_id", strDevID));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}
				// Only this method maps a null response to -14, which is retryable.
				if (response == null) {
					ret = -14;
				}else if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					ValtaBexApplication
							.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus JsonResult " + rsp);
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					if (json.opt("result") == null) {
						JSONObject status = json.getJSONObject("status");
						oDeviceOnlineStatus.setExternal_ip(status
								.getString("external_ip"));
						oDeviceOnlineStatus.setLast_login_ts(status
								.getLong("last_login_ts"));
						oDeviceOnlineStatus.setNvs_id(status
								.getInt("nvs_id"));
						oDeviceOnlineStatus.setOnline(status
								.getInt("online"));

					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("mlog", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oDeviceOnlineStatus.setResult(ret);
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestGetDeviceOnlineStatus re " + ret);
			// The loop rules are the same as in Request_query_comment_reply_list.
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oDeviceOnlineStatus.getResult() + "\r\n";
		if (oDeviceOnlineStatus.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oDeviceOnlineStatus;
	}

	public String getmUserID() {
		return this.mUserID;
	}

	/**
	 * Requests a ticket for another service, signed with a key derived from the stored password.
	 * The ticket and result are read from the same reply.
	 */
	public SSOTicket RequestSSOTicket(String strService) {
		SSOTicket oSSOTicket = new SSOTicket();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_other_system_ticket.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("service_name", strService));

			// One Date feeds both the timestamp parameter and the signature input, so both carry
			// the same seconds value. The signed text is the service name, the timestamp in
			// seconds and the user id joined with no separator: "cam", 1000 and "u7" give
			// "cam1000u7".
			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(date.getTime() / 1000)));

			try {
				params.add(new BasicNameValuePair("signature",
						_compute_signature(strService
								+ Long.toString(date.getTime() / 1000)
								+ mUserID,
								compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				// Signature failures return at once, with no retry, no re-login and no error log.
				// Key or algorithm errors give -13; encoding errors give -12.
				e1.printStackTrace();
				oSSOTicket.setResult(-13);
				return oSSOTicket;
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				oSSOTicket.setResult(-13);
				return oSSOTicket;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				oSSOTicket.setResult(-12);
				return oSSOTicket;
			}

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					// The ticket is read before "result", so a reply without a "ticket" key fails
					// with -15 and is retried as a parse error, whatever code it carries.
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					oSSOTicket.setTicket(json.getString("ticket"));
					ret = json.getInt("result");

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oSSOTicket.setResult(ret);
			_ProcessResult(ret);
			// The loop rules are the same as in Request_query_comment_reply_list.
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oSSOTicket.getResult() + "\r\n";
		if (oSSOTicket.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oSSOTicket;
	}

	/**
	 * Cancels push alarms of notify_type for a device on the phone named by strPhoneKey, using the
	 * HTTPS base URL. Every reply must carry "result", or the pass fails with -15. Returns the
	 * final code.
	 */
	public int Request_cancel_pushalarm_for_phone(String strPhoneKey,String strDeviceId,int notify_type) {
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl4Https() + "/request_cancel_pushalarm.do";
			reqstring += urlstring;
			ValtaBexApplication
					.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone urlstring " + urlstring);
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("dev_id", strDeviceId));
			params.add(new BasicNameValuePair("target_id", strPhoneKey));
			params.add(new BasicNameValuePair("notify_type", String.valueOf(notify_type)));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				// Converting the repeatable entity a second time for this log line leaves the
				// request body intact.
				ValtaBexApplication
				.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone entity " + EntityUtils.toString(entity) );
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					ValtaBexApplication
					.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone JsonResult " + rsp);
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					ret = json.getInt("result");

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			_ProcessResult(ret);
			// The loop rules are the same as in Request_query_comment_reply_list. Nothing is kept
			// from a pass but the code.
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + ret + "\r\n";
		if (ret != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return ret;
	}

	/**
	 * Creates a device group from a name and description. Returns the server's result code, or a
	 * local negative code, after all retries.
	 */
	public int Request_create_device_group(String strGroupName,
			String strGroupDesc) {
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_create_dev_group.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("group_name", strGroupName));
			params.add(new BasicNameValuePair("group_desc", strGroupDesc));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					ret = json.getInt("result");

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			_ProcessResult(ret);
			// The loop rules are the same as in Request_query_comment_reply_list.
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(1000);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + ret + "\r\n";
		if (ret != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return ret;
	}

	
}
