package com.ralnoria.doorbellclient;

import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the doorbell HTTP endpoints. Each Request method posts a form to getSysUrl() plus a
 * path and returns the server's "result" field, or a local negative code: -10 for a non-200 reply
 * or protocol error, -12 for an encoding failure, -14 for I/O failure, and -15 for an unparsable
 * body or a missing "result". mHttpClient must be non-null before any Request call.
 */
public class doorbellclient
{
    /**
     * Holds the request currently being sent. Every attempt of every method overwrites it.
     */
    private HttpRequestBase mCurrentRequest;
    private MyHttpClient mHttpClient;

    public int RequestAnswerDoorBell(String user_id, String pass, String device_id, int ring_event_id,
									 int allow, String sub_id)
	{
		int re = -1;
		String strret = "";

		// The answer choice is stored and the hang flag is reset before any network call, so both
		// are recorded even when every attempt fails.
		SystemParameterUtil.setLastAccept(ValtaBexApplication.mContext, allow + "");
		SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "0");

		// retryNum is decremented before the loop test, so it reads 2, 1, 0 and then -1 after
		// passes 1 to 4. Results -10, -14 and -15 repeat while it is at least 0, which allows up
		// to 4 passes. The listed server codes repeat only while it is at least 2, which allows up
		// to 2 passes. Any other result ends the loop after one pass.
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/answer_door_bell";

			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));  
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("ring_event_id", String.valueOf(ring_event_id)));   
			nameValuePairs.add(new BasicNameValuePair("sub_id", sub_id));
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			// The signed text is user_id, device_id, ring_event_id, sub_id and the timestamp
			// joined with no separators, in that order. For example "u1", "d2", 7, "s" and 1000
			// give "u1d27s1000". The server has to rebuild the same string for the signature to
			// match.
			String original = user_id + device_id + ring_event_id + sub_id + String.valueOf(new Date().getTime()/1000);
			String strSig = null;
			String key = null;
		    
		    try
			{
		    	key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1)
			{
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell key.length " + key.length());
		    
		    // After an SMS login, the session key replaces the password-derived key. In this
		    // method a trailing newline is added to it. RequestAllowVisitorComeIn uses the session
		    // key without the newline.
		    if (ValtaBexApplication.isPhoneSMSLogin == 1)
		    {
			    key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
			    
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell key.length " + key.length());
		    }
		    
			byte[] digest = null;  
			try {digest = hash_hmac("HmacSHA1", original, key);}
			catch (Exception e){}  
			// NO_WRAP keeps line breaks out of the Base64 signature, so it stays one form value.
			String  out64 = new String ( Base64.encode(digest, Base64.NO_WRAP));
			strSig = out64;
			nameValuePairs.add(new BasicNameValuePair("signature", strSig));
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				// UrlEncodedFormEntity holds its body as a string, so reading it here and again
				// for the log still leaves it intact for setEntity.
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				// Both the connect timeout and the read timeout are 30 s. One pass can send two
				// POSTs, so a call can make up to 8 POSTs.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					// An IOException here triggers one immediate resend within the same pass. If
					// the resend also fails, its IOException reaches the outer catch and becomes
					// -14.
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				// Only a 200 reply is parsed. Any other status becomes -10, which is retryable,
				// and the body is still kept for the error log.
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// getInt throws JSONException when "result" is missing or not a number. That
					// lands in the -15 branch and is retried.
					re = jsonObj.getInt("result");  
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}  
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell re " + re);
		    
			// This runs after every pass, including passes whose failure will be retried.
			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 counts as success, so it is neither returned as an error nor logged.
		if(re == -141 || re == 142)
			re = 0;
		
		// strret collects the URL, form body and response of every pass. It is logged only when
		// the final result is non-zero.
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}
	
    /**
     * Same flow as RequestAnswerDoorBell without sub_id. The signed text is user_id, device_id,
     * ring_event_id and the timestamp.
     */
    public int RequestAllowVisitorComeIn(String user_id, String pass, String device_id, int ring_event_id)
	{
		int re = -1;
		String strret = "";
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/allow_visitor_come_in";

			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));  
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("ring_event_id", String.valueOf(ring_event_id)));   
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			// The signed fields appear in the same order as the form fields except the signature.
			// The server rebuilds this concatenation to verify.
			String original = user_id + device_id + ring_event_id + String.valueOf(new Date().getTime()/1000);
			String strSig = null;
			String key = null;
		    
		    try
			{
		    	key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1)
			{
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn key.length " + key.length());
		    
		    // The session key is used as-is here, with no trailing newline, unlike
		    // RequestAnswerDoorBell.
		    if (ValtaBexApplication.isPhoneSMSLogin == 1)
		    {
			    key = ValtaBexApplication.lc_sess_key_login_auto;
			    
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn key.length " + key.length());
		    }
		    
			byte[] digest = null;  
			try {digest = hash_hmac("HmacSHA1", original, key);}
			catch (Exception e){}  
			String  out64 = new String ( Base64.encode(digest, Base64.NO_WRAP));
			strSig = out64;
			nameValuePairs.add(new BasicNameValuePair("signature", strSig));
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					// A failed send is resent once within this pass. A second failure becomes -14.
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					re = jsonObj.getInt("result");  
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}  
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn re " + re);

			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 is reported to the caller as success.
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Sends only device_id, the space-stripped sub_id and the timestamp, with no signature. sub_id
     * must be non-null because replaceAll is called on it.
     */
    public int RequestAddRoom(String user_id, String pass, String device_id, String sub_id)
	{
		int re = -1;
		String strret = "";
		
		// All spaces are removed, so "1 02" becomes "102". The same stripped value is sent on
		// every retry.
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/add_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					// A failed send is resent once within this pass. A second failure becomes -14.
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// A missing or non-numeric "result" becomes -15 and is retried.
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom re " + re);

			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 is reported to the caller as success.
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Sends device_id, the space-stripped sub_id, del_index and the timestamp, with no signature.
     * sub_id must be non-null.
     */
    public int RequestUpdateRoom(String user_id, String pass, String device_id, String sub_id, long del_index)
	{
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int re = -1;
		String strret = "";
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/update_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			// del_index is sent as its decimal text, so 12 becomes "12".
			nameValuePairs.add(new BasicNameValuePair("index", "" + del_index));
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					// A failed send is resent once within this pass. A second failure becomes -14.
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom re " + re);

			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 is reported to the caller as success.
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Sends device_id, the space-stripped sub_id and the timestamp, with no signature. sub_id must
     * be non-null.
     */
    public int RequestDelRoom(String user_id, String pass, String device_id, String sub_id)
	{
		int re = -1;
		String strret = "";
		
		// All spaces are removed before sending, so the server receives "102" for "1 02".
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/del_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					// A failed send is resent once within this pass. A second failure becomes -14.
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// A missing or non-numeric "result" becomes -15 and is retried.
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom re " + re);

			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 is reported to the caller as success.
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}
}
