package com.ralnoria.cam_ctrl;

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

/**
 * Every Request method returns the server's "result" value, or a local code: -10 non-200 status or
 * protocol error, -11 no signing algorithm, -12 form encoding failed, -13 key rejected, -14 I/O
 * failure, -15 unparseable JSON or missing field.
 */
public class CameraCtrlClient
{
	private String mSecretKey;
	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;
	private String mCountry;

	public int RequestSetVideoCodeFormat(String devid,int format)
	{
		int retry_count = 3;
		int retInt = 0;
		
		// The first pass always runs (retry_count == 3). After that, -10/-14/-15 repeat while the
		// count is at least 0, so up to four attempts in all. The listed server codes repeat while
		// it is at least 2, so two attempts. Any other result ends the loop.
		while(retry_count == 3||(retry_count >= 0 && ((retInt==-10)||(retInt==-14)||(retInt==-15)))||(retry_count >= 2 && ((retInt==-1111)||(retInt==-1112)||(retInt==-1118)||(retInt==-1120)||(retInt==-1122)||(retInt==-1123)||(retInt==-1124)||(retInt==-1127)||(retInt==-1128)||(retInt==-1132)||(retInt==-1133)||(retInt==-1141)||(retInt==-1142)||(retInt==-1146))))
		{
			String stringURL = getUserSysUrl()+"/camera_control/"+devid+"/set_video_code_format";
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetVideoCodeFormat urlstring "+stringURL);
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetVideoCodeFormat dev_id "+devid);
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetVideoCodeFormat format "+format);

			HttpPost httpRequest = new HttpPost(stringURL);
			httpRequest.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			params.add(new BasicNameValuePair("dev_id", devid));
			
			params.add(new BasicNameValuePair("format", Integer.toString(format)));

			// The signed string is dev_id + format + timestamp, with no separators. Both timestamp
			// uses read the same Date, so the signature matches the sent field. Example: "cam1",
			// 2, 5000 gives "cam125000". mSecretKey must be set before the call, and getBytes()
			// uses the platform default charset.
			String buff_for_ss = devid+format+Long.toString(date.getTime());

			String signature = "0";
			try 
			{
				signature = this._compute_signature(buff_for_ss, mSecretKey.getBytes());
			} 
			catch (InvalidKeyException e1) 
			{
				// These return before any request is sent, so there is nothing to close and no
				// retry.
				return -13;
			} 
			catch (NoSuchAlgorithmException e1) 
			{
				return -11;
			}
			params.add(new BasicNameValuePair("signature", signature));
			
			HttpEntity entity = null;
			CloseableHttpResponse response1 = null;
			try 
			{
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				RequestConfig.Builder builder = RequestConfig.custom();
				builder.setSocketTimeout(30000);
		        builder.setConnectTimeout(10000);
		        builder.setConnectionRequestTimeout(30000);
		        httpRequest.setConfig(builder.build());
		        try 
		        {
					// One immediate re-send on an I/O failure, including ClientProtocolException
					// as its subclass. If the second send fails, the outer catches report it.
					response1 = mHttpClient.execute(httpRequest);
				} 
		        catch (IOException e) 
		        {
		        	ValtaBexApplication.MyLog("e","myu", "retry Request");
		        	response1 = mHttpClient.execute(httpRequest);
				}
				// A non-200 body is only logged. It maps to the retryable -10.
				if(200 != response1.getStatusLine().getStatusCode())
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
		            ValtaBexApplication.MyLog("mlog","myu", "RequestSetVideoCodeFormat JsonResult "+JsonResult);
					retInt = -10;
				}
				else
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
		            ValtaBexApplication.MyLog("mlog","myu", "RequestSetVideoCodeFormat JsonResult "+JsonResult);
					JSONObject jsonobjectRoot = null;
					jsonobjectRoot = new JSONObject(JsonResult);
		   
					// A 200 reply with no integer "result" throws JSONException and becomes the
					// retryable -15.
					retInt = jsonobjectRoot.getInt("result");
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				retInt = -12;
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				retInt = -10;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				retInt = -14;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				retInt = -15;
			} 
			finally 
			{
				// entity and response1 may still be null here if sending or encoding failed.
				close(entity,httpRequest,response1);
			}

			_ProcessResult(retInt);
			retry_count--;
			// session expired: log in again and restart the retry budget
			if((retInt==-1113)||(retInt==-1114)||(retInt==-1116)||(retInt==-1117))
			{
				try 
				{
					// An interrupted pause is ignored, and the login still runs.
					Thread.sleep(1000);
				} 
				catch (Exception e) 
				{
					
				}
				if(0 == this.RequestLogin(mUserID, mUserPass, mCountry))
				{
					retry_count = 3;
				}
			}
		}

