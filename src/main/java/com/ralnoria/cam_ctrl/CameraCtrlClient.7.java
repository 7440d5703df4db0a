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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request posts a signed form and returns 0 on success, the server's "result" code, or a
 * local code: -10 for a non-200 or protocol error, -11 or -13 for signing, -12 for encoding, -14
 * for I/O and -15 for a bad JSON reply.
 */
public class CameraCtrlClient {
    private String mUserID;
    private String mUserPass;
    private String mCountry;
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;

    /**
     * Retries on its own; callers only see the final status of the last attempt.
     */
    public int RequestAddRFModule(String cameraid,RFModuleInfo rf){
        try {
        String messsage = "";
        int retryTimes = 3;
        int error;
        // Each pass builds a new request, timestamp and signature, so a retry never resends an
        // older timestamp.
        do {
            String url = getUserSysUrl() + "/camera_control/"+cameraid+"/rf_module_add";

            // messsage gathers every attempt and is logged only when the final error is non-zero.
            messsage+=url;
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule urlstring "+url);
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule ID "+rf.getID());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Category "+rf.getCategory());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Channel "+rf.getChannel());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Model "+rf.getModel());

            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The same instant goes into the timestamp field and the signed text; both must stay
            // equal.
            Date date = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            nvps.add(new BasicNameValuePair("ID", Long.toString(rf.getID())));
            nvps.add(new BasicNameValuePair("Category", Integer.toString(rf.getCategory())));
            nvps.add(new BasicNameValuePair("Channel", Integer.toString(rf.getChannel())));
            nvps.add(new BasicNameValuePair("Enable", Integer.toString(rf.getEnable())));
            nvps.add(new BasicNameValuePair("Record", Integer.toString(rf.getRecord())));
            nvps.add(new BasicNameValuePair("AlarmVoice", Integer.toString(rf.getAlarmVoice())));
            nvps.add(new BasicNameValuePair("Email", Integer.toString(rf.getEmail())));
            nvps.add(new BasicNameValuePair("Model",rf.getModel()));
            HttpEntity entity = null;
            String PtzTrackstr=null;
            if(rf.getPtztrack()!=null){
                PtzTrackstr=rf.getPtztrack().toJson();
                nvps.add(new BasicNameValuePair("PtzTrack",PtzTrackstr));
            }

            // The signed text joins the values with no separators, in this fixed order, and the
            // server must build the same string. Change both together. With no PTZ track,
            // concatenating null adds the literal text "null".
            String msg = cameraid + Long.toString(rf.getID()) +  Integer.toString(rf.getCategory())+ Integer.toString(rf.getChannel())+ Integer.toString(rf.getEnable())+ Integer.toString(rf.getRecord())+ Integer.toString(rf.getAlarmVoice())+ Integer.toString(rf.getEmail())+PtzTrackstr+ Long.toString(date.getTime());
            ValtaBexApplication.MyLog("e","myu","RequestAddRFModule msg "+msg);
            String signature;
            try {
                signature = _compute_signature(msg, mSecretKey.getBytes());
            }
            catch (InvalidKeyException e) {
                // Signing failures return at once, with no retry and no error-log entry.
                return -13;
            }
            catch (NoSuchAlgorithmException e) {
                return -11;
            }

            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it for the log does not consume
                // the body sent below.
                messsage +=  "?"+EntityUtils.toString(urlEntity) + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule entity "+EntityUtils.toString(urlEntity));
                post.setEntity(urlEntity);

                // Per attempt, at most 10 s to connect, 30 s to lease a pooled connection and 30 s
                // of socket inactivity.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000)
                        .build();
                post.setConfig(requestConfig);
                try {
                    // ClientProtocolException is an IOException, so any transport failure gets one
                    // immediate resend. A second failure falls through to the catches below.
                    httpResponse = mHttpClient.execute(post);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog","myu","retry Request");
                    httpResponse = mHttpClient.execute(post);
                }


                // Any non-200 status gives -10 whatever the body says; the body is kept only for
                // the log.
                if (200 != httpResponse.getStatusLine().getStatusCode()) {
                    entity = httpResponse.getEntity();
                    messsage +=  EntityUtils.toString(entity)+ "\r\n";
                    error = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);
                    messsage += rsp + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule JsonResult "+rsp);

                    JSONObject jsonrsp = new JSONObject(rsp);
                    // A body that is not JSON, or a missing or non-integer "result", gives -15,
                    // which is retried like a transport error.
                    int ec = jsonrsp.getInt("result");

                    error = ec;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                error = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = -10;
            } catch (IOException e) {
                e.printStackTrace();
                error = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                error = -15;
            } finally {
                // Runs on every path. entity is still null if no response arrived.
                close(entity,post,httpResponse);
            }

