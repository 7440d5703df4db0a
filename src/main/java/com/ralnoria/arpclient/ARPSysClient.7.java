/*
 * Wraps two calls to the user-system HTTP service: a GET that lists service devices with up to
 * three alarm contacts each, and a signed form POST that removes a device authorization. Both
 * methods share one pattern. They build the request with fixed timeouts, run it on the shared
 * mHttpClient and map the outcome to an integer code, 0 for success and negative for local
 * failures. They release resources in finally and pass the code to _ProcessResult. Each tries at
 * most twice, repeating only on -10 or -14, and collects the URL and bodies into a log sent to
 * MyLogErrRsp when the final code is not 0.
 */
package com.ralnoria.arpclient;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient {
    /**
     * Used as the key bytes for _compute_signature, converted with the platform default charset by
     * getBytes().
     */
    private String mSecretKey;
    /**
     * Part of the signed string in the POST, though it is never sent as a form field.
     */
    private String mUserID;

    private MyCloseableHttpClient mHttpClient;

    /**
     * Appends to deviceList rather than replacing its contents, so the caller supplies the list to
     * fill; returns the server's result code or a negative local code.
     */
    public int RequestQueryServiceDevice(Integer company_id, List<ARDeviceInfo> deviceList, String device_id) {
        String log = "";
        int ret = -1;
        // The loop condition decrements count before testing it: after the first pass it becomes 0
        // and a retry is allowed, after the second it becomes -1 and the loop ends, so at most two
        // requests are sent.
        int count = 1;
        String result = null;

        do {
            String urlstring = getUserSysUrl() + "/get_service_device";
            // Each query parameter is appended only when its argument is not null.
            if ( null != company_id ) {
                urlstring = urlstring + "?company_id=" + company_id;
            }
            if ( null != device_id ) {
                urlstring = urlstring + "&device_id=" + device_id;
            }
            // The log keeps growing across both attempts, so a failed retry reports both URLs and
            // both bodies.
            log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice urlstring " + urlstring);

            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            HttpGet request = new HttpGet(urlstring);
            request.addHeader("Cookie", "HttpOnly");
            try {
                // Connecting is capped at 10 seconds, and reading the socket and waiting for a
                // pooled connection at 30 seconds each, so one attempt, and more so a retried
                // call, can block for a long time.
                request.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                response = mHttpClient.execute(request);
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + result);
                    JSONObject jsonObject = new JSONObject(result);

                    // A missing or non-integer result key throws JSONException and yields -15;
                    // only result 0 leads to parsing the device list, and any other server code is
                    // returned as is without a retry.
                    ret = jsonObject.getInt("result");
                    if (ret == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ardevice_list");
                        // A required key missing from any entry throws JSONException out of this
                        // loop, so devices added before it stay in deviceList while ret becomes
                        // -15.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ARDeviceInfo dev = new ARDeviceInfo();
                            dev.setCompany_id(obj.getInt("company_id"));
                            dev.setDevice_alias(obj.getString("device_alias"));
                            dev.setDevice_id(obj.getString("device_id"));
                            dev.setUser_id(obj.getString("user_id"));
                            try {
                                // device_service_context holds a JSON document encoded as a
                                // string, so its value is parsed a second time into its own
                                // object.
                                if (obj.opt("device_service_context") != null) {
                                    String context = obj.getString("device_service_context");
                                    if (context != null) {
                                        JSONObject c = new JSONObject(context);
                                        JSONArray contact = c.getJSONArray("alarm_contact");
                                        for (int j = 0; j < contact.length(); j++) {
                                            JSONObject objObject = contact.getJSONObject(j);
                                            if (objObject != null) {
                                                String tmpContact = objObject.getString("call_number");
                                                String tmpPerson = objObject.getString("call_person_name");
                                                ValtaBexApplication.MyLog("mlog", "myu", "tmpCallNumber " + tmpContact);
                                                ValtaBexApplication.MyLog("mlog", "myu", "tmpCallPerson " + tmpPerson);
                                                // Contacts fill slots 1 to 3 by position; a fourth
                                                // or later entry is read and logged but not stored
                                                // on the device.
                                                if (j == 0) {
                                                    dev.contact1 = tmpContact;
                                                    dev.contactName1 = tmpPerson;
                                                }
                                                if (j == 1) {
                                                    dev.contact2 = tmpContact;
                                                    dev.contactName2 = tmpPerson;
                                                }
                                                if (j == 2) {
                                                    dev.contact3 = tmpContact;
                                                    dev.contactName3 = tmpPerson;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch ( Exception e ) {
                                // the alarm contact context is optional; keep the device without it
                            }

                            // Reached even if contact parsing failed midway, since that failure is
                            // caught above; contacts set before the failure are kept.
                            deviceList.add(dev);
                        }
                    }
                } else {
                    // The body of a non-200 response is still read so it can be logged; the code
                    // -10 permits one retry.
                    entity = response.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + strResult);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + strResult);
                    ret = -10;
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
            } finally {
                // Runs after every attempt whatever the outcome, before the code is passed on.
                close(entity, request, response);
            }
            // Called on every attempt, including one that will be retried, so it can receive -10
            // or -14 twice in one call.
            _ProcessResult(ret);
            ValtaBexApplication.MyLog("mlog","myu", "RequestQueryServiceDevice re " + ret);
        } while (--count >= 0 && (ret == -10 || ret == -14));

        // Only a final non-zero code sends the accumulated log to MyLogErrRsp.
        if ( ret != 0 ){
            log += "error: " + ret + "\r\n";
            ValtaBexApplication.MyLogErrRsp(log);
        }

        return ret;
    }

    /**
     * company_id is an int here, so it is always sent and signed, unlike the optional query
     * parameter of the GET.
     */
    public int RequestDeleteDeviceAuthorization(int company_id, String device_id, String func, String event) {
        String log = "";
        int ret = -1;
        int count = 1;
        String result = null;

        do {
            String urlstring = getUserSysUrl() + "/del_authorization_to_device";
            log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization urlstring " + urlstring);

            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Date date = new Date();
            // Built fresh on each attempt, so a retry carries a new timestamp and a new signature.
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime() / 1000)));

            // The timestamp is Unix seconds from the same Date as the field above, so the sent and
            // signed values agree. The signed string is the plain concatenation of device_id,
            // company_id, mUserID, func, event and timestamp without separators; for D1, 7, u, f,
            // e and 1000 it is D17ufe1000.
            String sig = device_id + company_id + mUserID + func + event + Long.toString(date.getTime() / 1000);
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            params.add(new BasicNameValuePair("func", func));
            params.add(new BasicNameValuePair("event", event));

            String signature = null;
            try {
                // A key or algorithm failure returns at once with -13 or -11, skipping the retry,
                // _ProcessResult and the error log.
                signature = _compute_signature(sig, mSecretKey.getBytes());
            } catch (InvalidKeyException e1) {
                return -13;
            } catch (NoSuchAlgorithmException e1) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", signature));
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it into the log here still leaves
                // it usable as the request body.
                log += "?" + EntityUtils.toString(urlEntity) + "\r\n";
                request.setEntity(urlEntity);

                request.setConfig(RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build());
                response = mHttpClient.execute(request);
                if (200 == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Any server result, including a non-zero refusal, is returned unchanged and
                    // does not trigger a retry.
                    ret = jsonObject.getInt("result");
                } else {
                    entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    log += result + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + result);
                    ret = -10;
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
            } finally {
                // Runs after every attempt, including one ended by an exception, before
                // _ProcessResult sees the code.
                close(entity, request, response);
            }
            _ProcessResult(ret);
            ValtaBexApplication.MyLog("mlog","myu", "RequestDeleteDeviceAuthorization re " + ret);
        } while (--count >= 0 && (ret == -10 || ret == -14));

        if ( ret != 0 ) {
            log += "error: " + ret + "\r\n";
            ValtaBexApplication.MyLogErrRsp(log);
        }

        return ret;
    }
}
