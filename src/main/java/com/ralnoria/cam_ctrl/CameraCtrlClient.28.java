package com.ralnoria.cam_ctrl;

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
 * Client for camera-control calls; each request is form-encoded, signed with mSecretKey, and sent
 * through mHttpClient.
 */
public class CameraCtrlClient {
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;
    
    /**
     * Returns 0 on success, the server's "result" code, or a local code: -10 HTTP/protocol,
     * -11/-13 signing, -12 encoding, -14 I/O, -15 JSON.
     */
    public int RequestAddLinkageConfigure(String dev_id, String module_id, int type, String condition, String op){

    	int ret = 0;
    	String log_url_String = "";
    	int AttemptTime = 3;
    	do{
    	    String urlstring = getUserSysUrl() + "/camera_control/add_linkage_configure";

    	    log_url_String += urlstring;
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure urlstring " + urlstring);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure dev_id " + dev_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure module_id " + module_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure type " + type);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure condition " + condition);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure op " + op);
    	    HttpPost httpPost = new HttpPost(urlstring);
    	    httpPost.addHeader("Cookie", "HttpOnly");

    	    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	    Date currentDate = new Date();
    	    // The same currentDate value feeds the timestamp field and the signature, so both
    	    // always agree.
    	    postParams.add(new BasicNameValuePair("timestamp",Long.toString(currentDate.getTime()))); //加入当前时间戳
    	    postParams.add(new BasicNameValuePair("dev_id", dev_id));
    	    postParams.add(new BasicNameValuePair("module_id", module_id));
    	    postParams.add(new BasicNameValuePair("type", Integer.toString(type)));
    	    postParams.add(new BasicNameValuePair("condition", condition));
    	    postParams.add(new BasicNameValuePair("op", op));

    	    // Fields are joined with no separators in a fixed order, then the timestamp; e.g.
    	    // "d1","m2",3,"c","o" at 1000 gives "d1m23co1000".
    	    String sigal = dev_id + module_id + type + condition + op;
    	    sigal += Long.toString(currentDate.getTime()); //加入当前时间戳

    	    try{
    	    	// Signing failures return at once, skipping the retry loop and the error log
    	    	// below.
    	    	sigal = _compute_signature(sigal, mSecretKey.getBytes());
    	    }catch(InvalidKeyException e){
    	    	return -13;
    	    }catch(NoSuchAlgorithmException e){
    	    	return -11;
    	    }
    	    postParams.add(new BasicNameValuePair("signature", sigal)); //加入当前signature

    	    CloseableHttpResponse httpResponse = null;
    	    HttpEntity entity = null;

    	    try {
    	    	UrlEncodedFormEntity uef = new UrlEncodedFormEntity(postParams, "UTF-8");
    	    	// A form entity can be read more than once, so reading it for the log still leaves
    	    	// the body for sending.
    	    	log_url_String += "?" + EntityUtils.toString(uef) + "\r\n";    	    	
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure entity " + EntityUtils.toString(uef));
    	    	    	
    	    	httpPost.setEntity(uef);

    	    	httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
    	    	try{
    	    		// One immediate resend on an I/O failure; a second failure goes to the outer
    	    		// catches.
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}catch(IOException e){
    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}
    	    	int statusCode = httpResponse.getStatusLine().getStatusCode();
    	    	entity = httpResponse.getEntity();
    	    	String jsonResult = EntityUtils.toString(entity);
    	    	log_url_String += jsonResult + "\r\n";
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult " + jsonResult);
    	    	// A non-200 status gives -10 without parsing the body; the body is still read for
    	    	// the log.
    	    	if (statusCode != 200){
    	    		ret = -10;
    	    	}else{
    	    		// A missing or non-integer "result" throws JSONException, which gives -15.
    	    		ret = new JSONObject(jsonResult).getInt("result");
    	    	}
    	    } catch (UnsupportedEncodingException e) {
    	    	e.printStackTrace();
    	    	// UnsupportedEncodingException and ClientProtocolException extend IOException, so
    	    	// they must be caught before it.
    	    	ret = -12;
    	    } catch (ClientProtocolException e) {
    	    	e.printStackTrace();
    	    	ret = -10;
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    	ret = -14;
    	    }  catch (JSONException e) {
    	    	e.printStackTrace();
    	    	ret = -15;
    	    }	    finally{
    	    	// Runs on every path, even when no response was received and entity and
    	    	// httpResponse are still null.
    	    	close(entity, httpPost, httpResponse);
    	    }
    	    _ProcessResult(ret);
    	    // With the count at 3, errors -10/-14/-15 allow up to four attempts and the listed
    	    // server codes allow one more attempt.
    	    AttemptTime--;

