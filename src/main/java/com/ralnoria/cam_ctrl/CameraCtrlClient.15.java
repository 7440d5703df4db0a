package com.ralnoria.cam_ctrl;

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
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera control calls. Each method posts a signed form and returns the server's
 * "result" value or a local code: -10 non-200 reply or protocol failure, -11 missing algorithm,
 * -12 encoding failure, -13 bad key, -14 I/O failure, -15 unparsable reply. Only 0 skips the error
 * report.
 */
public class CameraCtrlClient {
	/**
	 * Kept so that a rejected session can be renewed through RequestLogin inside the retry loops.
	 */
	private String mUserID;
	private String mUserPass;
	/**
	 * Signing key used whenever no device credentials are given.
	 */
	private String mSecretKey;
	private String mCountry;

	private MyCloseableHttpClient mHttpClient;

    /**
     * Enables or disables all modules of one channel. With dev_user set, the form names that user
     * and is signed with a secret derived from dev_pass. Otherwise no user_id is sent and the
     * account key signs.
     */
    public int RequestEnableDeviceChannelModule(String did, int channel, boolean enable , String dev_user, String dev_pass ) {
        try {
            ValtaBexApplication.MyLog("e", "myu", "RequestEnableDeviceChannelModule " + did + " " + channel );
            String req_info = "";
            int retry = 3;
            int enErrCode;
            do {
                String urlString = this.getUserSysUrl() + "/camera_control/" + did + "/enable_channel_all_module";
                req_info += urlString;

                ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring " + urlString);

                HttpPost httpPost = new HttpPost(urlString);
                httpPost.addHeader("Cookie", "HttpOnly");

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                // One timestamp feeds both the form field and the signed string, so the two always
                // match. It is taken anew on each attempt, so every retry is signed afresh.
                Date now = new Date();

                nvps.add(new BasicNameValuePair("timestamp", Long.toString(now.getTime())));
                nvps.add(new BasicNameValuePair("channel", String.valueOf(channel)));
                if( enable == false ) {
                    nvps.add(new BasicNameValuePair("enable", "0"));
                }
                else {
                    nvps.add(new BasicNameValuePair("enable", "1"));
                }
                if (dev_user != null) {
                    nvps.add(new BasicNameValuePair("user_id", dev_user));
                }

                String signature = null;
                try {
					// device_id/enable/chid/timestamp
					String full_to_sign = did;
					if (enable == false) {
						full_to_sign += "0";
					} else {
						full_to_sign += "1";
					}

					// The parts are joined with no separator: did "ABC", enabled, channel 2 and
					// time 5000 give "ABC125000".
					full_to_sign += String.valueOf(channel);
					full_to_sign += Long.toString(now.getTime());
					String pass_secret = null;
					if (dev_user != null) {
						pass_secret = this.compute_pass_secret(dev_pass);
					}
					else {
						pass_secret = mSecretKey;
					}
                    signature = this._compute_signature(full_to_sign, pass_secret.getBytes());

                } catch (InvalidKeyException e) {
                    // A signing failure returns at once, with no retry and no error report.
                    return -13;
                } catch (NoSuchAlgorithmException e) {
					return -11;
                } catch (UnsupportedEncodingException e) {
					return -12;
                }
                nvps.add(new BasicNameValuePair("signature", signature));

                HttpEntity httpEntity = null;
                CloseableHttpResponse response = null;
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    // The form entity is read here, again for the log and once more when sent. A
                    // form entity built from a string can be read repeatedly.
                    req_info += "?" + EntityUtils.toString(entity) + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring entity " + urlString + " " + EntityUtils.toString(entity));

                    httpPost.setEntity(entity);

                    httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).
                            setConnectTimeout(10000).
                            setConnectionRequestTimeout(30000).build());

                    try {
                        // One immediate resend on I/O failure. A second failure reaches the outer
                        // IOException catch as -14. ClientProtocolException is an IOException, so
                        // it is resent too.
                        response = mHttpClient.execute(httpPost);
                    } catch (IOException ioe) {
                        ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                        response = null;
                        response = mHttpClient.execute(httpPost);
                    }

                    // A non-200 reply is logged and counted as -10, the same retryable class as
                    // network errors.
                    if (200 != response.getStatusLine().getStatusCode()) {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                        enErrCode = -10;
                    } else {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";

                        JSONObject json = new JSONObject(JsonResult);
                        // A missing "result" field throws JSONException and becomes -15.
                        enErrCode = json.getInt("result");
                    }
                } catch (ClientProtocolException e) {
                    // This catch must stay ahead of the IOException one, since
                    // ClientProtocolException is its subclass.
                    enErrCode = -10;
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    enErrCode = -12;
                    e.printStackTrace();
                } catch (IOException e) {
                    enErrCode = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    enErrCode = -15;
                    e.printStackTrace();
                } finally {
                    close(httpEntity, httpPost, response);
                }

