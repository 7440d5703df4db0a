package com.ralnoria.cam_ctrl;

import android.database.sqlite.SQLiteDatabase;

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
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {
    private static final int ApiMaxRetryNum = 3;
    private static final int ApiMaxFastRetryNum = 2;

    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    /**
     * Fetches the RF module list for camera uid into state_list, caching each channel title in
     * preferences and the local database. Returns 0 on success, the server's "result" code, or
     * -10/-12/-14/-15 for HTTP status, encoding, I/O and JSON failures.
     */
    public int RequestGetRFModuleCustomInfo(String uid, Long device, List<RFModuleCustomInfo> state_list)
    {
        CloseableHttpResponse response = null;
        int ret = -1;
        JSONObject myJson = null;
        String strResult = "";
        HttpEntity resEntity = null;
        HttpGet httpget = null;
        String sys_url = null;
        // Counts down once per attempt. With a start of 3, -10/-14/-15 allow up to four attempts
        // and the fast-retry codes allow two.
        int retry_num  = ApiMaxRetryNum;

        do {
            response = null;
            resEntity = null;
            sys_url = getUserSysUrl();
            String fws_url = sys_url + "/camera_control/" + uid + "/get_rf_module_list";
            String eval_url = fws_url;
            // strResult collects every URL and body across attempts and is logged only if the
            // final code is nonzero.
            strResult += fws_url;
            ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleCustomInfo " + fws_url);
            // With no device, the whole module list is requested without an ID filter.
            if (null != device) {
                eval_url += "?ID=" + device;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo " + eval_url);
            httpget = new HttpGet(eval_url);
            httpget.addHeader("Cookie", "HttpOnly");
            try {
                httpget.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());

                // An I/O failure on the first send is retried once at once. A second failure falls
                // through to the outer catch as -14.
                try {
                    response = mHttpClient.execute(httpget);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(httpget);
                }

                // Any status other than 200 becomes -10, which is in the longest retry class.
                if (200 == response.getStatusLine().getStatusCode()) {
                    resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + uid + " " + result);
                    strResult += result + "\r\n";
                    myJson = new JSONObject(result);
                    ret = myJson.getInt("result");
                    if (0 == ret) {
                        JSONArray array = myJson.getJSONArray("module_list");
                        // Modules are appended to the caller's list and never cleared here, so
                        // entries added before a failure remain on the next attempt.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RFModuleCustomInfo state = new RFModuleCustomInfo();

                            state.setID(object.getInt("id"));
                            state.setModule_alias(object.getString("module_alias"));
                            state.setModule_desc(object.getString("module_desc"));
                            state.setCategory(object.getInt("category"));
                            state.setModel(object.getString("model"));
                            state.setChannel_id(object.getInt("channel_id"));
                            state.setChannel_title(object.getString("channel_title"));
                            state.setAlarm_method(object.getInt("alarm_method"));
                            // offline_alarm is optional; the setter is skipped when the key is
                            // absent.
                            if(object.opt("offline_alarm") != null){
                                state.setOffline_alarm(object.getInt("offline_alarm"));
                            }
                            state_list.add(state);
                            // A failure to store the sensor name is ignored so that it does not
                            // abort the module loop.
                            try {
                                SystemParameterUtil.setSensorName(ValtaBexApplication.mContext,uid, state.getID(), state.getChannel_title());
                            }catch(Exception e){
                            }
                            SQLiteDatabase db = null;
                            dbHelper myDbHelper = new dbHelper(ValtaBexApplication.mContext, "db", null, 22);
                            try {
                                db = myDbHelper.getWritableDatabase();
                            } catch (Exception e) {
                            }
                            // up to two more attempts while the database could not be opened
                            if (null == db) {
                                try {
                                    Thread.sleep(100);
                                    db = myDbHelper.getWritableDatabase();
                                } catch (Exception e) {
                                }
                            }
                            if (null == db) {
                                try {
                                    Thread.sleep(100);
                                    db = myDbHelper.getWritableDatabase();
                                } catch (Exception e) {
                                }
                            }
                            myDbHelper.WriteChannelName(db,uid, state.getChannel_id(), state.getChannel_title());
                            myDbHelper.WriteChannelName2(db,uid, state.getID(), state.getChannel_title(),state.getCategory());
                            db.close();
                        }
                    }
                } else {
                    resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + uid + " " + result);
                    strResult += result + "\r\n";
                    ret = -10;
                }

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                ret = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                ret = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                ret = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                ret = -15;
            } finally {
                close(resEntity, httpget, response);
            }
            _ProcessResult(ret);
            retry_num--;
            // 针对一些直接返回的错误，重试时间长
            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // A successful re-login restores the full retry budget, so the loop condition's
                // first clause forces another attempt.
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    retry_num = ApiMaxRetryNum;
                }
            }
        } while (retry_num == ApiMaxRetryNum
                || retry_num >= 0 && ((ret == -10) || (ret == -14) || (ret == -15))
                || retry_num >= ApiMaxFastRetryNum && ((ret == -1111) || (ret == -1112) || (ret == -1118) || (ret == -1120) || (ret == -1122) || (ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142) || (ret == -1146)));

        strResult += "error: " + ret + "\r\n";
        // The error log gets the full accumulated trace, not just the last attempt.
        if (0 != ret)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return ret;
    }
}
