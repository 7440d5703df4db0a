package com.ralnoria.arpclient;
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

public class ARPSysClient {

	private MyCloseableHttpClient mHttpClient;

	/**
	 * Fetches the alarm tasks of device szDevIndex in the given time window and appends them to
	 * alarm_task_list, which is never cleared here; returns 0 on success, the server's nonzero
	 * "result" unchanged, or a negative local code (-10, -12, -14, -15, or -99 if nothing assigned
	 * one).
	 */
	public int QueryDeviceAlarmTask(String szDevIndex,Date task_time_from,Date task_time_to,List<device_alarm_task> alarm_task_list)
	{
    	int re=-99;
    	int try_cnt =1; //最多请求两次
    	// Collects every attempt's URL and response body, so a single error record covers both
    	// tries.
    	String urlString_log="";
    	    		    	
    	// With try_cnt starting at 1, the first pass decrements it to 0 and may loop again, while
    	// the second leaves -1 and stops; only codes -10 and -14 cause the second try.
    	do {
	    	try {
	    		String urlstring=getUserSysUrl()+"/query_device_alarm_task";
	    		ValtaBexApplication.MyLog("e", "myu", "QueryDeviceAlarmTask urlstring "+urlstring);
	            	            
	            // Both bounds are sent as whole seconds since the epoch, with milliseconds
	            // truncated, e.g. 1500 ms becomes 1.
	            urlstring=urlstring+"?task_time_from="+Long.toString(task_time_from.getTime()/1000);
	            urlstring=urlstring+"&task_time_to="+Long.toString(task_time_to.getTime()/1000);
	            // The device id is appended as is, without URL encoding.
	            urlstring=urlstring+"&device_id="+szDevIndex;
	            
	            urlString_log=urlString_log+urlstring;
	            ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask urlstring "+urlstring);

	            HttpGet httpGet = new HttpGet(urlstring);
	            httpGet.addHeader("Cookie", "HttpOnly");
	                        
	            CloseableHttpResponse response=null;
	            HttpEntity entity=null;
	            try{
	            	// Allows 10 s to connect, and 30 s each for socket reads and for leasing a
	            	// pooled connection.
	            	httpGet.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
	            
	            	response=mHttpClient.execute(httpGet);
	               // Only status 200 is parsed as JSON; any other status reads the body just for
	               // logging and sets -10, so the loop retries.
	               if(response.getStatusLine().getStatusCode()==200){
	                   entity=response.getEntity();
	            	   String JsonResult =  EntityUtils.toString(entity);
	                   urlString_log=urlString_log+JsonResult+"\r\n";
	                   ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask JsonResult "+JsonResult);
	                   JSONObject jsonRst = new JSONObject(JsonResult);
	                   
	                   int errorCode = jsonRst.getInt("result");
	                        
	                   // A nonzero server result is returned unchanged and is retried only if it
	                   // happens to equal -10 or -14.
	                   if( errorCode != 0){
	                       re=errorCode;
	                   } else {
	                       JSONArray jsonTaskList = jsonRst.getJSONArray("alarm_task_list_simple");

	                       // A JSONException on any item ends parsing with -15, but items already
	                       // added stay in the caller's list.
	                       for (int x = 0; x < jsonTaskList.length(); x++) {
	                           JSONObject j = jsonTaskList.getJSONObject(x);
	                           device_alarm_task info=new device_alarm_task();
	                           info.task_id=j.getInt("task_id");
	                           info.task_status=j.getInt("task_status");
	                           info.task_time=new Date(j.getLong("task_time"));
	                           info.device_id=j.getString("device_id");
	                           info.module_id=j.getLong("module_id");

	                           ValtaBexApplication.MyLog("e", "myu", "QueryDeviceAlarmTask info.task_id info.task_time info.device_id info.module_id " 
	                           +info.task_id +" "+info.task_time+" "+info.device_id+" "+info.module_id);
	                           alarm_task_list.add(info);
	                       }

	                       re=0;
	                   }
	               } else {
	                   entity=response.getEntity();
	                   String JsonResult =  EntityUtils.toString(entity);
	                   urlString_log=urlString_log+JsonResult+"\r\n";
	                   ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask JsonResult "+JsonResult);
	                   ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
	                   ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + JsonResult);
	                   re=-10;//需重试
	               }
	            }catch(UnsupportedEncodingException e){
	                e.printStackTrace();
	                re=-12;
	            }catch(ClientProtocolException e){
	                e.printStackTrace();
	                re=-10;//需重试
	            }
	            catch(IOException e){
	                e.printStackTrace();
	                re=-14;
	            }
	            catch(JSONException e){
	            	e.printStackTrace();
	            	re=-15;
	            }
	            finally{
	                 // Runs on every outcome, so close always receives the entity, request and
	                 // response, any of which may still be null.
	                 close(entity,httpGet,response);
	            }
	           
	            // Receives each attempt's code, including codes that lead to a retry.
	            _ProcessResult(re);
	            
	    		ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask re "+re);
	            
		} catch (Throwable e) {
			// Any Throwable escaping the attempt, such as a runtime exception, goes to rethrow$,
			// and whatever it returns is thrown, which ends the loop.
			throw rethrow$(e);
		}
    	
    	try_cnt--;
    	} while(try_cnt>=0 && (re==-10||re==-14) );  
    	
    	//此处记录错误信息
    	urlString_log=urlString_log+"error: "+re+"\r\n";

    	// The accumulated log is only reported when the final code is nonzero, so a failed first
    	// try followed by a success is not recorded.
    	if(re!=0){
    		ValtaBexApplication.MyLogErrRsp(urlString_log	);
    	}
    	
		return re;
	}

}
