package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends camera-control GET requests. The stored user, password and country are reused to log in
 * again when a session error comes back.
 */
public class CameraCtrlClient {

	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;
	private String mCountry;

	/**
	 * Returns an object whose result field holds the last attempt's code. The same object is
	 * filled across attempts, so fields set by an earlier attempt stay if a later one fails.
	 */
	public DeviceAbilityResult RequestDeviceAbility(String camId, String version) {
		int nCameraCtrlResult = -1;
		DeviceAbilityResult result = new DeviceAbilityResult();

		String sLog = "";
		String url = "";
		int retry_times = 3;

		do {
			CloseableHttpResponse response = null;
			url = this.getUserSysUrl() + "/camera_control/" + camId + "/dev_ability?version=" + version;
			sLog +=  url;
			ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", "HttpOnly");
			HttpEntity resEntity = null;

			try {
				RequestConfig params = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				httpGet.setConfig(params);
				// One immediate resend on an I/O failure. A second failure falls to the outer
				// IOException handler as -14.
				try {
					response = mHttpClient.execute(httpGet);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpGet);
				}
				if (null == response) {
					nCameraCtrlResult = -14;
				} else if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog +=  resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility camId JsonResult " + resp);
					nCameraCtrlResult = -10;
				} else {
					// Read the contents of an entity and return it as a String.
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog +=  resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility  JsonResult " + camId + " " + resp);

					JSONObject json = new JSONObject(resp);
					// A missing required key throws JSONException and becomes -15, which is
					// retried like a network error.
					nCameraCtrlResult = json.getInt("result");
					result.setPTZFlag(json.getInt("ptzflag"));
					result.setModuleFlag(json.getInt("moduleFlag"));
					result.setLocalStoreFlag(json.getInt("localStoreFlag"));

					// When connectionQuality is present, timeZone and country are expected too. A
					// missing country ends the parse as -15, while a null or absent timeZone
					// becomes 0.0.
					if(null != json.opt("connectionQuality")) {
						result.setConnectionQuality(json.getInt("connectionQuality"));
						if(json.isNull("timeZone")) {
							result.setTimeZone(0.0);
						} else {
							result.setTimeZone(json.getDouble("timeZone"));
						}
						result.setCountry(json.getString("country"));
				    }
					
					if(null != json.opt("model")) {
						result.setModel(json.getString("model"));
				    }
					if(null != json.opt("device_type")) {
						result.setDevice_type(json.getInt("device_type"));
				    }
					if(null != json.opt("auto_timezone")) {
						result.setAuto_timezone(json.getInt("auto_timezone"));
				    }
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				nCameraCtrlResult = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				nCameraCtrlResult = -10;
			} catch (IOException e) {
				e.printStackTrace();
				nCameraCtrlResult = -14; //communication error like time out.
			} catch (JSONException e) {
				e.printStackTrace();
				nCameraCtrlResult = -15; //Json parse error.
			} finally {
				close(resEntity, httpGet, response);
			}
			_ProcessResult(nCameraCtrlResult);
			result.setResult(nCameraCtrlResult);
			// The counter starts at 3 and is decremented before the loop test. Codes -10, -14 and
			// -15 loop while it is still at least 0, giving up to four attempts. The listed server
			// codes loop only while it is at least 2, giving one retry. A counter of 3, set by a
			// successful login, always loops again.
			retry_times--;

			// Session errors: log in again and restart the retries on success
			if (nCameraCtrlResult == -1113 || nCameraCtrlResult == -1114
					|| nCameraCtrlResult == -1116 || nCameraCtrlResult == -1117) {
				try {
					Thread.sleep(1000);
				} catch (Exception ee) {
				}
				// Each successful login restarts the count. A failed login leaves the counter
				// unchanged, and because the session codes are in neither retry list, the loop
				// then ends.
				if (0 == RequestLogin(this.mUserID,
						this.mUserPass, mCountry)) {
					retry_times = 3;
				}
			}
		} while (retry_times == 3 || ((retry_times >= 0) && (nCameraCtrlResult == -10
				|| nCameraCtrlResult == -14 || nCameraCtrlResult == -15)) ||
				((retry_times >= 2) &&
						(nCameraCtrlResult == -1111 || nCameraCtrlResult == -1112 || nCameraCtrlResult == -1118 || nCameraCtrlResult == - 1120
						|| nCameraCtrlResult == -1122 || nCameraCtrlResult == - 1123 || nCameraCtrlResult == - 1124 ||
						nCameraCtrlResult == -1127 || nCameraCtrlResult == - 1128 || nCameraCtrlResult == - 1132
						|| nCameraCtrlResult == - 1133 || nCameraCtrlResult == - 1141 || nCameraCtrlResult == - 1142
						|| nCameraCtrlResult == - 1146)));

