/*
 * Signs and sends requests to a user-system HTTP service: a form POST that grants a device an
 * authorization for a func/event pair, and a GET that saves a device's alarm recording to a local
 * file. Each method builds a message from its request values plus a seconds timestamp, signs it
 * with the secret key through _compute_signature, sends it through the shared client, turns the
 * outcome into an integer code, passes that code to _ProcessResult and retries on network-style
 * failures. The client, user ID and secret key fields are shared by both methods and must be set
 * before either one is called.
 */
package com.ralnoria.arpclient;

import ch.boye.httpclientandroidlib.Header;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient{

    //-14:network exception

    //-12: encoding form entity err

    //0:function run ok


	private MyCloseableHttpClient mHttpClient ;
	/**
	 * Enters only the authorization signature; it is never sent as a request parameter.
	 */
	private String mUserID;
	/**
	 * Converted with the platform default charset each time a signature is computed; a null value
	 * makes both methods throw before any request is sent.
	 */
	private String mSecretKey;
	
	
	
	/**
	 * Returns 0 on success, the server's "result" field on a 200 reply, or a negative local code:
	 * -10 for a non-200 status or protocol error, -11 or -13 for signing failures, -12 for
	 * encoding, -14 for I/O and -15 for an unparseable JSON body.
	 */
	public int RequestAddDeviceAuthorization(int company_id, String device_id, String func, String event){
		String log_str = "";
    	String retlog = "";
    	int ret = 0;
    	// With cnt starting at 1, the loop runs at most twice: the first check lowers cnt to 0 and
    	// passes, and the second lowers it to -1 and stops.
    	int cnt = 1;
		do{
	    	String urlstring = getUserSysUrl() + "/add_authorization_to_device";
	    	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization urlstring "+urlstring);
	    	// log_str keeps growing across attempts, so the error log holds every URL, form body
	    	// and reply that was tried.
	    	log_str += urlstring;
	    	
	        HttpPost httpost = new HttpPost(urlstring);
	        httpost.addHeader("Cookie", "HttpOnly");
	        
	        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        // One Date supplies both the sent timestamp and the signed one, so the two always
	        // match; for example, 12345 ms becomes "12" in both.
	        Date date = new Date();
	        nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime()/1000)));

	        // Values are joined with no separators in a fixed order that differs from the form
	        // order, so the message is device_id, company_id, user ID, func, event, then
	        // timestamp.
	        String msi = device_id + company_id + mUserID + func+ event +Long.toString(date.getTime()/1000);
	        
	        nvps.add(new BasicNameValuePair("device_id", device_id));
	        nvps.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
	        
	        nvps.add(new BasicNameValuePair("func", func));
	        nvps.add(new BasicNameValuePair("event", event));
	        
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization device_id "+device_id);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization company_id "+company_id);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization func "+func);
	        ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization event "+event);

	        		
	        String signature = null;
	        try {
	        	// On a key or algorithm failure the method returns at once, skipping close,
	        	// _ProcessResult, retries and the error log.
	        	signature =  _compute_signature(msi,mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	        	ret = -13;
	        	return ret; 
	        } catch (NoSuchAlgorithmException e) {
	        	ret = -11;
	        	return ret; 
	        }
	        nvps.add(new BasicNameValuePair("signature",signature));
	        
            HttpEntity http_entity = null;
            CloseableHttpResponse response = null;
            try {
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,"UTF-8");

                ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization entity "+EntityUtils.toString(entity));
                log_str += "?"+EntityUtils.toString(entity)+"\r\n";

                httpost.setEntity(entity);
                
				// Allows up to 10 s to connect, 30 s between socket reads and 30 s to lease a
				// pooled connection.
				httpost.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());

                response = mHttpClient.execute(httpost);
                
                
                // A non-200 body is only logged; the code is always -10 here, whatever the body
                // says.
                if(200 != response.getStatusLine().getStatusCode()){
                    http_entity = response.getEntity();
                    String strresult = EntityUtils.toString(http_entity);
                    log_str += strresult+"\r\n";
                	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization JsonResult "+strresult);

                    ret = -10;

                }else{

                    http_entity = response.getEntity();
                    String strresult = EntityUtils.toString(http_entity);
                    log_str += strresult+"\r\n";
                	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization JsonResult "+strresult);
                    JSONObject JsonResult = null;
                    try {
                        JsonResult = new JSONObject(strresult);
                        // The server's own "result" value becomes the return code, so a non-zero
                        // value from it is not retried unless it is -10 or -14.
                        ret = JsonResult.getInt("result");
                    } catch (JSONException e) {

                        e.printStackTrace();
                        ret = -15;
                        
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
            	
            	ret=-14;
            }            
            finally{
            	// Runs on every path after the request is built, including exceptions, so the
            	// entity, request and response are released before any retry.
            	close(http_entity,httpost,response);
        	   
            }
            
    		_ProcessResult(ret); 
    		
        	ValtaBexApplication.MyLog("mlog","myu","RequestAddDeviceAuthorization re "+ret);
	        
	    }while((--cnt>=0) && ((ret == -10) || (ret == -14)) );
		
		retlog = log_str+"error: "+ret+"\r\n";
    	// Only a non-zero final code sends the collected log, ending with "error: <code>", to the
    	// error-response log.
    	if(ret != 0){
    		ValtaBexApplication.MyLogErrRsp(retlog);
    	}		            

    	return ret;

    }

	
	
	//result:0 ok, otherwise an error code
    public int RequestDownloadAlarmFile(String device_id, Long module_id, Date alarm_time, String rec_type, String path)
    {
        int ret = 0;
        String log_str = "";
    	String retlog = "";
        // With cnt at 2 and lowered once per pass, the request is tried at most three times.
        int cnt = 2;
        do{
	        String urlstring = getUserSysUrl() + "/download_user_device_record";
	        Date date = new Date();
	        // The message joins device_id, module_id, alarm time in seconds, rec_type and the
	        // current timestamp with no separators; a null module_id appears as "null".
	        String msi = device_id + (module_id) + alarm_time.getTime()/1000 + rec_type+ Long.toString(date.getTime()/1000);
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile msg "+msi);
	        String signature = null;
	        try {
	        	signature =  _compute_signature(msi,mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	        	ret = -13;
	        	return ret; 
	        } catch (NoSuchAlgorithmException e) {
	        	ret = -11;
	        	return ret; 
	        }
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile sig "+signature);
	        try {
				// Only the signature is URL-encoded; the other values go into the query exactly as
				// given, so they must already be URL-safe.
				urlstring += "?alarm_time="+ Long.toString(alarm_time.getTime()/1000)+
	        		"&device_id=" + (device_id)+ 
	        		"&module_id=" + (module_id)+
	        	 	"&rec_type=" + (rec_type)+
	        	 	"&timestamp=" + Long.toString(date.getTime()/1000)+ 
			        "&signature=" + URLEncoder.encode(signature, "utf-8");
			} catch (Exception e) {
			}
	        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile urlstring "+urlstring +" "+device_id+" "
	        		+(module_id)+" "+alarm_time.toLocaleString()+" "+Long.toString(alarm_time.getTime()/1000));
	        
	        log_str += urlstring;
	        
	        HttpGet httpget = new HttpGet(urlstring);
	        httpget.addHeader("Cookie", "HttpOnly");
	        
	        HttpEntity http_entity = null;
	        CloseableHttpResponse response = null;
	        try {
				httpget.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build());
	
	        	response = mHttpClient.execute(httpget);
	        	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
	
	            Header allHeader[] = response.getAllHeaders();
	            ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile allHeader"+ allHeader);
	            ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile allHeader.length"+ allHeader.length);

	            int result=0;
	            for (int j = 0; j < allHeader.length; j++) {
	            	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile header "+j+" "+allHeader[j].getName()+":"+allHeader[j].getValue());
	            	// Matching uses contains, so any header whose name includes X-LC-RESULT
	            	// counts, and the last match wins.
	            	if (allHeader[j].getName().contains("X-LC-RESULT")) {
	                    ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile X-LC-RESULT "+ Integer.valueOf(allHeader[j].getValue()));
	            		result =  Integer.valueOf(allHeader[j].getValue());
	            	}
	            }
	            
	            if(200 != response.getStatusLine().getStatusCode()){
	            	// A non-200 reply returns the header's result code, or -10 when the header was
	            	// missing or zero.
	            	ret = result;
	            	if(ret == 0) ret = -10;
	            	http_entity = response.getEntity();
	                String strresult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile JsonResult.length() "+ strresult.length());
	                log_str += strresult+"\r\n";
	            	ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile JsonResult "+strresult);
	           	
	            }else if(0 != result){
	            	// status 200 with a non-zero X-LC-RESULT: nothing is downloaded
	            	ret = 0;
	            }else{
	            	
	            	http_entity = response.getEntity();
	
	                    ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile http_entity.getContentLength() "+ http_entity.getContentLength());
	                  
	                    InputStream is = http_entity.getContent();
	                    
	                    // Opens with append set to false, so an existing file at path is
	                    // overwritten.
	                    FileOutputStream os = new FileOutputStream(path, false);
	                    int len = 0;
	                    int totalRead=0;
	                    byte[] buf = new byte[1024];
	                    // Copies the body in 1024-byte chunks until read returns -1.
	                    while ((len = is.read(buf)) != -1) {
	                    	os.write(buf, 0, len);
	                    	totalRead += len;
	                        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile totalRead "+totalRead);
	                    }
	                    ret = 0;
	                    is.close();
	                    os.close();
	            }
	            	
	        } catch (UnsupportedEncodingException e) {
	           
	        	e.printStackTrace();
	        	ret = -12;

	        } catch (ClientProtocolException e) {
	        	
	        	e.printStackTrace();
	        	ret = -10;

	        } catch (IOException e) {
	        	
	        	ret=-14;
	        	e.printStackTrace();

	        }            
	        finally{
	        	close(http_entity,httpget,response);
	    	   
	        }
			_ProcessResult(ret); 
			--cnt;
			ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile re a  "+ret +" "+cnt );
			// -1041 is retried like -10 and -14, but only after a 10-second pause; an interrupted
			// sleep just ends the pause early.
			if(ret == -1041){
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
			}

        }while((cnt>=0) && ((ret == -10) || (ret == -14) || (ret == -1041)) );
        
		retlog = log_str+"error: "+ret+"\r\n";
    	if(ret != 0){
    		ValtaBexApplication.MyLogErrRsp(retlog);
    	}		            

        ValtaBexApplication.MyLog("mlog","myu","RequestDownloadAlarmFile re  "+ret);
        return ret;
    	
    }

}
