package com.ralnoria.doorbellclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for door bell server calls. isLogined and isBinded persist across calls on the same
 * instance and decide which steps RequestUpdateThirdPass_google repeats.
 */
public class doorbellclient {
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient;
	

	int isLogined = 0;
	int isBinded = 0;

	
	/**
	 * Registers the Google push token for this terminal in three steps: login (SSO for SMS login),
	 * terminal binding while isBinded is 0, then update_third_part_push.do. Returns 0 on success,
	 * the server's "result" value, or a local code: -10 HTTP or protocol, -12 encoding, -14 I/O,
	 * -15 JSON.
	 */
	public int RequestUpdateThirdPass_google(String terminal_key, String user_id, String pass, String token_google) {
		String urlStringAuth;
		String urlString;
		HttpPost httpPost_auth;
		HttpPost httpPost;		
		
		int result = 0;
		String debugString = "";
		

	
        // A missing token, or the literal text "null", returns 0 with no request sent.
        if (token_google == null || token_google.length() == 0 || token_google.equals("null")) {
        	ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase skip empty token");
        	return 0;
        }
		
			int retry = 3;
			
			do {
                   // SMS-login sessions authenticate through SSO on every pass instead of the
                   // password login below.
                   if(ValtaBexApplication.isPhoneSMSLogin==1) {
                        result = RequestLoginSSO(user_id, ValtaBexApplication.loginSSO.ssoVisualDoorBell);
                    }
                   else if (isLogined == 0) {
            		   
            		   
            		   urlStringAuth = getSysUrl()+"/login";
                       ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login urlstring " + urlStringAuth);
            	        httpPost_auth = new HttpPost(urlStringAuth);
            	        httpPost_auth.addHeader("Cookie", "HttpOnly");

            	        List<NameValuePair> nameValuePairs_auth = new ArrayList<NameValuePair>();
            	        nameValuePairs_auth.add(new BasicNameValuePair("user_id", user_id));

            	        nameValuePairs_auth.add(new BasicNameValuePair("app_id", "10000"));

            	        // Unix time in whole seconds: 1700000000123 ms becomes "1700000000".
            	        String timestr_auth = String.valueOf((new Date()).getTime()/1000);
            	        nameValuePairs_auth.add(new BasicNameValuePair("timestamp", timestr_auth));

            	        // The signed message is user_id, the app id and the seconds timestamp
            	        // joined with no separator. For example "u1" + "10000" + "1700000000"
            	        // gives "u1100001700000000". The app id here must match the posted app_id.
            	        String msg_auth=user_id+"10000"+timestr_auth;
            	        ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login msg " + msg_auth);
            	       
            	        String skey_auth;
            	        
						try {
							skey_auth=compute_pass_secret(pass);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							skey_auth=null;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							skey_auth=null;
						}
           
	       		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login x key.length " + String.valueOf(skey_auth.length()));	
	       				byte[] byteHMAC_auth = null;
					
						try {
							byteHMAC_auth = hash_hmac("HmacSHA1",msg_auth, skey_auth);
						}catch (Exception e){};
					
						String sig_auth = new String(Base64.encode(byteHMAC_auth, Base64.NO_WRAP));
						nameValuePairs_auth.add(new BasicNameValuePair("signature", sig_auth));
												
  	                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login sig " + sig_auth);						

						
						try {
							UrlEncodedFormEntity entity_auth = new UrlEncodedFormEntity(nameValuePairs_auth, "UTF-8");
							// UrlEncodedFormEntity is repeatable, so reading it for the log before
							// setEntity leaves the request body intact.
							debugString = debugString + urlStringAuth+"?"+EntityUtils.toString(entity_auth)+"\r\n";
		                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login entity " + EntityUtils.toString(entity_auth));			

							httpPost_auth.setEntity(entity_auth);
				
							HttpParams params = new BasicHttpParams();
							// Both limits are in milliseconds: 30 s to connect and 30 s of read
							// inactivity per attempt.
							HttpConnectionParams.setConnectionTimeout(params, 30000);
			                HttpConnectionParams.setSoTimeout(params, 30000);
			                httpPost_auth.setParams(params);
			                mCurrentRequest=httpPost_auth;
			                
			                HttpResponse httpResponse_auth;
							// One immediate resend on IOException, which also catches
							// ClientProtocolException. A second failure falls to the outer
							// handlers and gives -14, or -10 for a protocol error.
							try {
								httpResponse_auth =  mHttpClient.MyExecute(httpPost_auth);
							}catch(IOException e) {
								ValtaBexApplication.MyLog("e","myu","retry Request");
								httpResponse_auth =  mHttpClient.MyExecute(httpPost_auth);								
							}
							
							if(200 == httpResponse_auth.getStatusLine().getStatusCode()) {
					            String strResult_auth = EntityUtils.toString(httpResponse_auth.getEntity());					
					            debugString = debugString + strResult_auth +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login JsonResult " + strResult_auth);
					            
							    JSONObject jObj_auth = new JSONObject(strResult_auth);
							    // A response without an integer "result" throws JSONException and
							    // becomes -15.
							    result = jObj_auth.getInt("result");												
							} else {
								// The body is read even on a non-200 status so it appears in the
								// error log. The status itself always maps to -10, which is
								// retried.
								String strResult_auth = EntityUtils.toString(httpResponse_auth.getEntity());					
					            debugString = debugString + strResult_auth +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login JsonResult " + strResult_auth);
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
 

        		// When the password login is skipped, result still holds the previous pass's
        		// value, so bind and push run only if that value was 0. With SMS login the SSO
        		// result is used instead.
        		if (result == 0 ) {
   				   // Set after any zero result, SSO included. Later calls on this instance without
   				   // SMS login then skip the password login.
   				   isLogined=1;
   				   
     			   if (isBinded == 0) {
     				   
     				   
            		   
            		   urlStringAuth = getSysUrl()+"/bind_terminal";
                       ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal urlstring " + urlStringAuth);
            	        httpPost_auth = new HttpPost(urlStringAuth);
            	        httpPost_auth.addHeader("Cookie", "HttpOnly");

            	        List<NameValuePair> nameValuePairs_auth = new ArrayList<NameValuePair>();
            	        nameValuePairs_auth.add(new BasicNameValuePair("dev_key", terminal_key));
            	        nameValuePairs_auth.add(new BasicNameValuePair("os_type", "android"));            	        

            	        nameValuePairs_auth.add(new BasicNameValuePair("timestamp", String.valueOf((new Date()).getTime()/1000)));

            	        // The signature covers user_id, the app id, dev_key, os_type and the
            	        // timestamp in that order. Only dev_key, os_type and timestamp are posted
            	        // with it.
            	        String msg_auth=user_id+"10000"+terminal_key+"android"+String.valueOf((new Date()).getTime()/1000);
            	        
            	        String skey_auth;
            	        
						try {
							skey_auth=compute_pass_secret(pass);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							skey_auth=null;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							skey_auth=null;
						}
           
	       		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal key.length " + String.valueOf(skey_auth.length()));

	       		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal key.length " + String.valueOf(skey_auth.length()));
	       				
	            	     if(ValtaBexApplication.isPhoneSMSLogin==1) {
	            	          // For SMS login the HMAC key is the stored session key plus a
	            	          // trailing newline. The newline is part of the key, so dropping it
	            	          // changes every signature.
	            	          skey_auth = ValtaBexApplication.lc_sess_key_login_auto+"\n";
	         	     	            		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal key.length " + String.valueOf(skey_auth.length()));
	            	    	     }
	       				
	       				byte[] byteHMAC_auth = null;
					
						try {
							byteHMAC_auth = hash_hmac("HmacSHA1",msg_auth, skey_auth);
						}catch (Exception e){};
					
						String sig_auth = new String(Base64.encode(byteHMAC_auth, Base64.NO_WRAP));
						nameValuePairs_auth.add(new BasicNameValuePair("signature", sig_auth));
												
  	                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal sig " + sig_auth);						

						
						try {
							UrlEncodedFormEntity entity_auth = new UrlEncodedFormEntity(nameValuePairs_auth, "UTF-8");
							debugString = debugString + urlStringAuth+"?"+EntityUtils.toString(entity_auth)+"\r\n";
		                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal entity " + EntityUtils.toString(entity_auth));			

							httpPost_auth.setEntity(entity_auth);
				
							HttpParams params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params, 30000);
			                HttpConnectionParams.setSoTimeout(params, 30000);
			                httpPost_auth.setParams(params);
			                mCurrentRequest=httpPost_auth;
			                
			                HttpResponse httpResponse_auth;
							try {
								httpResponse_auth =  mHttpClient.MyExecute(httpPost_auth);
							}catch(IOException e) {
								ValtaBexApplication.MyLog("e","myu","retry Request");
								httpResponse_auth =  mHttpClient.MyExecute(httpPost_auth);								
							}							
					        

							
							if(200 == httpResponse_auth.getStatusLine().getStatusCode()) {
								String strResult_auth = EntityUtils.toString(httpResponse_auth.getEntity());					
					            debugString = debugString + strResult_auth +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal JsonResult " + strResult_auth);
											            
							    JSONObject jObj_auth = new JSONObject(strResult_auth);
							    result = jObj_auth.getInt("result");												
							} else {
								String strResult_auth = EntityUtils.toString(httpResponse_auth.getEntity());					
					            debugString = debugString + strResult_auth +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal JsonResult " + strResult_auth);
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
     			   
        		}        		
        		       			    			    			    			   
		       	  
		       	  // The placeholder token "XXXXXX" still goes through login and bind but skips
		       	  // push registration. isGooglePush must be 1 for this step to run.
		       	  if (ValtaBexApplication.isGooglePush==1 && (!token_google.equals("XXXXXX") && result == 0)) {	        	  
		        	  
		        	 
		        	  
    	  			urlString = getSysUrl()+"/update_third_part_push.do";
    	  			debugString = debugString + urlString;
                  ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase urlstring " + urlString);
		    	        httpPost = new HttpPost(urlString);
		    	        httpPost.addHeader("Cookie", "HttpOnly");
		    	        
		    	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	        nameValuePairs.clear();
		    	        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		    	        nameValuePairs.add(new BasicNameValuePair("app_id", "10000"));
		    	        		    	        
		    	        nameValuePairs.add(new BasicNameValuePair("sp_name", "google"));
		    	        nameValuePairs.add(new BasicNameValuePair("token", token_google));		
		    	        nameValuePairs.add(new BasicNameValuePair("terminal_key", terminal_key));		
		    	        
		    	        nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf((new Date()).getTime()/1000)));
		    	        
		    	        
		    	        // The signed order differs from the parameter order, with sp_name before
		    	        // the app id: user_id + "google" + "10000" + token + terminal_key +
		    	        // timestamp.
		    	        String msg = user_id + "google10000" + token_google + terminal_key + String.valueOf((new Date()).getTime()/1000);
		  
		    	        String skey;
						try {
							skey=compute_pass_secret(pass);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							skey=null;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							skey=null;
						}
		          
	       		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase key.length " + String.valueOf(skey.length()));
	       				
	            	      if(ValtaBexApplication.isPhoneSMSLogin==1) {
	            	          skey = ValtaBexApplication.lc_sess_key_login_auto+"\n";
	         	     	                        		  		ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase key.length " + String.valueOf(skey.length()));
	            	    	     }
	       				
	       				
                      byte[] byteHMAC = null;
		   			
		   			try {
						byteHMAC = hash_hmac("HmacSHA1",msg, skey);
					}catch (Exception e){};
					
			        String sig = new String(Base64.encode(byteHMAC, Base64.NO_WRAP));			
				  	nameValuePairs.add(new BasicNameValuePair("signature", sig));

  	                ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase user_id " + user_id);		
		    	        
		    	        
					ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase token " + token_google);			    	        
		    	        try {
		    	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		    	        	debugString = debugString + "?"+EntityUtils.toString(entity)+"\r\n";
		                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase entity " + EntityUtils.toString(entity));		    	        	
							httpPost.setEntity(entity);

							
					
							HttpParams params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params, 30000);
			                HttpConnectionParams.setSoTimeout(params, 30000);
			                httpPost.setParams(params);
			                mCurrentRequest=httpPost;

			                HttpResponse httpResponse;
							try {
								httpResponse =  mHttpClient.MyExecute(httpPost);
							}catch(IOException e) {
								ValtaBexApplication.MyLog("e","myu","retry Request");
								httpResponse =  mHttpClient.MyExecute(httpPost);								
							}

							if(200 == httpResponse.getStatusLine().getStatusCode()) {
							    String strResult = EntityUtils.toString(httpResponse.getEntity());					
					            debugString = debugString + strResult +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase JsonResult " + strResult);
					            
							    JSONObject jObj = new JSONObject(strResult);
							    result = jObj.getInt("result");
											
							} else {
								String strResult = EntityUtils.toString(httpResponse.getEntity());					
								debugString = debugString + strResult +"\r\n";
								ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase JsonResult " + strResult);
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
		       	  
		       	       	  

						
						ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase re " + result);					
     					// Called on every pass, failures included, before the loop decides whether
     					// to retry.
     					_ProcessResult(result);
				
					retry--;			
						
			} while (  retry == 3  ||  ((retry>= 0)&&(result == -10 ||result == -14 ||result == -15 )) || ((retry>=2)&&(result==-102 || result==-105|| result ==-106||result ==-107||result ==-116||result ==-118||result ==-121||result ==-123 
						               ||result ==-124||result ==-125||result ==-128||result ==-130||result ==-131|| result==-132|| result ==-137)) ); 
			
			
			// These two codes are reported to the caller as 0 and do not trigger the error log.
			if (result == -141||result == 142) result = 0;

	        debugString = debugString + "error: " + result +"\r\n";
	        // debugString holds every request and response from all passes, so the error log shows
	        // each attempt.
	        if (result != 0) ValtaBexApplication.MyLogErrRsp (debugString);
			
	        return result;		
		
	} // end of RequestUpdateThirdPass_google


	
	/**
	 * Asks the server to unlock lock_type on device_id. Signs with the password-derived key or,
	 * for SMS login, the session key. Returns 0, the server's result code, or the same negative
	 * local codes.
	 */
	public int RequestUnlock(String user_id, String pass, String device_id,  int lock_type, String sub_id) {
		String urlString;
		HttpPost httpPost;
		
		int result = 0;
		String debugString = "";

		
		int retry = 3;
		do {

			
			urlString = getSysUrl()+"/door_bell_unlock";

			debugString = debugString + urlString;
            ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock urlstring " + urlString);

			httpPost = new HttpPost(urlString);
  	        httpPost.addHeader("Cookie", "HttpOnly");
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	        
		    nameValuePairs.clear();
		    nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
		    nameValuePairs.add(new BasicNameValuePair("lock_id", String.valueOf(lock_type)));
		    
		    nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf((new Date()).getTime()/1000)));
		    
		    // A null sub_id leaves the parameter out rather than posting an empty one.
		    if (sub_id != null) {
		    	nameValuePairs.add(new BasicNameValuePair("sub_id", sub_id));
		    }		    
		    
		    // lock_type is appended in decimal, so lock 2 for user "u1" on device "d9" at
		    // 1700000000 signs "u1d921700000000". sub_id is posted when given but is not signed.
		    String msg = user_id + device_id + lock_type +  String.valueOf((new Date()).getTime()/1000);			    	        
		  
		    String skey="";
						try {
							skey=compute_pass_secret(pass);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							skey=null;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							skey=null;
						}
		   
		   	      ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock key.length " + String.valueOf(skey.length()));
				
	        	  
	        	      if(ValtaBexApplication.isPhoneSMSLogin==1) {
	        	          skey = ValtaBexApplication.lc_sess_key_login_auto+"\n";

			          		 ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock key.length " + String.valueOf(skey.length()));		

	         	     }
		 
 		          byte[] byteHMAC = null;
			   			
			   			try {
							byteHMAC = hash_hmac("HmacSHA1",msg, skey);
						}catch (Exception e){};
							
			        String sig = new String(Base64.encode(byteHMAC, Base64.NO_WRAP));			
				  	nameValuePairs.add(new BasicNameValuePair("signature", sig));
		    	        
		    	        
		    	        
		    	        try {
							
		    	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			
		    	        	debugString = debugString + "?"+EntityUtils.toString(entity)+"\r\n";
		                    ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock entity " + EntityUtils.toString(entity));		    	        	
							httpPost.setEntity(entity);

							
							HttpParams params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params, 30000);
			                HttpConnectionParams.setSoTimeout(params, 30000);
			                httpPost.setParams(params);
			                mCurrentRequest=httpPost;

			                HttpResponse httpResponse;
							try {
								httpResponse =  mHttpClient.MyExecute(httpPost);
							}catch(IOException e) {
								ValtaBexApplication.MyLog("e","myu","retry Request");
								httpResponse =  mHttpClient.MyExecute(httpPost);								
							}

							if(200 == httpResponse.getStatusLine().getStatusCode()) {
							    String strResult = EntityUtils.toString(httpResponse.getEntity());					
					            debugString = debugString + strResult +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock JsonResult " + strResult);
					            
							    JSONObject jObj = new JSONObject(strResult);
							    result = jObj.getInt("result");

											
							} else {
								String strResult = EntityUtils.toString(httpResponse.getEntity());					
								debugString = debugString + strResult +"\r\n";
								ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock JsonResult " + strResult);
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
		    	        
     		
     					ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock re " + result);		
     					_ProcessResult(result);
				
					retry--;
						
			} while (retry == 3 ||  ((retry>= 0)&&(result == -10 ||result == -14 ||result == -15 )) || ((retry>=2)&&(result==-102 || result==-105|| result ==-106||result ==-107||result ==-116||result ==-118||result ==-121||result ==-123 
						               ||result ==-124||result ==-125||result ==-128||result ==-130||result ==-131|| result==-132|| result ==-137)) ); 
			
			

	        
		if (result == -141||result == 142) result = 0;
	        debugString = debugString + "error: " + result +"\r\n";
	        
	        if (result != 0) ValtaBexApplication.MyLogErrRsp (debugString);
	        
	        return result;
} // end of Unlock
	
}
