package com.ralnoria.usersysclient;

import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP endpoints. Each request method returns an int code. 0 is success
 * and server codes come from the "result" field. Local codes are -10 (non-200 status or protocol
 * error), -12 (encoding), -14 (I/O) and -15 (JSON). All methods are synchronized on the instance,
 * so only one request runs at a time, and the lock stays held through every retry, sleep and
 * re-login.
 */
public class UserSysClient {
	private MyHttpClient 				mHttpClient;
	private HttpRequestBase				mCurrentRequest;
	private String						mUserID;
	private String						mUserPass;
	private String						mCountry;
	private String						mPhoneKey;
	
	public synchronized int RequestAddDevice(String dev_id, String dev_name, String dev_key, int force){
		String result_description = "";
		String urlstring = "";
		int retries = 8;
		int re = -10;
		do{
			urlstring = getUserSysUrl() + "/add_dev.do";
			// The description builds up across all attempts and is only written to the error log
			// if the final code is non-zero.
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice urlstring " + urlstring);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice dev_id " + dev_id);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice dev_name " + dev_name);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice force " + force);
			
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("dev_id", dev_id));
	        nvps.add(new BasicNameValuePair("dev_name", dev_name));		// 设备别名转成UTF-8
	        nvps.add(new BasicNameValuePair("dev_key", dev_key));		
	        nvps.add(new BasicNameValuePair("force", String.valueOf(force)));
	    	try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
				// UrlEncodedFormEntity is repeatable, so reading it here and again for the log
				// does not use up the body that gets sent.
				result_description += "?" + EntityUtils.toString(entity) +"\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);
			
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpPost.setParams(httpParameters);
		    	//执行POST方法
		    	mCurrentRequest = httpPost;
		    	HttpResponse response;
				try {
					// A failing first execution is retried once right away. A second IOException
					// falls through to the outer catch as -14. ClientProtocolException is an
					// IOException too, so it also gets this inner retry.
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 	
		    	
		    	if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
			    	String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice JsonResult " + restr);
		    		JSONObject json = new JSONObject(restr); 
					// A 200 response without a "result" key throws JSONException, which becomes
					// -15 and is retried.
					re = json.getInt("result");
		    	}else{
		    		String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice JsonResult " + restr);
		    		re = -10;
		    	}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
	    	_ProcessResult(re);
	    	// The loop condition works on this counter. It repeats when the counter is back at its
	    	// start value, which only a successful re-login below can do. For -10, -14 and -15 it
	    	// repeats while the counter is still >= 0: starting from 8 that allows 9 attempts. For
	    	// the listed server codes it repeats while the counter is >= 7, which means 2
	    	// attempts. Any other code ends the loop.
	    	--retries;
			// -113 and -114 are in neither retry list. They only lead to another attempt through
			// the re-login reset.
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(1000);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				// Login results 0 and -129 both count as success. Resetting to the start value
				// forces another attempt, and this can repeat for as long as the server keeps
				// answering -113 or -114.
				if (login_result == 0 || login_result == -129)
					retries = 8;
			}
			// This wait runs after every attempt, including one that succeeded, so each call takes
			// at least one extra second.
			try{
	            Thread.sleep(1000);
	        } catch (Exception e) {
	        }
		}while (retries == 8 ||
				(retries >= 0 && (re == -10 || re == -14 || re == -15)) ||
				(retries >= 7 && (re == -102 || re == -105 || re == -106 || re == -107
	    					|| re == -116 || re == -118 || re == -121 
	    					|| re == -123 || re == -124 || re == -125 || re == -128
	    					|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		//  add device to arpsys client
		//
		String user_id = mUserID;
		String user_pass = mUserPass;
		int myCompanyID = 0;
		int ret = -1002;
		// This phase runs whatever re is. Its outcome in ret never changes the value returned.
		ValtaBexApplication.MyLog("mlog","myu", "Add Device CheckArpSysClient");
		ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
		
		ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
		ret = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		
		// Logs in and queries again for as long as the result stays -113, -114 or -1002. There is
		// no attempt limit and no pause.
		while (ret == -113 || ret == -114 || ret == -1002){
			ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
			ret = ValtaBexApplication.mArpSysClient.RequestLogin(user_id, user_pass);
			if (ret == 0)
				ret = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		}
		
		ValtaBexApplication.MyLog("mlog","myu", "Add Device lUser.size()" + lUser.size());
		// If the query returned no users, the device is added with company id 0.
		if (lUser.size() > 0)
		{
			user_info_extra ui = lUser.get(0);
			myCompanyID = ui.getCompany_id();
		}
			
		ValtaBexApplication.MyLog("mlog","myu", "Add Device myCompnayIDAddDev" + myCompanyID);
		ARDeviceInfo di = new ARDeviceInfo();
		di.setCompany_id(myCompanyID);
		di.setDevice_id(dev_id);
		di.setDevice_alias(dev_name);
		ValtaBexApplication.MyLog("mlog","myu", "Add Device RequestAddServiceDevice");
		ret = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(di);
		
		do{
	    	// Only the three session codes trigger the login and re-add. Any other ret ends the
	    	// loop after one pass.
	    	if (ret == -113 || ret == -114 || ret == -1002){
	    		ValtaBexApplication.MyLog("mlog","myu", "Add Device CheckArpSysClient 2");
	    		ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
	    		ret = ValtaBexApplication.mArpSysClient.RequestLogin(user_id, user_pass);
	    		if (ret == 0){
	    			ValtaBexApplication.MyLog("mlog","myu", "Add Device RequestAddServiceDevice 2");
	    			ret = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(di);
	    		}
	    	}
	    }while (ret == -113 || ret == -114 || ret == -1002);
		
		// 		add device to arpsys client end
		
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	public synchronized int RequestDeviceDetail(String dev_id, DeviceDetail detail){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		// The loop always assigns re before it is read, so this start value is never returned.
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/dev_detail.do";
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail dev_id " + dev_id);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				httpPost.setEntity(entity);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
	
					// A missing "result" key means success, and the reply then carries a "detail"
					// object. If "result" is present, it holds the error code.
					Object o = json.opt("result");
					if (o == null) {
						// If any detail field is missing or has the wrong type, this throws
						// JSONException. That gives -15 and a retry, and fields already set on
						// detail stay set.
						JSONObject djson = json.getJSONObject("detail");
						detail.setDevDiscriptor(djson.getString("dev_discriptor"));
						// Only the exact value 1 maps to true, for both flags.
						detail.setDevEnable(djson.getInt("dev_enable") == 1);
						detail.setDevLocation(djson.getString("dev_address"));
						detail.setExternalIP(djson.getString("external_ip"));
						detail.setFirmvareVersion(djson.getString("soft_version"));
						detail.setLoginTime(djson.getLong("login_time"));
						detail.setOfflineAlarm(djson.getInt("offline_alarm") == 1);
						detail.setVendor(djson.getString("vendor"));
						re = 0;
					} else {
						re = json.getInt("result");
					}
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			// The counter starts at 3, so -10, -14 and -15 get up to 4 attempts and the listed
			// server codes get 2. A successful re-login resets it to 3 and forces another attempt.
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(1000);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
				|| (retries >= 0 && (re == -10 || re == -14 || re == -15))
				|| (retries >= 2 && (re == -102 || re == -105 || re == -106
						|| re == -107 || re == -116 || re == -118
						|| re == -121 || re == -123 || re == -124
						|| re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137)));

		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	public synchronized int RequestUpdateDeviceExInfo(String dev_id, String dev_name, 
											String dev_address, String dev_discriptor){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = -10;
		do {
			urlstring = getUserSysUrl() + "/dev_detail_update.do";
			result_description += urlstring;

			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));

			JSONObject ex_info = new JSONObject();
			try {
				// Null arguments are left out of dev_ex_info. If all three are null, "{}" is sent.
				if (dev_name != null)
					ex_info.put("dev_name", dev_name);
				if (dev_address != null)
					ex_info.put("dev_address", dev_address);
				if (dev_discriptor != null)
					ex_info.put("dev_discriptor", dev_discriptor);
			} catch (JSONException e) {
				e.printStackTrace();
				// Returns before any request is made, which skips the retry loop and the error
				// log.
				return -15;
			}

			String param6 = ex_info.toString();
			nvps.add(new BasicNameValuePair("dev_ex_info", param6));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestUpdateDeviceExInfo entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					JSONObject json = new JSONObject(restr);
					re = json.getInt("result");
				} else {
					result_description += EntityUtils.toString(response
							.getEntity()) + "\r\n";
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			// Same counting as the other 3-retry methods: up to 4 attempts for -10, -14 and -15, 2
			// for the listed server codes, and another attempt after a successful re-login.
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(1000);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		}while (retries == 3 ||
				(retries >= 0 && (re == -10 || re == -14 || re == -15)) ||
				(retries >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
							|| re == -116 || re == -118 || re == -121 
							|| re == -123 || re == -124 || re == -125 || re == -128
							|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	public synchronized int RequestDelDevice(String dev_id, String dev_key){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/del_device.do";
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice urlstring " + urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			nvps.add(new BasicNameValuePair("dev_key", dev_key));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
					re = json.getInt("result");
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			// Same counting as the other 3-retry methods: up to 4 attempts for -10, -14 and -15, 2
			// for the listed server codes, and another attempt after a successful re-login.
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(1000);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
					|| (retries >= 0 && (re == -10 || re == -14 || re == -15)) 
					|| (retries >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
									|| re == -116 || re == -118 || re == -121 
									|| re == -123 || re == -124 || re == -125 || re == -128
									|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice re " + re);
		
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	
	public synchronized int RequestShareDeviceToOther(String dev_id, String user_id, String country) {
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/dev_share.do";
			result_description += urlstring;

			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			nvps.add(new BasicNameValuePair("user_id", user_id));
			nvps.add(new BasicNameValuePair("country", country));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestShareDeviceToOther JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
					re = json.getInt("result");
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestShareDeviceToOther JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			// Same counting as the other 3-retry methods: up to 4 attempts for -10, -14 and -15, 2
			// for the listed server codes, and another attempt after a successful re-login.
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(1000);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
					|| (retries >= 0 && (re == -10 || re == -14 || re == -15))
					|| (retries >= 2
						&& (re == -102 || re == -105 || re == -106
						|| re == -107 || re == -116 || re == -118
						|| re == -121 || re == -123 || re == -124
						|| re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137))); 

		// -145 is treated as success. It is returned as 0 and not written to the error log. This
		// mapping runs only after the loop, so -145 itself is never retried.
		if(re == -145)
			re = 0;
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
}
