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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class doorbellclient {
	private MyHttpClient mHttpClient;
	private HttpRequestBase mCurrentRequest;
	
	public int RequestRecvRing(String user_id, String device_token, String terminal_key, String device_id, String ring_event_id) {
		String ret = "";
		int re = -1;
		
		int loc_top = 3;
		do {
			String urlstring = this.getSysUrl()+"/user_recv_door_bell_ring";

			ret += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestRecvRing urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("terminal_key", terminal_key));
			params.add(new BasicNameValuePair("ring_event_id", ring_event_id));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
			
			
			// compile signature
			String msg = user_id + terminal_key + device_id+ring_event_id+String.valueOf(new Date().getTime() / 1000);
			String key =null;
			try {
				key = compute_pass_secret(device_token);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				key = null;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				key = null;
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestRecvRing key.length " + key.length());
			
			if(ValtaBexApplication.isPhoneSMSLogin==1)
			{
				if(ValtaBexApplication.lc_sess_key_login_auto.length()>0)
					key = ValtaBexApplication.lc_sess_key_login_auto +"\n"; 
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestRecvRing key.length " + key.length());

			byte[] result = null;
			try {
				result = hash_hmac("HmacSHA1",msg, key);
			} catch (Exception e) {
				result = null;
			}
			String encoded = new String(Base64.encode(result, 2));
			params.add(new BasicNameValuePair("signature", encoded));

			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				ret += "?" + EntityUtils.toString(httpentity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestRecvRing entity " + EntityUtils.toString(httpentity));

				request.setEntity(httpentity);
				
				BasicHttpParams httpParams = new BasicHttpParams();   
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);     
				HttpConnectionParams.setSoTimeout(httpParams,  30000);
				request.setParams(httpParams);
				
				HttpResponse httpresponse = null;
				mCurrentRequest = request;
				try
				{
					httpresponse = mHttpClient.MyExecute(request);
				}
				catch(IOException ex)
				{
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpresponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestRecvRing JsonResult " + response);
					JSONObject jsonObj = new JSONObject(response);
					int result_sub = jsonObj.getInt("result");
					re = result_sub;
				} else {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestRecvRing JsonResult " + response);
					re = -10;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestRecvRing re " + re);
			this._ProcessResult(re);
			
			loc_top--;
			
			if(loc_top==3)
			{
				continue;
			}
			
			if(loc_top>=0&&(re==-10||re==-14||re==-15))
			{
				continue;
			}
				
			if(loc_top>=2&&
					(re==-102||re==-105||re==-106||
					re==-107||re==-116||
					re==-118||re==-121||
					re==-123||re==-124||
					re==-125||re==-128||
					re==-130||re==-131||
					re==-132||re==-137))
			{
				continue;
			}
			
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
	
	public int RequestDelRoomUser(String reserved, String sess_key, String device_id, String sub_id, String user_id ) {
		String ret = "";
		int re = -1;
		
		int loc_top = 3;
		do {
			String urlstring = this.getSysUrl()+"/del_door_bell_sub_id_user";

			ret += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomUser urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("sub_id", sub_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
			
			String.valueOf(new Date().getTime() / 1000);
			
			
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				ret += "?" + EntityUtils.toString(httpentity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestDelRoomUser entity " + EntityUtils.toString(httpentity));

				request.setEntity(httpentity);
				
				BasicHttpParams httpParams = new BasicHttpParams();   
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);     
				HttpConnectionParams.setSoTimeout(httpParams,  30000);
				request.setParams(httpParams);
				
				HttpResponse httpresponse = null;
				mCurrentRequest = request;
				try
				{
					httpresponse = mHttpClient.MyExecute(request);
				}
				catch(IOException ex)
				{
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpresponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDelRoomUser JsonResult " + response);
					JSONObject jsonObj = new JSONObject(response);
					int result_sub = jsonObj.getInt("result");
					re = result_sub;
				} else {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDelRoomUser JsonResult " + response);
					re = -10;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomUser re " + re);
			this._ProcessResult(re);
			
			loc_top--;
			
			if(loc_top==3)
			{
				continue;
			}
			
			if(loc_top>=0&&(re==-10||re==-14||re==-15))
			{
				continue;
			}
				
			if(loc_top>=2&&
					(re==-102||re==-105||re==-106||
					re==-107||re==-116||
					re==-118||re==-121||
					re==-123||re==-124||
					re==-125||re==-128||
					re==-130||re==-131||
					re==-132||re==-137))
			{
				continue;
			}
			
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
	
	
	public int RequestDelRoomCard(String reserved, String sess_key, String device_id, String sub_id, String user_card_id ) {
		String ret = "";
		int re = -1;
		
		int loc_top = 3;
		do {
			String urlstring = this.getSysUrl()+"/del_ldoor_bell_sub_id_scard";

			ret += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomCard urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("sub_id", sub_id));
			params.add(new BasicNameValuePair("card_id", user_card_id));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
			
			// compile signature
			String msg = device_id + sub_id + user_card_id + String.valueOf(new Date().getTime() / 1000);
			String key =null;
			try {
				key = compute_pass_secret(sess_key);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				key = null;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				key = null;
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomCard key.length " + key.length());
			
			if(ValtaBexApplication.isPhoneSMSLogin==1)
			{
				key = ValtaBexApplication.lc_sess_key_login_auto +"\n"; 
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomCard key.length " + key.length());

			byte[] result = null;
			try {
				result = hash_hmac("HmacSHA1",msg, key);
			} catch (Exception e) {
				result = null;
			}
			String encoded = new String(Base64.encode(result, 2));
			params.add(new BasicNameValuePair("signature", encoded));

			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				ret += "?" + EntityUtils.toString(httpentity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestDelRoomCard entity " + EntityUtils.toString(httpentity));

				request.setEntity(httpentity);
				
				BasicHttpParams httpParams = new BasicHttpParams();   
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);     
				HttpConnectionParams.setSoTimeout(httpParams,  30000);
				request.setParams(httpParams);
				
				HttpResponse httpresponse = null;
				mCurrentRequest = request;
				try
				{
					httpresponse = mHttpClient.MyExecute(request);
				}
				catch(IOException ex)
				{
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpresponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDelRoomCard JsonResult " + response);
					JSONObject jsonObj = new JSONObject(response);
					int result_sub = jsonObj.getInt("result");
					re = result_sub;
				} else {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDelRoomCard JsonResult " + response);
					re = -10;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestDelRoomCard re " + re);
			this._ProcessResult(re);
			
			loc_top--;
			
			if(loc_top==3)
			{
				continue;
			}
			
			if(loc_top>=0&&(re==-10||re==-14||re==-15))
			{
				continue;
			}
				
			if(loc_top>=2&&
					(re==-102||re==-105||re==-106||
					re==-107||re==-116||
					re==-118||re==-121||
					re==-123||re==-124||
					re==-125||re==-128||
					re==-130||re==-131||
					re==-132||re==-137))
			{
				continue;
			}
			
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
	
	public int RequestAddRoomUser(String reserved, String sess_key, String device_id, String sub_id, String user_id ) {
		String ret = "";
		int re = -1;
		
		int loc_top = 3;
		do {
			String urlstring = this.getSysUrl()+"/add_door_bell_sub_id_user";

			ret += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestAddRoomUser urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("sub_id", sub_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
			
			String.valueOf(new Date().getTime() / 1000);
		
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				ret += "?" + EntityUtils.toString(httpentity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestAddRoomUser entity " + EntityUtils.toString(httpentity));

				request.setEntity(httpentity);
				
				BasicHttpParams httpParams = new BasicHttpParams();   
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);     
				HttpConnectionParams.setSoTimeout(httpParams,  30000);
				request.setParams(httpParams);
				
				HttpResponse httpresponse = null;
				mCurrentRequest = request;
				try
				{
					httpresponse = mHttpClient.MyExecute(request);
				}
				catch(IOException ex)
				{
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpresponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestAddRoom JsonResult " + response);
					JSONObject jsonObj = new JSONObject(response);
					int result_sub = jsonObj.getInt("result");
					re = result_sub;
				} else {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestAddRoomUser JsonResult " + response);
					re = -10;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestAddRoomUser re " + re);
			this._ProcessResult(re);
			
			loc_top--;
			
			if(loc_top==3)
			{
				continue;
			}
			
			if(loc_top>=0&&(re==-10||re==-14||re==-15))
			{
				continue;
			}
				
			if(loc_top>=2&&
					(re==-102||re==-105||re==-106||
					re==-107||re==-116||
					re==-118||re==-121||
					re==-123||re==-124||
					re==-125||re==-128||
					re==-130||re==-131||
					re==-132||re==-137))
			{
				continue;
			}
			
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
	
	public int RequestOpenDeviceAI(String user_id, String sess_key, String device_id) {
		String ret = "";
		int re = -1;
		
		int loc_top = 3;
		do {
			String urlstring = this.getSysUrlDevAI()+"/open_device_ai";

			ret += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestOpenDeviceAI urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
			
			// compile signature
			String msg = user_id + device_id + String.valueOf(new Date().getTime() / 1000);
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestOpenDeviceAI msg " + msg);

			String key =null;
			try {
				key = compute_pass_secret(sess_key);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				key = null;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				key = null;
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestOpenDeviceAI key.length " + key.length());
			
			if(ValtaBexApplication.isPhoneSMSLogin==1)
			{
				key = ValtaBexApplication.lc_sess_key_login_auto +"\n"; 
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestOpenDeviceAI key.length " + key.length());

			byte[] result = null;
			try {
				result = hash_hmac("HmacSHA1",msg, key);
			} catch (Exception e) {
				result = null;
			}
			String encoded = new String(Base64.encode(result, 2));
			params.add(new BasicNameValuePair("signature", encoded));

			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				ret += "?" + EntityUtils.toString(httpentity) + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestOpenDeviceAI entity " + EntityUtils.toString(httpentity));

				request.setEntity(httpentity);
				
				BasicHttpParams httpParams = new BasicHttpParams();   
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);     
				HttpConnectionParams.setSoTimeout(httpParams,  30000);
				request.setParams(httpParams);
				
				HttpResponse httpresponse = null;
				mCurrentRequest = request;
				try
				{
					httpresponse = mHttpClient.MyExecute(request);
				}
				catch(IOException ex)
				{
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpresponse = mHttpClient.MyExecute(request);
				}

				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestOpenDeviceAI JsonResult " + response);
					JSONObject jsonObj = new JSONObject(response);
					int result_sub = jsonObj.getInt("result");
					re = result_sub;
				} else {
					String response = EntityUtils.toString(httpresponse
							.getEntity());
					ret += response + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestOpenDeviceAI JsonResult " + response);
					re = -10;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestOpenDeviceAI re " + re);
			this._ProcessResult(re);
			
			loc_top--;
			
			if(loc_top==3)
			{
				continue;
			}
			
			if(loc_top>=0&&(re==-10||re==-14||re==-15))
			{
				continue;
			}
				
			if(loc_top>=2&&
					(re==-102||re==-105||re==-106||
					re==-107||re==-116||
					re==-118||re==-121||
					re==-123||re==-124||
					re==-125||re==-128||
					re==-130||re==-131||
					re==-132||re==-137))
			{
				continue;
			}
			
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
}
