/*
 * Sends signed service-application requests to the user system and reads back application records
 * over HTTP, using a shared client and secret key. RequestApplyService posts a form whose
 * signature covers the field values and a timestamp in seconds. QueryUserServiceApplicationRecords
 * issues a GET and turns the JSON list into user_service_application objects added to the caller's
 * list. Both methods run the same loop: one attempt, plus one retry when the status is not 200 or
 * I/O fails. Each failure maps to a negative code, the response is released in finally, and the
 * request and response text is logged when the final code is not 0.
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
	 * Executes every request of both methods, so calls share its connection handling.
	 */
	private MyCloseableHttpClient mHttpClient;
	/**
	 * Its bytes are the key passed to _compute_signature; only RequestApplyService signs anything.
	 */
	private String mSecretKey;

	public int RequestApplyService(user_service_application app)
	{
		// Server "result" on success, otherwise a local code: -10 status or protocol, -11 and -13
		// signing, -12 encoding, -14 I/O, -15 JSON.
		int result = -1;
		// Collects the URL, form and response text of every attempt, so a retried call logs both
		// exchanges together.
		String bodystring = "";
		// The do-while runs at most twice: the first pass leaves this at 0, which still allows one
		// retry, and the second leaves it at -1.
		int maxRetryCount = 1; 
		do {
			CloseableHttpResponse response = null;

			HttpEntity entity = null;

			String urlstring = getUserSysUrl() + "/service_application";

			ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService urlstring " + urlstring);
			
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getCompany_id() " + app.getCompany_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getApplication_id() " + app.getApplication_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_id() " + app.getService_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_type() " + app.getService_type());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_id() " + app.getUser_id());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_name() " + app.getUser_name());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_phonenumber() " + app.getUser_phonenumber());
			ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_address() " + app.getUser_address());
			
			HttpPost httprequest = new HttpPost(urlstring);
			httprequest.addHeader("Cookie", "HttpOnly");
			// Gets the encoded form and the response body appended below, which are logged only if
			// the call fails.
			bodystring += urlstring;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// One instant feeds both the timestamp field and the signed text, so they always
			// match.
			Date currenttime = new Date();
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(currenttime.getTime() / 1000)));
			params.add(new BasicNameValuePair("company_id", Integer.toString(app.getCompany_id())));
			params.add(new BasicNameValuePair("service_id", app.getService_id()));
			params.add(new BasicNameValuePair("service_type", String.valueOf(app.getService_type())));
			params.add(new BasicNameValuePair("user_name", app.getUser_name()));
			params.add(new BasicNameValuePair("user_phonenumber", app.getUser_phonenumber()));
			params.add(new BasicNameValuePair("user_address", app.getUser_address()));

			// The values are joined in this fixed order with no separators, then the timestamp is
			// added. For example, company 7, service "s1", type 2, name "A", phone "5", address
			// "X" and 123456789 ms give "7s12A5X123456".
			String dataToBeSigned = "";
			dataToBeSigned += String.valueOf(app.getCompany_id());
			dataToBeSigned += app.getService_id();
			dataToBeSigned += String.valueOf(app.getService_type());
			dataToBeSigned += app.getUser_name();
			dataToBeSigned += app.getUser_phonenumber();
			dataToBeSigned += app.getUser_address();
			
			dataToBeSigned += Long.toString(currenttime.getTime() / 1000);
			String signature;
			try {
				signature = _compute_signature(dataToBeSigned,
						mSecretKey.getBytes());
			} catch (InvalidKeyException e2) {
				// Returns at once, bypassing the retry loop, _ProcessResult and the error log.
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				return -11;
			}
			params.add(new BasicNameValuePair("signature", signature));
			try {
				UrlEncodedFormEntity entitya = null;
				// The form is encoded once, so it can be read for the log and still be sent as the
				// body.
				entitya = new UrlEncodedFormEntity(params, "UTF-8");
				bodystring += "?" + EntityUtils.toString(entitya) + "\r\n";
				httprequest.setEntity(entitya);

				// Allows 10 s to connect, 30 s between socket reads, and 30 s to lease a pooled
				// connection.
				RequestConfig localConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();

				httprequest.setConfig(localConfig);
				response = mHttpClient.execute(httprequest);
				if (200 == response.getStatusLine().getStatusCode()) {

					entity = response.getEntity();
					String JsonStr = EntityUtils.toString(entity);
					bodystring += JsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService JsonResult " + JsonStr);
					JSONObject res = new JSONObject(JsonStr);
					// Only a 200 reply is parsed, and the server's own code becomes the return
					// value, including any non-zero failure it reports.
					result = res.getInt("result");

				} else {
					entity = response.getEntity();
					bodystring += EntityUtils.toString(entity) + "\r\n";
					// Any status other than 200 counts as -10, so it is retried.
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

			} finally {
				// Runs on every path that reaches the request, so each attempt frees its response
				// before a retry starts.
				close(entity, httprequest, response);
			}
			// Receives every attempt's code, including a failure that will be retried.
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService re " + result);
			maxRetryCount--;
			// retry only on a bad HTTP status or an I/O failure
		} while ((maxRetryCount >= 0)
				&& ((result == -10) || (result == -14)));
		bodystring += "error: " + result + "\r\n";

		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(bodystring);

		return result;
		
	}
	
	/**
	 * A null company_id sends the request without a filter. Parsed records are appended to info,
	 * which is never cleared first.
	 */
	public int QueryUserServiceApplicationRecords(Integer company_id,
			List<user_service_application> info) {

		int result = -1;
		int maxRetryCount = 1;

		String bodystring = "";

		do {
			CloseableHttpResponse response = null;
			HttpEntity entity = null;

			String urlstring = getUserSysUrl() + "/get_application_records";
			
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords urlstring " + urlstring);
			
			// A null value omits the query string entirely, rather than sending an empty value.
			if(company_id != null)
				urlstring = urlstring + "?" + "company_id=" + company_id;
			
			bodystring += urlstring;

			HttpGet httprequest = new HttpGet(urlstring);
			httprequest.addHeader("Cookie", "HttpOnly");
			try {
				RequestConfig localConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();

				httprequest.setConfig(localConfig);

				response = mHttpClient.execute(httprequest);
				if (200 == response.getStatusLine().getStatusCode()) {
					entity = response.getEntity();

					String JsonStr = EntityUtils.toString(entity);

					bodystring += JsonStr + "\r\n";
					
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonStr);
					
					JSONObject res = new JSONObject(JsonStr);
					result = res.getInt("result");
					// Records are read only when the server reports 0. For any other code, info is
					// left untouched.
					if (result == 0) {
						JSONArray ServiceApplicationArray = res
								.getJSONArray("app_record_list");
						for (int i = 0; i < ServiceApplicationArray.length(); ++i) {
							JSONObject tmp = ServiceApplicationArray
									.getJSONObject(i);
							user_service_application t = new user_service_application();
							t.setApplication_id(tmp.getLong("application_id"));
							
							// The number is taken as milliseconds since the epoch, unlike the
							// seconds timestamp sent by RequestApplyService.
							t.setApplication_time(new Date(tmp.getLong("application_time")));
							
							// A missing or JSON-null backup becomes an empty string, so callers
							// never see null here.
							if(tmp.isNull("backup"))
								t.setBackup("");
							else
								t.setBackup(tmp.getString("backup"));
							
							t.setCompany_id(tmp.getInt("company_id"));
							
							t.setService_id(tmp.getString("service_id"));
							
							t.setService_type(tmp.getInt("service_type"));
							
							t.setStatus_code(tmp.getInt("status_code"));
							
							
							// Without a usable company object or company_name, t.company_name
							// keeps whatever value a new object starts with.
							if(!tmp.isNull("company"))   
							{
								JSONObject tmpCompany = tmp.getJSONObject("company");
								if(tmpCompany == null)
								{
									ValtaBexApplication.MyLog("e", "myu", "null tmpCompany");
								}
								else if(tmpCompany.isNull("company_name"))
								{
									ValtaBexApplication.MyLog("e", "myu", "null company_name");
								}
								else
								{								
									t.company_name = tmpCompany.getString("company_name");
									ValtaBexApplication.MyLog("e", "myu", "set info.company_name " + t.company_name);
								}									
							}
							else
								ValtaBexApplication.MyLog("e", "myu", "null company");
							
							ValtaBexApplication.MyLog("e", "myu", "info.company_name " + t.company_name);
							
							// Records are added one by one, so a JSONException later in the array
							// leaves the earlier records in info while returning -15.
							info.add(t);
						}
					}
				} else {
					entity = response.getEntity();
					String JsonStr = EntityUtils.toString(entity);

					bodystring += JsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonStr);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:"
							+ response.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:"
							+ JsonStr);
					// A status other than 200 is retried once. A retry that then returns 0 appends
					// records after any left by the first attempt.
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

			} finally {
				close(entity, httprequest, response);

			}
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords re " + result);
			
			maxRetryCount--;
			// retry only on a bad HTTP status or an I/O failure
		} while ((maxRetryCount >= 0)
				&& ((result == -10) || (result == -14)));
		bodystring += "error: " + result + "\r\n";

		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(bodystring);

		return result;
		
	}
}
