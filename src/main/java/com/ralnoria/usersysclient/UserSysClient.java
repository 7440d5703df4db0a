/*
 * Sends account, device, alarm, sharing and notification requests to a remote user service and
 * reports each outcome as an int code, where 0 means success. Most Request methods POST a form to
 * a .do endpoint on the host picked by mUserUrlIndex, resend once on IOException, and map non-200
 * replies to -10, encoding failures to -12, network failures to -14 and bad JSON to -15. After
 * each attempt _ProcessResult switches host on -14, and -113 or -114 triggers RequestUserLogin2
 * with credentials cached by the login methods, so a login must come first. Device and shared-user
 * lists live in synchronized lists returned directly.
 */
package com.ralnoria.usersysclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
import com.ralnoria.lockclient.MyLockClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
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
	/**
	 * Starting attempt budget in the loops that use the named constants. Each attempt lowers the
	 * counter by one, so a counter still equal to this value after the decrement can only come
	 * from a successful re-login resetting it, and that case always forces one more attempt.
	 */
	private final int MY_RETRY = 3;
	/**
	 * Milliseconds to wait before each re-login after -113 or -114. RequestAddDevice also waits
	 * this long after every attempt, and RequestUserLogin2 waits it twice in a row when the
	 * service answers -129.
	 */
	private final int MY_RETRY_INTERVAL = 1000;//ms
	/**
	 * Lock for myLoginStatus and myLoginResult, the pair RequestUserLogin2 uses to tell whether a
	 * login round is already running and what that round ended with.
	 */
	private Object mutexLogin = new Object();
	/**
	 * Final code of the most recent RequestUserLogin2 round, with -129 already turned into 0; a
	 * caller that found a login running returns this value instead of sending its own request.
	 */
	private int myLoginResult = 0;
	/**
	 * Set to 1 when RequestUserLogin2 claims the login and back to 0 when its request loop ends;
	 * both changes happen under mutexLogin.
	 */
	private int myLoginStatus = 0;
	
	private final String _TAG_ = "UserSysClient";
	/**
	 * Upper bound on the extra log-in-and-query rounds RequestAddDevice makes while the ArpSys
	 * context query keeps returning -113, -114 or -1002.
	 */
	private final int MY_RETRY_ADD = 8;
	/**
	 * Each request method stores its request here just before sending it, so AbortCurrentRequest
	 * targets the newest one; the field stays null until the first request is built.
	 */
	private HttpRequestBase mCurrentRequest;
	/**
	 * Sends every POST in this class; the constructor refuses to finish when it could not be
	 * created.
	 */
	private MyHttpClient mHttpClient = null;
	/**
	 * GET client, used only by CheckDeviceStorageContext for the cloud storage check.
	 */
	MyCloseableHttpClient mHttpClientGet = null;

	/**
	 * Exactly two host names: index 0 from the first constructor argument, index 1 from the backup
	 * one. The URL getters place the entry selected by mUserUrlIndex between the scheme and the
	 * port.
	 */
	private String mUserSysUrl[] = new String[2];
	/**
	 * Filled by RequestGetDevList and handed out unchanged by GetDevList, so holders of the
	 * reference see later refreshes through the same object.
	 */
	private List<DeviceDiscriptor> m_DevList = null;
	/**
	 * Filled by RequestDeviceSharedUserList and returned unchanged by GetSharedUserList.
	 */
	private List<UserDetail> m_SharedUserList = null;
	/**
	 * mUserID through mCountry are rewritten on every attempt of RequestUserLogin and
	 * RequestUserLogin2 and replayed by every re-login after -113 or -114; until a login call
	 * runs, mUserID and mUserPass are null.
	 */
	private String mUserID = null;
	/**
	 * Plain-text password from the last login call, with null turned into an empty string. Besides
	 * re-login it is the input to compute_pass_secret for every request signature and for the key
	 * that decrypts device admin passwords.
	 */
	private String mUserPass = null;
    private String mPhoneKey = "";
    private String mCountry = "";
	/**
	 * Which entry of mUserSysUrl the URL getters use; _ProcessResult toggles it between 0 and 1 on
	 * every -14.
	 */
	private int mUserUrlIndex = 0;
	/**
	 * True only during the single nested RequestUserLogin call made with a fresh SSO token, which
	 * keeps that nested call from starting another one.
	 */
	private boolean mInSsoRelogin = false;

	/**
	 * @param sysUrls0
	 *            第一个用户系统地址
	 * @param sysUrlsBackup
	 *            第二个用户系统地址
	 * @throws Exception http client 创建失败
	 */
		
	public UserSysClient(String sysUrls0, String sysUrlsBackup,
			java.io.InputStream keyStore, String keyStorePass) throws Exception {
		// The keystore stream and its password go to both client helpers; only the POST client's
		// result is checked, and a null there throws before the two lists are created.
		mUserSysUrl[0] = sysUrls0;
		mUserSysUrl[1] = sysUrlsBackup;
		mHttpClient = HttpClientHelper.CreateHttpClient(keyStore, keyStorePass);
		mHttpClientGet = HttpClientHelperGet.CreateHttpClient(keyStore, keyStorePass);
		
		if(null == mHttpClient)
		{
			// 初始化失败，抛出exception
			throw (new Exception("http object create failed.\n"));
		}
		// Synchronized wrappers make each single add, clear or get atomic; a refresh that clears
		// and then refills is still a sequence of separate calls that another thread can observe
		// in between.
		m_DevList = Collections
				.synchronizedList(new ArrayList<DeviceDiscriptor>());
		m_SharedUserList = Collections
				 .synchronizedList(new ArrayList<UserDetail>());
	}
	
	public MyHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Replaces the client that every later POST in this class is sent through.
	 */
	public void setHttpClient(MyHttpClient httpClient) {
		this.mHttpClient = httpClient;
	}

	/**
	 * Asks the service to send an SMS code for registering phonenumber, with the validate code and
	 * country code as form fields. Returns the service's result code, or -10, -12, -14 or -15 for
	 * the local failures mapped below.
	 */
	public synchronized int RequestSms4Register(String phonenumber, String validatePic, String countrycode) {
		int result = -1;
		// re_try counts down from MY_RETRY (3); the loop test at the end reads it after the
		// decrement that follows each attempt.
		int re_try = MY_RETRY;
		String log_str = "";
		ValtaBexApplication.MyLog("e", "myu", "RequestSms4Register " + phonenumber + " " + validatePic + " " + countrycode);
		
		do {			
			// Rebuilt each pass because _ProcessResult may have switched mUserUrlIndex after a
			// -14, so the next attempt goes to the other host.
			String urlstring = getUserSysUrl() + "/" + SMS_REGISTER_URL;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register urlstring " + urlstring + " " + phonenumber + " " + validatePic + " " + countrycode);
			
			log_str += urlstring;
			HttpPost request = new HttpPost(urlstring);
			// Every request in this class adds this same constant Cookie header.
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
				// Reading the form entity for the log does not use it up: UrlEncodedFormEntity is
				// repeatable, so the same bytes are still sent below.
				log_str += "?" + EntityUtils.toString(e) + "\r\n";
				request.setEntity(e);
				// 设置http 请求超时
				HttpParams httpParameters = new BasicHttpParams();
				// HTTP_TIMEOUT is in seconds, so both the connect and the read timeout become 30 *
				// 1000 = 30000 ms.
				HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT*1000);
				request.setParams(httpParameters);
				
				// 将本次请求暂时保存到全局
				mCurrentRequest = request;
				// 发送请求并等待回应
				HttpResponse js_rep = null;
				try
				{
					// On IOException the request is sent once more right away; if that second call
					// throws too, the IOException reaches the outer catch and becomes -14.
					js_rep = mHttpClient.MyExecute(request);
				}
				catch (IOException e1) {
					// 请求失败，可能是链接已经断掉，进行重新链接后再次发送
					ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					js_rep = mHttpClient.MyExecute(request); 
				}
				
				// A null response is treated as a network failure, so it also switches host
				// through _ProcessResult.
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
					// A reply without "result" makes getInt throw, which lands in the
					// JSONException branch as -15 and is retried like a transport error.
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
			
			// Loop test traced: after the first attempt re_try is 2. A -10, -14 or -15 repeats
			// while re_try >= 0, so attempts leave 2, 1, 0 and the fourth leaves -1 and stops:
			// four tries. A listed server code such as -102 repeats only while re_try >=
			// MY_RETRY-1 (2), so it gets two tries. Any other code, 0 included, ends the loop
			// unless a re-login just reset re_try to 3.
			re_try--;
			
			// 会话失效时重新登录，登录成功则重新计数重试
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {

				}
				// Replays the cached credentials; RequestUserLogin2 is also synchronized on this
				// object, which the current thread already holds, so the call runs at once.
				LoginResult resultLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,  
						mCountry);
				int loginResult = resultLogin.getResult();
				// -129 is accepted like 0 here. A failed re-login leaves the counter alone, and
				// since -113 and -114 are in neither retry list, the loop then ends with that
				// code.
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
		// The collected text, holding every URL, parameter string and reply from all attempts,
		// goes to MyLogErrRsp only for a non-zero final code.
		if(result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_str);
		}
		
		return result;
	}
	
	public Bitmap RequestValidatePic4Register() {
		// Passes op_type 1; the login and password-recovery variants below pass 2 and 3.
		return RequestValidatePic(1);
	}
	
	public Bitmap RequestValidatePic4Login() {
		return RequestValidatePic(2);
	}
	
	public Bitmap RequestValidatePic4GetPassback() {
		return RequestValidatePic(3);
	}
	/**
	 * Downloads an image from get_validate_code.do and decodes it as a Bitmap, returning null when
	 * no attempt produced one. There is no re-login step and no result code: the loop repeats
	 * while the Bitmap is null and re_try >= 0, which allows four attempts (re_try 2, 1, 0, then
	 * -1 stops).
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
		// Integer.toString(type, 10) gives the plain decimal text, e.g. 2 becomes "2".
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
			
			// Only a null response, an IOException or an IllegalArgumentException calls
			// _ProcessResult(-14) and switches host; a non-200 status or an encoding or protocol
			// error tries again on the same host.
			if (js_rep == null) {
				_ProcessResult(-14);
			} else if (200 == js_rep.getStatusLine().getStatusCode()) {
				// 将结果转换为字符串
				HttpEntity entity = js_rep.getEntity();
				// Logs the entity's toString form; the image bytes are read only through
				// getContent below.
				String tmpString = entity.toString();
				log_str += tmpString + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic tmpString: " + tmpString);
				
				InputStream is = entity.getContent();    
    			// decodeStream returns null when the bytes are not a decodable image, and a null
    			// result keeps the loop going.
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
			_ProcessResult(-14);
		}
		catch(IllegalArgumentException e)
		{
			// Handled like a network failure, so the next attempt uses the other host.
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
	
	/**
	 * Registers an account for a phone number with the SMS code; the password travels only as
	 * compute_pass_secret's digest. The URL comes from getUserSysUrl4Https, which builds the same
	 * https address as getUserSysUrl.
	 */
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
			
			// Reset to -12 each pass; the UnsupportedEncodingException catch below assigns
			// nothing, so that failure reports -12.
			result = -12;
			String strResult = null;
			try {
				try {
					// A digest failure returns -11 or -12 at once, skipping the retry loop and the
					// error log.
					BasicNameValuePair userPass = new BasicNameValuePair ( "pass", compute_pass_secret(registerinfo.getUserPasswd()));
					
					params.add(userID);
					params.add(smsValidateCode);
					params.add(country);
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
					// The service's own code; 0 ends the loop, as does any code outside the retry
					// lists.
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
			
			// Same counting as RequestSms4Register: up to four tries for -10, -14 or -15, two for
			// a listed server code, and a fresh budget after each re-login that returns 0 or -129.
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
	

	/**
	 * Registers an account for an e-mail address with the same flow as the phone variant, the
	 * path, budget and timeouts written as literals. Digest failures return -11 or -12 without
	 * retrying.
	 */
	public synchronized int RequestRegister4Email(UserRegisterInfo userinfo) {
		String urlstring = "";
		int err;
		int retry = 3;
		do {
			String path = getUserSysUrl() + "/register_mailbox.do";
			urlstring += path;
			HttpPost post = new HttpPost(path);
			post.addHeader("Cookie","HttpOnly");
			List<NameValuePair> complexParams = new ArrayList<NameValuePair>();
			complexParams.add(new BasicNameValuePair("mail_box", userinfo.getUserID()));
			complexParams.add(new BasicNameValuePair("validate_code", userinfo.getValidateCode4Email()));
			// 注册时必须要发过去的国家码
			complexParams.add(new BasicNameValuePair("country_code", userinfo.getCountryCode()));
			// Starts each pass at -12; only an encoding failure leaves it there, since that catch
			// does not assign err.
			err = -12;
			String passencoder = null;
			try {
				passencoder = compute_pass_secret(userinfo.getUserPasswd());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			}
			complexParams.add(new BasicNameValuePair("pass", passencoder));
			try {
				UrlEncodedFormEntity sendJsonStr_pair = new UrlEncodedFormEntity(complexParams, HTTP.UTF_8);
				// The log copy shows pass as *** through formatParamsForLog; the entity actually
				// sent keeps the real digest.
				urlstring += "?" + formatParamsForLog(complexParams, "pass");
				urlstring += "\r\n";
				post.setEntity(sendJsonStr_pair);
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post.setParams(httpParams);
				mCurrentRequest = post;

				HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {
					//不做错误提示了
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);
				}
				// A null response counts as a network failure (-14) and switches host through
				// _ProcessResult.
				if(null == response){
					err = -14;
				}else{
					if(200 == response.getStatusLine().getStatusCode()){
						String jString = EntityUtils.toString(response.getEntity());
						urlstring += jString + "\r\n";
						JSONObject jsonObjRecv = new JSONObject(jString);
						err = jsonObjRecv.getInt("result");
					}else
					{
						ValtaBexApplication.MyLog("e", "UserSysClient", "http error:"+response.getStatusLine().getStatusCode()+EntityUtils.toString(response.getEntity()));
						err = -10;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				err = -10;
			} catch (IOException e) {
				e.printStackTrace();
				err = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				err = -15;
			}
			_ProcessResult(err);

			// Java's && binds tighter than ||, so the loop test below reads: retry == 3, or retry
			// >= 0 with -10/-14/-15, or retry >= 2 with a listed server code, the same rules the
			// named-constant methods spell out.
			retry --;
			if(err == -113 || err == -114)	// 如果密码错误或者不存在该账户, 则尝试登陆之前的账户
			{
				try
				{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e)
				{}
				
				// Both 0 and -129 restore the full budget of 3; the two branches below do the same
				// thing.
				int re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(re == 0)
				{
					retry = 3;	// 登录成功, 则增加重试次数
				}
				else if(re == -129)	// 也增加重试次数
				{
					retry = 3;
				}
			}
		} while (retry == 3 || retry >= 0
				&& (err == -10 || err == -14 || err == -15) || retry >= 2
				&& (err == -102 || err == -105 || err == -106 || err == -107 ||
				err == -116 || err == -118 || err == -121 || err == -123 ||
				err == -124 || err == -125 || err == -128 || err == -130 ||
				err == -131 || err == -132 || err == -137)) ;

		urlstring += "error: " + err + "\r\n";
		if(err != 0)
			ValtaBexApplication.MyLogErrRsp(urlstring);

		return err;
	}

	/**
	 * 登录, 短信登录模式下使用sso登录
	 * @param user_id
	 * @param user_pass
	 * @param validate_code
	 * @param phone_key
	 * @param country
	 * @return
	 */
	public synchronized LoginResult RequestUserLogin(String user_id,
			String user_pass, String validate_code, String phone_key,String country) {
		// Only the local copy is normalised: a null user_pass becomes "", so neither the digest
		// nor the cached mUserPass ever holds null.
		String password = user_pass;
		if(password == null)
			password = "";
		try
		{
			// The account and password are persisted before any request and before the fallbacks
			// below, so the stored account is the caller's user_id exactly as given, even null or
			// empty. Any exception here is swallowed.
			SystemParameterUtil.setLastAccount(ValtaBexApplication.mContext, user_id);
			SystemParameterUtil.setLastAccountPass(ValtaBexApplication.mContext, user_id, password);
		}
		catch(Exception e)
		{}

		String urlstring = "";
		int re = -1;
		// A null or empty user_id falls back to ValtaBexApplication.currentAccount; the two
		// branches differ only in their log text.
		if(user_id == null) {
			user_id = ValtaBexApplication.currentAccount;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin user_id null set " + user_id);
		}
		else if(user_id.length() == 0) {
			user_id = ValtaBexApplication.currentAccount;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin user_id empty set " + user_id);
		}

		// A missing or empty phone_key is replaced by the local device id, and that replacement is
		// what gets cached in mPhoneKey.
		if(phone_key == null){
			phone_key = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin phone_key null set "+ phone_key);
		}
		else if(phone_key.length() == 0) {
			phone_key = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin phone_key empty set "+ phone_key);
		}

		LoginResult lRresult = new LoginResult();
		// Budget of 3, but the loop test decrements with --retry before comparing, so retry == 3
		// never holds; the counts still match the other methods: four tries for a transport code,
		// two for a listed server code.
		int retry = 3;
		do {
			// 保存下当前使用的参数, 为下次重试使用
			mUserID = user_id;
			mUserPass = password;
			mPhoneKey = phone_key;
			mCountry = country;
			String path = getUserSysUrl() + "/user_login.do";
			// With isPhoneSMSLogin == 1 the SSO endpoint is used and the stored SSO token is added
			// as sso_token; otherwise the plain login endpoint is used without that field.
			if(ValtaBexApplication.isPhoneSMSLogin == 1) {
				path = getUserSysUrl() + "/user_login_sso.do";
			}
			urlstring += path;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin urlstring "+ path +" "+ user_id + " " + country);
			HttpPost post = new HttpPost(path);
			post.addHeader("Cookie","HttpOnly");
			List<NameValuePair> complexParams = new ArrayList<NameValuePair>();
			complexParams.add(new BasicNameValuePair("userid", user_id));
			complexParams.add(new BasicNameValuePair("validate_code", validate_code));
			complexParams.add(new BasicNameValuePair("phone_key", phone_key));
			complexParams.add(new BasicNameValuePair("os_type", "android"));
			complexParams.add(new BasicNameValuePair("country", country));
			if(ValtaBexApplication.isPhoneSMSLogin == 1) {
				complexParams.add(new BasicNameValuePair("sso_token", ValtaBexApplication.loginSSO.ssoUserSys));
			}
			byte[] signstr = null;
			try {

				// The HMAC key is the Base64 (flag 0) text of SHA-1(password), the same bytes
				// compute_pass_secret returns, trailing newline included; the signed text is
				// user_id followed by validate_code, e.g. "u1" and "ab" give "u1ab".
				MessageDigest Md5 = MessageDigest.getInstance("SHA-1");
				Md5.update(password.getBytes("utf-8"));
				byte[] passencoder = Md5.digest();
				passencoder = Base64.encode(passencoder, 0);
				signstr = hash_hmac("HmacSHA1", user_id + validate_code, passencoder);
			} catch (NoSuchAlgorithmException e) {
				// Digest or key failures return at once with -11, -12 or -13 and skip both the SSO
				// fallback and the error log.
				e.printStackTrace();
				lRresult.setResult(-11);
				return lRresult;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				lRresult.setResult(-12);
				return lRresult;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				lRresult.setResult(-13);
				return lRresult;
			}
			// Flag 0 is Base64.DEFAULT, so the signature text ends with a newline, which the form
			// encoding sends as %0A.
			String str = Base64.encodeToString(signstr, 0);
			complexParams.add(new BasicNameValuePair("signature", str));
			try {

				// The same entity is read twice for logging; being repeatable, it is still sent
				// whole.
				UrlEncodedFormEntity sendJsonStr_pair = new UrlEncodedFormEntity(complexParams, HTTP.UTF_8);
				urlstring += "?" + EntityUtils.toString(sendJsonStr_pair);
				urlstring += "\r\n";
				post.setEntity(sendJsonStr_pair);
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post.setParams(httpParams);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin entity "+ EntityUtils.toString(sendJsonStr_pair));
				mCurrentRequest = post;
				HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {
					//不做错误提示了
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);
				}
				if(null == response){
					re = -14;
				}else{
					if(200 == response.getStatusLine().getStatusCode()){
						String jString = EntityUtils.toString(response.getEntity());
						urlstring += jString + "\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + jString);
						JSONObject jsonObjRecv = new JSONObject(jString);
						re = jsonObjRecv.getInt("result");
						// normal_dev is optional; opt returns null when the key is missing, so
						// setAbnormalLogin runs only when the service sent it.
						if(null != jsonObjRecv.opt("normal_dev")){
							lRresult.setAbnormalLogin(jsonObjRecv.getInt("normal_dev"));
						}
					}
					else {
						String jString = EntityUtils.toString(response.getEntity());
						urlstring += jString + "\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + jString);
						re = -10;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}

			// Called for every attempt, so a -14 here also moves all later calls on this instance
			// to the other host.
			_ProcessResult(re);
			
			// 如果出现激活码错误, 则退出登录, 不再重试
			if(re == -129 && ValtaBexApplication.isPhoneSMSLogin != 1){
				RequestLogout();
			}

			// Only the last attempt's code survives in lRresult.
			lRresult.setResult(re);
		} while (--retry == 3 || retry >= 0
				&& (re == -10 || re == -14 || re == -15) || retry >= 2
				&& (re == -102 || re == -105 || re == -106 || re == -107 ||
				re == -116 || re == -118 || re == -121 || re == -123 ||
				re == -124 || re == -125 || re == -128 || re == -130 ||
				re == -131 || re == -132 || re == -137)) ;

		if((lRresult.getResult() == -172 || lRresult.getResult() == -1147
				|| lRresult.getResult() == -5110 || lRresult.getResult() == -10017)
				&& ValtaBexApplication.isPhoneSMSLogin == 1 && !mInSsoRelogin) {	//没有登录的情况下直接登录返回，需要重新获取sso进行登录
			// A fresh SSO token can only come from the lock client; without one the result becomes
			// -99999.
			if(null != ValtaBexApplication.myLockClient){
				ArrayList<String> ssoList = new ArrayList<>();
				ssoList.clear();
				// Requests the "UserSys" SSO token for user_id; on success the first list entry
				// replaces loginSSO.ssoUserSys, while an empty list keeps the old token but still
				// goes on to the nested login.
				int result = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "UserSys", ssoList);
				if(0 == result){
					if(ssoList.size() > 0) {
						ValtaBexApplication.loginSSO.ssoUserSys = ssoList.get(0);
					}
					// Set before the nested call and cleared in finally, so at most one extra
					// login round happens and the flag is reset even if that call throws. The
					// nested call's result object replaces this one.
					mInSsoRelogin = true;
					try {
						lRresult = RequestUserLogin(user_id, password, validate_code, phone_key,country);
					} finally {
						mInSsoRelogin = false;
					}
				}else {
					// The lock client's own failure code is returned in place of the login code.
					lRresult.setResult(result);
				}
			}else {
				lRresult.setResult(-99999);
			}
		}

		// The appended error line uses the final result, which may come from the nested SSO login.
		urlstring += "error: " + lRresult.getResult() + "\r\n";
		if(lRresult.getResult() != 0)
			ValtaBexApplication.MyLogErrRsp(urlstring);
		return lRresult;
	}

	/**
	 * 用SHA1算法加密，返回的字符串用BASE64加密
	 * @param user_pass
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	private String compute_pass_secret(String user_pass) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		if(user_pass == null)
			user_pass = "";
		// The 20-byte SHA-1 digest becomes 28 Base64 characters, and flag 0 (DEFAULT) appends a
		// newline, so the result is 29 characters ending in a newline. Callers depend on that
		// exact form: it is sent as a password field, used as HMAC key bytes, and trimmed to 28
		// characters in RequestGetDevList for the AES key.
		MessageDigest Md5 = MessageDigest.getInstance("SHA-1");
		Md5.update(user_pass.getBytes("utf-8"));
		byte[] passencoder = Md5.digest();
		passencoder = Base64.encode(passencoder, 0);
		// new String uses the platform default charset; Base64 output is plain ASCII, so the text
		// comes out the same under any ASCII-compatible default.
		String re = new String(passencoder);
		return re;
	}

	/**
	 * 替代RequestUserLogin接口使用，自带sso重新获取登录
	 * @param user_id
	 * @param user_pass
	 * @param phone_key
	 * @param country
	 * @return
	 */
	public synchronized LoginResult RequestUserLogin2(String user_id, String user_pass, String phone_key, String country) {
		// loginRe starts at -1 and ends as the code published to waiting callers through
		// myLoginResult.
		String urlstring = "";
		int loginRe = -1;
		String password = user_pass;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 ValtaBexApplication.currentAccount " + ValtaBexApplication.currentAccount);
		if(password == null)
			password = "";
		// In SMS-login mode the SSO login in RequestUserLogin runs first with an empty validate
		// code; its result is discarded and the SSL login below still runs.
		if(ValtaBexApplication.isPhoneSMSLogin == 1){
			RequestUserLogin(user_id, password, "", phone_key, country);
		}
		try
		{
			// As in RequestUserLogin, the account and password are stored before any check, and
			// exceptions are swallowed.
			SystemParameterUtil.setLastAccount(ValtaBexApplication.mContext, user_id);
			SystemParameterUtil.setLastAccountPass(ValtaBexApplication.mContext, user_id, password);
		}
		catch(Exception e)
		{}
		
		ValtaBexApplication.MyLog("e", "myu", "RequestUserLogin2 "+ user_id + " " + country);
		
		LoginResult lRresult = new LoginResult();
		
		// password was turned into "" above, so this test only catches a null user_id. The -113
		// returned makes a calling method's re-login check fail, leaving its retry count as it
		// was.
		if (user_id == null || password == null) {
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 yyy" + user_id + " " + country);
			lRresult.setResult(-113);
			return lRresult;
		} else if ( !user_id.contains(ValtaBexApplication.currentAccount))
		{
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 xxx" + user_id + " " + country);
			lRresult.setResult(-113);
			return lRresult;
		}
		else
		{
			// 防止两个线程同时登录, 如果已有登录在进行, 就等待它的结果
			int status = 0;
			boolean hasWait = false;
			boolean waitDone = false;
			// Decides under mutexLogin whether this thread runs the login itself or waits for one
			// already running.
			synchronized (mutexLogin) {
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus " + myLoginStatus);
				if(myLoginStatus != 0)
				{
					// 等待上一次登录结束
					while(true)
					{
						try {
							// Polls every 500 ms until the running login clears myLoginStatus,
							// then takes its myLoginResult; an exception from sleep restarts the
							// wait through the enclosing while(true).
							do {
								Thread.sleep(500);
							} while(myLoginStatus != 0);
							status = myLoginResult;
							hasWait = true;
							waitDone = true;
							break;
						}
						catch(Exception e){}
					}
				}
				else
				{
					// Claims the login; it is released, together with the result, only after the
					// request loop below has ended, on every path including a break.
					myLoginStatus = 1;
				}
			}
			
			// A thread that waited returns the other login's result without sending a request or
			// caching its own arguments.
			if(hasWait)
			{
				if (!waitDone){
					ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result fail");
					lRresult.setResult(-113);
					return lRresult;
				}
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result " + status);
				lRresult.setResult(status);
				return lRresult;
			}

			// Same budget rules as elsewhere, but the loop test decrements first and has no retry
			// == 3 clause, so nothing resets it: four tries for -10/-14/-15, two for a listed
			// server code.
			int retry = 3;
			do {
				// 保存下当前使用的参数, 为下次重试使用
				mUserID = user_id;
				mUserPass = password;
				mPhoneKey = phone_key;
				mCountry = country;
				// Posts to user_login_ssl.do over the https getter and sends pass as
				// compute_pass_secret's digest, with no HMAC signature and no validate code.
				String path = getUserSysUrl4Https() + "/user_login_ssl.do";
				urlstring += path;
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 urlstring "+ path +" "+ user_id + country);
				HttpPost post = new HttpPost(path);
				post.addHeader("Cookie","HttpOnly");
				List<NameValuePair> complexParams = new ArrayList<NameValuePair>();
				complexParams.add(new BasicNameValuePair("userid", user_id));
				complexParams.add(new BasicNameValuePair("os_type", "android"));
				complexParams.add(new BasicNameValuePair("country", country));
				String passencoder = null;
				try {
					passencoder = compute_pass_secret(password);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					lRresult.setResult(-11);
					loginRe = -11;
					// break leaves the do-while with loginRe set, so control still reaches the
					// block that clears myLoginStatus and publishes the result.
					break;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					lRresult.setResult(-12);
					loginRe = -12;
					break;
				}
				// phone_key is added after pass; formatParamsForLog masks pass by name wherever it
				// sits.
				complexParams.add(new BasicNameValuePair("pass", passencoder));
				complexParams.add(new BasicNameValuePair("phone_key", phone_key));
				try {
					UrlEncodedFormEntity sendJsonStr_pair = new UrlEncodedFormEntity(complexParams, HTTP.UTF_8);
					urlstring += "?" + formatParamsForLog(complexParams, "pass");
					urlstring += "\r\n";
					post.setEntity(sendJsonStr_pair);
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
					HttpConnectionParams.setSoTimeout(httpParams, 30000);
					post.setParams(httpParams);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 entity "+ formatParamsForLog(complexParams, "pass"));
					mCurrentRequest = post;
					HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(post);
					} catch (IOException e) {
						//不做错误提示了
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.MyExecute(post);
					}
					if(null == response){
						loginRe = -14;
					}else{
						if(200 == response.getStatusLine().getStatusCode()){
							String jString = EntityUtils.toString(response.getEntity());
							urlstring += jString + "\r\n";
							ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 JsonResult " + jString);
							JSONObject jsonObjRecv = new JSONObject(jString);
							loginRe = jsonObjRecv.getInt("result");
							if(null != jsonObjRecv.opt("normal_dev")){
								lRresult.setAbnormalLogin(jsonObjRecv.getInt("normal_dev"));
							}
						}
						else {
							String jString = EntityUtils.toString(response.getEntity());
							urlstring += jString + "\r\n";
							loginRe = -10;
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loginRe = -12;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					loginRe = -10;
				} catch (IOException e) {
					e.printStackTrace();
					loginRe = -14;
				} catch (JSONException e) {
					e.printStackTrace();
					loginRe = -15;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					loginRe = -10;
				}

				// A -14 switches host before the next pass rebuilds the URL.
				_ProcessResult(loginRe);

				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 re "+ loginRe);
				// 出现-129时等待两秒, 然后按登录成功处理
				if(loginRe == -129){
					try {
						Thread.sleep(MY_RETRY_INTERVAL);
					} catch (Exception e) {

					}
					
					try {
						Thread.sleep(MY_RETRY_INTERVAL);
					} catch (Exception e) {

					}
					
					// From here on -129 counts as a successful login, so it ends the loop and is
					// what waiting threads and calling methods see.
					loginRe = 0;
				}
				lRresult.setResult(loginRe);
			} while (--retry >= 0 && (loginRe == -10 || loginRe == -14 || loginRe == -15) || retry >= 2
					&& (loginRe == -102 || loginRe == -105 || loginRe == -106 || loginRe == -107 ||
					loginRe == -116 || loginRe == -118 || loginRe == -121 || loginRe == -123 ||
					loginRe == -124 || loginRe == -125 || loginRe == -128 || loginRe == -130 ||
					loginRe == -131 || loginRe == -132 || loginRe == -137));
			
			// Publishing under mutexLogin pairs with the check above: the result is stored before
			// the status returns to 0.
			synchronized (mutexLogin) {
				myLoginResult = loginRe;
				myLoginStatus = 0;	// 可以登录了
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus set " + myLoginStatus + " " + myLoginResult);
			}
			
			urlstring += "error: " + loginRe + "\r\n";
			if(loginRe != 0)
				ValtaBexApplication.MyLogErrRsp(urlstring);
			return lRresult;
		}
	}

	/**
	 * Changes the account password; old and new passwords are both sent as compute_pass_secret
	 * digests. This method does not touch mUserPass, so later re-logins replay whatever the last
	 * login call cached.
	 */
	public synchronized int RequestModifyPassword(String user_pass, String new_pass) {
		String urlstring = "";
		int err;
		int retry = 3;
		do {
			String path = getUserSysUrl() + "/user_pass_modify.do";
			urlstring += path;
			HttpPost post = new HttpPost(path);
			post.addHeader("Cookie","HttpOnly");
			List<NameValuePair> complexParams = new ArrayList<NameValuePair>();
			err = -12;

			String passencoder = null;
			try {
				// A digest failure for either password returns -11 or -12 without retrying.
				passencoder = compute_pass_secret(user_pass);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			}
			complexParams.add(new BasicNameValuePair("old_pass", passencoder));
			try {
				passencoder = compute_pass_secret(new_pass);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			}
			complexParams.add(new BasicNameValuePair("new_pass", passencoder));

			try {
				UrlEncodedFormEntity sendJsonStr_pair = new UrlEncodedFormEntity(complexParams, HTTP.UTF_8);
				// Both digests appear as *** in the log text.
				urlstring += "?" + formatParamsForLog(complexParams, "old_pass", "new_pass");
				urlstring += "\r\n";
				post.setEntity(sendJsonStr_pair);
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				post.setParams(httpParams);

				mCurrentRequest = post;

				HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {
					//不做错误提示了
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);
				}

				if(null == response){
					err = -14;
				}else if(200 == response.getStatusLine().getStatusCode()){
					String jString = EntityUtils.toString(response.getEntity());
					urlstring += jString + "\r\n";
					JSONObject jsonObjRecv = new JSONObject(jString);
					err = jsonObjRecv.getInt("result");
				}else{
					String jString = EntityUtils.toString(response.getEntity()) + "\r\n";
					urlstring += jString;
					ValtaBexApplication.MyLog("e", "UserSysClient", "http failed." + response.getStatusLine().getStatusCode());
					err = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				err = -10;
			} catch (IOException e) {
				e.printStackTrace();
				err = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				err = -15;
			}
			_ProcessResult(err);

			// retry == 3 after the decrement can only follow a re-login reset; otherwise transport
			// codes get four tries in all and listed server codes two.
			retry --;
			if(err == -113 || err == -114)	// 如果密码错误或者不存在该账户, 则尝试登陆之前的账户
			{
				try
				{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e)
				{}
				
				// 0 and -129 both give a full new budget; any other login result leaves the
				// counter, and -113 or -114 then ends the loop.
				int re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(re == 0)
				{
					retry = 3;	// 登录成功, 则增加重试次数
				}
				else if(re == -129)	// 也增加重试次数
				{
					retry = 3;
				}
			}
		} while (retry == 3 || retry >= 0 && (err == -10 || err == -14 || err == -15)
				|| retry >= 2
				&& (err == -102 || err == -105 || err == -106 || err == -107 ||
				err == -116 || err == -118 || err == -121 || err == -123 ||
				err == -124 || err == -125 || err == -128 || err == -130 ||
				err == -131 || err == -132 || err == -137)) ;

		urlstring += "error: " + err + "\r\n";
		if(err != 0)
			ValtaBexApplication.MyLogErrRsp(urlstring);

		return err;
	}



	//获取账户验证码，找回密码接口
	public synchronized int RequestUserValidateCode4GetPassBack(
			String userID, String validateCode, String country) {
		// First step of password recovery: posts the account id, validate code and country to
		// findpwd.do and returns the service's code.
		String logString = "";
		int result = -12;
		int retryTimes = 3;
		do {
			String urlString = getUserSysUrl() + "/findpwd.do";
			
			logString += urlString;
			ValtaBexApplication.MyLog("mlog","myu", "RequestUserValidateCode4GetPassBack urlstring "+ urlString );
			HttpPost registerRequest = new HttpPost(urlString);
			registerRequest.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid", userID));
			nameValuePairs.add(new BasicNameValuePair("validate_code", validateCode));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			
			HttpResponse httpResponse ;
			try {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				// validate_code shows as *** in both the error log and the debug log line.
				String logParams = formatParamsForLog(nameValuePairs, "validate_code");
				logString += "?"+logParams+"\r\n";
				
				ValtaBexApplication.MyLog("mlog","myu", "RequestUserValidateCode4GetPassBack entity "+ logParams );

				registerRequest.setEntity(httpEntity);
				HttpParams parameter = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(parameter,
						30000);
				HttpConnectionParams.setSoTimeout(parameter, 30000);
				registerRequest.setParams(parameter);

				mCurrentRequest = registerRequest;

				try {
					// A second IOException is caught below as -14.
					httpResponse = mHttpClient.MyExecute(registerRequest);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog","myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(registerRequest);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					logString += strResult+ "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestUserValidateCode4GetPassBack JsonResult "+ strResult );
					
					JSONObject jsonResult = new JSONObject(strResult);
					// The service's own code; 0 ends the loop.
					result = jsonResult.getInt("result");
				} else {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					logString += strResult+ "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestUserValidateCode4GetPassBack JsonResult "+ strResult );
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}
			_ProcessResult(result);
			// Counter logic matches the other methods: transport codes up to four tries, listed
			// server codes two, and a reset to 3 after a re-login that returns 0 or -129.
			retryTimes--;
			if (result == -113
					|| result == -114) {
				// log in again, then retry the request
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				int tmpLoginResult = RequestUserLogin2(mUserID,
						mUserPass, mPhoneKey,mCountry)
						.getResult();
				if (tmpLoginResult == 0
						|| tmpLoginResult == -129) {
					retryTimes = 3;// 登录成功，则继续重试。
				}
			}
		} while ((retryTimes == 3)
				|| ((retryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((retryTimes >= 2)
						&& ((result == -102)
								|| (result == -105)
								|| (result == -106)
								|| (result == -107)
								|| (result == -116)
								|| (result == -118)
								|| (result == -121)
								|| (result == -123)
								|| (result == -124)
								|| (result == -125)
								|| (result == -128)
								|| (result == -130)
								|| (result == -131)
								|| (result == -132)
								|| (result == -137)
						)));

		logString +=  "error: "+result+ "\r\n";
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp( logString);

		return result;
	}

	//设置新密码
	public synchronized int RequestSetNewPassword(String userID, String validateCode,
			String newPassword, String country) {
		// Second step of password recovery: posts validate_code2 and the digest of the new
		// password to findpwd2.do. mUserPass is left unchanged.
		String logString = "";
		
		int result = -12;
		int retryTimes = 3;
		do {
			String urlString = getUserSysUrl()+"/findpwd2.do";
			
			logString += urlString;
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetNewPassword "+ urlString +" "+ userID);
			HttpPost registerRequest = new HttpPost(urlString);
			registerRequest.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid", userID));
			nameValuePairs.add(new BasicNameValuePair("validate_code2", validateCode));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			// Reset to -12 each pass; a digest failure below returns at once.
			result = -12;
			try {
				nameValuePairs.add(new BasicNameValuePair("new_pass",
						compute_pass_secret(newPassword)));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			}
			
			HttpResponse httpResponse ;
			try {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				// validate_code2 and new_pass are masked in the log text.
				logString += "?"+formatParamsForLog(nameValuePairs, "validate_code2", "new_pass")+"\r\n";

				registerRequest.setEntity(httpEntity);
				HttpParams parameter = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(parameter,
						30000);
				HttpConnectionParams.setSoTimeout(parameter, 30000);
				registerRequest.setParams(parameter);

				mCurrentRequest = registerRequest;

				try {
					httpResponse = mHttpClient.MyExecute(registerRequest);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog","myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(registerRequest);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					logString +=  strResult+ "\r\n";
					JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				} else {
					logString += EntityUtils.toString(httpResponse.getEntity())+ "\r\n";
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}
			_ProcessResult(result);
			retryTimes--;
			if (result == -113
					|| result == -114) {
				// log in again, then retry the request
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				int tmpLoginResult = RequestUserLogin2(mUserID,
						mUserPass, mPhoneKey,mCountry)
						.getResult();
				if (tmpLoginResult == 0
						|| tmpLoginResult == -129) {
					retryTimes = 3;// 登录成功，则继续重试。
				}
			}
		} while ((retryTimes == 3)
				|| ((retryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((retryTimes >= 2)
						&& ((result == -102)
								|| (result == -105)
								|| (result == -106)
								|| (result == -107)
								|| (result == -116)
								|| (result == -118)
								|| (result == -121)
								|| (result == -123)
								|| (result == -124)
								|| (result == -125)
								|| (result == -128)
								|| (result == -130)
								|| (result == -131)
								|| (result == -132)
								|| (result == -137)
						)));

		logString +=  "error: "+result+ "\r\n";
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp( logString);

		return result;
	}

	//获取设备列表
	public synchronized int RequestGetDevList(int nGroupID) {
		// Fetches the devices of group nGroupID and rebuilds m_DevList from the reply; returns 0
		// on success. Unlike most methods it maps error statuses itself: 401 to -113 and 411 to
		// -114, which trigger re-login, and 500 or any other status to -131, which gets one more
		// try. A group id of 0xFFFFFFFF also rebuilds the application's list of owned device ids.
		String logString = "";
		
		int result = -12;
		int retryTimes = 3;
		do {
			String urlString = getUserSysUrl()+"/get_dev_list.do";
			
			logString += urlString;
			ValtaBexApplication.MyLog("mlog","myu", "CheckSpeed RequestGetDevList urlstring" + urlString);
			HttpPost MonitorRequest = new HttpPost(urlString);
			MonitorRequest.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// String.valueOf on an int, so 0xFFFFFFFF is sent as "-1".
			nameValuePairs.add(new BasicNameValuePair("group_id", String
					.valueOf(nGroupID)));

			HttpResponse httpResponse;
			try {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				logString += "?"+EntityUtils.toString(httpEntity)+"\r\n";
				MonitorRequest.setEntity(httpEntity);
				HttpParams parameter = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(parameter,
						30000);
				HttpConnectionParams.setSoTimeout(parameter, 30000);
				MonitorRequest.setParams(parameter);

				mCurrentRequest = MonitorRequest;

				try {
					httpResponse = mHttpClient.MyExecute(MonitorRequest);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog","myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(MonitorRequest);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					logString += strResult+ "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "CheckSpeed RequestGetDevList JsonResult"+strResult);
					JSONObject jsonResult = new JSONObject(strResult);

					// getJSONArray throws when dev_list is missing, so that case ends in the
					// JSONException catch as -15.
					JSONArray jsonArrayDevList = jsonResult.getJSONArray("dev_list");
					if (jsonArrayDevList != null) {
						// The old entries are dropped only once dev_list has been found; devices
						// are then added one at a time as each entry parses.
						m_DevList.clear();
						for (int i = 0; i < jsonArrayDevList.length(); i++) {
							JSONObject jsonDev = jsonArrayDevList
									.getJSONObject(i);
							DeviceDiscriptor devdis = new DeviceDiscriptor();
							// Every key read with a get method is required: a missing one throws
							// JSONException and turns the whole call into -15.
							devdis.setDeviceId(jsonDev.getString("dev_id"));
							devdis.setDeviceName(jsonDev
									.getString("dev_name"));
							devdis.setDeviceEnable(jsonDev
									.getInt("dev_enable") == 1);
							devdis.setDeviceNVSId(jsonDev
									.getString("dev_nvs"));
							devdis.setDeviceNVSAddr(jsonDev
									.getString("dev_login_addr"));
							devdis.setDeviceOnline(jsonDev
									.getInt("dev_online") == 1);
							devdis.setDeviceSn(jsonDev.getString("dev_sn"));
							devdis.setOp_type(jsonDev.getInt("op_type"));
							devdis.setOwnerLastAccessTime(jsonDev.getLong("lastmonitorTime"));
							// op_type 1: device shared by another user
							if (devdis.getOp_type() == 1) {
								JSONObject srcUser = jsonDev
										.getJSONObject("src_user");
								UserDetail userdetail = new UserDetail();
								userdetail
										.setUser_id(srcUser
												.getString("userId"));
								userdetail.setUser_name(srcUser
										.getString("userName"));
								devdis.setShareSourceUser(userdetail);
							}
							
							// The literal text "null", in any letter case, means no admin password
							// and is stored as that text.
							String deviceAdminPass = jsonDev.getString("admin_pass");
							if(!deviceAdminPass.equalsIgnoreCase("null"))
							{
								// the admin password is encrypted with the user's password secret
								String userPass = compute_pass_secret(mUserPass);
								// compute_pass_secret's Base64 flag adds a trailing newline;
								// cutting it leaves the 28-character digest text used as the AES
								// key.
								if(userPass.endsWith("\n"))
								{
									userPass= userPass.substring(0,userPass.length()-1);
									ValtaBexApplication.MyLog("d", "UserSysClient", "omitt");
								}
								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key len:"+userPass.length());
								String decodeDevicePass = "";
								// Any AES failure is printed and leaves decodeDevicePass as the
								// empty string, which is then stored.
								try {
									decodeDevicePass = AESPlus.decrypt(userPass, deviceAdminPass);
								} catch (InvalidKeyException e) {
									e.printStackTrace();
								} catch (NoSuchPaddingException e) {
									e.printStackTrace();
								} catch (InvalidAlgorithmParameterException e) {
									e.printStackTrace();
								} catch (IllegalBlockSizeException e) {
									e.printStackTrace();
								} catch (BadPaddingException e) {
									e.printStackTrace();
								}
								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt finished");
								devdis.setDeviceAdminPass(decodeDevicePass);
							}
							else
							{
								devdis.setDeviceAdminPass(deviceAdminPass);
							}
							// These keys are optional: opt returns null when absent, so the
							// setters run only for keys the service sent.
							if(jsonDev.opt("userDirectConnectkey") != null)
							{
								devdis.setDirectConnectKey(jsonDev.getString("userDirectConnectkey"));
							}
							if(jsonDev.opt("localip") != null)
							{
								devdis.setLocalip(jsonDev.getString("localip"));
							}
							if(jsonDev.opt("gpsinfoLatitude") != null)
							{
								// Coordinates arrive as integers in millionths of a degree and are
								// divided by 1E6f, e.g. 1500000 becomes 1.5f.
								devdis.setLatitude(jsonDev.getInt("gpsinfoLatitude") / 1E6f);
							}
							if(jsonDev.opt("gpsinfoLongitude") != null)
							{
								devdis.setLongitude(jsonDev.getInt("gpsinfoLongitude") / 1E6f);
							}
							
							m_DevList.add(devdis);
						}

						result = 0;

						// 0xFFFFFFFF is the int -1.
						if (nGroupID == 0xFFFFFFFF) // save device ID
						{
							synchronized (ValtaBexApplication.myListOwnDevice) {
								ValtaBexApplication.myListOwnDevice.clear();
								// Only devices with op_type 0 are kept; GetDevList() is m_DevList
								// itself, already refilled above.
								for (int i = 0; i < GetDevList().size(); ++i)
									if (GetDevList().get(i).getOp_type() == 0)
										ValtaBexApplication.myListOwnDevice
												.add(GetDevList().get(i)
														.getDeviceId());

							}
						}
					} else {
						ValtaBexApplication.MyLog("mlog","UserSysClient", "json error. in get dev list.");
						result = -15;
					}

				} else {
					ValtaBexApplication.MyLog("mlog","myu",
							"RequestGetDevList get dev list failed."
									+ httpResponse.getStatusLine()
											.getStatusCode());
					int errorCode = httpResponse.getStatusLine().getStatusCode();
					String errorBody = EntityUtils.toString(httpResponse.getEntity());
							
					// Status mapping: 500 and any unlisted status give -131 (one more try), 401
					// gives -113 and 411 gives -114 (both lead to re-login).
					if(errorCode== 500)
					{
						ValtaBexApplication.MyLog("mlog","myu", "RequestGetDevList response "+ errorBody );
					result = -131;
					}
					else if(errorCode == 401)
					{
						result = -113;
					}
					else if(errorCode == 411)
					{
						result = -114;
					}
					else 
					{
						result = -131;
					}
					
					logString += errorBody+ "\r\n";

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = -11;
			}
			// Same counter rules as the other methods; a -131 from the mapping above therefore
			// gets two tries in all.
			_ProcessResult(result);
			retryTimes--;
			if (result == -113
					|| result == -114) {
				// log in again, then retry the request
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				int tmpLoginResult = RequestUserLogin2(mUserID,
						mUserPass, mPhoneKey,mCountry)
						.getResult();
				if (tmpLoginResult == 0
						|| tmpLoginResult == -129) {
					retryTimes = 3;// 登录成功，则继续重试。
				}
			}
		} while ((retryTimes == 3)
				|| ((retryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((retryTimes >= 2)
						&& ((result == -102)
								|| (result == -105)
								|| (result == -106)
								|| (result == -107)
								|| (result == -116)
								|| (result == -118)
								|| (result == -121)
								|| (result == -123)
								|| (result == -124)
								|| (result == -125)
								|| (result == -128)
								|| (result == -130)
								|| (result == -131)
								|| (result == -132)
								|| (result == -137)
						)));

		logString +=  "error: "+result+ "\r\n";
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp( logString);

		return result;
	}

	/**
	 * Returns the live synchronized list, not a copy; RequestGetDevList clears and refills this
	 * same object.
	 */
	public List<DeviceDiscriptor> GetDevList() {
		return m_DevList;
	}

	/**
	 * Builds a URL-encoded copy of pairs for logs in which each pair whose name is in hiddenNames
	 * carries *** instead of its value, e.g. userid=u1 and pass=x with "pass" hidden give
	 * userid=u1&pass=***. The input list is left unchanged; names are compared exactly, case
	 * included.
	 */
	private static String formatParamsForLog(List<NameValuePair> pairs, String... hiddenNames) {
		List<NameValuePair> shown = new ArrayList<NameValuePair>();
		for (NameValuePair pair : pairs) {
			boolean hidden = false;
			for (String name : hiddenNames) {
				if (name.equals(pair.getName())) {
					hidden = true;
				}
			}
			shown.add(hidden ? new BasicNameValuePair(pair.getName(), "***") : pair);
		}
		// Uses UTF-8 like the entities actually sent, so the visible pairs read the same as in the
		// request.
		return URLEncodedUtils.format(shown, "UTF-8");
	}


	/**
	 * Adds a device to the account, then registers it with ValtaBexApplication.mArpSysClient under
	 * the user's company id. The returned code comes only from the add_dev.do step; the ArpSys
	 * step runs afterwards whatever that code is, and its own outcome is not returned.
	 */
	public synchronized int RequestAddDevice(String dev_id, String dev_name, String dev_key, int force){
		String result_description = "";
		String urlstring = "";
		// Budget 8 instead of 3: a transport code can be tried up to nine times (retries 7 down to
		// 0, then -1 stops), a listed server code twice (7, then 6 stops). Every attempt is
		// followed by a one-second pause, the last one included.
		int retries = 8;
		int re = -10;
		do{
			urlstring = getUserSysUrl() + "/add_dev.do";
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice urlstring " + urlstring);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice dev_id " + dev_id);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice dev_name " + dev_name);
			ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice force " + force);
			
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("dev_id", dev_id));
	        nvps.add(new BasicNameValuePair("dev_name", dev_name));		// 设备别名转成UTF-8
	        nvps.add(new BasicNameValuePair("dev_key", dev_key));		
	        // force is sent as its decimal text.
	        nvps.add(new BasicNameValuePair("force", String.valueOf(force)));
	    	try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
				result_description += "?" + EntityUtils.toString(entity) +"\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);
			
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpPost.setParams(httpParameters);
		    	//执行POST方法
		    	mCurrentRequest = httpPost;
		    	HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 	
		    	
		    	if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
			    	String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice JsonResult " + restr);
		    		JSONObject json = new JSONObject(restr); 
					re = json.getInt("result");
		    	}else{
		    		String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestAddDevice JsonResult " + restr);
		    		re = -10;
		    	}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
	    	_ProcessResult(re);
	    	// retries == 8 after this decrement can only follow a successful re-login resetting
	    	// it.
	    	--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(MY_RETRY_INTERVAL);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 8;
			}
			// This pause runs after every attempt, including a successful last one, before the
			// loop test.
			try{
	            Thread.sleep(MY_RETRY_INTERVAL);
	        } catch (Exception e) {
	        }
		}while (retries == 8 ||
				(retries >= 0 && (re == -10 || re == -14 || re == -15)) ||
				(retries >= 7 && (re == -102 || re == -105 || re == -106 || re == -107
	    					|| re == -116 || re == -118 || re == -121 
	    					|| re == -123 || re == -124 || re == -125 || re == -128
	    					|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		//  add device to arpsys client
		//
		String user_id = mUserID;
		String user_pass = mUserPass;
		int myCompanyID = 0;
		int ret = -1002;
		ValtaBexApplication.MyLog("mlog","myu", "Add Device CheckArpSysClient");
		// Uses the credentials cached by the last login and runs whatever re is, including when
		// the add above failed.
		ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
		
		ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
		// Fills lUser with the user's context; only the company id of the first entry is used, and
		// 0 stays when the list is empty.
		ret = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		
		// Logs in and queries again while the result stays -113, -114 or -1002, for at most
		// MY_RETRY_ADD rounds with a pause before each.
		int arpRetry = MY_RETRY_ADD;
		while ((ret == -113 || ret == -114 || ret == -1002) && arpRetry-- > 0){
			try {
				Thread.sleep(MY_RETRY_INTERVAL);
			} catch (Exception e) {
			}
			ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
			ret = ValtaBexApplication.mArpSysClient.RequestLogin(user_id, user_pass);
			if (ret == 0)
				ret = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		}
		
		ValtaBexApplication.MyLog("mlog","myu", "Add Device lUser.size()" + lUser.size());
		if (lUser.size() > 0)
		{
			user_info_extra ui = lUser.get(0);
			myCompanyID = ui.getCompany_id();
		}
			
		ValtaBexApplication.MyLog("mlog","myu", "Add Device myCompnayIDAddDev" + myCompanyID);
		ARDeviceInfo di = new ARDeviceInfo();
		di.setCompany_id(myCompanyID);
		di.setDevice_id(dev_id);
		di.setDevice_alias(dev_name);
		ValtaBexApplication.MyLog("mlog","myu", "Add Device RequestAddServiceDevice");
		// The device record carries the company id, the given dev_id and dev_name as its alias.
		ret = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(di);
		
		// Repeats until ret is none of -113, -114 and -1002; each pass checks the ArpSys client,
		// logs in again and, if that returns 0, adds the device again. There is no counter on this
		// loop.
		do{
	    	if (ret == -113 || ret == -114 || ret == -1002){
	    		ValtaBexApplication.MyLog("mlog","myu", "Add Device CheckArpSysClient 2");
	    		ValtaBexApplication.CheckArpSysClient(user_id, user_pass,ValtaBexApplication.mContext);
	    		ret = ValtaBexApplication.mArpSysClient.RequestLogin(user_id, user_pass);
	    		if (ret == 0){
	    			ValtaBexApplication.MyLog("mlog","myu", "Add Device RequestAddServiceDevice 2");
	    			ret = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(di);
	    		}
	    	}
	    }while (ret == -113 || ret == -114 || ret == -1002);
		
		// 		add device to arpsys client end
		
		result_description += "error: " + re + "\r\n";
		// Only the user-service code decides whether the collected log is written.
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	/**
	 * Reads a device's details into detail. A reply without "result" is the success form and
	 * carries a "detail" object; a reply with "result" is an error code. Returns 0 or that code.
	 */
	public synchronized int RequestDeviceDetail(String dev_id, DeviceDetail detail){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		// Starts at 0, but every path through an attempt assigns it before the loop test reads it.
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/dev_detail.do";
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail dev_id " + dev_id);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				httpPost.setEntity(entity);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
	
					// opt returns null only when "result" is absent, which is how success is
					// recognised here.
					Object o = json.opt("result");
					if (o == null) {
						JSONObject djson = json.getJSONObject("detail");
						detail.setDevDiscriptor(djson.getString("dev_discriptor"));
						detail.setDevEnable(djson.getInt("dev_enable") == 1);
						detail.setDevLocation(djson.getString("dev_address"));
						detail.setExternalIP(djson.getString("external_ip"));
						detail.setFirmvareVersion(djson.getString("soft_version"));
						// Every field of "detail" read here is required; a missing key throws and
						// the call becomes -15 with detail partly filled.
						detail.setLoginTime(djson.getLong("login_time"));
						detail.setOfflineAlarm(djson.getInt("offline_alarm") == 1);
						detail.setVendor(djson.getString("vendor"));
						re = 0;
					} else {
						re = json.getInt("result");
					}
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDeviceDetail JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(MY_RETRY_INTERVAL);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
				|| (retries >= 0 && (re == -10 || re == -14 || re == -15))
				|| (retries >= 2 && (re == -102 || re == -105 || re == -106
						|| re == -107 || re == -116 || re == -118
						|| re == -121 || re == -123 || re == -124
						|| re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137)));

		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	/**
	 * Updates a device's extra info: only the non-null fields among name, address and descriptor
	 * go into a JSON object sent as the dev_ex_info text, e.g. name "Door" with the others null
	 * sends {"dev_name":"Door"}. All null sends {}.
	 */
	public synchronized int RequestUpdateDeviceExInfo(String dev_id, String dev_name, 
											String dev_address, String dev_discriptor){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = -10;
		do {
			urlstring = getUserSysUrl() + "/dev_detail_update.do";
			result_description += urlstring;

			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));

			JSONObject ex_info = new JSONObject();
			try {
				if (dev_name != null)
					ex_info.put("dev_name", dev_name);
				if (dev_address != null)
					ex_info.put("dev_address", dev_address);
				if (dev_discriptor != null)
					ex_info.put("dev_discriptor", dev_discriptor);
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON build failure returns -15 at once without retrying or logging.
				return -15;
			}

			String param6 = ex_info.toString();
			nvps.add(new BasicNameValuePair("dev_ex_info", param6));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestUpdateDeviceExInfo entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					JSONObject json = new JSONObject(restr);
					// The service's code; 0 ends the loop.
					re = json.getInt("result");
				} else {
					result_description += EntityUtils.toString(response
							.getEntity()) + "\r\n";
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(MY_RETRY_INTERVAL);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		}while (retries == 3 ||
				(retries >= 0 && (re == -10 || re == -14 || re == -15)) ||
				(retries >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
							|| re == -116 || re == -118 || re == -121 
							|| re == -123 || re == -124 || re == -125 || re == -128
							|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	/**
	 * Removes a device from the account using its dev_key and returns the service's code under the
	 * usual retry rules.
	 */
	public synchronized int RequestDelDevice(String dev_id, String dev_key){
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/del_device.do";
			result_description += urlstring;
			ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice urlstring " + urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			nvps.add(new BasicNameValuePair("dev_key", dev_key));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice entity " + EntityUtils.toString(entity));
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
					re = json.getInt("result");
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(MY_RETRY_INTERVAL);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
					|| (retries >= 0 && (re == -10 || re == -14 || re == -15)) 
					|| (retries >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
									|| re == -116 || re == -118 || re == -121 
									|| re == -123 || re == -124 || re == -125 || re == -128
									|| re == -130 || re == -131 || re == -132 || re == -137)));
		
		// The final code is logged on every call, not only on failure.
		ValtaBexApplication.MyLog("mlog","myu", "RequestDelDevice re " + re);
		
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}
	
	/**
	 * Shares a device with another account identified by user_id and country, returning the
	 * service's code.
	 */
	public synchronized int RequestShareDeviceToOther(String dev_id, String user_id, String country) {
		String result_description = "";
		String urlstring = "";
		int retries = 3;
		int re = 0;
		do {
			urlstring = getUserSysUrl() + "/dev_share.do";
			result_description += urlstring;

			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dev_id", dev_id));
			nvps.add(new BasicNameValuePair("user_id", user_id));
			nvps.add(new BasicNameValuePair("country", country));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				result_description += "?" + EntityUtils.toString(entity)
						+ "\r\n";
				httpPost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				httpPost.setParams(httpParameters);
				// 执行POST方法
				mCurrentRequest = httpPost;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(httpPost);
				} catch (IOException e1) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(httpPost);	// retry 1
				} 

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestShareDeviceToOther JsonResult " + restr);
					JSONObject json = new JSONObject(restr);
					re = json.getInt("result");
				} else {
					String restr = EntityUtils.toString(response.getEntity());
					result_description += restr + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu", "RequestShareDeviceToOther JsonResult " + restr);
					re = -10;
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			--retries;
			if (re == -113 || re == -114) {
				try{
		            Thread.sleep(MY_RETRY_INTERVAL);
		        } catch (Exception e) {
		        }
				LoginResult lr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int login_result = lr.getResult();
				if (login_result == 0 || login_result == -129)
					retries = 3;
			}
		} while (retries == 3
					|| (retries >= 0 && (re == -10 || re == -14 || re == -15))
					|| (retries >= 2
						&& (re == -102 || re == -105 || re == -106
						|| re == -107 || re == -116 || re == -118
						|| re == -121 || re == -123 || re == -124
						|| re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137))); 

		// -145 is handed back as 0, so callers cannot tell it from a plain success, and it skips
		// the error log.
		if(re == -145)
			re = 0;
		result_description += "error: " + re + "\r\n";
		if(re != 0){
			ValtaBexApplication.MyLogErrRsp(result_description);
		}
		return re;
	}

	/**
	 * Removes sUserId from the users a device is shared with; same request and retry pattern as
	 * the share call above.
	 */
	public synchronized int RequestUnShareDeviceToOther(
			String sDeviceID, String sUserId) {

		String strDetail = "";
		int res = 10;
		int nRetryTimes = 3;

		do {

			// The base URL is read fresh each pass, so a -14 moves the next attempt to the other
			// host.
			String strURL = this.getUserSysUrl();

			strURL = strURL + "/dev_share_del.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));
			paramsList.add(new BasicNameValuePair("user_id", sUserId));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				// The status is read once and compared with SC_OK (200).
				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";
					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(MY_RETRY_INTERVAL);

				} catch (Exception e) {

				}

				// A re-login that returns 0 or -129 resets the counter to 3, which forces another
				// attempt.
				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	/**
	 * Removes a device that another account shared with this user, sending only dev_id to
	 * del_share_dev.do.
	 */
	public synchronized int RequestUnShareDeviceFromOther(
			String sDeviceID) {

		String strDetail = "";
		int res = 10;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/del_share_dev.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";
					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(MY_RETRY_INTERVAL);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	/**
	 * Fetches the users a device is shared with and rebuilds m_SharedUserList; returns 0 or an
	 * error code. Error statuses are mapped as in RequestGetDevList, plus 412 to -132.
	 */
	public synchronized int RequestDeviceSharedUserList(String sDeviceID) {

		String strDetail = "";
		int res = 0;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/dev_share_list.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("dev_id", sDeviceID));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;

					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					// a successful answer clears the result of an earlier attempt
					res = 0;
					JSONObject jo = new JSONObject(strInfo);

					// getJSONArray throws when user_list is missing, giving -15 through the catch.
					JSONArray item_list = jo.getJSONArray("user_list");

					if (item_list != null) {

						// Cleared only after user_list was found; entries are then added one by
						// one.
						m_SharedUserList.clear();

						for (int i = 0; i < item_list.length(); i++) {

							JSONObject jobj = item_list.getJSONObject(i);

							UserDetail det = new UserDetail();

							det.setUser_id(jobj.getString("userId"));
							det.setUser_name(jobj.getString("userName"));
							// lastmonitorTime is multiplied by 1000 before storing, e.g. 1700
							// becomes 1700000.
							det.setUser_access_time(jobj
									.getLong("lastmonitorTime") * 1000);
							m_SharedUserList.add(det);
						}

					} else {

						res = -15;
					}

				} else {

					// 401 gives -113 and 411 gives -114, both of which trigger a re-login below;
					// 500 and any other status give -131, which gets one more try.
					switch (response.getStatusLine().getStatusCode()) {

					case HttpStatus.SC_UNAUTHORIZED:
						res = -113; // not logged in
						break;
						
					case HttpStatus.SC_LENGTH_REQUIRED:
						res = -114; // logged in elsewhere
						break;
						
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						res = -131;
						break;
					// 412 maps to -132, one of the server codes retried once.
					case HttpStatus.SC_PRECONDITION_FAILED:
						res = -132;   
						break;
						
					default:
						res = -131;
						break;

					}

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15; // json error
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(MY_RETRY_INTERVAL);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}

	

	/**
	 * Registers an alarm notification target for a device from ctx; unlike the methods above it is
	 * not synchronized. Returns the service's code, with -141 and 142 reported as 0.
	 */
	public int RequestAlarmRegister(AlarmRegisterContext ctx) {

		String strDetail = "";
		int res = 10;
		int nRetryTimes = 3;

		do {

			String strURL = this.getUserSysUrl();

			strURL = strURL + "/request_alarm_register.do";
			strDetail = strDetail.concat(strURL);
			HttpPost post = new HttpPost(strURL);
			post.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// notify_type is ctx's register type as decimal text.
			paramsList.add(new BasicNameValuePair("notify_type", Integer
					.toString(ctx.getRegisterType(), 10)));
			paramsList.add(new BasicNameValuePair("dev_id", ctx.getDeviceID()));

			try {
				// GetTargetDiscriptor may throw JSONException; the method then returns -15 at
				// once, without retrying or logging.
				paramsList.add(new BasicNameValuePair("detail", ctx
						.GetTargetDiscriptor()));
			} catch (JSONException e) {

				e.printStackTrace();
				return -15;
			}


			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramsList, "UTF-8");
				strDetail = strDetail.concat("?")
						.concat(EntityUtils.toString(entity)).concat("\r\n");
				post.setEntity(entity);
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				post.setParams(httpParameters);
				mCurrentRequest = post;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(post);
				} catch (IOException e) {

					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(post);

				}

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {
					String strInfo;
					strInfo = EntityUtils.toString(response.getEntity());
					strDetail = strDetail + strInfo + "\r\n";
					JSONObject jo = new JSONObject(strInfo);
					res = jo.getInt("result");

				} else {

					strDetail = strDetail
							+ EntityUtils.toString(response.getEntity())
							+ "\r\n";

					res = -10; // http status code != 200;

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = -12; // encoding error

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				res = -10;
			} catch (IOException e) {
				e.printStackTrace();
				res = -14; // network error
			} catch (JSONException e) {
				e.printStackTrace();

				res = -15;
			}

			_ProcessResult(res);
			nRetryTimes--;
			
			if (res == -113 || res == -114) { // not logged in / logged in elsewhere: log in again

				try {

					Thread.sleep(MY_RETRY_INTERVAL);

				} catch (Exception e) {

				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129)
					nRetryTimes = 3;

			}

		} while (nRetryTimes == 3
				|| (nRetryTimes >= 0 && (res == -10 || res == -14 || res == -15))
				|| ((nRetryTimes >= 2) && (res == -102 || res == -105 ||
						res == -106 || res == -107 ||
						res == -116 || res == -118 || res == -121 ||
						res == -123 ||
						res == -124 ||
						res == -125 || res == -128 ||
						res == -130 || res == -131 ||
						res == -132 || res == -137
						)));

		// these results count as a successful registration
		if (res == -141 || res == 142)
			res = 0;

		strDetail = strDetail.concat("error: ").concat(Integer.toString(res))
				.concat("\r\n");

		if (res != 0)
			ValtaBexApplication.MyLogErrRsp(strDetail);

		return res;
	}	


	/**
	 * Lists the alarm registrations of deviceId into mArlarmRegisterList. type 0 and a null target
	 * are left out of the form, so they do not narrow the query. Returns 0 or the service's code.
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
					logstring = logstring+"?" + EntityUtils.toString(entite) + "\r\n";
					
					JSONObject json_obj = new JSONObject(json);
					if (json_obj.opt("result") == null){ 
						JSONArray json_array = json_obj.getJSONArray("register_list");
						if(json_array != null){
							// Cleared only once register_list was found; a missing list throws and
							// gives -15.
							mArlarmRegisterList.clear();
							for(int i = 0 ; i < json_array.length(); i++){
								JSONObject json_reg = json_array.getJSONObject(i);
								AlarmRegisterContext arc = new AlarmRegisterContext();
								// The id is read as a string and parsed as a decimal long.
								arc.setAlarmRegisterID(Long.parseLong(json_reg.getString("id"), 10));
								arc.setDeviceID(deviceId);
								arc.setRegisterType(json_reg.getInt("type"));
								arc.setUserID(json_reg.getString("user_id"));
								// The target field depends on the type: 1 or 2 read device_key, 3
								// reads sms, 4 reads email, and any other type leaves the target
								// unset.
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
			_ProcessResult(req_ret);
			retry_count--;
			ValtaBexApplication.MyLog("mlog", "applog", "RequestQueryAlarmRegister re" + req_ret);
			// log in again on these results and restart the retry count if that works
			if(req_ret == -113 || req_ret == -114){
				try {
					// Waits 3000 ms before re-login, longer than the MY_RETRY_INTERVAL used
					// elsewhere.
					Thread.sleep(3000);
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
	 * Deletes one alarm registration by id and notify type; -141 and 142 are then reported as 0
	 * like a success.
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
			// Long.toString with radix 10 sends the id as plain decimal text.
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
					Thread.sleep(MY_RETRY_INTERVAL);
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
	 * Lists the alarm records of device_id between two dates into mAlarmRecordList, replacing its
	 * contents on success.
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
			// getTime() is in milliseconds and /1000 truncates to whole seconds, e.g. 1500 ms is
			// sent as "1".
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
					// A reply without "result" carries alarm_list; a reply with it is an error
					// code.
					if (json_obj.opt("result") == null){
						JSONArray json_array = json_obj.getJSONArray("alarm_list");
						if(json_array != null){
							mAlarmRecordList.clear();
							for(int i = 0 ; i < json_array.length(); i++){
								JSONObject json_reg = json_array.getJSONObject(i);
								AlarmRecord alarmrecord = new AlarmRecord();
								alarmrecord.setAlarm_id(Long.parseLong(json_reg.getString("alarm_id"), 10));
								alarmrecord.setDeviceId(device_id);
								alarmrecord.setAlarm_source(json_reg.getInt("alarm_source"));
								// alarm_time is stored exactly as read, with no scaling.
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
					Thread.sleep(MY_RETRY_INTERVAL);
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
	 * Lists the push records of one alarm into mPushRecordList, replacing its contents on success.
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
					// Success is the reply without "result"; push_list and each record's five
					// fields are then required.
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
					Thread.sleep(MY_RETRY_INTERVAL);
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
	 * HMAC-SHA1 of data under key, Base64-encoded with NO_WRAP, so unlike compute_pass_secret the
	 * result has no newline. Callers pass compute_pass_secret(mUserPass).getBytes() as the key,
	 * which does include that newline.
	 */
	private String _compute_signature(String data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] signatrue = hash_hmac("HmacSHA1", data, key);
		
		return new String(Base64.encode(signatrue, Base64.NO_WRAP));
	}
	
	/**
	 * Sends the non-null fields of userDetail as a JSON text in user_detail and returns the
	 * service's code. The loop flag bRetry is computed from the same three rules the other methods
	 * put in their loop test.
	 */
	public int RequestUpdateUserDetail(UserDetail userDetail)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_detail_update.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			// All fields go as one JSON text under this single form key.
			String pairParam = "user_detail";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject userDetailJson = new JSONObject();
			String strDetail;
			
			try
			{
				// Null fields are left out, so the service only sees what the caller set.
				if (userDetail.getUser_id() != null) userDetailJson.put("user_id", userDetail.getUser_id());
				if (userDetail.getUser_name() != null) userDetailJson.put("user_name", userDetail.getUser_name());
				if (userDetail.getUser_phone() != null) userDetailJson.put("phone", userDetail.getUser_phone());
				if (userDetail.getUser_email() != null) userDetailJson.put("email", userDetail.getUser_email());
				if (userDetail.getDescriptor() != null) userDetailJson.put("descriptor", userDetail.getDescriptor());

				strDetail = userDetailJson.toString();
				
			    params.add(new BasicNameValuePair(pairParam, strDetail));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A JSON build failure returns -15 at once.
				return -15;
			}
			
			try
			{
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			    currentLog = currentLog + "?" + EntityUtils.toString(uf) + "\r\n";
			    request.setEntity(uf);
			    
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			// Same decision as elsewhere, spelled out: 3 after the decrement means a re-login
			// reset it; transport codes repeat while the count is at least 0, listed server codes
			// while it is at least 2.
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Fills userDetail from user_detail.do, sending the POST without a body. Success is a reply
	 * without "result" and with a "detail" object whose five fields are all required.
	 */
	public int RequestUserDetail(UserDetail userDetail)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_detail.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			try
			{
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					// Absent "result" marks success; a present result is returned as is.
					Object o = jsonResult.opt("result");
					if(o == null) {
						JSONObject userDetailJson = jsonResult.getJSONObject("detail");
						userDetail.setUser_id(userDetailJson.getString("user_id"));
						userDetail.setUser_name(userDetailJson.getString("user_name"));
						userDetail.setUser_email(userDetailJson.getString("user_email"));
						userDetail.setUser_phone(userDetailJson.getString("user_phone"));
						userDetail.setDescriptor(userDetailJson.getString("descriptor"));
						result = 0;
					} else {
						result = jsonResult.getInt("result");
					}
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Logs out of the user service. RequestUserLogin calls it after -129 in non-SMS mode; a -113
	 * or -114 here still leads to a re-login through RequestUserLogin2, as in any other request.
	 */
	public int RequestLogout()
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_logout.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");

			try
			{
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				// A null response counts as a network failure and switches host.
				if(httpResponse == null) {
					
					result = -14;
				} else {
				    
					if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
					{
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						currentLog = currentLog + strResult + "\r\n";
						final JSONObject jsonResult = new JSONObject(strResult);
						result = jsonResult.getInt("result");
					}
					else
					{
						currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
						result = -10;
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Changes a device's key by sending dev_id and dev_key; returns the service's code.
	 */
	public int RequestModifyDevPass(String devID, String devPass)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/update_dev_secret.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			// Form field names, used by index 0 and 1 below.
			String pairParam[] = {"dev_id", "dev_key"};
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();   
		    params.add(new BasicNameValuePair(pairParam[0], devID));
		    params.add(new BasicNameValuePair(pairParam[1], devPass));
			
			try
			{	
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				// the device key is kept out of the log
			    currentLog = currentLog + "?" + pairParam[0] + "=" + devID + "\r\n";
			    request.setEntity(uf);
			    
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Publishes a live share described by ctx as a multipart request and returns a
	 * SharePublishResult holding the last code and, on success, the share id and, for share type
	 * 0, a token.
	 */
	public SharePublishResult RequestPublishShare(SharePublishContext ctx) 
	{
		SharePublishResult result = new SharePublishResult();
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int res = 0;
		do
		{
			String url = getUserSysUrl() + "/request_live_share.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			MultipartEntityBuilder me = MultipartEntityBuilder.create();
			// Browser-compatible multipart mode; the text fields that may hold non-ASCII text are
			// given a UTF-8 text/plain content type.
			me.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			try
			{	
				me.addTextBody("dev_id", ctx.getDeviceID());
		        me.addTextBody("descriptor", ctx.getDescriptor(), ContentType.create("text/plain", HTTP.UTF_8));
		        // The form key is spelled share_tye and is used as is.
		        me.addTextBody("share_tye", Integer.toString(ctx.getShareType()));
		        // Only share type 0 sends validate_question, and the answer only when that
		        // question id is not 1.
		        if(ctx.getShareType() == 0) {
			        me.addTextBody("validate_question", Integer.toString(ctx.getValidateQuestionId()));
			        if(ctx.getValidateQuestionId() != 1)
			            me.addTextBody("v_question_answer", ctx.getValidateQuestionAnswer_MD());
		        }
		        me.addTextBody("category", Integer.toString(ctx.getCategoryId()));
		        me.addTextBody("duration", Integer.toString(ctx.getDuration()));
		        me.addTextBody("start_time", Long.toString(ctx.getStartTime()));
		        me.addTextBody("share_title", ctx.getShareTitle(), ContentType.create("text/plain", HTTP.UTF_8));
		        me.addTextBody("permissions_desc", ctx.getPermissionsDesc(), ContentType.create("text/plain", HTTP.UTF_8));
		        // The signature is computed by ctx from compute_pass_secret(mUserPass); an
		        // InvalidKeyException or NoSuchAlgorithmException from it becomes -13 or -11 below
		        // and is not retried.
		        me.addTextBody("signature", ctx.ComputeSignature(compute_pass_secret(mUserPass)));
		        me.addTextBody("timestamp", ctx.getTimeStamp());
		        // The snapshot file is attached only when present.
		        if(ctx.getSnapShot() != null) {
		        	FileBody fb1 = new FileBody(ctx.getSnapShot());
		        	me.addPart("snap_shot", fb1);
		        }
		        request.setEntity(me.build());

			    BasicHttpParams httpParams = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			    // The charset is set both as a request parameter and as a header named charset.
			    httpParams.setParameter("charset", "UTF-8");
				request.setParams(httpParams);
				
				request.addHeader("charset", "UTF-8");
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";

					final JSONObject jsonResult = new JSONObject(strResult);
					res = jsonResult.getInt("result");
					// share_id, and for type 0 the token, are read only when the code is 0.
					if(res == 0) {
						result.setShare_id(jsonResult.getInt("share_id"));
						if(ctx.getShareType() == 0)
						    result.setToken(jsonResult.getString("token"));
					}
				}
				else
				{
					String errorBody = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + errorBody + "\r\n";
					ValtaBexApplication.MyLog("e", "UserSysClient", errorBody);
					res = -10;
				}

			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   res = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				res = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				res = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				res = -15;
			}
			catch(InvalidKeyException e) {
				e.printStackTrace();
				res = -13;
			}
			catch(NoSuchAlgorithmException e) {
				e.printStackTrace();
				res = -11;
			}
			
			// The code is stored on every pass, so the result object ends with the last attempt's
			// code.
			result.setResult(res);
			_ProcessResult(result.getResult());
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(res == -113 || res == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (res == -10 || res == -14 || res == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (res == -102 || res == -105
					|| res == -106 || res == -107 || res == -116
					|| res == -118 || res == -121 || res == -123
					|| res == -124 || res == -125 || res == -128
					|| res == -130 || res == -131 || res == -132 || res == -137))
				bRetry = true;
			else bRetry = false;
			
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result.getResult() + "\r\n";
		
		if (result.getResult() != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Withdraws a published share; the signature is HMAC-SHA1 over the share id text followed by
	 * devID, e.g. 42 and "d1" sign "42d1".
	 */
	public int RequestCancelPublishedShare(int shareID, String devID)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/request_live_unshare.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			String []pairParam;
			
			pairParam = new String[] {"dev_id", "share_id", "signature"};
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();   
		    params.add(new BasicNameValuePair(pairParam[0], devID));
		    params.add(new BasicNameValuePair(pairParam[1], Integer.toString(shareID)));
		    
		    result = -12;
		    try {
				// compute_pass_secret's text, newline included, is turned into key bytes with
				// getBytes().
				params.add(new BasicNameValuePair(pairParam[2], _compute_signature(Integer.toString(shareID) + devID, compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return -12;
			}
			
			try
			{	
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			    currentLog = currentLog + "?" + EntityUtils.toString(uf) + "\r\n";
			    request.setEntity(uf);

			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}

	/**
	 * Lists the live shares this user has added, of share_type, into share_list. The join_ts,
	 * from_ts and to_ts texts have their T replaced by a space so Timestamp.valueOf can parse the
	 * yyyy-mm-dd hh:mm:ss form; the values are stored in milliseconds, read in the local time
	 * zone.
	 */
	public int RequestUserAddedShareList(List<PublishShareDevice> share_list, int share_type){
		int ret_val = 0;
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_live_share_list.do";
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_type", Integer.toString(share_type)));

            try {
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    if (responseJsonObject.opt("result") == null) {
                        // live_list is required on success; a missing key throws and gives -15.
                        JSONArray json_arr = responseJsonObject.getJSONArray("live_list");
                        if (json_arr != null) {
                            share_list.clear();
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject json_obj = json_arr.getJSONObject(i);
                                PublishShareDevice item = new PublishShareDevice();
                                item.setCategory(json_obj.getInt("category"));
                                item.setDev_id(json_obj.getString("dev_id"));
                                item.setDev_name(json_obj.getString("dev_name"));
                                String add_time = json_obj.getString("join_ts").replace('T', ' ');
                                item.setAdd_time(java.sql.Timestamp.valueOf(add_time).getTime());
                                add_time = json_obj.getString("from_ts").replace('T', ' ');
                                item.setShare_from(java.sql.Timestamp.valueOf(add_time).getTime());
                                item.setShare_id(json_obj.getInt("share_id"));
                                item.setShare_type(json_obj.getInt("share_type"));
                                add_time = json_obj.getString("to_ts").replace('T', ' ');
                                item.setShare_to(java.sql.Timestamp.valueOf(add_time).getTime());
                                item.setUser_id(json_obj.getString("user_id"));
                                item.setUser_name(json_obj.getString("user_name"));
                                item.setShare_title(json_obj.getString("share_title"));
                                item.setToken(json_obj.getString("token"));
                                item.setValidate_question(json_obj.getInt("validate_question"));
                                DeviceDiscriptor discriptor = new DeviceDiscriptor();
                                JSONObject json_obj_dev_status = json_obj.getJSONObject("dev_status");
                                discriptor.setDeviceEnable(1 == json_obj_dev_status.getInt("dev_enable"));
                                discriptor.setDeviceNVSAddr(json_obj_dev_status.getString("dev_login_addr"));
                                discriptor.setDeviceNVSId(json_obj_dev_status.getString("dev_nvs"));
                                discriptor.setDeviceOnline(1 == json_obj_dev_status.getInt("dev_online"));
                                item.setDeviceStatus(discriptor);
                                share_list.add(item);
                            }
                        }
                        // Set to 0 whenever the reply had no "result" key.
                        ret_val = 0;
                    } else {
                        ret_val = responseJsonObject.getInt("result");
                    }
                } else {
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
	}

    /**
     * Joins a published share with its token and the answer to its question. The signed text joins
     * share_id, token and the Base64 MD5 of question_answer, e.g. 7, "t" and digest D sign "7tD".
     */
    public int RequestAddPublishedShare(int share_id, String token, String question_answer){
        int ret_val = 0;
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_add_live_share.do";
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A null token is left out of the form; in the signed text Java string joining writes
            // it as "null".
            if (token != null)
                params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
            try {
                String message = Integer.toString(share_id) + token + _compute_string_md5(question_answer);
                // The log line below records only the share id, not the signed text.
                String result = _compute_signature(message, compute_pass_secret(mUserPass).getBytes());
                params.add(new BasicNameValuePair("signature", result));
                ValtaBexApplication.MyLog("d", "UserSysClient", "msg signed for share_id:" + share_id);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                ret_val = -13;
                return ret_val;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ret_val = -11;
                return ret_val;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
                return ret_val;
            }
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                String message = EntityUtils.toString(entity);
                logMessage += "?" + message + "\r\n";
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    ret_val = responseJsonObject.getInt("result");
                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", "http error:" + response.getStatusLine().getStatusCode());
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
    }

    /**
     * Leaves a share this user added; the signature is HMAC-SHA1 over share_id followed by
     * mUserID, e.g. 7 and "u1" sign "7u1".
     */
    public int RequestDelAddedShare(int share_id){
        int ret_val = 0;
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_del_live_share.do";
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
            try {
                String message = Integer.toString(share_id) + mUserID;
                String result = _compute_signature(message, compute_pass_secret(mUserPass).getBytes());
                params.add(new BasicNameValuePair("signature", result));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                ret_val = -13;
                return ret_val;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ret_val = -11;
                return ret_val;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
                return ret_val;
            }

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                String message = EntityUtils.toString(entity);
                logMessage += "?" + message + "\r\n";
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    ret_val = responseJsonObject.getInt("result");
                } else {
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
    }

    /**
     * Streams the file through MD5 in 2048-byte chunks and returns the Base64 NO_WRAP digest, or
     * null when MD5 is unavailable or a read fails. The stream is closed in finally on every path.
     */
    private String _compute_file_md5(File file) {

        String ret = null;
        MessageDigest md = null;
        FileInputStream is = null;
        boolean md_done = false;
        try {
            md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length;
            while ((length = is.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            md_done = true;
        } catch (NoSuchAlgorithmException e) {
            ValtaBexApplication.MyLog("e", "UserSysClient", "NoSuchAlgorithmException");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "UserSysClient", "can not close file.");
                }
            }
        }
        // md_done is set only after the last read, so a failed read never yields a digest of
        // partial data.
        if (md_done) {
            byte[] raw_digest = md.digest();
            ret = new String(Base64.encode(raw_digest, Base64.NO_WRAP));
        }
        return ret;
    }

    /**
     * Downloads snapshot number version of a share as a Bitmap, or null. Single attempt: no retry
     * loop, no resend on IOException, no re-login; only an IOException switches host.
     */
    public Bitmap RequestDownloadShareSnapshot(int shareid, int version) {
        Bitmap bmp = null;
        String url = getUserSysUrl() + "/request_live_share_download_shot.do";
        HttpPost request = new HttpPost(url);
        request.addHeader("Cookie", "HttpOnly");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("share_id", Integer.toString(shareid, 10)));
        params.add(new BasicNameValuePair("num", Integer.toString(version, 10)));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);
            BasicHttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);
            mCurrentRequest = request;
            HttpResponse response = mHttpClient.MyExecute(request);
            int code = response.getStatusLine().getStatusCode();
            // Any status other than 200 returns null, and so does an image decodeStream cannot
            // read.
            if (200 == code) {
                InputStream inputStream = response.getEntity().getContent();
                bmp = BitmapFactory.decodeStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            _ProcessResult(-14);
        }
        return bmp;
    }

    /**
     * Lists the shares this user published, filtered by share_type and type, into list_share.
     * Unlike the added-share list, times are stored as seconds (milliseconds / 1000). No error log
     * is written here.
     */
    public int Request_query_user_published_share(int share_type, int type, List<PublishShareDevice> list_share){
		int ret_val = 0;
        int retry_times = 3;
        do {
            String url = getUserSysUrl() + "/request_query_share_published.do";
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_type", Integer.toString(share_type)));
            params.add(new BasicNameValuePair("type", Integer.toString(type)));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    JSONObject responseJsonObject = new JSONObject(resp);
                    if (responseJsonObject.opt("result") == null) {
                        JSONArray json_arr = responseJsonObject.getJSONArray("share_list");
                        if (json_arr != null) {
                            list_share.clear();
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject json_obj = json_arr.getJSONObject(i);
                                PublishShareDevice item = new PublishShareDevice();
                                item.setCategory(json_obj.getInt("category"));
                                item.setDev_id(json_obj.getString("dev_id"));
                                item.setDev_name(json_obj.getString("dev_name"));
                                String add_time = json_obj.getString("from_ts").replace('T', ' ');
                                // Divided by 1000, so share_from and share_to hold seconds here,
                                // and Request_update_user_published_share sends their difference
                                // as the duration.
                                item.setShare_from(java.sql.Timestamp.valueOf(add_time).getTime() / 1000);
                                add_time = json_obj.getString("to_ts").replace('T', ' ');
                                item.setShare_to(java.sql.Timestamp.valueOf(add_time).getTime() / 1000);
                                item.setShare_id(json_obj.getInt("share_id"));
                                item.setShare_type(json_obj.getInt("share_type"));
                                item.setShare_title(json_obj.getString("share_title"));
                                item.setToken(json_obj.getString("token"));
                                item.setValidate_question(json_obj.getInt("validate_question"));
                                item.setShare_discription(json_obj.getString("descriptor"));
                                list_share.add(item);
                            }
                        }
                        ret_val = 0;
                    } else {
                        ret_val = responseJsonObject.getInt("result");
                    }
                } else {
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        return ret_val;
	}

    /**
     * Updates a published share. duration is share_to minus share_from, and the signed text joins
     * share id, category, duration, description and title, e.g. 7, 2, 3600, "d", "t" give
     * "723600dt". The signed text is also written to the info log.
     */
    public int Request_update_user_published_share(PublishShareDevice share) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_update_share_published.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share.getShare_id())));
            params.add(new BasicNameValuePair("category", Integer
                    .toString(share.getCategory())));
            // Computed from the stored times, e.g. from 1000 and to 4600 sends 3600.
            params.add(new BasicNameValuePair("duration", Long.toString(share
                    .getShare_to() - share.getShare_from())));
            params.add(new BasicNameValuePair("descriptor", share
                    .getShare_discription()));
            params.add(new BasicNameValuePair("share_title", share
                    .getShare_title()));

            try {
                String signature = Integer.toString(share.getShare_id())
                        + Integer.toString(share.getCategory())
                        + Long.toString(share.getShare_to()
                                - share.getShare_from())
                        + share.getShare_discription() + share.getShare_title();
                params.add(new BasicNameValuePair("signature",
                        _compute_signature(signature,
                                compute_pass_secret(mUserPass).getBytes())));
                ValtaBexApplication.MyLog("i", "UserSysClient", "update msg:"
                        + signature);
            } catch (InvalidKeyException e) {

                e.printStackTrace();
                result = -13;
                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = -11;
                return result;
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
                return result;
            }
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    /**
     * Records a mark (the agreement value) for a share and returns the service's code. No error
     * log is written.
     */
    public int Request_mark_live_share(int share_id, int agreement) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_mark_live_share.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));
            params.add(new BasicNameValuePair("mark", Integer
                    .toString(agreement)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + EntityUtils.toString(httpResponse.getEntity()));
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    public int Request_comment_live_share(int share_id, String comment) {
        return _requset_pub_liveshare_or_comment(share_id, -1, comment);
    }

    public int Request_reply_share_comment(int comment_id, String comment) {
        return _requset_pub_liveshare_or_comment(-1, comment_id, comment);
    }

    /**
     * Shared by the comment and reply calls: -1 means the id is absent. An absent id is left out
     * of the form but stands as "0" in the signed text, which then gets the comment and the
     * current time in seconds, e.g. share 5, no comment id, "hi" at second 1000 sign "50hi1000".
     */
    private int _requset_pub_liveshare_or_comment(int share_id,
            int to_comment_id, String comment) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_comment_live_share.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String signature = "";
            if (share_id != -1) {
                params.add(new BasicNameValuePair("share_id", Integer
                        .toString(share_id)));
                signature += Integer.toString(share_id);
            } else
                signature += "0";

            if (to_comment_id != -1) {
                params.add(new BasicNameValuePair("comment_id", Integer
                        .toString(to_comment_id)));
                signature += Integer.toString(to_comment_id);
            } else
                signature += "0";

            signature += comment;
            // The timestamp is recomputed on every attempt, so each retry sends a fresh time and
            // signature.
            long timestamp = new Date().getTime();
            timestamp = timestamp / 1000;
            signature += Long.toString(timestamp);

            params.add(new BasicNameValuePair("timestamp", Long
                    .toString(timestamp)));
            params.add(new BasicNameValuePair("comment", comment));

            try {
                params.add(new BasicNameValuePair("signature",
                        _compute_signature(signature,
                                compute_pass_secret(mUserPass).getBytes())));
                ValtaBexApplication.MyLog("i", "UserSysClient", "pub comment msg:"
                        + signature);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                result = -13;
                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = -11;
                return result;
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
                return result;
            }

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    /**
     * Marks a comment; same request and retry pattern as Request_mark_live_share.
     */
    public int Request_mark_comment(int comment_id) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_mark_comment.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("comment_id", Integer
                    .toString(comment_id)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    public ShareMark Request_query_share_mark(int share_id) {
        // Unlike the write requests, this starts at 0. A successful reply sets it back to 0.
        int result = 0;
        ShareMark share_mark = new ShareMark();

        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_query_share_mark.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    if (jsonResult.opt("result") == null) {
                        share_mark.setMark(jsonResult.getInt("mark"));
                        share_mark
                                .setMark_count(jsonResult.getInt("mark_count"));
                        result = 0;
                    } else {
                        result = jsonResult.getInt("result");
                    }

                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            // The code is stored in share_mark on each pass, so the object carries the last
            // attempt's code; the mark fields are set only on success.
            share_mark.setResult(result);

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return share_mark;
    }

    /**
     * Fetches one page of a share's comments; the returned ShareComments holds the last attempt's
     * code and, on success, its share id and comments.
     */
    public ShareComments Request_query_share_comment_list(int share_id,
            int page_num, int page_size) {
        int result = 0;
        ShareComments share_comments = new ShareComments();

        int iretry = 3;
        do {
            String url = getUserSysUrl()
                    + "/request_query_share_comment_list.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));
            params.add(new BasicNameValuePair("page_num", Integer
                    .toString(page_num)));
            params.add(new BasicNameValuePair("page_size", Integer
                    .toString(page_size)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    if (jsonResult.opt("result") == null) {
                        // A new object is built on success, so nothing from earlier passes is
                        // kept.
                        share_comments = new ShareComments();
                        share_comments.setShare_id(jsonResult
                                .getInt("share_id"));
                        JSONArray json_array = jsonResult
                                .getJSONArray("share_comment_list");
                        for (int i = 0; i < json_array.length(); i++) {
                            Comment comment = new Comment();
                            comment.setAgreement(json_array.getJSONObject(i)
                                    .getInt("support"));
                            comment.setComment_id(json_array.getJSONObject(i)
                                    .getInt("comment_id"));
                            comment.setContent(json_array.getJSONObject(i)
                                    .getString("content"));
                            comment.setUser_id(json_array.getJSONObject(i)
                                    .getString("user_id"));
                            comment.setUser_name(json_array.getJSONObject(i)
                                    .getString("user_name"));

                            // r_time is in seconds
                            Date dt = new Date();
                            // r_time is scaled by 1000L before going into Date, e.g. 1000 becomes
                            // 1000000 ms.
                            dt.setTime(json_array.getJSONObject(i).getLong(
                                    "r_time") * 1000L);
                            comment.setPublish_time(dt);
                            share_comments.AddComment(comment);
                        }
                        result = 0;
                    } else {
                        result = jsonResult.getInt("result");
                    }

                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            share_comments.setResult(result);

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return share_comments;
    }


	/**
	 * Fetches one page of replies to a comment; the returned object carries the last code and, on
	 * success, the replies.
	 */
	public CommentReplys Request_query_comment_reply_list(
			int nCommentId, int nPageNum,int nPageSize) {
		CommentReplys oCommentReplys = new CommentReplys();
		int ret = 0;
		String urlstring;

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_query_comment_reply_list.do";

			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The comment id goes in a field named "comment", and the reply's "comment" key is
			// read back as its id.
			params.add(new BasicNameValuePair("comment", Integer
					.toString(nCommentId)));
			params.add(new BasicNameValuePair("page_num", Integer
					.toString(nPageNum)));
			params.add(new BasicNameValuePair("page_size", Integer
					.toString(nPageSize)));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// No "result" key means success; comment and reply_comment_list are then
					// required.
					if (json.opt("result") == null) {
						oCommentReplys.setComment_id(json.getInt("comment"));

						JSONArray List = json.getJSONArray("reply_comment_list");
						for(int i=0;i< List.length();++i){
							Comment userComment = new Comment();

							userComment.setAgreement(List.getJSONObject(i).getInt("support"));
							userComment.setComment_id(List.getJSONObject(i).getInt("comment_id"));
							userComment.setContent(List.getJSONObject(i).getString("content"));
							userComment.setUser_id(List.getJSONObject(i).getString("user_id"));
							userComment.setUser_name(List.getJSONObject(i).getString("user_name"));
							Date tmp = new Date();
							tmp.setTime(List.getJSONObject(i)
									.getLong("r_time")*1000);
							userComment.setPublish_time(tmp);
							oCommentReplys.AddComment(userComment);
						}
						ret = 0;
					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oCommentReplys.setResult(ret);
			_ProcessResult(ret);
			--nRetry;

			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}

		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));

		return oCommentReplys;
	}

	/**
	 * Looks up location fields for strIPAddress; the returned IPLocation carries city, country,
	 * isp and province on success and always the last code.
	 */
	public IPLocation Request_query_IPlocation(String strIPAddress) {
		IPLocation oIPLocation = new IPLocation();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_ip_location.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("ip_address", strIPAddress));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					if (json.opt("result") == null) {
						oIPLocation.setCity(json.getString("city"));
						oIPLocation.setCountry(json.getString("country"));
						oIPLocation.setIsp(json.getString("isp"));
						oIPLocation.setProvince(json.getString("province"));
						ret = 0;
					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oIPLocation.setResult(ret);
			_ProcessResult(ret);
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oIPLocation.getResult() + "\r\n";
		if (oIPLocation.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oIPLocation;
	}

	/**
	 * Queries a device's online state; the returned object holds the "status" fields on success
	 * and the last code in every case.
	 */
	public DeviceOnlineStatus RequestGetDeviceOnlineStatus(String strDevID) {
		DeviceOnlineStatus oDeviceOnlineStatus = new DeviceOnlineStatus();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/get_device_online_status.do";
			reqstring += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestGetDeviceOnlineStatus urlstring " + urlstring);
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("dev_id", strDevID));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}
				// A null response counts as -14 and switches host.
				if (response == null) {
					ret = -14;
				}else if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					ValtaBexApplication
							.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus JsonResult " + rsp);
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// All four fields inside "status" are required once "result" is absent.
					if (json.opt("result") == null) {
						JSONObject status = json.getJSONObject("status");
						oDeviceOnlineStatus.setExternal_ip(status
								.getString("external_ip"));
						oDeviceOnlineStatus.setLast_login_ts(status
								.getLong("last_login_ts"));
						oDeviceOnlineStatus.setNvs_id(status
								.getInt("nvs_id"));
						oDeviceOnlineStatus.setOnline(status
								.getInt("online"));
						ret = 0;

					} else {
						ret = json.getInt("result");
					}

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("mlog", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oDeviceOnlineStatus.setResult(ret);
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestGetDeviceOnlineStatus re " + ret);
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oDeviceOnlineStatus.getResult() + "\r\n";
		if (oDeviceOnlineStatus.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oDeviceOnlineStatus;
	}

	public String getmUserID() {
		return this.mUserID;
	}

	/**
	 * Requests a ticket for another service named strService. The signature is HMAC-SHA1 over the
	 * service name, the current time in seconds and mUserID, e.g. "s", 1000 and "u1" sign
	 * "s1000u1".
	 */
	public SSOTicket RequestSSOTicket(String strService) {
		SSOTicket oSSOTicket = new SSOTicket();
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_other_system_ticket.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("service_name", strService));

			// One Date supplies both the timestamp field and the signed time, so the two always
			// match.
			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(date.getTime() / 1000)));

			try {
				params.add(new BasicNameValuePair("signature",
						_compute_signature(strService
								+ Long.toString(date.getTime() / 1000)
								+ mUserID,
								compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
				oSSOTicket.setResult(-13);
				return oSSOTicket;
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				// Both InvalidKeyException and NoSuchAlgorithmException return -13 here, at once
				// and without retrying.
				oSSOTicket.setResult(-13);
				return oSSOTicket;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				oSSOTicket.setResult(-12);
				return oSSOTicket;
			}

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					// "result" is read first and the ticket only when it is 0, so an error reply
					// without a "ticket" key keeps its own code.
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					ret = json.getInt("result");
					if (ret == 0)
						oSSOTicket.setTicket(json.getString("ticket"));

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			oSSOTicket.setResult(ret);
			_ProcessResult(ret);
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + oSSOTicket.getResult() + "\r\n";
		if (oSSOTicket.getResult() != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return oSSOTicket;
	}

	/**
	 * Stops alarm pushes for one device to the terminal strPhoneKey, sent as target_id, for
	 * notify_type. Built from the https getter.
	 */
	public int Request_cancel_pushalarm_for_phone(String strPhoneKey,String strDeviceId,int notify_type) {
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl4Https() + "/request_cancel_pushalarm.do";
			reqstring += urlstring;
			ValtaBexApplication
					.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone urlstring " + urlstring);
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("dev_id", strDeviceId));
			params.add(new BasicNameValuePair("target_id", strPhoneKey));
			params.add(new BasicNameValuePair("notify_type", String.valueOf(notify_type)));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				ValtaBexApplication
				.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone entity " + EntityUtils.toString(entity) );
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					ValtaBexApplication
					.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone JsonResult " + rsp);
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					ret = json.getInt("result");

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			_ProcessResult(ret);
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + ret + "\r\n";
		if (ret != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return ret;
	}

	/**
	 * Creates a device group with a name and description and returns the service's code.
	 */
	public int Request_create_device_group(String strGroupName,
			String strGroupDesc) {
		int ret = 0;
		String urlstring;
		String reqstring = "";

		int nRetry = 3;
		do {
			urlstring = getUserSysUrl() + "/request_create_dev_group.do";
			reqstring += urlstring;
			HttpPost req = new HttpPost(urlstring);
			req.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("group_name", strGroupName));
			params.add(new BasicNameValuePair("group_desc", strGroupDesc));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				reqstring += "?" + EntityUtils.toString(entity) + "\r\n";
				req.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				req.setParams(httpParameters);

				mCurrentRequest = req;
				HttpResponse response;

				try {
					response = mHttpClient.MyExecute(req);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// Retry once more
					response = mHttpClient.MyExecute(req);
				}

				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					// received a valid http response
					// retrieve the response text in utf-8
					String rsp = EntityUtils.toString(response.getEntity());
					reqstring += rsp + "\r\n";
					// convert the text to json
					JSONObject json = new JSONObject(rsp);
					// get request result
					ret = json.getInt("result");

				} else {
					// failed to get response from the server
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ response.getStatusLine().getStatusCode());
					reqstring += EntityUtils.toString(response.getEntity())
							+ "\r\n";
					ret = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}

			_ProcessResult(ret);
			--nRetry;
			// session expired: log in again and restart the retries
			if(ret == -113
					||
					ret == -114
					){
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}
				catch(Exception e){
				}
				LoginResult oLoginResult = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry);
				if (oLoginResult.getResult() == 0 || oLoginResult.getResult() == -129) {
					nRetry = 3;
				}
			}
		} while (nRetry == 3
				|| (nRetry >= 0 && (ret == -10
						|| ret == -14 || ret == -15))
				|| (nRetry >= 2 && (ret == -102
							|| ret == -105 || ret == -106 || ret == -107
							|| ret == -116 || ret == -118
							|| ret == -121 || ret == -123
							|| ret == -124 || ret == -125
							|| ret == -128 || ret == -130
							|| ret == -131 || ret == -132
							|| ret == -137 )));
		reqstring += "error: " + ret + "\r\n";
		if (ret != 0) {
			ValtaBexApplication.MyLogErrRsp(reqstring);
		}
		return ret;
	}

	

	/**
	 * Appends the user's device groups to group_list and returns 0 or an error code. The counter
	 * is decremented at the top of the loop instead of the bottom, with the same effect: four
	 * tries for a transport code, two for a listed server code.
	 */
	public int Request_device_group_list(List<DevGroup> group_list) {

		ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed "
				+ "Request_device_group_list");

		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		// Remembers how many entries the caller's list had, e.g. 2: a pass that finds 3 groups
		// leaves 5, and a retry first trims back to 2 before adding again.
		int baseSize = group_list.size();
		do {
			errTimes--;
			sUrl = getUserSysUrl() + "/request_dev_group_list.do";
			log_error += sUrl;
			HttpPost httppost = new HttpPost(sUrl);
			httppost.addHeader("Cookie", "HttpOnly");
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						30000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);
				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine()
						.getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					if (null == jRequest.opt("result")) {
						JSONArray groupArray = jRequest
								.getJSONArray("group_list");
						group_list.subList(baseSize, group_list.size()).clear();
						for (int i = 0; i < groupArray.length(); i++) {
							DevGroup group = new DevGroup();
							group.setGroupCreateTime(groupArray
									.getJSONObject(i).getLong(
											"group_create_ts"));
							group.setGroupDesc(groupArray
									.getJSONObject(i).getString(
											"group_desc"));
							group.setGroupName(groupArray
									.getJSONObject(i).getString(
											"group_name"));
							group.setGroupID(groupArray.getJSONObject(i)
									.getInt("group_id"));
							group.setFlag(groupArray.getJSONObject(i)
									.getInt("flag"));

							// Groups are appended to the caller's list. Only groups added by an
							// earlier pass of this call are removed, before parsing.
							group_list.add(group);
						}
						result = 0;
					} else {
						result = jRequest.getInt("result");
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			// Runs before the re-login check so a -14 already moved the next pass to the other
			// host.
			_ProcessResult(result);

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";
		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}

		return result;
	}

	/**
	 * Deletes a group by id; the counter is decremented at loop start as in
	 * Request_device_group_list.
	 */
	public int Request_del_device_group(long GroupID) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			// Decremented first, so the loop test sees 2 after the first attempt, just as in the
			// methods that decrement at the end.
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_del_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	/**
	 * Moves device DevID into group GroupID and returns the service's code.
	 */
	public int Request_modify_device_group(String DevID, long GroupID) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_modify_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));
				nvps.add(new BasicNameValuePair("dev_id", DevID));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	/**
	 * Renames and re-describes a group, sending its id with devgroup's name and description.
	 */
	public int Request_update_device_group_info(long GroupID, DevGroup devgroup) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/request_update_dev_group.do";
				log_error += sUrl;
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("group_id", String
						.valueOf(GroupID)));

				nvps.add(new BasicNameValuePair("group_name", devgroup
						.getGroupName()));
				nvps.add(new BasicNameValuePair("group_desc", devgroup
						.getGroupDesc()));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} else {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					log_error += EntityUtils.toString(hResp.getEntity())
							+ "\r\n";
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}

	/**
	 * Binds the terminal PhoneKey to the account with os_type android and the constant push_app_id
	 * "10000".
	 */
	public int Request_update_bind_terminal(String PhoneKey) {
		int result = 0;
		int errTimes = 3;
		String sUrl;
		HttpResponse hResp = null;
		String request = "";
		String log_error = "";
		
		ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal " + PhoneKey + " " + "10000");
		
		do {
			errTimes--;
			try {
				sUrl = getUserSysUrl() + "/user_bind_terminal.do";

				log_error += sUrl;
				
				ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal url" + sUrl);
				
				HttpPost httppost = new HttpPost(sUrl);
				httppost.addHeader("Cookie", "HttpOnly");

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("phone_key", PhoneKey));
				nvps.add(new BasicNameValuePair("os_type", "android"));
				nvps.add(new BasicNameValuePair("push_app_id", "10000"));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						HTTP.UTF_8);
				log_error += "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal entity " + EntityUtils.toString(entity));

				httppost.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				httppost.setParams(httpParameters);

				mCurrentRequest = httppost;
				try {
					hResp = mHttpClient.MyExecute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					hResp = mHttpClient.MyExecute(httppost);
				}

				if (HttpStatus.SC_OK == hResp.getStatusLine().getStatusCode()) {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResult" + PhoneKey + " " + request);
					JSONObject jRequest = new JSONObject(request);
					result = jRequest.getInt("result");
				} 
				else {
					request = EntityUtils.toString(hResp.getEntity());
					log_error += request + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResultNew " + request);
					
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ hResp.getStatusLine().getStatusCode());
					result = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			if (result == -113
					|| result == -114) {
				// log in again, then retry
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginRet = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();

				if (loginRet == 0
						|| loginRet == -129) {
					errTimes = 3;
				}
			}

		} while (errTimes == 3
				|| (errTimes >= 0 && (result == -10
						|| result == -14 || result == -15))
				|| (errTimes >= 2 && (result == -102
						|| result == -105
						|| result == -106
						|| result == -107
						|| result == -116
						|| result == -118
						|| result == -121
						|| result == -123
						|| result == -124
						|| result == -125
						|| result == -128
						|| result == -130
						|| result == -131
						|| result == -132
						|| result == -137
						)));

		log_error += "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(log_error);
		}
		return result;
	}
	

