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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends camera-control GET requests to the user system URL. Keeps the account credentials so it
 * can log in again when a request returns -1113, -1114, -1116 or -1117.
 */
public class CameraCtrlClient {


	private String mUserID,mUserPass,mCountry;


	private MyCloseableHttpClient mHttpClient;
	public int RequestGetLinkageConfigure(String deviceID, List<LinkageInfo> mResultList)
	{
		int fFresult;
		// Attempt budget; each pass takes one off. The loop goes on while it is back at 3 after a
		// successful login. It also goes on while it is still 0 or more for -10, -14 and -15,
		// giving up to four attempts (3→2→1→0→-1). For the listed server codes it goes on only
		// while it is 2, which is one retry.
		int retry_login = 3;

		String logString = "";
		do {
			String urlstring = getUserSysUrl()+ "/camera_control/get_linkage_configure" +  "?dev_id="+deviceID;
			// Collects the URL and reply of every attempt. It is reported only if the final code
			// is nonzero.
			logString += urlstring;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure urlstring "+urlstring);
			HttpGet mHttpGet = new HttpGet(urlstring);

			mHttpGet.addHeader("Cookie", "HttpOnly");

			// Reset on each attempt so an earlier attempt's code never carries over.
			fFresult=-1000;
			CloseableHttpResponse mCloseableHttpResponse = null;
			HttpEntity httpEntity = null;
			try {



				// Connecting may take 10 s; reading data and waiting for a pooled connection may
				// each take 30 s.
				mHttpGet.setConfig(RequestConfig.custom().setSocketTimeout(30*1000).setConnectTimeout(10*1000)
						.setConnectionRequestTimeout(30*1000).build());

				mCloseableHttpResponse = mHttpClient.execute( mHttpGet);	//执行GET请求

				if (200==mCloseableHttpResponse.getStatusLine().getStatusCode()) {    //返回码为200，正常
					httpEntity = mCloseableHttpResponse.getEntity();

					try {
						String jsonResultString = EntityUtils.toString(httpEntity);
						logString += (jsonResultString + "\r\n");
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult " + jsonResultString);
						JSONObject mJsonObject = new JSONObject(jsonResultString);
						int jresultCode = mJsonObject.getInt("result");
						fFresult = jresultCode;
						if(jresultCode == 0){
							// Entries are appended to the caller's list, which is never cleared
							// here.
							JSONArray arry = mJsonObject.getJSONArray("linkage_entry_list");
							JSONObject jsonItem = null;

							for(int i = 0; i < arry.length(); i++){
								jsonItem = arry.getJSONObject(i);
								long indexLink = jsonItem.getLong("index");
								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure indexLink  "+indexLink);

								String moduleID = jsonItem.getString("i");
								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure moduleID  "+moduleID);
								JSONArray arryAction = jsonItem.getJSONArray("o");

								JSONObject jsonActionItem = null;
								// One linkage entry can give several results, one per type-100
								// action, all sharing its index and module ID.
								for(int j = 0; j < arryAction.length(); j++){
									jsonActionItem = arryAction.getJSONObject(j);
									int actionType = jsonActionItem.getInt("i");
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure opType  "+actionType);
									// action type 100 operates a camera
									if(100 == actionType){
										String cameraID = jsonActionItem.getString("a");
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure cameraID  "+cameraID);

										LinkageInfo mLinkageInfo = new LinkageInfo();
										mLinkageInfo.moduleID = moduleID;
										mLinkageInfo.cameraID = cameraID;
										mLinkageInfo.index = indexLink;
										mResultList.add(mLinkageInfo);

									}
								}


							}
						}

					} catch (UnsupportedEncodingException e) {
						fFresult =-12;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						fFresult =-10;
						e.printStackTrace();
					} catch (IOException e) {
						fFresult =-14;
						e.printStackTrace();
					} catch (JSONException e) {
						fFresult =-15;
						e.printStackTrace();
					}
				} else {
					httpEntity = mCloseableHttpResponse.getEntity();
					// The body is read only to be logged. Any non-200 status becomes -10, which
					// the loop retries. A read failure here becomes -14 in the outer catch.
					String jsonResultString = EntityUtils.toString(httpEntity);
					logString += (jsonResultString + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult " + jsonResultString);
					fFresult =-10;	//未知原因
				}
			} catch (UnsupportedEncodingException e) {
				fFresult =-12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				fFresult =-10;
				e.printStackTrace();
			} catch (IOException e) {
				fFresult =-14;
				e.printStackTrace();
			} finally {
				// Runs on every path. The entity and response are still null if execute threw.
				close(httpEntity, mHttpGet, mCloseableHttpResponse);
			}

			_ProcessResult(fFresult);
			retry_login--;
			if ( fFresult == -1113 || fFresult == -1114 || fFresult == -1116 || fFresult == -1117 ) {
				 // retry login sequence
				try {
					// Pause before logging in again; an interrupt is ignored.
					Thread.sleep(1000);
				} catch (Exception e) {				}
				if (0 == RequestLogin( mUserID,mUserPass, mCountry) ) {
					// Putting back 3 keeps the loop going, so each successful login earns a fresh
					// set of attempts. If login fails, these codes are in no retry list and the
					// loop ends.
					retry_login = 3;
				}
			}
		} while(   retry_login == 3  ||    ( retry_login >= 0 && (fFresult == -10 || fFresult == -15 || fFresult == -14))  ||
				( retry_login >= 2 && (
						fFresult == -1111 ||
								fFresult == -1112  ||
								fFresult == -1118  ||
								fFresult == -1120  ||
								fFresult == -1122  ||
								fFresult == -1123  ||
								fFresult == -1124  ||
								fFresult == -1127  ||
								fFresult == -1128  ||
								fFresult == -1132  ||
								fFresult == -1133  ||
								fFresult == -1141  ||
								fFresult == -1142  ||
								fFresult == -1146
				)
				)
				);

		logString += ("error: " + fFresult + "\r\n");
		if (fFresult!=0) { ValtaBexApplication.MyLogErrRsp(logString); }
		return fFresult;
	}
	public int RequestGetVideoCodeFormat(String deviceID, List<String> mResultList)
	{
		int fFresult;
		// Same attempt budget and retry rules as RequestGetLinkageConfigure.
		int retry_login = 3;

		String logString = "";
		do {
			String urlstring = getUserSysUrl() + "/camera_control/get_video_code_format" +  "?dev_id="+deviceID;
			logString += urlstring;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat urlstring "+urlstring);
			HttpGet mHttpGet = new HttpGet(urlstring);

			mHttpGet.addHeader("Cookie", "HttpOnly");

			fFresult=-1000;
			CloseableHttpResponse mCloseableHttpResponse = null;
			HttpEntity httpEntity = null;
			try {



				mHttpGet.setConfig(RequestConfig.custom().setSocketTimeout(30*1000).setConnectTimeout(10*1000)
						.setConnectionRequestTimeout(30*1000).build());

				mCloseableHttpResponse = mHttpClient.execute( mHttpGet);	//执行GET请求

				if (200==mCloseableHttpResponse.getStatusLine().getStatusCode()) {    //返回码为200，正常
					httpEntity = mCloseableHttpResponse.getEntity();

					try {
						String jsonResultString = EntityUtils.toString(httpEntity);
						logString += (jsonResultString + "\r\n");
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult " + jsonResultString);
						JSONObject mJsonObject = new JSONObject(jsonResultString);
						int jresultCode = mJsonObject.getInt("result");

						fFresult = jresultCode;

					} catch (UnsupportedEncodingException e) {
						fFresult =-12;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						fFresult =-10;
						e.printStackTrace();
					} catch (IOException e) {
						fFresult =-14;
						e.printStackTrace();
					} catch (JSONException e) {
						fFresult =-15;
						e.printStackTrace();
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 status "
							+ mCloseableHttpResponse.getStatusLine().getStatusCode());
					httpEntity = mCloseableHttpResponse.getEntity();
					String jsonResultString = EntityUtils.toString(httpEntity);
					logString += (jsonResultString + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 JsonResult " + jsonResultString);
					fFresult =-10;	//未知原因
				}
			} catch (UnsupportedEncodingException e) {
				fFresult =-12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				fFresult =-10;
				e.printStackTrace();
			} catch (IOException e) {
				fFresult =-14;
				e.printStackTrace();
			} finally {
				close(httpEntity, mHttpGet, mCloseableHttpResponse);
			}

			_ProcessResult(fFresult);
			retry_login--;
			if ( fFresult == -1113 || fFresult == -1114 || fFresult == -1116 || fFresult == -1117 ) {
				// retry login sequence
				try {
					Thread.sleep(1000);
				} catch (Exception e) {				}
				if (0 == RequestLogin( mUserID,mUserPass, mCountry) ) {
					// Putting back 3 keeps the loop going; a failed login ends it.
					retry_login = 3;
				}
			}
		} while(   retry_login == 3  ||    ( retry_login >= 0 && (fFresult == -10 || fFresult == -15 || fFresult == -14))  ||
				( retry_login >= 2 && (
						fFresult == -1111 ||
								fFresult == -1112  ||
								fFresult == -1118  ||
								fFresult == -1120  ||
								fFresult == -1122  ||
								fFresult == -1123  ||
								fFresult == -1124  ||
								fFresult == -1127  ||
								fFresult == -1128  ||
								fFresult == -1132  ||
								fFresult == -1133  ||
								fFresult == -1141  ||
								fFresult == -1142  ||
								fFresult == -1146
				)
				)
				);

		logString += ("error: " + fFresult + "\r\n");
		if (fFresult!=0) { ValtaBexApplication.MyLogErrRsp(logString); }
		return fFresult;
	}
}
