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

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends camera-control requests for the logged-in user. mUserID, mUserPass and mCountry are kept
 * so a request can log in again when the server answers with a login error.
 */
public class CameraCtrlClient {
    private String mUserID;
    private String mUserPass;

	private String mSecretKey;

	private MyCloseableHttpClient mHttpClient;

    private String mCountry;


    /*
     * 作用：控制摄像头射频模块
     * 参数：@iCameraID 摄像头ID
     * 	  	@destIDs 目标ID list
     *        @enable 允许
     *        @on_off 开关
     * 说明：云控摄像头
     */
    public int RequestCtrlRFModule(String iCameraID,
                                   List<String> destIDs,
                                   int enable,
                                   int on_off) {
        String szLog = "";
        int result;

        // This is the retry budget, lowered once per pass. The while test retries -10, -14 and -15
        // while cnt >= 0, up to four passes in all. It retries the -1111 group while cnt >= 2,
        // which allows two passes. Any other result ends the loop.
        int cnt = 3;

        do {
            String szMethodLogTag = "RequestCtrlRFModule";

            String szReqApiName = "rf_module_ctrl";

            String httpRequest = getUserSysUrl() + "/camera_control/"
                    + iCameraID + "/" + szReqApiName;
            szLog += httpRequest;

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + httpRequest);

            HttpPost httpPost = new HttpPost(httpRequest);
            httpPost.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nvps =
                    new ArrayList<NameValuePair>();
            // One Date feeds both the timestamp field and the signed string, so both carry the
            // same millisecond value. Each pass takes a new time and so a new signature.
            Date now = new Date();

            nvps.add(new BasicNameValuePair("timestamp",
                    Long.toString(now.getTime())));

            JSONObject jsonReq = new JSONObject();
            JSONArray jsonids = new JSONArray();
            try {
                for (int i = 0; i < destIDs.size(); i++) {
                    jsonids.put(i, destIDs.get(i));
                }
                jsonReq.put("id", jsonids);
            } catch (JSONException e) {
                // This returns at once, with no retry and no error log.
                return -17;
            }
            String jsonstr = jsonReq.toString();

            //IDs
            nvps.add(new BasicNameValuePair("IDs", jsonstr));

            //Enable
            nvps.add(new BasicNameValuePair("Enable", String.valueOf(enable)));

            //On_off
            nvps.add(new BasicNameValuePair("On_Off", String.valueOf(on_off)));

            String signature = "";
            try {
                // The signed text is camera ID, ID JSON, Enable, On_Off and timestamp joined with
                // no separators, e.g. "C1" + {"id":["a"]} + "1" + "0" + "1000". A null mSecretKey
                // throws NullPointerException, which the generic catch maps to -13.
                signature = _compute_signature(
                        iCameraID + jsonstr + String.valueOf(enable) + String.valueOf(on_off) +
                                Long.toString(now.getTime()),
                        mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            } catch (Exception e) {
                return -13;
            }
            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;

            // UnsupportedEncodingException and ClientProtocolException are subclasses of
            // IOException, so their catches must stay ahead of the IOException catch.
            try {
                UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(nvps, "UTF-8");

                // The form entity is read twice for logging before it is sent.
                // UrlEncodedFormEntity is a repeatable string entity, so these reads do not empty
                // it.
                szLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu",
                        szMethodLogTag + " entity " + EntityUtils.toString(reqEntity));

                httpPost.setEntity(reqEntity);

                httpPost.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                // A failed execute is retried once, at once, with the same request. A second
                // IOException reaches the outer catch as -14. ClientProtocolException is an
                // IOException, so it gets this retry too.
                try {
                	response = mHttpClient.execute(httpPost);
                } catch (java.io.IOException exx) {
                	ValtaBexApplication.MyLog("mlog","myu",
                            "retry Request" );

                	response = mHttpClient.execute(httpPost);
                }

                // 根据http status判断是否请求成功
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";
                    JSONObject json = new JSONObject(strJsonResult);
                    result = json.getInt("result");
                } else {
                    // The body of a non-200 reply is read only for the log. Setting -10 puts it
                    // under the HTTP retry rule.
                    entity = response.getEntity();
                    szLog += EntityUtils.toString(entity) + "\r\n";
                    // HTTP error
                    result = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(result);

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + result);

            // The pass is counted before the login check, so a failed login still uses up one
            // attempt.
            cnt--;

            // 需要登录的错误码
            if (result == -1113
                    || result == -1114
                    || result == -1116
                    || result == -1117) {

                // Waits a second before logging in again. An interrupt cuts the wait short and is
                // discarded.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                // The login codes are in neither retry list, so if login fails the loop ends with
                // that code.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // Resetting to 3 restores the full retry budget. The continue jumps to the
                    // while test, where cnt == 3 forces another pass.
                    cnt = 3;
                    continue;
                }
            }

        } while (
                (cnt == 3) ||
                        // HTTP, IO and JSON errors
                        ((cnt >= 0) && ((result == -10) || (result == -14) || (result == -15))) ||
                        ((cnt >= 2) && ((result == -1111) ||
                                (result == -1112) ||
                                (result == -1118) ||
                                (result == -1120) ||
                                (result == -1122) ||
                                (result == -1123) ||
                                (result == -1124) ||
                                (result == -1127) ||
                                (result == -1128) ||
                                (result == -1132) ||
                                (result == -1133) ||
                                (result == -1141) ||
                                (result == -1142) ||
                                (result == -1146))));

        szLog += "error: " + result + "\r\n";

        // Only a failing request writes the gathered URLs, form text and replies to the error log.
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(szLog);
        }

        return result;
    }


    /*
     * 作用：获得对应摄像头的警报信息
     * 参数：@CamID 摄像头ID
     * 说明：云控摄像头
     */
    public AlarmGlobalConfigureResult RequestGetAlarmConfigure(String CamID) {
        String szLog = "";
        int result;

        AlarmGlobalConfigureResult alarmConfigResult = new AlarmGlobalConfigureResult();

        int cnt = 3;

        do {
            String szMethodLogTag = "RequestGetAlarmConfigure";

            String szReqApiName = "get_alarm_module_config";

            String httpRequest = getUserSysUrl() + "/camera_control/" + CamID + "/" + szReqApiName;
            szLog += httpRequest;

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + httpRequest);

            // This GET carries no timestamp or signature, unlike the control POST.
            HttpGet httpGet = new HttpGet(httpRequest);
            httpGet.addHeader("Cookie", "HttpOnly");

            httpGet.setConfig(RequestConfig.custom()
                    .setSocketTimeout(30000)
                    .setConnectTimeout(10000)
                    .setConnectionRequestTimeout(30000)
                    .build());

            CloseableHttpResponse response = null;
            HttpEntity entity = null;

            try {
                try {
                	response = mHttpClient.execute(httpGet);
                } catch (java.io.IOException exx) {
                	ValtaBexApplication.MyLog("mlog","myu",
                            "retry Request" );

                	response = mHttpClient.execute(httpGet);
                }

                // 根据http status判断是否请求成功
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu",
                            szMethodLogTag + " JsonResult " + strJsonResult);

                    JSONObject json = new JSONObject(strJsonResult);
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "" + strJsonResult);

                    result = json.getInt("result");
                    if(result == 0)
                    {
                        // A result of 0 needs alarmcfg to hold all five keys. A missing key or
                        // wrong type throws JSONException, giving -15, which is retried.
                        JSONObject jsonObj= json.getJSONObject("alarmcfg");
                        AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmConfig=
                                new AlarmGlobalConfigureResult.AlarmGlobalConfigure();

                        alarmConfig.setAlarmDelay(jsonObj.getInt("alarmDelay"));
                        alarmConfig.setMotionDetectEnable(jsonObj.getInt("motionDetectEnable"));
                        alarmConfig.setAlarmEmail(jsonObj.getString("alarmEmail"));
                        alarmConfig.setRFModuleEnable(jsonObj.getInt("rfmoduleEnable"));
                        alarmConfig.setAssistAlarmEnable(jsonObj.getInt("assistAlarmEnable"));

                        alarmConfigResult.setAlarmcfg(alarmConfig);
                    }
                } else {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu",
                            szMethodLogTag + " JsonResult " + strJsonResult);
                    // HTTP error
                    result = -10;

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpGet, response);
            }

            _ProcessResult(result);
            // The same result object is reused across passes, and its result is overwritten each
            // time. alarmcfg is set only on a pass that returned 0, which also ends the loop.
            alarmConfigResult.setResult(result);

            cnt--;

            // 需要登录的错误码
            if (result == -1113
                    || result == -1114
                    || result == -1116
                    || result == -1117) {

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    cnt = 3;
                    continue;
                }
            }

        } while (
                (cnt == 3) ||
                        // HTTP, IO and JSON errors
                        ((cnt >= 0) && ((result == -10) || (result == -14) || (result == -15))) ||
                        ((cnt >= 2) && ((result == -1111) ||
                                (result == -1112) ||
                                (result == -1118) ||
                                (result == -1120) ||
                                (result == -1122) ||
                                (result == -1123) ||
                                (result == -1124) ||
                                (result == -1127) ||
                                (result == -1128) ||
                                (result == -1132) ||
                                (result == -1133) ||
                                (result == -1141) ||
                                (result == -1142) ||
                                (result == -1146))));

        szLog += "error: " + alarmConfigResult.getResult() + "\r\n";

        if (alarmConfigResult.getResult() != 0) {
            ValtaBexApplication.MyLogErrRsp(szLog);
        }

        return alarmConfigResult;
    }

}
