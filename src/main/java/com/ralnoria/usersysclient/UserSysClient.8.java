package com.ralnoria.usersysclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
 * Client for the share endpoints of the user system. Request methods return 0 on success, a server
 * result code, or a local code: -10 for a non-200 status or protocol error, -11 for a missing
 * digest algorithm, -12 for an unsupported encoding, -13 for a bad signing key, -14 for an I/O
 * failure and -15 for JSON that cannot be parsed.
 */
public class UserSysClient {
	
	private MyHttpClient mHttpClient = null;
	/**
	 * Every request replaces this, so it only ever holds the most recent one.
	 */
	private HttpRequestBase mCurrentRequest = null;
	/**
	 * These credentials are reused to log in again when a request returns -113 or -114.
	 */
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;

	/**
	 * Fills share_list from the "live_list" array. The list is cleared only once that array is
	 * read, so on an error result it keeps its old content. If one entry fails to parse, the
	 * entries before it stay and -15 is returned. Times are stored in milliseconds.
	 */
	public int RequestUserAddedShareList(List<PublishShareDevice> share_list, int share_type){
		int ret_val = 0;
        // The counter drops by one per attempt. -10, -14 and -15 repeat while it is at least 0,
        // which allows up to four attempts (3 → 2, 1, 0, -1). The listed server codes repeat while
        // it is at least 2, which allows at most two attempts. It only equals 3 after a re-login
        // reset, and that forces another round. Each successful re-login starts the count over,
        // with no limit on such rounds.
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_live_share_list.do";
            // The log text grows over all attempts and is only sent when the final result is
            // non-zero.
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            // the parameter list is built but not attached to the request
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_type", Integer.toString(share_type)));

            // The catches below put ClientProtocolException and UnsupportedEncodingException ahead
            // of IOException so each keeps its own code, since both are subclasses of IOException.
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    // One immediate resend on an I/O error. A second failure reaches the outer
                    // catch and yields -14.
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    // A "result" field means the server reported an error code. Without it, the
                    // body holds the list.
                    if (responseJsonObject.opt("result") == null) {
                        JSONArray json_arr = responseJsonObject.getJSONArray("live_list");
                        if (json_arr != null) {
                            share_list.clear();
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject json_obj = (JSONObject) json_arr.getJSONObject(i);
                                PublishShareDevice item = new PublishShareDevice();
                                item.setCategory(json_obj.getInt("category"));
                                item.setDev_id(json_obj.getString("dev_id"));
                                item.setDev_name(json_obj.getString("dev_name"));
                                // Timestamp.valueOf accepts only "yyyy-mm-dd hh:mm:ss[.f]", so the
                                // ISO "T" separator is replaced by a space. The value is read in
                                // the device's default time zone. Any other layout throws
                                // IllegalArgumentException, which none of the catches here handle.
                                String add_time = json_obj.getString("join_ts").replace('T', ' ');
                                item.setAdd_time(java.sql.Timestamp.valueOf(add_time).getTime());
                                add_time = json_obj.getString("from_ts").replace('T', ' ');
                                item.setShare_from(java.sql.Timestamp.valueOf(add_time).getTime());
                                item.setShare_id(json_obj.getInt("share_id"));
                                item.setShare_type(json_obj.getInt("share_type"));
                                add_time = json_obj.getString("to_ts").replace('T', ' ');
                                item.setShare_to(java.sql.Timestamp.valueOf(add_time).getTime());
                                item.setUser_id(json_obj.getString("user_id"));
                                item.setUser_name(json_obj.getString("user_name"));
                                item.setShare_title(json_obj.getString("share_title"));
                                item.setToken(json_obj.getString("token"));
                                item.setValidate_question(json_obj.getInt("validate_question"));
                                DeviceDiscriptor discriptor = new DeviceDiscriptor();
                                JSONObject json_obj_dev_status = json_obj.getJSONObject("dev_status");
                                // Only the value 1 counts as true, and any other number gives
                                // false.
                                discriptor.setDeviceEnable(1 == json_obj_dev_status.getInt("dev_enable"));
                                discriptor.setDeviceNVSAddr(json_obj_dev_status.getString("dev_login_addr"));
                                discriptor.setDeviceNVSId(json_obj_dev_status.getString("dev_nvs"));
                                discriptor.setDeviceOnline(1 == json_obj_dev_status.getInt("dev_online"));
                                item.setDeviceStatus(discriptor);
                                share_list.add(item);
                            }
                        }
                    } else {
                        ret_val = responseJsonObject.getInt("result");
                    }
                } else {
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            // This runs on every attempt, including successful ones with 0.
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    // Interruption is ignored, and the re-login proceeds anyway.
                    Thread.sleep(1000);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                // Both 0 and -129 count as logged in here.
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
	}

    /**
     * Joins the share given by share_id. The signature covers share_id, token and the MD5 of the
     * answer, keyed by the secret derived from the user's password.
     */
    public int RequestAddPublishedShare(int share_id, String token, String question_answer){
        int ret_val = 0;
        // Retry and re-login rules are the same as in RequestUserAddedShareList.
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_add_live_share.do";
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (token != null)
                params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
            try {
                // A null token is left out of the form but appears as the text "null" in the
                // signed message, through Java string concatenation.
                String message = Integer.toString(share_id) + token + _compute_string_md5(question_answer);
                String result = _compute_signature(message, compute_pass_secret(mUserPass).getBytes());
                params.add(new BasicNameValuePair("signature", result));
                ValtaBexApplication.MyLog("d", "UserSysClient", "msg signed for share_id:" + share_id);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                ret_val = -13;
                return ret_val;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ret_val = -11;
                return ret_val;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
                return ret_val;
            }
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                // Reading the form for the log does not consume it. UrlEncodedFormEntity is
                // repeatable, so the same body is still sent.
                String message = EntityUtils.toString(entity);
                logMessage += "?" + message + "\r\n";
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    // A body without "result" throws JSONException here and gives -15.
                    ret_val = responseJsonObject.getInt("result");
                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", "http error:" + response.getStatusLine().getStatusCode());
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(1000);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
    }

    /**
     * Removes a share added earlier. The signature covers share_id followed by mUserID.
     */
    public int RequestDelAddedShare(int share_id){
        int ret_val = 0;
        // Retry and re-login rules are the same as in RequestUserAddedShareList.
        int retry_times = 3;
        String logMessage = "";
        do {
            String url = getUserSysUrl() + "/request_del_live_share.do";
            logMessage += url;
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
            try {
                String message = Integer.toString(share_id) + mUserID;
                String result = _compute_signature(message, compute_pass_secret(mUserPass).getBytes());
                params.add(new BasicNameValuePair("signature", result));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                ret_val = -13;
                return ret_val;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ret_val = -11;
                return ret_val;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
                return ret_val;
            }

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                String message = EntityUtils.toString(entity);
                logMessage += "?" + message + "\r\n";
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    logMessage += resp + "\r\n";
                    JSONObject responseJsonObject = new JSONObject(resp);
                    ret_val = responseJsonObject.getInt("result");
                } else {
                    logMessage += EntityUtils.toString(response.getEntity()) + "\r\n";
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(1000);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        logMessage += "error: " + ret_val + "\r\n";
        if (ret_val != 0)
            ValtaBexApplication.MyLogErrRsp(logMessage);
        return ret_val;
    }

    /**
     * Returns the Base64 MD5 of the file, or null when the digest or any read fails. The 16-byte
     * digest always encodes to 24 characters, and NO_WRAP keeps line breaks out of it.
     */
    private String _compute_file_md5(File file) {

        String ret = null;
        MessageDigest md = null;
        FileInputStream is = null;
        boolean md_done = false;
        try {
            md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length;
            while ((length = is.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            // This is set only after the last read, so a partial read never produces a digest.
            md_done = true;
        } catch (NoSuchAlgorithmException e) {
            ValtaBexApplication.MyLog("e", "UserSysClient", "NoSuchAlgorithmException");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "UserSysClient", "can not close file.");
                }
            }
        }
        if (md_done) {
            byte[] raw_digest = md.digest();
            ret = new String(Base64.encode(raw_digest, Base64.NO_WRAP));
        }
        return ret;
    }

    /**
     * Makes a single attempt, with no retry or re-login. Returns null on a non-200 status, on any
     * exception, or when the body cannot be decoded as an image.
     */
    public Bitmap RequestDownloadShareSnapshot(int shareid, int version) {
        Bitmap bmp = null;
        String url = getUserSysUrl() + "/request_live_share_download_shot.do";
        HttpPost request = new HttpPost(url);
        request.addHeader("Cookie", "HttpOnly");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("share_id", Integer.toString(shareid, 10)));
        params.add(new BasicNameValuePair("num", Integer.toString(version, 10)));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);
            BasicHttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);
            mCurrentRequest = request;
            HttpResponse response = mHttpClient.MyExecute(request);
            int code = response.getStatusLine().getStatusCode();
            if (200 == code) {
                InputStream inputStream = response.getEntity().getContent();
                bmp = BitmapFactory.decodeStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O failures are reported to _ProcessResult. The two catches above handle
            // IOException subclasses and skip it.
            _ProcessResult(-14);
        }
        return bmp;
    }

    /**
     * Fills list_share from the "share_list" array, with the same clearing rules as
     * RequestUserAddedShareList. Unlike that method, times are stored in seconds and nothing is
     * logged on failure.
     */
    public int Request_query_user_published_share(int share_type, int type, List<PublishShareDevice> list_share){
		int ret_val = 0;
        // Retry and re-login rules are the same as in RequestUserAddedShareList.
        int retry_times = 3;
        do {
            String url = getUserSysUrl() + "/request_query_share_published.do";
            HttpPost request = new HttpPost(url);
            request.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_type", Integer.toString(share_type)));
            params.add(new BasicNameValuePair("type", Integer.toString(type)));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                int code = response.getStatusLine().getStatusCode();

                if (200 == code) {
                    String resp = EntityUtils.toString(response.getEntity());
                    JSONObject responseJsonObject = new JSONObject(resp);
                    if (responseJsonObject.opt("result") == null) {
                        JSONArray json_arr = responseJsonObject.getJSONArray("share_list");
                        if (json_arr != null) {
                            list_share.clear();
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject json_obj = (JSONObject) json_arr.getJSONObject(i);
                                PublishShareDevice item = new PublishShareDevice();
                                item.setCategory(json_obj.getInt("category"));
                                item.setDev_id(json_obj.getString("dev_id"));
                                item.setDev_name(json_obj.getString("dev_name"));
                                String add_time = json_obj.getString("from_ts").replace('T', ' ');
                                // Dividing by 1000 turns milliseconds into whole seconds, so 1500
                                // ms becomes 1 s.
                                item.setShare_from(java.sql.Timestamp.valueOf(add_time).getTime() / 1000);
                                add_time = json_obj.getString("to_ts").replace('T', ' ');
                                item.setShare_to(java.sql.Timestamp.valueOf(add_time).getTime() / 1000);
                                item.setShare_id(json_obj.getInt("share_id"));
                                item.setShare_type(json_obj.getInt("share_type"));
                                item.setShare_title(json_obj.getString("share_title"));
                                item.setToken(json_obj.getString("token"));
                                item.setValidate_question(json_obj.getInt("validate_question"));
                                item.setShare_discription(json_obj.getString("descriptor"));
                                list_share.add(item);
                            }
                        }
                    } else {
                        ret_val = responseJsonObject.getInt("result");
                    }
                } else {
                    ret_val = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret_val = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret_val = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret_val = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret_val = -15;
            }
            _ProcessResult(ret_val);
            retry_times--;
            // log in again on these results and restart the retry count if that works
            if (ret_val == -113 || ret_val == -114) {
                try{
                    Thread.sleep(1000);
                } catch(Exception e){}
                LoginResult result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                if (result.getResult() == 0 || result.getResult() == -129) {
                    retry_times = 3;
                }
            }
        } while (retry_times == 3 || (retry_times >= 0 && (ret_val == -10 || ret_val == -14 || ret_val == -15)) || (retry_times >= 2 && (ret_val == -102 || ret_val == -105 || ret_val == -106 || ret_val == -107
                || ret_val == -116 || ret_val == -118 || ret_val == -121 || ret_val == -123 || ret_val == -124
                || ret_val == -125 || ret_val == -128 || ret_val == -130 || ret_val == -131 || ret_val == -132 || ret_val == -137)));
        return ret_val;
	}
}
