package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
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
 * Sends signed form posts for camera control. Each call returns 0 on success and a negative code
 * otherwise, re-logging in with the stored credentials when needed.
 */
public class CameraCtrlClient
{
    /**
     * Key for the signature on every request.
     */
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;

    /**
     * Kept so an expired session can be renewed without the caller.
     */
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    /**
     * Sets one alarm plan on an RF module of a camera. Codes -10 to -15 are set locally, and
     * others come from the server's "result".
     */
    public int RequestSetRFModuleAlarmPlan(String cameraID, long module_id, AlarmPlan plan, int op_flag) {
        int result;
        final int retryTimes = 3;
        int retryTimesSoFar = 0;
        String log = "";
        do {
            String uri = getUserSysUrl() + "/camera_control/" + cameraID + "/set_dev_alarm_plan";
            log += uri;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleAlarmPlan " + uri);
            HttpPost httpRequest = new HttpPost(uri);
            httpRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> body = new ArrayList<NameValuePair>();
            // Created on every pass, so each retry sends a fresh timestamp and signature.
            Date date = new Date();
            body.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            body.add(new BasicNameValuePair("WeekDay", String.valueOf(plan.getWeekDay())));
            body.add(new BasicNameValuePair("Time", plan.getTime()));
            body.add(new BasicNameValuePair("OnOff", String.valueOf(plan.getOnOff())));
            body.add(new BasicNameValuePair("PlanState", String.valueOf(plan.getPlanState())));
            body.add(new BasicNameValuePair("op_flag", String.valueOf(op_flag)));
            body.add(new BasicNameValuePair("ID", String.valueOf(plan.getID())));
            body.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));

            String sign = "";
            try {
                // The values are joined without separators and in a different order from the form
                // fields, so cameraID "c1" with module_id 5 starts the string as "c15". The same
                // Date feeds the timestamp field, so the signed and sent timestamps are equal.
                sign = _compute_signature(cameraID+module_id+String.valueOf(plan.getID())+String.valueOf(plan.getWeekDay())
                                +plan.getTime()+String.valueOf(plan.getOnOff())+String.valueOf(plan.getPlanState())+String.valueOf(op_flag)
                                +Long.toString(date.getTime()),
                        mSecretKey.getBytes());
            } catch (java.security.InvalidKeyException e) {
                // Key or algorithm failures return at once, with no retry and no error-log entry.
                return -13;
            } catch (java.security.NoSuchAlgorithmException e) {
                return -11;
            }
            body.add(new BasicNameValuePair("signature", sign));

            CloseableHttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            try
            {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(body, "UTF-8");
                // The form entity is repeatable, so reading it for the log leaves it intact for
                // sending.
                log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpRequest.setEntity(formEntity);
                // Allows 30 s for reads, 10 s to connect and 30 s to lease a pooled connection,
                // applied to each send.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                // Any IOException, including ClientProtocolException, gets one immediate resend. A
                // second failure reaches the outer catches: -10 for a protocol error, -14
                // otherwise.
                try {
                    httpResponse = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch JsonResult " + strResult);
                    // A reply without an integer "result" throws JSONException and becomes -15.
                    JSONObject getResult = new JSONObject(strResult);result = getResult.getInt("result");
                }else
                {
                    // A non-200 status becomes -10, which is in the retried set. The body is read
                    // only for the log.
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + strResult);
                    result =  -10;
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
            }
            finally
            {
                // Runs on every path. The entity and response are still null when execute threw.
                close(httpEntity, httpRequest, httpResponse);
            }