		// sLog holds every attempt's URL and response body, but it is written out only when the
		// final code is nonzero.
		sLog +=  "error: " + result.getResult() + "\r\n";
		if (result.getResult()!=0)
			ValtaBexApplication.MyLogErrRsp(sLog);

		return result;

	}

	// Adds the device's arm status to arm_status and returns the result code (0 on success)
	public int RequestDevArmStatus(String camId, ArrayList<String> arm_status) {
		int nCameraCtrlResult = -1;

		String sLog = "";
		String url = "";
		int retry_times = 3;

		do {
			CloseableHttpResponse response = null;
			url = this.getUserSysUrl() + "/camera_control/" + camId + "/get_dev_arm_status";
			sLog +=  url;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", "HttpOnly");
			HttpEntity resEntity = null;

			try {
				RequestConfig params = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				httpGet.setConfig(params);
				try {
					response = mHttpClient.execute(httpGet);
				} catch (IOException ee) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpGet);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    resEntity = response.getEntity();
                    String resp = EntityUtils.toString(resEntity);
                    sLog +=  resp + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus camId JsonResult " + resp);
                    nCameraCtrlResult = -10;
				} else {
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog += resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus  JsonResult " + camId + " " + resp);

					JSONObject json = new JSONObject(resp);
					nCameraCtrlResult = json.getInt("result");
					// Each attempt that parses a response appends one entry, even when the result
					// is nonzero, so a retried call can leave several entries.
					arm_status.add("" + json.getInt("arm_status"));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				nCameraCtrlResult = -12;
			} catch (ClientProtocolException ee) {
				ee.printStackTrace();
				nCameraCtrlResult = -10;
			} catch (IOException eee) {
				eee.printStackTrace();
				nCameraCtrlResult = -14;
			} catch (JSONException eeee) {
				eeee.printStackTrace();
				nCameraCtrlResult = -15; //Json parse error.
			} finally {
				close(resEntity, httpGet, response);
			}
			_ProcessResult(nCameraCtrlResult);
			// Same session handling and retry rule as RequestDeviceAbility.
			retry_times--;

			// Session errors: log in again and restart the retries on success
			if (nCameraCtrlResult == -1113 || nCameraCtrlResult == -1114
					|| nCameraCtrlResult == -1116 || nCameraCtrlResult == -1117) {
				try {
					Thread.sleep(1000);
				} catch (Exception ee) {
				}
				if (0 == RequestLogin(mUserID,
						mUserPass, mCountry)) {
					retry_times = 3;
				}
			}
		} while (retry_times == 3 || ((retry_times >= 0) && (nCameraCtrlResult == -10
				|| nCameraCtrlResult == -14 || nCameraCtrlResult == -15)) ||
				((retry_times >= 2) &&
						(nCameraCtrlResult == -1111 || nCameraCtrlResult == -1112 || nCameraCtrlResult == -1118 || nCameraCtrlResult == - 1120
								|| nCameraCtrlResult == -1122 || nCameraCtrlResult == - 1123 || nCameraCtrlResult == - 1124 ||
								nCameraCtrlResult == -1127 || nCameraCtrlResult == - 1128 || nCameraCtrlResult == - 1132
								|| nCameraCtrlResult == - 1133 || nCameraCtrlResult == - 1141 || nCameraCtrlResult == - 1142
								|| nCameraCtrlResult == - 1146)));


		sLog +=  "error: " + nCameraCtrlResult + "\r\n";
		if (nCameraCtrlResult!=0)
			ValtaBexApplication.MyLogErrRsp(sLog);

		return nCameraCtrlResult;

	}

}
