package com.ralnoria.doorbellclient;
import android.util.Base64;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the cloud service's HTTP calls. Every method returns an int code: 0 is success. -10
 * means a non-200 status or a protocol error, -12 an encoding error, -14 an I/O error and -15 an
 * unparsable JSON reply. Any other value comes from the server.
 */
public class doorbellclient {
    private MyHttpClient mHttpClient;
    private MyCloseableHttpClient mHttpClientN;
    private HttpRequestBase mCurrentRequest;

    private String secret_key_private;

    public int RequestDownloadUrl(String url,String filename)
    {
        int ret = 0 ;
        // The counter is decremented before the retry<0 check, so retry = 2 allows three attempts
        // (2→1, 1→0, 0→-1 stops).
        int retry = 2;

        String log = "";

        do
        {

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl urlstring " + url);


            // The log collects the URL and error body of every attempt. It is emitted only if the
            // final code is non-zero.
            log += url;
            HttpGet httppost = new HttpGet(url);
            httppost.addHeader("Cookie", "HttpOnly");

            HttpEntity http_entity = null;
            CloseableHttpResponse response = null;
            try
            {
                // Timeouts in ms: 30 s of read inactivity, 10 s to connect, 30 s to get a pooled
                // connection.
                int SocketTimeout = 30000;
                int ConnectionTimeout = 10000;
                int ConnectionRequestTimeout = 30000;

                RequestConfig.Builder requestBuilder = RequestConfig.custom().setSocketTimeout(SocketTimeout).setConnectTimeout(ConnectionTimeout).setConnectionRequestTimeout(ConnectionRequestTimeout);
                httppost.setConfig(requestBuilder.build());

                response = mHttpClientN.execute(httppost);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());

                Header[] allHeader = response.getAllHeaders();
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader" + allHeader);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader.length" + allHeader.length);
                int X_LC_RESULT = 0;
                for (int i=0;i<allHeader.length;i++)
                {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl header "+ i +" " + allHeader[i].getName()+":"+ allHeader[i].getValue());
                    // The header name is matched by substring and case-sensitively, and the last
                    // match wins. A non-numeric value throws NumberFormatException, which none of
                    // the catch blocks below handle.
                    if (allHeader[i].getName().contains("X-LC-RESULT"))
                    {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()));
                        X_LC_RESULT = Integer.valueOf(allHeader[i].getValue());
                    }
                }
                // On a non-200 status the header code is used, or -10 if none was sent. The body
                // is read only for the error log.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = X_LC_RESULT;
                    if (ret == 0) {
                        ret = -10;
                    }
                    http_entity = response.getEntity();
                    {
                        String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult.length() " + JsonResult.length());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult " + JsonResult);
                    }
                }
                else
                {
                    // A 200 reply with a non-zero X-LC-RESULT counts as a failure, and the target
                    // file is not opened.
                    if (X_LC_RESULT != 0)
                    {
                        ret = X_LC_RESULT;
                    }
                    else
                    {
                        http_entity = response.getEntity();
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl http_entity.getContentLength() " + http_entity.getContentLength());
                        {
                            ret = 0;

                            InputStream inputStream = http_entity.getContent();
                            // false truncates any existing file, so a retry rewrites it from the
                            // start.
                            FileOutputStream fos = new FileOutputStream(filename, false);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            int totalLen = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                totalLen += len;
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl totalRead " + totalLen);
                            }
                            inputStream.close();
                            fos.close();
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret = -12;
            } catch (ch.boye.httpclientandroidlib.client.ClientProtocolException e) {
                e.printStackTrace();
                ret = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret = -14;
            } finally {
                // The entity, request and response are closed on every path before the result is
                // processed and before the next attempt.
                close(http_entity, httppost, response);
            }
            _ProcessResult(ret);

            retry--;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re a  " + ret + " " + retry);
            // The 10 s pause happens before the retry<0 check, so a -1041 on the last attempt
            // still waits before returning.
            if (ret == -1041)
            {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {

                }
            }
            if (retry < 0) break;
            // Only -10, -14 and -1041 are repeated. Success and every other code end the loop at
            // once.
            if (ret != -10 && ret != -14 && ret != -1041) break;
        }while (true);


        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re  " + ret);

        return ret;
    }


    public int RequestDownloadPCSObject(String client_id,String client_secret ,String userid, String startUri,String filename,String day)
    {
        int ret = 0 ;
        // Up to four attempts. -10, -14 and -15 are repeated on every attempt, the listed server
        // codes only as the check below allows.
        int retry = 3;

        String log = "";

        // startUri must be at least 12 characters, or substring throws. Example: day "D", startUri
        // "abcdefghIJKLmn", userid "u1" give cpath "DIJKL" and object_path
        // "/u1/DIJKL/video/abcdefghIJKLmn".
        String cpath = day + startUri.substring(8,12);
        String object_path = "/"+userid+"/"+cpath+"/video/" + startUri  ;
        ValtaBexApplication.MyLog("mlog", "myu", "user-private  RequestDownloadPCSObject object_path " + object_path);

        // Login and SSO lookup run once, before the loop. If the SSO list is empty, access_token
        // stays "" and is still passed to RequestLoginLC.
        ValtaBexApplication.myLockClient.RequestLogin(client_id,client_secret);

        ArrayList<String> SSOList= new ArrayList<String>();

        ValtaBexApplication.myLockClient.RequestGetLoginSSO(client_id,"LCCloudStorage",SSOList);

        String access_token = "";
        if (SSOList.size() > 0) {
            access_token = (String) SSOList.get(0);
        }

        doorbellclient mydoorbell = ValtaBexApplication.mydoorbellclient;
        mydoorbell.RequestLoginLC(client_id, access_token);

        String server_file_name = "";

        do {
            String url = getSysUrl_LC() + "/download_pcs_object";
            log += url;
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject urlstring " + url);
            server_file_name = "";
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Cookie", "HttpOnly");

            List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();
            postDatas.add(new BasicNameValuePair("object_path", object_path));
            postDatas.add(new BasicNameValuePair("ts", String.valueOf(new Date().getTime() / 1000)));

            String msg = "";
            {
                // The signed text is client_id + object_path + ts. Example: "c1" + "/u/p" + "100"
                // gives "c1/u/p100". It is keyed with secret_key_private.
                String p1 = client_id;
                String p3 = object_path;
                String p2 = String.valueOf(new Date().getTime() / 1000);
                msg = p1 + p3 + p2;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject msg" + msg);

            byte[] bytes = null;
            try {
                bytes = hash_hmac("HmacSHA1", msg, secret_key_private);
            } catch (Exception e) {
            }
            // NO_WRAP keeps the Base64 signature on one line so it is sent as a single form value.
            String signature = new String(Base64.encode(bytes, Base64.NO_WRAP));

            postDatas.add(new BasicNameValuePair("signature", signature));

            org.apache.http.HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(postDatas, "UTF-8");

                log += "?" + EntityUtils.toString(uefe) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject entity " + EntityUtils.toString(uefe));
                httppost.setEntity(uefe);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params,30000);
                HttpConnectionParams.setSoTimeout(params,30000);
                httppost.setParams(params);
                // The request is stored in the field, replacing the previous one.
                mCurrentRequest = httppost;

                HttpResponse response = null;
                try {
                    // An IOException on the first execute triggers one immediate resend of the
                    // same request. A second IOException reaches the outer catch as -14.
                    response = mHttpClient.MyExecute(httppost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(httppost);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    http_entity = response.getEntity();
                    {
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject JsonResult " + JsonResult);

                    }
                    ret = -10;
                } else {
                    {
                        http_entity = response.getEntity();
                        String JsonResult = EntityUtils.toString(http_entity);
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject JsonResult " + JsonResult);
                        JSONObject j = new JSONObject(JsonResult);

                        // A reply without an integer "result" throws JSONException and ends as
                        // -15.
                        ret = j.getInt("result");
                        if (ret == 0) {
                            server_file_name = j.getString("oss_object_url");
                            // An empty oss_object_url leaves ret at 0 with no file written.
                            if (server_file_name.length() > 0) {
                                // The download runs its own attempts inside this attempt. Its code
                                // then goes through this loop's retry rules.
                                ret = RequestDownloadUrl(server_file_name, filename);
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject re " + ret);
            _ProcessResult(ret);

            retry--;
            // -141 and 142 end the loop and are reported to the caller as 0.
            if (ret == -141) {
                ret = 0;
                break;
            }

            if (ret == 142) {
                ret = 0;
                break;
            }
            if (retry < 0) break;
            if (ret == 0) break;
            if (ret == -10 || ret == -14 || ret == -15) continue;
            // With retry starting at 3, this check passes after the first attempt (retry 2) and
            // stops after the second (retry 1). So a listed server code gets at most one repeat.
            if (retry < 2) {
                break;
            }

            // these server errors are retried while at least two attempts remain
            if (ret == -102 ||
                    ret == -105 ||
                    ret == -106 ||
                    ret == -107 ||
                    ret == -116 ||
                    ret == -118 ||
                    ret == -121 ||
                    ret == -123 ||
                    ret == -124 ||
                    ret == -125 ||
                    ret == -128 ||
                    ret == -130 ||
                    ret == -131 ||
                    ret == -132 ||
                    ret == -137)

            {
                continue;
            }
            break;
        }while (true);
        if(ret == -141 || ret == 142
                )ret = 0;
        if(server_file_name.length() > 0);
        {
            server_file_name = "";
        }

        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

    public int RequestOpenOSSService(String client_id, String client_secret) {
        int ret = 0 ;
        // Same attempt rules as RequestDownloadPCSObject: up to four attempts, and the listed
        // server codes are repeated at most once.
        int retry = 3;

        String log = "";

        do {


            String url = getSysUrl_LC() + "/open_oss_service";
            log += url;
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService urlstring " + url);

            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Cookie", "HttpOnly");

            List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();


            postDatas.add(new BasicNameValuePair("ts", String.valueOf(new Date().getTime() / 1000)));

            String msg = "";
            {
                // The signed text is client_id + ts. Example: "c1" + "100" gives "c1100".
                String p1 = client_id;
                String p2 = String.valueOf(new Date().getTime() / 1000);
                msg = p1 + p2;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService msg " + msg);

            String key = secret_key_private;

            byte[] bytes = null;
            try {
                bytes = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            String signature = new String(Base64.encode(bytes, Base64.NO_WRAP));

            postDatas.add(new BasicNameValuePair("signature", signature));


            org.apache.http.HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(postDatas, "UTF-8");

                log += "?" + EntityUtils.toString(uefe) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService entity " + EntityUtils.toString(uefe));
                httppost.setEntity(uefe);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params,30000);
                HttpConnectionParams.setSoTimeout(params,30000);
                httppost.setParams(params);
                mCurrentRequest = httppost;

                HttpResponse response = null;
                try {
                    // One immediate resend on IOException. A second one becomes -14.
                    response = mHttpClient.MyExecute(httppost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(httppost);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    http_entity = response.getEntity();
                    {
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService JsonResult " + JsonResult);

                    }
                    ret = -10;
                } else {
                    {
                        http_entity = response.getEntity();
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService JsonResult " + JsonResult);
                        JSONObject j = new JSONObject(JsonResult);
                        ret = j.getInt("result");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret = -10;
            } catch (IOException e) {
                e.printStackTrace();
                ret = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService re " + ret);
            _ProcessResult(ret);

            retry--;
            // -141 and 142 end the loop and are reported to the caller as 0.
            if (ret == -141) {
                ret = 0;
                break;
            }

            if (ret == 142) {
                ret = 0;
                break;
            }
            if (retry < 0) break;
            if (ret == 0) break;
            if (ret == -10 || ret == -14 || ret == -15) continue;
            if (retry < 2) {
                break;
            }

            // these server errors are retried while at least two attempts remain
            if (ret == -102 ||
                    ret == -105 ||
                    ret == -106 ||
                    ret == -107 ||
                    ret == -116 ||
                    ret == -118 ||
                    ret == -121 ||
                    ret == -123 ||
                    ret == -124 ||
                    ret == -125 ||
                    ret == -128 ||
                    ret == -130 ||
                    ret == -131 ||
                    ret == -132 ||
                    ret == -137)

            {
                continue;
            }
            break;

        } while (true);
        if(ret == -141 || ret == 142
                )ret = 0;

        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

    public int RequestGetOSSServiceCTX(String client_id, String client_secret,ArrayList<String> user_oss_meta) {
        {
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX");
        }

        // A single attempt with no retry loop. ret stays -10 unless a reply or an exception sets
        // it.
        int ret = -10;


        String log = "";
        String url = getSysUrl_LC() + "/get_oss_service_ctx";
        // Only the ts query parameter is sent. This request carries no signature.
        url += "?" + "ts="+ String.valueOf(new Date().getTime() / 1000);

        log += url;
        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX urlstring " + url);

        org.apache.http.client.methods.HttpGet httppost = new org.apache.http.client.methods.HttpGet(url);
        httppost.addHeader("Cookie", "HttpOnly");


        org.apache.http.HttpEntity http_entity = null;
        try {

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params,30000);
            HttpConnectionParams.setSoTimeout(params,30000);
            httppost.setParams(params);
            mCurrentRequest = httppost;

            HttpResponse response = null;
            try {
                // One immediate resend on IOException. A second one becomes -14.
                response = mHttpClient.MyExecute(httppost);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute(httppost);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
            if (200 != response.getStatusLine().getStatusCode())
            {
                http_entity = response.getEntity();
                {
                    String JsonResult = EntityUtils.toString(http_entity);
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX JsonResult " + JsonResult);

                }
                ret = -10;
            } else
            {
                http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);
                log += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX JsonResult " + JsonResult);
                JSONObject j = new JSONObject(JsonResult);
                ret = j.getInt("result");
                {
                    if(ret == 0)
                    {
                        // user_oss_meta is appended to the caller's list, not replacing its
                        // contents, and only when result is 0. A missing key gives -15.
                        String s = j.getString("user_oss_meta");
                        user_oss_meta.add(s);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            ret = -10;
        } catch (IOException e) {
            e.printStackTrace();
            ret = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            ret = -15;
        }
        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX re " + ret);

        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

}
