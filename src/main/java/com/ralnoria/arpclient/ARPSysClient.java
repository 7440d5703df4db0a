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
import android.util.Base64;
import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;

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

	private boolean mSSOReloginActive = false;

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
				    ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLoginSSO JsonResult received");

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
				    ValtaBexApplication.MyLog("mlog", "myu", "ARP RequestLogin JsonResult received");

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
		if ((nError == -1147 || nError == -172 || nError == -5110 || nError == -10017) && (ValtaBexApplication.isPhoneSMSLogin == 1) && !mSSOReloginActive){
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
					// The nested call runs its own retries and its own error log, but no further
					// ticket refresh, and its code replaces this one. A second failure can therefore be
					// logged once by each level.
					mSSOReloginActive = true;
					try {
						nError = RequestLogin(uid, upass); // 重新登录
					} finally {
						mSSOReloginActive = false;
					}
				}
			}
		}
		// Appended after any refresh, so the logged code is the one returned.
		sRequestLog += "error: " + nError + "\r\n";
		if(0 != nError) ValtaBexApplication.MyLogErrRsp(sRequestLog);

		return nError;
    }


/*
 * Talks to a user-system HTTP service to sign out and to look up service providers and their
 * service details, turning each call into an integer status code. Each public method builds a URL
 * from getUserSysUrl plus a command path and sends one request through the shared mHttpClient with
 * fixed timeouts. It reads a JSON body whose "result" field becomes the return value, and on
 * success it fills the caller's list. Transport failures map to negative codes (-10 for a non-200
 * reply or protocol error, -14 for IO), and only those two cause one repeat. Every attempt
 * releases its resources through close and passes its code to _ProcessResult, and a transcript of
 * URLs and bodies is logged when the final code is nonzero.
 */
    /**
     * Posts a signed logout form and returns the server's "result" value, or a negative local code
     * when signing, transport or parsing fails.
     */
    public int RequestLogout() {
        int result = 0;
        String cmdName = "/logout";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        // The repeat rule traced: retry starts at 1, and after the first attempt --retry gives 0,
        // so a -10 or -14 repeats once; after the second attempt it gives -1 and the loop ends. At
        // most two requests are sent, and the other methods use the same loop.
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // strResult is not reset per attempt, so after a repeat the transcript holds both URLs
            // and both bodies in order.
            strResult = strResult + urlstring;
            HttpPost httppost = new HttpPost(urlstring);
            httppost.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // Taken fresh on every attempt, so a repeated request carries a new timestamp and a
            // new signature.
            long timestamp = new Date().getTime();
            list.add(new BasicNameValuePair("timestamp", Long.toString(timestamp)));

            try{
                // The signature covers the timestamp's decimal string, keyed with mSecretKey
                // converted to bytes in the platform default charset.
                String signature = _compute_signature(Long.toString(timestamp), mSecretKey.getBytes());
                list.add(new BasicNameValuePair("signature", signature));
            }catch (InvalidKeyException e){
                // Both signing failures return at once, before any request, so they skip the
                // repeat, the _ProcessResult call and the error transcript log.
                result = -13;
                return result;
            }catch (NoSuchAlgorithmException e){
                result = -11;
                return result;
            }


            HttpEntity postEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                // Rendering the form entity to a string only feeds the transcript; the entity
                // itself is still attached and sent on the next line.
                strResult = strResult + "?" + EntityUtils.toString(entity) + "\r\n";
                httppost.setEntity(entity);
                // Allows 10 s to connect, 30 s between socket reads and 30 s to obtain a
                // connection from the client; exceeding one surfaces as an IOException, giving -14
                // and a repeat.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httppost.setConfig(requestConfig);

                response = mHttpClient.execute(httppost);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    // A missing or non-integer "result" throws JSONException, which becomes -15.
                    result = JsonResult.getInt("result");
                } else {
                    // The body of a non-200 reply is still read, for the transcript and the log,
                    // before the method settles on -10.
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient",strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                // A parse failure gets -15, which the loop condition does not repeat.
                result = -15;
            } finally {
                // Runs on every path, including when execute threw and postEntity and response are
                // still null.
                close(postEntity,httppost,response);
            }
            // Called once per attempt, so a failure that is repeated reaches it twice.
            _ProcessResult(result);
        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        // A final code of 0 logs nothing; any other code logs the whole transcript plus the
        // "error:" line.
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }

    /**
     * Fetches one provider's service details by company id and returns the server's result or a
     * negative local code. An entry is appended to context only when the result is 0 and
     * com_business_ctx is present and not JSON null; otherwise the list is left as it was.
     */
    public int QueryServiceProviderServiceInfo(int providerId, List<company_business_context> context) {
        int result = 0;
        String cmdName = "/query_service_provider_service_info";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // The int id is appended in decimal, so 42 gives "?company_id=42"; a GET request sends
            // no body.
            urlstring = urlstring + "?" + "company_id=" + providerId;
            strResult = strResult + urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring "+urlstring);
            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity postEntity = null;

            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpget.setConfig(requestConfig);

                response = mHttpClient.execute(httpget);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo JsonResult "+strResponseResult);
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    result = JsonResult.getInt("result");

                    // isNull is true both for an absent key and for an explicit JSON null, so a
                    // result of 0 without details still returns 0 with nothing added.
                    if(0 == result && JsonResult.isNull("com_business_ctx") == false){
                        JSONObject JsonObject = JsonResult.getJSONObject("com_business_ctx");
                        company_business_context compctx = new company_business_context();

                        // opt returns null only for an absent key, so each setter runs only for
                        // fields that are present, and absent fields keep the object's defaults. A
                        // present field of the wrong type makes its getter throw, which gives -15.
                        if(JsonObject.opt("company_ad") != null)
                            compctx.setCompany_ad(JsonObject.getString("company_ad"));
                        if(JsonObject.opt("company_id") != null)
                            compctx.setCompany_id(JsonObject.getInt("company_id"));
                        if(JsonObject.opt("company_introduction") != null)
                            compctx.setCompany_introduction(JsonObject.getString("company_introduction"));
                        if(JsonObject.opt("company_notice") != null)
                            compctx.setCompany_notice(JsonObject.getString("company_notice"));
                        if(JsonObject.opt("company_service_introduction") != null)
                            compctx.setCompany_service_introduction(JsonObject.getString("company_service_introduction"));
                        if(JsonObject.opt("company_service_linkman") != null)
                            compctx.setCompany_service_linkman(JsonObject.getString("company_service_linkman"));
                        if(JsonObject.opt("company_service_linkman_phonenumber") != null)
                            compctx.setCompany_service_linkman_phonenumber(JsonObject.getString("company_service_linkman_phonenumber"));
                        if(JsonObject.opt("company_service_price") != null)
                            compctx.setCompany_service_price(JsonObject.getString("company_service_price"));

                        // Reached only after every present field was read, so a parse failure
                        // never leaves a partial entry in context.
                        context.add(compctx);
                    }

                } else {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring "+strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                result = -15;
            } finally {
                close(postEntity,httpget,response);
            }
            _ProcessResult(result);

        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }


    /**
     * Looks up providers by city, province and country code and appends one company_info per
     * element of company_list to vcompinfo; it returns the server's result or a negative local
     * code.
     */
    public  int QueryARPServiceProvider(String areacode, String procode, String countrycode, List<company_info> vcompinfo){
        int result = 0;

        String cmdName = "/query_service_provider";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // The codes are joined into the query as given; for example "A", "B" and "C" give
            // "?city_code=A&province_code=B&country_code=C".
            urlstring = urlstring + "?" + "city_code="+ areacode +"&province_code="+ procode+"&country_code="+countrycode;
            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider urlstring "+urlstring);
            strResult = strResult + urlstring;
            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity postEntity = null;

            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpget.setConfig(requestConfig);

                response = mHttpClient.execute(httpget);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider JsonResult "+strResponseResult);
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    result = JsonResult.getInt("result");

                    if(0 == result){
                        // With a result of 0, a missing company_list throws and gives -15; an
                        // empty array returns 0 and adds nothing.
                        JSONArray JsonArray = JsonResult.getJSONArray("company_list");

                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject JsonObject = JsonArray.getJSONObject(i);

                            company_info info = new company_info();
                            // Every field is read with a throwing getter, so one missing or
                            // mistyped field in any element ends parsing with -15.
                            info.setCompany_address(JsonObject.getString("company_address"));
                            info.setCompany_business_sphere(JsonObject.getString("company_business_sphere"));
                            info.setCompany_email(JsonObject.getString("company_email"));
                            info.setCompany_employee_number(JsonObject.getInt("company_employee_number"));
                            // The establish time is read as a long and passed to Date, so it is
                            // taken as milliseconds since the epoch.
                            info.setCompany_establish_time(new Date(JsonObject.getLong("company_establish_time")));
                            info.setCompany_id(JsonObject.getInt("company_id"));
                            info.setCompany_linkman(JsonObject.getString("company_linkman"));
                            info.setCompany_name(JsonObject.getString("company_name"));
                            info.setCompany_phonenumber(JsonObject.getString("company_phonenumber"));
                            // Entries are added one at a time, so if a later element fails to
                            // parse, the earlier ones stay in vcompinfo while the method returns
                            // -15.
                            vcompinfo.add(info);
                        }
                    }

                } else {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    // Unlike the other methods, the non-200 branch logs the HTTP status code as
                    // well as the body.
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "result:" + strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                result = -15;
            } finally {
                close(postEntity,httpget,response);
            }
            _ProcessResult(result);

            // Logged after each attempt, so a repeated call produces two such lines.
            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider re "+result);

        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }

