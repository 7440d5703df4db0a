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
 * Client for camera-control calls. Each request is a form POST signed with mSecretKey over a fixed
 * concatenation of its fields. Session-related errors trigger a re-login with the stored
 * credentials, then another attempt.
 */
public class CameraCtrlClient {

    private MyCloseableHttpClient mHttpClient;

    /**
     * Kept so the retry loops can call RequestLogin again when the server reports a session error.
     */
    private String mUserID;
    private String mUserPass;
    private String mCountry;
    private String mSecretKey;


    //报警相关
//////////////////////////////////////////////////////////////
    public int RequestSetAlarmConfigure(String camId, AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfigure)
    {
        // Sends the global alarm settings. Returns 0 on success, a local negative code (-10 to
        // -15), or the server's "result" value. Each pass takes a fresh timestamp and signature
        // and rebuilds the URL, so a pass after a re-login uses whatever getUserSysUrl returns at
        // that point.
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/set_alarm_module_config";
            LOG_DEBUG += url;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure urlstring " +url);
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            // The same millisecond value goes into the timestamp field and the signed string, so
            // both sides hash the same value.
            Date date = new Date();

            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("RFModuleEnable", String.valueOf(alarmGlobalConfigure.getRFModuleEnable())));
            formParams.add(new BasicNameValuePair("MotionDetectEnable", String.valueOf(alarmGlobalConfigure.getMotionDetectEnable())));
            formParams.add(new BasicNameValuePair("AlarmDelay", String.valueOf(alarmGlobalConfigure.getAlarmDelay())));
            formParams.add(new BasicNameValuePair("AlarmEmail", alarmGlobalConfigure.getAlarmEmail()));
            formParams.add(new BasicNameValuePair("AssistAlarmEnable",String.valueOf(alarmGlobalConfigure.getAssistAlarmEnable())));


            // The signed string must follow this exact field order: camId, RF, motion, delay,
            // email, assist, timestamp. Reordering it or adding a field changes the signature.
            String msg = camId + String.valueOf(alarmGlobalConfigure.getRFModuleEnable())
                    + String.valueOf(alarmGlobalConfigure.getMotionDetectEnable()) + String.valueOf(alarmGlobalConfigure.getAlarmDelay())
                    + alarmGlobalConfigure.getAlarmEmail() +String.valueOf(alarmGlobalConfigure.getAssistAlarmEnable())
                    + Long.toString(date.getTime());
            String sig;
            try {
                // getBytes() uses the platform default charset. A key or algorithm failure returns
                // at once, with no retry and no error log.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");

                // UrlEncodedFormEntity is repeatable, so reading it here for the log does not use
                // up the body that is sent below.
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure entity "+ EntityUtils.toString(entity));
                httpPostZaiXian.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000).build();
                httpPostZaiXian.setConfig(requestConfig);
                // A transport IOException gets one immediate resend inside the same pass. If the
                // resend also fails, the outer catch turns it into -14. One pass can therefore
                // make two executes.
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse  = mHttpClient.execute(httpPostZaiXian);
                }
                // A non-200 body is still read and logged, but it is not parsed. Such a pass
                // counts as -10 and is retried like a transport failure.
                if(200 != httpresponse.getStatusLine().getStatusCode())
                {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure JsonResult"+ respstr);
                    result = -10;
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure JsonResult"+ respstr);

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);


            retry--;
            // These server codes trigger a 1 s pause and a re-login.
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                // A successful login sets retry back to 3, and the check below always continues
                // when retry is 3. The counts then start over.
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            // retry drops after every pass. Transport and parse errors (-10/-14/-15) continue
            // while retry >= 0, which allows up to 4 passes. The listed server codes continue only
            // while retry >= 2, which allows 2 passes. Any other result stops the loop.
            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        // LOG_DEBUG holds the URL, form and response from every pass. It is written out only when
        // the final result is nonzero.
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }

    /**
     * Adds an alarm channel. The retry and re-login rules are the same as in
     * RequestSetAlarmConfigure. On success it returns the server's channel_id rather than 0.
     */
    public int RequestAddAlarmChannel(String camId, AlarmChannelInfo channelInfo) {
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/add_alarm_channel";
            LOG_DEBUG += url;
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            Date date = new Date();


            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("channel_title", channelInfo.getChannel_title()));
            formParams.add(new BasicNameValuePair("channel_desc", channelInfo.getChannel_desc()));

            // Signed string: camId + title + desc + timestamp, in this order.
            String msg = camId + channelInfo.getChannel_title() + channelInfo.getChannel_desc() + Long.toString(date.getTime());
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel urlstring " + url);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel msg " + msg);
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
                ValtaBexApplication.MyLog("e", "myu", "RequestAddRFChannel sig " + sig);
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                httpPostZaiXian.setEntity(entity);
                //set timeout
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000).build();
                httpPostZaiXian.setConfig(requestConfig);
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }

                if(200 != httpresponse.getStatusLine().getStatusCode())
                {
                    result = -10;
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                    // A server result of 0 is replaced by channel_id, so the return value is the
                    // new id. Because it is nonzero, the response is also written by MyLogErrRsp
                    // below.
                    if(0 == result) {
                        result = json.getInt("channel_id");
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);
            retry--;
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }

    /**
     * Changes the title and/or description of an existing channel, identified by channel_id. The
     * retry and re-login rules are the same as in RequestSetAlarmConfigure.
     */
    public int RequestModifyAlarmChannel(String camId, AlarmChannelInfo channelInfo) {
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/modify_alarm_channel";
            LOG_DEBUG += url;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel urlstring");
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            Date date = new Date();

            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("channel_id", String.valueOf(channelInfo.getChannel_id())));
            // Title and description are optional. A null value leaves that field out of the form.
            if (channelInfo.getChannel_title() != null) {
                formParams.add(new BasicNameValuePair("channel_title", channelInfo.getChannel_title()));
            }
            if (channelInfo.getChannel_desc() != null) {
                formParams.add(new BasicNameValuePair("channel_desc", channelInfo.getChannel_desc()));
            }
            // Signed string: camId + channel_id + title + desc + timestamp. The title and desc
            // getters are concatenated here whether or not the fields were added to the form
            // above.
            String msg = camId + String.valueOf(channelInfo.getChannel_id()) + channelInfo.getChannel_title() + channelInfo.getChannel_desc() + Long.toString(date.getTime());
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel entity "+ EntityUtils.toString(entity));
                httpPostZaiXian.setEntity(entity);
                //set timeout
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000).build();
                httpPostZaiXian.setConfig(requestConfig);
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse  = mHttpClient.execute(httpPostZaiXian);
                }

                if(200 != httpresponse.getStatusLine().getStatusCode())
                {
                    result = -10;
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);
            retry--;
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }

}
