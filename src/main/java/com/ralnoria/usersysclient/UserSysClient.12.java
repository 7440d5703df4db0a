package com.ralnoria.usersysclient;
import com.ralnoria.lockclient.MyLockClient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient {
	private MyHttpClient mHttpClient = null;
	private HttpRequestBase mCurrentRequest = null;
	private String mUserID="";
	private String mUserPass="";
	private String mPhoneKey="";
	private String mCountry="";

/**
 * Fetches system notifications from offset for count items and appends them to systemmsg, which is
 * never cleared here. Returns 0 on success, the server's "result" code, or a negative local code:
 * -10 for an HTTP or protocol error, -12 for an encoding error, -14 for an I/O error and -15 for a
 * JSON error.
 */
public int Request_query_system_notification(int offset, int count, int flag, List<SystemMessage> systemmsg) {
		int ret = -999;
		String strResponse = "";
		// Each pass lowers this by one. Network and parse errors (-10, -14, -15) are retried while
		// it stays at 0 or more, so four attempts in all. The listed server codes get two
		// attempts. A successful re-login sets it back to 3.
		int nRetry = 3;
		while (true) {
			// Reset on every pass so a code from the previous attempt never leaks into this one.
			ret = -999;
			String me = getUserSysUrl() + "/user_system_msg_query.do";
			// Request and response text builds up across all attempts and is logged only when the
			// final result is not 0.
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
				// UrlEncodedFormEntity is repeatable, so reading it here for the log still leaves
				// it sendable.
				String strParam = EntityUtils.toString(entity);
				strResponse += "?" + strParam + "\r\n";
				request.setEntity(entity);
				
				BasicHttpParams params_timeout = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(params_timeout, 30*1000);
		        HttpConnectionParams.setSoTimeout(params_timeout, 30*1000);
		        request.setParams(params_timeout);

				mCurrentRequest = request;
				HttpResponse response = null;
				// A first IOException gets one immediate resend. A second one falls to the outer
				// catch as -14.
				try {
					response = mHttpClient.MyExecute(request);
				}catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (response != null && response.getStatusLine() != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					String JsonResult = EntityUtils.toString(response.getEntity());
					strResponse = strResponse + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification " + me + " " + offset + " " + count + " " + flag + " JsonResult" + JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					// A "result" field marks a status reply with no "msg_list". Its value becomes
					// the return code.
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
					        // The server sends seconds and Date wants milliseconds. For example,
					        // 1500000000 becomes 1500000000000. The long operand keeps the product
					        // from overflowing int.
					        nd.setTime(1000 * messageArray.getJSONObject(i).getLong("time"));
							tmpMsg.setMsg_time(nd);
							ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail setMsg_time " + nd.getTime());
							tmpMsg.setTerminal_key(messageArray.getJSONObject(i).getString("terminal"));
							tmpMsg.setMsg_content(messageArray.getJSONObject(i).getString("msg"));
							if (messageArray.getJSONObject(i).opt("msgid") != null)
								tmpMsg.setMsg_id(messageArray.getJSONObject(i).getLong("msgid"));
							
							String tmpMsgString = messageArray.getJSONObject(i).getString("msg");
							ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps tmpMsgString " + tmpMsgString);
							
							// A skipped message is still parsed, so its GPS data is stored even
							// though it is not returned.
							boolean bSkip = false;
							
							// "msg" is itself JSON whose "_msg" field is another JSON string, so
							// the body is parsed twice.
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

									if (null != tmpMsgBodyJsonObject.opt("gps_status")) {
										long alarmTimeStamp = tmpMsgBodyJsonObject.getLong("timestamp");
										String alarmDevID = tmpMsgBodyJsonObject.getString("dev_id");
										ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps_status exist alarmTimeStamp alarmDevID " + alarmTimeStamp + " " + alarmDevID);
										String tmpMsgGPS = tmpMsgBodyJsonObject.getString("gps_status");
										ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail gps_status tmpMsgGPS " + tmpMsgGPS);
										
										if (null != tmpMsgGPS)
										{
											try {
												// An empty GPS string is stored as "nodata". Parsing
												// it then throws, so gpsStatus stays unset.
												if (tmpMsgGPS.length() == 0)
													SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, "nodata");
												else
													SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, tmpMsgGPS);
												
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
							
							if (!bSkip)
								systemmsg.add(tmpMsg);
						}
						ret = 0;
					}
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
			// -113 and -114 trigger a re-login with the stored credentials. A login result of 0 or
			// -129 counts as success and restarts the retry count.
			if(-113 == ret || -114 == ret)
			{
				try {
					Thread.sleep(1000);
				}catch(Exception ex) {
					;
				}
				LoginResult loginresult = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				int loginRet = loginresult.getResult();
				if(0 == loginRet || -129 == loginRet)
				{
					try {
						Thread.sleep(2000);
					}catch(Exception ex) {
						;
					}
					nRetry = 3;
				}
			}
			// After a successful re-login the count is back at 3, so the loop always runs again.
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
	
}
