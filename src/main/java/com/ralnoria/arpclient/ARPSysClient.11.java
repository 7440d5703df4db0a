/*
 * Wraps two calls to a remote user service, one that sets a device's contact and company and one
 * that checks whether a device is on service, both returning an int result code. Each method
 * builds a fresh request per attempt, sends it through the shared mHttpClient with fixed timeouts,
 * and reads the integer "result" field of a JSON body from a 200 reply. Other outcomes map to
 * negative codes. Codes -10 and -14 trigger one retry. Every attempt's URL and response body
 * accumulate in a log string that is reported only when the final code is nonzero.
 */
package com.ralnoria.arpclient;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient
{	
	/**
	 * Shared by both request methods and used without setup here, so it must be assigned before
	 * either is called.
	 */
	private MyCloseableHttpClient mHttpClient;
	/**
	 * Its bytes are the key for _compute_signature; it must be non-null before
	 * RequestSetDeviceContact runs.
	 */
	private String mSecretKey;
		
	public int RequestSetDeviceContact(String deviceId,String contact,int companyId)
	{		
		int re=0;
		// With retries at 1, the loop condition lets at most two attempts run: after the first,
		// --retries gives 0, which passes; after the second it gives -1, which stops.
		int retries = 1;
		String errorlog = "";
		do{
			
			String urlstring = this.getUserSysUrl()+"/req_set_dev_contact";
			errorlog += urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact urlstring "+urlstring+" "+deviceId+" "+contact+" "+companyId);
			
			String hmacdata;
				
			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
		
			HttpEntity resentity = null;
			UrlEncodedFormEntity entity = null;
			CloseableHttpResponse response = null;
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
			Date d = new Date();
			// The timestamp is in whole seconds, so 5999 ms becomes "5".
			String timestamp = Long.toString(d.getTime()/1000);
			nameValuePairs.add(new BasicNameValuePair("timestamp", timestamp));
									
			// The signed string joins deviceId, contact, companyId and the seconds timestamp with
			// no separators, in that order; for "A1", "x", 7 and "5" it is "A1x75".
			String data = deviceId+contact+companyId+Long.toString(d.getTime()/1000);
					
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		
			nameValuePairs.add(new BasicNameValuePair("contact", contact));
		
			nameValuePairs.add(new BasicNameValuePair("company_id", Integer.toString(companyId)));
			
			try {
				// Key or algorithm failures return at once, skipping the retry loop and the error
				// log.
				hmacdata = _compute_signature(data, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			
			String signature =hmacdata;
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			
			signature =Long.toString(d.getTime()/1000);
			
			try {
				entity =new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			
				// The form body is turned into text twice for logging before it is attached to the
				// request.
				errorlog += "?" +EntityUtils.toString(entity)  + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact entity "+EntityUtils.toString(entity));
				
				httppost.setEntity(entity);
					
				httppost.setConfig(RequestConfig.custom()
					.setSocketTimeout(30000)
					.setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000)
					.build());
	
				response= mHttpClient.execute(httppost);
				// A non-200 status gives -10 whatever the body holds, so the request is retried
				// once.
				if (200 != response.getStatusLine().getStatusCode())
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
																
					errorlog += strRsp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact JsonResult "+strRsp);
					re= -10;
				}
				else
				{
					
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
					errorlog += strRsp + "\r\n";
					
					JSONObject Jsonobj = new JSONObject(strRsp);
					// A missing or non-integer "result" throws JSONException and becomes -15,
					// which is not retried.
					re= Jsonobj.getInt("result");
					
					ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact JsonResult "+strRsp);
				}
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re= -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re= -10;
			} catch (IOException e) {
				e.printStackTrace();
				re= -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re= -15;
			} finally {
				// Runs on every path, including exceptions, so each attempt releases its own
				// entity, request and response before any retry.
				close(resentity,httppost,response);
			}
			
			_ProcessResult(re);
			ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact re "+re);
		} while( (--retries)>=0 && (re==-10 || re==-14) );
		
		errorlog += "error: "+re + "\r\n";
		// errorlog keeps the text from every attempt, so a failed retry reports both URLs and
		// bodies.
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(errorlog );
		return re; 
	}
	
	
	
	public int RequestCheckDeviceOnService(String deviceId)
	{		
		int re=0;
		
		int retries = 1;
		String errorlog = "";
		
		do{
			
			String urlstring = this.getUserSysUrl()+"/check_device_on_service";
		
			// The device id is appended to the query string exactly as passed in.
			urlstring += "?device_id="+deviceId;
			
			errorlog += urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService urlstring "+urlstring);
				
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");
			
			httpget.addHeader("Cookie", "HttpOnly");
		
			HttpEntity resentity = null;

			CloseableHttpResponse response = null;
			try {
				
				httpget.setConfig(RequestConfig.custom()
					.setSocketTimeout(30000)
					.setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000)
					.build());
	
				response = mHttpClient.execute(httpget);

				if (200 != response.getStatusLine().getStatusCode())
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
										
					errorlog += strRsp+"\r\n";
					
					re= -10;
	
					ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService JsonResult "+strRsp);
				}
				else
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
										
					errorlog += strRsp+"\r\n";
	
					ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService JsonResult "+strRsp);
					
					JSONObject Jsonobj = new JSONObject(strRsp);
					// The server's "result" value is returned unchanged, so a reply of 0 counts as
					// success and skips the error log.
					re= Jsonobj.getInt("result"); 
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re= -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re= -10;
			} catch (IOException e) {

				e.printStackTrace();
				re= -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re= -15;
			} finally {
				close(resentity,httpget,response);
			}
			_ProcessResult(re);
		} while((--retries)>=0 && (re==-10 || re==-14));
		
		errorlog += "error: "+re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp( errorlog );
		return re;
		
	}
	
}