/*
 * Sends signed service-application requests to the user system and reads back application records
 * over HTTP, using a shared client and secret key. RequestApplyService posts a form whose
 * signature covers the field values and a timestamp in seconds. QueryUserServiceApplicationRecords
 * issues a GET and turns the JSON list into user_service_application objects added to the caller's
 * list. Both methods run the same loop: one attempt, plus one retry when the status is not 200 or
 * I/O fails. Each failure maps to a negative code, the response is released in finally, and the
 * request and response text is logged when the final code is not 0.
 */
	public int RequestApplyService(user_service_application app)
	{
		// Server "result" on success, otherwise a local code: -10 status or protocol, -11 and -13
		// signing, -12 encoding, -14 I/O, -15 JSON.
		int result = -1;
		// Collects the URL, form and response text of every attempt, so a retried call logs both
		// exchanges together.
		String bodystring = "";
		// The do-while runs at most twice: the first pass leaves this at 0, which still allows one
		// retry, and the second leaves it at -1.
		int maxRetryCount = 1; 
		do {
			CloseableHttpResponse response = null;

			HttpEntity entity = null;

			String urlstring = getUserSysUrl() + "/service_application";

			ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService urlstring " + urlstring);
			
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getCompany_id() " + app.getCompany_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getApplication_id() " + app.getApplication_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_id() " + app.getService_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_type() " + app.getService_type());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_id() " + app.getUser_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_name() " + app.getUser_name());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_phonenumber() " + app.getUser_phonenumber());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_address() " + app.getUser_address());
			
			HttpPost httprequest = new HttpPost(urlstring);
			httprequest.addHeader("Cookie", "HttpOnly");
			// Gets the encoded form and the response body appended below, which are logged only if
			// the call fails.
			bodystring += urlstring;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// One instant feeds both the timestamp field and the signed text, so they always
			// match.
			Date currenttime = new Date();
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(currenttime.getTime() / 1000)));
			params.add(new BasicNameValuePair("company_id", Integer.toString(app.getCompany_id())));
			params.add(new BasicNameValuePair("service_id", app.getService_id()));
			params.add(new BasicNameValuePair("service_type", String.valueOf(app.getService_type())));
			params.add(new BasicNameValuePair("user_name", app.getUser_name()));
			params.add(new BasicNameValuePair("user_phonenumber", app.getUser_phonenumber()));
			params.add(new BasicNameValuePair("user_address", app.getUser_address()));

			// The values are joined in this fixed order with no separators, then the timestamp is
			// added. For example, company 7, service "s1", type 2, name "A", phone "5", address
			// "X" and 123456789 ms give "7s12A5X123456".
			String dataToBeSigned = "";
			dataToBeSigned += String.valueOf(app.getCompany_id());
			dataToBeSigned += app.getService_id();
			dataToBeSigned += String.valueOf(app.getService_type());
			dataToBeSigned += app.getUser_name();
			dataToBeSigned += app.getUser_phonenumber();
			dataToBeSigned += app.getUser_address();
			
			dataToBeSigned += Long.toString(currenttime.getTime() / 1000);
			String signature;
			try {
				signature = _compute_signature(dataToBeSigned,
						mSecretKey.getBytes());
			} catch (InvalidKeyException e2) {
				// Returns at once, bypassing the retry loop, _ProcessResult and the error log.
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				return -11;
			}
			params.add(new BasicNameValuePair("signature", signature));
			try {
				UrlEncodedFormEntity entitya = null;
				// The form is encoded once, so it can be read for the log and still be sent as the
				// body.
				entitya = new UrlEncodedFormEntity(params, "UTF-8");
				bodystring += "?" + EntityUtils.toString(entitya) + "\r\n";
				httprequest.setEntity(entitya);

				// Allows 10 s to connect, 30 s between socket reads, and 30 s to lease a pooled
				// connection.
				RequestConfig localConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();

				httprequest.setConfig(localConfig);
				response = mHttpClient.execute(httprequest);
				if (200 == response.getStatusLine().getStatusCode()) {

					entity = response.getEntity();
					String JsonStr = EntityUtils.toString(entity);
					bodystring += JsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService JsonResult " + JsonStr);
					JSONObject res = new JSONObject(JsonStr);
					// Only a 200 reply is parsed, and the server's own code becomes the return
					// value, including any non-zero failure it reports.
					result = res.getInt("result");

				} else {
					entity = response.getEntity();
					bodystring += EntityUtils.toString(entity) + "\r\n";
					// Any status other than 200 counts as -10, so it is retried.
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

			} finally {
				// Runs on every path that reaches the request, so each attempt frees its response
				// before a retry starts.
				close(entity, httprequest, response);
			}
			// Receives every attempt's code, including a failure that will be retried.
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService re " + result);
			maxRetryCount--;
			// retry only on a bad HTTP status or an I/O failure
		} while ((maxRetryCount >= 0)
				&& ((result == -10) || (result == -14)));
		bodystring += "error: " + result + "\r\n";

		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(bodystring);

		return result;
		
	}
	
	/**
	 * A null company_id sends the request without a filter. Parsed records are appended to info,
	 * which is never cleared first.
	 */
	public int QueryUserServiceApplicationRecords(Integer company_id,
			List<user_service_application> info) {

		int result = -1;
		int maxRetryCount = 1;

		String bodystring = "";

		do {
			CloseableHttpResponse response = null;
			HttpEntity entity = null;

			String urlstring = getUserSysUrl() + "/get_application_records";
			
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords urlstring " + urlstring);
			
			// A null value omits the query string entirely, rather than sending an empty value.
			if(company_id != null)
				urlstring = urlstring + "?" + "company_id=" + company_id;
			
			bodystring += urlstring;

			HttpGet httprequest = new HttpGet(urlstring);
			httprequest.addHeader("Cookie", "HttpOnly");
			try {
				RequestConfig localConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();

				httprequest.setConfig(localConfig);

				response = mHttpClient.execute(httprequest);
				if (200 == response.getStatusLine().getStatusCode()) {
					entity = response.getEntity();

					String JsonStr = EntityUtils.toString(entity);

					bodystring += JsonStr + "\r\n";
					
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonStr);
					
					JSONObject res = new JSONObject(JsonStr);
					result = res.getInt("result");
					// Records are read only when the server reports 0. For any other code, info is
					// left untouched.
					if (result == 0) {
						JSONArray ServiceApplicationArray = res
								.getJSONArray("app_record_list");
						for (int i = 0; i < ServiceApplicationArray.length(); ++i) {
							JSONObject tmp = ServiceApplicationArray
									.getJSONObject(i);
							user_service_application t = new user_service_application();
							t.setApplication_id(tmp.getLong("application_id"));
							
							// The number is taken as milliseconds since the epoch, unlike the
							// seconds timestamp sent by RequestApplyService.
							t.setApplication_time(new Date(tmp.getLong("application_time")));
							
							// A missing or JSON-null backup becomes an empty string, so callers
							// never see null here.
							if(tmp.isNull("backup"))
								t.setBackup("");
							else
								t.setBackup(tmp.getString("backup"));
							
							t.setCompany_id(tmp.getInt("company_id"));
							
							t.setService_id(tmp.getString("service_id"));
							
							t.setService_type(tmp.getInt("service_type"));
							
							t.setStatus_code(tmp.getInt("status_code"));
							
							
							// Without a usable company object or company_name, t.company_name
							// keeps whatever value a new object starts with.
							if(!tmp.isNull("company"))   
							{
								JSONObject tmpCompany = tmp.getJSONObject("company");
								if(tmpCompany == null)
								{
									ValtaBexApplication.MyLog("e", "myu", "null tmpCompany");
								}
								else if(tmpCompany.isNull("company_name"))
								{
									ValtaBexApplication.MyLog("e", "myu", "null company_name");
								}
								else
								{								
									t.company_name = tmpCompany.getString("company_name");
									ValtaBexApplication.MyLog("e", "myu", "set info.company_name " + t.company_name);
								}									
							}
							else
								ValtaBexApplication.MyLog("e", "myu", "null company");
							
							ValtaBexApplication.MyLog("e", "myu", "info.company_name " + t.company_name);
							
							// Records are added one by one, so a JSONException later in the array
							// leaves the earlier records in info while returning -15.
							info.add(t);
						}
					}
				} else {
					entity = response.getEntity();
					String JsonStr = EntityUtils.toString(entity);

					bodystring += JsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonStr);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:"
							+ response.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:"
							+ JsonStr);
					// A status other than 200 is retried once. A retry that then returns 0 appends
					// records after any left by the first attempt.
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

			} finally {
				close(entity, httprequest, response);

			}
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords re " + result);
			
			maxRetryCount--;
			// retry only on a bad HTTP status or an I/O failure
		} while ((maxRetryCount >= 0)
				&& ((result == -10) || (result == -14)));
		bodystring += "error: " + result + "\r\n";

		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(bodystring);

		return result;
		
	}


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


