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
 * Sends camera-control requests to the user system server through mHttpClient. When a request
 * returns one of the login error codes, it logs in again with the stored credentials.
 */
public class CameraCtrlClient {

    private static final int DEF_RETRY_COUNT = 3;
    private static final int DEF_SHORT_TIMEOUT_TIME = 10000; // unit is millisecond
    private static final int DEF_LONG_TIMEOUT_TIME = 30000; // unit is millisecond
    private static final int HTTP_OK = 200;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    /**
     * Returns the server's "result" field, which is 0 on success, or a local negative code. The
     * local codes are -10 for a non-200 status or protocol error, -12 for encoding, -14 for I/O
     * and -15 for JSON. dvml is appended to and never cleared. Modules added before a JSON error
     * stay in it, and a retry may add them again.
     */
    public int RequestGetDevModuleFromCloud(String DeviceID, List<DevModuleFromCloud> dvml) {
        int result = -999;
        int i;
        int RetryCount = DEF_RETRY_COUNT;  //最多重试此数

        do {
            String urlstring = getUserSysUrl() + "/camera_control/" + DeviceID +
                    "/get_dev_module_from_cloud";

            ValtaBexApplication.MyLog("mlog", "myu",
                    "RequestGetDevModuleFromCloud urlstring " + urlstring + "?dev_id=" + DeviceID);
            HttpGet httpGet = new HttpGet(urlstring);
            httpGet.addHeader("Cookie", "HttpOnly");
            HttpEntity responseHttpEntity = null;
            CloseableHttpResponse httpResponse = null;
            String JsonResult;
            JSONArray jarray;
            JSONObject jobj;


            try {

                // Connecting gets 10 s, while reading and waiting for a pooled connection get 30 s
                // each.
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                httpResponse = mHttpClient.execute(httpGet);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (HTTP_OK != statusCode) {
                    responseHttpEntity = httpResponse.getEntity();
                    JsonResult = EntityUtils.toString(responseHttpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevModuleFromCloud JsonResult " + JsonResult);
                    result = -10;
                } else {
                    responseHttpEntity = httpResponse.getEntity();
                    JsonResult = EntityUtils.toString(responseHttpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevModuleFromCloud JsonResult " + JsonResult);

                    jobj = new JSONObject(JsonResult);
                    result = jobj.getInt("result");
                    if (result == 0) {

                        DevModuleFromCloud cloud;
                        jarray = jobj.getJSONArray("module_list");
                        for (i = 0; i < jarray.length(); i++) {
                            jobj = jarray.getJSONObject(i);

                            cloud = new DevModuleFromCloud();
                            cloud.deviceID = DeviceID;
                            cloud.moduleID = jobj.getLong("module_id");
                            cloud.exceptionFlag = jobj.getInt("module_exception_flag");
                            cloud.jqType = 0;
                            // isNull is true both for a missing key and for JSON null, so both
                            // optional fields fall back to 0 and "". module_id and
                            // module_exception_flag are required, and without them parsing fails
                            // with -15.
                            if (!jobj.isNull("module_jq_type")) {
                                cloud.jqType = jobj.getInt("module_jq_type");
                            }
                            cloud.jqOther = "";
                            if (!jobj.isNull("module_jq_other")) {
                                cloud.jqOther = jobj.getString("module_jq_other");
                            }
                            dvml.add(cloud);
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
                // This runs on every path, including exceptions, so the response is released
                // before any retry.
                close(responseHttpEntity, httpGet, httpResponse);
            }

            _ProcessResult(result);
            // The count starts at 3 and drops once per attempt. So -10, -14 and -15 allow up to
            // four attempts, stopping when the count reaches -1. The listed -11xx codes allow only
            // two attempts, and any other result ends the loop after one.
            RetryCount--;

            // on these errors wait, log in again and restart the retry count if the login succeeds
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // A successful login resets the count to 3, so the loop condition's first clause
                // always runs another attempt.
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    RetryCount = DEF_RETRY_COUNT;
                }
            }

        } while (RetryCount == DEF_RETRY_COUNT
                || (RetryCount >= 0 && (result == -10 || result == -14 || result == -15))
                || (RetryCount >= 2 && (result == -1111 || result == -1112
                || result == -1118 || result == -1120 || result == -1122 || result == -1123
                || result == -1124 || result == -1127 || result == -1128 || result == -1132
                || result == -1133 || result == -1141 || result == -1142 || result == -1146)));

        return result;
    }

    class GetRFModuleListRequest {
        String cameraID;
        int offset;
        int count;
        int status;
        int result;
        int responseStatus;
        String jsonResult;
    }

    class GetRFModuleStatusRequest {
        String cameraID;
        long module_id;
        int count;
        int status;
        int result;
        int responseStatus;
        String jsonResult;
    }

}
