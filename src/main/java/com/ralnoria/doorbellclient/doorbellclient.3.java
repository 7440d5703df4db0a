package com.ralnoria.doorbellclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.fun.cam.liveview_0.AccountRegisterActivity;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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
 * Blocking HTTP client for the doorbell service. Each Request method returns the server's "result"
 * code or a local negative code, and it logs the URL and response text when the code is nonzero.
 */
public class doorbellclient  {
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient;
	/**
	 * Holds the secret_key from the last RequestLoginLC reply that carried one.
	 */
	private String secret_key_private; 
	
	public int RequestGetPCSAppCTX(String userID,String sessionID,ArrayList<String> pcs_app_ctx)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetPCSAppCTX");
		String method = "/get_pcs_app_ctx";
		// ts is in seconds since the epoch, and integer division drops the milliseconds, so 5999
		// ms gives "5".
		String urlstring = getSysUrl_LC() + method + "?ts="+ String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX urlstring "+urlstring);
		HttpGet httpRequest = new HttpGet(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		// Result codes are the server's "result" (0 on success), -10 for a non-200 reply or
		// protocol error, -12 for encoding, -14 for I/O and -15 for unreadable JSON. Only a
		// nonzero result writes the error log.
		int re = -10;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 30*1000);
		httpRequest.setParams(params);
		// The request in flight is kept in a field, replacing the previous one, before it is
		// executed.
		mCurrentRequest = httpRequest;
		HttpResponse httpResponse = null;
		try {
			try{
				   // An IOException gets one retry with the same request object. A second
				   // IOException reaches the outer catch and gives -14. Each attempt can wait 30 s
				   // to connect and 30 s per read, so a call blocks for at least twice that in the
				   // worst case.
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX response.getStatusLine().getStatusCode() "+ httpResponse.getStatusLine().getStatusCode());
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				re = jsonResult.getInt("result");
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX re "+ re);
		// The error code is appended after the response text, so each logged entry ends with the
		// final result.
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}
	
	
	public int RequestQueryPCSServiceDevice(String userID,String sessionID,ArrayList<String> camera_list)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice");
		String method = "/query_pcs_service_device";
		String urlstring = getSysUrl_LC() + method + "?ts="+ String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice urlstring "+urlstring);
		HttpGet httpRequest = new HttpGet(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		int re = -10;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 30*1000);
		httpRequest.setParams(params);
		mCurrentRequest = httpRequest;
		HttpResponse httpResponse = null;
		try {
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice response.getStatusLine().getStatusCode() "+ httpResponse.getStatusLine().getStatusCode());
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				re = jsonResult.getInt("result");
				if(0 == re)
				{
					JSONArray tmpArray = jsonResult.getJSONArray("devs_pcs_ctx");
					ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice tmpArray.length()"+ tmpArray.length());
		    		for (int i = 0; i< tmpArray.length(); i++)
		    		{
						 String deviceid = tmpArray.getJSONObject(i).getString("device_id");
						 // Device ids are appended to the caller's list, which keeps its earlier
						 // entries. A parse error part-way through leaves the ids read so far in
						 // the list and returns -15.
						 camera_list.add(deviceid);
		    		}
				}
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice re "+ re);
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
		
	}
	
	public int RequestLoginLC(String user_id,String service_ticket)
	{
		String method = "/login_sso";
		String urlstring = getSysUrl_LC() + method;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("service_ticket", service_ticket));
		// The timestamp is in whole seconds, taken once and sent as the timestamp form field.
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		int re = -10;
		
		try {
			// HTTP.UTF_8 is a supported charset name, so the UnsupportedEncodingException branch
			// gives -12 only if encoding the form fails.
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			  	
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				// The response is parsed a second time so secret_key can be removed from the copy
				// that gets logged, while jsonResult still holds it.
				JSONObject jsonLogged = new JSONObject(strResult1);
				jsonLogged.remove("secret_key");
				logstring += jsonLogged.toString() + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login JsonResult "+ jsonLogged.toString());
				re = jsonResult.getInt("result");
				// getString throws when secret_key is absent, so such a reply ends with -15 even
				// though result was already read. The key is stored whatever result says.
				secret_key_private = jsonResult.getString("secret_key");
				ValtaBexApplication.MyLog("mlog", "myu", "user-privateRequestLoginLC secret_key_private received");
				
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}

	
	public int RequestLoginSSO(String user_id,String service_ticket)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO clientcheck"+this);
		
		String method = "/login_sso";
		String urlstring = getSysUrl() + method;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("token", service_ticket));
		// The app id "10000" is the same constant used in the signed messages of the other login
		// calls.
		params.add(new BasicNameValuePair("app_id", "10000"));
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		int re = -10;
		