/*
 * Fetches user service contexts from the user system over HTTP GET and parses the JSON reply into
 * user_info_extra entries, each optionally carrying a company_info. QueryUserContext builds the
 * URL, runs it through mHttpClient, turns the outcome into a numeric code (0 on success, negative
 * on failure), hands that code to _ProcessResult, and retries once on transport failures. The
 * request string gathers the URL and bodies from every attempt and is written to the error log
 * only when the final code is nonzero.
 */
	
	/*
	 * 查询用户信息
	 */
	public int QueryUserContext(Integer company_id, List<user_info_extra> result)
	{
		int ret = 0;
		String request = "", response = "";
		// With maxRetry at 1, the loop check decrements it to 0 after the first pass, which allows
		// one more, and to -1 after the second, so at most two attempts run.
		int maxRetry = 1;
		
		do
		{		
			String baseUrl = this.getUserSysUrl() + "/get_user_service_context";
			// The current time in milliseconds makes each request URL differ from the last;
			// company_id is added only when non-null.
			String urlstring = baseUrl + "?ts=" + (new Date()).getTime();
			if (company_id != null)
			{
				urlstring += "&company_id=" + company_id;
			}
			
			request += urlstring;				
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext urlstring" + urlstring);
	
			HttpGet get = new HttpGet(urlstring);
			get.addHeader("Cookie","HttpOnly");
			
			HttpEntity entity = null;
			CloseableHttpResponse httpResponse = null;
			
			try {	
				// Socket reads and connection-pool waits get 30 s each, and connection setup gets
				// 10 s.
				get.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());			
				
				httpResponse = mHttpClient.execute(get);
				if(200 == httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					response = EntityUtils.toString(entity);
					request += response + "\r\n";
					
					// Log		
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext JsonResult" + response);
					
					// Parse Result
					JSONObject jsonResult = new JSONObject(response);
					// A nonzero result from the server is returned as it is and never retried,
					// since it is neither -10 nor -14.
					ret = jsonResult.getInt("result");
					if (ret == 0)
					{
						JSONArray context = jsonResult.getJSONArray("user_service_context");
						for(int i=0; i<context.length(); i ++)
						{
							JSONObject objectContext = context.getJSONObject(i);
							user_info_extra ui = new user_info_extra();
							
							ui.setAddress(objectContext.getString("address"));
							// isNull is true for a missing key and for JSON null, so these
							// optional fields become empty strings. Required fields read with
							// getString or getInt throw JSONException and end the attempt with
							// -15, and entries already added stay in the list.
							if (!objectContext.isNull("backup"))
								ui.setBackup(objectContext.getString("backup"));
							else
								ui.setBackup("");
								
							if (!objectContext.isNull("city"))
								ui.setCity(objectContext.getString("city"));
							else
								ui.setCity("");
							
							ui.setCompany_id(objectContext.getInt("company_id"));
							if (!objectContext.isNull("contact"))
								ui.setContact(objectContext.getString("contact"));
							else
								ui.setContact("");
							
							if (!objectContext.isNull("district"))
								ui.setDistrict(objectContext.getString("district"));
							else
								ui.setDistrict("");
							
							// The server value is taken as milliseconds since the epoch.
							ui.setExpiration_date(new Date(objectContext.getLong("expiration_date")));
							if (!objectContext.isNull("hijackcode"))
								ui.setHijackcode(objectContext.getString("hijackcode"));
							else
								ui.setHijackcode("");
							
							if (!objectContext.isNull("pincode"))
								ui.setPincode(objectContext.getString("pincode"));
							else
								ui.setPincode("");
							
							ui.setService_id(objectContext.getString("service_id"));
							ui.setService_limit(objectContext.getString("service_limit"));
							ui.setService_status(objectContext.getInt("service_status"));
							
							if (!objectContext.isNull("user_email"))
								ui.setUser_email(objectContext.getString("user_email"));
							else
								ui.setUser_email("");
							
							ui.setUser_id(objectContext.getString("user_id"));
							ui.setUser_name(objectContext.getString("user_name"));
							ui.setUser_phonenumber(objectContext.getString("user_phonenumber"));
							
							if (!objectContext.isNull("zipcode"))
								ui.setZipcode(objectContext.getString("zipcode"));
							else
								ui.setZipcode("");
							
							// service_company
							if (!objectContext.isNull("service_company"))
							{
								JSONObject objectCompany = objectContext.getJSONObject("service_company");
								company_info ci = new company_info();
								ci.setCompany_id(objectCompany.getInt("company_id"));
								ci.setCompany_name(objectCompany.getString("company_name"));
								ci.setCompany_phonenumber(objectCompany.getString("company_phonenumber"));
								ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext company_phonenumber " + objectCompany.getString("company_phonenumber"));
								
								ui.setService_company(ci);
							}
							
							result.add(ui);
						}
					}
				}
				else
				{
					// Non-200 status: the body is still read and logged, then the request may be retried
					entity = httpResponse.getEntity();
					response = EntityUtils.toString(entity);
					request += response + "\r\n";
					
					ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "status:"+ httpResponse.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "result:"+ response);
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
			} finally {
				close(entity, get, httpResponse);
			}	
			
			// 处理返回值
			this._ProcessResult(ret);
			
		}while(--maxRetry >= 0 &&  (ret == -10 || ret == -14));
		
		request += "error: " + ret + "\r\n";
		// Successful calls leave nothing in the error log.
		if (ret != 0)
		{
			ValtaBexApplication.MyLogErrRsp(request);
		}
		
		return ret;
	}

/*
 * Sends three kinds of signed form posts (adding a service device, deleting one, and updating a
 * user's service context) to the address from getUserSysUrl, and turns each reply into an int
 * code. Each method builds the form fields and signs a concatenation of their values plus a
 * seconds timestamp with mSecretKey through _compute_signature. It then posts through the shared
 * mHttpClient with fixed timeouts and reads the integer "result" from a JSON reply. Local failures
 * map to negative codes, every attempt's code goes to _ProcessResult, and a non-zero final code
 * sends the collected request and reply text to MyLogErrRsp. mSecretKey and mHttpClient must be
 * set before any request method runs.
 */
/**
 * Return codes shared by the methods: 0 is treated as success and -10 is a non-200 status or
 * protocol error. -11 is a missing algorithm, -12 an unsupported form encoding, -13 a key or other
 * signing failure, -14 an I/O error and -15 a reply that is not JSON or lacks "result". Any other
 * value comes straight from the server's "result" field.
 */

    /**
     * Posts the device's id, alias and company id and returns the reply code, making at most two
     * attempts.
     */
    public int RequestAddServiceDevice(ARDeviceInfo deviceInfo)
    {
        String logString = "";
        // With retry at 1, the loop condition predecrements it to 0 after the first pass, so a -10
        // or -14 repeats once. After the second pass it reaches -1 and the loop ends, giving at
        // most two attempts.
        int retry = 1;
        int BaseResult;
        do
        {

            String URL_add_device = getUserSysUrl() + "/add_service_device";
            String url_str = URL_add_device;
            // logString collects the URL, form body and reply of every attempt, so the error log
            // written after a retry shows both attempts.
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " + url_str);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String device_id = deviceInfo.getDevice_id();
            String device_alias = deviceInfo.getDevice_alias();
            String company_id = String.valueOf(deviceInfo.getCompany_id());


            // The signed message is the bare concatenation device_id + alias + company_id +
            // timestamp; for example "D1", "cam", 7 and 12345 seconds give "D1cam712345". There
            // are no separators, so reordering the pieces changes the signature.
            String msg = device_id + device_alias + company_id + Long.toString(d.getTime() / 1000);
            // The message and the timestamp field both divide the same Date by 1000, so they
            // always carry the same whole-second value; for example 12345678 ms gives "12345".
            String timestamp = Long.toString(d.getTime() / 1000);

            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            nvps.add(new BasicNameValuePair("device_id", device_id));
            nvps.add(new BasicNameValuePair("device_name", device_alias));
            nvps.add(new BasicNameValuePair("company_id", company_id));

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " + url_str + " " + device_id + " " + device_alias + " " + company_id);

            String sig = null;

            try {
                // Any exception from signing ends the method at once with a code, without sending
                // and without a retry. A NoSuchAlgorithmException gives -11, and everything else
                // gives -13.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            } catch (Exception e) {
                return -13;
            }
            // the request is not sent when no signature could be computed
            if (sig == null) {
                return -13;
            }
            nvps.add(new BasicNameValuePair("signature", sig));
            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                // The form body is read into the log before it is sent. UrlEncodedFormEntity holds
                // its content in memory, so reading it here does not consume what setEntity then
                // sends.
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                // Connecting waits up to 10 seconds, each socket read up to 30 seconds, and
                // getting a connection from the client's pool up to 30 seconds.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                // A non-200 reply is still read and logged, but its body is not parsed and the
                // code becomes -10, which lets the loop retry.
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    // getInt throws JSONException when "result" is missing or not numeric, and
                    // that lands in the -15 branch.
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                // Runs on success and after every exception; entity and response are still null
                // when execute itself failed.
                close(entity, httpPost, response);
            }
            // Called after every attempt, including one that is about to be retried.
            _ProcessResult(result);
            BaseResult = result;
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        // "error: " is appended even on success, but the log is written only when the final code
        // is not 0.
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }

    /**
     * Posts a device id and company id for removal, using the same two-attempt loop, codes and
     * logging as RequestAddServiceDevice.
     */
    public int RequestDeleteServiceDevice(int company_id, String device_id)
    {
        String logString="";
        int retry=1;
        int BaseResult;
        do
        {
            String URL_add_device = getUserSysUrl() + "/del_service_device";
            String url_str = URL_add_device;
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice urlstring " + url_str + " " + company_id + " " + device_id);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String timestamp = Long.toString(d.getTime() /1000);
            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // The signed message is device_id, then company_id, then seconds; for example "D1", 7
            // and 12345 give "D1712345". The timestamp field comes first in the form, since form
            // order and signature order are built separately.
            String msg = device_id + company_id + Long.toString(d.getTime() /1000);
            nvps.add(new BasicNameValuePair("device_id", device_id));
            nvps.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            String sig = null;
            // Only InvalidKeyException and NoSuchAlgorithmException are mapped here, to -13 and
            // -11; both return at once without sending.
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", sig));

            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(result);
            BaseResult = result;
            // Logs the code of each attempt, so a retried request shows two lines.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice re" + BaseResult);
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }

    /**
     * Posts the user's address and contact fields for the company id held in user_extra, using the
     * same two-attempt loop, codes and logging as the other requests.
     */
    public int RequestUpdateUserServiceContext(user_info_extra user_extra)
    {
        String logString="";
        int retry=1;
        int BaseResult;
        do
        {
            String URL_add_device = getUserSysUrl() + "/update_user_service_context";
            String url_str = URL_add_device;
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext urlstring " + url_str);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String address = user_extra.getAddress();
            String city = user_extra.getCity();
            String district = user_extra.getDistrict();
            String contact = user_extra.getContact();
            String hijackcode = user_extra.getHijackcode();
            String pincode = user_extra.getPincode();
            String user_email = user_extra.getUser_email();
            String user_name = user_extra.getUser_name();
            String user_phonenumber = user_extra.getUser_phonenumber();

            // Every field, and later the message, its bytes and the signature, is logged at level
            // "e" on each attempt.
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext address " + address);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext city " + city);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext district " + district);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext contact " + contact);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext hijackcode " + hijackcode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext pincode " + pincode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_email " + user_email);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_name " + user_name);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_phonenumber " + user_phonenumber);

            // The signature order is company id, address, city, district, contact, hijackcode,
            // pincode, user_name, user_email, phone number and seconds. Here user_name comes
            // before user_email, although the form lists user_email first. A null field becomes
            // the text "null" in this concatenation.
            String msg = user_extra.getCompany_id() + address + city + district + contact + hijackcode + pincode + user_name + user_email + user_phonenumber + Long.toString(d.getTime() / 1000);
            String timestamp = Long.toString(d.getTime() / 1000);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msg " + msg);
            // Logs the message one byte per line in the platform default charset, encoding msg
            // again on every check and every access.
            for(int i=0; i<msg.getBytes().length;i++)
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msgi " + msg.getBytes()[i]);


            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // company_id is an object here and is turned into text with toString, while the
            // message above takes its string form through concatenation.
            nvps.add(new BasicNameValuePair("company_id", user_extra.getCompany_id().toString()));
            nvps.add(new BasicNameValuePair("address", address));
            nvps.add(new BasicNameValuePair("city", city));
            nvps.add(new BasicNameValuePair("district", district));
            nvps.add(new BasicNameValuePair("contact", contact));
            nvps.add(new BasicNameValuePair("hijackcode", hijackcode));
            nvps.add(new BasicNameValuePair("pincode", pincode));
            nvps.add(new BasicNameValuePair("user_email", user_email));
            nvps.add(new BasicNameValuePair("user_name", user_name));
            nvps.add(new BasicNameValuePair("user_phonenumber", user_phonenumber));

            String sig = null;


            try {
                // Runs before the form is encoded; a failure here returns at once with -13 or -11
                // and skips the retry loop.
                sig = _compute_signature(msg, mSecretKey.getBytes());
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext sig " + sig);
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", sig));

            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                // As in the other methods, a non-200 status gives -10 whatever the body says.
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }
            _ProcessResult(result);
            BaseResult = result;
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }

