package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP API. Request methods are synchronized on the instance, post a
 * UTF-8 form with 30-second connect and read timeouts, and return an int result where 0 means
 * success.
 */
public class UserSysClient {

	private MyHttpClient mHttpClient;
	private HttpRequestBase mCurrentRequest = null;

	private List<DeviceDiscriptor> m_DevList;
	
	private String mUserID;
	private String mUserPass;

	private String mPhoneKey;

	private String mCountry;

	//获取账户验证码，找回密码接口
	public synchronized int RequestUserValidateCode4GetPassBack(
			String userID, String validateCode, String country) {
		// Asks findpwd.do to check a validate code for the account. Returns the server's "result"
		// field, or a local code: -10 for a non-200 status or protocol error, -12 for encoding,
		// -14 for I/O, -15 for unparsable JSON.
		String logString = "";
		int result = -12;
		int retryTimes = 3;
		// Each pass is one attempt, and retryTimes counts down from 3 after it. Results -10, -14
		// and -15 repeat while retryTimes is still 0 or more, so up to four attempts. The codes in
		// the second list repeat only after the first attempt, so two at most. A successful
		// re-login sets retryTimes back to 3, which alone keeps the loop going, so the budget
		// starts over after every re-login.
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
				// The code is masked as *** in both the debug log and the error log.
				String logParams = formatParamsForLog(nameValuePairs, "validate_code");
				logString += "?"+logParams+"\r\n";
				
				ValtaBexApplication.MyLog("mlog","myu", "RequestUserValidateCode4GetPassBack entity "+ logParams );

				registerRequest.setEntity(httpEntity);
				HttpParams parameter = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(parameter,
						30000);
				HttpConnectionParams.setSoTimeout(parameter, 30000);
				registerRequest.setParams(parameter);

				// Holds the request in flight; each attempt overwrites it.
				mCurrentRequest = registerRequest;

				try {
					// One extra immediate call on IOException, so a single pass can send the
					// request twice; a second IOException falls to the outer catch as -14.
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
			retryTimes--;
			// Only these two results trigger a re-login with the stored credentials, one second
			// after the failure; a login result of 0 or -129 counts as success here.
			if (result == -113
					|| result == -114) {
				// log in again, then retry the request
				try {
					Thread.sleep(1000);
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

		// logString gathers the URL, masked form and body of every attempt; it is written out only
		// when the final result is not 0.
		logString +=  "error: "+result+ "\r\n";
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp( logString);

		return result;
	}

	//设置新密码
	public synchronized int RequestSetNewPassword(String userID, String validateCode,
			String newPassword, String country) {
		// Sends the validate code and the new password, passed through compute_pass_secret, to
		// findpwd2.do, with the same retry and result rules as
		// RequestUserValidateCode4GetPassBack.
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
			// Reset on every pass so an encoding failure below leaves -12 rather than the previous
			// attempt's result.
			result = -12;
			// A failure here returns at once, with no retry and no error log.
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
				// Only the masked form goes into logString; both secret fields show as ***.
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
					Thread.sleep(1000);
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
		// Fetches the devices of group nGroupID and rebuilds m_DevList from the reply. HTTP 401
		// and 411 map to -113 and -114 so they lead to a re-login; 500 and any other non-200
		// status give -131, which is retried once.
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

					JSONArray jsonArrayDevList = jsonResult.getJSONArray("dev_list");
					if (jsonArrayDevList != null) {
						// The old list is dropped only after the reply parsed with a dev_list; if
						// an entry then fails to parse, the list keeps the entries added before it
						// and the result is -15.
						m_DevList.clear();
						for (int i = 0; i < jsonArrayDevList.length(); i++) {
							JSONObject jsonDev = jsonArrayDevList
									.getJSONObject(i);
							DeviceDiscriptor devdis = new DeviceDiscriptor();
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
							
							String deviceAdminPass = jsonDev.getString("admin_pass");
							// getString gives the text "null" for a JSON null, so that value, in
							// any letter case, is stored unchanged and no decryption is tried.
							if(!deviceAdminPass.equalsIgnoreCase("null"))
							{
								// the admin password is encrypted with the user's password secret
								String userPass = compute_pass_secret(mUserPass);
								// The key is the same secret that is sent as a password, minus one
								// trailing newline; only one is removed.
								if(userPass.endsWith("\n"))
								{
									userPass= userPass.substring(0,userPass.length()-1);
									ValtaBexApplication.MyLog("d", "UserSysClient", "omitt");
								}
								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key len:"+userPass.length());
								String decodeDevicePass = "";
								try {
									// Any cipher error leaves the admin password as an empty
									// string, while a NoSuchAlgorithmException from
									// compute_pass_secret ends the whole parse with -11.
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
							// opt is null only for a missing key, so these four fields are
							// optional; a key that is present still goes through the typed getter.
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
								// Coordinates arrive as integer millionths of a degree: 31230000
								// becomes 31.23f.
								devdis.setLatitude(jsonDev.getInt("gpsinfoLatitude") / 1E6f);
							}
							if(jsonDev.opt("gpsinfoLongitude") != null)
							{
								devdis.setLongitude(jsonDev.getInt("gpsinfoLongitude") / 1E6f);
							}
							
							m_DevList.add(devdis);
						}

						result = 0;

						// 0xFFFFFFFF is -1 as an int. Only for that group is myListOwnDevice
						// rebuilt, under its own lock, with the IDs of entries whose op_type is 0.
						if (nGroupID == 0xFFFFFFFF) // save device ID
						{
							synchronized (ValtaBexApplication.myListOwnDevice) {
								ValtaBexApplication.myListOwnDevice.clear();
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
							
					if(errorCode== 500)
					{
						ValtaBexApplication.MyLog("mlog","myu", "RequestGetDevList response "+ EntityUtils.toString(httpResponse.getEntity()) );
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
					
					logString += EntityUtils.toString(httpResponse.getEntity())+ "\r\n";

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
			_ProcessResult(result);
			retryTimes--;
			if (result == -113
					|| result == -114) {
				// log in again, then retry the request
				try {
					Thread.sleep(1000);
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
	 * Returns the field itself, not a copy; a later RequestGetDevList clears and refills the same
	 * list the caller holds.
	 */
	public List<DeviceDiscriptor> GetDevList() {
		return m_DevList;
	}

	/**
	 * Builds a form-encoded string for logging, keeping order and names but replacing the value of
	 * every pair named in hiddenNames with ***. Names compare case-sensitively; with no
	 * hiddenNames nothing is masked.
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
		return URLEncodedUtils.format(shown, "UTF-8");
	}

}