                // Every attempt's code is passed on before deciding whether to log in again or
                // retry.
                _ProcessResult(enErrCode);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule ret " + did + " " + channel + " " + enErrCode);
                // retry is 2 after the first attempt. -10, -14 and -15 keep looping while retry >=
                // 0, so up to four attempts. The listed server codes loop only while retry >= 2,
                // so two attempts. Any other code, 0 included, ends the loop.
                --retry;
                // session or credential problems: log in again and restart the retries on success
                if( enErrCode == -1113 || enErrCode == -1114 || enErrCode == -1116 || enErrCode == -1117 ) {
					try {
						// Pause before logging in again. An interruption is ignored.
						Thread.sleep(1000);
					}
					catch (Exception e) {
					}
                    int iRet = this.RequestLogin(mUserID, mUserPass, mCountry);
                    if (iRet == 0) {
                        // A value of 3 by itself keeps the loop going, so the attempt count starts
                        // over.
                        retry = 3;
                    }
                }
                // network and parse errors are retried longer than server errors
            } while( retry == 3
                    || retry >= 0 && ( enErrCode == -10 || enErrCode == -14 || enErrCode == -15 )
                    || retry >= 2 && ( enErrCode == -1111 || enErrCode == -1112 || enErrCode == -1118
                    || enErrCode == -1120 || enErrCode == -1122 || enErrCode == -1123 || enErrCode == -1124 || enErrCode == -1127 || enErrCode == -1128
                    || enErrCode == -1132 || enErrCode == -1133 || enErrCode == -1141 || enErrCode == -1142 || enErrCode == -1146 ) );

            // req_info holds every attempt's URL, form and reply. It is reported only when the
            // final code is not 0.
            String error_report = req_info + "error: " + enErrCode + "\r\n";
            if( 0 != enErrCode ) {
                ValtaBexApplication.MyLogErrRsp(error_report);
            }
            return enErrCode;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Switches the offline alarm of one module, always signed with the account key. The signed
     * order is did, module id, enable flag, timestamp: "ABC", 7, enabled and 5000 give
     * "ABC715000".
     */
    public int RequestSetOfflineAlarmSwitch(String did, long moduleID, boolean enable) {
        try {
            String req_info = "";

            int retry = 3;
            int enErrCode;
            do {
                String urlString = this.getUserSysUrl() + "/camera_control/" + did + "/enable_module_offline_alarm";

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + urlString + " " + did + " " + moduleID + " " + enable);

                HttpPost httpPost = new HttpPost(urlString);
                httpPost.addHeader("Cookie", "HttpOnly");

                req_info += urlString;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                Date now = new Date();

                nvps.add(new BasicNameValuePair("timestamp", Long.toString(now.getTime())));
                nvps.add(new BasicNameValuePair("module_id", Long.toString(moduleID)));
                if( enable == false ) {
                    nvps.add(new BasicNameValuePair("enable", "0"));
                }
                else {
                    nvps.add(new BasicNameValuePair("enable", "1"));
                }

                String signature = null;
                try {
                    String full_to_sign = did;
                    full_to_sign += Long.toString(moduleID);
                    if (enable == false) {
                        full_to_sign += "0";
                    } else {
                        full_to_sign += "1";
                    }
                    full_to_sign += Long.toString(now.getTime());

                    signature = this._compute_signature(full_to_sign, mSecretKey.getBytes());

                } catch (InvalidKeyException e) {
                    return -13;
                } catch (NoSuchAlgorithmException e) {
                    return -11;
                }
                nvps.add(new BasicNameValuePair("signature", signature));

                HttpEntity httpEntity = null;
                CloseableHttpResponse response = null;
                try {
                    UrlEncodedFormEntity Entity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    req_info += "?" + EntityUtils.toString(Entity) + "\r\n";

                    httpPost.setEntity(Entity);

                    httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).
                            setConnectTimeout(10000).
                            setConnectionRequestTimeout(30000).build());

                    try {
                        response = mHttpClient.execute(httpPost);
                    } catch (IOException ioe) {
                        ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                        response = null;
                        response = mHttpClient.execute(httpPost);
                    }
                    if (200 != response.getStatusLine().getStatusCode()) {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                        enErrCode = -10;
                    } else {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + "JsonResult " + JsonResult);

                        JSONObject json = new JSONObject(JsonResult);
                        enErrCode = json.getInt("result");
                    }
                } catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException is an IOException, so this catch has to stay
                    // ahead of the IOException one.
                    enErrCode = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    enErrCode = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    enErrCode = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    enErrCode = -15;
                    e.printStackTrace();
                }finally {
					close(httpEntity ,httpPost ,response);
				}
                _ProcessResult(enErrCode);
                // Same rule as RequestEnableDeviceChannelModule: up to four attempts for -10, -14
                // and -15, and two for the listed server codes.
                --retry;
                // session or credential problems: log in again and restart the retries on success
                if( enErrCode == -1113 || enErrCode == -1114 || enErrCode == -1116 || enErrCode == -1117 ) {
					try {
						Thread.sleep(1000);
					}
					catch (Exception e) {
					}
                    int iRet = this.RequestLogin(mUserID, mUserPass, mCountry);
                    if (iRet == 0) {
                        retry = 3;
                    }
                }
                // network and parse errors are retried longer than server errors
            } while( retry == 3
                    || retry >= 0 && ( enErrCode == -10 || enErrCode == -14 || enErrCode == -15 )
                    || retry >= 2 && ( enErrCode == -1111 || enErrCode == -1112 || enErrCode == -1118
                    || enErrCode == -1120 || enErrCode == -1122 || enErrCode == -1123 || enErrCode == -1124 || enErrCode == -1127 || enErrCode == -1128
                    || enErrCode == -1132 || enErrCode == -1133 || enErrCode == -1141 || enErrCode == -1142 || enErrCode == -1146 ) );

            String error_report = req_info + "error: " + enErrCode + "\r\n";
            if( 0 != enErrCode ) {
                ValtaBexApplication.MyLogErrRsp(error_report);
            }
            return enErrCode;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