/*
 * Wraps two calls to the user-system HTTP service: a GET that lists service devices with up to
 * three alarm contacts each, and a signed form POST that removes a device authorization. Both
 * methods share one pattern. They build the request with fixed timeouts, run it on the shared
 * mHttpClient and map the outcome to an integer code, 0 for success and negative for local
 * failures. They release resources in finally and pass the code to _ProcessResult. Each tries at
 * most twice, repeating only on -10 or -14, and collects the URL and bodies into a log sent to
 * MyLogErrRsp when the final code is not 0.
 */

    /**
     * Appends to deviceList rather than replacing its contents, so the caller supplies the list to
     * fill; returns the server's result code or a negative local code.
     */
    public int RequestQueryServiceDevice(Integer company_id, List<ARDeviceInfo> deviceList, String device_id) {
        String log = "";
        int ret = -1;
        // The loop condition decrements count before testing it: after the first pass it becomes 0
        // and a retry is allowed, after the second it becomes -1 and the loop ends, so at most two
        // requests are sent.
        int count = 1;
        String result = null;

        do {
            String urlstring = getUserSysUrl() + "/get_service_device";
            // Each query parameter is appended only when its argument is not null.
            if ( null != company_id ) {
                urlstring = urlstring + "?company_id=" + company_id;
            }
            if ( null != device_id ) {
                urlstring = urlstring + (null != company_id ? "&" : "?") + "device_id=" + device_id;
            }
            // The log keeps growing across both attempts, so a failed retry reports both URLs and
            // both bodies.
            log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice urlstring " + urlstring);

            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            HttpGet request = new HttpGet(urlstring);
            request.addHeader("Cookie", "HttpOnly");
            try {
                // Connecting is capped at 10 seconds, and reading the socket and waiting for a
                // pooled connection at 30 seconds each, so one attempt, and more so a retried
                // call, can block for a long time.
                request.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                response = mHttpClient.execute(request);
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + result);
                    JSONObject jsonObject = new JSONObject(result);

                    // A missing or non-integer result key throws JSONException and yields -15;
                    // only result 0 leads to parsing the device list, and any other server code is
                    // returned as is without a retry.
                    ret = jsonObject.getInt("result");
                    if (ret == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ardevice_list");
                        // A required key missing from any entry throws JSONException out of this
                        // loop, so devices added before it stay in deviceList while ret becomes
                        // -15.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ARDeviceInfo dev = new ARDeviceInfo();
                            dev.setCompany_id(obj.getInt("company_id"));
                            dev.setDevice_alias(obj.getString("device_alias"));
                            dev.setDevice_id(obj.getString("device_id"));
                            dev.setUser_id(obj.getString("user_id"));
                            try {
                                // device_service_context holds a JSON document encoded as a
                                // string, so its value is parsed a second time into its own
                                // object.
                                if (obj.opt("device_service_context") != null) {
                                    String context = obj.getString("device_service_context");
                                    if (context != null) {
                                        JSONObject c = new JSONObject(context);
                                        JSONArray contact = c.getJSONArray("alarm_contact");
                                        for (int j = 0; j < contact.length(); j++) {
                                            JSONObject objObject = contact.getJSONObject(j);
                                            if (objObject != null) {
                                                String tmpContact = objObject.getString("call_number");
                                                String tmpPerson = objObject.getString("call_person_name");
                                                ValtaBexApplication.MyLog("mlog", "myu", "tmpCallNumber " + tmpContact);
                                                ValtaBexApplication.MyLog("mlog", "myu", "tmpCallPerson " + tmpPerson);
                                                // Contacts fill slots 1 to 3 by position; a fourth
                                                // or later entry is read and logged but not stored
                                                // on the device.
                                                if (j == 0) {
                                                    dev.contact1 = tmpContact;
                                                    dev.contactName1 = tmpPerson;
                                                }
                                                if (j == 1) {
                                                    dev.contact2 = tmpContact;
                                                    dev.contactName2 = tmpPerson;
                                                }
                                                if (j == 2) {
                                                    dev.contact3 = tmpContact;
                                                    dev.contactName3 = tmpPerson;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch ( Exception e ) {
                                // the alarm contact context is optional; keep the device without it
                            }

                            // Reached even if contact parsing failed midway, since that failure is
                            // caught above; contacts set before the failure are kept.
                            deviceList.add(dev);
                        }
                    }
                } else {
                    // The body of a non-200 response is still read so it can be logged; the code
                    // -10 permits one retry.
                    entity = response.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + strResult);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + strResult);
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
            } finally {
                // Runs after every attempt whatever the outcome, before the code is passed on.
                close(entity, request, response);
            }
            // Called on every attempt, including one that will be retried, so it can receive -10
            // or -14 twice in one call.
            _ProcessResult(ret);
            ValtaBexApplication.MyLog("mlog","myu", "RequestQueryServiceDevice re " + ret);
        } while (--count >= 0 && (ret == -10 || ret == -14));

        // Only a final non-zero code sends the accumulated log to MyLogErrRsp.
        if ( ret != 0 ){
            log += "error: " + ret + "\r\n";
            ValtaBexApplication.MyLogErrRsp(log);
        }

        return ret;
    }

    /**
     * company_id is an int here, so it is always sent and signed, unlike the optional query
     * parameter of the GET.
     */
    public int RequestDeleteDeviceAuthorization(int company_id, String device_id, String func, String event) {
        String log = "";
        int ret = -1;
        int count = 1;
        String result = null;

        do {
            String urlstring = getUserSysUrl() + "/del_authorization_to_device";
            log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization urlstring " + urlstring);

            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Date date = new Date();
            // Built fresh on each attempt, so a retry carries a new timestamp and a new signature.
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime() / 1000)));

            // The timestamp is Unix seconds from the same Date as the field above, so the sent and
            // signed values agree. The signed string is the plain concatenation of device_id,
            // company_id, mUserID, func, event and timestamp without separators; for D1, 7, u, f,
            // e and 1000 it is D17ufe1000.
            String sig = device_id + company_id + mUserID + func + event + Long.toString(date.getTime() / 1000);
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            params.add(new BasicNameValuePair("func", func));
            params.add(new BasicNameValuePair("event", event));

            String signature = null;
            try {
                // A key or algorithm failure returns at once with -13 or -11, skipping the retry,
                // _ProcessResult and the error log.
                signature = _compute_signature(sig, mSecretKey.getBytes());
            } catch (InvalidKeyException e1) {
                return -13;
            } catch (NoSuchAlgorithmException e1) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", signature));
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it into the log here still leaves
                // it usable as the request body.
                log += "?" + EntityUtils.toString(urlEntity) + "\r\n";
                request.setEntity(urlEntity);

                request.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                response = mHttpClient.execute(request);
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Any server result, including a non-zero refusal, is returned unchanged and
                    // does not trigger a retry.
                    ret = jsonObject.getInt("result");
                } else {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + result);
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
            } finally {
                // Runs after every attempt, including one ended by an exception, before
                // _ProcessResult sees the code.
                close(entity, request, response);
            }
            _ProcessResult(ret);
            ValtaBexApplication.MyLog("mlog","myu", "RequestDeleteDeviceAuthorization re " + ret);
        } while (--count >= 0 && (ret == -10 || ret == -14));

        if ( ret != 0 ) {
            log += "error: " + ret + "\r\n";
            ValtaBexApplication.MyLogErrRsp(log);
        }

        return ret;
    }

