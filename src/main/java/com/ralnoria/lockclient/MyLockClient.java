/*
 * Client of the lock/account server: logs the user in (password or auto token), hands out SSO
 * tickets for the other services, unbinds this phone, reads a car's GPS history, lists a camera's
 * 24-hour recordings and has the device upload one, and applies for a virtual gateway. Each
 * request is a form POST to getLockUrl() plus an action named after the method; the login
 * requests are signed with the password secret, the others with the session secret that the
 * login returned. Every method returns 0, the server's result, or a local code (-10 HTTP status
 * or protocol error, -11/-13 signing, -12 encoding, -14 I/O, -15 JSON); -10 and -14 are tried
 * once more, and -14 switches to the other server address.
 */
package com.ralnoria.lockclient;

import android.util.Base64;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.ralnoria.cam_ctrl.HttpClientHelper;
import my.fun.cam.liveview_0.Account24hRecordActivity.My24HRecord;
import my.fun.cam.liveview_0.Account24hRecordActivity.My24HRecordSTatus;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLockClient {

	// one GPS fix of a device; timestamp in seconds
	public static class MyGPSLocation {
		public String deviceID = "";
		public double latitude = 0;
		public double longitude = 0;
		public double speed = 0;
		public double direction = 0;
		public double angle = 0;
		public long timestamp = 0;
	}

	private static final String USER_LOGIN = "login";
	private static final String USER_LOGIN_AUTO = "login_auto";
	private static final String USER_GET_LOGIN_SSO = "get_login_sso";
	private static final String USER_UNBIND_TERMINAL = "user_unbind_terminal";
	private static final String USER_GET_DEV_GPS_HISTORY = "get_dev_gps_history";
	private static final String USER_GET_24H_RECORD_DATES = "get_24h_record_dates";
	private static final String USER_GET_24H_RECORD_LIST = "get_24h_record_list";
	private static final String USER_GET_24H_RECORD_DOWNLOAD_ENTRY_N = "get_24h_record_download_entry_n";
	private static final String USER_DEV_UPLOAD_24H_RECORD = "dev_upload_24h_record";
	private static final String USER_GET_24H_RECORD_UPLOAD_STATUS = "get_24h_record_upload_status";
	private static final String USER_APPLY_VGW = "apply_vgw";

	private final int MY_RETRY = 1;
	private final int HTTP_TIMEOUT = 30;	//30 seconds
	private final int _HTTP_CONNECT_TIMEOUT = 10;

	private MyCloseableHttpClient mHttpClient = null;
	private String[] mLockUrl = new String[2];
	private int mUrlIndex = 0;
	// null until a login succeeds
	private String mUserID = null;
	private String mSecretKey = "";

	public MyLockClient(String addr1, String addr2, InputStream p12File, String p12Password) throws Exception
	{
		mLockUrl[0] = addr1;
		mLockUrl[1] = addr2;

		mHttpClient = HttpClientHelper.CreateHttpClient(p12File, p12Password);
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
	}

	public boolean IsAuthencated()
	{
		return mUserID != null;
	}

	public String getLockUrl()
	{
		return "https://" + mLockUrl[mUrlIndex] + ":443/LockServer";
	}

	/**
	 * Password login: user_id, timestamp and signature = HMAC-SHA1(uid + timestamp) keyed with
	 * compute_pass_secret(password). On 0 the reply's secret_key and user_id are kept.
	 */
	public synchronized int RequestLogin(String uid, String upass)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", uid));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError;
		try {
			nError = _Request(USER_LOGIN, params, uid + ts, compute_pass_secret(upass), rsp);
			if (0 == nError) {
				mSecretKey = rsp[0].getString("secret_key");
				mUserID = rsp[0].getString("user_id");
			}
		} catch (NoSuchAlgorithmException e) {
			return -11;
		} catch (UnsupportedEncodingException e) {
			return -12;
		} catch (JSONException e) {
			nError = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin re " + nError);
		return nError;
	}

	/**
	 * Login with the saved auto token (phone/SMS accounts): signed like RequestLogin with the token
	 * in place of the password. On 0 it keeps the session, stores the reply's sess_key in
	 * ValtaBexApplication.lc_sess_key_login_auto (the key the other clients sign with in that mode)
	 * and adds each lock_key entry of the reply to outKeys as a map of its fields.
	 */
	public synchronized int RequestLoginAuto(String uid, String autoToken, ArrayList<HashMap<String, String>> outKeys)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", uid));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError;
		try {
			nError = _Request(USER_LOGIN_AUTO, params, uid + ts, compute_pass_secret(autoToken), rsp);
			if (0 == nError) {
				mSecretKey = rsp[0].getString("secret_key");
				mUserID = rsp[0].getString("user_id");
				ValtaBexApplication.lc_sess_key_login_auto = rsp[0].getString("sess_key");
				JSONArray keys = rsp[0].optJSONArray("lock_key");
				for (int i = 0; keys != null && i < keys.length(); i++) {
					JSONObject key = keys.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					Iterator<String> names = key.keys();
					while (names.hasNext()) {
						String name = names.next();
						map.put(name, key.getString(name));
					}
					outKeys.add(map);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			return -11;
		} catch (UnsupportedEncodingException e) {
			return -12;
		} catch (JSONException e) {
			nError = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLoginAuto re " + nError);
		return nError;
	}

	// an SSO ticket of the logged-in user for another service (UserSys, VisualDoorBell, ...)
	public int RequestGetLoginSSO(String uid, String service, ArrayList<String> outTicket)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", uid));
		params.add(new BasicNameValuePair("service", service));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_LOGIN_SSO, params, uid + service + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				outTicket.add(rsp[0].getString("service_ticket"));
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	// unbinds this phone (its terminal id) from the account, so it gets no more pushes
	public int RequestUserUnbindTerminal(String uid, String upass)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		String terminal = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", uid));
		params.add(new BasicNameValuePair("terminal_id", terminal));
		params.add(new BasicNameValuePair("timestamp", ts));
		return _Request(USER_UNBIND_TERMINAL, params, uid + terminal + ts, mSecretKey, new JSONObject[1]);
	}

	/**
	 * The GPS fixes of deviceID between start and end (sent in seconds), newest first; mode 1
	 * asks for the newest fix only, -1 for the whole window. Each gps_list entry is added to out.
	 */
	public int RequestGetDevGPSHistory(String deviceID, Date start, Date end, ArrayList<MyGPSLocation> out, int mode)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		String s = String.valueOf(start.getTime() / 1000);
		String e = String.valueOf(end.getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", deviceID));
		params.add(new BasicNameValuePair("start_time", s));
		params.add(new BasicNameValuePair("end_time", e));
		params.add(new BasicNameValuePair("mode", String.valueOf(mode)));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_DEV_GPS_HISTORY, params, deviceID + s + e + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				JSONArray list = rsp[0].getJSONArray("gps_list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					MyGPSLocation loc = new MyGPSLocation();
					loc.deviceID = deviceID;
					loc.latitude = item.getDouble("latitude");
					loc.longitude = item.getDouble("longitude");
					loc.speed = item.getDouble("speed");
					loc.direction = item.getDouble("direction");
					loc.angle = item.getDouble("angle");
					loc.timestamp = item.getLong("timestamp");
					out.add(loc);
				}
			}
		} catch (JSONException ex) {
			nError = -15;
		}
		return nError;
	}

	// the days ("YYYYMMDD") that have 24-hour recordings of a camera
	public int RequestGet24hRecordDates(String account, String cameraID, ArrayList<String> outDates)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", account));
		params.add(new BasicNameValuePair("camera_id", cameraID));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_24H_RECORD_DATES, params, account + cameraID + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				JSONArray list = rsp[0].getJSONArray("date_list");
				for (int i = 0; i < list.length(); i++) {
					outDates.add(list.getString(i));
				}
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	// the recordings of one day: name and size in bytes
	public int RequestGet24hRecordList(String account, String cameraID, String date, ArrayList<My24HRecord> out)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", account));
		params.add(new BasicNameValuePair("camera_id", cameraID));
		params.add(new BasicNameValuePair("record_date", date));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_24H_RECORD_LIST, params, account + cameraID + date + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				JSONArray list = rsp[0].getJSONArray("record_list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					My24HRecord record = new My24HRecord();
					record.record_name = item.getString("record_name");
					record.record_size = item.getLong("record_size");
					out.add(record);
				}
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	// the download URL of a recording that the server holds
	public int RequestGet24hRecordDownloadEntry_N(String account, String cameraID, String date, String recordName, ArrayList<String> outUrl)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", account));
		params.add(new BasicNameValuePair("camera_id", cameraID));
		params.add(new BasicNameValuePair("record_date", date));
		params.add(new BasicNameValuePair("record_name", recordName));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_24H_RECORD_DOWNLOAD_ENTRY_N, params, account + cameraID + date + recordName + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				outUrl.add(rsp[0].getString("download_url"));
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	/**
	 * Asks the device (through the server, with its admin password) to upload a recording; the
	 * reply's trans_id names the upload for RequestGet24RecordUploadStatus. -1110: no SD card.
	 */
	public int RequestDevUpload24hRecord(String account, String password, String cameraID, String date, String recordName, ArrayList<String> outTransId)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", account));
		params.add(new BasicNameValuePair("camera_id", cameraID));
		params.add(new BasicNameValuePair("dev_password", password));
		params.add(new BasicNameValuePair("record_date", date));
		params.add(new BasicNameValuePair("record_name", recordName));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_DEV_UPLOAD_24H_RECORD, params, account + cameraID + date + recordName + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				outTransId.add(rsp[0].getString("trans_id"));
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	// the progress (0..100, -1 failed) of an upload started by RequestDevUpload24hRecord
	public int RequestGet24RecordUploadStatus(String account, String cameraID, String uploadId, ArrayList<My24HRecordSTatus> out)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", account));
		params.add(new BasicNameValuePair("camera_id", cameraID));
		params.add(new BasicNameValuePair("trans_id", uploadId));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_GET_24H_RECORD_UPLOAD_STATUS, params, account + cameraID + uploadId + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				My24HRecordSTatus status = new My24HRecordSTatus();
				status.progress = rsp[0].getInt("progress");
				out.add(status);
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	// applies for a virtual gateway with its password; the ids of its cameras go to camList
	public int RequestApplyVGW(String password, ArrayList<String> camList)
	{
		String ts = String.valueOf(new Date().getTime() / 1000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", mUserID));
		params.add(new BasicNameValuePair("vgw_password", password));
		params.add(new BasicNameValuePair("timestamp", ts));
		JSONObject[] rsp = new JSONObject[1];
		int nError = _Request(USER_APPLY_VGW, params, mUserID + ts, mSecretKey, rsp);
		try {
			if (0 == nError) {
				JSONArray list = rsp[0].getJSONArray("camera_list");
				for (int i = 0; i < list.length(); i++) {
					camList.add(list.getString(i));
				}
			}
		} catch (JSONException e) {
			nError = -15;
		}
		return nError;
	}

	/**
	 * Adds signature = HMAC-SHA1(signBase) keyed with key to params and posts them to
	 * getLockUrl() + "/" + action; rsp[0] gets the reply. Returns the reply's result or a local
	 * code, tries -10 and -14 once more, and logs the requests and replies when it is not 0.
	 */
	private int _Request(String action, List<NameValuePair> params, String signBase, String key, JSONObject[] rsp)
	{
		int nError = -1048;
		int trly = MY_RETRY;
		String sRequestLog = "";
		try {
			// with no session secret yet the request goes unsigned, and the server's code for it
			// reaches the callers (their relogin loops)
			params.add(new BasicNameValuePair("signature", key.length() == 0 ? "" : _compute_signature(signBase, key.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			return -11;
		} catch (InvalidKeyException e) {
			return -13;
		}
		do
		{
			String urlstring = getLockUrl() + "/" + action;
			sRequestLog += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "Lock " + action + " urlstring " + urlstring);
			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
				sRequestLog += "?" + EntityUtils.toString(formEntity) + "\r\n";
				httppost.setEntity(formEntity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(HTTP_TIMEOUT * 1000)
						.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
						.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
						.build();
				httppost.setConfig(requestConfig);

				response = mHttpClient.execute(httppost);
				entity = response.getEntity();
				String jsonrsp = EntityUtils.toString(entity);
				sRequestLog += jsonrsp + "\r\n";
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					ValtaBexApplication.MyLog("mlog", "myu", "Lock " + action + " JsonResult length " + jsonrsp.length());
					rsp[0] = new JSONObject(jsonrsp);
					nError = rsp[0].getInt("result");
				} else {
					ValtaBexApplication.MyLog("mlog", "myu", "Lock " + action + " status:" + response.getStatusLine().getStatusCode());
					nError = -10;
				}
			} catch (UnsupportedEncodingException e) {
				nError = -12;
			} catch (ClientProtocolException e) {
				nError = -10;
			} catch (IOException e) {
				ValtaBexApplication.MyLog("mlog", "myu", "Lock " + action + " " + e);
				nError = -14;
			} catch (JSONException e) {
				nError = -15;
			} finally {
				close(entity, httppost, response);
			}
			_ProcessResult(nError);
			// retry once when the HTTP status is wrong or the request failed
		} while (--trly >= 0 && (-10 == nError || -14 == nError));

		sRequestLog += "error: " + nError + "\r\n";
		if (0 != nError) ValtaBexApplication.MyLogErrRsp(sRequestLog);
		return nError;
	}

	private void _ProcessResult(int resultCode)
	{
		if (resultCode == -14)
		{
			//调换主备
			mUrlIndex = 0 == mUrlIndex ? 1 : 0;
		}
	}

	private String _compute_signature(String base_str, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		Mac sha1_HMAC = Mac.getInstance("HmacSHA1");
		sha1_HMAC.init(new SecretKeySpec(key, "HmacSHA1"));
		return new String(Base64.encode(sha1_HMAC.doFinal(base_str.getBytes()), Base64.NO_WRAP));
	}

	private String compute_pass_secret(String in_password) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		if (null == in_password)
		{
			in_password = "";
		}
		md.update(in_password.getBytes("utf-8"));
		return new String(Base64.encode(md.digest(), Base64.DEFAULT));
	}

	private void close(HttpEntity httpEntity, HttpPost request, CloseableHttpResponse response)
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
