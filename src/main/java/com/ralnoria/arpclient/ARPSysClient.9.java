/*
 * Downloads alarm recordings from a cloud service over HTTP GET, using one shared HTTP client and
 * secret key. RequestDownloadAlarmFileNew signs the device, module, alarm time, record type and
 * current time, asks the user-system endpoint for a download address, and reads the JSON result.
 * On result 0 with an address, it passes that address to RequestDownloadUrl, which streams the
 * body to the save path. Both methods return 0 or a negative code, and retry on -10, -14 and
 * -1041. When the final code is not 0, they send the collected URLs and response text to the error
 * log.
 */
package com.ralnoria.arpclient;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient {

	/**
	 * Shared by both request methods; every attempt runs through its execute call, and close
	 * releases the response afterwards.
	 */
	private MyCloseableHttpClient mHttpClient;
	
	/**
	 * Its bytes sign each alarm request; if it is null, getBytes throws inside the signing try and
	 * the method returns -13.
	 */
	private String mSecretKey;
	
	/*	下载链接请求
		以GET方式请求下载链接，并把返回内容保存到文件
	*/
	public int RequestDownloadUrl(String FileUrl ,String SavePath)
	{
		int ret_code = -1;	
		// Decremented after each attempt while the loop runs on at 0 or above, so 2 allows three
		// attempts: 2→1, 1→0, 0→-1 stops.
		int a_retry = 2;
		HttpGet get;
		
		// Collects the URL and any non-200 body across all attempts; it reaches the error log only
		// if the final code is not 0.
		String log4server_fmt = "";
		
		do
		{	
			// Reset on each pass so the finally block never closes an entity or response left over
			// from an earlier attempt.
			HttpEntity http_entity = null;
			CloseableHttpResponse response = null;
			log4server_fmt += FileUrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl urlstring " + FileUrl );
			get = new HttpGet(FileUrl);					
			get.addHeader("Cookie","HttpOnly");
			//设置超时
			
			try
			{
				get.setConfig(RequestConfig.custom().setSocketTimeout(30*1000).setConnectTimeout(10*1000).setConnectionRequestTimeout(30*1000).build());
				response = mHttpClient.execute(get);
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
	
				Header[] allHeader = response.getAllHeaders();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader" + allHeader );
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader.length" + allHeader.length );
                
				// Stays 0 unless a header name contains X-LC-RESULT; if several do, the last one
				// wins.
				int ntempResultCode = 0;
				
				for ( int i = 0; i < allHeader.length; i ++ )
				{
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl header " + i + " "  + allHeader[i].getName() + ":" +  allHeader[i].getValue() );
					//X-LC-RESULT
					if ( allHeader[i].getName().contains("X-LC-RESULT"))
					{						
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()) );
						ntempResultCode = Integer.valueOf( allHeader[i].getValue() );
					}
				}
				
				// A 200 status alone is not success: a nonzero X-LC-RESULT overrides it and no
				// file is written.
				if(200 == response.getStatusLine().getStatusCode())
				{
					//200 已经成功了，看result
					if ( ntempResultCode != 0 )
					{
						//200成功了，但是result出错，以返回的错误码为准
						ret_code = ntempResultCode;
					}
					else
					{
						http_entity = response.getEntity();			
						//将流转成文件 
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl http_entity.getContentLength() " + http_entity.getContentLength() );
						
						InputStream in = http_entity.getContent();
		    			
		    			// false truncates the file, so a retried download starts the file from
		    			// zero instead of appending.
		    			FileOutputStream out = new FileOutputStream(SavePath,false);
		    			
		    			byte buffer[] = new byte[1024];
		    			
		    			int totalread = 0;
		    			int ntempread = -1;
		    			// Copies at most 1024 bytes per read until read returns -1, adding each
		    			// chunk to totalread.
		    			while (true)
		    			{
		    				ntempread = in.read(buffer);
		    				if ( ntempread != -1)
		    				{
		    					out.write(buffer, 0, ntempread);
		    					totalread += ntempread ;
		    					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl totalRead " + totalread );
		    				}else
		    				{
		    					
		    					break;
		    				}
		    			}
		    			
		    			in.close();
		    			out.close();
		    			
		    			// Set only after the whole body is written and both streams are closed.
		    			ret_code = 0;
					}
				}
				else
				{
					//不是200
					if ( ntempResultCode != 0 )
					{
						//不是200，以前面返回的错误码为准
						ret_code = ntempResultCode;
						http_entity = response.getEntity();
					}
					else
					{
						// With no result header, any non-200 status becomes -10, which the loop
						// retries at once.
						ret_code = -10;
						http_entity = response.getEntity();
					}	
					
		 			// The error body is read in both non-200 branches and appended to the log text
		 			// for this attempt.
		 			String JsonResult = EntityUtils.toString(http_entity);
		 			
		 			log4server_fmt = log4server_fmt + JsonResult;
		 			log4server_fmt = log4server_fmt + "\r\n";
		 			
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult.length() " + JsonResult.length() );
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult " + JsonResult);
				}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();		
			ret_code = -12;
		} 
		catch (ClientProtocolException e)
		{			
			e.printStackTrace();
			ret_code = -10;			
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			// Any I/O failure, including opening or writing the save file, becomes -14 and is
			// retried.
			ret_code = -14;							
		}
		finally
		{
			//关闭连接
			
			close(http_entity,get,response);
		}
			
        // Called with every attempt's code, including codes that the loop will retry.
        _ProcessResult( ret_code );
        
        a_retry --;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re a  " + ret_code + " " + a_retry );
        
        //返回 -1041 时，等待10秒再重试
        if ( ret_code == -1041 )
        {	
			try
			{
				// Only -1041 waits 10 seconds before the next attempt; -10 and -14 go straight
				// back round.
				Thread.sleep( 10000 );
			}
			catch (Exception e)
			{
				
			}	
        }

      //网络错误、超时或返回 -1041 时重试，最多重试2次
		}while ( ( (ret_code == -10) || (ret_code == -14) || (ret_code == -1041) ) && ( a_retry >= 0 ) );	
		
		// The final code is appended once, after the last attempt.
		log4server_fmt = log4server_fmt + "error: " + ret_code + "\r\n";	
		
		if ( ret_code != 0 )
		{
			//记录错误信息
			ValtaBexApplication.MyLogErrRsp( log4server_fmt );
		}		
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re  " + ret_code );
		
		return ret_code;
	
	}
	
	/**
	 * Returns -13 or -11 straight away when signing fails, skipping retries and the error log.
	 * Otherwise it returns the final code of either the address request or the nested download.
	 */
	public int RequestDownloadAlarmFileNew(String strDeviceId,Long strModuleId,Date strAlarmDate,String strRecType,String SavePath)
	{
		int ret_code = -1;	
		int a_retry = 2;
		HttpGet get;
		
		String log4server_fmt = "";
		String urlstring = "";
		
		// Each pass rebuilds the URL, timestamp and signature, so a retry is signed with a fresh
		// time.
		do
		{	
			HttpEntity http_entity = null;
			CloseableHttpResponse response = null;
			//请求下载URL需要调用的接口
			//req_download_user_device_record
			urlstring = getUserSysUrl();
			urlstring +="/req_download_user_device_record";
			
			//把设备ID、模块ID、报警时间、录像类型和当前时间拼接成字符串
			//得到的字符串再用私钥生成签名
			
			Date now = new Date();
	        
	        // Times are whole seconds, from milliseconds divided by 1000 and truncated; e.g.
	        // device D1, module 5, alarm 1000, type R and now 2000 give D151000R2000. The same now
	        // value fills the timestamp parameter, so message and query always match.
	        String msg  =  strDeviceId + strModuleId + (strAlarmDate.getTime() / 1000) + strRecType + Long.toString( ( now.getTime() / 1000 ) ) ;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew msg " + msg);
	        
	        String sig = "";
	        
	        try {
				//使用私钥对消息签名
	        	sig = _compute_signature( msg , mSecretKey.getBytes());
			} catch (InvalidKeyException e) {

				return -13;

			} catch (NoSuchAlgorithmException e) {

				return -11;

			} catch (Exception e) {

				return -13;
			}
	        
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew sig " + sig);
			
	        // Only the signature is URL-encoded; the other values go into the query as they are.
	        try {
				//签名结果以url参数形式传送到服务器
	        	urlstring += "?alarm_time=" + Long.toString( strAlarmDate.getTime() / 1000 )
	        			+ "&device_id=" + strDeviceId
	        			+ "&module_id=" + strModuleId
	        			+ "&rec_type=" + strRecType
	        			+ "&timestamp=" + Long.toString( ( now.getTime() / 1000 ) )
	        			+ "&signature=" +  URLEncoder.encode(sig,"utf-8") ;
			} catch (Exception e1) {

			}
			
			log4server_fmt = log4server_fmt + urlstring;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew urlstring " + urlstring + " " + strDeviceId + " "  + strModuleId
					+ " " + strAlarmDate.toLocaleString() + " " + Long.toString(strAlarmDate.getTime()/1000) ); 
		
			get = new HttpGet(urlstring);					
			get.addHeader("Cookie","HttpOnly");
			//设置超时
			
			try
			{
				get.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 *1000).setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(get);
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
	    	    				
				// A 200 body here must be JSON; its result field becomes the return code.
				if(200 == response.getStatusLine().getStatusCode())
				{
					//获取返回的实体内容
 					http_entity = response.getEntity();
 					String JsonResult = EntityUtils.toString(http_entity);
 					
 					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length() );
 					
 					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
 					
 					JSONObject json = new JSONObject( JsonResult );				
 					ret_code = json.getInt("result");
 				
 					if(ret_code == 0 )
 					{
 						//再根据返回的下载地址，再去请求下载

 						//取下载地址
 						String downloadurl = json.getString("download_url");
 						if ( downloadurl.length() > 0 )
 						{
 							//等待2秒再请求下载
 							try
 							{
 								Thread.sleep( 2000 );
 							}
 							catch (Exception e)
 							{
 								
 							}
 							// The nested call makes its own up to three attempts and logs its own
 							// errors. Its code becomes this method's, so -10, -14 or -1041 from it
 							// also makes this loop request a fresh, re-signed address.
 							ret_code = RequestDownloadUrl( downloadurl , SavePath );
 						}
 					}
				}
				else
				{
					http_entity = response.getEntity();
		 			String JsonResult = EntityUtils.toString(http_entity);
		 			
		 			log4server_fmt = log4server_fmt + JsonResult;
		 			log4server_fmt = log4server_fmt + "\r\n";
		 			
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length() );
	 				
	 				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
	 				
	 				// Any non-200 status here is -10 and retried; unlike RequestDownloadUrl, no
	 				// result header is read.
	 				ret_code = -10;
				}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();		
			ret_code = -12;
		} 
		catch (ClientProtocolException e)
		{			
			e.printStackTrace();
			ret_code = -10;			
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
			ret_code = -14;							
		}
		catch ( JSONException e)
		{
			e.printStackTrace();
			// Bad JSON or a missing field gives -15, which ends the loop without retry.
			ret_code = -15;
		}
		finally
		{
			//关闭连接
			
			close(http_entity,get,response);
		}

        _ProcessResult( ret_code );
        
        a_retry --;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re a  " + ret_code + " " + a_retry );
        
        //返回 -1041 时，等待10秒再重试
        if ( ret_code == -1041 )
        {	
			try
			{
				Thread.sleep( 10000 );
			}
			catch (Exception e)
			{
				
			}	
        }

      //网络错误、超时或返回 -1041 时重试，最多重试2次
		}while ( ( (ret_code == -10) || (ret_code == -14) || (ret_code == -1041) ) && ( a_retry >= 0 ) );	
		
		// Signing failures returned earlier, so they never reach this log.
		log4server_fmt = log4server_fmt + "error: " + ret_code + "\r\n";	
		
		if ( ret_code != 0 )
		{
			//记录错误信息
			ValtaBexApplication.MyLogErrRsp( log4server_fmt );
		}		
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re  " + ret_code );
		
		return  ret_code;		
	}
	
}
