package com.ralnoria.usersysclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP endpoints. Each request method returns 0 on success or a
 * negative code. -10 means a non-200 status or protocol error, -12 encoding, -14 I/O, -15 JSON,
 * and -11 or -13 signature setup. Other values come from the server. All methods share one retry
 * loop that logs in again on -113 or -114.
 */
public class UserSysClient
{
	private MyHttpClient mHttpClient;
	/**
	 * Holds the request most recently handed to the HTTP client. It is replaced on every attempt
	 * of every method.
	 */
	private HttpRequestBase mCurrentRequest;
	  
	private String mCountry;
	/**
	 * These credentials are reused to log in again mid-request. mUserPass also feeds the signing
	 * secret.
	 */
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;

	/**
	 * Returns the HMAC-SHA1 of data under key as Base64 text.
	 */
	private String _compute_signature(String data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] signatrue = hash_hmac("HmacSHA1", data, key);
		
		// NO_WRAP keeps the Base64 text on one line, so it goes into a form field without embedded
		// line breaks.
		return new String(Base64.encode(signatrue, Base64.NO_WRAP));
	}
	
	/**
	 * Sends the non-null fields of userDetail as a single JSON form value. Returns the server's
	 * result code.
	 */
	public int RequestUpdateUserDetail(UserDetail userDetail)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_detail_update.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			String pairParam = "user_detail";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject userDetailJson = new JSONObject();
			String strDetail;
			
			try
			{
				// Null fields are left out of the JSON, so only the fields that are set reach the
				// server. Phone and email go under "phone" and "email", while RequestUserDetail
				// reads "user_phone" and "user_email".
				if (userDetail.getUser_id() != null) userDetailJson.put("user_id", userDetail.getUser_id());
				if (userDetail.getUser_name() != null) userDetailJson.put("user_name", userDetail.getUser_name());
				if (userDetail.getUser_phone() != null) userDetailJson.put("phone", userDetail.getUser_phone());
				if (userDetail.getUser_email() != null) userDetailJson.put("email", userDetail.getUser_email());
				if (userDetail.getDescriptor() != null) userDetailJson.put("descriptor", userDetail.getDescriptor());

				strDetail = userDetailJson.toString();
				
			    params.add(new BasicNameValuePair(pairParam, strDetail));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A JSON build failure returns -15 at once. It skips the retry loop,
				// _ProcessResult and the error log.
				return -15;
			}
			
			try
			{
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			    // UrlEncodedFormEntity is a repeatable string entity, so reading it for the log
			    // leaves it intact for sending below.
			    currentLog = currentLog + "?" + EntityUtils.toString(uf) + "\r\n";
			    request.setEntity(uf);
			    
			    BasicHttpParams httpParams = new BasicHttpParams();
				// Both the connect and the read timeout are 30 s, per execute. With the inner
				// resend, one attempt can wait on two executes.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					// An IOException gets one immediate resend here, before the outer budget is
					// touched. ClientProtocolException is an IOException, so it is resent too. A
					// second failure reaches the outer handlers as -10 or -14.
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   // This handler and the ClientProtocolException one catch IOException subclasses.
			   // They must stay ahead of the IOException handler to keep their own codes instead
			   // of -14.
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					// The one-second pause comes before every relogin. An interrupt is swallowed
					// and the relogin still runs.
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				// Relogin uses the stored credentials. A result of 0 or -129 counts as success and
				// refills the budget to 3, so each such relogin starts the retries over.
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			// The counter starts at 3 and drops by one after every attempt, so it is 3 again only
			// after a successful relogin, which forces another pass. Codes -10, -14 and -15 retry
			// while the counter is 0 or more. After attempts one to four it reads 2, 1, 0, then
			// -1, so there are at most four attempts. The listed server codes retry only while it
			// is 2 or more, which allows one repeat. Any other code, including 0, ends the loop.
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		// currentLog holds the URL, request and response of every attempt, so a failing call logs
		// its whole retry history.
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Fills userDetail from the server's detail object. Returns 0 only when the response has no
	 * result code.
	 */
	public int RequestUserDetail(UserDetail userDetail)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_detail.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			try
			{
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					// A response with no "result" key is the success case and carries the detail
					// object. When a "result" key is present, its value is returned as the code,
					// even if it is 0.
					Object o = jsonResult.opt("result");
					if(o == null) {
						// All five detail keys are required. A missing one throws JSONException,
						// giving -15, which is retried. By then the earlier setters have already
						// written into userDetail.
						JSONObject userDetailJson = jsonResult.getJSONObject("detail");
						userDetail.setUser_id(userDetailJson.getString("user_id"));
						userDetail.setUser_name(userDetailJson.getString("user_name"));
						userDetail.setUser_email(userDetailJson.getString("user_email"));
						userDetail.setUser_phone(userDetailJson.getString("user_phone"));
						userDetail.setDescriptor(userDetailJson.getString("descriptor"));
						result = 0;
					} else {
						result = jsonResult.getInt("result");
					}
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Ends the session with the server. Returns its result code.
	 */
	public int RequestLogout()
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/user_logout.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");

			try
			{
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				// Only this method checks for a null response, and it treats one as an I/O failure
				// (-14).
				if(httpResponse == null) {
					
					result = -14;
				} else {
				    
					if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
					{
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						currentLog = currentLog + strResult + "\r\n";
						final JSONObject jsonResult = new JSONObject(strResult);
						result = jsonResult.getInt("result");
					}
					else
					{
						currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
						result = -10;
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Sends a new key for the device. The key goes in the body but never into the log.
	 */
	public int RequestModifyDevPass(String devID, String devPass)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/update_dev_secret.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			String pairParam[] = {"dev_id", "dev_key"};
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();   
		    params.add(new BasicNameValuePair(pairParam[0], devID));
		    params.add(new BasicNameValuePair(pairParam[1], devPass));
			
			try
			{	
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				// the device key is kept out of the log
			    currentLog = currentLog + "?" + pairParam[0] + "=" + devID + "\r\n";
			    request.setEntity(uf);
			    
			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   result = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Publishes a live share as a multipart form. The result carries the code, the share id and,
	 * for type 0, a token.
	 */
	public SharePublishResult RequestPublishShare(SharePublishContext ctx) 
	{
		SharePublishResult result = new SharePublishResult();
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int res = 0;
		do
		{
			String url = getUserSysUrl() + "/request_live_share.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			
			// The multipart body is rebuilt on every pass, so each attempt sends fresh text fields
			// and a fresh file part.
			MultipartEntityBuilder me = MultipartEntityBuilder.create();
			me.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			try
			{	
				me.addTextBody("dev_id", ctx.getDeviceID());
		        me.addTextBody("descriptor", ctx.getDescriptor());
		        me.addTextBody("share_tye", Integer.toString(ctx.getShareType()));
		        // Only share type 0 sends the validation question. Its answer is sent only when
		        // the question id is not 1.
		        if(ctx.getShareType() == 0) {
			        me.addTextBody("validate_question", Integer.toString(ctx.getValidateQuestionId()));
			        if(ctx.getValidateQuestionId() != 1)
			            me.addTextBody("v_question_answer", ctx.getValidateQuestionAnswer_MD());
		        }
		        me.addTextBody("category", Integer.toString(ctx.getCategoryId()));
		        me.addTextBody("duration", Integer.toString(ctx.getDuration()));
		        me.addTextBody("start_time", Long.toString(ctx.getStartTime()));
		        me.addTextBody("share_title", ctx.getShareTitle());
		        me.addTextBody("permissions_desc", ctx.getPermissionsDesc());
		        // The signature is recomputed on every attempt. InvalidKeyException maps to -13
		        // and NoSuchAlgorithmException to -11, and neither code is retried.
		        me.addTextBody("signature", ctx.ComputeSignature(compute_pass_secret(mUserPass)));
		        me.addTextBody("timestamp", ctx.getTimeStamp());
		        // The snapshot is optional. Without it only text fields are sent.
		        if(ctx.getSnapShot() != null) {
		        	FileBody fb1 = new FileBody(ctx.getSnapShot());
		        	me.addPart("snap_shot", fb1);
		        }
		        request.setEntity(me.build());

			    BasicHttpParams httpParams = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			    httpParams.setParameter("charset", "UTF-8");
				request.setParams(httpParams);
				
				request.addHeader("charset", "UTF-8");
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";

					final JSONObject jsonResult = new JSONObject(strResult);
					res = jsonResult.getInt("result");
					// share_id is read only on result 0, and the token only for share type 0. On
					// any other code the returned object keeps its initial values.
					if(res == 0) {
						result.setShare_id(jsonResult.getInt("share_id"));
						if(ctx.getShareType() == 0)
						    result.setToken(jsonResult.getString("token"));
					}
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					ValtaBexApplication.MyLog("e", "UserSysClient", EntityUtils.toString(httpResponse.getEntity()));
					res = -10;
				}

			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			   res = -12;
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				res = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				res = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				res = -15;
			}
			catch(InvalidKeyException e) {
				e.printStackTrace();
				res = -13;
			}
			catch(NoSuchAlgorithmException e) {
				e.printStackTrace();
				res = -11;
			}
			
			// The code is stored in the returned object first, so the caller sees the code of the
			// final attempt.
			result.setResult(res);
			_ProcessResult(result.getResult());
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(res == -113 || res == -114) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (res == -10 || res == -14 || res == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (res == -102 || res == -105
					|| res == -106 || res == -107 || res == -116
					|| res == -118 || res == -121 || res == -123
					|| res == -124 || res == -125 || res == -128
					|| res == -130 || res == -131 || res == -132 || res == -137))
				bRetry = true;
			else bRetry = false;
			
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result.getResult() + "\r\n";
		
		if (result.getResult() != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
	
	/**
	 * Withdraws a published share. The request is signed over the share id and the device id.
	 */
	public int RequestCancelPublishedShare(int shareID, String devID)
	{
		String currentLog = "";
		
		boolean bRetry = true;
		int nHttpRetry = 3;
		int result = 0;
		do
		{
			String url = getUserSysUrl() + "/request_live_unshare.do";
			currentLog = currentLog + url;
			HttpPost request = new HttpPost(url);
			request.addHeader("Cookie", "HttpOnly");
			String []pairParam;
			
			pairParam = new String[] {"dev_id", "share_id", "signature"};
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();   
		    params.add(new BasicNameValuePair(pairParam[0], devID));
		    params.add(new BasicNameValuePair(pairParam[1], Integer.toString(shareID)));
		    
		    // This is preset to -12 because the UnsupportedEncodingException handler below leaves
		    // result untouched, so that path reports -12.
		    result = -12;
		    try {
				// The signed data is the decimal share id followed directly by the device id. For
				// example, share 42 on device "cam1" signs "42cam1". The key is the bytes of
				// compute_pass_secret(mUserPass) in the platform default charset.
				params.add(new BasicNameValuePair(pairParam[2], _compute_signature(Integer.toString(shareID) + devID, compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				// A signature failure returns at once, with no retry and no error log: -13 for the
				// key, -11 for the algorithm, -12 for encoding.
				e1.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return -12;
			}
			
			try
			{	
				UrlEncodedFormEntity uf = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			    currentLog = currentLog + "?" + EntityUtils.toString(uf) + "\r\n";
			    request.setEntity(uf);

			    BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				request.setParams(httpParams);
				
				HttpResponse httpResponse = null;
				
				mCurrentRequest = request;
				try
				{
					httpResponse = mHttpClient.MyExecute(request);
				}
				catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(request);
				}
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					currentLog = currentLog + strResult + "\r\n";
					final JSONObject jsonResult = new JSONObject(strResult);
					result = jsonResult.getInt("result");
				}
				else
				{
					currentLog = currentLog + EntityUtils.toString(httpResponse.getEntity()) + "\r\n";
					result = -10;
				}
			}
			catch (UnsupportedEncodingException e)
			{
			   e.printStackTrace();
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = -10;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = -15;
			}
			
			_ProcessResult(result);
			
			--nHttpRetry;
			
			// session expired or invalidated: log in again and restart the retries
			if(result == -113 || result == -114) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {							
				}
				LoginResult re = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
				if(re.getResult() == 0	|| re.getResult() == -129) {
					nHttpRetry = 3;
				}
			}
			
			if(nHttpRetry == 3)
				bRetry = true;
			else if(nHttpRetry >= 0 && (result == -10 || result == -14 || result == -15))
				bRetry = true;
			else if(nHttpRetry >= 2 && (result == -102 || result == -105
					|| result == -106 || result == -107 || result == -116
					|| result == -118 || result == -121 || result == -123
					|| result == -124 || result == -125 || result == -128
					|| result == -130 || result == -131 || result == -132 || result == -137))
				bRetry = true;
			else bRetry = false;
		}while (bRetry);
		
		currentLog = currentLog + "error: " + result + "\r\n";
		
		if (result != 0)
			ValtaBexApplication.MyLogErrRsp(currentLog);
		
		return result;
	}
}
