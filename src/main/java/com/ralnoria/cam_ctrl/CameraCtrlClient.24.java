package com.ralnoria.cam_ctrl;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {

	private String mUserID;
	private String mUserPass;
	private String mCountry;
	private String mSecretKey;
	
	private String[] mUserSysUrl;
	private int mUserUrlIndex;
	
	private MyCloseableHttpClient mHttpClient;
	
	public int RequestGetAlarmPhone(String mDeviceID, List<AlarmPhoneContext> nAlarmPhoneList) {
		int result = -10;
		int retryCount = 3;
		
		String strLogMsg = "";
		do {
			String urlstring;
			urlstring = getUserSysUrl() + "/camera_control/" + mDeviceID + "/get_alarm_phone" ;
			strLogMsg = strLogMsg + urlstring;
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestGetAlarmPhone urlstring " + urlstring);
			HttpGet httpget = new HttpGet(urlstring);  
			httpget.addHeader("Cookie", "HttpOnly");
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			String JsonResult = "";
			try {  	
				RequestConfig requestConfig = RequestConfig.custom()
			            .setSocketTimeout(30000)
			            .setConnectTimeout(10000)
			            .setConnectionRequestTimeout(30000)
			            .build();
				httpget.setConfig(requestConfig);
				response = mHttpClient.execute(httpget);
				if(200 == response.getStatusLine().getStatusCode()){
					entity = response.getEntity();
					
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult " + JsonResult);
					  
					JSONObject json = new JSONObject(JsonResult);	

					result = json.getInt("result");					
					if(result==0){
						JSONArray alarm_phone_list = json.getJSONArray("alarm_phone_list");
						for(int j=0; j<alarm_phone_list.length(); j++){
							JSONObject temp = alarm_phone_list.getJSONObject(j);
							AlarmPhoneContext AlarmPhone = new AlarmPhoneContext();
							AlarmPhone.setAuto_answer(temp.getInt("auto_answer"));
							AlarmPhone.setMake_call(temp.getInt("make_call"));
							AlarmPhone.setMake_sms(temp.getInt("make_sms"));
							AlarmPhone.setPhone_number(temp.getString("phone_number"));
							if(AlarmPhone.getPhone_number().equals("null")){
								AlarmPhone.setPhone_number("");
							}
							nAlarmPhoneList.add(AlarmPhone);
						}
					}
				}else {
					entity = response.getEntity();
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult " + JsonResult);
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
			}catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			} finally {
			    close(entity, httpget, response);
			    
			}
			_ProcessResult(result);	

			retryCount--;
			// session errors: log in again, and on success start the retries over
			if (result == -1113 ||
				result == -1114 ||
				result == -1116 ||
				result == -1117){
				  try { Thread.sleep(1000); } catch (Exception e) {}
				  if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					  retryCount = 3;
				  }
			}
			
			if(retryCount == 3){
				   // login succeeded again, repeat the request
				   continue;
			}else if(retryCount >= 0){
				// connection, timeout and parse errors are retried while attempts remain
				if(result == -10 || 
					 result == -14 ||
					 result == -15){
					 continue;
				}
			}
			
			if(retryCount >= 2){
				// these server errors are retried once more
				if(result == -1111 ||
						 result == -1112 ||
						 result == -1118 ||
						 result == -1120 ||  
						 result == -1122 ||
						 result == -1123 ||
						 result == -1124 ||
						 result == -1127 ||
						 result == -1128 ||
						 result == -1132 ||
						 result == -1133 ||
						 result == -1141 ||
						 result == -1142 ||
						 result == -1146){
						 continue;
				}
			}
			
			break;
		} while(true);

		
		strLogMsg = strLogMsg + "error: "  + result + "\r\n";
		if(result!=0){
			ValtaBexApplication.MyLogErrRsp(strLogMsg);
		}
		return result;
	}

	public String getUserSysUrl() {
		return "http://" + mUserSysUrl[mUserUrlIndex] + ":8080/CameraControlProxy";
	}

	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":8443/CameraControlProxy";
	}

	// after an I/O failure switch to the other server address
	private void _ProcessResult(int result) {
		if (result == -14) {
			if (mUserUrlIndex == 0)
				mUserUrlIndex = 1;
			else
				mUserUrlIndex = 0;
		}
	}

	private String _compute_signature(String userSign, byte[] secret) throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] result = hash_hmac("HmacSHA1", userSign, secret);
		return new String(Base64.encode(result, Base64.NO_WRAP));
	}

	private byte[] hash_hmac(String algorithm, String paramStr, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException{
		Mac mac = Mac.getInstance(algorithm);
		Key key;
		key = new SecretKeySpec(keyBytes, algorithm);
		mac.init(key);
		byte[] buf = mac.doFinal(paramStr.getBytes());
		return buf;
	}

	private String compute_pass_secret(String userPass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			if (userPass == null) {
				userPass = "";
			}
			md.update(userPass.getBytes("utf-8"));
			byte b[] = md.digest();
			return new String(Base64.encode(b, Base64.DEFAULT));
		} catch (Exception e) {
			return new String("");
		}
	}
	
	private void close(HttpEntity entity, HttpRequestBase req, CloseableHttpResponse resp) {
		if (req != null) {
			req.releaseConnection();
		}

		if (entity != null) {
			try {
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (resp != null) {
			try {
				resp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int RequestSetWifiStaus(String mDeviceID, String mSsid, String mPassword){
		int result = -10;
		int retryCount = 3;
		
		String strLogMsg = "";
		do {
			String urlstring;
			urlstring = getUserSysUrl4Https() + "/camera_control/" + mDeviceID + "/set_wifi_status" ;
			strLogMsg = strLogMsg + urlstring;
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestSetWifiStaus urlstring " + urlstring);
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestSetWifiStaus ssid " + mSsid);
			HttpPost httpget = new HttpPost(urlstring);  
			httpget.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			Date timestamp = new Date();
			qparams.add(new BasicNameValuePair("timestamp", Long.toString(timestamp.getTime())));
			qparams.add(new BasicNameValuePair("device_id", mDeviceID));
			qparams.add(new BasicNameValuePair("ssid", mSsid));
			qparams.add(new BasicNameValuePair("password", mPassword));
			qparams.add(new BasicNameValuePair("security", "0"));
			
			String Signature = mDeviceID + mSsid + mPassword + Long.toString(timestamp.getTime());
			try {
				Signature = _compute_signature(Signature, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			qparams.add(new BasicNameValuePair("signature", Signature));	
			
			String JsonResult = "";
			try {
				UrlEncodedFormEntity mUrlEncodedFormEntity = new UrlEncodedFormEntity(qparams, "UTF-8");   
				List<NameValuePair> logParams = new ArrayList<NameValuePair>();
				for (NameValuePair p : qparams) {
					if (!"password".equals(p.getName())) {
						logParams.add(p);
					}
				}
				strLogMsg = strLogMsg + "?" + EntityUtils.toString(new UrlEncodedFormEntity(logParams, "UTF-8")) + "\r\n";
				httpget.setEntity(mUrlEncodedFormEntity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				httpget.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if(200 == response.getStatusLine().getStatusCode()){
					entity = response.getEntity();
					
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult);

					JSONObject json = new JSONObject(JsonResult);				
					result = json.getInt("result");					
				}else {
					entity = response.getEntity();
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult);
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
			}catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}finally {
			    close(entity, httpget, response);
			}
			_ProcessResult(result);	

			retryCount--;
			// session errors: log in again, and on success start the retries over
			if (result == -1113 ||
				result == -1114 ||
				result == -1116 ||
				result == -1117){
				  try { Thread.sleep(1000); } catch (Exception e) {}
				  if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					  retryCount = 3;
				  }
			}
			
			if(retryCount == 3){
				   // login succeeded again, repeat the request
				   continue;
			}else if(retryCount >= 0){
				// connection, timeout and parse errors are retried while attempts remain
				if(result == -10 || 
					 result == -14 ||
					 result == -15){
					 continue;
				}
			}
			
			if(retryCount >= 2){
				// these server errors are retried once more
				if(result == -1111 ||
						 result == -1112 ||
						 result == -1118 ||
						 result == -1120 ||  
						 result == -1122 ||
						 result == -1123 ||
						 result == -1124 ||
						 result == -1127 ||
						 result == -1128 ||
						 result == -1132 ||
						 result == -1133 ||
						 result == -1141 ||
						 result == -1142 ||
						 result == -1146){
						 continue;
				}
			}
			
			break;
		} while(true);

		
		strLogMsg = strLogMsg + "error: "  + result + "\r\n";
		if(result!=0){
			ValtaBexApplication.MyLogErrRsp(strLogMsg);
		}
		return result;
	}
}
