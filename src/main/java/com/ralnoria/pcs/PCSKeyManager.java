/*
 * Talks to a cloud-storage service for cameras over HTTP form posts: it checks a camera's cloud
 * status, fetches a camera's storage keys, lists the available cloud-disk types, opens and cancels
 * the service, checks authorization and downloads disk logos. Two HTTP stacks are in use: a shared
 * legacy client held in a field with automatic redirects turned off, and a fresh
 * CloseableHttpClient made and closed inside some single calls. State is carried between calls. A
 * 401 in GetCamPCSKey replaces the nonce and admin key that the next ComputeHMAC signs with.
 * getInputStream sets the timestamp that ComputeHMAC reads. Cookies saved by
 * RequestGetSystemCloudDiskList supply the JSESSIONID that RequestOpenCloudUrl puts into its URL,
 * so the list call must run first.
 */
package com.ralnoria.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCSKeyManager {
	
	private final String _TAG_ = "PCSKeyManager";
	
	/**
	 * Timeout in seconds. Each use multiplies it by 1000, so 15 becomes 15000 ms for the connect,
	 * socket and connection-request timeouts.
	 */
	private final int HTTP_TIMEOUT = 15;
	
	/**
	 * Set to each legacy-client request just before it is executed, so Clear and
	 * AbortCurrentRequest can abort it. Calls made through a CloseableHttpClient do not set it.
	 */
	private HttpRequestBase mCurrentRequest;
	
	/**
	 * Holds the body of the latest response that a method chose to keep. getInputStream fills it
	 * and GetCamPCSKey reads it. CheckCameraPCSStatus and RequestCancelCloudDisk overwrite it as
	 * well.
	 */
	private String	mJsonResult = null;
	
	/**
	 * Sent as rnonce and appended to the HMAC message. GetCamPCSKey replaces this initial value
	 * with the server's tNonce after a 401.
	 */
	private String mNonce = "XXXXX";
	
	/**
	 * Supplies the first 16 bytes of the version-0 key used for the "admin" user. It is replaced
	 * by the server's tUserpasskey after a 401.
	 */
	private String mAdminPasswdKey = "1111111";
	
	/**
	 * Seconds since the epoch, set by getInputStream just before it signs. ComputeHMAC reads
	 * whatever value was stored last, which is 0 before any request.
	 */
	private long timeStamp;
	
	/**
	 * Shared legacy client used by most request methods. Clear sets it to null.
	 */
	private HttpClient  client = null;
	
	/**
	 * Cookie names and attribute names mapped to their values, taken from Set-Cookie headers. A
	 * later header with the same name overwrites the earlier value.
	 */
	private HashMap<String,String> CookieContiner = new HashMap<String,String>();
	
	/**
	 * True only while GetCamPCSKey2 runs its single nested retry. This stops that retry from
	 * starting another one.
	 */
	private boolean mSsoRetrying = false;
	
	

	// Disables automatic redirects so 302 responses reach the caller
	private class _custom_redirecthandler implements RedirectHandler {

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context)
				throws ProtocolException {
			// The handler never reaches this, because isRedirectRequested always returns false.
			// Returning null only satisfies the interface.
			return null;
		}

		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return false;
		}
		
	}
	
	public PCSKeyManager()
	{
		// The cast needs the helper to return a DefaultHttpClient, otherwise a ClassCastException
		// is thrown here.
		client = HttpClientHelper.getHttpClient();
		((DefaultHttpClient)client).setRedirectHandler(new _custom_redirecthandler());
	}
	
	/**
	 * Posts cameraid on a private client. On HTTP 200 it returns a map with error_code, pcs_type,
	 * pcs_disable and pcs_register, copied from the JSON body. It returns null on any other status
	 * or on any exception raised inside the try. Exceptions thrown while building the form entity
	 * are not caught and reach the caller.
	 */
	public synchronized  Map<String,String> CheckCameraPCSStatus(String urlstring,ClientAuthCtx authctx) throws ClientProtocolException, IOException, JSONException{
		 
		    ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " CheckCameraPCSStatus" + urlstring+ " " + authctx.getUserName() + " " + authctx.getCamID());
	        CloseableHttpClient asynchClient = HttpClients.createDefault();
	        HttpPost post = new HttpPost(urlstring);
	        String lastLog = "" + urlstring ;
	        post.addHeader("Cookie","HttpOnly");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cameraid",authctx.getCamID()));
		    UrlEncodedFormEntity UrlParamentity = new UrlEncodedFormEntity(params,"UTF-8");
		    post.setEntity(UrlParamentity);
		    // A UrlEncodedFormEntity is repeatable, so reading it into the log text here does not
		    // use up the body that is sent later. For example, camera "C7" gives "cameraid=C7".
		    lastLog = lastLog + '?' + EntityUtils.toString(UrlParamentity) + "\r\n";
		    
		    RequestConfig requestConfig = RequestConfig.custom()
                    .setSocketTimeout(HTTP_TIMEOUT * 1000)
                    .setConnectTimeout(HTTP_TIMEOUT * 1000)
                    .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
                    .build();
            post.setConfig(requestConfig);
		    
	        ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " CheckCameraPCSStatus" + urlstring+ '?' + EntityUtils.toString(UrlParamentity));
		    try{

				CloseableHttpResponse myresponse = asynchClient.execute(post);
		        ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " CheckCameraPCSStatus response.getStatusLine().getStatusCode() " + authctx.getCamID() + " " + myresponse.getStatusLine().getStatusCode());
				// A non-200 reply is logged together with the request through MyLogErrRsp and
				// gives null. The 200 path writes no error log.
				if(200 != myresponse.getStatusLine().getStatusCode())
		        {
		        	mJsonResult = EntityUtils.toString(myresponse.getEntity());
		        	lastLog = lastLog + mJsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " CheckCameraPCSStatus mJsonResult " + authctx.getCamID() + " " + mJsonResult);

		        	asynchClient.close();
		        	ValtaBexApplication.MyLogErrRsp(lastLog);
					return  null;
		        }		        
		        
		        mJsonResult = EntityUtils.toString(myresponse.getEntity());

				ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" CheckCameraPCSStatus mJsonResult " + authctx.getCamID() + " " + mJsonResult);

				// getString throws a JSONException if any of the four keys is missing. The catch
				// below turns that into a null result.
				JSONObject jsonobj = new JSONObject(mJsonResult);	        
		        Map<String,String> keyPair = new HashMap<String,String>();
		        keyPair.put("error_code", jsonobj.getString("tCode_mReturn"));
		        keyPair.put("pcs_type", jsonobj.getString("auth_cloudStorageFlag"));
		        keyPair.put("pcs_disable", jsonobj.getString("auth_keyDisableFlag"));
		        keyPair.put("pcs_register", jsonobj.getString("auth_authStatu"));
				asynchClient.close();
		        return keyPair;
		        
		    } catch (Exception e) {
		        e.printStackTrace();

				ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " CheckCameraPCSStatus Exception " + authctx.getCamID() + " ");
		    }
		    // Reached only after the catch. A close failure here propagates as an IOException.
		    asynchClient.close();
		    return null;
	}
	
	/**
	 * Despite its name, this posts the signed authentication form on the shared client, stores the
	 * body in mJsonResult and returns the HTTP status code. timeStamp must be set before
	 * ComputeHMAC runs, because the signature covers it and the server receives the same value as
	 * rtimestamp.
	 */
	private int getInputStream(String url,ClientAuthCtx AuthCtx) throws ClientProtocolException, IOException, InvalidKeyException, NoSuchAlgorithmException
	{	
		// 通过地址得到 URL 的实例
		org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
		HttpResponse res;
		httpPost.addHeader("Cookie","HttpOnly");
		List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
		params.add(new org.apache.http.message.BasicNameValuePair("groupID",AuthCtx.getGroupID()));
        params.add(new org.apache.http.message.BasicNameValuePair("cameraID",AuthCtx.getCamID()));
        params.add(new org.apache.http.message.BasicNameValuePair("Username",AuthCtx.getUserName()));
        params.add(new org.apache.http.message.BasicNameValuePair("rnonce",mNonce));
        // Milliseconds are divided down to whole seconds, so 1700000000999 ms becomes 1700000000.
        timeStamp = (new Date()).getTime() / 1000;
		String strtimeStamp = Long.toString(timeStamp);
        params.add(new org.apache.http.message.BasicNameValuePair("rtimestamp",strtimeStamp));
        String strhmac = ComputeHMAC(AuthCtx);
        params.add(new org.apache.http.message.BasicNameValuePair("rhmac",strhmac));
        httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8"));
        
        HttpParams httpParam = new BasicHttpParams();
        // This call uses fixed 30000 ms timeouts rather than HTTP_TIMEOUT.
        HttpConnectionParams.setConnectionTimeout(httpParam, 30000);
        HttpConnectionParams.setSoTimeout( httpParam, 30000);
        httpPost.setParams(httpParam);
        //store current request for later release res
        mCurrentRequest=httpPost;
        // 发出HTTP request
        try
        {
        	res = client.execute(httpPost);
        }
        catch(IOException ex)
        {
        	ValtaBexApplication.MyLog("e", "myu", "retry Request");
        	res = client.execute(httpPost);
        }
        
        mJsonResult = org.apache.http.util.EntityUtils.toString(res.getEntity());
        return res.getStatusLine().getStatusCode();
	}

	/**
	 * Both the key and the message are turned into bytes with the platform default charset.
	 */
	private byte[] hash_hmac(String alg_name, String value, String chain_key) throws NoSuchAlgorithmException, InvalidKeyException {
	    Mac mac = Mac.getInstance(alg_name);
	    mac.init(new SecretKeySpec(chain_key.getBytes(), alg_name));
	    return mac.doFinal(value.getBytes());
	}
	
	/**
	 * Signs groupID, camID, userName, nonce and timeStamp, joined with no separators, using
	 * HmacSHA1. The key is the hex text from ComputeHMACKey: version 0 for the user "admin" and
	 * version 1 for every other user. The 20-byte MAC becomes 28 Base64 characters plus the
	 * newline that DEFAULT adds.
	 */
	public String ComputeHMAC(ClientAuthCtx AuthCtx) throws InvalidKeyException,NoSuchAlgorithmException, UnsupportedEncodingException
	{
		String RetStr = "";
		
		// For example, group "G1", camera "C2", user "u", nonce "N" and timestamp 100 give the
		// message "G1C2uN100".
		String tmpHMACValue = AuthCtx.getGroupID() + AuthCtx.getCamID() + AuthCtx.getUserName() +
							mNonce + timeStamp;
		String keyB ;
		// The comparison is case-sensitive, so "Admin" takes the version-1 path.
		if(AuthCtx.getUserName().equals("admin"))
		{
			keyB = ComputeHMACKey(AuthCtx.getPass(), this.mAdminPasswdKey,0); 

		}
		else
		{
			keyB = ComputeHMACKey(AuthCtx.getPass(), this.mAdminPasswdKey,1); 
		}

		ValtaBexApplication.MyLog("e", "myu", "tmpHMAC value" + tmpHMACValue);
		
		// The HMAC key is the bytes of the hex string, not the raw digest bytes.
		byte[] rawHMAC = hash_hmac("HmacSHA1",tmpHMACValue,keyB);
		String strHMACBase64Value = Base64.encodeToString(rawHMAC,
			    Base64.DEFAULT);

		// drop the trailing newline added by Base64.DEFAULT
  	        RetStr = strHMACBase64Value.substring(0,strHMACBase64Value.length()-1);

		return RetStr;
	}
	
	// Version 0: MD5 over (16 bytes of admin key + 16 bytes of password), else SHA-1 of password; hex-encoded
	private String ComputeHMACKey(String passwd, String adminPasswdKey, int Version) throws UnsupportedEncodingException
	{
		String Destination = "";
		byte[] tmpEncodeP = null;
		MessageDigest md = null; 
		if(Version == 0)
		{
			byte[] tmpByteArray;
			byte[] adminptmpByte;
			// This is a 32-byte buffer: the admin key goes in bytes 0 to 15 and the password in
			// bytes 16 to 31. Any half that is shorter is padded with zero bytes.
			byte[] tmpkeyByte = new byte[32];
			Arrays.fill(tmpkeyByte, (byte) 0);
			tmpByteArray = passwd.getBytes("utf-8"); 
			adminptmpByte = adminPasswdKey.getBytes("utf-8");
			// At most 16 bytes are copied, and no more than the character count. For ASCII text
			// the character count equals the byte count.
			for (int i = 0; (i < 16) && (i < adminPasswdKey.length()); ++i)
			{
				tmpkeyByte[i] =  adminptmpByte[i];
			}
		
			// For password "abc", bytes 16 to 18 are set and bytes 19 to 31 stay zero. Passwords
			// longer than 16 bytes are cut to their first 16.
			for (int i = 16; (i < 32) && (i < passwd.length()+16); ++i)
			{
				tmpkeyByte[i] =  tmpByteArray[i-16];
			}
		
			try
			{
				md = MessageDigest.getInstance("MD5"); 
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace(); 
			}
			md.update(tmpkeyByte);
			tmpByteArray = md.digest();		
			StringBuffer hexValue = new StringBuffer("");   
			// Masking with 0xff turns a signed byte into 0 to 255, so -1 becomes "ff". Values
			// below 16 get a leading zero, so 10 becomes "0a". An MD5 digest gives 32 hex
			// characters.
			for (int i = 0; i < tmpByteArray.length; i++) { 
			int val = ((int) tmpByteArray[i]) & 0xff; 
			if (val < 16) hexValue.append("0"); 
			hexValue.append(Integer.toHexString(val)); 
			}
			Destination = hexValue.toString();
		}
		else
		{
			try
			{
				md = MessageDigest.getInstance("SHA-1"); 
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			// Version 1 ignores adminPasswdKey and hashes only the UTF-8 password. The result is
			// 40 hex characters.
			md.update(passwd.getBytes("utf-8"));
			tmpEncodeP = md.digest();
			StringBuffer hexValue = new StringBuffer("");   
			for (int i = 0; i < tmpEncodeP.length; i++) { 
			int val = ((int) tmpEncodeP[i]) & 0xff; 
			if (val < 16) hexValue.append("0"); 
			hexValue.append(Integer.toHexString(val)); 
			}
			Destination = hexValue.toString();
		}

		return Destination;
	}

	/**
	 * Runs getInputStream and returns a map that always holds http-res. On 200 it also holds the
	 * five key fields; on any other status it holds error_code and error_discription. A 401 also
	 * stores the server's new nonce and key, so only a later call signs with them.
	 */
	public synchronized Map<String,String> GetCamPCSKey(String urlstring,ClientAuthCtx authctx) throws IOException, JSONException, InvalidKeyException, NoSuchAlgorithmException{
		
		    ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey urlstring " + urlstring);

		    int iRet = getInputStream(urlstring, authctx);

			if(mJsonResult == null){
				ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey return " + urlstring);
				return null;
			}
	        // A body that is not JSON, or that lacks a key read below, throws a JSONException to
	        // the caller. This happens before the 401 update runs.
	        JSONObject jsonobj = new JSONObject(mJsonResult);	        
	        
	        Map<String,String> keyPair = new HashMap<String,String>();
	        keyPair.put("http-res", Integer.toString(iRet));
	        if(iRet == 200){
	        	keyPair.put("pcs_type", jsonobj.getString("tCloudStorageFlag"));
		        keyPair.put("key1", jsonobj.getString("tKey1"));
		        keyPair.put("key2", jsonobj.getString("tKey2"));
		        keyPair.put("expire_time", jsonobj.getString("tExpiryTime"));
		        keyPair.put("ts", jsonobj.getString("tTimestamp"));
	        }else{
		        keyPair.put("error_code", jsonobj.getString("error_code"));
		        keyPair.put("error_discription", jsonobj.getString("error_describe"));	 
	        }
	        
	        // server sends a fresh nonce and key on authentication failure
	        if(iRet == 401)
	        {
	        	this.mNonce = jsonobj.getString("tNonce");
	        	this.mAdminPasswdKey = jsonobj.getString("tUserpasskey");
	        }
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey return " + urlstring);
	        return keyPair;
	}
	
	/**
	 * Gets the camera keys using either a hashed password or an SSO token and never throws a
	 * checked exception. The map is empty if the call failed before a response arrived, holds only
	 * http-res for a non-200 reply, and holds the key fields or an error_code for a 200 reply. The
	 * internal rsp code decides whether a token retry happens and whether an error log is written.
	 */
	public synchronized Map<String,String> GetCamPCSKey2(String urlstring,ClientAuthCtx authctx,String country){

	    ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey2 " + urlstring );
	    Map<String,String> keyPair = new HashMap<String,String>();
	    org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(urlstring);
        HttpResponse res;
        int rsp = -10;
        httpPost.addHeader("Cookie", "HttpOnly");
		String lastLog = "" + urlstring;
        try{
        	List <org.apache.http.NameValuePair> params = new ArrayList <org.apache.http.NameValuePair>(); 
	        params.add(new org.apache.http.message.BasicNameValuePair("cameraID",authctx.getCamID()));
	        params.add(new org.apache.http.message.BasicNameValuePair("user_id",authctx.getUserName()));
	        params.add(new org.apache.http.message.BasicNameValuePair("country",country));

			// A null password is hashed as the empty string.
			String enpass = compute_pass_secret(authctx.getPass());
			// In SMS-login mode the SSO token replaces pass. The token is fetched again first. If
			// that fetch fails or returns no entry, the token stored earlier is sent.
			if(ValtaBexApplication.isPhoneSMSLogin == 1)
			{
				ArrayList<String> userSys = new ArrayList<String>();
				userSys.clear();
				int rspSSO = ValtaBexApplication.myLockClient.RequestGetLoginSSO(authctx.getUserName(), "UserSys",userSys);
				if(rspSSO == 0 && userSys.size() > 0)
				{
					ValtaBexApplication.loginSSO.ssoUserSys = userSys.get(0);
					ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey2 loginSSO.ssoUserSys " + ValtaBexApplication.loginSSO.ssoUserSys);
				}

				params.add(new org.apache.http.message.BasicNameValuePair("sso_token",ValtaBexApplication.loginSSO.ssoUserSys));

			}
			else
				params.add(new org.apache.http.message.BasicNameValuePair("pass",enpass));

	        org.apache.http.client.entity.UrlEncodedFormEntity UrlParamentity = new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8");
	        // The form is written in insertion order. For example, it becomes
	        // "cameraID=C7&user_id=u1&country=X&pass=..." before the response body is added to the
	        // log text.
	        lastLog = lastLog + '?' + org.apache.http.util.EntityUtils.toString(UrlParamentity) + "\r\n";
	        httpPost.setEntity(UrlParamentity);

			HttpParams httpParam = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParam, HTTP_TIMEOUT * 1000);
            HttpConnectionParams.setSoTimeout( httpParam, HTTP_TIMEOUT * 1000);
            httpPost.setParams(httpParam);

			mCurrentRequest=httpPost;
	        try
	        {
	        	// The shared client has redirects turned off, so a 302 shows up below as a non-200
	        	// status.
	        	res = client.execute(httpPost);
	        }
	        catch(IOException ex)
	        {
				ValtaBexApplication.MyLog("mlog","myu","retry Request");
	        	res = client.execute(httpPost);
	        }
	        int statusCode = res.getStatusLine().getStatusCode();
	        
	        // For a non-200 reply the map holds only http-res, and rsp stays -10, so the error log
	        // is written.
	        if(200 != statusCode){
	        	keyPair.put("http-res", Integer.toString(statusCode));
		        lastLog = lastLog + org.apache.http.util.EntityUtils.toString(res.getEntity()) + "\r\n";
	            ValtaBexApplication.MyLog("i", "PCSKeyManager","http status:" + res.getStatusLine().getStatusCode());
	        }else {
	        	String JsonResult = org.apache.http.util.EntityUtils.toString(res.getEntity()); 
	        	lastLog = lastLog + JsonResult + "\r\n";

				ValtaBexApplication.MyLog("mlog","myu","GetCamPCSKey2 JsonResult: " + JsonResult);
	        	JSONObject jsonobj = new JSONObject(JsonResult);
				keyPair.put("http-res", Integer.toString(statusCode));
		        int error_code = 0;
		        // opt returns null when error_code is absent, which counts as success. An
		        // error_code present with value 0 also sets rsp to 0, but the key fields are then
		        // left out.
		        if(jsonobj.opt("error_code") == null){
			        
			        keyPair.put("pcs_type", jsonobj.getString("tCloudStorageFlag"));
			        keyPair.put("key1", jsonobj.getString("tKey1"));
			        keyPair.put("key2", jsonobj.getString("tKey2"));
			        keyPair.put("expire_time", jsonobj.getString("tExpiryTime"));
			        keyPair.put("ts", jsonobj.getString("tTimestamp"));
		        }else{
			        error_code = jsonobj.getInt("error_code");
		        }
		        
		        keyPair.put("error_code", Integer.toString(error_code));
		        // Unlike GetCamPCSKey, the description is always the empty string here.
		        keyPair.put("error_discription", "");
		        rsp = error_code;
		        
	        }
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			rsp = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			rsp = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			rsp = -15;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			rsp = -11;
		}
		ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCamPCSKey2 re" + rsp);

		// SSO token rejected: refresh it and retry
		if(((rsp == -1147) || (rsp == -172) || (rsp == -5110) || (rsp == -10017)) && !mSsoRetrying)
		{
			if(ValtaBexApplication.myLockClient != null)
			{
				ArrayList<String> userSys = new ArrayList<String>();
				// rsp now holds the token request's own result. If no token comes back, that
				// result decides whether the log is written below.
				rsp = ValtaBexApplication.myLockClient.RequestGetLoginSSO(authctx.getUserName(), "UserSys",userSys);
				if(userSys.size() > 0)
				{
					ValtaBexApplication.loginSSO.ssoUserSys = userSys.get(0);
					mSsoRetrying = true;
					try {
						// The nested call's map replaces this one, and the nested call writes its
						// own error log.
						keyPair = GetCamPCSKey2(urlstring,authctx,country);
					} finally {
						mSsoRetrying = false;
					}
				}
			}
			else
				rsp = -99999;

		}
		// Only 0 and -514 skip the log of the request and response text.
		if(rsp != 0 && rsp != -514)
			ValtaBexApplication.MyLogErrRsp(lastLog);
	    return keyPair;
	
	}
	
	/**
	 * Returns the Base64 text of the SHA-1 digest of the UTF-8 password. Flag 0 is DEFAULT, so the
	 * 28 characters keep a trailing newline. This value is what GetCamPCSKey2 sends as pass and
	 * what RequestCancelCloudDisk uses as its HMAC key.
	 */
	private synchronized String compute_pass_secret(String thepass)throws NoSuchAlgorithmException, UnsupportedEncodingException {
	    MessageDigest md = null;
	    byte[] tmpEncodeP = null;
	    if(null == thepass)
	    	thepass = "";
			md = MessageDigest.getInstance("SHA-1"); 
			md.update(thepass.getBytes("utf-8"));
			tmpEncodeP = md.digest();
			String strHMACBase64Value = new String(Base64.encode(tmpEncodeP, 0));
	    return strHMACBase64Value;
	}
	
	/**
	 * Posts dev_id and terminal_type and appends one CloudDiskType per cloud_disk entry to the
	 * caller's list. The list is not cleared first. It returns 0 on success, the body's result
	 * code when one is present, -10 for a non-200 reply, and -12, -14 or -15 for the caught
	 * exceptions.
	 */
	public synchronized int RequestGetSystemCloudDiskList(String url,String user_id, List<CloudDiskType> cloudDiskList)
	{
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestGetSystemCloudDiskList urlstring" + url);
			int rsp = -10;
			HttpResponse res = null;
	    	org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
			String lastLog = "" +url;
	    	httpPost.addHeader("Cookie","HttpOnly");

	    	try {
	            List <org.apache.http.NameValuePair> params = new ArrayList <org.apache.http.NameValuePair>(); 	
				params.add(new org.apache.http.message.BasicNameValuePair("dev_id",user_id));
				params.add(new org.apache.http.message.BasicNameValuePair("terminal_type","android"));
		        
		        org.apache.http.client.entity.UrlEncodedFormEntity UrlParamentity = new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8");
		        lastLog = lastLog + "?" + org.apache.http.util.EntityUtils.toString(UrlParamentity) + "\r\n";
		        httpPost.setEntity(UrlParamentity);

				HttpParams httpParam = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParam, HTTP_TIMEOUT * 1000);
	            HttpConnectionParams.setSoTimeout( httpParam, HTTP_TIMEOUT * 1000);
	            httpPost.setParams(httpParam);
	            mCurrentRequest=httpPost;
	            try
	            {
					ValtaBexApplication.MyLog("mlog","myu","RequestGetSystemCloudDiskList entity " + org.apache.http.util.EntityUtils.toString(UrlParamentity));

		        	res = client.execute(httpPost);
		        }
		        catch(IOException ex)
		        {
					ValtaBexApplication.MyLog("mlog","myu","retry Request");
		        	res = client.execute(httpPost);
		        }
	            int statusCode = res.getStatusLine().getStatusCode();
	        
			    if(HttpStatus.SC_OK != statusCode){
			        String body = org.apache.http.util.EntityUtils.toString(res.getEntity());
			        lastLog = lastLog + body + "\r\n";
			        ValtaBexApplication.MyLog("i", "PCSKeyManager","http status:" + res.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("mlog", "PCSKeyManager", "" + body);

			        rsp = -10;
			    }else {
					String JsonResult = org.apache.http.util.EntityUtils.toString(res.getEntity());
					lastLog = lastLog + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog","myu","RequestGetSystemCloudDiskList JsonResult " + JsonResult);
					JSONObject jsonobj = new JSONObject(JsonResult);
		            int error_code = 0;
		            // A body without result holds the disk array. A missing cloud_disk key, or a
		            // bad entry, gives -15, and entries parsed before the failure stay in the
		            // list.
		            if(jsonobj.opt("result") == null){
			      
		            	JSONArray array = jsonobj.getJSONArray("cloud_disk"); 
			              
				        for(int i=0;i<array.length();i++){
				        	JSONObject cloud_disk = array.getJSONObject(i);
				        	CloudDiskType type = new CloudDiskType();
				        	type.setTypeDiscriptor(cloud_disk.getString("type_discription"));
				        	type.setTypeID(cloud_disk.getInt("type_id"));
				        	type.setTypeName(cloud_disk.getString("type_name"));
				        	type.setTypeLogo(cloud_disk.getString("type_logo"));
				        	cloudDiskList.add(type);
				        }
		            }
		            else
		        		error_code = jsonobj.getInt("result");
		            
		            // Cookies are saved only for a 200 reply. This is where the JSESSIONID that
		            // RequestOpenCloudUrl needs comes from.
		            ProcessCookie(res);
		            rsp =  error_code;
			    }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rsp = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				rsp = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rsp = -15;
			}
		ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestGetSystemCloudDiskList re" + rsp);
		lastLog = lastLog + "error: " + rsp + "\r\n";

	    if(rsp != 0)
		   ValtaBexApplication.MyLogErrRsp(lastLog);
		return rsp;
		
	}
	
	/**
	 * Splits each Set-Cookie value on ';' and then on '=', trimming both parts. For example,
	 * "JSESSIONID=abc; Path=/x; HttpOnly" stores JSESSIONID to abc, Path to /x, and HttpOnly to
	 * the empty string. A value such as "a=b=c" stores only b.
	 */
	private void ProcessCookie(HttpResponse res)
	{
		ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" ProcessCookie");
		Header[] headers = res.getHeaders("Set-Cookie");
		for (int i = 0; i < headers.length; i++) {
			final String headerReader = headers[i].getValue();
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" ProcessCookie cookie" +headerReader);

			String[] stringSplit = headerReader.split(";");
			for (int j = 0; j < stringSplit.length; j++) {
				final String[] stringSplit2 = stringSplit[j].split("=");
				String key = stringSplit2[0].trim();
				String value = "";
				if (stringSplit2.length > 1)
					value = stringSplit2[1].trim();
				ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" ProcessCookie" +key + " value"+ value+"this" + this);

				CookieContiner.put(key, value);
			}
		}
	}

	/**
	 * Posts user_id, pass exactly as given, and type. A 302 adds its Location to loctionlist and
	 * returns 0. A 200 returns the body's result field. Any other status gives -10. The 302 branch
	 * depends on the redirect handler set in the constructor.
	 */
	public synchronized int RequestOpenCloudDisk(String url, String user_id, String pass,int type,List<String> loctionlist)
	{
			HttpResponse res = null;
			int rsp = -10;
	    	org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
	    	httpPost.addHeader("Cookie","HttpOnly");
	    	try {
	            List <org.apache.http.NameValuePair> params = new ArrayList <org.apache.http.NameValuePair>(); 	
				params.add(new org.apache.http.message.BasicNameValuePair("user_id",user_id));
				params.add(new org.apache.http.message.BasicNameValuePair("pass",pass));
				params.add(new org.apache.http.message.BasicNameValuePair("type",Integer.toString(type)));
		        httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, HTTP.UTF_8));
		        
				HttpParams httpParam = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParam, HTTP_TIMEOUT * 1000);
	            HttpConnectionParams.setSoTimeout( httpParam, HTTP_TIMEOUT * 1000);
	            httpPost.setParams(httpParam);
	            mCurrentRequest=httpPost;
	            try
	            {
		        	res = client.execute(httpPost);
		        }
		        catch(IOException ex)
		        {
		        	ValtaBexApplication.MyLog("e", "myu", "retry Request");
		        	res = client.execute(httpPost);
		        }
	            Header lv;
	            int statusCode = res.getStatusLine().getStatusCode();
	            
				if(HttpStatus.SC_OK != statusCode)
				{
					if(statusCode != HttpStatus.SC_MOVED_TEMPORARILY)
					{
				        ValtaBexApplication.MyLog("i", "PCSKeyManager","http status:" + res.getStatusLine().getStatusCode());
						ValtaBexApplication.MyLog("e", "PCSKeyManager", "" + org.apache.http.util.EntityUtils.toString(res.getEntity()));
				        rsp = -10;
					}
					else
					{
						// redirect target is handed back to the caller
						lv = res.getFirstHeader("location");
						if(res.getEntity() != null)
							res.getEntity().consumeContent();
						loctionlist.add(lv.getValue());					
						rsp = 0;
					}
				}else {
		        	        String JsonResult = org.apache.http.util.EntityUtils.toString(res.getEntity()); 
				        JSONObject jsonobj = new JSONObject(JsonResult);
				        int error_code = jsonobj.getInt("result");			        
			                rsp = error_code;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rsp = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				rsp = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rsp = -15;
			}
		return rsp;
		
	}

	/**
	 * Downloads an image on a private client. It returns null for a non-200 reply, for any
	 * exception, or when BitmapFactory cannot decode the stream.
	 */
	public synchronized Bitmap RequestCloudDiskLogo(String url)
	{
		CloseableHttpClient asynchClient = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Cookie","HttpOnly");
		CloseableHttpResponse res_logo ;
		Bitmap bitmap = null;
		try {
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestCloudDiskLogo" + url);
			res_logo = asynchClient.execute(httpGet);
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestCloudDiskLogo response.getStatusLine().getStatusCode() " + res_logo.getStatusLine().getStatusCode());

			if(200 != res_logo.getStatusLine().getStatusCode())
			{
				asynchClient.close();
				return bitmap;
			}

			InputStream input = res_logo.getEntity().getContent();
			bitmap = BitmapFactory.decodeStream(input);
			asynchClient.close();
		} catch (Exception e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestCloudDiskLogo Exception ");
			try {
				asynchClient.close();
			}catch (Exception e1)
			{

			}
		}

		return bitmap;
	}
	
	/**
	 * Returns null for a name that ProcessCookie has never stored.
	 */
	public String GetCookieKey(String key)
	{
		ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCookieKey " + key);
		String value = CookieContiner.get(key);
		ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" GetCookieKey " +key + "re"+ value+ "this" + this);
		return value;
	}

	/**
	 * Posts a cancel request to a fixed path under url. The Signature is an HMAC-SHA1 over
	 * user_id, camid and the timestamp, keyed by the SSO token in SMS-login mode or by
	 * compute_pass_secret(pass) otherwise; that key includes its trailing newline. It returns the
	 * body's result, or -10 after any exception.
	 */
	public int RequestCancelCloudDisk(String url,String user_id,String pass,String camid,String country) {
		 
		    String urlstring = url + "/CloudAlarmCenter/user_request_cancel_cloud.action";
		    ValtaBexApplication.MyLog("mlog","myu","RequestCancelCloudDisk " + urlstring );

		    String lastlog = "" + urlstring;
		    CloseableHttpClient asynchClient = HttpClients.createDefault();
		    HttpPost post = new HttpPost(urlstring);
		    int rsp = -10;
		    post.addHeader("Cookie","HttpOnly");
		    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id",user_id));
			params.add(new BasicNameValuePair("dev_id",camid));
			params.add(new BasicNameValuePair("country", country));

		    // This local value shadows the timeStamp field, so the signing state of getInputStream
		    // is left unchanged.
		    long timeStamp = (new Date()).getTime() / 1000;
			params.add(new BasicNameValuePair("Timestamp",Long.toString(timeStamp)));
			if(ValtaBexApplication.isPhoneSMSLogin == 1)
			{
				ArrayList<String> userSys = new ArrayList<String>();
				userSys.clear();
				int rspSSO = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "UserSys",userSys);
				if(rspSSO == 0 && userSys.size() > 0)
				{
					ValtaBexApplication.loginSSO.ssoUserSys = userSys.get(0);
					ValtaBexApplication.MyLog("mlog","myu","RequestCancelCloudDisk loginSSO.ssoUserSys " + ValtaBexApplication.loginSSO.ssoUserSys);
				}

				params.add(new BasicNameValuePair("sso_token",ValtaBexApplication.loginSSO.ssoUserSys));

			}
			try {
				if(ValtaBexApplication.isPhoneSMSLogin == 1)
					params.add(new BasicNameValuePair("Signature", _compute_signature(user_id+camid+Long.toString(timeStamp),ValtaBexApplication.loginSSO.ssoUserSys)));
				else
					params.add(new BasicNameValuePair("Signature", _compute_signature(user_id+camid+Long.toString(timeStamp),compute_pass_secret(pass))));

				UrlEncodedFormEntity UrlParamentity = new UrlEncodedFormEntity(params,"UTF-8");
				post.setEntity(UrlParamentity);
				lastlog = lastlog + "?" +  EntityUtils.toString(UrlParamentity) + "\r\n";

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(HTTP_TIMEOUT * 1000)
						.setConnectTimeout(HTTP_TIMEOUT * 1000)
						.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
						.build();
				post.setConfig(requestConfig);

				ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestCancelCloudDisk" + urlstring+ '?' + EntityUtils.toString(UrlParamentity));

	    		CloseableHttpResponse myresponse = asynchClient.execute(post);
		        ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " RequestCancelCloudDisk response.getStatusLine().getStatusCode() "  + myresponse.getStatusLine().getStatusCode());
		        mJsonResult = EntityUtils.toString(myresponse.getEntity());
				// A non-200 reply closes the client but does not return. The body is still parsed
				// for result below.
				if(200 != myresponse.getStatusLine().getStatusCode())
		        {
		        	asynchClient.close();
		        }
		        
		        lastlog = lastlog + mJsonResult + "\r\n";

				ValtaBexApplication.MyLog("mlog","myu",_TAG_ + " RequestCancelCloudDisk mJsonResult " + mJsonResult);

				JSONObject jsonobj = new JSONObject(mJsonResult);	        
		        
	            int error_code = jsonobj.getInt("result");
				asynchClient.close();
				lastlog = lastlog + "error: " + error_code + "\r\n";

	        	if(error_code != 0)
					ValtaBexApplication.MyLogErrRsp(lastlog);

				return error_code;
				
			} catch (Exception e) {
			     e.printStackTrace();

				ValtaBexApplication.MyLog("mlog","myu",_TAG_ +" RequestCancelCloudDisk Exception ");
				try {
					asynchClient.close();
				}catch (Exception e1)
				{

				}
			}

			lastlog = lastlog + "error: -10" + "\r\n";
		ValtaBexApplication.MyLogErrRsp(lastlog);
		return rsp;
		
	}
	
	/**
	 * Posts dev_id on the shared client. Unlike the other 200 handlers, it reads error_code rather
	 * than result, and that value becomes the return value. A non-200 reply gives -10.
	 */
	public int RequestCheckAuthorize(String url, String camid)
	{
		String urlstring = url + "/CloudAlarmCenter/ReportCheckAuthorize.action";		
		int rsp = -10;
		HttpResponse res = null;
    	org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(urlstring);
    	httpPost.addHeader("Cookie","HttpOnly");
    	try {
            List <org.apache.http.NameValuePair> params = new ArrayList <org.apache.http.NameValuePair>(); 	
			params.add(new org.apache.http.message.BasicNameValuePair("dev_id",camid));
	        httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, HTTP.UTF_8));
	        
	        HttpParams httpParam = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParam, HTTP_TIMEOUT * 1000);
            HttpConnectionParams.setSoTimeout( httpParam, HTTP_TIMEOUT * 1000);
            httpPost.setParams(httpParam);
            mCurrentRequest=httpPost;
            try
            {
	        	res = client.execute(httpPost);
	        }
	        catch(IOException ex)
	        {
	        	ValtaBexApplication.MyLog("e", "myu", "retry Request");
	        	res = client.execute(httpPost);
	        }
            int statusCode = res.getStatusLine().getStatusCode();
            if(HttpStatus.SC_OK != statusCode)
			{
				{
			        ValtaBexApplication.MyLog("i", "PCSKeyManager","http status:" + res.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("e", "PCSKeyManager", "" + org.apache.http.util.EntityUtils.toString(res.getEntity()));
			        rsp = -10;
				}
			}else {
	        	String JsonResult = org.apache.http.util.EntityUtils.toString(res.getEntity()); 
		        JSONObject jsonobj = new JSONObject(JsonResult);
		        int error_code = jsonobj.getInt("error_code");			        
	                rsp = error_code;
		       }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			rsp = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			rsp = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			rsp = -15;
		} 
		return rsp;
		
	}
	
	/**
	 * Base64 flag 0 keeps a trailing newline in the result. The secret and the message are encoded
	 * with the platform default charset.
	 */
	private String _compute_signature(String msg, String secret) throws NoSuchAlgorithmException,InvalidKeyException{
		
		  String HMAC_SHA1_ALGORITHM = "HmacSHA1";
		  SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA1_ALGORITHM);
		  Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
		  mac.init(signingKey);
		  byte[] rawHmac = mac.doFinal(msg.getBytes());
		  
		  String result = new String(Base64.encode(rawHmac, 0));
		  return result;
	}
	/**
	 * Only builds a URL and sends nothing. The session id is put in as a path parameter, and a
	 * missing JSESSIONID cookie becomes the text "null". user_id, pass and the token are
	 * URL-encoded, but country is added as given.
	 */
	public String RequestOpenCloudUrl(final String url,final int type,final String user_id,final String pass,final String country) {
		String retURL = "";
		ValtaBexApplication.MyLog("mlog","myu","RequestOpenCloudUrl start");

		try {
			if (ValtaBexApplication.isPhoneSMSLogin == 1) {
				// fetch the SSO token off the calling thread and wait for it
				final Thread getsso = new Thread(new Runnable() {
					@Override
					public void run() {
						ValtaBexApplication.CheckLockClient(user_id, "", ValtaBexApplication.mContext);
						ArrayList<String> userSys = new ArrayList<String>();
						userSys.clear();
						ValtaBexApplication.MyLog("mlog", "myu", "RequestOpenCloudUrl ValtaBexApplication.myLockClient " + ValtaBexApplication.myLockClient);

						int rspSSO = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "UserSys", userSys);
						if (rspSSO == 0 && userSys.size() > 0) {
							ValtaBexApplication.loginSSO.ssoUserSys = userSys.get(0);
							ValtaBexApplication.MyLog("mlog","myu","RequestOpenCloudUrl loginSSO.ssoUserSys " + ValtaBexApplication.loginSSO.ssoUserSys);

						}
					}
				});
				getsso.start();
				try {
					// join blocks the caller until the token fetch ends. An interrupt is ignored,
					// and the URL is built with whatever token is stored at that point.
					getsso.join();
				}catch (Exception e)
				{

				}

				// For example, base B, JSESSIONID "abc", type 2 and user "a b" give
				// "B/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid=abc?type=2&user_id=a+b&sso_token=...".
				retURL = url + "/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid=" + GetCookieKey("JSESSIONID")
						+ "?" + "type=" + type + "&user_id=" + URLEncoder.encode(user_id, "UTF-8") + "&sso_token="
						+ URLEncoder.encode(ValtaBexApplication.loginSSO.ssoUserSys, "UTF-8") + "&country=" + country;
			}
			else
				retURL = url + "/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid=" + GetCookieKey("JSESSIONID")
					+ "?" + "type=" + type + "&user_id=" + URLEncoder.encode(user_id, "UTF-8") + "&Pass="
					+ URLEncoder.encode(pass, "UTF-8") + "&country="+ country;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ValtaBexApplication.MyLog("mlog","myu","RequestOpenCloudUrl done");
		return retURL;
	}

	/**
	 * Aborts the last legacy request and drops the shared client. After this, the methods that use
	 * the shared client can no longer run on this instance.
	 */
	public void Clear()
	{
		ValtaBexApplication.MyLog("mlog","myu","PCSKeyManager Clear");

		HttpRequestBase httpRequest = mCurrentRequest;
		if(httpRequest != null)
			httpRequest.abort();
		if(client != null)
			client = null;
		       
	}
	
	public void AbortCurrentRequest()
	{
		// Needs at least one legacy-client request to have been made first, because
		// mCurrentRequest starts as null.
		mCurrentRequest.abort();		
	}
	/**
	 * Releases the request's connection, closes the entity stream and closes the response, each
	 * only when it is non-null. IO errors are printed and not rethrown.
	 */
	private void close(HttpEntity entity, ch.boye.httpclientandroidlib.client.methods.HttpRequestBase base,
			CloseableHttpResponse rsp) {
		if (base != null) {
			base.releaseConnection();
		}
		if (entity != null) {
			try {
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (rsp != null) {
			try {
				rsp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