		try {
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			  	
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				re = jsonResult.getInt("result");
				// isNull is true both for a missing key and for a JSON null. Only a nested result
				// of -10017 overrides the outer result, and other nested values are ignored.
				if (jsonResult.isNull("sso_result")) {
				} else {
					JSONObject jsonAppResult = jsonResult.getJSONObject("sso_result");
					if (null != jsonAppResult) {
						if (jsonAppResult.getInt("result")==-10017) re = -10017;
					}
				}

			}else{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login JsonResult " + strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}

		// On these errors fetch a fresh SSO ticket and log in again with it
		if (  (re == -1147)
				|| (re == -172)
				|| (re == -5110)
				|| (re == -10017) ) {
			// Without a lock client no new ticket can be fetched, and the call returns -99999.
			if (null != ValtaBexApplication.myLockClient) {

				ArrayList<String> list = new ArrayList<String>();
				list.clear();

				re = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "VisualDoorBell", list);
				if (0 == re) {
					// If the list comes back empty, the stored ticket is kept and the login is
					// tried again with it.
					if (0 < list.size()) {
						ValtaBexApplication.loginSSO.ssoVisualDoorBell = list.get(0);
					}

					// The recursive call applies the same rule, so another matching code fetches
					// another ticket. Its own failure is logged inside that call, and again here
					// with the final code.
					re = RequestLoginSSO(user_id,ValtaBexApplication.loginSSO.ssoVisualDoorBell);
				}

			} else {
				re = -99999;
			}
		}

		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}
	
	
	public int RequestLoginAgain(String userID,String pass)
	{
		// The country code is added before the message is built, so the user_id that is sent and
		// the one that is signed are the same. A number that already starts with the code is left
		// as it is.
		if ( AccountRegisterActivity.isValidPhoneNumber(userID) ) {

			String cnParameter = ValtaBexApplication.GetCountryZipCode(SystemParameterUtil.getCountry(ValtaBexApplication.mContext));
			if (!userID.startsWith(cnParameter)) {
				userID = cnParameter + userID;
				ValtaBexApplication.MyLog("mlog", "myu", "doorbell  RequestLoginAgain login userIDTmp + cc "+ userID);
			}

		}

		if ( ValtaBexApplication.isPhoneSMSLogin == 1 ) {
			// In SMS login mode the password is not used. Login goes through RequestLoginSSO with
			// the stored VisualDoorBell ticket.
			return RequestLoginSSO(userID,ValtaBexApplication.loginSSO.ssoVisualDoorBell);
		} else {
			String method = "/login";
			String urlstring = getSysUrl() + method;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login urlstring "+urlstring);
			HttpPost httpRequest = new HttpPost(urlstring);
			httpRequest.addHeader("Cookie","HttpOnly");

			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", userID));
			params.add(new BasicNameValuePair("app_id", "10000"));
			String login_timestamp = String.valueOf(new Date().getTime()/1000);
			String logstring = "";
			logstring += urlstring;
			params.add(new BasicNameValuePair("timestamp", login_timestamp));
			// The signed text is user_id, app id and timestamp joined with no separators, using
			// the same values as the form fields above. Changing a field without changing this
			// string breaks the signature.
			String message = userID + "10000" + login_timestamp;
			byte[] hmac = null;
			String sig = null;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login msg "+ message);

			String x_key = "";
			try {
				x_key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				x_key = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				x_key = null;
			}
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login x key.length "+ x_key.length());

			try {
				hmac = hash_hmac("HmacSHA1", message,x_key);
			} catch (Exception e) {
			}
			// NO_WRAP keeps the Base64 signature on one line, so no line break ends up inside the
			// form value.
			sig = new String(Base64.encode(hmac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", sig));
			int result = -10;

			try {
				UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				logstring += "\r\n";

				httpRequest.setEntity(entity_tmp);

				HttpParams params1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(params1, 30*1000);
				httpRequest.setParams(params1);
				mCurrentRequest = httpRequest;

				HttpResponse httpResponse = null;
				try{
					httpResponse = mHttpClient.MyExecute(httpRequest);
				} catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpRequest);
				}
				if(200 == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult1 = EntityUtils.toString(httpResponse.getEntity());
					logstring += strResult1 + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login JsonResult "+ strResult1);
					JSONObject jsonResult = null;
					jsonResult = new JSONObject(strResult1);
					result = jsonResult.getInt("result");
				}
				else
				{
					String strResult1 = EntityUtils.toString(httpResponse.getEntity());
					logstring += strResult1 + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login JsonResult "+ strResult1);
				}
			} catch  (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}
			logstring += "error: " + result + "\r\n";
			if(result != 0) ValtaBexApplication.MyLogErrRsp(logstring);
			return result;
		}

	}
	
	
	public int RequestUnbindTerminal(String id,String userID,String pass,String name)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal");
		String method = "/unbind_terminal";
		String urlstring = getSysUrl() + method;  
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("dev_key", id));
		params.add(new BasicNameValuePair("os_type", "android"));
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		
		// The signed text joins userID, the app id "10000", the device key, "android" and the
		// timestamp with no separators. Only dev_key, os_type and timestamp are sent as form
		// fields, so the pieces that are sent must hold the same values as those in params.
		String message = userID + "10000" + id + "android" +login_timestamp;
		byte[] hmac = null;
		String sig = null;
		
		String logstring = "";
		logstring += urlstring;
		
		String x_key = "";
		try {
			// compute_pass_secret runs even in SMS mode, where its result is then replaced by the
			// session key.
			x_key = compute_pass_secret(pass);  
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			x_key = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			x_key = null;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal key.length "+ x_key.length());
		
		// SMS login signs with the session key instead of the password secret
		if ( ValtaBexApplication.isPhoneSMSLogin == 1 ) {
			// In SMS login mode the password secret is replaced by the session key plus a trailing
			// newline. The newline is part of the HMAC key bytes, so dropping it changes every
			// signature.
			x_key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal key.length "+ x_key.length());
		}
		
		try {
			hmac = hash_hmac("HmacSHA1", message,x_key);
		} catch (Exception e) {
		}
		sig = new String(Base64.encode(hmac, Base64.NO_WRAP));
		
		params.add(new BasicNameValuePair("signature", sig));
		int re = -10;
		
		try {
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			   
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				re = jsonResult.getInt("result");
				
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
		
	}
	
}
