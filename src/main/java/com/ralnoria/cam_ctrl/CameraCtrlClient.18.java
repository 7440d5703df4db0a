package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {
	/**
	 * Requests in flight, matched by cameraID and module_id. Every access is made while
	 * synchronized on this list.
	 */
	ArrayList<GetRFModuleStatusRequest> listRequest2;
	class GetRFModuleStatusRequest {
		String cameraID;
		long module_id;
		int status;  // -1: waiting for the response, 0: response stored
		int count;  // number of duplicate requests waiting for this one
		int result;
		String jsonResult;
		int responseStatus;
	}

	private String mUserID;
	private String mUserPass;
	private MyCloseableHttpClient mHttpClient;
	private String mCountry;

	/**
	 * Returns 0 on success or a negative error code. On result 0, the server's "status" string is
	 * appended to status. Concurrent calls for the same camera and module share one HTTP request.
	 */
	public int RequestGetRFModuleStatus(String cameraID,long module_id, List<String> status) {
		try {
			// Do GetRFModuleStatus API
			int retry = 3;
			int ret = 0;
			String urlpath = "";
			String jsonstring;
			do {
				String urlString = this.getUserSysUrl();
				String domain = "/camera_control/";
				String URL_GET_RF_MODULE_STATUS = "/get_module_status";
				urlString = urlString + domain + cameraID + URL_GET_RF_MODULE_STATUS
						+ "?" + "module_id=" + module_id;
				// urlpath gathers each attempt's URL and response body. It is written out only if
				// the final ret is nonzero.
				urlpath += urlString;
				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus urlstring" + urlString);

				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus check request "+cameraID+" "+module_id);
				boolean isAlreadyRequest = false;
				// The first caller for a cameraID and module_id pair owns the entry with count 0
				// and sends the request. Later callers only raise count and wait for its result.
				synchronized (listRequest2) {
					for (int i = 0 ;i < listRequest2.size() ; i++) {
						if (listRequest2.get(i).cameraID.equals(cameraID) &&
								listRequest2.get(i).module_id==module_id) {
							listRequest2.get(i).count++;
							isAlreadyRequest = true;
							break;
						}
					}
					if (!isAlreadyRequest) {
						GetRFModuleStatusRequest rfModuleStatusRequest = new GetRFModuleStatusRequest();
						rfModuleStatusRequest.cameraID = cameraID;
						rfModuleStatusRequest.module_id = module_id;
						rfModuleStatusRequest.status = -1;
						rfModuleStatusRequest.count = 0;
						listRequest2.add(rfModuleStatusRequest);

						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus add request " + cameraID+" "+module_id);
					}
				}
				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus isAlreadyRequest "+cameraID+" "+module_id+" "+(isAlreadyRequest ? 1 : 0));
				if (isAlreadyRequest) {
					// the same request is already running: wait for its result
					ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus duplicate request "+cameraID+" "+module_id);
					boolean isExceptionCompleted = false;
					String jsonResultTmp = "";
					int reTmp = -1;
					int responseStatusTmp = -1;
					// Polls every 100 ms until the owner marks the entry with status 0. A caller
					// that joins after the result is stored, but before removal, gets it on the
					// first check.
					while (!isExceptionCompleted) {
						int i;
						synchronized (listRequest2) {
							for (i = 0; i < listRequest2.size(); i++) {
								if (listRequest2.get(i).cameraID.equals(cameraID) &&
										listRequest2.get(i).module_id == module_id &&
										listRequest2.get(i).status == 0) {
									reTmp = listRequest2.get(i).result;
									jsonResultTmp = listRequest2.get(i).jsonResult;
									responseStatusTmp = listRequest2.get(i).responseStatus;
									isExceptionCompleted = true;
									break;
								}
							}
						}
						if (isExceptionCompleted)
							break;
						try {  // wait for the running request
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus duplicate request wait completed "+cameraID+" "+module_id+" "+(isExceptionCompleted ? 0 : -1));
					if (isExceptionCompleted) {
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus reTmp "+cameraID+" "+module_id+" "+reTmp);
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus jsonResultTmp "+cameraID+" "+module_id+" "+jsonResultTmp);
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus responseStatusTmp "+cameraID+" "+module_id+" "+responseStatusTmp);
						// This is the owner's code. A stored non-200 response keeps -10, and its
						// body is not parsed.
						ret = reTmp;
						//Do Response result
						if (200 == responseStatusTmp) {
							try {
								JSONObject json = new JSONObject(jsonResultTmp);
								int result =  json.getInt("result");
								ret = result;
								if (result == 0) {
									status.add(json.getString("status"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ret = -15;
							}
						}
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus NO duplicate request " + cameraID+" "+module_id);
					HttpGet request = new HttpGet(urlString);
					request.addHeader("Cookie", "HttpOnly");
					CloseableHttpResponse response = null;
					HttpEntity entity = null;
					//Set API HTTP timeout:30sec
					RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30*1000)//読み取りタイムアウト時間パラメータ
							.setConnectTimeout(10*1000)//接続タイムアウト時間パラメータ
							.setConnectionRequestTimeout(30*1000)//CoonectionManagerからConnectionのタイムアウト時間パラメータを設定します
							.build();  //タイムアウト値
					request.setConfig(requestConfig);
					try {
						// on an IOException the request is sent once more
						try {
							response = mHttpClient.execute(request);
						} catch (IOException e) {
							ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
							// A second IOException is not caught here and ends as -14 in the outer
							// handler.
							response = mHttpClient.execute(request);
						}
						ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
						if (200 != response.getStatusLine().getStatusCode()) {
							ret = -10;
							entity = response.getEntity();
							jsonstring = EntityUtils.toString(entity);
							urlpath += jsonstring + "\r\n";
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult " + cameraID + " " + module_id + " " + jsonstring);
							synchronized (listRequest2) {
								for (int i = 0; i < listRequest2.size(); i++) {
									if (listRequest2.get(i).cameraID.equals(cameraID) &&
											listRequest2.get(i).module_id == module_id) {
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus update request result1 " + cameraID + " " + module_id);
										listRequest2.get(i).result = ret;
										listRequest2.get(i).jsonResult = jsonstring;
										// The real status code is stored so waiters can see it was
										// not 200 and skip JSON parsing.
										listRequest2.get(i).responseStatus = response.getStatusLine().getStatusCode();
										listRequest2.get(i).status = 0;  // response stored
										break;
									}
								}
							}
						} else {
							entity = response.getEntity();
							jsonstring = EntityUtils.toString(entity);
							urlpath += jsonstring + "\r\n";

							JSONObject json = new JSONObject(jsonstring);

							ret = json.getInt("result");
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult " + cameraID + " " + module_id + " " + jsonstring);

							// hand the result to the waiting duplicate requests
							synchronized (listRequest2) {
								for (int i = 0; i < listRequest2.size(); i++) {
									if (listRequest2.get(i).cameraID.equals(cameraID) &&
											listRequest2.get(i).module_id == module_id) {
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 " + cameraID + " " + module_id);
										listRequest2.get(i).result = ret;
										listRequest2.get(i).jsonResult = jsonstring;
										listRequest2.get(i).responseStatus = 200;
										listRequest2.get(i).status = 0;  // response stored
										break;
									}
								}
							}
							// The status string is added only after the result has been published
							// to waiters.
							if (ret == 0) {
								status.add(json.getString("status"));
							}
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
					} finally {
						close(entity, request, response);
					}
				}
				// Only the owner passes the code to _ProcessResult, so a shared response is
				// handled once, not once per waiter.
				if (!isAlreadyRequest)
					_ProcessResult(ret);
//remove request
				synchronized (listRequest2) {
					for (int i = 0; i < listRequest2.size(); i++) {
						if (listRequest2.get(i).cameraID.equals(cameraID) &&
								listRequest2.get(i).module_id == module_id) {
							if (isAlreadyRequest) {
								listRequest2.get(i).count--;
							}
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus count " + cameraID + " " + module_id+" "+ (isAlreadyRequest ? 1 : 0) +" "+listRequest2.get(i).count);
							// The owner never lowers count, so its entry stays while waiters
							// remain. The last waiter to reach 0 removes it, and a new call can
							// then own a fresh entry.
							if (listRequest2.get(i).count <= 0) {
								// no request is waiting any more
								listRequest2.remove(i);

								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus remove " + cameraID + " " + module_id +" "+(isAlreadyRequest ? 1 : 0));
							}
							break;
						}
					}
				}

				// リトライ
				retry--;
				// session errors: log in again and restart the retries
				if ((ret == -1113)
						|| (ret == -1114)
						|| (ret == -1116)
						|| (ret == -1117)) {
					// 1s待ち
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
					}

					// ログイン
					int login_ret = RequestLogin(mUserID, mUserPass, mCountry);
					// ログイン成功
					if (login_ret == 0) {
						// One pass always leaves retry at 2 or below, so setting it back to 3
						// forces another pass through the retry == 3 test.
						retry = 3;
					}
				}
			// リトライ判定
			} while ((retry == 3)
					|| ((retry >= 0) && ((ret == -10)
					|| (ret == -14)
					|| (ret == -15)))
					|| ((retry >= 2) && ((ret == -1111)
					|| (ret == -1112)
					|| (ret == -1118)
					|| (ret == -1120)
					|| (ret == -1122)
					|| (ret == -1123)
					|| (ret == -1124)
					|| (ret == -1127)
					|| (ret == -1128)
					|| (ret == -1132)
					|| (ret == -1133)
					|| (ret == -1141)
					|| (ret == -1142)
					|| (ret == -1146))));

			String log = urlpath + "error: " + ret + "\r\n";
			// ログ出力
			if (ret != 0) {
				ValtaBexApplication.MyLogErrRsp(log);
			}

			return ret;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}
}
