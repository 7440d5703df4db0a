package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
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
 * Client for the camera-control endpoints. Each request returns 0 on success, a negative local
 * code (-10 to -15) for transport, encoding, signing or parse failures, or the server's "result"
 * value otherwise.
 */
public class CameraCtrlClient {
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    public int RequestGetDeviceAssociateCamera(String s, List<String> list) {
        int i4ResultCode = 0;
        int i4RetryCnt = 0;

        String strLog = "";

        // Retry budget. Each pass decrements it, so after the first pass it is 2 and it only
        // returns to 3 after a successful re-login. Network and parse errors (-10, -14, -15) stop
        // once it reaches -1, which allows four attempts. The listed server codes need it to be at
        // least 2, which allows two attempts.
        i4RetryCnt = 3;
        do {
            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            String strJsonResult = "";
            JSONObject jsonObjectForFuture = null;

            String  urlString = getUserSysUrl() + "/camera_control/" + s + "/get_associate_camera";
            // The log accumulates across retries and is reported only if the final result is
            // non-zero.
            strLog += urlString;
            ValtaBexApplication.MyLog("mlog","myu","RequestGetDeviceAssociateCamera urlstring" + urlString);

            HttpGet httpGet = new HttpGet(urlString);
            httpGet.addHeader("Cookie", "HttpOnly");

            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpGet.setConfig(requestConfig);

                response = mHttpClient.execute(httpGet);

                if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestGetDeviceAssociateCamera JsonResult" + strJsonResult);
                    jsonObjectForFuture = new JSONObject(strJsonResult);
                    i4ResultCode = jsonObjectForFuture.getInt("result");
                    if (0 == i4ResultCode) {
                        JSONArray jArray = jsonObjectForFuture.getJSONArray("cameraID");
                        for(int i = 0; i < jArray.length(); i++){
                            // Appends to the caller's list without clearing it first, so the
                            // caller must pass an empty list.
                            list.add(jArray.getString(i));
                        }
                    }
                } else {
                    // A non-200 status counts as a network error and is retried. The body is read
                    // only for the error log.
                    i4ResultCode = -10;
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                i4ResultCode = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                i4ResultCode = -10;
            } catch (IOException e) {
                e.printStackTrace();
                i4ResultCode = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                i4ResultCode = -15;
            } finally {
                // Runs on every path, including parse failures, so that each attempt releases its
                // response.
                close(entity, httpGet, response);
            }

            _ProcessResult(i4ResultCode);

            ValtaBexApplication.MyLog("mlog","myu","RequestGetRFModuleAlarmPlan re" + i4ResultCode);
            -- i4RetryCnt;

            // These codes trigger a fresh login using the stored credentials. A successful login
            // resets the budget to 3, which forces another pass and restarts the retry allowance.
            if (i4ResultCode == -1113 || i4ResultCode == -1114 || i4ResultCode == -1116 || i4ResultCode == -1117) {
                try {
                    Thread.sleep(1000);
                }catch(Exception e){
                }
                //Re-Login
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    i4RetryCnt = 3;
                }
            }
            // Retry after a successful re-login, on network errors, and once more on some server errors
        } while ( (i4RetryCnt == 3)
                || (i4RetryCnt >= 0 && (i4ResultCode == -10 || i4ResultCode == -14 || i4ResultCode == -15))
                || (i4RetryCnt >= 2 && (i4ResultCode == -1111 || i4ResultCode == -1112 || i4ResultCode == -1118 || i4ResultCode == -1120
                || i4ResultCode == -1122 || i4ResultCode == -1123 || i4ResultCode == -1124
                || i4ResultCode == -1127 || i4ResultCode == -1128
                || i4ResultCode == -1132 || i4ResultCode == -1133
                || i4ResultCode == -1141 || i4ResultCode == -1142
                || i4ResultCode == -1146))
        );
        strLog += "error: " + i4ResultCode + "\r\n";

        if (0 != i4ResultCode)
        	ValtaBexApplication.MyLogErrRsp(strLog);

        return i4ResultCode;    
    }

    /**
     * i == 0 deletes the association and any other value adds it. The result is the server's
     * "result" value or a local error code.
     */
    public int RequestCtrlDeviceAssociateCamera(String s, String s1, int i, String s2) {
        int i4ResultCode = 0;
        int i4RetryCnt = 0;

        String strLog = "";

        i4RetryCnt = 3;
        do {
            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            String strJsonResult = "";
            JSONObject jsonObjectForFuture = null;

            String  urlString = getUserSysUrl() + "/camera_control/" + s + "/";
            ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera urlstring " + urlString);

            if (i == 0){
                urlString += "del_associate_camera";
            } else {
                urlString += "add_associate_camera";
            }
            strLog += urlString;
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Cookie", "HttpOnly");

            //Set HttpPost Parameter
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The timestamp is regenerated on every attempt, so each retry carries a new
            // signature.
            Date date = new Date();
            String timestamp = Long.toString(date.getTime());
            params.add(new BasicNameValuePair("timestamp", timestamp)); // timestamp
            params.add(new BasicNameValuePair("camera_id", s1)); // camera_id

            //Sign
            String signString = null;
            String key;
            // A delete is signed with the session secret. An add is signed with the
            // caller-supplied verify code, so s2 must be non-null when i != 0.
            if (i == 0)
            {
                key = mSecretKey;
            }
            else
            {
                key = s2; //verify code
            }
            try {
                // The signed message is the path segment, camera ID and timestamp concatenated
                // without separators, in this order.
                signString = _compute_signature(s + s1 + timestamp, key.getBytes());
            }catch(InvalidKeyException e){
                // Signing failures return at once. They skip the retry loop, _ProcessResult and
                // the error log.
                return -13;
            } catch(NoSuchAlgorithmException e){
                return -11;
            }
            //Set HttpPost Parameter
            params.add(new BasicNameValuePair("signature", signString)); // signString

            try {
                UrlEncodedFormEntity httpBody = new UrlEncodedFormEntity(params, "UTF-8");
                // Records the encoded form body in the log before it is attached to the request.
                strLog += "?" + EntityUtils.toString(httpBody) + "\r\n";
                httpPost.setEntity(httpBody);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);

                response = mHttpClient.execute(httpPost);

                if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera JsonResult " + strJsonResult);
                    jsonObjectForFuture = new JSONObject(strJsonResult);
                    i4ResultCode = jsonObjectForFuture.getInt("result");

                } else {
                    i4ResultCode = -10;
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera JsonResult " + strJsonResult);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                i4ResultCode = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                i4ResultCode = -10;
            } catch (IOException e) {
                e.printStackTrace();
                i4ResultCode = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                i4ResultCode = -15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(i4ResultCode);

            -- i4RetryCnt;

            // Same re-login handling as RequestGetDeviceAssociateCamera, and the loop condition
            // below matches it.
            if (i4ResultCode == -1113 || i4ResultCode == -1114 || i4ResultCode == -1116 || i4ResultCode == -1117) {
                try {
                    Thread.sleep(1000);
                }catch(Exception e){
                }
                //Re-Login
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    i4RetryCnt = 3;
                }
            }
            // Retry after a successful re-login, on network errors, and once more on some server errors
        } while ( (i4RetryCnt == 3)
                || (i4RetryCnt >= 0 && (i4ResultCode == -10 || i4ResultCode == -14 || i4ResultCode == -15))
                || (i4RetryCnt >= 2 && (i4ResultCode == -1111 || i4ResultCode == -1112 || i4ResultCode == -1118 || i4ResultCode == -1120
                || i4ResultCode == -1122 || i4ResultCode == -1123 || i4ResultCode == -1124
                || i4ResultCode == -1127 || i4ResultCode == -1128
                || i4ResultCode == -1132 || i4ResultCode == -1133
                || i4ResultCode == -1141 || i4ResultCode == -1142
                || i4ResultCode == -1146))
        );

        strLog += "error: " + i4ResultCode + "\r\n";
        if (0 != i4ResultCode)
        	ValtaBexApplication.MyLogErrRsp(strLog);

        return i4ResultCode;  
    }


}
