package com.ralnoria.arpclient;

import android.util.Base64;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.util.EntityUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARPSysClient
{
	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String[] mARPSysUrl;
	private int mUserUrlIndex;

	public int QueryDeviceAlarmTask2(String device_id, Long event_id, Integer channel_id, Date task_time,
			List<device_alarm_task> device_alarm_task_list_simple) {
		int resultCode = -10;
		String logstr = "";
		for (int i = 1; i >= 0; i--) {
			Integer result = 0;
			HttpEntity httpEntity = null;
			HttpRequestBase request = null;
			CloseableHttpResponse response = null;
			String urlString = getUserSysUrl() + "/get_alarm_detail" + "?user_id=" + mUserID + "&device_id="
					+ device_id;
			if (event_id != null) {
				urlString = urlString + "&module_id=" + event_id;
			}
			if (channel_id != null) {
				urlString = urlString + "&channel_id=" + channel_id;
			}
			urlString = urlString + "&alarm_time=" + task_time.getTime() / 1000; // 用户的时间 精确到秒
			ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 urlstring " + urlString);
			logstr += urlString;
			request = new HttpGet(urlString);

			try {
				request.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 * 1000)
						.setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode) {
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + jsonStr);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + statusCode);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + jsonStr);
					result = -10;
				} else {
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr);

					result = jsonObject.getInt("result");
					if(result == 0)
					{
						JSONObject tmpjjj;
						JSONArray alarmlist = jsonObject.getJSONArray("alarm_task_list_simple");
						for (int ii = 0; ii < alarmlist.length(); ii++)
						{
							tmpjjj = alarmlist.getJSONObject(ii);
							device_alarm_task info = new device_alarm_task();
							info.task_id = tmpjjj.getInt("task_id");
							info.task_status = tmpjjj.getInt("task_status");
							info.task_time = new Date(tmpjjj.getLong("task_time"));
							info.device_id = tmpjjj.getString("device_id");
							info.module_id = tmpjjj.getLong("module_id");
							info.user_cancel_flag = tmpjjj.getInt("user_cancel_flag");
							ValtaBexApplication.MyLog("e", "myu", "QueryDeviceAlarmTask info.task_id info.task_time info.device_id info.module_id " + info.task_id + " "+ info.task_time+ " " + info.device_id+ " " + info.module_id);
							device_alarm_task_list_simple.add(info);
						}
						
					}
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
			} finally {
				close(httpEntity, request, response);
			}

			_ProcessResult(result);
			// only retry on -10 and -14
			if (result != -10 && result != -14) {
				resultCode = result;
				break;
			}
			resultCode = result;
		}

		if (0 != resultCode) {
			logstr += "error: " + resultCode + "\r\n";
			ValtaBexApplication.MyLogErrRsp(logstr);
		}
		return resultCode;
	}
	
	public int QueryDeviceAuthorization(final String device_id, final int package_type, final List<user_device_authorization> user_device_authorization_list)
	{

		int resultCode = -10;

		String logstr = "";
		for (int i = 1; i >= 0; i--)
		{
			Integer result = 0;
			HttpEntity httpEntity = null;
			HttpRequestBase request = null;
			CloseableHttpResponse response = null;
			String urlString = getUserSysUrl() + "/query_device_video_authorization" + "?device_id=" + device_id + "&company_id="+package_type;
			logstr += urlString;
			ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization urlstring "+urlString);
			request = new HttpGet(urlString);
			request.addHeader("Cookie", "HttpOnly");
			
			try
			{
				request.setConfig(RequestConfig.custom().setSocketTimeout(30 * 1000).setConnectTimeout(10 * 1000).setConnectionRequestTimeout(30 * 1000).build());
				response = mHttpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode)
				{
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					result = -10;
				}
				else
				{
					httpEntity = response.getEntity();
					String jsonStr = EntityUtils.toString(httpEntity);
					logstr += jsonStr + "\r\n";
					JSONObject jsonObject = new JSONObject(jsonStr);
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization jsonObject " + jsonObject);
					result = jsonObject.getInt("result");
					if(result == 0)
					{
						JSONObject tmpArray;
						JSONArray userdevice = jsonObject.getJSONArray("user_device_authorization");
						for (int ii=0; ii<userdevice.length(); ++ii) {
							tmpArray = userdevice.getJSONObject(ii);
							user_device_authorization udinfo = new user_device_authorization();
							udinfo.setCompany_id(tmpArray.getInt("company_id"));
							udinfo.setCompany_name(tmpArray.getString("company_name"));
							udinfo.setDevice_id(tmpArray.getString("device_id"));
							udinfo.setEvent_id(tmpArray.getString("event_id"));
							udinfo.setShare_constraint(tmpArray.getString("share_constraint"));
							user_device_authorization_list.add(udinfo);									
						}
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
			finally
			{
				close(httpEntity, request, response);
			}
			_ProcessResult(result);
			// only retry on -10 and -14
			if (result != -10 && result != -14)
			{
				resultCode = result;
				break;
			}
			resultCode = result;
		}

		if (0 != resultCode)
		{
			logstr += "error: " + resultCode + "\r\n";
			ValtaBexApplication.MyLogErrRsp(logstr);
		}
		return resultCode;	
	}
	
		

	public String getUserSysUrl()
	{
		return "http://" + mARPSysUrl[mUserUrlIndex] + ":8080/ARPForRalnoRiaUser";
	}
	
	public String getUserSysUrl4Https()
	{
		return "https://" + mARPSysUrl[mUserUrlIndex] + ":443/ARPForRalnoRiaUser";
	}

	private void _ProcessResult(int resultCode)
	{
		if (resultCode == -14)
		{
			//调换主备
			mUserUrlIndex = 0 == mUserUrlIndex ? 1 : 0;
		}
	}

	private String _compute_signature(String base_str, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] rawHmac = hash_hmac("HmacSHA1", base_str, key);
		return new String(Base64.encode(rawHmac, Base64.NO_WRAP));
	}

	private byte[] hash_hmac(String algo, final String message, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac sha1_HMAC = Mac.getInstance(algo);
		SecretKeySpec secret_key = new SecretKeySpec(key, algo);
		sha1_HMAC.init(secret_key);
		return sha1_HMAC.doFinal(message.getBytes());
	}

	private String compute_pass_secret(String in_password) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		if (null == in_password)
		{
			in_password = "";
		}
		md.update(in_password.getBytes("utf-8"));
		byte[] digest = md.digest();
		String passSecret = new String(Base64.encode(digest, Base64.DEFAULT));
		return passSecret;
	}

	private void close(HttpEntity httpEntity, HttpRequestBase request, CloseableHttpResponse response)
	{
		if (request != null)
		{
			request.releaseConnection();
		}
		try
		{
			if (null != httpEntity)
			{
				httpEntity.getContent().close();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if (response != null)
			{
				response.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