            _ProcessResult(error);
            // Decremented before the loop test, so it is 2 after the first attempt. -10, -14 and
            // -15 retry while it is >= 0, which allows up to 4 attempts (3, 2, 1, 0 left). The
            // listed server codes need >= 2, so they get at most 2 attempts.
            retryTimes--;

            // Waits 1 s, then logs in again. A successful login resets the count to 3, which alone
            // satisfies the loop test, so the request repeats with a full budget. If login fails,
            // the loop ends with this code, because these codes do not appear in the loop test.
            if (error == -1113 || error == -1114 || error == -1116 || error ==  -1117)
            {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                // login at first
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0)
                    retryTimes = 3;
            }

            // retry after a relogin, on transport errors, or once more on these server errors
        } while (retryTimes == 3
                || (retryTimes >= 0 && (error == -10 || error == -14 || error == -15))
                || (retryTimes>=2 && (
                error == -1111||
                        error == -1112||
                        error == -1118||
                        error == -1120||
                        error == -1122||
                        error == -1123||
                        error == -1124||
                        error == -1127||
                        error == -1128||
                        error == -1132||
                        error == -1133||
                        error == -1141||
                        error == -1142||
                        error == -1146)));

        messsage += "error: " + error + "\r\n";

        if (error != 0 )
            ValtaBexApplication.MyLogErrRsp(messsage);

        return error;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Follows the same retry, logging and error-code rules as RequestAddRFModule.
     */
    public int RequestDelRFModule(String cameraid,List<String> ids){
        try {
        String messsage = "";
        int retryTimes = 3;
        int error;
        do {
            String url = getUserSysUrl()+"/camera_control/"+cameraid+"/rf_module_del";
            ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule url: " + url);

            messsage+=url;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date date = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            JSONObject jsonobject=new JSONObject();
            JSONArray array=new JSONArray();
            try {
                // IDs keep their list order. An empty list sends {"id":[]}.
                for(int i=0;i<ids.size();i++){
                    array.put(i,ids.get(i));
                }
                jsonobject.put("id",array);
            }
            catch (JSONException e){
                // A failure building the ID list returns -17 with no retry.
                return -17;
            }
            String jsonstr=jsonobject.toString();
            nvps.add(new BasicNameValuePair("IDs", jsonstr));
            // The signature covers the exact JSON text sent in the IDs field, so both must come
            // from the same jsonstr.
            String msg = cameraid + jsonstr + Long.toString(date.getTime());
            String signature;
            try {
                signature = _compute_signature(msg, mSecretKey.getBytes());
            }
            catch (InvalidKeyException e) {
                return -13;
            }
            catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature));

            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
                ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule entity: "+EntityUtils.toString(urlEntity));
                messsage +=  "?"+EntityUtils.toString(urlEntity) + "\r\n";
                post.setEntity(urlEntity);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000)
                        .build();
                post.setConfig(requestConfig);
                try {
                    httpResponse = mHttpClient.execute(post);
                } catch (IOException e) {
                    // ClientProtocolException is an IOException, so any transport failure gets one
                    // immediate resend.
                    ValtaBexApplication.MyLog("e","myu","retry Request");
                    httpResponse = mHttpClient.execute(post);
                }


                if (200 != httpResponse.getStatusLine().getStatusCode()) {

                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);

                    ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule JsonResult: " + rsp);
                    messsage += rsp + "\r\n";
                    error = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);

                    ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule JsonResult: " + rsp);
                    messsage += rsp + "\r\n";

                    JSONObject jsonrsp = new JSONObject(rsp);
                    int ec = jsonrsp.getInt("result");
                    error = ec;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                error = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = -10;
            } catch (IOException e) {
                e.printStackTrace();
                error = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                error = -15;
            } finally {
                close(entity, post, httpResponse);
            }

            _ProcessResult(error);
            retryTimes--;

            if (error == -1113 || error == -1114 || error == -1116 || error ==  -1117)
            {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                // login at first
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0)
                    retryTimes = 3;
            }

            // retry after a relogin, on transport errors, or once more on these server errors
        } while (retryTimes == 3
                || (retryTimes >= 0 && (error == -10 || error == -14 || error == -15))
                || (retryTimes>=2 && (
                error == -1111||
                        error == -1112||
                        error == -1118||
                        error == -1120||
                        error == -1122||
                        error == -1123||
                        error == -1124||
                        error == -1127||
                        error == -1128||
                        error == -1132||
                        error == -1133||
                        error == -1141||
                        error == -1142||
                        error == -1146)));

        messsage += "error: " + error + "\r\n";

        if (error != 0 )
            ValtaBexApplication.MyLogErrRsp(messsage);

        return error;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


}