/**
 * Appends system messages to systemmsg, skipping those whose device has share flag "1", and caches
 * any GPS status per device. Written as while(true) with an explicit break but with the usual
 * counts; after a successful re-login it waits another 2 s. The list is only appended to here,
 * never cleared.
 */
public int Request_query_system_notification(int offset, int count, int flag, List<SystemMessage> systemmsg) {
		int ret = -999;
		String strResponse = "";
		int nRetry = 3;
		while (true) {
			// Reset each pass so a code from the previous attempt never survives into this one.
			ret = -999;
			String me = getUserSysUrl() + "/user_system_msg_query.do";
			strResponse = strResponse + me;
			ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification " + me + " " + offset + " " + count + " " + flag);
			HttpPost request= new HttpPost(me);
			request.addHeader("Cookie", "HttpOnly");
			// 模拟表单
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			params.add(new BasicNameValuePair("count", String.valueOf(count)));
			params.add(new BasicNameValuePair("flag", String.valueOf(flag)));

			try {		
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");	
				String strParam = EntityUtils.toString(entity);
				strResponse += "?" + strParam + "\r\n";
				request.setEntity(entity);
				
				BasicHttpParams params_timeout = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(params_timeout, 30*1000);
		        HttpConnectionParams.setSoTimeout(params_timeout, 30*1000);
		        request.setParams(params_timeout);

				mCurrentRequest = request;
				HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(request);
				}catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				// The response and its status line are both null-checked before the status is
				// compared.
				if (response != null && response.getStatusLine() != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					String JsonResult = EntityUtils.toString(response.getEntity());
					strResponse = strResponse + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification " + me + " " + offset + " " + count + " " + flag + " JsonResult" + JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					if (jsonObject.opt("result") != null) {
						ret = jsonObject.getInt("result");
					} else {
						JSONArray messageArray = jsonObject.getJSONArray("msg_list");
						int i;
						for(i = 0; i < messageArray.length(); ++i) {
							ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail " + messageArray.getJSONObject(i).toString());
							
							SystemMessage tmpMsg = new SystemMessage();
							tmpMsg.setUser_id(messageArray.getJSONObject(i).getString("userid"));
					        Date nd = new Date();
					        // time is in seconds and is scaled by 1000 for Date.
					        nd.setTime(1000 * messageArray.getJSONObject(i).getLong("time"));
							tmpMsg.setMsg_time(nd);
							ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail setMsg_time " + nd.getTime());
							tmpMsg.setTerminal_key(messageArray.getJSONObject(i).getString("terminal"));
							tmpMsg.setMsg_content(messageArray.getJSONObject(i).getString("msg"));
							// msgid is optional; without it the message id stays unset.
							if (messageArray.getJSONObject(i).opt("msgid") != null)
								tmpMsg.setMsg_id(messageArray.getJSONObject(i).getLong("msgid"));
							
							String tmpMsgString = messageArray.getJSONObject(i).getString("msg");
							ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps tmpMsgString " + tmpMsgString);
							
							// bSkip starts false for each message.
							boolean bSkip = false;
							
							// msg is itself JSON text; its _msg field, when present, holds a
							// further JSON text with dev_id and the GPS fields. If msg is not JSON
							// the constructor throws and the whole call becomes -15.
							if (null != tmpMsgString) {
								JSONObject tmpMsgJsonObject = new JSONObject(tmpMsgString);
								String tmpMsgBody = null;
								if (null != tmpMsgJsonObject.opt("_msg"))
									tmpMsgBody = tmpMsgJsonObject.getString("_msg");

								if (null != tmpMsgBody){
									JSONObject tmpMsgBodyJsonObject = new JSONObject(tmpMsgBody);
									if (!tmpMsgBodyJsonObject.isNull("dev_id"))
									{
										String curDevDev = tmpMsgBodyJsonObject.getString("dev_id");

										// messages of devices whose V320 share flag is "1" are left out of the list
										String mShareV320Status = SystemParameterUtil.getShareV320(ValtaBexApplication.mContext, curDevDev);
										if (mShareV320Status.equals("1"))
											bSkip = true;
									}

									// When gps_status is present, timestamp and dev_id are read as
									// required fields.
									if (null != tmpMsgBodyJsonObject.opt("gps_status")) {
										long alarmTimeStamp = tmpMsgBodyJsonObject.getLong("timestamp");
										String alarmDevID = tmpMsgBodyJsonObject.getString("dev_id");
										ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps_status exist alarmTimeStamp alarmDevID " + alarmTimeStamp + " " + alarmDevID);
										String tmpMsgGPS = tmpMsgBodyJsonObject.getString("gps_status");
										ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps_status tmpMsgGPS " + tmpMsgGPS);
										
										if (null != tmpMsgGPS)
										{
											try {
												// An empty GPS text is cached as "nodata" so the
												// entry still records that the alarm had none.
												if (tmpMsgGPS.length() == 0)
													SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, "nodata");
												else
													SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, tmpMsgGPS);
												
												// Parsing happens after caching; any exception here,
												// including the one the empty text raises, is
												// swallowed and leaves gpsStatus unset or partly
												// filled.
												JSONObject msgJsonObject = new JSONObject(tmpMsgGPS);
												tmpMsg.stringGPSStatus = tmpMsgGPS;
												tmpMsg.gpsStatus = new MyLockClient.MyGPSLocation();
												tmpMsg.gpsStatus.latitude = msgJsonObject.getDouble("latitude");
												tmpMsg.gpsStatus.longitude = msgJsonObject.getDouble("longitude");
												tmpMsg.gpsStatus.speed = msgJsonObject.getDouble("speed");
												tmpMsg.gpsStatus.direction = msgJsonObject.getDouble("direction");
												tmpMsg.gpsStatus.angle = msgJsonObject.getDouble("angle");
												tmpMsg.gpsStatus.timestamp = msgJsonObject.getLong("timestamp");
												tmpMsg.gpsStatus.deviceID = msgJsonObject.getString("device_id");
												ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps_status tmpMsgGPS OK");
											} catch (Exception gpse) {
												// malformed GPS data is ignored
											}
										}
									}
								}
							}
							
							// Skipped messages are still logged above but never reach the caller's
							// list.
							if (!bSkip)
								systemmsg.add(tmpMsg);
						}
						// 0 once msg_list was parsed, even if it was empty or every message was
						// skipped.
						ret = 0;
					}
				}else if (response == null) {
					ret = -14;
				}else {
					ValtaBexApplication.MyLog("e","UserSysClient","" + response.getStatusLine().getStatusCode());
					String strResult = EntityUtils.toString(response.getEntity());
					strResponse = strResponse + strResult + "\r\n";
					ret = -10;
				}
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	ret = -12;
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	ret = -10;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	ret = -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	ret = -15;
	        }
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification re " + ret);
			--nRetry;
			if(-113 == ret || -114 == ret)
			{
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				}catch(Exception ex) {
					;
				}
				LoginResult loginresult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int loginRet = loginresult.getResult();
				if(0 == loginRet || -129 == loginRet)
				{
					try {
						// After a successful re-login this method waits another 2000 ms before
						// retrying.
						Thread.sleep(2000);
					}catch(Exception ex) {
						;
					}
					nRetry = 3;
				}
			}
			// Loop exit spelled out: continue on a re-login reset (3), on a transport code while
			// the count is at least 0, on a listed server code while it is at least 2; otherwise
			// break.
			if(3 != nRetry) {
				if(nRetry >= 0 && (-10 == ret || -14 == ret || -15 == ret)) {
					;
				}else if(nRetry >= 2 && (-102 == ret || -105 == ret || -106 == ret || -107 == ret || -116 == ret || -118 == ret || -121 == ret || -123 == ret || -124 == ret || -125 == ret || -128 == ret || -130 == ret || -131 == ret || -132 == ret || -137 == ret ) ) {
					;
				}else {
					break;
				}
			}
		}
		strResponse = strResponse + "error: " + ret + "\r\n";
		if(0 != ret)
			ValtaBexApplication.MyLogErrRsp(strResponse);
		return ret;
	}
	

	/**
	 * Appends each message of msg_list as its raw JSON text to msgList. level -1 and a null
	 * deviceId or msgCodes are left out of the form. A reply with neither msg_list nor result
	 * counts as 0.
	 */
	public int Request_query_system_notification2(int offset, int count,
			int level, String msgCodes, String deviceId, List<String> msgList) {
		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/user_system_msg_query2.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "NList "
					+ "Request_query_system_notification2" + " " + urlstring
					+ " " + offset + " " + count + " " + level + " " + deviceId
					+ " " + msgCodes);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

			// -1 means all levels
			if (level != -1) {
				pairs.add(new BasicNameValuePair("level", String.valueOf(level)));
			}

			if (deviceId != null) {
				pairs.add(new BasicNameValuePair("device_id", deviceId));
			}
			if (msgCodes != null) {
				pairs.add(new BasicNameValuePair("msg_codes", msgCodes));
			}
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");

				ValtaBexApplication
						.MyLog("mlog", "myu", "NList "
								+ "Request_query_system_notification2 entity"
								+ EntityUtils.toString(entity));

				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				if (null == httpResponse) {
					result = -14;
				} else if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ httpResponse.getStatusLine().getStatusCode());
					urlstringlog += (EntityUtils
							.toString(httpResponse.getEntity()) + "\r\n");
					result = -10;
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "NList "
								+ "Request_query_system_notification2"
								+ " " + urlstring
								+ " " + offset+ " " + count + "  " + "JsonResult" + responseStr);
					JSONObject jo = new JSONObject(responseStr);
					
					// isNull is true for a missing key and for a JSON null value alike.
					if (jo.isNull("msg_list") == false) {
						JSONArray msginfos = jo.getJSONArray("msg_list");
						
						if (null != msginfos) {
							for (int i = 0; i < msginfos.length(); i++) {
								// Each message is kept as its JSON text; nothing is parsed per
								// message.
								msgList.add(new String(msginfos.getJSONObject(i).toString()));
							}
						}
						result = 0;
					} else {

						if (jo.isNull("result") == false) {
							result = jo.getInt("result");
						} else {
							result = 0;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			ValtaBexApplication
					.MyLog("mlog", "myu", "Request_query_system_notification2"
							+ " re " + result);
			retry--;

			// session rejected: log in again and restart the retries
			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {

					try {
						// Extra two-second wait after a successful re-login, on top of the pause
						// before it.
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
					}
					retry = 3;
				}
			}


		// transport errors are retried while retries remain, some server errors only once
		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Sends a device position. The int cast truncates toward zero, e.g. latitude 1.5 becomes
	 * 1500000 and -0.0000015 becomes -1.
	 */
	public int RequestLocateDevice(String device_Id, float latitude,
			float longtitude) {

		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/req_locate_device.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLocateDevice "
					+ urlstring + " " + device_Id + " " + latitude + " "
					+ longtitude);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			// coordinates are sent as millionths of a degree
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("dev_id", device_Id));
			pairs.add(new BasicNameValuePair("gpsinfoLatitude", String
							.valueOf(((int) (latitude * 1000000)))));
			pairs.add(new BasicNameValuePair("gpsinfoLongitude", String
							.valueOf(((int) (longtitude * 1000000)))));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu", "RequestLocateDevice "
									+ "JsonResult:" + responseStr);
					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestLocateDevice " + "JsonResultNew " + responseStr);

					ValtaBexApplication.MyLog("e", "UserSysClient", ""
							+ httpResponse.getStatusLine().getStatusCode());

					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}

		return result;
	}

	/**
	 * Swaps one device for another: sends the source id, the destination id and the key, and
	 * returns the service's code.
	 */
	public int RequestExChangeDevice(String dev_src_id, String dev_dst_id,
			String key) {
		HttpResponse httpResponse = null;

		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/req_exchange_device.do";
			urlstringlog += urlstring;

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("dev_src_id", dev_src_id));
			pairs.add(new BasicNameValuePair("dev_dst_id", dev_dst_id));
			pairs.add(new BasicNameValuePair("dev_key", key));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");

					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;

	}

	/**
	 * Reads the user's country into country_List, adding one CountryInfo when the code is 0. The
	 * list is appended to, not cleared.
	 */
	public int RequestQueryUserCountry(List<CountryInfo> country_List) {

		HttpResponse httpResponse = null;
		String urlstringlog = "";

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/get_user_country_code.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestQueryUserCountry" + " urlstring " + urlstring);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			try {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestQueryUserCountry" + " JsonResult "
											+ responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
					if (result == 0) {
						CountryInfo info = new CountryInfo();
						// info must be a JSON object; its countryCode and countryName are both
						// required.
						JSONObject infoJSONObject = (JSONObject) jo
								.get("info");
						info.setCountryCode(infoJSONObject
								.getString("countryCode"));
						info.setCountryName(infoJSONObject
								.getString("countryName"));
						country_List.add(info);
					}
				} else {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestQueryUserCountry" + " JsonResult "
											+ responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		String errorlog = urlstringlog + "error: " + result + "\r\n";
		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Sets the user's country code, sent under the form key countrycode.
	 */
	public int RequestSetUserCountry(String country_code) {

		HttpResponse httpResponse = null;
		String urlstringlog = "";

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/set_user_country_code.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry"
					+ " urlstring " + urlstring + " " + country_code);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("countrycode", country_code));

			try {
				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestSetUserCountry" + " JsonResult "
											+ responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");
				} else {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestSetUserCountry" + " JsonResult "
											+ responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}
			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		String errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}
		return result;
	}

	/**
	 * Deletes one system message by id and returns the service's code.
	 */
	public int RequestDeleteSystemMessage(long msg_id) {
		HttpResponse httpResponse = null;
		String urlstringlog = "";
		String responseStr = null;
		String errorlog = null;

		int result = 0;
		int retry = 3;
		do {
			String urlstring = getUserSysUrl() + "/user_del_system_msg.do";
			urlstringlog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDeleteSystemMessage" + " urlstring " + urlstring);

			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("msg_id", String.valueOf(msg_id)));
			try {

				UrlEncodedFormEntity entity = null;

				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				urlstringlog += ("?" + EntityUtils.toString(entity) + "\r\n");
				request.setEntity(entity);

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				request.setParams(params);
				mCurrentRequest = request;
				try {
					httpResponse = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestDeleteSystemMessage"
											+ " JsonResult " + responseStr);

					JSONObject jo = new JSONObject(responseStr);
					result = jo.getInt("result");

				} else {
					responseStr = EntityUtils.toString(httpResponse.getEntity());
					urlstringlog += (responseStr + "\r\n");
					ValtaBexApplication
							.MyLog("mlog", "myu",
									"RequestDeleteSystemMessage"
											+ " JsonResult " + responseStr);
					result = -10;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}

			_ProcessResult(result);

			retry--;

			if (result == -113 || result == -114) {

				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				int loginResult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
						mCountry).getResult();

				if (loginResult == 0 || loginResult == -129) {
					retry = 3;
				}

			}

		} while (retry == 3
				|| retry >= 0
				&& (result == -10 || result == -14 || result == -15)

				|| retry >= 2
				&& (result == -102 || result == -105 || result == -106
						|| result == -107 || result == -116 || result == -118
						|| result == -121 || result == -123 || result == -124
						|| result == -125 || result == -128 || result == -130
						|| result == -131 || result == -132 || result == -137));

		errorlog = urlstringlog + "error: " + result + "\r\n";

		if (result != 0) {
			ValtaBexApplication.MyLogErrRsp(errorlog);
		}

		return result;
	}


	// On a network error, switch to the other user system server
	private void _ProcessResult( int iRet )
	{
		if( iRet == -14 )
		{
			// Each -14 flips the index, so two network failures in a row come back to the first
			// host: 0 becomes 1, then 0 again.
			if( mUserUrlIndex == 0){
				mUserUrlIndex = 1;
			}else{
				mUserUrlIndex = 0;
			}
		}
	}
	 
	

	
	/**
	 * Checks a device's cloud storage with a GET to getCloudStorageUrl (http, port 8080) through
	 * mHttpClientGet. device_id is appended to the query string as given. Each 200 reply body is
	 * added to raw_response_json, so several attempts can add several entries.
	 */
	public int CheckDeviceStorageContext(String device_id, ArrayList<String> raw_response_json ){
		int iRet = 0;
		int iTryNum = 3;

		String AllLogInfo=""; 
		do {		
			 // Create a new HttpClient and Get request
			 String urlString = getCloudStorageUrl()+"/check_device_storage_context?device_id=" + device_id;
			 AllLogInfo += urlString;
			 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext urlstring "+ urlString);
		     
		     // The HttpGet is not stored in mCurrentRequest, so AbortCurrentRequest does not reach
		     // it.
		     HttpGet httppost = new HttpGet(urlString);
		     httppost.addHeader("Cookie", "HttpOnly");
		      
		     try {	

				 // Connect, read and connection-pool timeouts of 30000 ms each, set through the
				 // other HTTP library's RequestConfig.
				 httppost.setConfig(RequestConfig.custom()
								.setSocketTimeout(30000)
								.setConnectTimeout(30000)
								.setConnectionRequestTimeout(30000)
								.build());

		    	  CloseableHttpResponse response;
		    	  try {
		    	        response = mHttpClientGet.execute( httppost);
		    	        }   
		    	    	catch (IOException e) {			    	       
		    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
		    	    		response = mHttpClientGet.execute(httppost);
		    	    	} 

		         // Status and body are read with that library's HttpStatus and EntityUtils, since
		         // the response comes from the GET client.
		         if (ch.boye.httpclientandroidlib.HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
		        	 
		        	 String szJsonReponse = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
		        	 AllLogInfo += szJsonReponse+"\r\n";
					 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult "+ szJsonReponse);
		        	 raw_response_json.add(szJsonReponse);

		        	   try {			        		  
		        		   JSONObject result = new JSONObject( szJsonReponse );
		    			   		    			 		
		    			   // A reply without "result" throws here and becomes -15, which is
		    			   // retried.
		    			   iRet = result.getInt("result");
		        	   
		        	}catch (JSONException e) {
		    			e.printStackTrace();
					  iRet = -15;
		        	}
		         }
		         else {
		        	 String	szJsonReponse = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
		        	 AllLogInfo += szJsonReponse+"\r\n";
					 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult "+ szJsonReponse);
		        	
		        	 iRet = -10;
		         }            
			} catch (UnsupportedEncodingException e) {	
				iRet = -12;
				e.printStackTrace();   
			} catch (ClientProtocolException e) { 						 
				e.printStackTrace();
				iRet = -10;
			} catch (IOException e) {
			    e.printStackTrace();
			    iRet = -14;
			}
		    
		    // A -14 from this GET also switches the host used by all later POST calls.
		    _ProcessResult( iRet );
		    iTryNum --;
		   
		    
		    
		    // Session expired: log in again and restart the retries
		    if( iRet == -113 || iRet == -114 ){
		    
		    	 try{
		    		 Thread.sleep(MY_RETRY_INTERVAL);
		    	 }catch(Exception e){}
		    		
		    	int iLoginRet = RequestUserLogin2(mUserID, mUserPass,
									mPhoneKey, mCountry).getResult();
		    	if( iLoginRet == 0||iLoginRet== -129 ){
		    		iTryNum = 3;
		    	}
		    } 
	    
		} while( iTryNum == 3 || (iTryNum >= 0 &&(iRet == -10||iRet == -14||iRet == -15)) 
				|| (iTryNum >= 2 &&(iRet == -102||iRet == -105||iRet == -106||iRet == -107||iRet == -116||iRet == -118||iRet == -121||iRet == -123||iRet == -124||iRet == -125||iRet == -128||iRet == -130||iRet == -131||iRet == -132||iRet == -137)) );
		
		AllLogInfo += "error: " + iRet + "\r\n";
		if( iRet != 0 )		
			ValtaBexApplication.MyLogErrRsp( AllLogInfo );
		return iRet;
	}
	/**
	 * Returns the Base64 NO_WRAP MD5 of the text, or null if MD5 is unavailable. getBytes() uses
	 * the platform default charset.
	 */
	private String _compute_string_md5( String str_data )
	 {
		  byte[] digest_ret = null;
		  byte[] data = null;
		  
		  try {
		      MessageDigest digest = MessageDigest.getInstance("MD5");
		      data = str_data.getBytes();
		      digest.update( data , 0, data.length);
		      digest_ret = digest.digest();		      
		  } catch(NoSuchAlgorithmException e) {
		  }
		  String str_ret = null;
		
		  if( digest_ret != null )
		  {
			  str_ret = new String( Base64.encode(digest_ret, Base64.NO_WRAP ));
		  }
		  
		  return str_ret;
	 }
 
	 
	 public byte[] RequestDevAccessTicket( String devid, String dec_key ) throws Exception
	 {
		// The AES key text is normally compute_pass_secret(mUserPass), which ends in a newline; in
		// SMS-login mode with a non-empty session key, that key plus a newline is used, keeping
		// the same trailing form.
		String enc_password = compute_pass_secret( mUserPass );
		Date d = new Date();
		if( ValtaBexApplication.isPhoneSMSLogin	==1 && ValtaBexApplication.lc_sess_key_login_auto.length()>0 ){	
			enc_password = ValtaBexApplication.lc_sess_key_login_auto + "\n";
		}
	 		
		 // Builds the plain message: device id (4 bytes) and current time in seconds (4 bytes),
		 // both little-endian, then dec_key padded with zero bytes to 32, then "NVS2.0" and two
		 // zero bytes, 48 bytes in all for a key of up to 32 characters.
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();  
        DataOutputStream dos = new DataOutputStream(stream);  
       
        // little-endian device id and timestamp
        dos.writeInt( Integer.reverseBytes( (int)Long.parseLong(devid) ) );        
        // reverseBytes before the big-endian writeInt yields little-endian bytes: device id "258"
        // (0x102) is written as 02 01 00 00. The id is parsed as a long and cut to its low 32
        // bits; the time likewise.
        dos.writeInt( Integer.reverseBytes( (int)(d.getTime()/1000) )  );
        // writeBytes keeps only the low 8 bits of each character; a key longer than 32 characters
        // is written whole and gets no padding.
        dos.writeBytes( dec_key );
        
        // pad the key to 32 bytes
        for( int i = dec_key.length(); i < 32; i++ )
        {
        	dos.writeByte(0);
        }
        dos.writeBytes( "NVS2.0" );
        for( int i = 6; i < 8; i++ )
        {
        	dos.writeByte(0);
        }
        byte[] enc_message = stream.toByteArray();
        
        // The encrypted bytes are returned as AESPlus produces them; any failure propagates to the
        // caller, since the method declares throws Exception.
        return AESPlus.encrypt( enc_password, enc_message );
	 }
 

 
	/**
	 * Returns the live synchronized list filled by RequestDeviceSharedUserList.
	 */
	public List<UserDetail> GetSharedUserList()
	{
		return m_SharedUserList;
	}
	
	public String getUserSysUrl(){
		
		return "https://"+ mUserSysUrl[mUserUrlIndex] +":443/User-Sys";
	}
	
	/**
	 * Same host, but plain http on port 8080 under /LCCloudStorage.
	 */
	public String getCloudStorageUrl(){
		
		return "http://"+ mUserSysUrl[mUserUrlIndex] +":8080/LCCloudStorage";
	}
	
	/**
	 * Builds exactly the same address as getUserSysUrl.
	 */
	public String getUserSysUrl4Https(){
		return "https://"+ mUserSysUrl[mUserUrlIndex] +":443/User-Sys";		
	}

	/**
	 * Replaces the host array but keeps mUserUrlIndex, so the new array needs an entry at that
	 * index; the toggle in _ProcessResult moves between indexes 0 and 1.
	 */
	public void setUserSysUrl( String[] url){
		mUserSysUrl = url;
	}
	
	/**
	 * Not synchronized, so it can run while a synchronized request method is blocked in a send; it
	 * aborts whatever request was stored last.
	 */
	public void AbortCurrentRequest()  {	 
		mCurrentRequest.abort();
	}
	
	//Mac is not thread safe, So create a new instance of Mac for each thread
	private byte[] hash_hmac(String type, String str, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException
	{
		// A new Mac per call, initialised with keyBytes as given, so the trailing newline of
		// compute_pass_secret's text is part of the key. str.getBytes() uses the platform default
		// charset.
		Mac m_enc = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(keyBytes, type);
		m_enc.init(secret);
		return m_enc.doFinal( str.getBytes() );
	}	
 
}
