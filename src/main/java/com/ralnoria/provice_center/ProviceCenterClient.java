/*
 * Asks a provisioning service for the addresses of the servers the app uses, and fills a
 * UserClientServerCollection from its JSON reply. The constructor builds the HttpClient from a
 * keystore. RequestAccessProviceCenter posts the OS type and country code over HTTPS to a URL
 * built from the stored host, retries some failures, and returns 0 or an error code. Each reply is
 * also kept in the static resServerList and saved through SystemParameterUtil. AbortCurrentRequest
 * cancels the request that the last attempt stored in mCurrentRequest.
 */
package com.ralnoria.provice_center;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviceCenterClient {
	
	private final String PROVICE_ACCESS_URL = "user_request_access.do";
	private final String _TAG_ = "UserSysClient";
	
	/**
	 * Timeout in seconds; it is multiplied by 1000, so both the connect and read timeouts are 7000
	 * ms.
	 */
	private final int HTTP_TIMEOUT = 7;
	private final int MY_RETRY = 1;
	/**
	 * Pause in milliseconds after each failed attempt, including the last one before returning.
	 */
	private final int MY_RETRY_INTERVAL = 1000;
	
	private HttpClient mHttpClient = null;
	private String mUserSysUrl = null;
	/**
	 * Static, so it holds the most recent raw reply from any instance; it is reset to empty at the
	 * start of each attempt.
	 */
	public static String resServerList = "";
	
	private HttpRequestBase mCurrentRequest;
	
	public ProviceCenterClient(String usrSysUrl, InputStream keyStore, String keyPass) throws Exception
	{
		mUserSysUrl = usrSysUrl;
		
		// A null client becomes an exception, so a constructed instance always has a client.
		mHttpClient = HttpClientHelper.CreateHttpClient(keyStore, keyPass);
		
		if (mHttpClient == null)
			throw new Exception("http object create failed.\n");
	}
	
	public int RequestAccessProviceCenter(UserClientServerCollection serverCollection, String countryCode)
	{
		// The counter starts at 5 and drops after each pass, and the loop stops once it goes below
		// 0, so there are at most six passes.
		int retry = 5;
		int ret   = 0;
		
		// Holds a transcript of every URL, form body and reply across all passes, and it is never
		// cleared between them. It is only logged when the final result is nonzero.
		StringBuilder XPPCReq = new StringBuilder();

		for (;;) {
			resServerList = "";
			// Reset each pass so a successful pass returns 0 unless the server sends its own
			// result code.
			ret = 0;
			String urlstring = getUserSysUrl4Https();
			urlstring += "/" + PROVICE_ACCESS_URL;
			
			XPPCReq.append(urlstring);
			
			ValtaBexApplication.MyLog("mlog", "myu", "xRequestAccessProviceCenter urlstring "+urlstring);
			
	    	HttpPost httppost = new HttpPost(urlstring);
	    	httppost.addHeader("Cookie", "HttpOnly");
	    	
	    	// set HTTP BODY's parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("os_type", "android"));
			params.add(new BasicNameValuePair("country_code", countryCode));
	    	
		    try {
		    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		    	httppost.setEntity(entity);
		    	
		    	// set http timeout
		        BasicHttpParams httpParams = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT * 1000);
		        HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT * 1000);
		        httppost.setParams(httpParams);
	
		        // Stored so that AbortCurrentRequest can cancel this attempt.
		        mCurrentRequest = httppost;
		        
		        HttpResponse response;
		        try {
		        	ValtaBexApplication.MyLog("mlog", "myu", "xRequestAccessProviceCenter entity "+EntityUtils.toString(entity));
		        	// The form entity can be read more than once, so the logged body
		        	// (os_type=android&country_code=...) is the same one that gets sent.
		        	XPPCReq.append("?" + EntityUtils.toString(entity) + "\r\n");
		        	
		        	response = mHttpClient.execute(httppost);
		        }
		        catch (IOException e)
		        {
		        	// one immediate second attempt with the same request
		        	if (httppost.isAborted())
		        		throw e;
		        	ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
		        	// If this second execute also throws, the outer IOException handler sets -14
		        	// and the pass can be retried.
		        	response = mHttpClient.execute(httppost);
		        }
		        
		        if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
		        {
		        	String JsonResult = EntityUtils.toString(response.getEntity());
		        	XPPCReq.append(JsonResult + "\r\n");
		        	
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestAccessProviceCenter JsonResult "+JsonResult);
		        	// The reply is kept and saved before it is parsed, so even a reply that cannot
		        	// be parsed is stored.
		        	resServerList =JsonResult;
		        	SystemParameterUtil.SetServerList(ValtaBexApplication.mContext, JsonResult);
		        	
		        	JSONObject object = new JSONObject(JsonResult);
		        	if (object.opt("result") != null) {
		        		// The server's own code becomes the return value, and the collection is
		        		// left unfilled. A code of -10 or -14 makes the loop retry just like a
		        		// local failure, and any other code, including 0, ends it.
		        		ret = object.getInt("result");
		        	}
		        	else
		        	{
		        		// get user_op
		        		JSONObject jproviceServer = object.getJSONObject("user_op");
		        		
		        		UserSysServerInfo usrSysServer = new UserSysServerInfo();
		        		
		        		usrSysServer.setServerID(jproviceServer.getString("id"));
		        		usrSysServer.setServerUrl(jproviceServer.getString("url"));
		        		
		        		serverCollection.setUserSysServer(usrSysServer);
		        		
		        		// get user_op_2, falls back to user_op
		        		UserSysServerInfo usrSysServer2 = usrSysServer;
		        		if (object.opt("user_op_2") != null)
		        		{
		        			JSONObject jproviceServer2 = object.getJSONObject("user_op_2");
		        			
		        			usrSysServer2 = new UserSysServerInfo();
		        			
		        			usrSysServer2.setServerID(jproviceServer2.getString("id"));
		        			usrSysServer2.setServerUrl(jproviceServer2.getString("url"));
		        		}
		        		serverCollection.setmUserSysServer2(usrSysServer2);
		        		
		        		// get soft_update
		        		JSONObject jsoftUpdateServer = object.getJSONObject("soft_update");
		        		
		        		SoftUpdateServerInfo softUpdateServer = new SoftUpdateServerInfo();
		        		
		        		softUpdateServer.setServerID(jsoftUpdateServer.getString("id"));
		        		softUpdateServer.setServerUrl(jsoftUpdateServer.getString("url"));
		        		
		        		serverCollection.setmSoftUpdateServer(softUpdateServer);
		        		
		        		// get soft_update_2, falls back to soft_update
		        		SoftUpdateServerInfo softUpdateServer2 = softUpdateServer;
		        		if (object.opt("soft_update_2") != null)
		        		{
		        			JSONObject jsoftUpdateServer2 = object.getJSONObject("soft_update_2");
		        			
		        			softUpdateServer2 = new SoftUpdateServerInfo();
		        			
		        			softUpdateServer2.setServerID(jsoftUpdateServer2.getString("id"));
		        			softUpdateServer2.setServerUrl(jsoftUpdateServer2.getString("url"));
		        		}
		        		serverCollection.setmSoftUpdateServer2(softUpdateServer2);
		        		
		        		// get alarm_push
						{
							AlarmPushServerInfo alarmPushServer = new AlarmPushServerInfo();
							
							// alarm_push is required as an array. An empty array still stores an
							// AlarmPushServerInfo with nothing set, and entries after the second
							// are ignored.
							JSONArray jarray = object.getJSONArray("alarm_push");
							if (jarray.length() > 0) {
								JSONObject jmasterAlarmPushServer = jarray
										.getJSONObject(0);

								alarmPushServer.setmMasterServerID(jmasterAlarmPushServer
										.getString("id"));
								alarmPushServer
										.setmMasterServerUrl(jmasterAlarmPushServer
												.getString("url"));
							}

							if (jarray.length() > 1) {
								JSONObject jbackupAlarmPushServer = jarray
										.getJSONObject(1);
								alarmPushServer.setmBackupServerID(jbackupAlarmPushServer
										.getString("id"));
								alarmPushServer.setmBackupServerUrl(jbackupAlarmPushServer
										.getString("url"));
							}

							serverCollection.setmAlarmPushServer(alarmPushServer);
						}

		        		// get turn_server
						if (object.opt("turn_server") != null) 
						{
							// Optional: without turn_server, the collection's TURN list is left as
							// it was.
							JSONArray jturnServers = object.getJSONArray("turn_server");
							String[] strTurnServers = new String[jturnServers.length()];
							for (int i = 0; i < jturnServers.length(); i++) 
							{
								strTurnServers[i] = jturnServers.getString(i);
							}

							serverCollection.setmTurnServer(strTurnServers);

						}

						// get p2p_plat_entry
						if (object.opt("p2p_plat_entry") != null) 
						{
							// Optional like turn_server, and copied into a String array in the
							// same way.
							JSONArray jsmartLiveServers = object.getJSONArray("p2p_plat_entry");
							String[] strsmartLiveServers = new String[jsmartLiveServers.length()];
							for (int i = 0; i < jsmartLiveServers.length(); i++) {
								strsmartLiveServers[i] = jsmartLiveServers.getString(i);
							}

							serverCollection.setmP2PPlatformEntry(strsmartLiveServers);
						}
		        	}
		        }
		        else
		        {
		        	ValtaBexApplication.MyLog("i", _TAG_, "http status:"+response.getStatusLine().getStatusCode());
		        	
		        	String JsonResult = EntityUtils.toString(response.getEntity());
		        	XPPCReq.append(JsonResult + "\r\n");
		        	resServerList =JsonResult;
		        	
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestAccessProviceCenter JsonResult "+JsonResult);
		        	
		        	// A non-200 status gets -10, which is retried, and its body is still logged
		        	// and kept in resServerList.
		        	ret = -10;
		        }
		    }
		    catch (UnsupportedEncodingException e)
		    {
		    	e.printStackTrace();
		    	ret = -12;
		    }
		    catch (ClientProtocolException e)
		    {
		    	e.printStackTrace();
		    	ret = -10;
		    }
		    catch (IOException e)
		    {
		    	e.printStackTrace();
		    	ret = -14;
		    	// An aborted request forces retry to 0, so the decrement below makes it -1 and the
		    	// loop ends.
		    	if (httppost.isAborted())
		    		retry = 0;
		    }
		    catch (JSONException e)
		    {
		    	e.printStackTrace();
		    	ret = -15;
		    }
		    catch (Exception e)
		    {
		    	// Any other failure, such as a null serverCollection, also maps to -14 and is
		    	// retried.
		    	ret = -14;
		    }
		    finally
		    {
				// Runs on every path, so each pass ends its request before the next one starts or
				// the method returns.
				httppost.abort();
		    }
		    
		    retry--;
		    
		    if (0 != ret)
		    {
			    try {
					Thread.sleep(MY_RETRY_INTERVAL);
				}
			    catch (Exception e) {}
		    }
		    
		    // only -10 (HTTP status / protocol) and -14 (I/O) failures are retried
		    if (retry < 0 || (ret != -10 && 
			    ret != -14))
		    	break;
		}
		
		// The final code is added to the transcript even on success, but the transcript is only
		// sent to the error log when the code is nonzero.
		XPPCReq.append("error: " + ret + "\r\n");
		if (0 != ret)
		{
			ValtaBexApplication.MyLogErrRsp(XPPCReq.toString());
		}
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAccessProviceCenter re" + ret);
		return ret;
	}
	
	public String getUserSysUrl()
	{
		// Plain HTTP on port 8080 under the ProviceCenter path. The request method uses the HTTPS
		// form below instead.
		return "http://" + mUserSysUrl + ":8080/ProviceCenter";
	}
	
	public String getUserSysUrl4Https()
	{
		// HTTPS on port 443 under the same path, using the host given to the constructor or to
		// setUserSysUrl.
		return "https://" + mUserSysUrl + ":443/ProviceCenter";
	}
	
	public void setUserSysUrl(String urlstring)
	{
		// This takes effect on the next pass, because the URL is rebuilt at the start of every
		// pass.
		mUserSysUrl = urlstring;
	}
	
	public void AbortCurrentRequest()
	{
		// This can only be used after RequestAccessProviceCenter has stored a request; before that
		// the field is null. An abort makes the current attempt fail with -14 and stops any
		// further retries.
		mCurrentRequest.abort();
	}
}
