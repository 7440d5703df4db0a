/*
 * A client for signed form requests to the user system server: it cancels a reported alarm, stops
 * a service application and fetches a device's contact list, and each call returns an int result
 * code. Every request method runs the same loop. It builds the request, sends it through the
 * shared mHttpClient, reads the body and takes the JSON "result" field as the code, or maps a
 * failure to a negative code. It then passes the code to _ProcessResult and retries once if the
 * code is -10 or -14. The two POST methods also sign their fields with mSecretKey and send a
 * timestamp.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******			用户体系的客户端 	*****/
public class ARPSysClient
{
	/**
	 * Shared by all three request methods; each request is closed in a finally block through
	 * close, whether it succeeds or fails.
	 */
	private MyCloseableHttpClient mHttpClient;
	/**
	 * Its bytes are the key for _compute_signature in both POST methods; the GET request in
	 * RequestGetDeviceContact is sent unsigned.
	 */
	private String mSecretKey;
	
	//告诉服务器取消本次报警
	public int RequestNotifyCancelAlarm(String devid, Long moduleid, Integer channleid, Date alarm_time, String url_session)
	{	int retry = 1;
	
		// Holds the last attempt's code: the server's "result" value when a 200 reply parses,
		// otherwise a negative local code (-10 HTTP, -12 encoding, -14 I/O, -15 JSON).
		int re = 0;
		
		// Keeps growing across both attempts, so a failed retry logs the URL, form body and reply
		// of each try together.
		String log = "";
		// retry starts at 1, so the while test "--retry >= 0" passes once (1 becomes 0) and fails
		// the next time; there are at most two attempts, and only codes -10 and -14 trigger the
		// second.
		do
		{ String req_urlstring = this.getUserSysUrl() + "/notify_alarm_wrong";
		log += req_urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm urlstring " + req_urlstring + " " + devid + " " + moduleid + " " + channleid + " " + alarm_time.toLocaleString() + " " + Long.toString(alarm_time.getTime()/1000));
		
		HttpPost httpPost = new HttpPost(req_urlstring);
        httpPost.addHeader("Cookie", "HttpOnly");
        
        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        String signature = ""; String raw = "";
        
        // Read once so the "timestamp" field and the signed raw string carry the same second; two
        // separate clock reads could differ across a second boundary.
        Date nowTime = new Date();
        nvps.add(new BasicNameValuePair("timestamp", Long.toString(nowTime.getTime()/1000)));              //计算当前时间的秒数
        // Plain string concatenation with no separators: devid "A1", moduleid 5, alarm second 1000
        // and now 2000 give "A1510002000". A null moduleid is concatenated as "null" even though
        // module_id is then left out of the form.
        raw = devid + moduleid + alarm_time.getTime()/1000 + Long.toString(nowTime.getTime()/1000); //原始数据
        nvps.add(new BasicNameValuePair("device_id", devid));      
        // Null module or channel ids leave their form fields out instead of sending an empty
        // value.
        if (null != moduleid)
        {	String sm = String.valueOf(moduleid);
        	nvps.add(new BasicNameValuePair("module_id", sm));   
        }   
        if (null != channleid)
        {	String sc = String.valueOf(channleid);
        	nvps.add(new BasicNameValuePair("channel_id", sc));   
        }
        
        String str_time = String.valueOf(alarm_time.getTime()/1000);
        nvps.add(new BasicNameValuePair("alarm_time", str_time));  
        
        if (url_session != null)
        { nvps.add(new BasicNameValuePair("password", url_session)); }
        
        // A signing failure returns at once with -13 or -11, skipping the retry loop,
        // _ProcessResult and the MyLogErrRsp log.
        try
        { signature = _compute_signature(raw, mSecretKey.getBytes()); }
        catch (InvalidKeyException e)
        {
            return -13; //generate signature failed!
        }
        catch (NoSuchAlgorithmException e)
        {
            return -11;//generate signature failed!
        }
        nvps.add(new BasicNameValuePair("signature", signature));
        
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try
        {
        	// UnsupportedEncodingException is a subclass of IOException, so it must be caught
        	// before the IOException handler below to keep its own code -12.
        	UrlEncodedFormEntity ulfe = new UrlEncodedFormEntity(nvps, "UTF-8");
        	// EntityUtils.toString renders the encoded form body, for example
        	// "timestamp=2000&device_id=A1&...", so the log reads like a query URL.
        	log += "?" + EntityUtils.toString(ulfe) + "\r\n";
        	httpPost.setEntity(ulfe);
        	
        	// Timeouts in milliseconds: 10 s to connect, and 30 s each for socket reads and for
        	// getting a pooled connection.
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpPost.setConfig(requestConfig);
        	
            response = mHttpClient.execute(httpPost);    
            // A non-200 body is still read so that it can be logged, but it is not parsed; the
            // code becomes -10, which allows the retry.
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + result);
            	re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	JSONObject job= new JSONObject(result);
            	// A missing or non-integer "result" field throws JSONException and gives -15,
            	// which is not retried.
            	re  = job.getInt("result"); 
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + result);

            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpPost, response);  }
        
		// Called after every attempt, including one that is about to be retried, so it can see
		// both the first and the second code.
		_ProcessResult(re);
		
		} while (--retry >= 0 && (re == -10 || re == -14));
		
		log += "error: " + re + "\r\n";
		// Only nonzero final codes reach the error log; a first failure followed by success is not
		// reported.
		if (re != 0) 
			ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	//停止指定服务
	public int RequestCancelUserServiceApplication(String appid)
	{	int retry = 1;
	
		// Same code scheme and retry rule as RequestNotifyCancelAlarm.
		int re = 0;
		
		String log = "";
		do
		{ String req_urlstring = this.getUserSysUrl() + "/cancel_user_service_application";
		log += req_urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication urlstring " + req_urlstring + " " + appid);
		
		HttpPost httpPost = new HttpPost(req_urlstring);
        httpPost.addHeader("Cookie", "HttpOnly");
        
        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        String signature = ""; String raw = "";
        
        Date nowTime = new Date();
        nvps.add(new BasicNameValuePair("timestamp", Long.toString(nowTime.getTime()/1000)));              //计算当前时间的秒数
        // The signed string is the app id followed by the request second, e.g. appid "7" at second
        // 2000 gives "72000".
        raw = appid + Long.toString(nowTime.getTime()/1000); //原始数据
        nvps.add(new BasicNameValuePair("app_id", appid));      
        
        // Signing failures here also return before any request is sent, with -13 or -11.
        try
        { signature = _compute_signature(raw, mSecretKey.getBytes()); }
        catch (InvalidKeyException e)
        {
            return -13; //generate signature failed!
        }
        catch (NoSuchAlgorithmException e)
        {
            return -11;//generate signature failed!
        }
        nvps.add(new BasicNameValuePair("signature", signature));
        
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try
        {
        	UrlEncodedFormEntity ulfe = new UrlEncodedFormEntity(nvps, "UTF-8");
        	log += "?" + EntityUtils.toString(ulfe) + "\r\n";
        	httpPost.setEntity(ulfe);
        	
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpPost.setConfig(requestConfig);
        	
            // The form holds only timestamp, app_id and signature; there is no session or password
            // field as in the alarm request.
            response = mHttpClient.execute(httpPost);    
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + result);
            	re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	JSONObject job= new JSONObject(result);
            	re  = job.getInt("result"); 
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + result);

            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpPost, response);  }
        
		// The retry test below uses the same -10 and -14 codes as the other methods.
		_ProcessResult(re);
		
		} while (--retry >= 0 && (re == -10 || re == -14));
		
		log += "error: " + re + "\r\n";
		if (re != 0) 
			ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}

	//request get device's contact list
	public int RequestGetDeviceContact(String devid, List <String> contacts)
	{
		// One retry, as in the POST methods; a JSON failure (-15) ends the loop at once.
		int retry = 1;
		
		int re = 0; 
		
		do
		{ String req_urlstring = this.getUserSysUrl() + "/get_service_device";
			// With a null devid the URL has no query string; the server then decides which devices
			// to return.
			if (devid != null)
			{	req_urlstring += "?device_id=" + devid; }
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact urlstring " + req_urlstring);
        HttpGet httpGet = new HttpGet(req_urlstring);
        
        httpGet.addHeader("Cookie", "HttpOnly");

       
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try                                    
        {
        	// 设置请求和传输超时时间
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                								.setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpGet.setConfig(requestConfig);
        	// The GET carries no timestamp or signature, so mSecretKey plays no part in this
        	// request.
        	response  = mHttpClient.execute(httpGet);
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
                String result = EntityUtils.toString(httpEntity);	
                 
                ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + result);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + result);

                re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
                String result = EntityUtils.toString(httpEntity);	
             
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + result);

                JSONObject job= new JSONObject(result);
                re  = job.getInt("result");
                
                // The device list is read only when the server reports 0; any other result code is
                // returned without parsing the body further.
                if (re == 0)
                {
                	// A missing "ardevice_list", or an entry without any of the four keys read
                	// below, throws JSONException and sets the code to -15.
                	JSONArray jay = job.getJSONArray("ardevice_list");
                	for (int i = 0; i < jay.length(); ++i)
                	{
                		JSONObject jo = jay.getJSONObject(i);
                		
                		ARDeviceInfo adf = new ARDeviceInfo();
                		
                		adf.setCompany_id(jo.getInt("company_id"));
                		adf.setDevice_alias(jo.getString("device_alias"));
                		adf.setDevice_id(jo.getString("device_id"));
                		adf.setUser_id(jo.getString("user_id"));
                	}
                }
                
            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpGet, response);  }
        
		_ProcessResult(re);
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact re " + re);

		} while (--retry >= 0 && (re == -10 || re == -14));
		
		// Unlike the POST methods, a failure here is written only through MyLog, not MyLogErrRsp.
		return re;
	}

}
