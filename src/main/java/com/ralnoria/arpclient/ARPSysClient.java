/*
 * Logs a user in to a remote service over HTTP POST, using a client built from a key file stream
 * and password and one of two base URLs. Each login method posts form fields to getUserSysUrl()
 * plus an action name, parses the JSON reply and, when result is 0, keeps the returned secret key
 * and user id. Both login methods are synchronized on the instance and retry once after transport
 * or status failures. They also pass every attempt's code to _ProcessResult and send a running
 * request/response log to ValtaBexApplication.MyLogErrRsp when the final code is not 0. RequestLogin
 * can also fetch a new SSO ticket through ValtaBexApplication.myLockClient and then call itself
 * again.
 */
package com.ralnoria.arpclient;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ralnoria.cam_ctrl.HttpClientHelper;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient {
	/**
	 * Used as a log tag only in RequestLogin's non-200 branch.
	 */
	private final String _TAG_ = "CameraCtrlClient";

    /**
     * Action names joined to the base URL after a "/"; USER_GET_DEVICE_CONTACT and
     * USER_REQUEST_QUERY_SERVICE_DEV hold the same value.
     */
    private static final String USER_LOGIN = "login";
    private static final String USER_LOGINOUT = "logout";
    private static final String USER_CHECK_DEV_ON_SERVICE = "check_device_on_service";
    private static final String USER_CANCEL_ALARM = "notify_alarm_wrong";
    private static final String USER_DOWNLOAD_ALARM_FILE = "download_user_device_record";
    private static final String USER_DOWNLOAD_ALARM_FILE_NEW = "req_download_user_device_record";

    private static final String USER_QUERY_DEVICE_AUTHORIZATION = "query_device_video_authorization";
    private static final String USER_ADD_DEVICE_AUTHORIZATION = "add_authorization_to_device";
    private static final String USER_DEL_DEVICE_AUTHORIZATION = "del_authorization_to_device";

    private static final String USER_CANCEL_USER_SERVICE_APPLICATION = "cancel_user_service_application";
    private static final String USER_GET_DEVICE_CONTACT = "get_service_device";
    private static final String USER_SET_DEVICE_CONTACT = "req_set_dev_contact";
    private static final String USER_GET_SP_INFO = "query_service_provider_service_info";
    private static final String USER_GET_SP_INFO_AD = "get_service_provider_ad_photo";
    private static final String USER_QUERY_APPLICATION_RECORD = "get_application_records";
    private static final String USER_QUERY_CONTEXT = "get_user_service_context";
    private static final String USER_QUERY_DEVICE_ALARM_TASK = "query_device_alarm_task";
    private static final String USER_QUERY_DEVICE_ALARM_TASK_DETAIL = "get_alarm_detail";
    private static final String USER_QUERY_SERVICE_PROVIDER = "query_service_provider";
    private static final String USER_REQUEST_ADD_SERVICE_DEV = "add_service_device";
    private static final String USER_REQUEST_APPLY_SERVICE = "service_application";
    private static final String USER_REQUEST_DEL_SERVICE_DEV = "del_service_device";
    private static final String USER_REQUEST_QUERY_SERVICE_DEV = "get_service_device";
    private static final String USER_REQUEST_UPDATE_SERVICE_CONTEXT = "update_user_service_context";

    /**
     * With MY_RETRY = 1, the do-while runs at most twice, because --trly >= 0 is true only once.
     */
    private final int MY_RETRY = 1;
    private final int MY_RETRY_DOWNLOAD = 2;
    private final int MY_RETRY_INTERVAL = 1000;
    /**
     * These values are in seconds and are multiplied by 1000 for RequestConfig: 30 s for the
     * socket and connection-request timeouts and 10 s for connect.
     */
    private final int HTTP_TIMEOUT = 30;	//30 seconds
    private final int _HTTP_CONNECT_TIMEOUT = 10;

    private MyCloseableHttpClient mHttpClient = null;
    /**
     * Index 0 holds mod_hd and index 1 holds mod_non_hd.
     */
    private String[] mARPSysUrl = new String[2];
    /**
     * Null means not logged in; it is set only when a login reply has result 0, and nothing here
     * clears it after that.
     */
    private String mUserID = null;
    private String mUserPass = null;
    private int mUserUrlIndex = 0;
    /**
     * Starts empty and is replaced by secret_key from a successful login reply.
     */
    private String mSecretKey = "";

    /**
     * Throws if HttpClientHelper returns no client, so a constructed instance always starts with a
     * client and no user id.
     */
    public ARPSysClient(String mod_hd, String mod_non_hd, InputStream p12File, String p12Password) throws Exception
    {
        mARPSysUrl[0] = mod_hd;
        mARPSysUrl[1] = mod_non_hd;

		mHttpClient = HttpClientHelper.CreateHttpClient(p12File, p12Password);
    	if (mHttpClient == null) {
            throw new Exception("http object create failed.\n");
        } else {
        	mUserID = null;
        }
    }

    public boolean IsAuthencated()
    {
    	return mUserID != null;
    }

	public MyCloseableHttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(MyCloseableHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	private static final String USER_LOGINSSO = "login_sso";

	/**
	 * Sends only the ticket as service_ticket, with no signature. It returns the server's result
	 * code or a local code: -10 for a non-200 status or protocol error, -12 for encoding, -14 for
	 * I/O and -15 for JSON.
	 */
	public synchronized int RequestLoginSSO(String mTic)
	{
		int nError = -1048;
		int trly = 1;
		// Collects, for every attempt, the URL, the encoded form and the response body, followed
		// by the final code.
		String sRequestLog = "";
		do
		{
			String urlstring = getUserSysUrl() + "/" + USER_LOGINSSO;
			sRequestLog += urlstring;

			ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLoginSSO urlstring " + urlstring);
			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("service_ticket", mTic));
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				// Reading the form entity into the log does not use it up, because a
				// UrlEncodedFormEntity can be read again and still be sent.
				sRequestLog += "?" + EntityUtils.toString(formEntity) + "\r\n";
				httppost.setEntity(formEntity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(HTTP_TIMEOUT * 1000)
						.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
						.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
						.build();
				httppost.setConfig(requestConfig);

				// Execute HTTP Post Request
				response = mHttpClient.execute(httppost);

				// Only a 200 reply is parsed. Any other status reads the body for the log and
				// gives -10, which leads to a retry.
				if (200 == response.getStatusLine().getStatusCode()) {
					entity = response.getEntity();
					String jsonrsp = EntityUtils.toString(entity);
				    sRequestLog += jsonrsp + "\r\n";
				    ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLoginSSO JsonResult " + jsonrsp);

				    JSONObject json= new JSONObject(jsonrsp);
					nError = json.getInt("result");

					// secret_key is stored before user_id is read, so a reply without user_id
					// changes mSecretKey, leaves mUserID unchanged and ends with -15.
					if (0 == nError) {
					    mSecretKey  = json.getString("secret_key");
					    mUserID = json.getString("user_id");
					}

				} else {
					entity = response.getEntity();
					sRequestLog += EntityUtils.toString(entity) + "\r\n";
					nError = -10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				nError = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				nError = -10;
			} catch (IOException e) {
				e.printStackTrace();
				nError = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				nError = -15;
			} finally {
				// Close connection(release).
				close(entity , httppost , response);
			}
			// Called on every attempt, including one that is then retried. For example, -14
			// followed by -14 makes two calls and returns -14, while -15 makes one call with no
			// retry.
			_ProcessResult(nError);
			// retry once when the HTTP status is wrong or the request failed
		} while (--trly >= 0 && (-10 == nError || -14 == nError));

		// The log is sent only on failure, and it holds every attempt.
		sRequestLog += "error: " + nError + "\r\n";
		if(0 != nError) ValtaBexApplication.MyLogErrRsp(sRequestLog);

		return nError;
	}

    /**
     * When isPhoneSMSLogin is 1, the request goes to login_sso and also carries the stored service
     * ticket. The user_id, timestamp and signature fields are sent either way.
     */
    public synchronized int RequestLogin(String uid, String upass)
    {
    	int nError = -1048;
    	int trly = MY_RETRY;
    	String sRequestLog = "";
    	do
    	{
    		String urlstring = getUserSysUrl() + "/" + USER_LOGIN;
			if (ValtaBexApplication.isPhoneSMSLogin == 1) {
				urlstring = getUserSysUrl() + "/" + USER_LOGINSSO;
			}
    	    sRequestLog += urlstring;

    		ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin urlstring " + urlstring);
    		HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.clear();
			// One Date per attempt gives the same seconds value to the timestamp field and to the
			// signed string; getTime() of 5123 gives "5".
			Date d = new Date();

			if (ValtaBexApplication.isPhoneSMSLogin == 1) {
				nameValuePairs.add(new BasicNameValuePair("service_ticket", ValtaBexApplication.loginSSO.ssoARPForRalnoRiaUser));
			}
			nameValuePairs.add(new BasicNameValuePair("user_id", uid));
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(d.getTime() / 1000)));
			// Kept even if the login fails.
			mUserPass = upass;
			try {
				// The key is compute_pass_secret(password) as default-charset bytes, and the
				// signed text is uid followed by the timestamp. Failures here return at once,
				// without a retry, _ProcessResult or the error log.
				String sSecertKey = compute_pass_secret(mUserPass);
				String sSig = _compute_signature(uid + String.valueOf(d.getTime() / 1000), sSecertKey.getBytes());
				nameValuePairs.add(new BasicNameValuePair("signature", sSig));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			} catch (InvalidKeyException e) {
				return -13;
			}
    		CloseableHttpResponse response = null;
    		HttpEntity entity = null;
    		try {
    			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    			sRequestLog += "?" + EntityUtils.toString(formEntity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin entity " + EntityUtils.toString(formEntity));
				httppost.setEntity(formEntity);

				RequestConfig requestConfig = RequestConfig.custom()
	                    .setSocketTimeout(HTTP_TIMEOUT * 1000)
	                    .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
	                    .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
	                    .build();
				httppost.setConfig(requestConfig);

				// Execute HTTP Post Request
				response = mHttpClient.execute(httppost);

				if (200 == response.getStatusLine().getStatusCode()) {
					entity = response.getEntity();
					String jsonrsp = EntityUtils.toString(entity);
				    sRequestLog += jsonrsp + "\r\n";
				    ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin JsonResult " + jsonrsp);

				    JSONObject json= new JSONObject(jsonrsp);
					nError = json.getInt("result");

					if (0 == nError) {
					    mSecretKey  = json.getString("secret_key");
					    mUserID = json.getString("user_id");
					}

				} else {
					// The body and the status are logged, and the code becomes -10 so the loop
					// retries.
					entity = response.getEntity();
					String jsonrsp = EntityUtils.toString(entity);
				    sRequestLog += jsonrsp + "\r\n";
				    ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin JsonResult " + jsonrsp);
				    ValtaBexApplication.MyLog("mlog", _TAG_, "status:" + response.getStatusLine().getStatusCode() + jsonrsp);
					nError = -10;
				}
    		} catch (UnsupportedEncodingException e) {
    		    e.printStackTrace();
    		    nError = -12;
    		} catch (ClientProtocolException e) {
    		    e.printStackTrace();
    		    nError = -10;
    		} catch (IOException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin urlstring " + urlstring, e);
				nError = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				nError = -15;
			} finally {
			    // Close connection(release).
				close(entity , httppost , response);
			}
			_ProcessResult(nError);
			ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin re " + nError);
			// retry once when the HTTP status is wrong or the request failed
		} while (--trly >= 0 && (-10 == nError || -14 == nError));

		// the SSO ticket was rejected: fetch a new one and log in again
		if ((nError == -1147 || nError == -172 || nError == -5110 || nError == -10017) && (ValtaBexApplication.isPhoneSMSLogin == 1)){
			// With no lock client, the local code -99999 replaces the server code.
			if (null == ValtaBexApplication.myLockClient) {
				nError =  -99999;
			}else {
				ArrayList<String> outTicket = new ArrayList<String>();
				outTicket.clear();
				// The ticket is requested for the user with the service name
				// "ARPForRalnoRiaUser". If this fails, its code becomes the result.
				nError = ValtaBexApplication.myLockClient.RequestGetLoginSSO(uid, "ARPForRalnoRiaUser", outTicket);
				if (nError == 0){
					// If the request succeeds but gives no ticket, the old ticket stays and login
					// is still tried again.
					if (outTicket.size() > 0){
						ValtaBexApplication.loginSSO.ssoARPForRalnoRiaUser = outTicket.get(0);
					}
					// The nested call runs its own retries, its own ticket refresh and its own
					// error log, and its code replaces this one. A second failure can therefore be
					// logged once by each level.
					nError = RequestLogin(uid, upass); // 重新登录
				}
			}
		}
		// Appended after any refresh, so the logged code is the one returned.
		sRequestLog += "error: " + nError + "\r\n";
		if(0 != nError) ValtaBexApplication.MyLogErrRsp(sRequestLog);

		return nError;
    }

}
