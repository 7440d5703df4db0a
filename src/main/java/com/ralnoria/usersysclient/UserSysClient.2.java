package com.ralnoria.usersysclient;

import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient {
	private HttpRequestBase mCurrentRequest = null;
	private Object mutexLogin;
	private int myLoginResult;
	private int myLoginStatus;
	private MyHttpClient mHttpClient = null;
	private String mUserID = null;
	private String mUserPass = null;
	private String mPhoneKey = null;
	private String mCountry = null;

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
				urlstring += "?" + EntityUtils.toString(sendJsonStr_pair);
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

			retry --;
			if(err == -113 || err == -114)	// 如果密码错误或者不存在该账户, 则尝试登陆之前的账户
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{}
				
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
		String password = user_pass;
		if(password == null)
			password = "";
		try
		{
			SystemParameterUtil.setLastAccount(ValtaBexApplication.mContext, user_id);
			SystemParameterUtil.setLastAccountPass(ValtaBexApplication.mContext, user_id, password);
		}
		catch(Exception e)
		{}

		String urlstring = "";
		int re = -1;
		if(user_id == null) {
			user_id = ValtaBexApplication.currentAccount;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin user_id null set " + user_id);
		}
		else if(user_id.length() == 0) {
			user_id = ValtaBexApplication.currentAccount;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin user_id empty set " + user_id);
		}

		if(phone_key == null){
			phone_key = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin phone_key null set "+ phone_key);
		}
		else if(phone_key.length() == 0) {
			phone_key = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin phone_key empty set "+ phone_key);
		}

		LoginResult lRresult = new LoginResult();
		int retry = 3;
		do {
			// 保存下当前使用的参数, 为下次重试使用
			mUserID = user_id;
			mUserPass = password;
			mPhoneKey = phone_key;
			mCountry = country;
			String path = getUserSysUrl() + "/user_login.do";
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

				MessageDigest Md5 = MessageDigest.getInstance("SHA-1");
				Md5.update(password.getBytes("utf-8"));
				byte[] passencoder = Md5.digest();
				passencoder = Base64.encode(passencoder, 0);
				signstr = hash_hmac("HmacSHA1", user_id + validate_code, passencoder);
			} catch (NoSuchAlgorithmException e) {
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
			String str = Base64.encodeToString(signstr, 0);
			complexParams.add(new BasicNameValuePair("signature", str));
			try {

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

			_ProcessResult(re);
			
			// 如果出现激活码错误, 则退出登录, 不再重试
			if(re == -129 && ValtaBexApplication.isPhoneSMSLogin != 1){
				RequestLogout();
			}

			lRresult.setResult(re);
		} while (--retry == 3 || retry >= 0
				&& (re == -10 || re == -14 || re == -15) || retry >= 2
				&& (re == -102 || re == -105 || re == -106 || re == -107 ||
				re == -116 || re == -118 || re == -121 || re == -123 ||
				re == -124 || re == -125 || re == -128 || re == -130 ||
				re == -131 || re == -132 || re == -137)) ;

		if((lRresult.getResult() == -172 || lRresult.getResult() == -1147
				|| lRresult.getResult() == -5110 || lRresult.getResult() == -10017)
				&& ValtaBexApplication.isPhoneSMSLogin == 1) {	//没有登录的情况下直接登录返回，需要重新获取sso进行登录
			if(null != ValtaBexApplication.myLockClient){
				ArrayList<String> ssoList = new ArrayList<>();
				ssoList.clear();
				int result = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "UserSys", ssoList);
				if(0 == result){
					if(ssoList.size() > 0) {
						ValtaBexApplication.loginSSO.ssoUserSys = ssoList.get(0);
					}
					lRresult = RequestUserLogin(user_id, password, validate_code, phone_key,country);
				}else {
					lRresult.setResult(result);
				}
			}else {
				lRresult.setResult(-99999);
			}
		}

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
		MessageDigest Md5 = MessageDigest.getInstance("SHA-1");
		Md5.update(user_pass.getBytes("utf-8"));
		byte[] passencoder = Md5.digest();
		passencoder = Base64.encode(passencoder, 0);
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
		String urlstring = "";
		int loginRe = -1;
		String password = user_pass;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 ValtaBexApplication.currentAccount " + ValtaBexApplication.currentAccount);
		if(password == null)
			password = "";
		if(ValtaBexApplication.isPhoneSMSLogin == 1){
			RequestUserLogin(user_id, password, "", phone_key, country);
		}
		try
		{
			SystemParameterUtil.setLastAccount(ValtaBexApplication.mContext, user_id);
			SystemParameterUtil.setLastAccountPass(ValtaBexApplication.mContext, user_id, password);
		}
		catch(Exception e)
		{}
		
		ValtaBexApplication.MyLog("e", "myu", "RequestUserLogin2 "+ user_id + " " + country);
		
		LoginResult lRresult = new LoginResult();
		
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
			synchronized (mutexLogin) {
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus " + myLoginStatus);
				if(myLoginStatus != 0)
				{
					// 等待上一次登录结束
					while(true)
					{
						try {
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
					myLoginStatus = 1;
				}
			}
			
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

			int retry = 3;
			do {
				// 保存下当前使用的参数, 为下次重试使用
				mUserID = user_id;
				mUserPass = password;
				mPhoneKey = phone_key;
				mCountry = country;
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
					return lRresult;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					lRresult.setResult(-12);
					return lRresult;
				}
				complexParams.add(new BasicNameValuePair("pass", passencoder));
				complexParams.add(new BasicNameValuePair("phone_key", phone_key));
				try {
					UrlEncodedFormEntity sendJsonStr_pair = new UrlEncodedFormEntity(complexParams, HTTP.UTF_8);
					urlstring += "?" + EntityUtils.toString(sendJsonStr_pair);
					urlstring += "\r\n";
					post.setEntity(sendJsonStr_pair);
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
					HttpConnectionParams.setSoTimeout(httpParams, 30000);
					post.setParams(httpParams);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 entity "+ EntityUtils.toString(sendJsonStr_pair));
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

				_ProcessResult(loginRe);

				ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 re "+ loginRe);
				// 出现-129时等待两秒, 然后按登录成功处理
				if(loginRe == -129){
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
					
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
					
					loginRe = 0;
				}
				lRresult.setResult(loginRe);
			} while (--retry >= 0 && (loginRe == -10 || loginRe == -14 || loginRe == -15) || retry >= 2
					&& (loginRe == -102 || loginRe == -105 || loginRe == -106 || loginRe == -107 ||
					loginRe == -116 || loginRe == -118 || loginRe == -121 || loginRe == -123 ||
					loginRe == -124 || loginRe == -125 || loginRe == -128 || loginRe == -130 ||
					loginRe == -131 || loginRe == -132 || loginRe == -137));
			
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
				urlstring += "?" + EntityUtils.toString(sendJsonStr_pair);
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

			retry --;
			if(err == -113 || err == -114)	// 如果密码错误或者不存在该账户, 则尝试登陆之前的账户
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{}
				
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


}