		return retInt;
	}

	public int RequestDelLinkageConfigure(String devid,long linkIndex)
	{
		int retry_count = 3;
		int retInt = 0;
		
		while(retry_count == 3||(retry_count >= 0 && ((retInt==-10)||(retInt==-14)||(retInt==-15)))||(retry_count >= 2 && ((retInt==-1111)||(retInt==-1112)||(retInt==-1118)||(retInt==-1120)||(retInt==-1122)||(retInt==-1123)||(retInt==-1124)||(retInt==-1127)||(retInt==-1128)||(retInt==-1132)||(retInt==-1133)||(retInt==-1141)||(retInt==-1142)||(retInt==-1146))))
		{
			String stringURL = getUserSysUrl()+"/camera_control/delete_linkage_configure";
			ValtaBexApplication.MyLog("mlog","myu", "RequestDelLinkageConfigure urlstring "+stringURL);
			ValtaBexApplication.MyLog("mlog","myu", "RequestDelLinkageConfigure index "+linkIndex);

			HttpPost httpRequest = new HttpPost(stringURL);
			httpRequest.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			params.add(new BasicNameValuePair("dev_id", devid));
			params.add(new BasicNameValuePair("index", Long.toString(linkIndex)));

			// Signed as dev_id + index + timestamp. For example, "cam1", 7, 5000 gives
			// "cam175000".
			String buff_for_ss = devid+linkIndex+Long.toString(date.getTime());

			String signature = "0";
			try
			{
				signature = this._compute_signature(buff_for_ss, mSecretKey.getBytes());
			}
			catch (InvalidKeyException e1)
			{
				return -13;
			}
			catch (NoSuchAlgorithmException e1)
			{
				return -11;
			}
			params.add(new BasicNameValuePair("signature", signature));

			HttpEntity entity = null;
			CloseableHttpResponse response1 = null;
			try
			{
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				RequestConfig.Builder builder = RequestConfig.custom();
				builder.setSocketTimeout(30000);
				builder.setConnectTimeout(10000);
				builder.setConnectionRequestTimeout(30000);
				httpRequest.setConfig(builder.build());
				try
				{
					response1 = mHttpClient.execute(httpRequest);
				}
				catch (IOException e)
				{
					ValtaBexApplication.MyLog("e","myu", "retry Request");
					response1 = mHttpClient.execute(httpRequest);
				}
				if(200 != response1.getStatusLine().getStatusCode())
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelLinkageConfigure JsonResult "+JsonResult);
					retInt = -10;
				}
				else
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog","myu", "RequestDelLinkageConfigure JsonResult "+JsonResult);
					JSONObject jsonobjectRoot = null;
					jsonobjectRoot = new JSONObject(JsonResult);

					retInt = jsonobjectRoot.getInt("result");
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				retInt = -12;
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				retInt = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				retInt = -14;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				retInt = -15;
			}
			finally
			{
				close(entity,httpRequest,response1);
			}

			_ProcessResult(retInt);
			retry_count--;
			// session expired: log in again and restart the retry budget
			if((retInt==-1113)||(retInt==-1114)||(retInt==-1116)||(retInt==-1117))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{

				}
				if(0 == this.RequestLogin(mUserID, mUserPass, mCountry))
				{
					retry_count = 3;
				}
			}
		}

		return retInt;
	}

	public int RequestGetISPInfo(String ispid,List<String> ispName)
	{
		int retry_count = 3;
		int retInt = 0;
		
		while(retry_count == 3||(retry_count >= 0 && ((retInt==-10)||(retInt==-14)||(retInt==-15)))||(retry_count >= 2 && ((retInt==-1111)||(retInt==-1112)||(retInt==-1118)||(retInt==-1120)||(retInt==-1122)||(retInt==-1123)||(retInt==-1124)||(retInt==-1127)||(retInt==-1128)||(retInt==-1132)||(retInt==-1133)||(retInt==-1141)||(retInt==-1142)||(retInt==-1146))))
		{
			// This GET sends no parameters. ispid is only logged here and matched locally against
			// the returned list.
			String stringURL = getUserSysUrl()+"/get_isp_info";
			ValtaBexApplication.MyLog("mlog","myu", "RequestGetISPInfo urlstring "+stringURL+"?isp_id="+ispid);

			HttpGet httpRequest = new HttpGet(stringURL);
			httpRequest.addHeader("Cookie", "HttpOnly");
			
			HttpEntity entity = null;
			CloseableHttpResponse response1 = null;
			try 
			{
				RequestConfig.Builder builder = RequestConfig.custom();
				builder.setSocketTimeout(30000);
		        builder.setConnectTimeout(10000);
		        builder.setConnectionRequestTimeout(30000);
		        httpRequest.setConfig(builder.build());
		        // Unlike the POST methods, there is no inner re-send. An I/O failure goes straight
		        // to -14, and the outer loop retries it.
		        response1 = mHttpClient.execute(httpRequest);
				if(200 != response1.getStatusLine().getStatusCode())
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
		            ValtaBexApplication.MyLog("mlog","myu", "RequestGetISPInfo JsonResult "+JsonResult);
					retInt = -10;
				}
				else
				{
					entity = response1.getEntity();
					String JsonResult = EntityUtils.toString(entity);
		            ValtaBexApplication.MyLog("mlog","myu", "RequestGetISPInfo JsonResult "+JsonResult);
					JSONObject jsonobjectRoot = null;
					jsonobjectRoot = new JSONObject(JsonResult);
		   
					retInt = jsonobjectRoot.getInt("result");
					// A result of 0 with no matching isp_id leaves ispName unchanged. Callers must
					// check its size as well as the return value.
					if(retInt == 0)
					{
						JSONArray ispList;
						JSONObject ispData;
						ispList = jsonobjectRoot.getJSONArray("isp_list");
						for(int i=0;i<ispList.length();i++)
						{
							ispData = ispList.getJSONObject(i);
							if(ispData.getString("isp_id").equals(ispid))
							{
								String nameData = ispData.getString("isp_name");
								JSONObject jsonName = null;
								// isp_name holds a JSON text, which is parsed again. Both "zh" and
								// "en" must be present, or the call yields -15 with nothing added.
								jsonName = new JSONObject(nameData);
								String tempzh = jsonName.getString("zh");
								String tempen = jsonName.getString("en");
								// ispName must not be null. It receives two entries, Chinese name
								// first and then English.
								ispName.add(tempzh);
								ispName.add(tempen);

								ValtaBexApplication.MyLog("mlog","myu", "RequestGetISPInfo stringISPName  "+tempzh+" "+tempen);
								break;
							}
						}
					}
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				retInt = -12;
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				retInt = -10;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				retInt = -14;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				retInt = -15;
			} 
			finally 
			{
				close(entity,httpRequest,response1);
			}

			_ProcessResult(retInt);
			retry_count--;
			// session expired: log in again and restart the retry budget
			if((retInt==-1113)||(retInt==-1114)||(retInt==-1116)||(retInt==-1117))
			{
				try 
				{
					Thread.sleep(1000);
				} 
				catch (Exception e) 
				{
					
				}
				if(0 == this.RequestLogin(mUserID, mUserPass, mCountry))
				{
					retry_count = 3;
				}
			}
		}

		return retInt;
	}
}
