package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends camera-control GETs over mHttpClient. Each method returns 0 on success, a negative local
 * code (-10, -12, -14, -15) or the server's "result" value, and adds its output to the list the
 * caller passes in.
 */
public class CameraCtrlClient {
	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;
	private String mCountry;

	/**
	 * Adds one RFModuleInfo to cameraModuleInfo, only when the server returns result 0.
	 */
	public int RequestGetSensorAllConfigure(String DeviceID,long module_id,List<RFModuleInfo>  cameraModuleInfo){
		int result = -1;
		
		// Counts attempts down from 3. The loop condition below reads this value, so changing the
		// start value changes every retry limit.
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			urlstring = getUserSysUrl() + "/camera_control/" + DeviceID
					+ "/get_module_all_configure";

			urlstring += "?module_id=" + module_id;

			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAllConfigure urlstring "
					+ urlstring);

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);

				// A non-HTTP-200 reply is treated like a protocol error (-10), so it is retried.
				// The body is still read so it can be logged before close.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					result = -10;
					
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestGetSensorAllConfigure JsonResult " + strResult);
					

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestGetSensorAllConfigure JsonResult " + strResult);

					JSONObject jObject = new JSONObject(strResult);
					// A missing "result" key throws JSONException, which gives -15 and a retry.
					result = jObject.getInt("result");

					if (0 == result) {

						RFModuleInfo Temp=new RFModuleInfo();
						// These keys are required. Any missing one aborts with -15 before the
						// module is added.
						Temp.setAlarmVoice((int) jObject.getInt("alarmVoice"));
						Temp.setChannel((int) jObject.getInt("channel"));
						Temp.setEmail((int) jObject.getInt("email"));
						Temp.setEnable((int) jObject.getInt("enable"));
						Temp.setID((int) jObject.getInt("id"));
						Temp.setOnOff((int) jObject.getInt("onOff"));
						Temp.setRecord((int) jObject.getInt("record"));
						Temp.setCategory((int) jObject.getInt("type"));
						Temp.setModel(jObject.getString("model"));
						
						// ptztrack, delay and plan are optional. When absent, the matching setter
						// is not called.
						if (null != jObject.opt("ptztrack")){
							RFModuleInfo.PTZTrack temp=new RFModuleInfo.PTZTrack();
						temp.setEnable((int) jObject.getJSONObject("ptztrack").getInt("enable"));
						temp.setX((int) jObject.getJSONObject("ptztrack").getInt("x"));
						
						temp.setY((int) jObject.getJSONObject("ptztrack").getInt("y"));
						Temp.setPtztrack(temp);
						}
						if (null != jObject.opt("delay")){
								Temp.setDelay((int) jObject.getInt("delay"));
						}
						if (null != jObject.opt("plan")){
							Temp.setPlan((int) jObject.getInt("plan"));
							
						}
						cameraModuleInfo.add(Temp);
				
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
			} finally {
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					// Waits 1 s before logging in again. An interrupt only cuts the wait short.
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					// The reset to 3 forces another pass through the while condition, even though
					// the session codes are not in its retry lists.
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));

		return result;

	
		
	}
	
	/**
	 * A module_id of -1 means no module filter. Null time_from, time_to or request_type are left
	 * out of the query.
	 */
	public int RequestQueryDeviceOperationLog(String device_id, final long module_id,final Date time_from,final Date time_to,
			final Integer request_type,List<DeviceOperationLog> operation_logList) {
		int result = -1;
		// Collects the URL and response bodies of every attempt. It is reported only if the final
		// result is not 0.
		String log="";
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			

			urlstring = getUserSysUrl() + "/camera_control/get_device_op_log";
			if (module_id != -1) {
				urlstring += "?module_id=" + module_id;
			}
			else {
				// This placeholder starts the query string, so every later parameter can begin
				// with '&'.
				urlstring += "?t";
			}
			if (time_from != null) {
				// Sent as whole seconds: 1,700,000,000,123 ms becomes 1700000000.
				urlstring += "&time_from=" + time_from.getTime() / 1000L;
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog from"+time_from.toLocaleString());
			}
			if (time_to != null) {
				urlstring += "&time_to=" + time_to.getTime() / 1000L;
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog to"+time_to.toLocaleString());
			}
			if (request_type != null) {
				urlstring += "&request_type=" + request_type;
			}
			urlstring += "&device_id=" + device_id;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceOperationLog urlstring "
					+ urlstring);
			log+=urlstring;

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);
				

				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					result = -10;
					
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					log+=strResult+"\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestQueryDeviceOperationLog JsonResult " + strResult);
					

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					log+=strResult+"\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestQueryDeviceOperationLog JsonResult " + strResult);

					JSONObject jObject = new JSONObject(strResult);
					result = jObject.getInt("result");
					

					if (0 == result) {
						
						JSONArray LocalArray=jObject.getJSONArray("log_list");
						for(int i=0;i<LocalArray.length();i++){
							JSONObject LocalObject = LocalArray.getJSONObject(i);
							
							DeviceOperationLog Temp=new DeviceOperationLog();
							Temp.setId(LocalObject.getLong("id"));
							Temp.setDevice_id(LocalObject.getString("device_id"));
							Temp.setModule_id(LocalObject.getLong("module_id"));
							// new Date takes the value as milliseconds since the epoch.
							Temp.setOp_complete_time(new Date(LocalObject.getLong("op_complete_time")));
							Temp.setOp_recv_time(new Date(LocalObject.getLong("op_recv_time")));
							Temp.setOp_request_type(LocalObject.getInt("op_request_type"));
							Temp.setOp_request_detail(LocalObject.getString("op_request_detail"));
							Temp.setOp_source_type(LocalObject.getInt("op_source_type"));
							Temp.setOp_source_detail(LocalObject.getString("op_source_detail"));
							Temp.setOp_result(LocalObject.getInt("op_result"));
							Temp.setOp_result_detail(LocalObject.getString("op_result_detail"));
							// Entries are appended one by one. If a later entry throws, those
							// already added stay in the list.
							operation_logList.add(Temp);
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
			} finally {
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));
		
		log+="error: "+result+"\r\n";
		if (result!=0){
		ValtaBexApplication.MyLogErrRsp(log);
		}

		return result;

	
		
	}
	/**
	 * On success adds exactly one string, the "pin" value, to pin.
	 */
	public int RequestGetDisarmPin(String DeviceID,List<String>  pin){
		int result = -1;
		
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			urlstring = getUserSysUrl() + "/camera_control/" + DeviceID
					+ "/get_disarm_pin";

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);
				

				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					result = -10;
					
					entity = httpResponse.getEntity();
					// The body is read and discarded so the entity is fully used before close.
					EntityUtils.toString(entity);
				

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					JSONObject jObject = new JSONObject(strResult);
					result = jObject.getInt("result");
					

					if (0 == result) {
						// A result of 0 without a "pin" key gives -15, which is retried.
						pin.add(jObject.getString("pin"));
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
			} finally {
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));

		return result;

	
		
	}


	
}
