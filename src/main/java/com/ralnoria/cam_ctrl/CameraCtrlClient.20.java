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

import my.fun.cam.liveview_0.AccountNewMainActivity;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {
	private String mUserID;
	private String mUserPass;
	private String mSecretKey;
	private String mCountry;

	private MyCloseableHttpClient mHttpClient;

	/**
	 * Sets module alarm delay.
	 * @param cameraId Camera id
	 * @param requestModuleId module id
	 * @param enable enable-delay flag
	 * @param delayTime delay time
	 * @return 0 on success, otherwise an error code.
	 */
	public int RequestSetAlarmDelay(String cameraId, long requestModuleId, int enable, int delayTime) {
		// When the flag is 1 no request is sent and 0 is reported as success.
		if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) return 0;
		
		String logString = "";
		int ret = -10;
		// The retry budget is decremented after every attempt. Transport or parse errors (-10,
		// -14, -15) get up to 4 attempts; the server codes listed below get 2.
		int myTryNumber = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/" + cameraId
				+ "/set_alarm_delay";
			logString += urlstring;
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay urlstring "+urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The timestamp is read once so the form field and the signed string carry the same
			// value.
			Date date = new Date();
			nvps.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			nvps.add(new BasicNameValuePair("module_id", String.valueOf(requestModuleId)));
			nvps.add(new BasicNameValuePair("enable", String.valueOf(enable)));
			nvps.add(new BasicNameValuePair("delay_time", String.valueOf(delayTime)));
			// The signed string joins the fields without separators in this order: cameraId,
			// module id, enable, delay, timestamp. For example "c1", 5, 1, 30 and 1000 give
			// "c151301000". Changing the order or the values changes the signature.
			String temp = cameraId +
					String.valueOf(requestModuleId) + String.valueOf(enable)
					+ String.valueOf(delayTime) + Long.toString(date.getTime());
			String signature = "";
			try {
				// mSecretKey must be non-null, since a null key throws here instead of returning
				// an error code. Key errors return at once, without retrying or logging.
				signature = _compute_signature(temp, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			nvps.add(new BasicNameValuePair("signature", signature));
			try {
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
						nvps, "UTF-8");
				// The form entity is repeatable, so reading it for the log leaves it intact for
				// sending.
				logString += "?"+EntityUtils.toString(entityRequest)+"\r\n";
				httpPost.setEntity(entityRequest);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(30 * 1000)
						.setConnectTimeout(10 * 1000)
						.setConnectionRequestTimeout(30 * 1000).build());
				// A failed execute is resent once right away. A second failure lands in the
				// IOException handler as -14.
				try {
					response = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpPost);
				}
				if (200 == response.getStatusLine()
						.getStatusCode()) {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					logString += result + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay JsonResult "+result);
					JSONObject jsonResponse = new JSONObject(result);
					ret = jsonResponse.getInt("result");
				} else {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					logString += result + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay JsonResult "+result);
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
			} finally {
				// This runs on every path, so each attempt releases its response before the next
				// one starts.
				close(entity, httpPost, response);
			}

			_ProcessResult(ret);
			myTryNumber--;

			// token problems: log in again and restart the retry count on success
			if (ret == -1113 ||
					ret == -1114 ||
					ret == -1116 ||
					ret == -1117) {
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {

				}
				// A successful re-login restores the full budget, and myTryNumber == 3 then forces
				// another attempt. Token errors keep retrying as long as login keeps succeeding.
				int error = RequestLogin(mUserID, mUserPass, mCountry);
				if( error == 0 ){
					myTryNumber = 3;
				}
			}

			// The empty branch means retry. Any other combination ends the loop, and so does ret
			// == 0 through the while test.
			if((myTryNumber == 3) ||
					(  (myTryNumber >= 0)
							&&( (ret == -15)
							|| (ret == -10)
							|| (ret == -14)
					)   ) ||
					(  (myTryNumber >= 2)
							&&( (ret == -1111)
							|| (ret == -1112)
							|| (ret == -1118)
							|| (ret == -1120)
							|| (ret == -1122)
							|| (ret == -1123)
							|| (ret == -1124)
							|| (ret == -1127)
							|| (ret == -1128)
							|| (ret == -1132)
							|| (ret == -1133)
							|| (ret == -1141)
							|| (ret == -1142)
							|| (ret == -1146)
					)   )){

			}else{
				break;
			}
		}while((ret != 0));

		logString += "error: "+ret+"\r\n";
		// The log collects URLs and responses from every attempt but is written only when the
		// final result is an error.
		if(ret != 0)ValtaBexApplication.MyLogErrRsp(logString);
		return ret;
	}

	/**
	 * Get module alarm delay.
	 * @param cameraId Camera id
	 * @param requestModuleId module id
	 * @param sensorAlarmList sensor alarm list
	 * @return 0 on success, otherwise an error code.
	 */
	public int RequestGetAlarmDelay(String cameraId, long requestModuleId, List<SensorAlarmDelay> sensorAlarmList) {
		// When disabled, 0 is returned and sensorAlarmList is left unchanged.
		if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) return 0;
		String logString = "";
		int ret = -10;
		int myTryNumber = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/" + cameraId
					+ "/get_alarm_delay";
				// This GET carries only module_id, with no timestamp or signature.
				urlstring += "?module_id="+requestModuleId;
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay urlstring"+urlstring);
			    logString += urlstring;
				HttpGet httpPost = new HttpGet(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");
				CloseableHttpResponse response = null;
				HttpEntity entity = null;

				try {
					httpPost.setConfig(RequestConfig.custom()
							.setSocketTimeout(30 * 1000)
							.setConnectTimeout(10 * 1000)
							.setConnectionRequestTimeout(30 * 1000).build());
					// Unlike the set call, there is no immediate resend here, so an IOException
					// goes straight to -14 and the outer loop.
					response = mHttpClient.execute(httpPost);
					if (200 == response.getStatusLine()
							.getStatusCode()) {
						entity = response.getEntity();
						String result = EntityUtils.toString(entity);
						logString += result+"\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay JsonResult "+result);
						JSONObject jsonRsp = new JSONObject(result);
						ret = jsonRsp.getInt("result");
						// An entry is added only on result 0, which also ends the loop, so at most
						// one entry is appended per call. The caller must pass a non-null list.
						if (ret == 0) {
							SensorAlarmDelay sensorResp = new SensorAlarmDelay();
							sensorResp.setDevice_id(jsonRsp.getString("device_id"));
							sensorResp.setModule_id(jsonRsp.getLong("module_id"));
							sensorResp.setEnable_delay(jsonRsp.getInt("enable_delay"));
							sensorResp.setDelay_time(jsonRsp.getInt("delay_time"));
							sensorAlarmList.add(sensorResp);
						}
					} else {
						entity = response.getEntity();
						String result = EntityUtils.toString(entity);
						logString += result+"\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay JsonResult "+result);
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
				}
				catch (JSONException e) {
					e.printStackTrace();
					ret = -15;
				} finally {
					close(entity, httpPost, response);
				}

				_ProcessResult(ret);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re"+ret);
				myTryNumber--;
				// token problems: log in again and restart the retry count on success
				if (ret == -1113 ||
						ret == -1114 ||
						ret == -1116 ||
						ret == -1117) {
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {

					}
					int error = RequestLogin(mUserID, mUserPass, mCountry);
					if( error == 0 ){
						myTryNumber = 3;
					}
				}
				if((myTryNumber == 3) ||
						(  (myTryNumber >= 0)
								&&( (ret == -15)
								|| (ret == -10)
								|| (ret == -14)
						)   ) ||
						(  (myTryNumber >= 2)
								&&( (ret == -1111)
								|| (ret == -1112)
								|| (ret == -1118)
								|| (ret == -1120)
								|| (ret == -1122)
								|| (ret == -1123)
								|| (ret == -1124)
								|| (ret == -1127)
								|| (ret == -1128)
								|| (ret == -1132)
								|| (ret == -1133)
								|| (ret == -1141)
								|| (ret == -1142)
								|| (ret == -1146)
						)   )){

				}else{
					break;
				}
		}while((ret != 0));
		logString += "error: "+ret+"\r\n";
		if(ret != 0)ValtaBexApplication.MyLogErrRsp(logString);
		return ret;
	}

}
