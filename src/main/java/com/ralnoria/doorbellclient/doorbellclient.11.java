package com.ralnoria.doorbellclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.AccountResidentRoom;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the doorbell room password and room card endpoints. Each call sends a form POST
 * signed with HMAC-SHA1 over selected fields plus the Unix time in seconds, retries by result
 * code, and returns an int where 0 means success.
 */
public class doorbellclient
{
    private MyHttpClient 	mHttpClient;
    private HttpRequestBase mCurrentRequest;

    /**
     * Encodes params the way the form body is encoded, but replaces the value of any "secret"
     * entry with "***" so the text can be logged. For example, device_id=d1 and secret=ab give
     * "device_id=d1&secret=***". Other names, including signature, are shown unchanged.
     */
    private static String describeParams(List<NameValuePair> params) throws IOException {
        List<NameValuePair> shown = new ArrayList<NameValuePair>();
        for (NameValuePair p : params) {
            shown.add("secret".equals(p.getName()) ? new BasicNameValuePair(p.getName(), "***") : p);
        }
        return EntityUtils.toString(new UrlEncodedFormEntity(shown, HTTP.UTF_8));
    }

    /**
     * Sends a new secret for a room. On result -5013 the server's secret_op_result is appended to
     * value as a decimal string, and value is not cleared here. Returns 0 on success, otherwise
     * the server result or -10, -12, -14 or -15 for local failures.
     */
    public int RequestUpdateRoomPassword(String account, String password, String deviceid, String subid, String secret, long nindex,ArrayList<String> value, int force)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        // Decremented once per attempt, so after attempts one to four it is 2, 1, 0 and -1.
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl()+ "/update_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", subid));

            params.add(new BasicNameValuePair("secret", secret));

            params.add(new BasicNameValuePair("force", force+""));
            params.add(new BasicNameValuePair("auto_index", nindex+""));
            // Whole seconds since the epoch. The signed text below reads the clock again for its
            // own seconds value.
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));
            //signature 签名

            String signature = "";
            String msg = "";
            // The signed text is auto_index, secret, force and the seconds joined with no
            // separator. For example, 7, "ab", 1 and 123456 give "7ab1123456". device_id and
            // sub_id are not covered by the signature.
            msg = nindex+secret+force+(new Date().getTime()) / 1000;
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key.length " + key.length());

            // After an SMS-code login, the session key with a trailing newline replaces the
            // password-derived key. That newline is part of the HMAC key.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            // NO_WRAP keeps the Base64 text on one line. A 20-byte HMAC-SHA1 result gives 28
            // characters.
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                // The request is sent from reqentity, which carries the real secret. Only the
                // masked copy goes into msg_log and the log.
                String shownEntity = describeParams(params);
                msg_log += "?" + shownEntity + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword entity " + shownEntity);
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                // Both timeouts are 30000 ms, so one send can wait up to 30 s to connect and up to
                // 30 s between reads.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    // This is one immediate resend within the same attempt. A second IOException
                    // goes to the -14 handler below.
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {

                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword JsonResult " + rec_txt);

                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                    // -5013 is not a retried code, so the loop ends on it and value gets at most
                    // one entry per call.
                    if(ret == -5013){

                        value.add(tmpJasonObject.getInt("secret_op_result")+"");
                    }
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword JsonResult " + rec_txt);
                    // Any non-200 status becomes -10, the same code as a protocol failure, and is
                    // retried.
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword re " + ret);
            // Runs after every attempt, including attempts that will be retried.
            _ProcessResult(ret);
            // -10, -14 and -15 are retried until count drops below zero, which allows up to four
            // attempts. The listed server codes are retried only while count is still 2, so they
            // get one retry after the first attempt. Any other result, including 0, ends the loop.
            // With the inner resend, one call can make up to eight sends.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                // continue jumps to the while test, and retry is still true at this point, so
                // another attempt runs.
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        // -141 and 142 are turned into success after the loop. They are never retried and never
        // reach the error log.
        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        // msg_log holds the URL, the logged body and the response text of every attempt. It goes
        // to the error log only when the result is nonzero.
        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }


    /**
     * Deletes a room secret by auto_index. Signing, retries and result codes work as in
     * RequestUpdateRoomPassword.
     */
    public int RequestDelRoomPassword(String account, String password, String deviceid, String subid, long nindex)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl() + "/del_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", subid));
            params.add(new BasicNameValuePair("auto_index", nindex+""));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));
            //signature 签名

            String signature = "";
            String msg = "";
            // The signed text is auto_index followed by the seconds. For example, 7 and 123456
            // give "7123456". device_id and sub_id are not covered.
            msg = nindex+String.valueOf((new Date().getTime()) / 1000);
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key.length " + key.length());

            // After an SMS-code login, the session key with a trailing newline becomes the HMAC
            // key.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                // UrlEncodedFormEntity is repeatable, so reading it twice for logging does not use
                // up the body before it is sent. This body has no secret field.
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                // This is one immediate resend within the attempt. A second IOException becomes
                // -14.
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword JsonResult " + rec_txt);
                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword re " + ret);
            _ProcessResult(ret);
            // Same retry rule as in RequestUpdateRoomPassword.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        // -141 and 142 are reported as success and are not logged as errors.
        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }

    /**
     * Queries the room secrets of deviceid. On result 0 each element of dev_sub_id_secrets is
     * appended to residentRooms. The list is not cleared first, so existing entries stay.
     */
    public int RequestGetRoomPassowrdList(String account, String password, String deviceid,ArrayList<AccountResidentRoom.MyResidentRoom>residentRooms)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {

            String urlstring = getSysUrl() + "/query_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            String signature = "";
            String msg = "";
            // The signed text is deviceid followed by the seconds. For example, "d1" and 123456
            // give "d1123456".
            msg = deviceid+String.valueOf((new Date().getTime()) / 1000);
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key.length " + key.length());

            // After an SMS-code login, the session key with a trailing newline becomes the HMAC
            // key.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                // This is one immediate resend within the attempt. A second IOException becomes
                // -14.
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }


                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {

                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList JsonResult " + rec_txt);


                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                    if(ret == 0){
                        // A missing dev_sub_id_secrets array, or a missing field in any element,
                        // throws JSONException. That gives -15, which is retried.
                        JSONArray tmpArray = tmpJasonObject.getJSONArray("dev_sub_id_secrets");
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList tmpArray.length() " + tmpArray.length());

                        for (int i = 0; i < tmpArray.length(); i++)
                        {
                            JSONObject onDder = tmpArray.getJSONObject(i);

                            AccountResidentRoom.MyResidentRoom residentRoom = new AccountResidentRoom.MyResidentRoom();

                            // sub_id comes from the nested dev_sub object. auto_index becomes
                            // index, and key_index is stored as the only passwordList entry, as a
                            // decimal string.
                            residentRoom.roomID = onDder.getJSONObject("dev_sub").getString("sub_id");
                            residentRoom.index = onDder.getLong("auto_index");
                            residentRoom.passwordList = new ArrayList<String>();
                            residentRoom.passwordList.add(""+onDder.getInt("key_index"));

                            residentRooms.add(residentRoom);
                        }
                    }
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList re " + ret);
            _ProcessResult(ret);
            // Same retry rule as in RequestUpdateRoomPassword.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        // -141 and 142 are reported as success and are not logged as errors.
        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }

    /**
     * Adds cardValue as a card for room RoomID on deviceid, always sending vdb_user_id empty.
     * Signing, retries and result codes work as in RequestUpdateRoomPassword.
     */
    public int RequestAddRoomCard(String account, String password, String deviceid, String RoomID, String cardValue)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl()+ "/add_ldoor_bell_sub_id_scard";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", RoomID));
            params.add(new BasicNameValuePair("card_id", cardValue));
            params.add(new BasicNameValuePair("vdb_user_id", ""));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            //signature 签名

            String signature = "";
            String msg ="";
            // The signed text is deviceid, RoomID, cardValue and the seconds joined. For example,
            // "d1", "101", "c9" and 123456 give "d1101c9123456". vdb_user_id is not covered.
            msg = deviceid+RoomID+cardValue+String.valueOf((new Date().getTime()) / 1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard  msg "+msg);

            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key.length " + key.length());

            // After an SMS-code login, the session key with a trailing newline becomes the HMAC
            // key.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard  sig "+signature);

            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                // The entity is repeatable, so logging it does not use up the body before it is
                // sent.
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                // This is one immediate resend within the attempt. A second IOException becomes
                // -14.
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard JsonResult " + rec_txt);
                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard re " + ret);
            _ProcessResult(ret);
            // Same retry rule as in RequestUpdateRoomPassword.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        // -141 and 142 are reported as success and are not logged as errors.
        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }


}