/*
 * Signs and sends requests to a user-system HTTP service: a form POST that grants a device an
 * authorization for a func/event pair, and a GET that saves a device's alarm recording to a local
 * file. Each method builds a message from its request values plus a seconds timestamp, signs it
 * with the secret key through _compute_signature, sends it through the shared client, turns the
 * outcome into an integer code, passes that code to _ProcessResult and retries on network-style
 * failures. The client, user ID and secret key fields are shared by both methods and must be set
 * before either one is called.
 */
    //-14:network exception

    //-12: encoding form entity err

    //0:function run ok
	
	
	
	/**
	 * Returns 0 on success, the server's "result" field on a 200 reply, or a negative local code:
	 * -10 for a non-200 status or protocol error, -11 or -13 for signing failures, -12 for
	 * encoding, -14 for I/O and -15 for an unparseable JSON body.
	 */
	public int RequestAddDeviceAuthorization(int company_id, String device_id, String func, String event){
		String log_str = "";
    	String retlog = "";
    	int ret = 0;
    	// With cnt starting at 1, the loop runs at most twice: the first check lowers cnt to 0 and
    	// passes, and the second lowers it to -1 and stops.
    	int cnt = 1;
		do{
	    	String urlstring = getUserSysUrl() + "/add_authorization_to_device";
	    	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization urlstring "+urlstring);
	    	// log_str keeps growing across attempts, so the error log holds every URL, form body
	    	// and reply that was tried.
	    	log_str += urlstring;
	    	
	        HttpPost httpost = new HttpPost(urlstring);
	        httpost.addHeader("Cookie", "HttpOnly");
	        
	        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        // One Date supplies both the sent timestamp and the signed one, so the two always
	        // match; for example, 12345 ms becomes "12" in both.
	        Date date = new Date();
	        nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime()/1000)));

	        // Values are joined with no separators in a fixed order that differs from the form
	        // order, so the message is device_id, company_id, user ID, func, event, then
	        // timestamp.
	        String msi = device_id + company_id + mUserID + func+ event +Long.toString(date.getTime()/1000);
	        
	        nvps.add(new BasicNameValuePair("device_id", device_id));
	        nvps.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
	        
	        nvps.add(new BasicNameValuePair("func", func));
	        nvps.add(new BasicNameValuePair("event", event));
	        
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization device_id "+device_id);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization company_id "+company_id);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization func "+func);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization event "+event);

	        		
	        String signature = null;
	        try {
	        	// On a key or algorithm failure the method returns at once, skipping close,
	        	// _ProcessResult, retries and the error log.
	        	signature =  _compute_signature(msi,mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	        	ret = -13;
	        	return ret; 
	        } catch (NoSuchAlgorithmException e) {
	        	ret = -11;
	        	return ret; 
	        }
	        nvps.add(new BasicNameValuePair("signature",signature));
	        
            HttpEntity http_entity = null;
            CloseableHttpResponse response = null;
            try {
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,"UTF-8");

                ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization entity "+EntityUtils.toString(entity));
                log_str += "?"+EntityUtils.toString(entity)+"\r\n";

                httpost.setEntity(entity);
                
				// Allows up to 10 s to connect, 30 s between socket reads and 30 s to lease a
				// pooled connection.
				httpost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());

                response = mHttpClient.execute(httpost);
                
                
                // A non-200 body is only logged; the code is always -10 here, whatever the body
                // says.
                if(200 != response.getStatusLine().getStatusCode()){
                    http_entity = response.getEntity();
                    String strresult = EntityUtils.toString(http_entity);
                    log_str += strresult+"\r\n";
                	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization JsonResult "+strresult);

                    ret = -10;

                }else{

                    http_entity = response.getEntity();
                    String strresult = EntityUtils.toString(http_entity);
                    log_str += strresult+"\r\n";
                	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization JsonResult "+strresult);
                    JSONObject JsonResult = null;
                    try {
                        JsonResult = new JSONObject(strresult);
                        // The server's own "result" value becomes the return code, so a non-zero
                        // value from it is not retried unless it is -10 or -14.
                        ret = JsonResult.getInt("result");
                    } catch (JSONException e) {

                        e.printStackTrace();
                        ret = -15;
                        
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
            	
            	ret=-14;
            }            
            finally{
            	// Runs on every path after the request is built, including exceptions, so the
            	// entity, request and response are released before any retry.
            	close(http_entity,httpost,response);
        	   
            }
            
    		_ProcessResult(ret); 
    		
        	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization re "+ret);
	        
	    }while((--cnt>=0) && ((ret == -10) || (ret == -14)) );
		
		retlog = log_str+"error: "+ret+"\r\n";
    	// Only a non-zero final code sends the collected log, ending with "error: <code>", to the
    	// error-response log.
    	if(ret != 0){
    		ValtaBexApplication.MyLogErrRsp(retlog);
    	}		            

    	return ret;

    }

	
	
	//result:0 ok, otherwise an error code
    public int RequestDownloadAlarmFile(String device_id, Long module_id, Date alarm_time, String rec_type, String path)
    {
        int ret = 0;
        String log_str = "";
    	String retlog = "";
        // With cnt at 2 and lowered once per pass, the request is tried at most three times.
        int cnt = 2;
        do{
	        String urlstring = getUserSysUrl() + "/download_user_device_record";
	        Date date = new Date();
	        // The message joins device_id, module_id, alarm time in seconds, rec_type and the
	        // current timestamp with no separators; a null module_id appears as "null".
	        String msi = device_id + (module_id) + alarm_time.getTime()/1000 + rec_type+ Long.toString(date.getTime()/1000);
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile msg "+msi);
	        String signature = null;
	        try {
	        	signature =  _compute_signature(msi,mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	        	ret = -13;
	        	return ret; 
	        } catch (NoSuchAlgorithmException e) {
	        	ret = -11;
	        	return ret; 
	        }
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile sig "+signature);
	        try {
				// Only the signature is URL-encoded; the other values go into the query exactly as
				// given, so they must already be URL-safe.
				urlstring += "?alarm_time="+ Long.toString(alarm_time.getTime()/1000)+
	        		"&device_id=" + (device_id)+ 
	        		"&module_id=" + (module_id)+
	        	 	"&rec_type=" + (rec_type)+
	        	 	"&timestamp=" + Long.toString(date.getTime()/1000)+ 
			        "&signature=" + URLEncoder.encode(signature, "utf-8");
			} catch (Exception e) {
			}
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile urlstring "+urlstring +" "+device_id+" "
	        		+(module_id)+" "+alarm_time.toLocaleString()+" "+Long.toString(alarm_time.getTime()/1000));
	        
	        log_str += urlstring;
	        
	        HttpGet httpget = new HttpGet(urlstring);
	        httpget.addHeader("Cookie", "HttpOnly");
	        
	        HttpEntity http_entity = null;
	        CloseableHttpResponse response = null;
	        try {
				httpget.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
	
	        	response = mHttpClient.execute(httpget);
	        	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
	
	            Header allHeader[] = response.getAllHeaders();
	            ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile allHeader"+ allHeader);
	            ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile allHeader.length"+ allHeader.length);

	            int result=0;
	            for (int j = 0; j < allHeader.length; j++) {
	            	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile header "+j+" "+allHeader[j].getName()+":"+allHeader[j].getValue());
	            	// Matching uses contains, so any header whose name includes X-LC-RESULT
	            	// counts, and the last match wins.
	            	if (allHeader[j].getName().contains("X-LC-RESULT")) {
	                    ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile X-LC-RESULT "+ Integer.valueOf(allHeader[j].getValue()));
	            		result =  Integer.valueOf(allHeader[j].getValue());
	            	}
	            }
	            
	            if(200 != response.getStatusLine().getStatusCode()){
	            	// A non-200 reply returns the header's result code, or -10 when the header was
	            	// missing or zero.
	            	ret = result;
	            	if(ret == 0) ret = -10;
	            	http_entity = response.getEntity();
	                String strresult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile JsonResult.length() "+ strresult.length());
	                log_str += strresult+"\r\n";
	            	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile JsonResult "+strresult);
	           	
	            }else if(0 != result){
	            	// status 200 with a non-zero X-LC-RESULT: nothing is downloaded, the header's code is returned
	            	ret = result;
	            }else{
	            	
	            	http_entity = response.getEntity();
	
	                    ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile http_entity.getContentLength() "+ http_entity.getContentLength());
	                  
	                    InputStream is = http_entity.getContent();
	                    
	                    // Opens with append set to false, so an existing file at path is
	                    // overwritten.
	                    FileOutputStream os = new FileOutputStream(path, false);
	                    try {
	                    int len = 0;
	                    int totalRead=0;
	                    byte[] buf = new byte[1024];
	                    // Copies the body in 1024-byte chunks until read returns -1.
	                    while ((len = is.read(buf)) != -1) {
	                    	os.write(buf, 0, len);
	                    	totalRead += len;
	                        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile totalRead "+totalRead);
	                    }
	                    ret = 0;
	                    is.close();
	                    } finally {
	                    os.close();
	                    }
	            }
	            	
	        } catch (UnsupportedEncodingException e) {
	           
	        	e.printStackTrace();
	        	ret = -12;

	        } catch (ClientProtocolException e) {
	        	
	        	e.printStackTrace();
	        	ret = -10;

	        } catch (IOException e) {
	        	
	        	ret=-14;
	        	e.printStackTrace();

	        }            
	        finally{
	        	close(http_entity,httpget,response);
	    	   
	        }
			_ProcessResult(ret); 
			--cnt;
			ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile re a  "+ret +" "+cnt );
			// -1041 is retried like -10 and -14, but only after a 10-second pause; an interrupted
			// sleep just ends the pause early.
			if(ret == -1041){
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
			}

        }while((cnt>=0) && ((ret == -10) || (ret == -14) || (ret == -1041)) );
        
		retlog = log_str+"error: "+ret+"\r\n";
    	if(ret != 0){
    		ValtaBexApplication.MyLogErrRsp(retlog);
    	}		            

        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile re  "+ret);
        return ret;
    	
    }


