/*
 * Sends three kinds of signed form posts (adding a service device, deleting one, and updating a
 * user's service context) to the address from getUserSysUrl, and turns each reply into an int
 * code. Each method builds the form fields and signs a concatenation of their values plus a
 * seconds timestamp with mSecretKey through _compute_signature. It then posts through the shared
 * mHttpClient with fixed timeouts and reads the integer "result" from a JSON reply. Local failures
 * map to negative codes, every attempt's code goes to _ProcessResult, and a non-zero final code
 * sends the collected request and reply text to MyLogErrRsp. mSecretKey and mHttpClient must be
 * set before any request method runs.
 */
package com.ralnoria.arpclient;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Return codes shared by the methods: 0 is treated as success and -10 is a non-200 status or
 * protocol error. -11 is a missing algorithm, -12 an unsupported form encoding, -13 a key or other
 * signing failure, -14 an I/O error and -15 a reply that is not JSON or lacks "result". Any other
 * value comes straight from the server's "result" field.
 */
public class ARPSysClient {

    /**
     * Executes every post; one client serves all three methods, and each response is released
     * through close after use.
     */
    private MyCloseableHttpClient mHttpClient;

    /**
     * Its bytes, in the platform default charset, are the key handed to _compute_signature; a null
     * value throws NullPointerException before any request is sent.
     */
    private String mSecretKey;

    /**
     * Posts the device's id, alias and company id and returns the reply code, making at most two
     * attempts.
     */
    public int RequestAddServiceDevice(ARDeviceInfo deviceInfo)
    {
        String logString = "";
        // With retry at 1, the loop condition predecrements it to 0 after the first pass, so a -10
        // or -14 repeats once. After the second pass it reaches -1 and the loop ends, giving at
        // most two attempts.
        int retry = 1;
        int BaseResult;
        do
        {

            String URL_add_device = getUserSysUrl() + "/add_service_device";
            String url_str = URL_add_device;
            // logString collects the URL, form body and reply of every attempt, so the error log
            // written after a retry shows both attempts.
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " + url_str);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String device_id = deviceInfo.getDevice_id();
            String device_alias = deviceInfo.getDevice_alias();
            String company_id = String.valueOf(deviceInfo.getCompany_id());


            // The signed message is the bare concatenation device_id + alias + company_id +
            // timestamp; for example "D1", "cam", 7 and 12345 seconds give "D1cam712345". There
            // are no separators, so reordering the pieces changes the signature.
            String msg = device_id + device_alias + company_id + Long.toString(d.getTime() / 1000);
            // The message and the timestamp field both divide the same Date by 1000, so they
            // always carry the same whole-second value; for example 12345678 ms gives "12345".
            String timestamp = Long.toString(d.getTime() / 1000);

            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            nvps.add(new BasicNameValuePair("device_id", device_id));
            nvps.add(new BasicNameValuePair("device_name", device_alias));
            nvps.add(new BasicNameValuePair("company_id", company_id));

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " + url_str + " " + device_id + " " + device_alias + " " + company_id);

            String sig = null;

            try {
                // Any exception from signing ends the method at once with a code, without sending
                // and without a retry. A NoSuchAlgorithmException gives -11, and everything else
                // gives -13.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            } catch (Exception e) {
                return -13;
            }
            // the request is not sent when no signature could be computed
            if (sig == null) {
                return -13;
            }
            nvps.add(new BasicNameValuePair("signature", sig));
            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                // The form body is read into the log before it is sent. UrlEncodedFormEntity holds
                // its content in memory, so reading it here does not consume what setEntity then
                // sends.
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                // Connecting waits up to 10 seconds, each socket read up to 30 seconds, and
                // getting a connection from the client's pool up to 30 seconds.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                // A non-200 reply is still read and logged, but its body is not parsed and the
                // code becomes -10, which lets the loop retry.
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    // getInt throws JSONException when "result" is missing or not numeric, and
                    // that lands in the -15 branch.
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                // Runs on success and after every exception; entity and response are still null
                // when execute itself failed.
                close(entity, httpPost, response);
            }
            // Called after every attempt, including one that is about to be retried.
            _ProcessResult(result);
            BaseResult = result;
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        // "error: " is appended even on success, but the log is written only when the final code
        // is not 0.
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }

