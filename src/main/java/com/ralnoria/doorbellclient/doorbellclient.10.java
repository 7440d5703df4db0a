package com.ralnoria.doorbellclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods that sign and send device and room-password calls to the
 * server, retrying on failure and logging each step.
 */
public class doorbellclient {

    private MyHttpClient mHttpClient;
    private HttpRequestBase mCurrentRequest;

    /**
     * Returns the URL-encoded form of every pair except those named "secret", keeping the original
     * order. If every pair is filtered out or the list is empty, the result is an empty string.
     * Only the copy used for logging is filtered; the request body still carries the secret.
     */
    private static String formatWithoutSecret(List<NameValuePair> pairs) {
        List<NameValuePair> shown = new ArrayList<NameValuePair>();
        for (NameValuePair p : pairs) {
            if (!"secret".equals(p.getName())) {
                shown.add(p);
            }
        }
        return URLEncodedUtils.format(shown, "UTF-8");
    }

    /**
     * Signs and posts a room password change for one device. It returns the server's "result" or a
     * local code: -10 for transport or non-200, -12 for encoding, -14 for I/O, -15 for JSON.
     * userName is not used.
     */
    public int RequestAddRoomPassword(String userName, String userPassSecret, String deviceID, String roomID, String newPass, ArrayList<String> secret_op_result, int force)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrl() +"/add_door_bell_sub_id_secret";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("sub_id", roomID));
            nameValuePairList.add(new BasicNameValuePair("secret", newPass));
            nameValuePairList.add(new BasicNameValuePair("force", "" + force));
            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

            byte[] hashed_sign = null;

            // The signed text joins the field values with no separators, in a fixed order the
            // server must rebuild. For example, "D1", "101", "8888" and force 1 give "D110188881"
            // followed by the seconds timestamp. The signature field itself is never part of it.
            String msg = deviceID + roomID + newPass + force + String.valueOf(new Date().getTime() / 1000);
            // This log line leaves out newPass, although the signed text includes it.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword msg " + deviceID + roomID + force);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword key.length " + pass.length());
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                // With SMS login, the session key replaces the derived key. The trailing newline
                // is part of the HMAC key, so removing it changes every signature.
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword key.length " + pass.length());

            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            // NO_WRAP keeps line breaks out of the form field. A 20-byte HMAC-SHA1 digest always
            // encodes to 28 characters.
            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                // Only this method masks the secret pair in the log and error report. The
                // signature and every other field are still written.
                all += "?" + formatWithoutSecret(nameValuePairList)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword entity " + formatWithoutSecret(nameValuePairList));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                // This holds the request of the latest attempt and is replaced on every retry.
                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                // A first IOException, which includes ClientProtocolException, triggers one
                // immediate second execute. Only a failure of that second call reaches the outer
                // catches. With the outer loop, this allows up to 8 executes of 30 s connect plus
                // 30 s read each.
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    re = object.getInt("result");
                    // The extra code is read only for -5013. A missing "secret_op_result" key
                    // raises JSONException, which becomes -15 and is retried. The caller's list
                    // must be non-null. Because -5013 ends the loop, at most one entry is added
                    // per call.
                    if(re == -5013)
                    {
                        int sec_re = object.getInt("secret_op_result");
                        secret_op_result.add(""+sec_re);
                    }
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword re " + re);
            // This is called after every attempt, including ones that are about to be retried.
            _ProcessResult(re);

            // The retry budget starts at 3 and drops by one after every attempt. Transport,
            // HTTP-status and JSON failures (-10, -14, -15) repeat while it is still at or above
            // 0, so there can be up to 4 attempts. The listed server codes repeat only while it is
            // at or above 2, which allows one retry after the first attempt. Any other result,
            // including -12 and -5013, ends the loop at once.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        // These results are folded into 0, so the caller sees success and nothing goes to the
        // error report.
        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        // The report holds the URL, form and response of every attempt, in order, followed by the
        // final code.
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

    /**
     * Signs and posts a request to close device AI. It returns the same codes and follows the same
     * retry rules as the room password request.
     */
    public int RequestCloseDeviceAI(String userName, String userPassSecret, String deviceID)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/close_device_ai";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

            // Here userName is signed but not sent. For example, "u", "D1" and the timestamp give
            // "uD1" followed by the seconds.
            String msg = userName + deviceID + String.valueOf(new Date().getTime() / 1000);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI key.length " + pass.length());
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI key.length " + pass.length());

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                // EntityUtils reads this form entity again for the log line. The entity is then
                // set on the request.
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI re " + re);
            _ProcessResult(re);

            // This uses the same budget as the room password request: up to 4 attempts on -10, -14
            // or -15, and one retry on the listed server codes.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        // As above, these results become 0 and skip the error report.
        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }


    /**
     * Adds a whitelist entry with category "1". The address and phone fields are sent empty and
     * are not signed. white_name is sent but not signed, and userName is not used.
     */
    public int RequestAddDeviceWhite(String userName, String userPassSecret, String deviceID, String room_name, String user_id)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/add_device_white";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("address", ""));
            nameValuePairList.add(new BasicNameValuePair("phone_number", ""));
            nameValuePairList.add(new BasicNameValuePair("white_name", room_name));
            nameValuePairList.add(new BasicNameValuePair("white_category", "1"));

            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
            // sub_id is sent only when user_id is non-null. The signed text below has the same
            // condition, so the field and the signature stay in step.
            if(user_id!=null)
                nameValuePairList.add(new BasicNameValuePair("sub_id", user_id));

            // The signed text is deviceID, then the category "1", then user_id if present, then
            // the timestamp. For example, "D1" with user_id "7" gives "D117" followed by the
            // seconds. It must keep that order.
            String msg = deviceID + "1";
            if(user_id!=null)
            {
                msg += user_id;
            }
            msg += String.valueOf(new Date().getTime() / 1000);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite msg " + msg);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite key.length " + pass.length());
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite key.length " + pass.length());
            }

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite re " + re);
            _ProcessResult(re);

            // This uses the same budget as the room password request: up to 4 attempts on -10, -14
            // or -15, and one retry on the listed server codes.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }

            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }

            break;
        } while (true);

        // As above, these results become 0 and skip the error report.
        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

    /**
     * Updates a whitelist entry by white_id. The signature covers white_id, address, phone,
     * category and timestamp, but not device_id or white_name. userName is not used.
     */
    public int RequestUpdateDeviceWhite(String userName, String userPassSecret, String deviceID, long white_id, String white_name)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/update_device_white";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("white_id", ""+white_id));
            nameValuePairList.add(new BasicNameValuePair("address", "addresstest"));
            nameValuePairList.add(new BasicNameValuePair("phone_number", "12345"));
            nameValuePairList.add(new BasicNameValuePair("white_name", white_name));
            nameValuePairList.add(new BasicNameValuePair("white_category", "1"));

            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));



            String str_timestamp = String.valueOf(new Date().getTime() / 1000);

            // These literals must stay equal to the address, phone and category fields above. For
            // example, white_id 42 gives "42addresstest123451" followed by the seconds.
            String msg = white_id + "addresstest";
            msg += "12345";
            msg += "1";
            msg += String.valueOf(new Date().getTime() / 1000);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite msg " + msg);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite key.length " + pass.length());
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite key.length " + pass.length());
            }

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite re " + re);
            _ProcessResult(re);

            // This uses the same budget as the room password request: up to 4 attempts on -10, -14
            // or -15, and one retry on the listed server codes.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        // As above, these results become 0 and skip the error report.
        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

}
