/*
 * Talks to a user-system HTTP service to sign out and to look up service providers and their
 * service details, turning each call into an integer status code. Each public method builds a URL
 * from getUserSysUrl plus a command path and sends one request through the shared mHttpClient with
 * fixed timeouts. It reads a JSON body whose "result" field becomes the return value, and on
 * success it fills the caller's list. Transport failures map to negative codes (-10 for a non-200
 * reply or protocol error, -14 for IO), and only those two cause one repeat. Every attempt
 * releases its resources through close and passes its code to _ProcessResult, and a transcript of
 * URLs and bodies is logged when the final code is nonzero.
 */
package com.ralnoria.arpclient;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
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
	 * Shared by all three requests; each attempt calls execute on it once.
	 */
	private MyCloseableHttpClient mHttpClient;
	/**
	 * Used only by RequestLogout, as the key bytes for the request signature.
	 */
	private String mSecretKey;

    /**
     * Posts a signed logout form and returns the server's "result" value, or a negative local code
     * when signing, transport or parsing fails.
     */
    public int RequestLogout() {
        int result = 0;
        String cmdName = "/logout";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        // The repeat rule traced: retry starts at 1, and after the first attempt --retry gives 0,
        // so a -10 or -14 repeats once; after the second attempt it gives -1 and the loop ends. At
        // most two requests are sent, and the other methods use the same loop.
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // strResult is not reset per attempt, so after a repeat the transcript holds both URLs
            // and both bodies in order.
            strResult = strResult + urlstring;
            HttpPost httppost = new HttpPost(urlstring);
            httppost.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // Taken fresh on every attempt, so a repeated request carries a new timestamp and a
            // new signature.
            long timestamp = new Date().getTime();
            list.add(new BasicNameValuePair("timestamp", Long.toString(timestamp)));

            try{
                // The signature covers the timestamp's decimal string, keyed with mSecretKey
                // converted to bytes in the platform default charset.
                String signature = _compute_signature(Long.toString(timestamp), mSecretKey.getBytes());
                list.add(new BasicNameValuePair("signature", signature));
            }catch (InvalidKeyException e){
                // Both signing failures return at once, before any request, so they skip the
                // repeat, the _ProcessResult call and the error transcript log.
                result = -13;
                return result;
            }catch (NoSuchAlgorithmException e){
                result = -11;
                return result;
            }


            HttpEntity postEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                // Rendering the form entity to a string only feeds the transcript; the entity
                // itself is still attached and sent on the next line.
                strResult = strResult + "?" + EntityUtils.toString(entity) + "\r\n";
                httppost.setEntity(entity);
                // Allows 10 s to connect, 30 s between socket reads and 30 s to obtain a
                // connection from the client; exceeding one surfaces as an IOException, giving -14
                // and a repeat.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httppost.setConfig(requestConfig);

                response = mHttpClient.execute(httppost);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    // A missing or non-integer "result" throws JSONException, which becomes -15.
                    result = JsonResult.getInt("result");
                } else {
                    // The body of a non-200 reply is still read, for the transcript and the log,
                    // before the method settles on -10.
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient",strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                // A parse failure gets -15, which the loop condition does not repeat.
                result = -15;
            } finally {
                // Runs on every path, including when execute threw and postEntity and response are
                // still null.
                close(postEntity,httppost,response);
            }
            // Called once per attempt, so a failure that is repeated reaches it twice.
            _ProcessResult(result);
        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        // A final code of 0 logs nothing; any other code logs the whole transcript plus the
        // "error:" line.
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }

    /**
     * Fetches one provider's service details by company id and returns the server's result or a
     * negative local code. An entry is appended to context only when the result is 0 and
     * com_business_ctx is present and not JSON null; otherwise the list is left as it was.
     */
    public int QueryServiceProviderServiceInfo(int providerId, List<company_business_context> context) {
        int result = 0;
        String cmdName = "/query_service_provider_service_info";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // The int id is appended in decimal, so 42 gives "?company_id=42"; a GET request sends
            // no body.
            urlstring = urlstring + "?" + "company_id=" + providerId;
            strResult = strResult + urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring "+urlstring);
            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity postEntity = null;

            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpget.setConfig(requestConfig);

                response = mHttpClient.execute(httpget);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo JsonResult "+strResponseResult);
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    result = JsonResult.getInt("result");

                    // isNull is true both for an absent key and for an explicit JSON null, so a
                    // result of 0 without details still returns 0 with nothing added.
                    if(0 == result && JsonResult.isNull("com_business_ctx") == false){
                        JSONObject JsonObject = JsonResult.getJSONObject("com_business_ctx");
                        company_business_context compctx = new company_business_context();

                        // opt returns null only for an absent key, so each setter runs only for
                        // fields that are present, and absent fields keep the object's defaults. A
                        // present field of the wrong type makes its getter throw, which gives -15.
                        if(JsonObject.opt("company_ad") != null)
                            compctx.setCompany_ad(JsonObject.getString("company_ad"));
                        if(JsonObject.opt("company_id") != null)
                            compctx.setCompany_id(JsonObject.getInt("company_id"));
                        if(JsonObject.opt("company_introduction") != null)
                            compctx.setCompany_introduction(JsonObject.getString("company_introduction"));
                        if(JsonObject.opt("company_notice") != null)
                            compctx.setCompany_notice(JsonObject.getString("company_notice"));
                        if(JsonObject.opt("company_service_introduction") != null)
                            compctx.setCompany_service_introduction(JsonObject.getString("company_service_introduction"));
                        if(JsonObject.opt("company_service_linkman") != null)
                            compctx.setCompany_service_linkman(JsonObject.getString("company_service_linkman"));
                        if(JsonObject.opt("company_service_linkman_phonenumber") != null)
                            compctx.setCompany_service_linkman_phonenumber(JsonObject.getString("company_service_linkman_phonenumber"));
                        if(JsonObject.opt("company_service_price") != null)
                            compctx.setCompany_service_price(JsonObject.getString("company_service_price"));

                        // Reached only after every present field was read, so a parse failure
                        // never leaves a partial entry in context.
                        context.add(compctx);
                    }

                } else {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring "+strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                result = -15;
            } finally {
                close(postEntity,httpget,response);
            }
            _ProcessResult(result);

        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }


    /**
     * Looks up providers by city, province and country code and appends one company_info per
     * element of company_list to vcompinfo; it returns the server's result or a negative local
     * code.
     */
    public  int QueryARPServiceProvider(String areacode, String procode, String countrycode, List<company_info> vcompinfo){
        int result = 0;

        String cmdName = "/query_service_provider";
        String strResponseResult = "";
        String strResult = "";

        // one retry on HTTP or IO failure
        int retry = 1;
        do {
            String urlstring = getUserSysUrl() + cmdName;
            // The codes are joined into the query as given; for example "A", "B" and "C" give
            // "?city_code=A&province_code=B&country_code=C".
            urlstring = urlstring + "?" + "city_code="+ areacode +"&province_code="+ procode+"&country_code="+countrycode;
            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider urlstring "+urlstring);
            strResult = strResult + urlstring;
            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity postEntity = null;

            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000).setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpget.setConfig(requestConfig);

                response = mHttpClient.execute(httpget);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider JsonResult "+strResponseResult);
                    JSONObject JsonResult = new JSONObject(strResponseResult);
                    result = JsonResult.getInt("result");

                    if(0 == result){
                        // With a result of 0, a missing company_list throws and gives -15; an
                        // empty array returns 0 and adds nothing.
                        JSONArray JsonArray = JsonResult.getJSONArray("company_list");

                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject JsonObject = JsonArray.getJSONObject(i);

                            company_info info = new company_info();
                            // Every field is read with a throwing getter, so one missing or
                            // mistyped field in any element ends parsing with -15.
                            info.setCompany_address(JsonObject.getString("company_address"));
                            info.setCompany_business_sphere(JsonObject.getString("company_business_sphere"));
                            info.setCompany_email(JsonObject.getString("company_email"));
                            info.setCompany_employee_number(JsonObject.getInt("company_employee_number"));
                            // The establish time is read as a long and passed to Date, so it is
                            // taken as milliseconds since the epoch.
                            info.setCompany_establish_time(new Date(JsonObject.getLong("company_establish_time")));
                            info.setCompany_id(JsonObject.getInt("company_id"));
                            info.setCompany_linkman(JsonObject.getString("company_linkman"));
                            info.setCompany_name(JsonObject.getString("company_name"));
                            info.setCompany_phonenumber(JsonObject.getString("company_phonenumber"));
                            // Entries are added one at a time, so if a later element fails to
                            // parse, the earlier ones stay in vcompinfo while the method returns
                            // -15.
                            vcompinfo.add(info);
                        }
                    }

                } else {
                    postEntity = response.getEntity();
                    strResponseResult = EntityUtils.toString(postEntity);
                    strResult = strResult + strResponseResult + "\r\n";
                    // Unlike the other methods, the non-200 branch logs the HTTP status code as
                    // well as the body.
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "result:" + strResponseResult);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                result = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                result = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                result = -15;
            } finally {
                close(postEntity,httpget,response);
            }
            _ProcessResult(result);

            // Logged after each attempt, so a repeated call produces two such lines.
            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider re "+result);

        } while(--retry >= 0 && (result == -10 || result == -14));

        strResult = strResult + "error: " + result + "\r\n";
        if (result != 0)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return result;

    }
}
