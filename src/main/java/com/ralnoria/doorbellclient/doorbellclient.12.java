package com.ralnoria.doorbellclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.AccountResidentUser;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the doorbell card-learning and device AI endpoints. Each request method returns the
 * server's "result" field, or a local code: -10 for a non-200 reply (or no parsed result), -12 for
 * an encoding failure, -14 for an I/O failure after one retry, and -15 for a reply that is not the
 * expected JSON. Output lists are appended to and never cleared.
 */
public class doorbellclient {
    /**
     * Every request method overwrites this with its own request before executing, so it only ever
     * refers to the latest request.
     */
    private HttpRequestBase mCurrentRequest = null;

    private MyHttpClient mHttpClient;

    public int RequestRoomStartLearnCard(String user, String pass, String devId, String subId) {
        String errorString = "";
        String urlstring;
        int re = 0;
        int check_hmac_retry = 3;
        String hmac_key;

        // Each pass builds a fresh request with a new timestamp and signature, so a repeated pass
        // is signed again rather than resending a stale signature.
        do {
            urlstring = getSysUrl() + "/start_learn_door_bell_sub_id_scard";
            errorString += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard urlstring " + urlstring);

            /*--根据 url 创建 HttpPost 对象 --*/
            HttpPost request = new HttpPost(urlstring);

            request.addHeader("Cookie", "HttpOnly");

            /*-- 给 post 添加 http 数据--*/
            List <NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("device_id", devId));

            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            // The signed message is devId followed by the Unix time in seconds. For example, devId
            // "D1" at 1000500 ms gives "D11000".
            String md5string = devId + String.valueOf((new Date().getTime()) / 1000);

            hmac_key = null;
            try {
                hmac_key = compute_pass_secret(pass);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard key.length " + hmac_key.length());
            // With SMS login, the session key followed by a newline replaces the password-derived
            // key, so the password plays no part in the signature.
            if (ValtaBexApplication.isPhoneSMSLogin == 1) {
                hmac_key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard key.length " + hmac_key.length());

            byte[] result1 = null;
            try {
                // The signature is the HMAC-SHA1 of the message under that key, Base64-encoded
                // with NO_WRAP so no line break ends up inside the form value.
                result1 = hash_hmac("HmacSHA1", md5string, hmac_key);
            } catch (Exception e) {
            }

            String byteToString = new String(Base64.encode(result1, Base64.NO_WRAP));

            params.add(new BasicNameValuePair("signature", byteToString));

            /*--添加请求参数到请求对象--*/
            try {
                /*--发送请求并获得响应对象--*/
                UrlEncodedFormEntity p_entity = null;
                BasicHttpParams httpParameters = null;
                HttpResponse httpResponse = null;

                p_entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                // A form entity can be read more than once, so turning it into a string for the
                // logs does not consume the body that is later sent.
                errorString += "?" + EntityUtils.toString(p_entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard entity " + EntityUtils.toString(p_entity));

                request.setEntity(p_entity);

                // Timeout Parameters
                httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // Apply the parameters
                request.setParams(httpParameters);
                // Setup current request for possible abort
                mCurrentRequest = request;
                // An IOException on the first execute gets exactly one retry with the same
                // request. A second failure falls through to the outer catches and becomes -14, or
                // -10 for a protocol error.
                try {
                    // Execute the request
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    // Refresh and try again
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }

                // In this method a non-200 status is always -10, whatever the body says.
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());

                    errorString += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard JsonResult " + strResult);

                    JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                    // A missing or non-numeric "result" throws JSONException and ends the pass as
                    // -15.
                    int result = jsonObject.getInt("result");
                    re = result;
                }
                else {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    errorString += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard JsonResult " + strResult);
                    re = -10;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                re = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard re " + re);

            // This runs on every pass, including ones that are retried. Passes repeat while the
            // decremented counter allows. -10, -14 and -15 repeat while it stays at 0 or above, so
            // there are at most four passes. The listed negative server codes repeat only after
            // the first pass, so they get at most two passes.
            _ProcessResult(re);

        } while (--check_hmac_retry == 3 || (check_hmac_retry >= 0 &&
                (re == -10     || re == -14     || re == -15)) || (check_hmac_retry >= 2 &&
                (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 ||
                        re == -130 || re == -131 || re == -132 || re == -137)));

        if (re == -141 || re == 142) {
            re = 0;
        }

        // The accumulated URL, form body and replies of all passes are logged together only when
        // the final code is non-zero.
        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Polls the result of card learning. It adds at most one entry, and only when the server
     * result is 0. The user, pass and subId-free fields are not sent; only device_id and sub_id go
     * into the query.
     */
    public int RequestRoomGetLearnCardResult(String user, String pass, String devId, String subId, ArrayList <AccountResidentUser.MyLearnCardResult>card_list) {
        String errorString = "";
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_scard_learn_result";
        // This stays -10 if the status is not 200 or a protocol error is thrown, since neither
        // path assigns re.
        int re = -10;

        // Both values are inserted into the query exactly as given.
        urlstring += "?device_id=" + devId + "&sub_id=" + subId;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    AccountResidentUser.MyLearnCardResult sub = new AccountResidentUser.MyLearnCardResult();
                    // A reply with result 0 but no "smart_card_poll_result" object, or without its
                    // integer fields, becomes -15 and adds nothing.
                    JSONObject Res = jsonObject.getJSONObject("smart_card_poll_result");
                    sub.result = Res.getInt("result");
                    sub.got_times = Res.getInt("got_times");

                    // A card_id or card_secret that is absent or JSON null is left at whatever the
                    // new MyLearnCardResult holds.
                    if (!Res.isNull("card_id")) {
                        sub.card_id = Res.getString("card_id");
                    }
                    if (!Res.isNull("card_secret")) {
                        sub.card_secret = Res.getString("card_secret");
                    }

                    card_list.add(sub);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Fetches the cards registered for one sub id. Each card becomes a MyResidentRoomUser entry
     * with type 1 and is appended to user_list.
     */
    public int RequestGetRoomCardList(String user, String pass, String devId, String subId, ArrayList <AccountResidentUser.MyResidentRoomUser> user_list) {
        String errorString = "";
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_scards";
        int re = -10;

        // Spaces are stripped and the rest is URL-encoded. An empty subId is appended as is,
        // leaving a bare "sub_id=" in the query.
        if (subId.length() > 0) {
            String newStr = subId.replaceAll(" ", "");
            try {
                newStr = URLEncoder.encode(newStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlstring += "?device_id=" + devId + "&sub_id=" + newStr;
        }
        else {
            urlstring += "?device_id=" + devId + "&sub_id=" + subId;
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                // An empty dev_card_list returns 0 with nothing added. A malformed entry midway
                // returns -15, but entries added before it stay in the list.
                if (result == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("dev_card_list");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(j);
                        AccountResidentUser.MyResidentRoomUser sub = new AccountResidentUser.MyResidentRoomUser();

                        sub.roomUser = jsonObj.getString("card_id");
                        // auto_index is read as a long. A missing card_id or auto_index in any
                        // entry throws JSONException.
                        sub.auto_index_card = jsonObj.getLong("auto_index");
                        sub.type = 1;   // 1: card

                        user_list.add(sub);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Lists device ids that have AI context, using the AI service base URL. Only each entry's
     * device_id is appended to user_list.
     */
    public int RequestGetDeviceAI(String user, String pass, String devId, ArrayList <String> user_list) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/get_device_ai_context";
        int re = -10;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI clientcheck" + this);

        urlstring += "?device_id=" + devId;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                // Only a result of 0 reads dev_ai_context, and in that case the array must be
                // present or the call returns -15.
                if (result == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("dev_ai_context");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(j);

                        String dev_id = jsonObj.getString("device_id");

                        user_list.add(dev_id);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Asks for the face image URL of one face in an AI session and, if one comes back, downloads
     * it to target. The ts parameter is the current Unix time in seconds.
     */
    public int RequestCheckDeviceAiSessionFace(String user, String pass, long ai_sess_id, String face_id, String target) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/check_device_ai_session_face";
        int re = -10;
        String ai_face_url="";

        urlstring += "?ai_sess_id=" + ai_sess_id + "&face_id="+ face_id + "&ts=" + String.valueOf((new Date().getTime() )/ 1000);

        errorString += urlstring;
        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace urlstring " + urlstring);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace target " + target);

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                /** Execute the request */
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace JsonResult " + strResult);
                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    JSONObject dev_ai_sess_face_imgurl = jsonObject.getJSONObject("dev_ai_sess_face_imgurl");
                    // The URL is looked up under the face_id itself as the key. If that key is
                    // missing, the call returns -15 and no download is attempted.
                    String string_dev_ai_sess_face_imgurl = dev_ai_sess_face_imgurl.getString(face_id);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace string_dev_ai_sess_face_imgurl " + string_dev_ai_sess_face_imgurl);
                        ai_face_url = string_dev_ai_sess_face_imgurl;

                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        // Download the face image to the target when a URL was returned
        if (ai_face_url.length() > 0) {
            // The download's return code replaces the server result, so a successful check with a
            // failed download is reported as the download's error.
            re = RequestDownloadUrl(ai_face_url, target);
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Inner, non-static class, so creating one needs a doorbellclient instance. Both fields start
     * as empty strings rather than null.
     */
    public class MyResult_RequestCheckDeviceAiSession{
        public String got_face;
        public String ref_face;

        public
        MyResult_RequestCheckDeviceAiSession() {
            got_face = "";
            ref_face = "";
        }
    }

    /**
     * Reads the outcome of an AI session and appends at most one entry, built from the first face
     * found. Unlike the other GET methods, the default code here is -14, and a protocol error sets
     * -10.
     */
    public int RequestCheckDeviceAiSession(String user, String pass, long ai_sess_id, ArrayList <MyResult_RequestCheckDeviceAiSession> result_list) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/check_device_ai_session_result";
        // An IOException from the second execute or while reading the body leaves this default in
        // place, since that catch does not assign re.
        int re = -14;

        urlstring += "?ai_sess_id=" + ai_sess_id + "&ts=" + String.valueOf((new Date().getTime() )/ 1000);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse == null) {
                // no response: keep the default error code
            }
            else if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession JsonResult " + strResult);
                // Unlike the other GET methods, a non-200 status is set to -10 explicitly here.
                re = -10;
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession JsonResult " + strResult);
                JSONObject jsonObject = new JSONObject(strResult);
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    JSONObject dev_ai_sess_rec = jsonObject.getJSONObject("dev_ai_sess_rec");

                    // ai_sess_result holds JSON text inside a string, so it is parsed a second
                    // time. If it is null or absent, the call returns 0 with nothing added.
                    if (!dev_ai_sess_rec.isNull("ai_sess_result")) {
                        String string = dev_ai_sess_rec.getString("ai_sess_result");

                        JSONObject json_ai_sess_result = new JSONObject(string);

                        // A null or absent "faces" field, or an empty array, also returns 0 with
                        // an empty result. Faces after the first are ignored.
                        if (!json_ai_sess_result.isNull("faces")) {
                            JSONArray json_faces = json_ai_sess_result.getJSONArray("faces");
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession faces.length" + json_faces.length());

                            if (json_faces.length() > 0) {
                                JSONObject json_faces0 = json_faces.getJSONObject(0);

                                // Both got_face and ref_face must be present in the first face, or
                                // the call returns -15 and adds nothing.
                                String got_face = json_faces0.getString("got_face");
                                String ref_face = json_faces0.getString("ref_face");
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession got_face" + got_face);
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession ref_face" + ref_face);

                                MyResult_RequestCheckDeviceAiSession sub = new MyResult_RequestCheckDeviceAiSession();
                                sub.got_face = got_face;
                                sub.ref_face = ref_face;

                                result_list.add(sub);

                            }
                        }
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            re = -10;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }
}
