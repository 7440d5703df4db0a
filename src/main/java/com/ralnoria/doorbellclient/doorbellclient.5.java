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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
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

public class doorbellclient {
    private HttpRequestBase mCurrentRequest;
    private MyCloseableHttpClient mHttpClientN;
    private MyHttpClient mHttpClient;

    /**
     * Logs in, then, only if login returns 0, downloads the alarm record for deviceId and eventId
     * into filePath. Login is by SSO when isPhoneSMSLogin is 1, otherwise by a signed form post.
     * Returns 0 on success. Returns -10 on a non-200 status or protocol error, -12 on an encoding
     * error, -14 on an I/O error and -15 on an unparsable login reply. A nonzero X-LC-RESULT value
     * from the server is also returned. eventCode is not used.
     */
    public int RequestDownloadAlarmRecordFile2(String userId, String password, String deviceId, String eventId, String eventTs, String eventCode, String filePath) {
        int result;
        String log = "";
        String urlString;
        String passSecret;
        if (ValtaBexApplication.isPhoneSMSLogin == 1) {
            result = RequestLoginSSO(userId, ValtaBexApplication.loginSSO.ssoVisualDoorBell);
        } else {
            String sysUrl = getSysUrl();
            urlString = sysUrl + "/login";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login urlstring " + urlString);
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Cookie", "HttpOnly");
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("user_id", userId));
            arrayList.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
            // Seconds since the epoch, from milliseconds divided by 1000, so 1234567890123 gives
            // "1234567890".
            String timestamp = String.valueOf(new Date().getTime() / 1000);
            log = ("" + urlString);
            arrayList.add(new BasicNameValuePair("timestamp", timestamp));
            // The HMAC input is userId, the app id and the timestamp joined with no separator. The
            // same timestamp string is sent as a form field, so both must come from this one
            // value.
            String message = userId + "YOUR_APP_ID" + timestamp;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login msg " + message);
            byte[] bytes = null;
            try {
                passSecret = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                passSecret = null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                passSecret = null;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login x key.length " + passSecret.length());
            try {
                // The HMAC key is the derived pass secret, not the raw password.
                bytes = hash_hmac("HmacSHA1", message, passSecret);
            } catch (Exception e) {
            }
            // Flag 2 is Base64.NO_WRAP, so the signature has no line breaks inside the form value.
            String signature = new String(Base64.encode(bytes, 2));
            arrayList.add(new BasicNameValuePair("signature", signature));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login sig " + signature);
            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(arrayList, "UTF-8");
                // A UrlEncodedFormEntity is repeatable, so reading it here for the log still
                // leaves the body intact to send.
                log = log + "?" + EntityUtils.toString(urlEncodedFormEntity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login entity " + EntityUtils.toString(urlEncodedFormEntity));
                httpPost.setEntity(urlEncodedFormEntity);
                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, 30000);
                HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
                httpPost.setParams(basicHttpParams);
                // Set before executing, so mCurrentRequest always points at the request in
                // progress.
                this.mCurrentRequest = httpPost;
                HttpResponse httpResponse = null;
                // There is one retry on IOException. A second IOException goes to the outer catch
                // and gives -14.
                try {
                    httpResponse = this.mHttpClient.MyExecute(httpPost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = this.mHttpClient.MyExecute(httpPost);
                }
                // On a 200 reply, the JSON "result" field becomes the login result. A body that
                // lacks the field or is not JSON gives -15.
                if (200 == httpResponse.getStatusLine().getStatusCode()) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult " + jsonResult);
                    result = new JSONObject(jsonResult).getInt("result");
                } else {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult " + jsonResult);
                    result = -10;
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
            }
        }
        // The download runs only after a successful login. Otherwise result keeps the login
        // failure code.
        if (result == 0) {
            String sysUrlDev = getSysUrlDev();
            urlString = sysUrlDev + "/download_alarm_record_file";
            // The event timestamp is parsed but not sent with the request
            Long.valueOf(Long.valueOf(eventTs).longValue() / 1000);
            // deviceId and eventId are concatenated into the query unencoded, so they must already
            // be URL-safe.
            String downloadUrl = urlString + "?device_id=" + deviceId + "&event_id=" + eventId;
            log = log + downloadUrl;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 urlstring " + downloadUrl);
            org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(downloadUrl);
            httpGet.addHeader("Cookie", "HttpOnly");
            try {
                BasicHttpParams basicHttpParams2 = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams2, 30000);
                HttpConnectionParams.setSoTimeout(basicHttpParams2, 30000);
                httpGet.setParams(basicHttpParams2);
                this.mCurrentRequest = httpGet;
                HttpResponse httpResponse = null;
                try {
                    httpResponse = this.mHttpClient.MyExecute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = this.mHttpClient.MyExecute(httpGet);
                }
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
                org.apache.http.Header[] allHeaders = httpResponse.getAllHeaders();
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 allHeader" + allHeaders);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 allHeader.length" + allHeaders.length);
                for (int i = 0; i < allHeaders.length; i++) {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 header " + i + " " + allHeaders[i].getName() + ":" + allHeaders[i].getValue());
                    if (allHeaders[i].getName().contains("X-LC-RESULT")) {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 X-LC-RESULT " + Integer.valueOf(allHeaders[i].getValue()));
                        // X-LC-RESULT replaces the login result, and a nonzero value stops the
                        // file from being written even on a 200 status. The name match uses
                        // contains() and is case-sensitive. When several headers match, the last
                        // one wins. A non-numeric value throws NumberFormatException, which none
                        // of the catch clauses handle.
                        result = Integer.valueOf(allHeaders[i].getValue()).intValue();
                    }
                }
                // A non-200 status gives -10 whatever X-LC-RESULT said. The body is read only for
                // the log.
                if (200 != httpResponse.getStatusLine().getStatusCode()) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 JsonResult " + jsonResult);
                    result = -10;
                } else if (result == 0) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 contentLength " + entity.getContentLength());
                    InputStream content = entity.getContent();
                    // The file at filePath is created or truncated only when the status is 200 and
                    // result is still 0.
                    FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                    // The body is copied in 1024-byte chunks, and the running total is logged
                    // after each chunk.
                    byte[] buffer = new byte[1024];
                    int totalRead = 0;
                    while (true) {
                        int read = content.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        totalRead += read;
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 totalRead " + totalRead);
                    }
                    content.close();
                    fileOutputStream.close();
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
            }
        }
        // The log holds the URLs, the form body (including the signature) and the response bodies.
        // It is written out only when result is nonzero.
        String errorLog = log + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(errorLog);
        }
        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile re " + result);
        return result;
    }

    /**
     * Requests the record with the event timestamp and code in the query. The reply body is read
     * as text for logging only, and nothing is saved. Returns 0 on a 200 status and -10 on any
     * other status or a protocol error. Returns -12 on an encoding error and -14 on an I/O error.
     * The result goes through _ProcessResult before it is returned.
     */
    public int RequestDownloadAlarmRecordFile(String deviceId, String eventId, String eventTs, String eventCode) {
        try {
            String baseUrl = getSysUrlDev() + "/download_alarm_record_file";
            String urlString = baseUrl + "?device_id=" + deviceId + "&event_id=" + eventId + "&event_ts=" + eventTs + "&event_code=" + eventCode;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile urlstring " + urlString);
            HttpGet httpGet = new HttpGet(urlString);
            httpGet.addHeader("Cookie", "HttpOnly");
            // -10 is the default, so a ClientProtocolException, whose catch sets nothing, also
            // ends as -10.
            int result = -10;
            HttpEntity httpEntity = null;
            CloseableHttpResponse closeableHttpResponse = null;
            try {
                // The same 30-second limit applies to connecting, to each socket read and to
                // leasing a pooled connection.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000).build();
                httpGet.setConfig(requestConfig);
                closeableHttpResponse = this.mHttpClientN.execute(httpGet);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile response.getStatusLine().getStatusCode() " + closeableHttpResponse.getStatusLine().getStatusCode());
                if (200 == closeableHttpResponse.getStatusLine().getStatusCode()) {
                    Header[] allHeaders = closeableHttpResponse.getAllHeaders();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile allHeader" + allHeaders);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile allHeader.length" + allHeaders.length);
                    for (int i = 0; i < allHeaders.length; i++) {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile header " + i + " " + allHeaders[i].getName() + ":" + allHeaders[i].getValue());
                    }
                    httpEntity = closeableHttpResponse.getEntity();
                    String jsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(httpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult size " + jsonResult.length());
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult " + jsonResult);
                    result = 0;
                } else {
                    httpEntity = closeableHttpResponse.getEntity();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult " + ch.boye.httpclientandroidlib.util.EntityUtils.toString(httpEntity));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ch.boye.httpclientandroidlib.client.ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } finally {
                // close runs on every path, including after exceptions. httpEntity and
                // closeableHttpResponse are still null if execute threw before they were set.
                close(httpEntity, httpGet, closeableHttpResponse);
            }
            _ProcessResult(result);
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
