package com.ralnoria.usersysclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient {
	
	/*********** 用户接口 **************/
	private final String SMS_REGISTER_URL = "request_sms.do";
	private final String VALIDATE_PIC_URL = "get_validate_code.do";
	private final String REGISTER_PHONENUMBER_URL = "register_phone.do";
	private final String REGISTER_EMAIL_URL = "register_mailbox.do";
	private final String USER_LOGIN_URL = "user_login.do";
	private final String USER_LOGIN_URL2 = "user_login_ssl.do";
	private final String USER_CHANGE_PASSWD_URL = "user_pass_modify.do";
	private static final String USER_REQ_QUERY_COUNTRY = "get_user_country_code.do";
	private static final String USER_REQ_SET_COUNTRY = "set_user_country_code.do";
	private final String USER_FINDPWD_URL = "findpwd.do";
	private final String USER_FINDPWD2_URL = "findpwd2.do";
	
	private final String USER_GET_DEV_URL = "get_dev_list.do";
	private final String USER_ADD_DEV_URL = "add_dev.do";
	private final String USER_DEL_DEV_URL = "del_device.do";
	private final String USER_SHARE_DEV_URL = "dev_share.do";
	private final String USER_UNSHARE_DEV_URL = "dev_share_del.do";
	private final String USER_UNSHARE_OTHERS_DEV_URL = "del_share_dev.do";
	private final String USER_SHARE_USERLIST_URL = "dev_share_list.do";
	
	private final String USER_QUERY_DETAIL = "user_detail.do";
	private final String USER_DETAIL_UPDATE = "user_detail_update.do";
	private final String USER_REGISTER_ALARM = "request_alarm_register.do";
	private final String USER_REGISTER_ALARM_LIST = "request_alarm_register_list.do";
	private final String USER_DEL_ALARM_TARGET = "request_del_alarm_register.do";
	private final String USER_ALARM_RECORD_LIST = "request_alarm_record_list.do";
	private final String USER_ALARM_RECORD_PUSH_LIST = "request_alarm_push_list.do";
	private final String USER_UPDATE_DEV_EXINFO_URL = "dev_detail_update.do";
	private final String USER_QUERY_DEV_EXINFO_URL = "dev_detail.do";
	private final String USER_LOGOUT = "user_logout.do";
	
	private static final String USER_GET_DEV_GROUP_LIST = "request_dev_group_list.do";
	private static final String USER_CREATE_DEV_GROUP = "request_create_dev_group.do";
	private static final String USER_DEL_DEV_GROUP = "request_del_dev_group.do";
	private static final String USER_MODIFY_DEV_GROUPID = "request_modify_dev_group.do";
	private static final String USER_UPDATE_DEV_GROUP_INFO = "request_update_dev_group.do";
	
	
	private final String USER_MODIFY_DEV_KEY = "update_dev_secret.do";
	
	private final String USER_PUBLISH_LIVE_SHARE = "request_live_share.do";
	private final String USER_CANCEL_LIVE_SHARE = "request_live_unshare.do";
	private final String USER_ADD_LIVE_SHARE = "request_add_live_share.do";
	private final String USER_DEL_LIVE_SHARE = "request_del_live_share.do";
	private final String USER_REQUEST_SHARE_LIST = "request_live_share_list.do";
	private final String USER_UPLOAD_SNAPSHOT = "request_live_share_upload_shot.do";
	private final String USER_DOWNLOAD_SNAPSHOT = "request_live_share_download_shot.do";
	private final String USER_QUERY_OWN_LIVE_SHARE = "request_query_share_published.do";
	private final String USER_UPDATE_LIVE_SHARE = "request_update_share_published.do";
	
	private final String USER_MARK_LIVE_SHARE = "request_mark_live_share.do";
	private final String USER_COMMENT_LIVE_SHARE = "request_comment_live_share.do";
	private final String USER_MARK_SHARE_COMMENT = "request_mark_comment.do";
	private final String USER_QUERY_SHARE_COMMENT_LIST = "request_query_share_comment_list.do";
	private final String USER_QUERY_SHARE_MARKS = "request_query_share_mark.do";
	private final String USER_QUERY_COMMENT_REPLY_LIST = "request_query_comment_reply_list.do";
	
	private final String USER_QUERY_IP_LOCATION = "request_ip_location.do";
	private final String USER_QUERY_DEV_STATUS = "get_device_online_status.do";
	
	private final String USER_CANCEL_PHONE_PUSHALARM = "request_cancel_pushalarm.do";
	private final String USER_GET_SSO_TICKET = "request_other_system_ticket.do";
	
	private final String USER_BIND_NEW_TERMINAL = "user_bind_terminal.do";
	private final String USER_QUERY_SYSTEM_NOTIFICATION = "user_system_msg_query.do";
	private final String USER_REQ_LOCATE_DEVICE = "req_locate_device.do";
	private final String USER_REQ_EXCHANGE_DEVICE = "req_exchange_device.do";
	//delete system notification
	private final String USER_DEL_SYSTEM_NOTIFICATION = "user_del_system_msg.do";
	private final String USER_QUERY_SYSTEM_NOTIFICATION2 = "user_system_msg_query2.do";
	private final String USER_LOGIN_SSO = "user_login_sso.do";
	
	/*************************/
	private final int HTTP_TIMEOUT = 30;// 单位：秒
	private final int MY_RETRY = 3;
	private final int MY_RETRY_INTERVAL = 1000;//ms
	private Object mutexLogin = new Object();
	private int myLoginResult = 0;
	private int myLoginStatus = 0;
	
	private final String _TAG_ = "UserSysClient";
	private final int MY_RETRY_ADD = 8;
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient = null;
	MyCloseableHttpClient mHttpClientGet = null;

	private String mUserSysUrl[] = new String[2];
	private List<DeviceDiscriptor> m_DevList = null;
	private List<UserDetail> m_SharedUserList = null;
	private String mUserID = null;
	private String mUserPass = null;
    private String mPhoneKey = "";
    private String mCountry = "";
	private int mUserUrlIndex = 0;

	/**
	 * @param sysUrls0
	 *            第一个用户系统地址
	 * @param sysUrlsBackup
	 *            第二个用户系统地址
	 * @throws Exception http client 创建失败
	 */
		
	public UserSysClient(String sysUrls0, String sysUrlsBackup,
			java.io.InputStream keyStore, String keyStorePass) throws Exception {
		// Index 0 holds the first user system address and index 1 the backup.
		mUserSysUrl[0] = sysUrls0;
		mUserSysUrl[1] = sysUrlsBackup;
		mHttpClient = (MyHttpClient) HttpClientHelper.CreateHttpClient(keyStore, keyStorePass);
		mHttpClientGet = HttpClientHelperGet.CreateHttpClient(keyStore, keyStorePass);
		
		// A failed POST client creation throws, so a constructed instance starts with mHttpClient
		// set. Only setHttpClient can replace it.
		if(null == mHttpClient)
		{
			// 初始化失败，抛出exception
			throw (new Exception("http object create failed.\n"));
		}
		// synchronizedList makes each single call on the list atomic. Iterating over the list
		// still needs the caller to lock it.
		m_DevList = Collections
				.synchronizedList(new ArrayList<DeviceDiscriptor>());
		m_SharedUserList = Collections
				 .synchronizedList(new ArrayList<UserDetail>());
	}
	
	public MyHttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(MyHttpClient httpClient) {
		this.mHttpClient = httpClient;
	}

	/**
	 * Synchronized like the other request methods, so one instance sends one request at a time and
	 * mCurrentRequest refers to that request.
	 */
	public synchronized int RequestSms4Register(String phonenumber, String validatePic, String countrycode) {
		int result = -1;
		int re_try = MY_RETRY;
		String log_str = "";
		ValtaBexApplication.MyLog("e", "myu", "RequestSms4Register " + phonenumber + " " + validatePic + " " + countrycode);
		
		do {			
			String urlstring = getUserSysUrl() + "/" + SMS_REGISTER_URL;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register urlstring " + urlstring + " " + phonenumber + " " + validatePic + " " + countrycode);
			
			log_str += urlstring;
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly"); 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair validatePasswd = new BasicNameValuePair ( "phone_number", phonenumber );
			BasicNameValuePair validate_code = new BasicNameValuePair ( "validate_code", validatePic );
			BasicNameValuePair country_code = new BasicNameValuePair ( "country_code", countrycode );
			params.add(validatePasswd);
			params.add(validate_code);
			params.add(country_code);
			
			String strResult = null;
			try {
				UrlEncodedFormEntity e = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				log_str += "?" + EntityUtils.toString(e) + "\r\n";
				request.setEntity(e);
				// 设置http 请求超时
				HttpParams httpParameters = new BasicHttpParams();
				// 30 s × 1000 = 30000 ms, used for both the connect timeout and the socket read
				// timeout.
				HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT*1000);
				request.setParams(httpParameters);
				
				// 将本次请求暂时保存到全局
				mCurrentRequest = request;
				// 发送请求并等待回应
				HttpResponse js_rep = null;
				try
				{
					js_rep = mHttpClient.MyExecute(request);
				}
				catch (IOException e1) {
					// 请求失败，可能是链接已经断掉，进行重新链接后再次发送
					ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					// The same request is sent a second time after the first send throws. If this
					// send throws too, the outer IOException handler maps it to -14.
					js_rep = mHttpClient.MyExecute(request); 
				}
				
				// Having no response object is treated as a network error, the same as an
				// IOException.
				if (js_rep == null) {
					// 网络错误
					result = -14;
				} else if (200 == js_rep.getStatusLine().getStatusCode()) {
					// 将结果转换为字符串
					strResult = EntityUtils.toString(js_rep.getEntity());
					log_str += strResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register JsonResult  " + phonenumber + " " + validatePic + " " + strResult	);
					// 解析json结构
					JSONObject jsonResult = new JSONObject(strResult);
					// This throws JSONException when the body is not JSON or lacks an integer
					// "result", and that becomes -15.
					result = jsonResult.getInt("result");
				}
				else {
					// 请求响应错误
					ValtaBexApplication.MyLog("i", _TAG_,  "http status:"
							+ js_rep.getStatusLine().getStatusCode());
					
					// 转换请求结果，可能有错误的提示信息
					strResult = EntityUtils.toString(js_rep.getEntity());
					log_str += strResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register JsonResult  " + phonenumber + " " + validatePic + " " + strResult	);
					
					// Any non-200 status becomes -10, which is in the retried set, even when the
					// body carries an error message.
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				// 请求响应错误
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				// 网络错误
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();

				// json传输错误
				result = -15;
			}
			
			// 公共结果解析
			_ProcessResult(result);
			
			// The counter starts at 3 and drops here, so after one pass it is 2 and the while test
			// "re_try == MY_RETRY" is false unless a re-login just reset it. Results -10, -14 and
			// -15 repeat while re_try >= 0, giving at most 4 attempts (counter 2, 1, 0, then -1
			// ends it). The listed server codes repeat only while re_try >= 2, giving at most 2
			// attempts. Any other result ends the loop after one pass.
			re_try--;
			
			// 会话失效时重新登录，登录成功则重新计数重试
			if(result == -113 || result == -114) {
				try {
					// Waits 1000 ms before logging in again. An interrupt only cuts the wait
					// short.
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {

				}
				LoginResult resultLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,  
						mCountry);
				int loginResult = resultLogin.getResult();
				// Both 0 and -129 count as a usable login here.
				if(loginResult == 0 || loginResult == -129) {
					// Restoring the full count makes the while test true at once, so the request
					// is sent again. Each further -113/-114 followed by a successful login starts
					// a fresh count.
					re_try = MY_RETRY;
				}
			}
			
		} while ( re_try == MY_RETRY
				|| ((re_try >= 0) && ((result == -10) || (result == -14) || (result == -15)))
				|| ((re_try >= (MY_RETRY-1)) && ((result == -102) || (result == -105) || (result == -106) || (result == -107) || (result == -116) 
						|| (result == -118) || (result == -121) || (result == -123)
						|| (result == -124) || (result == -125) || (result == -128) || (result == -130)	
						|| (result == -131) || (result == -132) || (result == -137))));
		
		// log_str collects the URL, form and reply of every attempt. It is written out only when
		// the final result is nonzero.
		log_str += "error: " + result + "\r\n";
		if(result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_str);
		}
		
		return result;
	}
	
	public Bitmap RequestValidatePic4Register() {
		return RequestValidatePic(1);
	}
	
	public Bitmap RequestValidatePic4Login() {
		return RequestValidatePic(2);
	}
	
	public Bitmap RequestValidatePic4GetPassback() {
		return RequestValidatePic(3);
	}
	/**
	 * type is sent as op_type: 1 for registration, 2 for login, 3 for getting a password back, as
	 * chosen by the three public wrappers. The loop repeats while no bitmap has been decoded, for
	 * at most 4 attempts, and returns null when all of them fail.
	 */
	private synchronized Bitmap RequestValidatePic(int type) {
		Bitmap result = null;
		int re_try = MY_RETRY;
		String log_str = "";
		do {
		String urlstring = getUserSysUrl() + "/" + VALIDATE_PIC_URL;
		log_str += urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring " + urlstring + "?op_type=" + type);
		HttpPost request = new HttpPost(urlstring);
		
		request.addHeader("Cookie", "HttpOnly");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair validatePasswd = new BasicNameValuePair ( "op_type", Integer.toString(type, 10) );
		params.add(validatePasswd);

		try {
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			log_str += "?" + EntityUtils.toString(e);
			request.setEntity(e);
			// 设置http 请求超时
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT*1000);
			request.setParams(httpParameters);

			
			// 将本次请求暂时保存到全局
			mCurrentRequest = request;
			// 发送请求并等待回应
			HttpResponse js_rep = null;
			try
			{
				js_rep = mHttpClient.MyExecute(request);
			}
			catch (IOException e1) {
				// 请求失败，可能是链接已经断掉，进行重新链接后再次发送
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring exception " + urlstring);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring " + urlstring, e1);
				ValtaBexApplication.MyLog("e", "myu",  "retry Request");
				js_rep = mHttpClient.MyExecute(request);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic  response " + js_rep);
			
			if (js_rep == null) {
				_ProcessResult(-14);
			} else if (200 == js_rep.getStatusLine().getStatusCode()) {
				// 将结果转换为字符串
				HttpEntity entity = js_rep.getEntity();
				// Unlike the other methods, this one does not pass the body to
				// EntityUtils.toString. The content stream is kept for decodeStream below.
				String tmpString = entity.toString();
				log_str += tmpString + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic tmpString: " + tmpString);
				
				InputStream is = entity.getContent();    
    			// decodeStream yields null for data it cannot decode, and that keeps the loop
    			// going.
    			result = BitmapFactory.decodeStream(is);  
			}
			else {
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic !200 " + js_rep.getStatusLine().getStatusCode());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic UnsupportedEncodingException re " + result, e);
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic ClientProtocolException re " + result, e);
		} catch (IOException e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic IOException re " + result, e);
			// Only a null response, an IOException or an IllegalArgumentException is reported to
			// _ProcessResult, as -14. A non-200 status or an encoding or protocol error is only
			// logged.
			_ProcessResult(-14);
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic IllegalArgumentException re " + result, e);
			_ProcessResult(-14);
		}
		ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic re " + result);
		re_try--;
		} while (re_try >= 0 && result == null);
		
		if(result == null) {
			ValtaBexApplication.MyLogErrRsp(log_str);
		}
		
		return result;
	}
	
	public synchronized int RequestRegister4PhoneNumber(UserRegisterInfo registerinfo) {
		int result = -1;
		int re_try = MY_RETRY;
		String log_str = "";
		
		do {
			String urlstring = getUserSysUrl4Https() + "/" + REGISTER_PHONENUMBER_URL;
			log_str += urlstring;
			HttpPost request = new HttpPost(urlstring);
			
			request.addHeader("Cookie", "HttpOnly"); 
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userID = new BasicNameValuePair ( "phone_number", registerinfo.getUserID() );
			BasicNameValuePair smsValidateCode = new BasicNameValuePair ( "sms_code", registerinfo.getSmsValidateCode() );
			BasicNameValuePair country = new BasicNameValuePair ( "country", registerinfo.getCountryCode() );
			
			// Preset so that an UnsupportedEncodingException from the outer try, which sets
			// nothing, leaves -12.
			result = -12;
			String strResult = null;
			try {
				try {
					// The password is sent only as the output of compute_pass_secret. A failure
					// here returns -11 or -12 at once, with no retry and no error log.
					BasicNameValuePair userPass = new BasicNameValuePair ( "pass", compute_pass_secret(registerinfo.getUserPasswd()));
					
					params.add(userID);
					params.add(smsValidateCode);
					params.add(country);
					// pass must stay the last parameter added, because the log line below drops
					// the last entry and appends "pass=***" in its place.
					params.add(userPass);
					
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return -11;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return -12;
				}
			
				UrlEncodedFormEntity e = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				// 日志中不记录密码（pass 为最后一个参数）
				String logParams = EntityUtils.toString(new UrlEncodedFormEntity(params.subList(0, params.size() - 1),
						HTTP.UTF_8)) + "&pass=***";
				log_str += "?" + logParams + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestRegister4PhoneNumber  entity " + logParams);
				request.setEntity(e);
				// 设置http 请求超时
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT*1000);
				request.setParams(httpParameters);
				
				// 将本次请求暂时保存到全局
				mCurrentRequest = request;
				
				// 发送请求并等待回应
				HttpResponse js_rep = null;
				try
				{
					js_rep = mHttpClient.MyExecute(request);
				}
				catch (IOException e1) {
					// 请求失败，可能是链接已经断掉，进行重新链接后再次发送
					ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					js_rep = mHttpClient.MyExecute(request); 
				}
				
				if (200 == js_rep.getStatusLine().getStatusCode()) {
					// 将结果转换为字符串
					strResult = EntityUtils.toString(js_rep.getEntity());
					log_str += strResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestRegister4PhoneNumber  JsonResult " + strResult);	
					
					// 解析json结构
					JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
					
					
				} else {
					// 请求响应错误
					// 将结果转换为字符串
					strResult = EntityUtils.toString(js_rep.getEntity());
					log_str += strResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestRegister4PhoneNumber  JsonResult " + strResult);		
					
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				// 请求响应错误
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				// 网络错误
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				// json解析错误
				result = -15;
			}
	
			// 公共结果解析
			_ProcessResult(result);
			
			// Same retry rules as RequestSms4Register: up to 4 attempts for -10, -14 and -15, up
			// to 2 for the listed server codes, and a fresh count after each successful re-login
			// on -113/-114.
			re_try--;
			
			// 会话失效时重新登录，登录成功则重新计数重试
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {

				}
				LoginResult resultLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,  
						mCountry);
				int loginResult = resultLogin.getResult();
				if(loginResult == 0 || loginResult == -129) {
					re_try = MY_RETRY;
				}
			}	
			
		} while ( re_try == MY_RETRY
				|| ((re_try >= 0) && ((result == -10) || (result == -14) || (result == -15)))
				|| ((re_try >= (MY_RETRY-1)) && ((result == -102) || (result == -105) || (result == -106) || (result == -107) || (result == -116) 
						|| (result == -118) || (result == -121) || (result == -123)
						|| (result == -124) || (result == -125) || (result == -128) || (result == -130)	
						|| (result == -131) || (result == -132) || (result == -137))));
		
		log_str += "error: " + result + "\r\n";
		if(result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_str);
		}
		
		return result;
	}
	
}