            _ProcessResult(result);
            // Counts the attempt just made, so the loop test sees 1 after the first try. Codes
            // -10, -14 and -15 repeat while the count is at most 3, for up to 4 attempts. The
            // listed server codes repeat only while it is below 2, for 2 attempts.
            retryTimesSoFar += 1;
            // authentication errors: log in again and restart the retry count on success
            if (result == -1113 || result == -1114 ||
                    result == -1116 || result == -1117) {
                try {
                    // An interrupted pause is ignored and the login still runs.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    ;
                }
                // Logs in with the stored credentials. If login fails the count is kept, and since
                // these codes match no repeat condition, the loop ends with this code.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // A count of 0 always forces another pass, so each successful re-login grants
                    // a full new set of attempts.
                    retryTimesSoFar = 0;
                }
            }
        }
        // repeat after a re-login, on transport/parse errors, and on some server errors
        while (retryTimesSoFar == 0 ||
                (retryTimesSoFar <= retryTimes && (result == -10 || result == -14 || result == -15))  ||
                (retryTimesSoFar < retryTimes - 1 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124
                        || result == -1127 || result == -1128 || result == -1132
                        || result == -1133 || result == -1141 || result == -1142
                        || result == -1146)));

        // log gathers every attempt's URL, form and reply. It is reported only when the final
        // result is non-zero.
        String errStr = log + "error: " + result + "\r\n";
        if(result != 0)
            ValtaBexApplication.MyLogErrRsp(errStr);
        return result;
    }

    /**
     * Sets the jq_type and module_jq_other of an RF module, with the same retry and re-login rules
     * as the alarm-plan request.
     */
    public int RequestSetRFModuleJQType(String cameraID, long module_id, int jq_type, String module_jq_other) {
        int result;
        final int retryTimes = 3;
        int retryTimesSoFar = 0;
        String log = "";
        do {
            String uri = getUserSysUrl() + "/camera_control/" + cameraID + "/set_module_jq_type";
            log += uri;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType " + uri);
            HttpPost httpRequest = new HttpPost(uri);
            httpRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> body = new ArrayList<NameValuePair>();
            Date date = new Date();
            body.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            body.add(new BasicNameValuePair("dev_id", String.valueOf(cameraID)));
            body.add(new BasicNameValuePair("jq_type", String.valueOf(jq_type)));
            body.add(new BasicNameValuePair("module_jq_other", module_jq_other));
            body.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));

            String sign = "";
            try {
                // String.valueOf puts the text "null" into the signed string when module_jq_other
                // is null.
                sign = _compute_signature(cameraID+module_id+String.valueOf(jq_type)+String.valueOf(module_jq_other)
                                +Long.toString(date.getTime()),
                        mSecretKey.getBytes());
            } catch (java.security.InvalidKeyException e) {
                return -13;
            } catch (java.security.NoSuchAlgorithmException e) {
                return -11;
            }
            body.add(new BasicNameValuePair("signature", sign));

            CloseableHttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            try
            {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(body, "UTF-8");
                log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpRequest.setEntity(formEntity);
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    httpResponse = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + strResult);
                    JSONObject getResult = new JSONObject(strResult);
                    result = getResult.getInt("result");
                }else
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + strResult);
                    result =  -10;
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
            }
            finally
            {
                close(httpEntity, httpRequest, httpResponse);
            }

            _ProcessResult(result);
            retryTimesSoFar += 1;
            // authentication errors: log in again and restart the retry count on success
            if (result == -1113 || result == -1114 ||
                    result == -1116 || result == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    ;
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // A count of 0 forces another pass even if the next result is an error.
                    retryTimesSoFar = 0;
                }
            }
        }
        // repeat after a re-login, on transport/parse errors, and on some server errors
        while (retryTimesSoFar == 0 ||
                (retryTimesSoFar <= retryTimes && (result == -10 || result == -14 || result == -15))  ||
                (retryTimesSoFar < retryTimes - 1 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124
                        || result == -1127 || result == -1128 || result == -1132
                        || result == -1133 || result == -1141 || result == -1142
                        || result == -1146)));

        String errStr = log + "error: " + result + "\r\n";
        if(result != 0)
            ValtaBexApplication.MyLogErrRsp(errStr);
        return result;
    }

}