    /**
     * Posts a device id and company id for removal, using the same two-attempt loop, codes and
     * logging as RequestAddServiceDevice.
     */
    public int RequestDeleteServiceDevice(int company_id, String device_id)
    {
        String logString="";
        int retry=1;
        int BaseResult;
        do
        {
            String URL_add_device = getUserSysUrl() + "/del_service_device";
            String url_str = URL_add_device;
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice urlstring " + url_str + " " + company_id + " " + device_id);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String timestamp = Long.toString(d.getTime() /1000);
            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // The signed message is device_id, then company_id, then seconds; for example "D1", 7
            // and 12345 give "D1712345". The timestamp field comes first in the form, since form
            // order and signature order are built separately.
            String msg = device_id + company_id + Long.toString(d.getTime() /1000);
            nvps.add(new BasicNameValuePair("device_id", device_id));
            nvps.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            String sig = null;
            // Only InvalidKeyException and NoSuchAlgorithmException are mapped here, to -13 and
            // -11; both return at once without sending.
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", sig));

            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(result);
            BaseResult = result;
            // Logs the code of each attempt, so a retried request shows two lines.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice re" + BaseResult);
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }

    /**
     * Posts the user's address and contact fields for the company id held in user_extra, using the
     * same two-attempt loop, codes and logging as the other requests.
     */
    public int RequestUpdateUserServiceContext(user_info_extra user_extra)
    {
        String logString="";
        int retry=1;
        int BaseResult;
        do
        {
            String URL_add_device = getUserSysUrl() + "/update_user_service_context";
            String url_str = URL_add_device;
            logString += url_str;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext urlstring " + url_str);
            HttpPost httpPost = new HttpPost(url_str);
            httpPost.addHeader("Cookie", "HttpOnly");
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date d = new Date();
            String address = user_extra.getAddress();
            String city = user_extra.getCity();
            String district = user_extra.getDistrict();
            String contact = user_extra.getContact();
            String hijackcode = user_extra.getHijackcode();
            String pincode = user_extra.getPincode();
            String user_email = user_extra.getUser_email();
            String user_name = user_extra.getUser_name();
            String user_phonenumber = user_extra.getUser_phonenumber();

            // Every field, and later the message, its bytes and the signature, is logged at level
            // "e" on each attempt.
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext address " + address);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext city " + city);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext district " + district);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext contact " + contact);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext hijackcode " + hijackcode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext pincode " + pincode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_email " + user_email);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_name " + user_name);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_phonenumber " + user_phonenumber);

            // The signature order is company id, address, city, district, contact, hijackcode,
            // pincode, user_name, user_email, phone number and seconds. Here user_name comes
            // before user_email, although the form lists user_email first. A null field becomes
            // the text "null" in this concatenation.
            String msg = user_extra.getCompany_id() + address + city + district + contact + hijackcode + pincode + user_name + user_email + user_phonenumber + Long.toString(d.getTime() / 1000);
            String timestamp = Long.toString(d.getTime() / 1000);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msg " + msg);
            // Logs the message one byte per line in the platform default charset, encoding msg
            // again on every check and every access.
            for(int i=0; i<msg.getBytes().length;i++)
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msgi " + msg.getBytes()[i]);


            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // company_id is an object here and is turned into text with toString, while the
            // message above takes its string form through concatenation.
            nvps.add(new BasicNameValuePair("company_id", user_extra.getCompany_id().toString()));
            nvps.add(new BasicNameValuePair("address", address));
            nvps.add(new BasicNameValuePair("city", city));
            nvps.add(new BasicNameValuePair("district", district));
            nvps.add(new BasicNameValuePair("contact", contact));
            nvps.add(new BasicNameValuePair("hijackcode", hijackcode));
            nvps.add(new BasicNameValuePair("pincode", pincode));
            nvps.add(new BasicNameValuePair("user_email", user_email));
            nvps.add(new BasicNameValuePair("user_name", user_name));
            nvps.add(new BasicNameValuePair("user_phonenumber", user_phonenumber));

            String sig = null;


            try {
                // Runs before the form is encoded; a failure here returns at once with -13 or -11
                // and skips the retry loop.
                sig = _compute_signature(msg, mSecretKey.getBytes());
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext sig " + sig);
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", sig));

            String JsonResult;
            int result = -1;
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nvps, "UTF-8");
                logString = logString + "?" + EntityUtils.toString(entity1) + "\r\n";
                httpPost.setEntity(entity1);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                httpPost.setConfig(requestConfig);
                response = mHttpClient.execute(httpPost);
                // As in the other methods, a non-200 status gives -10 whatever the body says.
                if (200 != response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
                    result = -10;
                } else {
                    entity = response.getEntity();
                    JsonResult = EntityUtils.toString(entity);
                    logString = logString + JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
                    JSONObject resultJson = new JSONObject(JsonResult);
                    result = resultJson.getInt("result");
                }
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = -10;
                e.printStackTrace();
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }
            _ProcessResult(result);
            BaseResult = result;
        // retry once after a failed request or an I/O error
        }while(--retry>=0&&(BaseResult==-10||BaseResult==-14));
        logString = logString + "error: " + BaseResult + "\r\n";
        if(BaseResult != 0) {
            ValtaBexApplication.MyLogErrRsp(logString);
        }
        return  BaseResult;
    }
}
