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
 * Sends signed camera-control POST requests. mUserID, mUserPass and mCountry are reused to log in
 * again when the server returns -1113, -1114, -1116 or -1117.
 */
public class CameraCtrlClient {
	    private String  mSecretKey;
	    private MyCloseableHttpClient mHttpClient;
	    private String   mUserID;
	    private String   mUserPass;
	    private String   mCountry;

    /**
     * Asks the server to clear one module exception on the camera named by tag. Returns the
     * server's "result", where 0 is treated as success, or a local code: -10 for a non-200 reply
     * or protocol error, -11 for no signing algorithm, -12 for encoding, -13 for a bad key, -14
     * for I/O and -15 for unreadable JSON.
     */
    public int RequestClearModuleException(String tag, long module_id,int ex_code)
    {
        CloseableHttpResponse httpResponse;
        int errnum;
        String mUrlString;
        HttpPost mRequest;
        HttpEntity mEntity;
        String mJsonResult;
        JSONObject mJsonObject;
        String jsonResult="";
        int retry_count;
        retry_count = 3;
        do {
        mUrlString = getUserSysUrl() + "/camera_control/" + tag + "/clear_module_exception";
        // jsonResult collects the URL, form and response of every pass. It is logged once, and
        // only when the final code is non-zero.
        jsonResult += mUrlString;
        
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException urlstring " + mUrlString);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException module_id " + module_id);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException ex_code " + ex_code);
        
        mRequest = new HttpPost(mUrlString);
        mRequest.addHeader("Cookie", "HttpOnly");

        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        // A fresh timestamp on each pass means the signature is recomputed for every attempt.
        Date timeStamp = new Date();
        
        urlParameters.add(new BasicNameValuePair("timestamp", Long.toString(timeStamp.getTime())));
        urlParameters.add(new BasicNameValuePair("module_id", Long.toString(module_id)));
        urlParameters.add(new BasicNameValuePair("ex_code", Integer.toString(ex_code)));
        // the numeric sum of ex_code and module_id is signed, followed by the timestamp
        String sourceSign = ex_code + module_id + Long.toString(timeStamp.getTime());
        try
        {
        // Example: ex_code 3, module_id 40 and timestamp 1700000000000 sign "43" followed by the
        // timestamp, giving "431700000000000".
        String sourceMd5 = _compute_signature(sourceSign, this.mSecretKey.getBytes());
        
        urlParameters.add(new BasicNameValuePair("signature", sourceMd5));
        }
        catch (InvalidKeyException ex)
        {
            // Key and algorithm failures return at once, skipping the retry loop, the close and
            // the error log. mSecretKey must be non-null here, or getBytes throws.
            return -13;
        }
        catch (NoSuchAlgorithmException ex)
        {
            return -11;
        }
        httpResponse = null;
        mEntity = null;
        try
        {
          UrlEncodedFormEntity params = new UrlEncodedFormEntity(urlParameters,"UTF-8");
          jsonResult = jsonResult + "?" + EntityUtils.toString(params) + "\r\n";

          mRequest.setEntity(params);
        
          RequestConfig requestConfig = 
        		RequestConfig.custom()
        		  .setSocketTimeout(30000)
        		  .setConnectTimeout(10000)
        		  .setConnectionRequestTimeout(30000)
        		  .build();
        
          mRequest.setConfig(requestConfig);
 
          try {
              httpResponse = mHttpClient.execute(mRequest);
          }
          catch (IOException ex)
          {
            ValtaBexApplication.MyLog("e", "myu", "retry Request");
            // The request is resent once at once on an I/O failure. A second failure reaches the
            // outer catch as -14, which the loop may retry again.
            httpResponse = mHttpClient.execute(mRequest);
          }
          if (200 == httpResponse.getStatusLine().getStatusCode())     
          {
            mEntity = httpResponse.getEntity();
            mJsonResult = EntityUtils.toString(mEntity);
            jsonResult += mJsonResult + "\r\n";

            ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException JsonResult " + mJsonResult);

            mJsonObject = new JSONObject(mJsonResult);
            // A body without an integer "result" throws and becomes -15, which is retried like a
            // transport failure.
            errnum = mJsonObject.getInt("result");
          }
          else
          {
            mEntity = httpResponse.getEntity();
            mJsonResult = EntityUtils.toString(mEntity);
            jsonResult += mJsonResult + "\r\n";

            ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException JsonResult " + mJsonResult);

        	errnum = -10;
          }
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
            errnum = -12;
        }
        catch (ClientProtocolException ex)
        {
            ex.printStackTrace();
            errnum = -10;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            errnum = -14;
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            errnum = -15;
        }
        finally
        {
            // Runs on every pass, also when execute threw and httpResponse is still null.
            close(mEntity,mRequest,httpResponse);
        }
    	// Each pass spends one count from 3. The codes -10, -14 and -15 retry while the count is 0
    	// or more, so up to four passes (3→2→1→0→-1). The listed server codes retry only while it
    	// is 2 or more, so two passes. After the decrement the count equals 3 only when a re-login
    	// has reset it.
    	retry_count--;
    	 _ProcessResult(errnum);
        if (errnum == -1113 || 
    		  errnum == -1114 || 
    		  errnum == -1116 || 
    		  errnum == -1117)
    	  {
    			 // An interrupt during the pause is swallowed and the re-login goes ahead.
    			 try {Thread.sleep(1000); } catch (Exception e) { }
    			 // A successful re-login sets the count back to 3, which forces another pass with
    			 // the full budget. If the login fails, the count stays as it is and the loop
    			 // condition decides.
    			 if (0 == RequestLogin(mUserID,mUserPass,mCountry))
    			 {
    				 retry_count = 3;
    			 }
    	  }    	
    } while ( (retry_count == 3) ||
    		(  (retry_count >=0) && (
    		   (errnum == -10) ||
    		   (errnum == -14) ||
    		   (errnum == -15))  ) ||
    	   	(  (retry_count >=2) && (
    	   	   (errnum == -1111) ||
    	   	   (errnum == -1112) ||
               (errnum == -1118) ||
               (errnum == -1120) ||
               (errnum == -1122) ||
               (errnum == -1123) ||
               (errnum == -1124) ||
               (errnum == -1127) ||
               (errnum == -1128) ||
               (errnum == -1132) ||
               (errnum == -1133) ||
               (errnum == -1141) ||
               (errnum == -1142) ||
               (errnum == -1146)
                 ))  );
        jsonResult = jsonResult + "error: " + errnum + "\r\n";
        if (errnum != 0) {
        	ValtaBexApplication.MyLogErrRsp(jsonResult);
        }
        return errnum;
  }

  /**
   * Sets the arm state of the camera named by tag to bEnableArm, sent as decimal text. Return
   * codes and retry rules are the same as in RequestClearModuleException.
   */
  public int RequestSetArmStatus(String tag, int bEnableArm)
  {
      CloseableHttpResponse httpResponse;
      int errnum;
      String mUrlString;
      HttpPost mRequest;
      HttpEntity mEntity;
      String mJsonResult;
      JSONObject mJsonObject;
      String jsonResult="";
      int retry_count;
      retry_count = 3;
      do {
      mUrlString = getUserSysUrl() + "/camera_control/" + tag + "/set_dev_arm_status";
      jsonResult += mUrlString;
      
      ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus urlstring " + mUrlString);
      ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus arm " + bEnableArm);
      
      mRequest = new HttpPost(mUrlString);
      mRequest.addHeader("Cookie", "HttpOnly");

      List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
      Date timeStamp = new Date();
      
      urlParameters.add(new BasicNameValuePair("timestamp", Long.toString(timeStamp.getTime())));
      urlParameters.add(new BasicNameValuePair("arm", Integer.toString(bEnableArm)));
      // This is plain string joining, not a sum: arm 1 and timestamp 1700000000000 sign
      // "11700000000000".
      String sourceSign = Integer.toString(bEnableArm)+Long.toString(timeStamp.getTime());
      try
      {
      String sourceMd5 = _compute_signature(sourceSign, this.mSecretKey.getBytes());
      
      urlParameters.add(new BasicNameValuePair("signature", sourceMd5));
      }
      catch (InvalidKeyException ex)
      {
          return -13;
      }
      catch (NoSuchAlgorithmException ex)
      {
          return -11;
      }
      httpResponse = null;
      mEntity = null;
      try
      {
        UrlEncodedFormEntity params = new UrlEncodedFormEntity(urlParameters,"UTF-8");
        jsonResult = jsonResult + "?" + EntityUtils.toString(params) + "\r\n";
        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus entity " + EntityUtils.toString(params));
      
        mRequest.setEntity(params);
      
        RequestConfig requestConfig = 
      		RequestConfig.custom()
      		  .setSocketTimeout(30000)
      		  .setConnectTimeout(10000)
      		  .setConnectionRequestTimeout(30000)
      		  .build();
      
        mRequest.setConfig(requestConfig);
 
        try {
            httpResponse = mHttpClient.execute(mRequest);
        }
        catch (IOException ex)
        {
          ValtaBexApplication.MyLog("e", "myu", "retry Request");
          httpResponse = mHttpClient.execute(mRequest);
        }
        if (200 == httpResponse.getStatusLine().getStatusCode())     
        {
          mEntity = httpResponse.getEntity();
          mJsonResult = EntityUtils.toString(mEntity);
          jsonResult += mJsonResult + "\r\n";

          ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus JsonResult " + mJsonResult);

          mJsonObject = new JSONObject(mJsonResult);
          errnum = mJsonObject.getInt("result");
        }
        else
        {
          mEntity = httpResponse.getEntity();
          mJsonResult = EntityUtils.toString(mEntity);
          jsonResult += mJsonResult + "\r\n";

          ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus JsonResult " + mJsonResult);

        	errnum = -10;
        }
      }
      catch (UnsupportedEncodingException ex)
      {
          ex.printStackTrace();
          errnum = -12;
      }
      catch (ClientProtocolException ex)
      {
          ex.printStackTrace();
          errnum = -10;
      }
      catch (IOException ex)
      {
          ex.printStackTrace();
          errnum = -14;
      }
      catch (JSONException ex)
      {
          ex.printStackTrace();
          errnum = -15;
      }
      finally
      {
          close(mEntity,mRequest,httpResponse);
      }
  	retry_count--;
  	 _ProcessResult(errnum);
      if (errnum == -1113 || 
  		  errnum == -1114 || 
  		  errnum == -1116 || 
  		  errnum == -1117)
  	  {
  			 try {Thread.sleep(1000); } catch (Exception e) { }
  			 if (0 == RequestLogin(mUserID,mUserPass,mCountry))
  			 {
  				 retry_count = 3;
  			 }
  	  }    	
  } while ( (retry_count == 3) ||
  		(  (retry_count >=0) && (
  		   (errnum == -10) ||
  		   (errnum == -14) ||
  		   (errnum == -15))  ) ||
  	   	(  (retry_count >=2) && (
  	   	   (errnum == -1111) ||
  	   	   (errnum == -1112) ||
             (errnum == -1118) ||
             (errnum == -1120) ||
             (errnum == -1122) ||
             (errnum == -1123) ||
             (errnum == -1124) ||
             (errnum == -1127) ||
             (errnum == -1128) ||
             (errnum == -1132) ||
             (errnum == -1133) ||
             (errnum == -1141) ||
             (errnum == -1142) ||
             (errnum == -1146)
               ))  );
      jsonResult = jsonResult + "error: " + errnum + "\r\n";
      if (errnum != 0) {
      	ValtaBexApplication.MyLogErrRsp(jsonResult);
      }
      return errnum;
}

}
