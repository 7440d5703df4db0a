package com.ralnoria.cam_ctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
 * Camera-control requests over a shared HTTP client. Each method returns 0 or the server's result
 * code when a reply arrives, and a negative local code otherwise.
 */
public class CameraCtrlClient {
	private String mSecretKey;

	/**
	 * Kept so the request loops can log in again when the server reports a login error.
	 */
	private String mUserID;
	private String mUserPass;
	private String mCountry;

	private MyCloseableHttpClient mHttpClient;

	/*
	 * Error codes: -10 http failed, -11 no such algorithm, -12 unsupported encoding,
	 * -13 signature failed, -14 io error, -15 bad json.
	 * Login errors (-1113, -1114, -1116, -1117) trigger a re-login; transport errors
	 * are retried while retries remain, some server errors only once more.
	 */
	public int RequestUpdateAlarmScene(AlarmSceneInfo info) {
		int ret = -1;
		int retry_cnt = 3;

		do {
			String urlstring = getUserSysUrl() + "/camera_control/user_context/update_alarm_scene";

			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			// One Date feeds both the timestamp parameter and the signature source, so the two
			// always match.
			Date date = new Date();

			nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			nvps.add(new BasicNameValuePair("scene_id", String.valueOf(info.getScene_id())));
			if(info.getScene_alias() != null) nvps.add(new BasicNameValuePair("scene_alias", info.getScene_alias()));
			if(info.getScene_desc() != null) nvps.add(new BasicNameValuePair("scene_desc", info.getScene_desc()));
			if(info.getModule_status() != null) nvps.add(new BasicNameValuePair("module_status", info.getModule_status()));
			
			// Fields are joined in this order with no separators. For example, scene 5, alias "a",
			// description "b", status "c" and time 1000 give "5abc1000".
			String signature_src = String.valueOf(info.getScene_id()) + info.getScene_alias() + info.getScene_desc() + info.getModule_status() + Long.toString(date.getTime());

			String signature = null;
			// A signing failure returns at once, without retrying or calling _ProcessResult.
			try {
				signature = _compute_signature(signature_src,
						mSecretKey.getBytes());
			} catch (InvalidKeyException e1) {
				return -13;
			} catch (NoSuchAlgorithmException e1) {
				return -11;
			}

			nvps.add(new BasicNameValuePair("signature", signature));

			
			HttpEntity entity = null; 
			CloseableHttpResponse response = null;
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				// The connect timeout is 10 s. Socket reads and waiting for a pooled connection
				// each get 30 s.
				httppost.setConfig(RequestConfig.custom()
			              .setSocketTimeout(30 * 1000)
			              .setConnectTimeout(10 * 1000)
			              .setConnectionRequestTimeout(30 * 1000)
			              .build());
				
				// An IOException on the first send gets one immediate resend. If that also fails,
				// the outer catches map ClientProtocolException to -10 and any other IOException
				// to -14.
				try {
					response = mHttpClient.execute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httppost);
				}

				// Any non-200 status becomes -10, which the loop treats as retryable.
				if (200 != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				}else{
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					
					ValtaBexApplication.MyLog("e", "myu",
							"CheckSpeed RequestRFModulePhoto JsonResult" + result);
					
					JSONObject jsonobject = new JSONObject(result);
					ret = jsonobject.getInt("result");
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
			} finally {
				// The entity and response are still null here when execute threw.
				close(entity, httppost, response);
			}

			_ProcessResult(ret);

			// The counter drops from 3 to 2 after the first attempt. -10, -14 and -15 repeat while
			// it stays at 0 or above, giving up to four attempts. The listed server errors repeat
			// only while it is at least 2, which allows one extra attempt.
			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				// On a login error the loop waits one second and logs in again. A successful login
				// resets the counter to 3, which alone keeps the loop going for a fresh round. A
				// failed login leaves a code that matches no retry rule, so the loop ends.
				try{
					Thread.sleep(1000);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}

	public int RequestGetAlarmSceneList(List<AlarmSceneInfo> alarmSceneList) {
		int ret = -1;
		int retry_cnt = 3;

		do {
			String urlstring = getUserSysUrl() + "/camera_control/user_context/get_alarm_scene";
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");

			HttpEntity entity = null;
			CloseableHttpResponse response = null;
			try {
				httpget.setConfig(RequestConfig.custom()
						.setSocketTimeout(30 * 1000)
						.setConnectTimeout(10 * 1000)
						.setConnectionRequestTimeout(30 * 1000).build());

				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if (200 != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				} else {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jsonobject = new JSONObject(result);
					ret = jsonobject.getInt("result");
					// Only result 0 carries scene_list. Entries are appended to the caller's list,
					// which is not cleared here.
					if (ret == 0) {
						JSONArray scene_list = jsonobject
								.getJSONArray("scene_list");
						for (int i = 0; i < scene_list.length(); i++) {
							JSONObject jsobj = scene_list.getJSONObject(i);

							AlarmSceneInfo asi = new AlarmSceneInfo();
							asi.setScene_id(jsobj.getInt("scene_id"));
							asi.setScene_alias(jsobj.getString("scene_alias"));
							asi.setScene_desc(jsobj.getString("scene_desc"));
							asi.setModule_status(jsobj.getString("module_status"));
							
							alarmSceneList.add(asi);
						}
					}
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
			} finally {
				close(entity, httpget, response);
			}

			_ProcessResult(ret);

			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				try{
					Thread.sleep(1000);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}

	/*
	 * return value >= 0 :operation ok <0 : error code
	 */
	public int RequestRFModulePhoto(String sn, List<Bitmap> bitmap_list) {
		int ret = 0;
		int retry_cnt = 3;

		ValtaBexApplication.MyLog("e", "myu", "CheckSpeed RequestRFModulePhoto");
		String log = "";
		do {
			String urlstring = getUserSysUrl()
					+ "/camera_control/get_rf_module_photo";
			urlstring += "?model=" + sn;

			log += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto urlstring" + urlstring);
			
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");

			HttpEntity entity = null;
			CloseableHttpResponse response = null;
			try {
				httpget.setConfig(RequestConfig.custom()
						.setSocketTimeout(30 * 1000)
						.setConnectTimeout(10 * 1000)
						.setConnectionRequestTimeout(30 * 1000).build());

				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if (200 != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				} else {
					// This resets ret, which may still hold an error from an earlier attempt.
					ret = 0;
					entity = response.getEntity();
					// BitmapFactory.decodeStream returns null for data it cannot decode, and that
					// null is still added to the list.
					bitmap_list.add(BitmapFactory.decodeStream(entity
							.getContent()));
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
			} finally {
				close(entity, httpget, response);
			}

			_ProcessResult(ret);


			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto re" + ret);

			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				try{
					Thread.sleep(1000);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}
 
	
}
