package com.ralnoria.doorbellclient;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the device whitelist and face calls. Each request method signs its form with
 * HMAC-SHA1, retries depending on the result code, and returns the server's result or a negative
 * local code.
 */
public class doorbellclient
{
	private HttpRequestBase mCurrentRequest = null;
	private MyHttpClient mHttpClient = null;
	
	/**
	 * Deletes whitelist entry white_id. Returns 0 on success (including the results mapped to 0
	 * below), the server's result, or a local code: -10 (non-200 or protocol error), -12, -14
	 * (I/O) or -15 (bad JSON).
	 */
	public int RequestDelDeviceWhite(String lc_user_id, String lc_sess_key, String device_id, long white_id) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		// After each attempt failcount drops by one. -10, -14 and -15 are retried while it stays
		// at or above 0, which gives at most four attempts. The listed server codes are retried
		// only while it is at least 2, which gives at most two attempts.
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/del_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("white_id", String.valueOf(white_id)));
			// Seconds since the epoch; the integer division drops the milliseconds.
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
            // The signed text is the fields joined with no separator. For example, white_id 42 at
            // timestamp 1000 gives "421000". device_id is sent but not signed.
            String msg = white_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite key.length " + key.length());
            
            // With phone SMS login the session key is replaced. The trailing "\n" is part of the
            // HMAC key, so dropping it changes every signature.
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite key.length " + key.length());
            }

            
            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			// NO_WRAP keeps the signature on one line, so it stays a single form value.
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            // Reading the form entity for the log does not use it up. UrlEncodedFormEntity is
	            // repeatable, so the same bytes are still sent, and can be sent again on retry.
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                // This is overwritten on every attempt, so it only ever holds the latest request.
                mCurrentRequest = request;

                HttpResponse response = null;
                // A failed first execute is repeated once with the same request. A second
                // IOException falls through to the outer catch as -14.
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    // A missing or non-numeric "result" throws JSONException, which becomes -15
                    // and is retried.
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    // The body is still read on a non-200 status so that it lands in the log; the
                    // status alone decides re = -10.
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite re " + re);
            // This runs after every attempt, not only the last one.
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		// Mapping these results to 0 also keeps them out of the error log below.
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        // log holds every attempt's URL, form and body, and is reported only when the final result
        // is nonzero.
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Adds face_id to whitelist entry auto_id. Signing, retries and result codes are the same as
	 * in RequestDelDeviceWhite.
	 */
	public int RequestAddFaceToDeviceWhite(String lc_user_id, String lc_sess_key, long auto_id, String face_id) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/add_face_to_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
			params.add(new BasicNameValuePair("auto_id", String.valueOf(auto_id)));
			// A null face_id is sent and signed as the text "null".
			params.add(new BasicNameValuePair("face_id", String.valueOf(face_id)));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
		
			
		    // A long plus a String concatenates. For example, auto_id 7, face_id "ab" and
		    // timestamp 1000 give "7ab1000".
		    String msg = auto_id + face_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            // Here the key length is logged after the SMS-login swap, so it reflects the key
            // actually used.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite key.length " + key.length());

            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite sig " + encode_sig);

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);
                
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite re " + re);
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Removes face_id from whitelist entry auto_id. user_id, auto_id and face_id are all sent, but
	 * only face_id and the timestamp are signed.
	 */
	public int RequestDelFaceFromDeviceWhite(String lc_user_id, String lc_sess_key, String device_id, long auto_id, String face_id) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/del_face_from_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("user_id", lc_user_id));
			params.add(new BasicNameValuePair("auto_id", String.valueOf(auto_id)));
			params.add(new BasicNameValuePair("face_id", String.valueOf(face_id)));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
		    // For example, face_id "ab" at timestamp 1000 signs "ab1000".
		    String msg = face_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite key.length " + key.length());
            }

            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);
                
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite re " + re);
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Sets whether whitelist entry white_id may unlock device_id. enable is sent as its decimal
	 * text.
	 */
	public int RequestEnableDeviceWhiteUnlock(String lc_user_id, String lc_sess_key, String device_id, long white_id, int enable) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/enable_device_white_unlock";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("white_id", "" + white_id));
			params.add(new BasicNameValuePair("enable", "" + enable));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
		    // The leading "" makes every + a concatenation. For example, white_id 42, enable 1 and
		    // timestamp 1000 give "4211000". Without it, white_id + enable would be added first,
		    // giving "431000".
		    String msg = "" + white_id + enable + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock key.length " + key.length());
            }

            
            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock re " + re);
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
    /**
     * Re-reads the UTF-8 bytes of s as ISO-8859-1, so each byte becomes one char in 0..255. For
     * example, "é" becomes the two chars "Ã©". A null s throws NullPointerException.
     */
    public static String convertStringToUTF8(String s) {
        try {
            return new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // Not reached in practice, because every Java platform must support both charsets.
            return null;
        }
    }
}