/*
 * Downloads alarm recordings from a cloud service over HTTP GET, using one shared HTTP client and
 * secret key. RequestDownloadAlarmFileNew signs the device, module, alarm time, record type and
 * current time, asks the user-system endpoint for a download address, and reads the JSON result.
 * On result 0 with an address, it passes that address to RequestDownloadUrl, which streams the
 * body to the save path. Both methods return 0 or a negative code, and retry on -10, -14 and
 * -1041. When the final code is not 0, they send the collected URLs and response text to the error
 * log.
 */
	
	/*	下载链接请求
		以GET方式请求下载链接，并把返回内容保存到文件
	*/
	public int RequestDownloadUrl(String FileUrl ,String SavePath)
	{
		int ret_code = -1;	
		// Decremented after each attempt while the loop runs on at 0 or above, so 2 allows three
		// attempts: 2→1, 1→0, 0→-1 stops.
		int a_retry = 2;
		HttpGet get;
		
		// Collects the URL and any non-200 body across all attempts; it reaches the error log only
		// if the final code is not 0.
		String log4server_fmt = "";
		
		do
		{	
			// Reset on each pass so the finally block never closes an entity or response left over
			// from an earlier attempt.
			HttpEntity http_entity = null;
			CloseableHttpResponse response = null;
			log4server_fmt += FileUrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl urlstring " + FileUrl );
			get = new HttpGet(FileUrl);					
			get.addHeader("Cookie","HttpOnly");
			//设置超时
			
			try
			{
				get.setConfig(RequestConfig.custom().setSocketTimeout(30*1000).setConnectTimeout(10*1000).setConnectionRequestTimeout(30*1000).build());
				response = mHttpClient.execute(get);
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
	
				Header[] allHeader = response.getAllHeaders();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader" + allHeader );
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader.length" + allHeader.length );
                
				// Stays 0 unless a header name contains X-LC-RESULT; if several do, the last one
				// wins.
				int ntempResultCode = 0;
				
				for ( int i = 0; i < allHeader.length; i ++ )
				{
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl header " + i + " "  + allHeader[i].getName() + ":" +  allHeader[i].getValue() );
					//X-LC-RESULT
					if ( allHeader[i].getName().contains("X-LC-RESULT"))
					{						
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()) );
						ntempResultCode = Integer.valueOf( allHeader[i].getValue() );
					}
				}
				
				// A 200 status alone is not success: a nonzero X-LC-RESULT overrides it and no
				// file is written.
				if(200 == response.getStatusLine().getStatusCode())
				{
					//200 已经成功了，看result
					if ( ntempResultCode != 0 )
					{
						//200成功了，但是result出错，以返回的错误码为准
						ret_code = ntempResultCode;
					}
					else
					{
						http_entity = response.getEntity();			
						//将流转成文件 
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl http_entity.getContentLength() " + http_entity.getContentLength() );
						
						InputStream in = http_entity.getContent();
		    			
		    			// false truncates the file, so a retried download starts the file from
		    			// zero instead of appending.
		    			FileOutputStream out = new FileOutputStream(SavePath,false);
		    			try {
		    			
		    			byte buffer[] = new byte[1024];
		    			
		    			int totalread = 0;
		    			int ntempread = -1;
		    			// Copies at most 1024 bytes per read until read returns -1, adding each
		    			// chunk to totalread.
		    			while (true)
		    			{
		    				ntempread = in.read(buffer);
		    				if ( ntempread != -1)
		    				{
		    					out.write(buffer, 0, ntempread);
		    					totalread += ntempread ;
		    					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl totalRead " + totalread );
		    				}else
		    				{
		    					
		    					break;
		    				}
		    			}
		    			
		    			in.close();
		    			} finally {
		    			out.close();
		    			}
		    			
		    			// Set only after the whole body is written and both streams are closed.
		    			ret_code = 0;
					}
				}
				else
				{
					//不是200
					if ( ntempResultCode != 0 )
					{
						//不是200，以前面返回的错误码为准
						ret_code = ntempResultCode;
						http_entity = response.getEntity();
					}
					else
					{
						// With no result header, any non-200 status becomes -10, which the loop
						// retries at once.
						ret_code = -10;
						http_entity = response.getEntity();
					}	
					
		 			// The error body is read in both non-200 branches and appended to the log text
		 			// for this attempt.
		 			String JsonResult = EntityUtils.toString(http_entity);
		 			
		 			log4server_fmt = log4server_fmt + JsonResult;
		 			log4server_fmt = log4server_fmt + "\r\n";
		 			
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult.length() " + JsonResult.length() );
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult " + JsonResult);
				}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();		
			ret_code = -12;
		} 
		catch (ClientProtocolException e)
		{			
			e.printStackTrace();
			ret_code = -10;			
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			// Any I/O failure, including opening or writing the save file, becomes -14 and is
			// retried.
			ret_code = -14;							
		}
		finally
		{
			//关闭连接
			
			close(http_entity,get,response);
		}
			
        // Called with every attempt's code, including codes that the loop will retry.
        _ProcessResult( ret_code );
        
        a_retry --;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re a  " + ret_code + " " + a_retry );
        
        //返回 -1041 时，等待10秒再重试
        if ( ret_code == -1041 )
        {	
			try
			{
				// Only -1041 waits 10 seconds before the next attempt; -10 and -14 go straight
				// back round.
				Thread.sleep( 10000 );
			}
			catch (Exception e)
			{
				
			}	
        }

      //网络错误、超时或返回 -1041 时重试，最多重试2次
		}while ( ( (ret_code == -10) || (ret_code == -14) || (ret_code == -1041) ) && ( a_retry >= 0 ) );	
		
		// The final code is appended once, after the last attempt.
		log4server_fmt = log4server_fmt + "error: " + ret_code + "\r\n";	
		
		if ( ret_code != 0 )
		{
			//记录错误信息
			ValtaBexApplication.MyLogErrRsp( log4server_fmt );
		}		
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re  " + ret_code );
		
		return ret_code;
	
	}
	
	/**
	 * Returns -13 or -11 straight away when signing fails, skipping retries and the error log.
	 * Otherwise it returns the final code of either the address request or the nested download.
	 */
	public int RequestDownloadAlarmFileNew(String strDeviceId,Long strModuleId,Date strAlarmDate,String strRecType,String SavePath)
	{
		int ret_code = -1;	
		int a_retry = 2;
		HttpGet get;
		
		String log4server_fmt = "";
		String urlstring = "";
		
		// Each pass rebuilds the URL, timestamp and signature, so a retry is signed with a fresh
		// time.
		do
		{	
			HttpEntity http_entity = null;
			CloseableHttpResponse response = null;
			//请求下载URL需要调用的接口
			//req_download_user_device_record
			urlstring = getUserSysUrl();
			urlstring +="/req_download_user_device_record";
			
			//把设备ID、模块ID、报警时间、录像类型和当前时间拼接成字符串
			//得到的字符串再用私钥生成签名
			
			Date now = new Date();
	        
	        // Times are whole seconds, from milliseconds divided by 1000 and truncated; e.g.
	        // device D1, module 5, alarm 1000, type R and now 2000 give D151000R2000. The same now
	        // value fills the timestamp parameter, so message and query always match.
	        String msg  =  strDeviceId + strModuleId + (strAlarmDate.getTime() / 1000) + strRecType + Long.toString( ( now.getTime() / 1000 ) ) ;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew msg " + msg);
	        
	        String sig = "";
	        
	        try {
				//使用私钥对消息签名
	        	sig = _compute_signature( msg , mSecretKey.getBytes());
			} catch (InvalidKeyException e) {

				return -13;

			} catch (NoSuchAlgorithmException e) {

				return -11;

			} catch (Exception e) {

				return -13;
			}
	        
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew sig " + sig);
			
	        // Only the signature is URL-encoded; the other values go into the query as they are.
	        try {
				//签名结果以url参数形式传送到服务器
	        	urlstring += "?alarm_time=" + Long.toString( strAlarmDate.getTime() / 1000 )
	        			+ "&device_id=" + strDeviceId
	        			+ "&module_id=" + strModuleId
	        			+ "&rec_type=" + strRecType
	        			+ "&timestamp=" + Long.toString( ( now.getTime() / 1000 ) )
	        			+ "&signature=" +  URLEncoder.encode(sig,"utf-8") ;
			} catch (Exception e1) {

			}
			
			log4server_fmt = log4server_fmt + urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew urlstring " + urlstring + " " + strDeviceId + " "  + strModuleId
					+ " " + strAlarmDate.toLocaleString() + " " + Long.toString(strAlarmDate.getTime()/1000) ); 
		
			get = new HttpGet(urlstring);					
			get.addHeader("Cookie","HttpOnly");
			//设置超时
			
			try
			{
				get.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 *1000).setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(get);
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
	    	    				
				// A 200 body here must be JSON; its result field becomes the return code.
				if(200 == response.getStatusLine().getStatusCode())
				{
					//获取返回的实体内容
 					http_entity = response.getEntity();
 					String JsonResult = EntityUtils.toString(http_entity);
 					
 					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length() );
 					
 					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
 					
 					JSONObject json = new JSONObject( JsonResult );				
 					ret_code = json.getInt("result");
 				
 					if(ret_code == 0 )
 					{
 						//再根据返回的下载地址，再去请求下载

 						//取下载地址
 						String downloadurl = json.getString("download_url");
 						if ( downloadurl.length() > 0 )
 						{
 							//等待2秒再请求下载
 							try
 							{
 								Thread.sleep( 2000 );
 							}
 							catch (Exception e)
 							{
 								
 							}
 							// The nested call makes its own up to three attempts and logs its own
 							// errors. Its code becomes this method's, so -10, -14 or -1041 from it
 							// also makes this loop request a fresh, re-signed address.
 							ret_code = RequestDownloadUrl( downloadurl , SavePath );
 						}
 						else
 						{
 							ret_code = -15;
 						}
 					}
				}
				else
				{
					http_entity = response.getEntity();
		 			String JsonResult = EntityUtils.toString(http_entity);
		 			
		 			log4server_fmt = log4server_fmt + JsonResult;
		 			log4server_fmt = log4server_fmt + "\r\n";
		 			
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length() );
	 				
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
	 				
	 				// Any non-200 status here is -10 and retried; unlike RequestDownloadUrl, no
	 				// result header is read.
	 				ret_code = -10;
				}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();		
			ret_code = -12;
		} 
		catch (ClientProtocolException e)
		{			
			e.printStackTrace();
			ret_code = -10;			
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			ret_code = -14;							
		}
		catch ( JSONException e)
		{
			e.printStackTrace();
			// Bad JSON or a missing field gives -15, which ends the loop without retry.
			ret_code = -15;
		}
		finally
		{
			//关闭连接
			
			close(http_entity,get,response);
		}

        _ProcessResult( ret_code );
        
        a_retry --;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re a  " + ret_code + " " + a_retry );
        
        //返回 -1041 时，等待10秒再重试
        if ( ret_code == -1041 )
        {	
			try
			{
				Thread.sleep( 10000 );
			}
			catch (Exception e)
			{
				
			}	
        }

      //网络错误、超时或返回 -1041 时重试，最多重试2次
		}while ( ( (ret_code == -10) || (ret_code == -14) || (ret_code == -1041) ) && ( a_retry >= 0 ) );	
		
		// Signing failures returned earlier, so they never reach this log.
		log4server_fmt = log4server_fmt + "error: " + ret_code + "\r\n";	
		
		if ( ret_code != 0 )
		{
			//记录错误信息
			ValtaBexApplication.MyLogErrRsp( log4server_fmt );
		}		
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re  " + ret_code );
		
		return  ret_code;		
	}
	

/*
 * A client for signed form requests to the user system server: it cancels a reported alarm, stops
 * a service application and fetches a device's contact list, and each call returns an int result
 * code. Every request method runs the same loop. It builds the request, sends it through the
 * shared mHttpClient, reads the body and takes the JSON "result" field as the code, or maps a
 * failure to a negative code. It then passes the code to _ProcessResult and retries once if the
 * code is -10 or -14. The two POST methods also sign their fields with mSecretKey and send a
 * timestamp.
 */
