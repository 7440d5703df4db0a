package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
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
 * Client for camera_control endpoints under getUserSysUrl(). Each request carries a timestamp and
 * a signature computed with mSecretKey, and follows the same retry policy. Local codes are -10 for
 * a non-200 status or protocol error, -11 for a missing algorithm, -12 for encoding, -13 for a bad
 * key, -14 for I/O and -15 for bad JSON. Any other value is the server's "result".
 */
public class CameraCtrlClient {
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    public int RequestModifyRFModuleCustomInfo(String camera_id, RFModuleCustomInfo info) {
        int iRet;
        // log is built outside the loop, so one error report covers every attempt.
        String log = "";
        int nRetry = 3;
        do {
            String api_name = "/update_rf_module_info";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + camera_id + api_name;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyRFModuleCustomInfo " + url + " info alarm_method" + info.getAlarm_method());
            log += url;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            // A new Date is taken on each pass, so every retry sends a fresh timestamp and a fresh
            // signature. The same value is used in the form field and in the signed string.
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            nvps.add(new BasicNameValuePair("ID", String.valueOf(info.getID())));
            if(info.getChannel_id() >= 0)  nvps.add(new BasicNameValuePair("channel_id", String.valueOf(info.getChannel_id())));
            if(info.getModule_alias() != null)  nvps.add(new BasicNameValuePair("module_alias", info.getModule_alias()));
            if(info.getModule_desc() != null)  nvps.add(new BasicNameValuePair("module_desc", info.getModule_desc()));
            nvps.add(new BasicNameValuePair("alarm_method", String.valueOf(info.getAlarm_method())));

            String signature_val = null;
            // The signed string joins the same values as the form, in this order, with no
            // separators. A negative channel_id or a null alias or desc is left out of the form
            // but still signed as the text "null". For example, camera "c1", ID 5, channel -1,
            // alias null, desc "d", alarm 2 and time 1000 give "c15nullnulld21000".
            signature_val = camera_id + String.valueOf(info.getID()) + (info.getChannel_id() >= 0 ? String.valueOf(info.getChannel_id()) : null) + info.getModule_alias() + info.getModule_desc() + String.valueOf(info.getAlarm_method()) + Long.toString(date.getTime());
            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // Signing failures return at once, before any request is sent. They skip
                // _ProcessResult, the retry loop and the error log.
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));

            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it for the log leaves it intact
                // for sending.
                log = log + "?" + EntityUtils.toString(entity) + "\r\n";
                post.setEntity(entity);
                // Each attempt may wait up to 10 s to connect and 30 s per read, and the inner
                // resend can double that.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).
                        setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                post.setConfig(requestConfig);
                try {
                    // One IOException, including ClientProtocolException, gets one immediate
                    // resend. A second failure reaches the outer catches as -10 or -14.
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    httpEntity = response.getEntity();
                    log = log + EntityUtils.toString(httpEntity) + "\r\n";
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    log = log + response_string_val + "\r\n";
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    // getInt throws JSONException when "result" is missing or not a number. That
                    // becomes -15, which is retried like a network error.
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            // Runs after every attempt, including ones that will be retried, before the retry
            // decision is made.
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            // nRetry is decremented before this check, so it can only equal 3 here after a
            // successful login. That attempt is then repeated with the counter reset.
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);

        log = log + "error: " + iRet + "\r\n";
        // The "error: 0" line is appended on success too, but the log is only emitted for a
        // nonzero result.
        if( 0 != iRet) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return iRet;
    }

    public int RequestDelAlarmScene( final int alarm_scene_id) {
        int iRet;
        int nRetry = 3;
        do {
            String api_name = "/del_alarm_scene";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + api_name;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            nvps.add(new BasicNameValuePair("scene_id", String.valueOf(alarm_scene_id)));
            String signature_val = null;
            // The scene id is followed directly by the timestamp. For example, id 7 at time 1000
            // signs "71000".
            signature_val = String.valueOf(alarm_scene_id) + Long.toString(date.getTime());

            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));
            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                post.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).
                        setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                post.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);
        return iRet;
    }

    public int RequestAddAlarmScene( final AlarmSceneInfo info) {
        int iRet;
        int nRetry = 3;
        do {
            String api_name = "/add_alarm_scene";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + api_name;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            nvps.add(new BasicNameValuePair("scene_alias", info.getScene_alias()));
            nvps.add(new BasicNameValuePair("scene_desc", info.getScene_desc()));
            nvps.add(new BasicNameValuePair("module_status", info.getModule_status()));
            String signature_val = null;
            // A null alias, desc or status is signed as the text "null".
            signature_val = info.getScene_alias() + info.getScene_desc() + info.getModule_status() + Long.toString(date.getTime());

            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));
            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                post.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).
                        setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                post.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);
        return iRet;
    }

}
