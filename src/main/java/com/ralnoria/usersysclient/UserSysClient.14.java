package com.ralnoria.usersysclient;
import android.util.Base64;

import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient
{
	private String mCountry;
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	
	private List<UserDetail> m_SharedUserList;
	private String[] mUserSysUrl;
	private int mUserUrlIndex;
	MyCloseableHttpClient mHttpClientGet;

	private HttpRequestBase  mCurrentRequest;
	
	// On a network error, switch to the other user system server
	private void _ProcessResult( int iRet )
	{
		if( iRet == -14 )
		{
			if( mUserUrlIndex == 0){
				mUserUrlIndex = 1;
			}else{
				mUserUrlIndex = 0;
			}
		}
	}
	 
	

	
	public int CheckDeviceStorageContext(String device_id, ArrayList<String> raw_response_json ){
		int iRet = 0;
		int iTryNum = 3;

		String AllLogInfo=""; 
		do {		
			 // Create a new HttpClient and Get request
			 String urlString = getCloudStorageUrl()+"/check_device_storage_context?device_id=" + device_id;
			 AllLogInfo += urlString;
			 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext urlstring "+ urlString);
		     
		     HttpGet httppost = new HttpGet(urlString);
		     httppost.addHeader("Cookie", "HttpOnly");
		      
		     try {	

				 httppost.setConfig(RequestConfig.custom()
								.setSocketTimeout(30000)
								.setConnectTimeout(30000)
								.setConnectionRequestTimeout(30000)
								.build());

		    	  CloseableHttpResponse response;
		    	  try {
		    	        response = mHttpClientGet.execute( httppost);
		    	        }   
		    	    	catch (IOException e) {			    	       
		    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
		    	    		response = mHttpClientGet.execute(httppost);
		    	    	} 

		         if (ch.boye.httpclientandroidlib.HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
		        	 
		        	 String szJsonReponse = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
		        	 AllLogInfo += szJsonReponse+"\r\n";
					 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult "+ szJsonReponse);
		        	 raw_response_json.add(szJsonReponse);

		        	   try {			        		  
		        		   JSONObject result = new JSONObject( szJsonReponse );
		    			   		    			 		
		    			   iRet = result.getInt("result");
		        	   
		        	}catch (JSONException e) {
		    			e.printStackTrace();
					  iRet = -15;
		        	}
		         }
		         else {
		        	 String	szJsonReponse = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
		        	 AllLogInfo += szJsonReponse+"\r\n";
					 ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult "+ szJsonReponse);
		        	
		        	 iRet = -10;
		         }            
			} catch (UnsupportedEncodingException e) {	
				iRet = -12;
				e.printStackTrace();   
			} catch (ClientProtocolException e) { 						 
				e.printStackTrace();
				iRet = -10;
			} catch (IOException e) {
			    e.printStackTrace();
			    iRet = -14;
			}
		    
		    _ProcessResult( iRet );
		    iTryNum --;
		   
		    
		    
		    // Session expired: log in again and restart the retries
		    if( iRet == -113 || iRet == -114 ){
		    
		    	 try{
		    		 Thread.sleep(1000);
		    	 }catch(Exception e){}
		    		
		    	int iLoginRet = RequestUserLogin2(mUserID, mUserPass,
									mPhoneKey, mCountry).getResult();
		    	if( iLoginRet == 0||iLoginRet== -129 ){
		    		iTryNum = 3;
		    	}
		    } 
	    
		} while( iTryNum == 3 || (iTryNum >= 0 &&(iRet == -10||iRet == -14||iRet == -15)) 
				|| (iTryNum >= 2 &&(iRet == -102||iRet == -105||iRet == -106||iRet == -107||iRet == -116||iRet == -118||iRet == -121||iRet == -123||iRet == -124||iRet == -125||iRet == -128||iRet == -130||iRet == -131||iRet == -132||iRet == -137)) );
		
		AllLogInfo += "error: " + iRet + "\r\n";
		if( iRet != 0 )		
			ValtaBexApplication.MyLogErrRsp( AllLogInfo );
		return iRet;
	}
	private String _compute_string_md5( String str_data )
	 {
		  byte[] digest_ret = null;
		  byte[] data = null;
		  
		  try {
		      MessageDigest digest = MessageDigest.getInstance("MD5");
		      data = str_data.getBytes();
		      digest.update( data , 0, str_data.length());
		      digest_ret = digest.digest();		      
		  } catch(NoSuchAlgorithmException e) {
		  }
		  String str_ret = null;
		
		  if( digest_ret != null )
		  {
			  str_ret = new String( Base64.encode(digest_ret, Base64.NO_WRAP ));
		  }
		  
		  return str_ret;
	 }
 
	 
	 public byte[] RequestDevAccessTicket( String devid, String dec_key ) throws Exception
	 {
		String enc_password = compute_pass_secret( mUserPass );
		Date d = new Date();
		if( ValtaBexApplication.isPhoneSMSLogin	==1 && ValtaBexApplication.lc_sess_key_login_auto.length()>0 ){	
			enc_password = ValtaBexApplication.lc_sess_key_login_auto + "\n";
		}
	 		
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();  
        DataOutputStream dos = new DataOutputStream(stream);  
       
        // little-endian device id and timestamp
        dos.writeInt( Integer.reverseBytes( (int)Long.parseLong(devid) ) );        
        dos.writeInt( Integer.reverseBytes( (int)(d.getTime()/1000) )  );
        dos.writeBytes( dec_key );
        
        // pad the key to 32 bytes
        for( int i = dec_key.length(); i < 32; i++ )
        {
        	dos.writeByte(0);
        }
        dos.writeBytes( "NVS2.0" );
        for( int i = 6; i < 8; i++ )
        {
        	dos.writeByte(0);
        }
        byte[] enc_message = stream.toByteArray();
        
        return AESPlus.encrypt( enc_password, enc_message );
	 }
 

 
	public List<UserDetail> GetSharedUserList()
	{
		return m_SharedUserList;
	}
	
	public String getUserSysUrl(){
		
		return "http://"+ mUserSysUrl[mUserUrlIndex] +":8080/User-Sys";
	}
	
	public String getCloudStorageUrl(){
		
		return "http://"+ mUserSysUrl[mUserUrlIndex] +":8080/LCCloudStorage";
	}
	
	public String getUserSysUrl4Https(){
		return "https://"+ mUserSysUrl[mUserUrlIndex] +":443/User-Sys";		
	}

	public void setUserSysUrl( String[] url){
		mUserSysUrl = url;
	}
	
	public void AbortCurrentRequest()  {	 
		mCurrentRequest.abort();
	}
	
	//Mac is not thread safe, So create a new instance of Mac for each thread
	private byte[] hash_hmac(String type, String str, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac m_enc = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(keyBytes, type);
		m_enc.init(secret);
		return m_enc.doFinal( str.getBytes() );
	}	
 
}