    	    // 开始重登陆
    	    if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117){
    	        try {
    	            // Pauses before logging in again; an interrupt is ignored.
    	            Thread.sleep(1000);
    	        }catch (Exception e) {
    	        }
    	        if (RequestLogin(mUserID, mUserPass, mCountry) == 0){ // 重登陆OK
    	            // A successful relogin makes the loop condition true again, giving the request
    	            // a full new set of attempts.
    	            AttemptTime = 3;
    	        }
    	    }
  	    // retry after a relogin, on network or JSON errors, and once more on some server errors
  	    }while (
                    	AttemptTime == 3
                        || ((AttemptTime >= 0) && (ret == -10 || ret == -14 || ret == -15))
                    		|| ((AttemptTime >= 2) && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120
                         		       		|| ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127
                         		       		|| ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141
                         		       		|| ret == -1142 || ret == -1146))
                   );
    	   	
    	  // The log holds each attempt's URL, form body and response, followed by the final code.
    	  if(ret != 0){
    	    	String errBack = "";
    				errBack += log_url_String;
    				errBack += "error: " + ret +"\r\n";
    			ValtaBexApplication.MyLogErrRsp(errBack);
  	    }
    	return ret;
     }
    
    /**
     * Same signing, retry and relogin rules as RequestAddLinkageConfigure, with the same return
     * codes.
     */
    public int RequestSyncLinkageContext(String dev_id, int flag){

    	int ret = 0;
    	String log_url_String = "";
    	int AttemptTime = 3;
    	do{
    	    // dev_id goes into the path as is and is also sent in the body.
    	    String urlstring = getUserSysUrl() + "/camera_control/" +dev_id +"/sync_linkage_context";
    	    log_url_String += urlstring;
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext urlstring " + urlstring);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext dev_id " + dev_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext flag " + flag);
    	    HttpPost httpPost = new HttpPost(urlstring);
    	    httpPost.addHeader("Cookie", "HttpOnly");

    	    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	    Date currentDate = new Date();
    	    postParams.add(new BasicNameValuePair("timestamp",Long.toString(currentDate.getTime()))); //加入当前时间戳
    	    postParams.add(new BasicNameValuePair("dev_id", dev_id));
    	    postParams.add(new BasicNameValuePair("flag", Integer.toString(flag)));
    	   
    	    // The int flag is appended as decimal text; e.g. "d1", flag 0, time 1000 gives
    	    // "d101000".
    	    String sigal = dev_id  + flag;
    	    sigal += Long.toString(currentDate.getTime()); //加入当前时间戳

    	    try{
    	    	sigal = _compute_signature(sigal, mSecretKey.getBytes());
    	    }catch(InvalidKeyException e){
    	    	return -13;
    	    }catch(NoSuchAlgorithmException e){
    	    	return -11;
    	    }
    	    postParams.add(new BasicNameValuePair("signature", sigal)); //加入当前signature

    	    CloseableHttpResponse httpResponse = null;
    	    HttpEntity entity = null;

    	    try {
    	    	UrlEncodedFormEntity uef = new UrlEncodedFormEntity(postParams, "UTF-8");
    	    	log_url_String += "?" + EntityUtils.toString(uef) + "\r\n";    	    
    	    	    	
    	    	httpPost.setEntity(uef);

    	    	httpPost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
    	    	try{
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}catch(IOException e){
    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}
    	    	int statusCode = httpResponse.getStatusLine().getStatusCode();
    	    	entity = httpResponse.getEntity();
    	    	String jsonResult = EntityUtils.toString(entity);
    	    	log_url_String += jsonResult + "\r\n";
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext JsonResult " + jsonResult);
    	    	if (statusCode != 200){
    	    		ret = -10;
    	    	}else{
    	    		ret = new JSONObject(jsonResult).getInt("result");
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
    	    }  catch (JSONException e) {
    	    	e.printStackTrace();
    	    	ret = -15;
    	    }	    finally{
    	    	close(entity, httpPost, httpResponse);
    	    }
    	    _ProcessResult(ret);
    	    AttemptTime--;

    	    // 开始重登陆
    	    if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117){
    	        try {
    	            Thread.sleep(1000);
    	        }catch (Exception e) {
    	        }
    	        if (RequestLogin(mUserID, mUserPass, mCountry) == 0){ // 重登陆OK
    	            AttemptTime = 3;
    	        }
    	    }
  	    // retry after a relogin, on network or JSON errors, and once more on some server errors
  	    }while (
                    	AttemptTime == 3
                        || ((AttemptTime >= 0) && (ret == -10 || ret == -14 || ret == -15))
                    		|| ((AttemptTime >= 2) && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120
                         		       		|| ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127
                         		       		|| ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141
                         		       		|| ret == -1142 || ret == -1146))
                   );
    	   
    	  if(ret != 0){
    				String errBack = "";
    				errBack += log_url_String;
    				errBack += "error: " + ret +"\r\n";
    			ValtaBexApplication.MyLogErrRsp(errBack);
  	    }
    	return ret;
     }
    
}
