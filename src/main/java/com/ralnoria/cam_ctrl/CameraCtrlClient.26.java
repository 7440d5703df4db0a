package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends camera_control GET requests with mHttpClient. Each method returns 0 on success or a
 * negative code, and fills the caller's lists.
 */
public class CameraCtrlClient
{
    private MyCloseableHttpClient mHttpClient;
    private String mCountry;//国家
    private String mUserID;	//ID
    private String mUserPass;
    
    /**
     * Returns the result code. On 0 with a non-null "status" object, it appends one entry to each
     * list.
     */
    public int RequestGetDevOnlineStatus(String devid, List<String> net_type, List<String> mobile_net_id, List<String> phone_net_status, List<String> dev_external_addr, List<String> login_time)
	{

    	String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			String url 	= this.getUserSysUrl()+"/camera_control/"+devid+"/get_dev_online_status";
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult					= null;
	    	// Catch order matters: UnsupportedEncodingException and ClientProtocolException are
	    	// IOException subclasses and must come before it to keep their own codes, -12 and -10.
	    	try
	    	{
	    		// Timeouts in milliseconds: 10 s to connect, 30 s per socket read, 30 s waiting
	    		// for a pooled connection.
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		// A non-200 status gives -10; the body is logged but not parsed.
	    		if (200 != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					if( 0 == ret )
					{
						if( !jsonObj.isNull("status") )
						{
							JSONObject jsonStatusObj = jsonObj.getJSONObject("status");
							if( null != jsonStatusObj )
							{
								// The other four lists are used only when net_type is non-null, so
								// a caller passing net_type must pass all five. Each list gets one
								// string per successful parse.
								if( null != net_type )
								{
									net_type.add(""+jsonStatusObj.getInt("net_type"));
									mobile_net_id.add("" + jsonStatusObj.getInt("mobile_net_id"));
									phone_net_status.add("" + jsonStatusObj.getInt("phone_net_status"));
									dev_external_addr.add("" + jsonStatusObj.getString("dev_external_addr"));
									// login_time is read as a long, unlike the int fields above.
									String tmpLoginTime = ""+jsonStatusObj.getLong("login_time");
									login_time.add(tmpLoginTime);
									ValtaBexApplication.MyLog("mlog", "myu","RequestGetDevOnlineStatus JsonResult tmpLoginTime "+tmpLoginTime);
								}
							}
						}
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
	    	// The count is decremented before the re-login check, so the reset to 3 after a
	    	// successful login is the value the continue test sees.
	    	retry--;
        	if( (ret == -1113)
        				||(ret == -1114)
        				||(ret == -1116)
        				||(ret == -1117)
        	) 
			
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(1000); 
				} catch (Exception e)
				{
					
				}
        		// Each successful login resets the count, so the request is always sent again, and
        		// again after every later successful login.
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	// Continue rule, checked after the decrement. Codes -10, -14 and -15 repeat while
	    	// retry >= 0, so up to four attempts in all. The listed server codes repeat only while
	    	// retry >= 2, which allows one extra attempt. retry == 3 happens only after a
	    	// successful re-login. Any other code, including 0 and -12, ends the loop.
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
		
		// sRequestUrlS holds the URL and body of every attempt; it is reported only when the final
		// code is nonzero.
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

    /**
     * Returns 0 for any non-negative server result, otherwise the negative code.
     */
    public int RequestGetDevPowerStatus(String devid, List<String> power_status)
	{
		String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			String url 	= this.getUserSysUrl()+"/camera_control/"+devid+"/get_dev_power_status";
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult		= null;
	    	try
	    	{
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		if (200 != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					// Any non-negative result counts as success and is returned as 0.
					if( ret >= 0 )
					{
						ret = 0 ;
						// If either field is missing or null, nothing is added, yet the method
						// still returns 0.
						if( (!jsonObj.isNull("power_type")) && ( !jsonObj.isNull("power_level")) )
						{
							// This stores the arithmetic sum, not both values: power_type 1 and
							// power_level 80 give "81".
							power_status.add(""+(jsonObj.getInt("power_type") + jsonObj.getInt("power_level")));
						}
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
        	retry--;
        	if( (ret == -1113)
    				||(ret == -1114)
    				||(ret == -1116)
    				||(ret == -1117)
        	) 
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(1000); 
				} catch (Exception e)
				{
					
				}
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
				
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

    /**
     * Appends op_code to oa_code when the server result is 0.
     */
    public int RequestGetLinkageAbility(String devid, List<String> oa_code)
	{
		String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			// devid goes into the query string unencoded.
			String url 	= this.getUserSysUrl()+"/camera_control/get_linkage_ability?dev_id="+devid;
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult		= null;
	    	try
	    	{
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		if (200 != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					// A result of 0 without op_code throws JSONException, which gives -15, and
					// that code is retried.
					if( ret == 0 )
					{
						oa_code.add( jsonObj.getString("op_code") );
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
        	retry--;
        	if( (ret == -1113)
    				||(ret == -1114)
    				||(ret == -1116)
    				||(ret == -1117)
        	) 
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(1000); 
				} catch (Exception e)
				{
					
				}
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
				
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

}
