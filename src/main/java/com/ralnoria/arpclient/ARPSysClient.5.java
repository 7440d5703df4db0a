/*
 * Fetches user service contexts from the user system over HTTP GET and parses the JSON reply into
 * user_info_extra entries, each optionally carrying a company_info. QueryUserContext builds the
 * URL, runs it through mHttpClient, turns the outcome into a numeric code (0 on success, negative
 * on failure), hands that code to _ProcessResult, and retries once on transport failures. The
 * request string gathers the URL and bodies from every attempt and is written to the error log
 * only when the final code is nonzero.
 */
package com.ralnoria.arpclient;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient {
	// 交互
	private MyCloseableHttpClient mHttpClient;
	
	/*
	 * 查询用户信息
	 */
	public int QueryUserContext(Integer company_id, List<user_info_extra> result)
	{
		int ret = 0;
		String request = "", response = "";
		// With maxRetry at 1, the loop check decrements it to 0 after the first pass, which allows
		// one more, and to -1 after the second, so at most two attempts run.
		int maxRetry = 1;
		
		do
		{		
			String baseUrl = this.getUserSysUrl() + "/get_user_service_context";
			// The current time in milliseconds makes each request URL differ from the last;
			// company_id is added only when non-null.
			String urlstring = baseUrl + "?ts=" + (new Date()).getTime();
			if (company_id != null)
			{
				urlstring += "&company_id=" + company_id;
			}
			
			request += urlstring;				
			ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext urlstring" + urlstring);
	
			HttpGet get = new HttpGet(urlstring);
			get.addHeader("Cookie","HttpOnly");
			
			HttpEntity entity = null;
			CloseableHttpResponse httpResponse = null;
			
			try {	
				// Socket reads and connection-pool waits get 30 s each, and connection setup gets
				// 10 s.
				get.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());			
				
				httpResponse = mHttpClient.execute(get);
				if(200 == httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					response = EntityUtils.toString(entity);
					request += response + "\r\n";
					
					// Log		
					ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext JsonResult" + response);
					
					// Parse Result
					JSONObject jsonResult = new JSONObject(response);
					// A nonzero result from the server is returned as it is and never retried,
					// since it is neither -10 nor -14.
					ret = jsonResult.getInt("result");
					if (ret == 0)
					{
						JSONArray context = jsonResult.getJSONArray("user_service_context");
						for(int i=0; i<context.length(); i ++)
						{
							JSONObject objectContext = context.getJSONObject(i);
							user_info_extra ui = new user_info_extra();
							
							ui.setAddress(objectContext.getString("address"));
							// isNull is true for a missing key and for JSON null, so these
							// optional fields become empty strings. Required fields read with
							// getString or getInt throw JSONException and end the attempt with
							// -15, and entries already added stay in the list.
							if (!objectContext.isNull("backup"))
								ui.setBackup(objectContext.getString("backup"));
							else
								ui.setBackup("");
								
							if (!objectContext.isNull("city"))
								ui.setCity(objectContext.getString("city"));
							else
								ui.setCity("");
							
							ui.setCompany_id(objectContext.getInt("company_id"));
							if (!objectContext.isNull("contact"))
								ui.setContact(objectContext.getString("contact"));
							else
								ui.setContact("");
							
							if (!objectContext.isNull("district"))
								ui.setDistrict(objectContext.getString("district"));
							else
								ui.setDistrict("");
							
							// The server value is taken as milliseconds since the epoch.
							ui.setExpiration_date(new Date(objectContext.getLong("expiration_date")));
							if (!objectContext.isNull("hijackcode"))
								ui.setHijackcode(objectContext.getString("hijackcode"));
							else
								ui.setHijackcode("");
							
							if (!objectContext.isNull("pincode"))
								ui.setPincode(objectContext.getString("pincode"));
							else
								ui.setPincode("");
							
							ui.setService_id(objectContext.getString("service_id"));
							ui.setService_limit(objectContext.getString("service_limit"));
							ui.setService_status(objectContext.getInt("service_status"));
							
							if (!objectContext.isNull("user_email"))
								ui.setUser_email(objectContext.getString("user_email"));
							else
								ui.setUser_email("");
							
							ui.setUser_id(objectContext.getString("user_id"));
							ui.setUser_name(objectContext.getString("user_name"));
							ui.setUser_phonenumber(objectContext.getString("user_phonenumber"));
							
							if (!objectContext.isNull("zipcode"))
								ui.setZipcode(objectContext.getString("zipcode"));
							else
								ui.setZipcode("");
							
							// service_company
							if (!objectContext.isNull("service_company"))
							{
								JSONObject objectCompany = objectContext.getJSONObject("service_company");
								company_info ci = new company_info();
								ci.setCompany_id(objectCompany.getInt("company_id"));
								ci.setCompany_name(objectCompany.getString("company_name"));
								ci.setCompany_phonenumber(objectCompany.getString("company_phonenumber"));
								ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext company_phonenumber " + objectCompany.getString("company_phonenumber"));
								
								ui.setService_company(ci);
							}
							
							result.add(ui);
						}
					}
				}
				else
				{
					// Non-200 status: the body is still read and logged, then the request may be retried
					entity = httpResponse.getEntity();
					response = EntityUtils.toString(entity);
					request += response + "\r\n";
					
					ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "status:"+ httpResponse.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "result:"+ response);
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
				close(entity, get, httpResponse);
			}	
			
			// 处理返回值
			this._ProcessResult(ret);
			
		}while(--maxRetry >= 0 &&  (ret == -10 || ret == -14));
		
		request += "error: " + ret + "\r\n";
		// Successful calls leave nothing in the error log.
		if (ret != 0)
		{
			ValtaBexApplication.MyLogErrRsp(request);
		}
		
		return ret;
	}
}