/******			用户体系的客户端 	*****/
	
	//告诉服务器取消本次报警
	public int RequestNotifyCancelAlarm(String devid, Long moduleid, Integer channleid, Date alarm_time, String url_session)
	{	int retry = 1;
	
		// Holds the last attempt's code: the server's "result" value when a 200 reply parses,
		// otherwise a negative local code (-10 HTTP, -12 encoding, -14 I/O, -15 JSON).
		int re = 0;
		
		// Keeps growing across both attempts, so a failed retry logs the URL, form body and reply
		// of each try together.
		String log = "";
		// retry starts at 1, so the while test "--retry >= 0" passes once (1 becomes 0) and fails
		// the next time; there are at most two attempts, and only codes -10 and -14 trigger the
		// second.
		do
		{ String req_urlstring = this.getUserSysUrl() + "/notify_alarm_wrong";
		log += req_urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm urlstring " + req_urlstring + " " + devid + " " + moduleid + " " + channleid + " " + alarm_time.toLocaleString() + " " + Long.toString(alarm_time.getTime()/1000));
		
		HttpPost httpPost = new HttpPost(req_urlstring);
        httpPost.addHeader("Cookie", "HttpOnly");
        
        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        String signature = ""; String raw = "";
        
        // Read once so the "timestamp" field and the signed raw string carry the same second; two
        // separate clock reads could differ across a second boundary.
        Date nowTime = new Date();
        nvps.add(new BasicNameValuePair("timestamp", Long.toString(nowTime.getTime()/1000)));              //计算当前时间的秒数
        // Plain string concatenation with no separators: devid "A1", moduleid 5, alarm second 1000
        // and now 2000 give "A1510002000". A null moduleid is concatenated as "null" even though
        // module_id is then left out of the form.
        raw = devid + moduleid + alarm_time.getTime()/1000 + Long.toString(nowTime.getTime()/1000); //原始数据
        nvps.add(new BasicNameValuePair("device_id", devid));      
        // Null module or channel ids leave their form fields out instead of sending an empty
        // value.
        if (null != moduleid)
        {	String sm = String.valueOf(moduleid);
        	nvps.add(new BasicNameValuePair("module_id", sm));   
        }   
        if (null != channleid)
        {	String sc = String.valueOf(channleid);
        	nvps.add(new BasicNameValuePair("channel_id", sc));   
        }
        
        String str_time = String.valueOf(alarm_time.getTime()/1000);
        nvps.add(new BasicNameValuePair("alarm_time", str_time));  
        
        if (url_session != null)
        { nvps.add(new BasicNameValuePair("password", url_session)); }
        
        // A signing failure returns at once with -13 or -11, skipping the retry loop,
        // _ProcessResult and the MyLogErrRsp log.
        try
        { signature = _compute_signature(raw, mSecretKey.getBytes()); }
        catch (InvalidKeyException e)
        {
            return -13; //generate signature failed!
        }
        catch (NoSuchAlgorithmException e)
        {
            return -11;//generate signature failed!
        }
        nvps.add(new BasicNameValuePair("signature", signature));
        
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try
        {
        	// UnsupportedEncodingException is a subclass of IOException, so it must be caught
        	// before the IOException handler below to keep its own code -12.
        	UrlEncodedFormEntity ulfe = new UrlEncodedFormEntity(nvps, "UTF-8");
        	// EntityUtils.toString renders the encoded form body, for example
        	// "timestamp=2000&device_id=A1&...", so the log reads like a query URL.
        	log += "?" + EntityUtils.toString(ulfe) + "\r\n";
        	httpPost.setEntity(ulfe);
        	
        	// Timeouts in milliseconds: 10 s to connect, and 30 s each for socket reads and for
        	// getting a pooled connection.
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpPost.setConfig(requestConfig);
        	
            response = mHttpClient.execute(httpPost);    
            // A non-200 body is still read so that it can be logged, but it is not parsed; the
            // code becomes -10, which allows the retry.
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + result);
            	re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	JSONObject job= new JSONObject(result);
            	// A missing or non-integer "result" field throws JSONException and gives -15,
            	// which is not retried.
            	re  = job.getInt("result"); 
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + result);

            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpPost, response);  }
        
		// Called after every attempt, including one that is about to be retried, so it can see
		// both the first and the second code.
		_ProcessResult(re);
		
		} while (--retry >= 0 && (re == -10 || re == -14));
		
		log += "error: " + re + "\r\n";
		// Only nonzero final codes reach the error log; a first failure followed by success is not
		// reported.
		if (re != 0) 
			ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	//停止指定服务
	public int RequestCancelUserServiceApplication(String appid)
	{	int retry = 1;
	
		// Same code scheme and retry rule as RequestNotifyCancelAlarm.
		int re = 0;
		
		String log = "";
		do
		{ String req_urlstring = this.getUserSysUrl() + "/cancel_user_service_application";
		log += req_urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication urlstring " + req_urlstring + " " + appid);
		
		HttpPost httpPost = new HttpPost(req_urlstring);
        httpPost.addHeader("Cookie", "HttpOnly");
        
        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        String signature = ""; String raw = "";
        
        Date nowTime = new Date();
        nvps.add(new BasicNameValuePair("timestamp", Long.toString(nowTime.getTime()/1000)));              //计算当前时间的秒数
        // The signed string is the app id followed by the request second, e.g. appid "7" at second
        // 2000 gives "72000".
        raw = appid + Long.toString(nowTime.getTime()/1000); //原始数据
        nvps.add(new BasicNameValuePair("app_id", appid));      
        
        // Signing failures here also return before any request is sent, with -13 or -11.
        try
        { signature = _compute_signature(raw, mSecretKey.getBytes()); }
        catch (InvalidKeyException e)
        {
            return -13; //generate signature failed!
        }
        catch (NoSuchAlgorithmException e)
        {
            return -11;//generate signature failed!
        }
        nvps.add(new BasicNameValuePair("signature", signature));
        
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try
        {
        	UrlEncodedFormEntity ulfe = new UrlEncodedFormEntity(nvps, "UTF-8");
        	log += "?" + EntityUtils.toString(ulfe) + "\r\n";
        	httpPost.setEntity(ulfe);
        	
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpPost.setConfig(requestConfig);
        	
            // The form holds only timestamp, app_id and signature; there is no session or password
            // field as in the alarm request.
            response = mHttpClient.execute(httpPost);    
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + result);
            	re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
            	String result = EntityUtils.toString(httpEntity);	
            	log += result + "\r\n";
            	JSONObject job= new JSONObject(result);
            	re  = job.getInt("result"); 
            	ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + result);

            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpPost, response);  }
        
		// The retry test below uses the same -10 and -14 codes as the other methods.
		_ProcessResult(re);
		
		} while (--retry >= 0 && (re == -10 || re == -14));
		
		log += "error: " + re + "\r\n";
		if (re != 0) 
			ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}

	//request get device's contact list
	public int RequestGetDeviceContact(String devid, List <String> contacts)
	{
		// One retry, as in the POST methods; a JSON failure (-15) ends the loop at once.
		int retry = 1;
		
		int re = 0; 
		
		do
		{ String req_urlstring = this.getUserSysUrl() + "/get_service_device";
			// With a null devid the URL has no query string; the server then decides which devices
			// to return.
			if (devid != null)
			{	req_urlstring += "?device_id=" + devid; }
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact urlstring " + req_urlstring);
        HttpGet httpGet = new HttpGet(req_urlstring);
        
        httpGet.addHeader("Cookie", "HttpOnly");

       
        CloseableHttpResponse response = null;
        HttpEntity httpEntity = null;
        try                                    
        {
        	// 设置请求和传输超时时间
        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                								.setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        	httpGet.setConfig(requestConfig);
        	// The GET carries no timestamp or signature, so mSecretKey plays no part in this
        	// request.
        	response  = mHttpClient.execute(httpGet);
            if(200 != response.getStatusLine().getStatusCode())
            { 
            	httpEntity = response.getEntity();
                String result = EntityUtils.toString(httpEntity);	
                 
                ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + result);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + result);

                re  = -10;		//http access failed!
            }
            else
            {
            	httpEntity = response.getEntity();
                String result = EntityUtils.toString(httpEntity);	
             
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + result);

                JSONObject job= new JSONObject(result);
                re  = job.getInt("result");
                
                // The device list is read only when the server reports 0; any other result code is
                // returned without parsing the body further.
                if (re == 0)
                {
                	// A missing "ardevice_list", or an entry without any of the four keys read
                	// below, throws JSONException and sets the code to -15.
                	JSONArray jay = job.getJSONArray("ardevice_list");
                	for (int i = 0; i < jay.length(); ++i)
                	{
                		JSONObject jo = jay.getJSONObject(i);
                		
                		ARDeviceInfo adf = new ARDeviceInfo();
                		
                		adf.setCompany_id(jo.getInt("company_id"));
                		adf.setDevice_alias(jo.getString("device_alias"));
                		adf.setDevice_id(jo.getString("device_id"));
                		adf.setUser_id(jo.getString("user_id"));
                		// the device's alarm contacts: call_number of each alarm_contact entry of the
                		// optional device_service_context (a JSON document held in a string)
                		try
                		{
                			JSONArray ac = new JSONObject(jo.getString("device_service_context")).getJSONArray("alarm_contact");
                			for (int j = 0; j < ac.length(); ++j)
                			{	contacts.add(ac.getJSONObject(j).getString("call_number")); }
                		}
                		catch (JSONException e)
                		{ }
                	}
                }
                
            }
        }
        catch (UnsupportedEncodingException uee)
        {
        	uee.printStackTrace();
        	re = -12; //body encode failed!
        }
        catch (ClientProtocolException cpe)
        {
        	cpe.printStackTrace(); 
        	re = -10;//http access failed!
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();     
            re = -14; //EntityUtils : read response failed!
        }
        catch (JSONException jsone)
        {
            jsone.printStackTrace(); 
            re = -15;
        }
        finally 
        { close(httpEntity, httpGet, response);  }
        
		_ProcessResult(re);
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact re " + re);

		} while (--retry >= 0 && (re == -10 || re == -14));
		
		// Unlike the POST methods, a failure here is written only through MyLog, not MyLogErrRsp.
		return re;
	}


