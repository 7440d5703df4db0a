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
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera control calls to the user system server. Each request method returns 0 on
 * success. Failures return either a negative local code (-10 to -15) for transport, encoding or
 * parse errors, or the server's own result code.
 */
public class CameraCtrlClient {

    private MyCloseableHttpClient mHttpClient = null;

    private String mUserID = null;

    private String mUserPass = null;

    /**
     * Key for request signatures. When it is null, the signature parameter is sent empty.
     */
    private String mSecretKey = null;

    private String mCountry = null;

    /**
     * Sends the country and time zone for one device. A null tzone is left out of the form but is
     * still signed, as the text "null".
     */
    public int RequestSetDeviceCountAndTimeZone(String device_id, String country, Double tzone, int auto_tz) {
        // Each pass decrements this before the loop test, so a value of 3 at the test means a
        // re-login has just reset it.
        int retry_cnt = 3;
        String mlog = "";
        int result = 0;
        String signature;
        do {
            String urlstring = getUserSysUrl() + "/" + "camera_control/" + device_id + "/" + "set_dev_country_tzone";
            mlog = mlog + urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone urlstring " + urlstring + " " + country + " " + tzone + " " + auto_tz);
            HttpPost httpPost = new HttpPost(urlstring);
            httpPost.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            List<NameValuePair> pParams = new ArrayList<>();
            // A single Date feeds both the timestamp parameter and the signed text, so the two
            // always match.
            Date date = new Date();
            pParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            pParams.add(new BasicNameValuePair("country", country));
            pParams.add(new BasicNameValuePair("auto_tz", String.valueOf(auto_tz)));
            if (tzone != null) {
                pParams.add(new BasicNameValuePair("tzone", String.valueOf(tzone)));
            }
            try {
                // The signed text is device id, tzone, country and timestamp joined with no
                // separator, and auto_tz is not signed. For example, "D1", 8.0, "CN" and 1234 give
                // "D18.0CN1234".
                String sign_data = device_id + (tzone != null ? String.valueOf(tzone) : tzone) + country + Long.toString(date.getTime());
                signature = this.mSecretKey != null ? _compute_signature(sign_data, this.mSecretKey.getBytes()) : "";
            } catch (InvalidKeyException e) {
                // Key and algorithm failures return at once, with no retry and no error-log entry.
                return -13;
            } catch (NoSuchAlgorithmException e2) {
                return -11;
            }
            pParams.add(new BasicNameValuePair("signature", signature));
            // UnsupportedEncodingException and ClientProtocolException are IOException subclasses,
            // so their catch blocks must stay ahead of the IOException one.
            try {
                UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(pParams, "UTF-8");
                mlog = mlog + "?" + EntityUtils.toString(httpentity) + "\r\n";
                httpPost.setEntity(httpentity);
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
                try {
                    // Any IOException, including a protocol error, gets one immediate second
                    // attempt. If that also fails, the exception falls through to the outer
                    // catches.
                    response = this.mHttpClient.execute(httpPost);
                } catch (IOException e5) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = this.mHttpClient.execute(httpPost);
                }
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String jsonString = EntityUtils.toString(entity);
                    mlog = mlog + jsonString + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + jsonString);
                    result = new JSONObject(jsonString).getInt("result");
                } else {
                    // Non-200 bodies are still read, so they reach the log and the connection is
                    // freed. The result is -10 whatever the body says.
                    entity = response.getEntity();
                    String jsonString2 = EntityUtils.toString(entity);
                    mlog = mlog + jsonString2 + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + jsonString2);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e6) {
                e6.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e7) {
                e7.printStackTrace();
                result = -10;
            } catch (IOException e8) {
                e8.printStackTrace();
                result = -14;
            } catch (JSONException e9) {
                e9.printStackTrace();
                result = -15;
            } finally {
                // Runs on every pass, so each attempt releases its response before the next one
                // starts.
                close(entity, httpPost, response);
            }
            _ProcessResult(result);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone re " + result);
            // Starting from 3, network and parse codes (-10, -14, -15) pass the test at 2, 1 and
            // 0, giving four attempts. The listed server codes pass only at 2, giving two
            // attempts.
            retry_cnt--;
            // These codes trigger a re-login after a one-second pause. Each successful login
            // restores the full budget, and the loop then repeats regardless of the result.
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e10) {
                }
                if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry) == 0) {
                    retry_cnt = 3;
                }
            }
            // Retry after a fresh login, on network errors, and on the listed server errors while retries remain
        } while (retry_cnt == 3
                || retry_cnt >= 0 && (result == -10 || result == -14 || result == -15)
                || retry_cnt >= 2 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124 || result == -1127
                        || result == -1128 || result == -1132 || result == -1133 || result == -1141
                        || result == -1142 || result == -1146));
        // mlog holds the URL, form and reply of every attempt, and is written out only when the
        // final result is not 0.
        String mlog2 = mlog + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(mlog2);
        }
        return result;
    }

    /**
     * Fetches one page of alarm plans for an RF module into response_para, using the same retry
     * and re-login rules as the time-zone request.
     */
    public int RequestGetRFModuleAlarmPlan(String device_id, long module_id, int offset, AlarmPlanResponse response_para) {
        int result;
        int retry_cnt = 3;
        String mlog = "";
        do {
            String urlstring = getUserSysUrl() + "/" + "camera_control/" + device_id + "/" + "get_dev_alarm_plan?" + "module_id=" + module_id;
            String urlstring2 = urlstring + "&offset=" + offset;
            mlog = mlog + urlstring2;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " urlstring" + urlstring2);
            HttpGet httpGet = new HttpGet(urlstring2);
            httpGet.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
                try {
                    response = this.mHttpClient.execute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = this.mHttpClient.execute(httpGet);
                }
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    mlog = mlog + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " JsonResult" + jsonResult);
                    JSONObject jObj = new JSONObject(jsonResult);
                    result = jObj.getInt("result");
                    // response_para is filled only on result 0, and only after every plan row has
                    // parsed, so a bad row leaves it untouched.
                    if (result == 0) {
                        JSONArray jPlans = jObj.getJSONArray("plan_list");
                        List<AlarmPlan> AlarmPlanList = new ArrayList<>();
                        for (int i = 0; i < jPlans.length(); i++) {
                            JSONObject jPlan = jPlans.getJSONObject(i);
                            AlarmPlan row = new AlarmPlan();
                            row.setWeekDay(jPlan.getInt("weekDay"));
                            row.setTime(jPlan.getString("time"));
                            row.setOnOff(jPlan.getInt("onOff"));
                            row.setPlanState(jPlan.getInt("planState"));
                            row.setID(jPlan.getInt("id"));
                            // A missing or JSON-null module_id on a row becomes -1.
                            if (!jPlan.isNull("module_id")) {
                                row.module_id = jPlan.getLong("module_id");
                            } else {
                                row.module_id = -1L;
                            }
                            AlarmPlanList.add(row);
                        }
                        response_para.setDevice_id(jObj.getString("device_id"));
                        response_para.setModule_id(jObj.getLong("module_id"));
                        // opt returns null only for an absent key. An explicit JSON null here
                        // makes getInt throw, giving -15. total_number is read only together with
                        // offset.
                        if (jObj.opt("offset") != null) {
                            response_para.setOffset(jObj.getInt("offset"));
                            response_para.setTotal_number(jObj.getInt("total_number"));
                        }
                        response_para.setPlan_list(AlarmPlanList);
                    }
                } else {
                    entity = response.getEntity();
                    String jsonResult2 = EntityUtils.toString(entity);
                    mlog = mlog + jsonResult2 + "\r\n";
                    result = -10;
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e3) {
                e3.printStackTrace();
                result = -10;
            } catch (IOException e4) {
                e4.printStackTrace();
                result = -14;
            } catch (JSONException e22) {
                e22.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpGet, response);
            }
            _ProcessResult(result);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " re" + result);
            retry_cnt--;
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e5) {
                }
                if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry) == 0) {
                    retry_cnt = 3;
                }
            }
            // Retry after a fresh login, on network errors, and on the listed server errors while retries remain
        } while (retry_cnt == 3
                || retry_cnt >= 0 && (result == -10 || result == -14 || result == -15)
                || retry_cnt >= 2 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124 || result == -1127
                        || result == -1128 || result == -1132 || result == -1133 || result == -1141
                        || result == -1142 || result == -1146));
        String mlog2 = mlog + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(mlog2);
        }
        return result;
    }

}
