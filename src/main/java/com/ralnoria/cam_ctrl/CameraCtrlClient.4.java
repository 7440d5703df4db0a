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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the camera-control HTTP calls. The stored user ID, password and country are reused to log
 * in again when a request returns a re-login code, and mSecretKey signs the POST forms.
 */
public class CameraCtrlClient {
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    //return 0: success, others: fail
    public int RequestUpgradeCameraFirmware(String strDID)
    {
        // Returns 0 on success or the server's "result" code. Otherwise it returns a local code:
        // -10 for a non-200 status or protocol error, -11 or -13 when signing fails, -12 for form
        // encoding, -14 for I/O and -15 for unparseable JSON.
        int nResult=-1;
        String jsondata = "";
        String strUrl="";
        String strMyLog="";

        // iTryAgain drops by one each pass, so it reads 2 after the first attempt. Local failures
        // -10, -14 and -15 retry while it stays at or above 0, which allows up to four attempts.
        // The listed server codes retry only while it is 2, which allows two attempts. A
        // successful re-login sets it back to 3, which alone forces another pass and restores the
        // full budget.
        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl()+ "/camera_control/" + strDID + "/update";
            // strMyLog gathers the URL, form and response of every attempt. It is written out only
            // when the final result is nonzero.
            strMyLog += strUrl;
            ValtaBexApplication.MyLog("mlog", "myu","RequestUpgradeCameraFirmware urlstring "+strUrl);
            HttpPost httpPost = new HttpPost(strUrl);
            httpPost.addHeader ("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The same timestamp goes into the form and into the signed string, so both must come
            // from this one Date.
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            String strSig = strDID+Long.toString( date.getTime() );
            String secret_key = null;
            try {
                // Signing failures return at once, with no retry, no _ProcessResult and no error
                // log.
                secret_key = _compute_signature(strSig, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", secret_key));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity reqData = new UrlEncodedFormEntity(params, "UTF-8");
                // A UrlEncodedFormEntity is repeatable, so reading it here for the log does not
                // stop it being sent.
                strMyLog += "?"+ EntityUtils.toString(reqData)+"\r\n";
                httpPost.setEntity(reqData);
                // Allows 10 s to connect, 30 s between packets and 30 s to get a pooled
                // connection.
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
                // The first IOException, including a ClientProtocolException, gets one immediate
                // resend. Only a failure of the resend reaches the outer catches.
                try {
                    response = mHttpClient.execute(httpPost);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu","retry Request");
                    response = mHttpClient.execute(httpPost);
                }

                // A non-200 body is read only for logging, and the result is always -10.
                if (200 != response.getStatusLine().getStatusCode())
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    strMyLog +=jsondata+"\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestUpgradeCameraFirmware JsonResult "+jsondata);
                    ValtaBexApplication.MyLog("d", "CameraCtrlClient", jsondata);
                    nResult=-10;
                }
                else
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    strMyLog +=jsondata+"\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestUpgradeCameraFirmware JsonResult "+jsondata);
                    JSONObject B = new JSONObject(jsondata);
                    nResult = B.getInt("result");
                }
            } catch (UnsupportedEncodingException ie){
                ie.printStackTrace();
                nResult=-12;
            } catch (ClientProtocolException ce1) {
                ce1.printStackTrace();
                nResult=-10;
            } catch (IOException i) {
                i.printStackTrace();
                nResult=-14;
            } catch (JSONException e) {
                e.printStackTrace();
                nResult=-15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(nResult);

            iTryAgain--;
            // These codes cause a re-login after a one-second pause. If the login fails, the pass
            // stays spent, and since these codes are in neither retry list below, the loop ends.
            if (-1114 == nResult || -1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                // An interrupt during the pause is swallowed, and the re-login still runs.
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(1000);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }

            String result_s = strMyLog+"error: "+nResult+"\r\n";
            if(0 != nResult)
            ValtaBexApplication.MyLogErrRsp(result_s);
            break;
        }
        return nResult;
    }


    public AlarmSwitchResult RequestQueryAlarmSwitch(String strDID,int channel,int eventtype,int number)
    {
        int nResult=-1;
        String jsondata = "";
        String strUrl="";

        // One result object is reused across passes. setResult runs every pass, but the alarm flag
        // is set only on a parsed 200 response, so a later failed pass leaves any earlier flag in
        // place.
        AlarmSwitchResult result = null;
        result = new AlarmSwitchResult();

        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl() +"/camera_control/"+strDID +"/alarm_switch";
            strUrl += "?channel=" + String.valueOf(channel);
            strUrl += "&alarm_type=" + String.valueOf(eventtype);
            strUrl += "&dido_number=" + String.valueOf(number);
            HttpGet httpGet = new HttpGet(strUrl);
            httpGet.addHeader ("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
                try{
                    response = mHttpClient.execute(httpGet);
                }catch(IOException e) {
                    ValtaBexApplication.MyLog("e", "myu","retry Request");
                    response = mHttpClient.execute(httpGet);
                }

                if (200 == response.getStatusLine().getStatusCode())
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);

                    JSONObject B = new JSONObject(jsondata);
                    nResult = B.getInt("result");

                    // If "alarm_flag" is missing, the JSONException turns an already read result
                    // into -15.
                    result.setAlarm_flag(B.getInt("alarm_flag"));
                }
                else
                {
                    nResult=-10;
                }
            }
            catch (UnsupportedEncodingException ie){
                nResult=-12;
                ie.printStackTrace();
            }

            catch (ClientProtocolException ce1) {
                nResult=-10;
                ce1.printStackTrace();
            } catch (IOException i) {
                nResult=-14;
                i.printStackTrace();
            }
            catch (JSONException e) {
                nResult=-15;
                e.printStackTrace();
            }
            finally {
                close(entity, httpGet, response);
            }

            _ProcessResult(nResult);
            result.setResult(nResult);

            iTryAgain--;
            if (-1114 == nResult||-1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(1000);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }
            break;
        }
        return result;
    }


    public int RequestSetAlarmSwitch(String strDID,int channel,int eventtype,int number,int alarm_flag)
    {
        int nResult=-1;
        String jsondata = "";
        String strUrl="";

        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl() + "/camera_control/" + strDID + "/alarm_switch";
            HttpPost httpPost = new HttpPost(strUrl);
            httpPost.addHeader ("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            params.add(new BasicNameValuePair("channel", Integer.toString(channel)));
            params.add(new BasicNameValuePair("alarm_type", Integer.toString(eventtype)));
            params.add(new BasicNameValuePair("dido_number", Integer.toString(number)));
            params.add(new BasicNameValuePair("alarm_flag", Integer.toString(alarm_flag)));
            // Fields are joined with no separators in this fixed order. For example, DID "A",
            // channel 1, type 2, number 0, flag 1 and time 1000 give "A12011000".
            String strSig = strDID + Integer.toString(channel) + Integer.toString(eventtype) + Integer.toString(number) + Integer.toString(alarm_flag) + Long.toString(date.getTime());
            String secret_key = null;
            try {
                secret_key = _compute_signature(strSig, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", secret_key));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
                try {
                    response = mHttpClient.execute(httpPost);
                }
                catch(IOException e){
                    ValtaBexApplication.MyLog("e", "myu","retry Request");
                    response = mHttpClient.execute(httpPost);
                }

                // On a non-200 status the body is never read, so entity is still null when close
                // runs.
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    JSONObject A = new JSONObject(jsondata);
                    nResult = A.getInt("result");
                } else {
                    nResult = -10;
                }
            } catch (UnsupportedEncodingException ie){
                nResult=-12;
                ie.printStackTrace();
            } catch (ClientProtocolException ce1) {
                nResult=-10;
                ce1.printStackTrace();
            } catch (IOException i) {
                nResult=-14;
                i.printStackTrace();
            } catch (JSONException e) {
                nResult=-15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(nResult);

            iTryAgain--;
            if (-1114 == nResult || -1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(1000);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }
            break;
        }
        return nResult;
    }
}
