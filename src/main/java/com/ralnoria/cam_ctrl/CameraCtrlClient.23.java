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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera control calls on the user system server. Each request is signed with
 * mSecretKey and re-logs in with the stored credentials when the server reports a session error.
 */
public class CameraCtrlClient {
	private String mCountry;
	private String mUserID;
	private String mUserPass;
	private String mSecretKey;
	private MyCloseableHttpClient mHttpClient;

	/**
	 * Sends a new disarm PIN to camera camuid. Returns the server's "result" (0 on success) or a
	 * negative local code.
	 */
	public int RequestSetDisarmPin(String camuid, String disarmPin) {
		String urlString = null;
		String requestLog = "";
		HttpPost httpPost = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		
		do {
			urlString = getUserSysUrl() + "/camera_control/" + camuid + "/set_disarm_pin";
			requestLog += urlString;
			httpPost = new HttpPost(urlString);
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// One Date feeds both the timestamp field and the signature, so the two always match.
			Date date = new Date();
			pairs.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			pairs.add(new BasicNameValuePair("pin", disarmPin));
			String signature = "";
			// The signature covers camuid + pin + timestamp. Signing failures return -13 or -11 at
			// once, with no retry and no error log.
			try {
				signature = _compute_signature(camuid + disarmPin
						+ Long.toString(date.getTime()), (mSecretKey).getBytes());
			}catch(InvalidKeyException ex) {
				return -13;
			}catch(NoSuchAlgorithmException ex) {
				return -11;
			}
			pairs.add(new BasicNameValuePair("signature", signature));
			
			entity = null;
			httpResponse = null;
			try {
				UrlEncodedFormEntity ct = new UrlEncodedFormEntity(pairs, "UTF-8");
				// the pin is left out of the log
				requestLog += "?timestamp=" + Long.toString(date.getTime()) + "\r\n";
				httpPost.setEntity(ct);
				// Socket 30 s, connect 10 s, waiting for a pooled connection 30 s.
				httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
				// An IOException, ClientProtocolException included, gets one immediate second
				// attempt. If that attempt also fails, its exception goes to the outer catches.
				try {
					httpResponse = mHttpClient.execute(httpPost);
				}catch(IOException ex) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.execute(httpPost);
				}
				// Any status other than 200 becomes -10, which the loop retries. The body is kept
				// only for the log.
				if(200 != httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("e", "myu", "JsonResult " + jsonResult);
					result = -10;
				}else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					JSONObject jsonObj = new JSONObject(jsonResult);
					// A 200 body without an integer "result" throws JSONException and becomes -15.
					result = jsonObj.getInt("result");
				}
			}catch(UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			}catch(ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			}catch(IOException e) {
				e.printStackTrace();
				result = -14;
			}catch(JSONException ex) {
				ex.printStackTrace();
				result = -15;
			}finally {
				// Runs on every path, so entity and httpResponse may still be null here.
				close(entity, httpPost, httpResponse);
			}
			_ProcessResult(result);
			// After this decrement, a 3 can only come from a successful re-login below, which
			// forces another pass. -10, -14 and -15 repeat while tryCount >= 0, so a call makes at
			// most 4 passes. The listed server codes repeat only while tryCount >= 2, so they get
			// one repeat. Any other code, 0 included, ends the loop.
			tryCount--;
			// session errors: log in again and restart the retries
            if((result == -1113) || (result == -1114) || (result == -1116) || (result == -1117)) {
            	// A failed login leaves the decremented count in place. A successful one restarts
            	// the full count.
            	try{ Thread.sleep(1000); }catch(Exception ex){}
            	int ret = RequestLogin(mUserID, mUserPass, mCountry);
            	if(0 == ret)
            		tryCount = 3;
            }
		}while((3 == tryCount) || ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result))) ||
				((tryCount >= 2) && ((-1111 == result) || (-1112 == result) || (-1118 == result) || (-1120 == result)|| (-1122 == result)|| (-1123 == result) || (-1124 == result) || (-1127 == result) || (-1128 == result)|| (-1132 == result)|| (-1133 == result) || (-1141 == result) || (-1142 == result)|| (-1146 == result) ) ) );
		
		// requestLog gathers every pass and is written only when the final result is non-zero.
		requestLog += "error: " + result + "\r\n";
		if(0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

	/**
	 * Reads external storage state of camera camuid. On success, appends one entry to
	 * dev_external_store.
	 */
	public int RequestGetExtStorage(String camuid, List<DevExternalStorageResult> dev_external_store) {
		String urlString = null;
		String requestLog = "";
		HttpGet httpGet = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		
		do {
			urlString = getUserSysUrl() + "/camera_control/" + camuid + "/get_dev_external_storage";
			requestLog += urlString;
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage urlstring " + urlString);
            
			httpGet = new HttpGet(urlString);
			httpGet.addHeader("Cookie", "HttpOnly");
			
			entity = null;
			httpResponse = null;
			try {
				httpGet.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
				// Unlike the POST calls, there is no immediate second attempt here.
				httpResponse = mHttpClient.execute(httpGet);
				if(200 != httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult " + jsonResult);
					result = -10;
				}else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult " + jsonResult);
	                
					JSONObject jsonObj = new JSONObject(jsonResult);
					result = jsonObj.getInt("result");
					// The entry is added only after all four fields are read, so a missing field
					// gives -15 and adds nothing. A 0 result ends the loop, so at most one entry
					// is added per call.
					if (0 == result) {
						DevExternalStorageResult local_result = new DevExternalStorageResult();
						local_result.result = jsonObj.getInt("result");
						local_result.LocalStoreStatus = jsonObj.getInt("localStoreStatus");
						local_result.TotalSize = jsonObj.getLong("totalSize");
						local_result.FreeSize = jsonObj.getLong("freeSize");
						dev_external_store.add(local_result);
					}
				}
			}catch(UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			}catch(ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			}catch(IOException e) {
				e.printStackTrace();
				result = -14;
			}catch(JSONException ex) {
				ex.printStackTrace();
				result = -15;
			}finally {
				close(entity, httpGet, httpResponse);
			}
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage re " + result );
			tryCount--;
			// session errors: log in again and restart the retries
            if((result == -1113) || (result == -1114) || (result == -1116) || (result == -1117)) {
            	try{ Thread.sleep(1000); }catch(Exception ex){}
            	int ret = RequestLogin(mUserID, mUserPass, mCountry);
            	if(0 == ret)
            		tryCount = 3;
            }
		}while((3 == tryCount) || ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result))) ||
				((tryCount >= 2) && ((-1111 == result) || (-1112 == result) || (-1118 == result) || (-1120 == result)|| (-1122 == result)|| (-1123 == result) || (-1124 == result) || (-1127 == result) || (-1128 == result)|| (-1132 == result)|| (-1133 == result) || (-1141 == result) || (-1142 == result)|| (-1146 == result) ) ) );
		
		requestLog += "error: " + result + "\r\n";
		if(0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

	/**
	 * Replaces the alarm phone list of camera camuid. JSONException escapes only from building the
	 * body, which happens outside the request's try.
	 */
	public int RequestSetAlarmPhone(String camuid, List<AlarmPhoneContext> alarm_phone)
			throws JSONException {
		String urlString = null;
		String requestLog = "";
		HttpPost httpPost = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		do {
			// SetAlarmPhone phone_arry
			String set_alarm_phone_context = "";
			// The body is rebuilt on every pass. An empty list still sends {"phone":[]}.
			JSONObject alarm_JSONobj = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject phone_JSONobj = null;
			int num = 0;
			for (AlarmPhoneContext arrPhoneContext : alarm_phone) {
				phone_JSONobj = new JSONObject();
				phone_JSONobj.put("auto_answer",
						arrPhoneContext.getAuto_answer());
				phone_JSONobj.put("make_call",
						arrPhoneContext.getMake_call());
				phone_JSONobj.put("make_sms",
						arrPhoneContext.getMake_sms());
				// An empty number is sent as the text "null". getPhone_number() must not return
				// null.
				if (0 == arrPhoneContext.getPhone_number().length()) {
					phone_JSONobj.put("phone_number", "null");
				} else {
					phone_JSONobj.put("phone_number",
							arrPhoneContext.getPhone_number());
				}
				array.put(num, phone_JSONobj);
				num++;
			}
			alarm_JSONobj.put("phone", array);
			set_alarm_phone_context = alarm_JSONobj.toString();

			urlString = getUserSysUrl() + "/camera_control/" + camuid
					+ "/set_alarm_phone";
			requestLog += urlString;
			httpPost = new HttpPost(urlString);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			Date date = new Date();
			pairs.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			pairs.add(new BasicNameValuePair("configure_detail",
					set_alarm_phone_context));
			String signature = "";
			try {
				// Signed over the exact JSON text sent as configure_detail.
				signature = _compute_signature(camuid
						+ set_alarm_phone_context
						+ Long.toString(date.getTime()), (mSecretKey)
						.getBytes());
			} catch (InvalidKeyException ex) {
				return -13;
			} catch (NoSuchAlgorithmException ex) {
				return -11;
			}
			pairs.add(new BasicNameValuePair("signature", signature));

			entity = null;
			httpResponse = null;
			try {
				UrlEncodedFormEntity ct = new UrlEncodedFormEntity(pairs,
						"UTF-8");
				// Unlike the disarm PIN, the whole form, phone numbers included, goes into the
				// log.
				requestLog += "?" + EntityUtils.toString(ct)
						+ "\r\n";
				httpPost.setEntity(ct);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build());
				try {
					httpResponse = mHttpClient.execute(httpPost);
				} catch (IOException ex) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.execute(httpPost);
				}
				if (200 != httpResponse.getStatusLine().getStatusCode()) {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("e", "myu", "JsonResult "
							+ jsonResult);
					result = -10;
				} else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					JSONObject jsonObj = new JSONObject(jsonResult);
					result = jsonObj.getInt("result");
				}
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			} finally {
				close(entity, httpPost, httpResponse);
			}
			_ProcessResult(result);
			tryCount--;
			// session errors: log in again and restart the retries
			if ((result == -1113) || (result == -1114) || (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
				int ret = RequestLogin(mUserID, mUserPass, mCountry);
				if (0 == ret)
					tryCount = 3;
			}
		} while ((3 == tryCount)
				|| ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result)))
				|| ((tryCount >= 2)
						&& ((-1111 == result) || (-1112 == result)
								|| (-1118 == result) || (-1120 == result)
								|| (-1122 == result) || (-1123 == result)
								|| (-1124 == result) || (-1127 == result)
								|| (-1128 == result) || (-1132 == result)
								|| (-1133 == result) || (-1141 == result)
								|| (-1142 == result) || (-1146 == result))));

		requestLog += "error: " + result + "\r\n";
		if (0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

}
