package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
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

public class CameraCtrlClient {
    private MyCloseableHttpClient mHttpClient;
    private String mSecretKey;

    private String mUserID;
    private String mUserPass;
    private String mCountry;

    /**
     * Returns 0 on success or the server's result code. Local failures are -10 for a non-200
     * status or protocol error, -11 and -13 for signing, -12 for encoding, -14 for IO and -15 for
     * bad JSON.
     */
    public int RequestDelAlarmChannel(String camera_uid, int channel_id) {
        String err_log = "";
        String req;
        int result = -1;
        int _try_count = 3;
        do {
            req = getUserSysUrl() + "/camera_control/" + camera_uid + "/del_alarm_channel";
            err_log += req;
            HttpPost httpPost = new HttpPost(req);
            httpPost.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair> ();
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            params.add(new BasicNameValuePair("channel_id", String.valueOf(channel_id)));

            String signature = null;
            // The signed string is the uid, channel id and the same millisecond timestamp sent in
            // the form, joined with no separator. For example "abc", 5 and 1234 give "abc51234".
            String signstr = camera_uid + String.valueOf(channel_id) + Long.toString(date.getTime());
            try {
                // Signing failures return at once. They skip the retry loop and are not added to
                // the error log.
                signature = _compute_signature(signstr, this.mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", signature));
            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // The form body is copied into the log before it is attached. A
                // UrlEncodedFormEntity is repeatable, so reading it here does not empty the
                // request.
                err_log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpPost.setEntity(formEntity);

                // Socket read and pool lease each wait 30 s, and connecting waits 10 s.
                RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(30000)
                .setConnectTimeout(10000)
                .setConnectionRequestTimeout(30000)
                .build();
                httpPost.setConfig(requestConfig);
                try {
                    // Each pass may send the request twice, because one IOException gets an
                    // immediate resend. Four passes can mean up to eight requests.
                    httpResponse = mHttpClient.execute(httpPost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpPost);
                }

                if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    err_log += strResult + "\r\n";
                    result = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    err_log += strResult + "\r\n";

                    JSONObject JsonResult = new JSONObject(strResult);
                    result = JsonResult.getInt("result");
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
                //关闭连接
                close(entity, httpPost, httpResponse);
            }

            _ProcessResult(result);
            // Retry budget: the counter is 2 after the first pass, so HTTP, IO and JSON errors
            // (-10, -14, -15) run until it drops below 0, up to four passes. The listed account
            // errors repeat only while it is still 2, so they get one retry. A value of 3 comes
            // only from a successful relogin and forces another pass.
            --_try_count;
            // invalid access token / access code
            if (result == -1116 ||
                    result == -1117 ||
                    result == -1113 ||
                    result == -1114) {
                // relogin
                try {
                    // The pause before logging in again is best effort, and an interrupt is
                    // ignored.
                    Thread.sleep(1000);
                }
                catch (Exception e) {

                }

                // A failed relogin leaves the token-error code as the result, which is in no retry
                // list, so the loop ends.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    _try_count = 3;
                }
            }
            // retry on http, io and json errors, and once more on account errors
        } while (  _try_count == 3 ||
                (_try_count >= 0 &&
                        (result == -10 ||
                                result == -14 ||
                                result == -15)) ||
                (_try_count >= 2 &&
                        (result == -1111 ||
                                result == -1112 ||
                                result == -1118 ||
                                result == -1120 ||
                                result == -1122 ||
                                result == -1123 ||
                                result == -1124 ||
                                result == -1127 ||
                                result == -1128 ||
                                result == -1132 ||
                                result == -1133 ||
                                result == -1141 ||
                                result == -1142 ||
                                result == -1146)));
        // err_log gathers the URL, form and response of every pass. It is only written out when
        // the final result is not 0.
        err_log += "error: " + result + "\r\n";
        if ( result != 0){
            ValtaBexApplication.MyLogErrRsp(err_log);
        }
        return result;
    }

    /**
     * Appends to channel_info and never clears it, so entries already in the list are kept. Uses
     * the same return codes as RequestDelAlarmChannel.
     */
    public int RequestGetAlarmChannelList(String camera_uid, List<AlarmChannelInfo> channel_info) {
        int result = -1;
        int _try_count = 3;
        do {
            String req = getUserSysUrl() + "/camera_control/" + camera_uid + "/get_alarm_channel";
            HttpGet httpGet = new HttpGet(req);
            httpGet.addHeader("Cookie", "HttpOnly");
            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpGet.setConfig(requestConfig);

                try {
                    httpResponse = mHttpClient.execute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpGet);
                }

                // The body of a non-200 reply is not read here, so entity stays null when close
                // runs.
                if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                    result = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    ValtaBexApplication.MyLog("e", "myu", "JsonResult " + strResult);

                    JSONObject JsonResult = new JSONObject(strResult);
                    result = JsonResult.getInt("result");
                    // The channel list is read only when the result is 0. That result ends the
                    // loop, so a successful call appends only once.
                    if (result == 0) {
                        JSONArray jsonArray=JsonResult.getJSONArray("channel_list");
                        for(int i=0;i<jsonArray.length();i++){
                            AlarmChannelInfo channel= new AlarmChannelInfo();
                            channel.setChannel_id(jsonArray.getJSONObject(i).getInt("channel_id"));
                            channel.setChannel_title(jsonArray.getJSONObject(i).getString("channel_title"));
                            channel.setChannel_desc(jsonArray.getJSONObject(i).getString("channel_desc"));
                            channel_info.add(channel);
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
                //关闭连接
                close(entity, httpGet, httpResponse);
            }

            _ProcessResult(result);
            --_try_count;
            // invalid access token / access code
            if (result == -1116 ||
                    result == -1117 ||
                    result == -1113 ||
                    result == -1114) {
                // relogin
                try {
                    Thread.sleep(1000);
                }
                catch (Exception e) {

                }

                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    _try_count = 3;
                }
            }
            // retry on http, io and json errors, and once more on account errors
        } while (  _try_count == 3 ||
                (_try_count >= 0 &&
                        (result == -10 ||
                                result == -14 ||
                                result == -15)) ||
                (_try_count >= 2 &&
                        (result == -1111 ||
                                result == -1112 ||
                                result == -1118 ||
                                result == -1120 ||
                                result == -1122 ||
                                result == -1123 ||
                                result == -1124 ||
                                result == -1127 ||
                                result == -1128 ||
                                result == -1132 ||
                                result == -1133 ||
                                result == -1141 ||
                                result == -1142 ||
                                result == -1146)));
        return result;
    }

}
