package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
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

import my.fun.cam.liveview_0.AccountNewMainActivity;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端服务.
 *
 */
public class CameraCtrlClient {

    private MyCloseableHttpClient mHttpClient;

    /**
     * These credentials are kept so that a session error inside a request loop can log in again.
     */
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    private String mSecretKey;

    /**
     * 提交传感器动作.
     */
    public int RequestSetSensorAction(String devID, long modID, String sensorActions) {
        // When this flag is 1, the call reports success (0) without contacting the server.
        if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
            return 0;

        String log = "";
        int rc = 0;
        int retries = 3;
        // The log accumulates every attempt's URL and reply, and is reported only if the final rc
        // is nonzero.
        do {
            String url = getUserSysUrl() + "/camera_control/" + devID + "/set_sensor_action";
            log += url;

            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetSensorAction  " + modID + " " + sensorActions);

            HttpPost reqRequest = new HttpPost(url);
            reqRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            // One Date feeds both the timestamp field and the signed string, so the two carry the
            // same millisecond value.
            Date dt = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(dt.getTime())));

            String strModID = String.valueOf(modID);
            nvps.add(new BasicNameValuePair("module_id", strModID));

            nvps.add(new BasicNameValuePair("action", sensorActions));

            String sString = "";
            String signature = "";
            try {
                // The fields are joined with no separator: devID "cam1", modID 7, action "on" and
                // time 1000 give "cam17on1000".
                sString = devID + modID + sensorActions+ Long.toString(dt.getTime());
                // Without a secret key, the signature field is sent empty.
                signature = mSecretKey == null ? "" : _compute_signature(sString, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // Key and algorithm failures return at once, with no retry and no error log.
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse response = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // The form entity is repeatable, so reading it for the log leaves the body intact
                // for sending.
                String s = EntityUtils.toString(entity);
                log += "?" + s + "\r\n";
                reqRequest.setEntity(entity);
                reqRequest.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());

                // One immediate re-send on an I/O error. A second failure reaches the outer catch
                // as -14 and then the outer retry.
                try {
                    response = mHttpClient.execute(reqRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(reqRequest);
                }

                if (200 == response.getStatusLine().getStatusCode()) {
                    respEntity = response.getEntity();
                    String JsonResult = EntityUtils.toString(respEntity);
                    log += JsonResult + "\r\n";
                    JSONObject resultObject = new JSONObject(JsonResult);
                    rc = resultObject.getInt("result");
                } else {
                    respEntity = response.getEntity();
                    String JsonResult = EntityUtils.toString(respEntity);
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                    // A non-200 status is treated as -10, so it is retried like a network error.
                    rc = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rc = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                rc = -10;
            } catch (IOException e) {
                e.printStackTrace();
                rc = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                rc = -15;
            } finally {
               // Releases the entity and response before the next attempt or return.
               close(respEntity, reqRequest, response);
            }
            _ProcessResult(rc);
            // The first attempt takes retries from 3 to 2. Codes -10, -14 and -15 continue while
            // retries >= 0, allowing up to four attempts. The listed server codes need retries >=
            // 2, so they get only one retry. Any other code ends the loop.
            retries--;
            // For these session codes, wait 1 s and log in again. A successful login resets
            // retries to 3, which by itself keeps the loop going, so the request repeats as long
            // as these codes return and login succeeds.
            if (rc == -1113 || rc == -1114 ||
                    rc == -1116 || rc == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    retries = 3;
                }
            }
        } while (retries == 3 || (retries >= 0 && (
                rc == -10 || rc == -14 || rc == -15)
        ) || (retries >= 2 &&
                (
                        rc == -1111 || rc == -1112 || rc == -1118 ||
                                rc == -1120 || rc == -1122 ||
                                rc == -1123 || rc == -1124 ||
                                rc == -1127 || rc == -1128 ||
                                rc == -1132 || rc == -1133 ||
                                rc == -1141 || rc == -1142 ||
                                rc == -1146
                )
        ));

        String _log_ = log + "error: " + rc + "\r\n";
        if (rc != 0) {
            ValtaBexApplication.MyLogErrRsp(_log_);
        }

        return rc;
    }

    /**
     * 获取传感器动作.
     */
    public int RequestGetSensorAction(String devID, long modID, List<SensorAction> sensorActions) {
        // When this flag is 1, this returns 0 without touching the caller's list.
        if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
            return 0;

        String log = "";
        int rc = 0;
        int retries = 3;
        do {
            String url = getUserSysUrl() + "/camera_control/" + devID + "/get_sensor_action";

            String urlstring = url + "?module_id=" + modID;
            log += urlstring;

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction urlstring " + urlstring + " " + devID + " " + modID);

            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpget.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                // There is no immediate re-send here. An I/O error becomes -14 and goes through
                // the outer loop.
                response = mHttpClient.execute(httpget);

                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String resultJson = EntityUtils.toString(entity);
                    log += resultJson + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction JsonResult " + resultJson);
                    JSONObject resultObject = new JSONObject(resultJson);
                    rc = resultObject.getInt("result");
                    // Append only on result 0. The caller's list is not cleared, and success ends
                    // the loop, so a call adds at most one entry.
                    if (rc == 0) {
                        SensorAction sensorAction = new SensorAction();
                        sensorAction.setDevice_id(resultObject.getString("device_id"));
                        sensorAction.setModule_id(resultObject.getLong("module_id"));
                        sensorAction.setAction(resultObject.getString("action"));
                        sensorActions.add(sensorAction);
                    }
                } else {
                    entity = response.getEntity();
                    String resultJson = EntityUtils.toString(entity);
                    log += resultJson + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction JsonResult " + resultJson);
                    rc = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rc = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                rc = -10;
            } catch (IOException e) {
                e.printStackTrace();
                rc = -14;
            } catch (JSONException e) {
                rc = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpget, response);
            }
            _ProcessResult(rc);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re" + rc);
            retries--;
            // Same session handling as the set call: a successful re-login resets retries to 3 and
            // repeats the request.
            if (rc == -1113 || rc == -1114 ||
                    rc == -1116 || rc == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    retries = 3;
                }
            }
        } while (retries == 3 || (retries >= 0 && (
                rc == -10 || rc == -14 || rc == -15)
        ) || (retries >= 2 &&
                (
                        rc == -1111 || rc == -1112 || rc == -1118 ||
                                rc == -1120 || rc == -1122 ||
                                rc == -1123 || rc == -1124 ||
                                rc == -1127 || rc == -1128 ||
                                rc == -1132 || rc == -1133 ||
                                rc == -1141 || rc == -1142 ||
                                rc == -1146
                )
        ));

        String _log_ = log + "error: " + rc + "\r\n";
        if (rc != 0) {
            ValtaBexApplication.MyLogErrRsp(_log_);
        }

        return rc;
    }
}
