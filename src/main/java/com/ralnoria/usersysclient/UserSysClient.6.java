package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system POST endpoints. Each Request method retries on its own and re-logs in
 * with the stored mUserID, mUserPass, mPhoneKey and mCountry when the server reports -113 or -114.
 * It returns 0 or a negative code: -10 for a non-200 status or protocol error, -12 for encoding,
 * -14 for I/O, and -15 for JSON that cannot be read.
 */
public class UserSysClient {
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient;

	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;
	
	/**
	 * Fills mArlarmRegisterList with the registrations of deviceId. A type of 0 or a null target
	 * leaves that filter out of the request.
	 */
	public int RequestQueryAlarmRegister(String deviceId, String target,int type,List<AlarmRegisterContext> mArlarmRegisterList){
		int retry_count = 3;
		int req_ret = 0;
		String logstring = "";
		do{
			String url = "/request_alarm_register_list.do";
			url = getUserSysUrl() + url;
			logstring += url;
			HttpPost post_req = new HttpPost(url);
			post_req.addHeader("Cookie", "HttpOnly");
			List<NameValuePair > params = new ArrayList<NameValuePair >();
			params.add(new BasicNameValuePair("dev_id",deviceId));
			
			if(type != 0){
				params.add(new BasicNameValuePair("notify_type",String.valueOf(type)));	
			}
			
			if(target != null){
				params.add(new BasicNameValuePair("target",target));
			}
						
			try {
				UrlEncodedFormEntity entite = new UrlEncodedFormEntity(params, "UTF-8");
				logstring = logstring + "?" + EntityUtils.toString(entite) + "\r\n";
				post_req.setEntity(entite);
				
				HttpParams httpParams = new BasicHttpParams();	
	        	// Connect and read each time out after 30 seconds. Because one attempt may send
	        	// twice, a single attempt can wait up to about two minutes.
	        	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	        	HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post_req.setParams(httpParams);
				mCurrentRequest = post_req;	
							
				HttpResponse response;
				// A failed send is resent once at once. A second IOException falls to the outer
				// catch and counts as -14 for this attempt.
				try {
					response = mHttpClient.MyExecute(post_req);
				} catch (IOException e){
					ValtaBexApplication.MyLog("e", "applog", "retry Request");
					response = mHttpClient.MyExecute(post_req);						
				}
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
					String json = EntityUtils.toString(response.getEntity());			
					logstring = logstring+"?" + EntityUtils.toString(entite) + "\r\n";
					
					JSONObject json_obj = new JSONObject(json);
					// A reply with no "result" field is a success carrying the list. Any "result"
					// value is taken as the server's code.
					if (json_obj.opt("result") == null){ 
						JSONArray json_array = json_obj.getJSONArray("register_list");
						if(json_array != null){
							// The list is cleared only once a reply parses, so earlier content
							// survives a failed call. A JSON error partway through leaves the
							// items read so far in the list until the next attempt clears it
							// again.
							mArlarmRegisterList.clear();
							for(int i = 0 ; i < json_array.length(); i++){
								JSONObject json_reg = json_array.getJSONObject(i);
								AlarmRegisterContext arc = new AlarmRegisterContext();
								arc.setAlarmRegisterID(Long.parseLong(json_reg.getString("id"), 10));
								arc.setDeviceID(deviceId);
								arc.setRegisterType(json_reg.getInt("type"));
								arc.setUserID(json_reg.getString("user_id"));
								// Types 1 and 2 take the target from "device_key", 3 from "sms"
								// and 4 from "email". Any other type leaves the target unset.
								if(arc.getRegisterType() == 1 || arc.getRegisterType() == 2){
									arc.setTarget(json_reg.getString("device_key"));
								}else if(arc.getRegisterType() == 3){
									arc.setTarget(json_reg.getString("sms"));
								}else if(arc.getRegisterType() == 4){
									arc.setTarget(json_reg.getString("email"));
								}
								mArlarmRegisterList.add(arc);
							}
							req_ret = 0;
						}else{
							ValtaBexApplication.MyLog("e", "UserSysClient" ,  "json error. in get dev list.");
							req_ret = -15;
						}
					} else {
						req_ret = json_obj.getInt("result");
					}
			
				} else {				
					EntityUtils.toString(response.getEntity());
					logstring = logstring + "?" + EntityUtils.toString(entite) + "\r\n";
					
					req_ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req_ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				req_ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				req_ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				req_ret = -15;
			}
			// Called with every attempt's result, 0 included, before any retry decision.
			_ProcessResult(req_ret);
			// The decrement comes before the loop test, so retry_count is 3 there only when a
			// re-login has just reset it, and that forces another attempt. -10, -14 and -15 repeat
			// while the count is 0 or above: attempts leave it at 2, 1, 0 and -1, which gives four
			// tries in all. The listed server codes repeat while the count is at least 2, so they
			// get two tries. Any other code, including 0, ends the loop at once.
			retry_count--;
			ValtaBexApplication.MyLog("mlog", "applog", "RequestQueryAlarmRegister re" + req_ret);
			// log in again on these results and restart the retry count if that works
			if(req_ret == -113 || req_ret == -114){
				try {
					// An interrupt only shortens the pause before the re-login.
					Thread.sleep(3000);
				}catch (Exception ee){}
				// If this login returns neither 0 nor -129, the count stays below 3. Since -113
				// and -114 are not in the retry lists, the loop then ends and returns that code.
				LoginResult ret = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int ret_code = ret.getResult();
				// Each successful re-login restarts the count, so there is no limit on rounds
				// while the server keeps answering -113 or -114.
				if(ret_code == 0 || ret_code == -129){
					retry_count = 3;
				}
			}
		}while(retry_count == 3 ||
				  (retry_count >= 0 && (req_ret == -10 || req_ret == -14 || req_ret == -15))
			   || (retry_count >= 2 && (req_ret == -102
									|| req_ret == -105
				           			|| req_ret == -106
				           			|| req_ret == -107
				           			|| req_ret == -116
				           			|| req_ret == -118
				        			|| req_ret == -121
				        			|| req_ret == -123
				                    || req_ret == -124
				                    || req_ret == -125
				                    || req_ret == -128
				                    || req_ret == -130
				                    || req_ret == -131
				                    || req_ret == -132
				                    || req_ret == -137)));
		// The log text holds every attempt's URL and parameters, but it is written only when the
		// final result is not 0.
		logstring += "error: " + req_ret + "\r\n";
		if (req_ret != 0){
			ValtaBexApplication.MyLogErrRsp(logstring);
		}
		return req_ret;
	}
	