/*
 * Wraps two calls to a remote user service, one that sets a device's contact and company and one
 * that checks whether a device is on service, both returning an int result code. Each method
 * builds a fresh request per attempt, sends it through the shared mHttpClient with fixed timeouts,
 * and reads the integer "result" field of a JSON body from a 200 reply. Other outcomes map to
 * negative codes. Codes -10 and -14 trigger one retry. Every attempt's URL and response body
 * accumulate in a log string that is reported only when the final code is nonzero.
 */
		
	public int RequestSetDeviceContact(String deviceId,String contact,int companyId)
	{		
		int re=0;
		// With retries at 1, the loop condition lets at most two attempts run: after the first,
		// --retries gives 0, which passes; after the second it gives -1, which stops.
		int retries = 1;
		String errorlog = "";
		do{
			
			String urlstring = this.getUserSysUrl()+"/req_set_dev_contact";
			errorlog += urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact urlstring "+urlstring+" "+deviceId+" "+contact+" "+companyId);
			
			String hmacdata;
				
			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
		
			HttpEntity resentity = null;
			UrlEncodedFormEntity entity = null;
			CloseableHttpResponse response = null;
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
			Date d = new Date();
			// The timestamp is in whole seconds, so 5999 ms becomes "5".
			String timestamp = Long.toString(d.getTime()/1000);
			nameValuePairs.add(new BasicNameValuePair("timestamp", timestamp));
									
			// The signed string joins deviceId, contact, companyId and the seconds timestamp with
			// no separators, in that order; for "A1", "x", 7 and "5" it is "A1x75".
			String data = deviceId+contact+companyId+Long.toString(d.getTime()/1000);
					
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		
			nameValuePairs.add(new BasicNameValuePair("contact", contact));
		
			nameValuePairs.add(new BasicNameValuePair("company_id", Integer.toString(companyId)));
			
			try {
				// Key or algorithm failures return at once, skipping the retry loop and the error
				// log.
				hmacdata = _compute_signature(data, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			
			String signature =hmacdata;
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			
			signature =Long.toString(d.getTime()/1000);
			
			try {
				entity =new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			
				// The form body is turned into text twice for logging before it is attached to the
				// request.
				errorlog += "?" +EntityUtils.toString(entity)  + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact entity "+EntityUtils.toString(entity));
				
				httppost.setEntity(entity);
					
				httppost.setConfig(RequestConfig.custom()
					.setSocketTimeout(30000)
					.setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000)
					.build());
	
				response= mHttpClient.execute(httppost);
				// A non-200 status gives -10 whatever the body holds, so the request is retried
				// once.
				if (200 != response.getStatusLine().getStatusCode())
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
																
					errorlog += strRsp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact JsonResult "+strRsp);
					re= -10;
				}
				else
				{
					
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
					errorlog += strRsp + "\r\n";
					
					JSONObject Jsonobj = new JSONObject(strRsp);
					// A missing or non-integer "result" throws JSONException and becomes -15,
					// which is not retried.
					re= Jsonobj.getInt("result");
					
					ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact JsonResult "+strRsp);
				}
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re= -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re= -10;
			} catch (IOException e) {
				e.printStackTrace();
				re= -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re= -15;
			} finally {
				// Runs on every path, including exceptions, so each attempt releases its own
				// entity, request and response before any retry.
				close(resentity,httppost,response);
			}
			
			_ProcessResult(re);
			ValtaBexApplication.MyLog("mlog", "myu","RequestSetDeviceContact re "+re);
		} while( (--retries)>=0 && (re==-10 || re==-14) );
		
		errorlog += "error: "+re + "\r\n";
		// errorlog keeps the text from every attempt, so a failed retry reports both URLs and
		// bodies.
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(errorlog );
		return re; 
	}
	
	
	
	public int RequestCheckDeviceOnService(String deviceId)
	{		
		int re=0;
		
		int retries = 1;
		String errorlog = "";
		
		do{
			
			String urlstring = this.getUserSysUrl()+"/check_device_on_service";
		
			// The device id is appended to the query string exactly as passed in.
			urlstring += "?device_id="+deviceId;
			
			errorlog += urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService urlstring "+urlstring);
				
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");
			
			httpget.addHeader("Cookie", "HttpOnly");
		
			HttpEntity resentity = null;

			CloseableHttpResponse response = null;
			try {
				
				httpget.setConfig(RequestConfig.custom()
					.setSocketTimeout(30000)
					.setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000)
					.build());
	
				response = mHttpClient.execute(httpget);

				if (200 != response.getStatusLine().getStatusCode())
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
										
					errorlog += strRsp+"\r\n";
					
					re= -10;
	
					ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService JsonResult "+strRsp);
				}
				else
				{
					resentity = response.getEntity();
					String strRsp = EntityUtils.toString(resentity);
										
					errorlog += strRsp+"\r\n";
	
					ValtaBexApplication.MyLog("mlog", "myu","RequestCheckDeviceOnService JsonResult "+strRsp);
					
					JSONObject Jsonobj = new JSONObject(strRsp);
					// The server's "result" value is returned unchanged, so a reply of 0 counts as
					// success and skips the error log.
					re= Jsonobj.getInt("result"); 
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re= -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re= -10;
			} catch (IOException e) {

				e.printStackTrace();
				re= -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re= -15;
			} finally {
				close(resentity,httpget,response);
			}
			_ProcessResult(re);
		} while((--retries)>=0 && (re==-10 || re==-14));
		
		errorlog += "error: "+re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp( errorlog );
		return re;
		
	}
	


	public int QueryDeviceAlarmTask2(String device_id, Long event_id, Integer channel_id, Date task_time,
			List<device_alarm_task> device_alarm_task_list_simple) {
		int resultCode = -10;
		String logstr = "";
		for (int i = 1; i >= 0; i--) {
			Integer result = 0;
			HttpEntity httpEntity = null;
			HttpRequestBase request = null;
			CloseableHttpResponse response = null;
			String urlString = getUserSysUrl() + "/get_alarm_detail" + "?user_id=" + mUserID + "&device_id="
					+ device_id;
			if (event_id != null) {
				urlString = urlString + "&module_id=" + event_id;
			}
			if (channel_id != null) {
				urlString = urlString + "&channel_id=" + channel_id;
			}
			urlString = urlString + "&alarm_time=" + task_time.getTime() / 1000; // 用户的时间 精确到秒
			ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 urlstring " + urlString);
			logstr += urlString;
			request = new HttpGet(urlString);

			try {
				request.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 * 1000)
						.setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode) {
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + jsonStr);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + statusCode);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + jsonStr);
					result = -10;
				} else {
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr);

					result = jsonObject.getInt("result");
					if(result == 0)
					{
						JSONObject alarmTask;
						JSONArray alarmlist = jsonObject.getJSONArray("alarm_task_list_simple");
						for (int ii = 0; ii < alarmlist.length(); ii++)
						{
							alarmTask = alarmlist.getJSONObject(ii);
							device_alarm_task info = new device_alarm_task();
							info.task_id = alarmTask.getInt("task_id");
							info.task_status = alarmTask.getInt("task_status");
							info.task_time = new Date(alarmTask.getLong("task_time"));
							info.device_id = alarmTask.getString("device_id");
							info.module_id = alarmTask.getLong("module_id");
							info.user_cancel_flag = alarmTask.getInt("user_cancel_flag");
							ValtaBexApplication.MyLog("e", "myu", "QueryDeviceAlarmTask info.task_id info.task_time info.device_id info.module_id " + info.task_id + " "+ info.task_time+ " " + info.device_id+ " " + info.module_id);
							device_alarm_task_list_simple.add(info);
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
			} finally {
				close(httpEntity, request, response);
			}

			_ProcessResult(result);
			// only retry on -10 and -14
			if (result != -10 && result != -14) {
				resultCode = result;
				break;
			}
			resultCode = result;
		}

		if (0 != resultCode) {
			logstr += "error: " + resultCode + "\r\n";
			ValtaBexApplication.MyLogErrRsp(logstr);
		}
		return resultCode;
	}
	
	public int QueryDeviceAuthorization(final String device_id, final int package_type, final List<user_device_authorization> user_device_authorization_list)
	{

		int resultCode = -10;

		String logstr = "";
		for (int i = 1; i >= 0; i--)
		{
			Integer result = 0;
			HttpEntity httpEntity = null;
			HttpRequestBase request = null;
			CloseableHttpResponse response = null;
			String urlString = getUserSysUrl() + "/query_device_video_authorization" + "?device_id=" + device_id + "&company_id="+package_type;
			logstr += urlString;
			ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization urlstring "+urlString);
			request = new HttpGet(urlString);
			request.addHeader("Cookie", "HttpOnly");
			
			try
			{
				request.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 * 1000).setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode)
				{
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					result = -10;
				}
				else
				{
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					JSONObject jsonObject = new JSONObject(jsonStr);
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization jsonObject " + jsonObject);
					result = jsonObject.getInt("result");
					if(result == 0)
					{
						JSONObject tmpArray;
						JSONArray userdevice = jsonObject.getJSONArray("user_device_authorization");
						for (int ii=0; ii<userdevice.length(); ++ii) {
							tmpArray = userdevice.getJSONObject(ii);
							user_device_authorization udinfo = new user_device_authorization();
							udinfo.setCompany_id(tmpArray.getInt("company_id"));
							udinfo.setCompany_name(tmpArray.getString("company_name"));
							udinfo.setDevice_id(tmpArray.getString("device_id"));
							udinfo.setEvent_id(tmpArray.getString("event_id"));
							udinfo.setShare_constraint(tmpArray.getString("share_constraint"));
							user_device_authorization_list.add(udinfo);									
						}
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
			finally
			{
				close(httpEntity, request, response);
			}
			_ProcessResult(result);
			// only retry on -10 and -14
			if (result != -10 && result != -14)
			{
				resultCode = result;
				break;
			}
			resultCode = result;
		}

		if (0 != resultCode)
		{
			logstr += "error: " + resultCode + "\r\n";
			ValtaBexApplication.MyLogErrRsp(logstr);
		}
		return resultCode;	
	}
	
		

	public String getUserSysUrl()
	{
		return "https://" + mARPSysUrl[mUserUrlIndex] + ":443/ARPForRalnoRiaUser";
	}
	
	public String getUserSysUrl4Https()
	{
		return "https://" + mARPSysUrl[mUserUrlIndex] + ":443/ARPForRalnoRiaUser";
	}

	private void _ProcessResult(int resultCode)
	{
		if (resultCode == -14)
		{
			//调换主备
			mUserUrlIndex = 0 == mUserUrlIndex ? 1 : 0;
		}
	}

	private String _compute_signature(String base_str, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] rawHmac = hash_hmac("HmacSHA1", base_str, key);
		return new String(Base64.encode(rawHmac, Base64.NO_WRAP));
	}

	private byte[] hash_hmac(String algo, final String message, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac sha1_HMAC = Mac.getInstance(algo);
		SecretKeySpec secret_key = new SecretKeySpec(key, algo);
		sha1_HMAC.init(secret_key);
		return sha1_HMAC.doFinal(message.getBytes());
	}

	private String compute_pass_secret(String in_password) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		if (null == in_password)
		{
			in_password = "";
		}
		md.update(in_password.getBytes("utf-8"));
		byte[] digest = md.digest();
		String passSecret = new String(Base64.encode(digest, Base64.DEFAULT));
		return passSecret;
	}

	private void close(HttpEntity httpEntity, HttpRequestBase request, CloseableHttpResponse response)
	{
		if (request != null)
		{
			request.releaseConnection();
		}
		try
		{
			if (null != httpEntity)
			{
				httpEntity.getContent().close();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if (response != null)
			{
				response.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// Throws any throwable without the caller having to declare it (QueryDeviceAlarmTask)
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