	/**
	 * Deletes one alarm registration. notify_type is always sent, 0 included.
	 */
	public int RequestCancelAlarmRegister(long alarm_register_id,int type){
		int retry_count = 3;
		int req_ret = 0;
		String logstring = "";
		do{
			String url = "/request_del_alarm_register.do";
			url = getUserSysUrl() + url;
			logstring += url;
			HttpPost post_req = new HttpPost(url);
			post_req.addHeader("Cookie", "HttpOnly");
			List<NameValuePair > params = new ArrayList<NameValuePair >();
			params.add(new BasicNameValuePair("alarm_register_id",Long.toString(alarm_register_id, 10)));
			params.add(new BasicNameValuePair("notify_type",Integer.toString(type,10)));
			UrlEncodedFormEntity entite;
			try{
				entite = new UrlEncodedFormEntity(params, "UTF-8");
				logstring = logstring + "?" + EntityUtils.toString(entite) + "\r\n";
				post_req.setEntity(entite);
				
				HttpParams httpParams = new BasicHttpParams();	
	        	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	        	HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post_req.setParams(httpParams);
				mCurrentRequest = post_req;	
							
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post_req);
				} catch (IOException e){
					ValtaBexApplication.MyLog("e", "applog", "retry Request");
					response = mHttpClient.MyExecute(post_req);						
				}
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
					String json = EntityUtils.toString(response.getEntity());	
					logstring = logstring + json + "\r\n";
					JSONObject json_obj = new JSONObject(json);
					req_ret = json_obj.getInt("result");
			
				} else {				
					String json_string = EntityUtils.toString(response.getEntity());
					logstring = logstring + json_string + "\r\n";
					req_ret = -10;
				}
		
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req_ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				req_ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				req_ret = -14;
				
			} catch (JSONException e) {
				e.printStackTrace();
				req_ret = -15;
				
			}
			_ProcessResult(req_ret);
			retry_count--;
			if(req_ret == -113 || req_ret == -114){
				try {
					// The pause here is 1 second, against 3 seconds in RequestQueryAlarmRegister.
					Thread.sleep(1000);
				}catch (Exception ee){}
				LoginResult ret = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int ret_code = ret.getResult();
				if(ret_code == 0 || ret_code == -129){
					retry_count = 3;
				}
			}
		}while(retry_count == 3 ||
				  (retry_count >= 0 && (req_ret == -10 || req_ret == -14 || req_ret == -15))
			   || (retry_count >= 2 && (req_ret == -102
									|| req_ret == -105
				           			|| req_ret == -106
				           			|| req_ret == -107
				           			|| req_ret == -116
				           			|| req_ret == -118
				        			|| req_ret == -121
				        			|| req_ret == -123
				                    || req_ret == -124
				                    || req_ret == -125
				                    || req_ret == -128
				                    || req_ret == -130
				                    || req_ret == -131
				                    || req_ret == -132
				                    || req_ret == -137)));
		// This mapping runs after the loop, so these codes end the retries like any unlisted code
		// and are then neither logged as errors nor returned.
		if(req_ret == -141 || req_ret == 142){//the same as 0
			req_ret = 0;
		}
		logstring += "error: " + req_ret + "\r\n";
		if (req_ret != 0){
			ValtaBexApplication.MyLogErrRsp(logstring);
		}
		return req_ret;
	}
	
	/**
	 * Dates go out as whole Unix seconds with the milliseconds cut off, so 1999 ms becomes 1. A
	 * null date throws before any request is sent.
	 */
	public int RequestQueryAlarmRecord(String device_id,Date from_date,Date to_date,List<AlarmRecord> mAlarmRecordList){
		int retry_count = 3;
		int req_ret = 0;
		String logstring = "";
		do{
			String url = "/request_alarm_record_list.do";
			url = getUserSysUrl() + url;
			logstring += url;
			HttpPost post_req = new HttpPost(url);
			post_req.addHeader("Cookie", "HttpOnly");
			List<NameValuePair > params = new ArrayList<NameValuePair >();
			params.add(new BasicNameValuePair("dev_id",device_id));
			params.add(new BasicNameValuePair("time_from",Long.toString(from_date.getTime() / 1000,10)));
			params.add(new BasicNameValuePair("time_to",Long.toString(to_date.getTime() / 1000,10)));

			UrlEncodedFormEntity entite;
			try{
				entite = new UrlEncodedFormEntity(params, "UTF-8");
				logstring = logstring + "?" + EntityUtils.toString(entite) + "\r\n";
				post_req.setEntity(entite);

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post_req.setParams(httpParams);
				mCurrentRequest = post_req;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post_req);
				} catch (IOException e){
					ValtaBexApplication.MyLog("e", "applog", "retry Request");
					response = mHttpClient.MyExecute(post_req);						
				}
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
					String json = EntityUtils.toString(response.getEntity());			
					logstring = logstring + json + "\r\n";
					JSONObject json_obj = new JSONObject(json);
					if (json_obj.opt("result") == null){
						JSONArray json_array = json_obj.getJSONArray("alarm_list");
						if(json_array != null){
							mAlarmRecordList.clear();
							for(int i = 0 ; i < json_array.length(); i++){
								JSONObject json_reg = json_array.getJSONObject(i);
								AlarmRecord alarmrecord = new AlarmRecord();
								// alarm_id arrives as a string and is read as a base-10 long,
								// while alarm_time is read as a JSON number.
								alarmrecord.setAlarm_id(Long.parseLong(json_reg.getString("alarm_id"), 10));
								alarmrecord.setDeviceId(device_id);
								alarmrecord.setAlarm_source(json_reg.getInt("alarm_source"));
								alarmrecord.setAlarm_time(json_reg.getLong("alarm_time"));
								mAlarmRecordList.add(alarmrecord);
							}
							req_ret = 0;
						}else{
							req_ret = -15;
						}
					} else {
						req_ret = json_obj.getInt("result");
					}

				} else {
					String json_string = EntityUtils.toString(response.getEntity());
					logstring = logstring + json_string + "\r\n";
					req_ret = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req_ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				req_ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				req_ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				req_ret = -15;
			}
			_ProcessResult(req_ret);
			retry_count--;
			if(req_ret == -113 || req_ret == -114){
				try {
					Thread.sleep(1000);
				}catch (Exception ee){}
				LoginResult ret = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int ret_code = ret.getResult();
				if(ret_code == 0 || ret_code == -129){
					retry_count = 3;
				}
			}
		}while(retry_count == 3 ||
				(retry_count >= 0 && (req_ret == -10 || req_ret == -14 || req_ret == -15))
				|| (retry_count >= 2 && (req_ret == -102
				|| req_ret == -105
				|| req_ret == -106
				|| req_ret == -107
				|| req_ret == -116
				|| req_ret == -118
				|| req_ret == -121
				|| req_ret == -123
				|| req_ret == -124
				|| req_ret == -125
				|| req_ret == -128
				|| req_ret == -130
				|| req_ret == -131
				|| req_ret == -132
				|| req_ret == -137)));
		logstring += "error: " + req_ret + "\r\n";
		if (req_ret != 0){
			ValtaBexApplication.MyLogErrRsp(logstring);
		}
		return req_ret;
	}

	/**
	 * Fills mPushRecordList with the pushes sent for one alarm, using the same reply,
	 * list-clearing and retry rules as RequestQueryAlarmRegister.
	 */
	public int RequestQueryPushRecord(long alarm_id,List<PushRecord> mPushRecordList){
		int retry_count = 3;
		int req_ret = 0;
		String logstring = "";
		do{
			String url = "/request_alarm_push_list.do";
			url = getUserSysUrl() + url;
			logstring += url;
			HttpPost post_req = new HttpPost(url);
			post_req.addHeader("Cookie", "HttpOnly");
			List<NameValuePair > params = new ArrayList<NameValuePair >();
			params.add(new BasicNameValuePair("alarm_id", String.valueOf(alarm_id)));
			
			UrlEncodedFormEntity entite;
			try{
				entite = new UrlEncodedFormEntity(params, "UTF-8");
				logstring = logstring + "?" + EntityUtils.toString(entite) + "\r\n";
				post_req.setEntity(entite);
				
				HttpParams httpParams = new BasicHttpParams();	
	        	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	        	HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post_req.setParams(httpParams);
				mCurrentRequest = post_req;	
							
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post_req);
				} catch (IOException e){
					ValtaBexApplication.MyLog("e", "applog", "retry Request");
					response = mHttpClient.MyExecute(post_req);						
				}
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
					String json = EntityUtils.toString(response.getEntity());			
					logstring = logstring + json + "\r\n";
					JSONObject json_obj = new JSONObject(json);
					if (json_obj.opt("result") == null){ 
						JSONArray json_array = json_obj.getJSONArray("push_list");
						if(json_array != null){
							mPushRecordList.clear();
							for(int i = 0 ; i < json_array.length(); i++){
								JSONObject json_reg = json_array.getJSONObject(i);
								PushRecord pushrecord = new PushRecord();
								pushrecord.setPushAlarmID(json_reg.getLong("id"));
								pushrecord.setPushTarget(json_reg.getString("target"));
								pushrecord.setPushType(json_reg.getInt("type"));
								pushrecord.setUserID(json_reg.getString("user_id"));
								pushrecord.setPushTime(json_reg.getLong("push_time"));
								mPushRecordList.add(pushrecord);
							}
							req_ret = 0;
						}else{
							ValtaBexApplication.MyLog("e", "UserSysClient" ,  "json error. in get dev list.");
							req_ret = -15;
						}
					} else {
						req_ret = json_obj.getInt("result");
					}
			
				} else {				
					String json_string = EntityUtils.toString(response.getEntity());
					logstring = logstring + json_string + "\r\n";
					req_ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				req_ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				req_ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				req_ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				req_ret = -15;
			}
			_ProcessResult(req_ret);
			retry_count--;
			if(req_ret == -113 || req_ret == -114){
				try {
					Thread.sleep(1000);
				}catch (Exception ee){}
				LoginResult ret = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int ret_code = ret.getResult();
				if(ret_code == 0 || ret_code == -129){
					retry_count = 3;
				}
			}
		}while(retry_count == 3 ||
				  (retry_count >= 0 && (req_ret == -10 || req_ret == -14 || req_ret == -15))
			   || (retry_count >= 2 && (req_ret == -102
									|| req_ret == -105
				           			|| req_ret == -106
				           			|| req_ret == -107
				           			|| req_ret == -116
				           			|| req_ret == -118
				        			|| req_ret == -121
				        			|| req_ret == -123
				                    || req_ret == -124
				                    || req_ret == -125
				                    || req_ret == -128
				                    || req_ret == -130
				                    || req_ret == -131
				                    || req_ret == -132
				                    || req_ret == -137)));
		logstring += "error: " + req_ret + "\r\n";
		if (req_ret != 0){
			ValtaBexApplication.MyLogErrRsp(logstring);
		}
		return req_ret;
	}
}
