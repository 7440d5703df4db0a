/*
 * Wraps a storage service's HTTP API for an Android app. Most public methods post a form to
 * api_server plus an endpoint name, read the integer "result" from the JSON reply and copy any
 * payload into a result object; a non-2XX status gives -10 instead. Token and authorization calls
 * sign their fields with an HMAC-SHA1 of the app secret key, while object calls pass the user's
 * access_token with a "ts" in epoch seconds. Uploads take two steps: UploadObject returns an
 * upload URL and callback value, then PutFileToOSS PUTs the file there and deletes the path if the
 * service does not answer 0. Downloads mirror this: DownloadObject yields a URL that GetFileData
 * streams into a local file.
 */
package com.ralnoria.oss.sdk;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-user state: tokens, keys and app ids arrive as arguments on each call, so one
 * instance can serve several users; only the base URL and the HTTP client are stored in fields.
 */
public class RalnoriaOSSClient {

	/**
	 * http request failed
	 */
	public static final int ERR_HTTP_FAILED = -10;
	/**
	 * upload failed
	 */
	public static final int ERR_OSS_UPLOAD_FAILED = -11;
	/**
	 * download failed
	 */
	public static final int ERR_OSS_DOWNLOAD_FAILED = -12;
	/**
	 * upload, but callback get failed
	 */
	public static final int ERR_OSS_UPLOAD_CALLBACK_FAILED = -13;

	private static final Logger log = LoggerFactory.getLogger(RalnoriaOSSClient.class);
	/**
	 * One client is shared by every call, so connections are reused; all calls use execute(),
	 * which blocks the calling thread, so on Android they must run off the main thread.
	 */
	private OkHttpClient http_client = null;

	/**
	 * Endpoint names, appended to api_server after a "/" to form each POST URL.
	 */
	private static final String _URL_GET_ACCESS_TOKEN = "oss_get_token";
	private static final String _URL_GET_REFRESH_TOKEN = "oss_refresh_token";
	private static final String _URL_DEL_OBJECT = "oss_delete_object";
	private static final String _URL_UPLOAD_OBJECT = "oss_upload_object";
	private static final String _URL_DOWNLOAD_OBJECT = "oss_download_object";
	private static final String _URL_MAKE_DIR = "oss_make_directory";
	private static final String _URL_GET_OBJECT_META = "oss_get_object_info";
	private static final String _URL_LIST_OBJECT = "oss_list_object";
	private static final String _URL_CANCEL_ONE_AK = "oss_cancel_ak";
	private static final String _URL_LIST_AUTH = "oss_list_auth";
	private static final String _URL_LIST_AUTH_RECORD = "oss_list_auth_record";

	/**
	 * Base URL with no trailing slash; for a base "X", a token request goes to "X/oss_get_token",
	 * and a trailing "/" would yield a double slash.
	 */
	private String api_server;

	/**
	 * Only api_server is kept; the client is built once here and used by every method below.
	 */
	public RalnoriaOSSClient(String api_server, int setting) throws Exception {

		this.api_server = api_server;

		// https uses the platform's default certificate and hostname verification
		http_client = new OkHttpClient();
	}


	/**
	 * Cancel authorization by access_token and refresh_token
	 * @param access_token access_token
	 * @param refresh_token refresh_token
	 * @param app_id application id
	 * @return call result
	 */
	public int CancelOneAccessToken(String access_token, String refresh_token, int app_id) throws IOException {
		// Sends app_id and both tokens with no ts or signature; the server's "result" is returned
		// unchanged, so 0 is success and the negative constants above mark failures seen on this
		// side.
		FormBody body = new FormBody.Builder().add("app_id", String.valueOf(app_id)).add("access_token", access_token)
				.add("refresh_token", refresh_token).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_CANCEL_ONE_AK).post(body).build();
		Response response = http_client.newCall(request).execute();
		int ret = 0;
		if (response.isSuccessful()) {
			// string() reads and closes the body, so the reply can be read only once, which is why
			// it is kept in a local.
			String result = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(result);
				ret = json_obj.getInt("result");
			} catch (JSONException e) {
				// A reply that is not JSON or lacks an integer "result" maps to the same -10 as an
				// HTTP failure, so callers cannot tell the two apart.
				ret = ERR_HTTP_FAILED;
			}
		} else {
			log.warn("CancelOneAccessToken http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			// -10 is the value of ERR_HTTP_FAILED.
			ret = -10;
		}
		return ret;
	}

	/**
	 * Delete object by object_path
	 * @param object_path
	 * @param access_token user access token
	 * @return call result
	 */
	public int DeleteObject(String object_path, String access_token) throws IOException {
		log.debug("delete obj:" + object_path);
		// ts is the current time in whole seconds, e.g. 12345678 ms gives 12345; the object is
		// chosen by the "path" key here, unlike the "object_path" key used by download and
		// metadata calls.
		FormBody body = new FormBody.Builder().add("path", object_path).add("access_token", access_token)
				.add("ts", String.valueOf((new Date().getTime()) / 1000)).build();// unit: second
		Request request = new Request.Builder().url(api_server + "/" + _URL_DEL_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		int ret = 0;
		if (response.isSuccessful()) {
			String result = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(result);
				ret = json_obj.getInt("result");
			} catch (JSONException e) {
				ret = ERR_HTTP_FAILED;
			}
		} else {
			log.warn("DeleteObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		return ret;
	}

	/**
	 * Delete object by object id
	 * @param object_id
	 * @param access_token user access token
	 * @return call result
	 */
	public int DeleteObject(long object_id, String access_token) throws IOException {
		// Same endpoint as the path overload, but the object is picked by numeric "object_id".
		FormBody body = new FormBody.Builder().add("object_id", String.valueOf(object_id))
				.add("access_token", access_token).add("ts", String.valueOf((new Date().getTime()) / 1000)).build();// unit: second
		Request request = new Request.Builder().url(api_server + "/" + _URL_DEL_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		int ret = 0;
		if (response.isSuccessful()) {
			String result = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(result);
				ret = json_obj.getInt("result");
			} catch (JSONException e) {

			}
		} else {
			log.warn("DeleteObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		return ret;

	}

	/**
	 * Download by object id
	 * @param object_id
	 * @param access_token user access token
	 * @return call result
	 */
	public DownloadResult DownloadObject(long object_id, String access_token) throws IOException {
		// The returned DownloadResult always carries a result code; the URL is filled in only when
		// that code is 0.
		DownloadResult result = new DownloadResult();
		int ret = 0;
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("access_token", access_token).add("object_id", String.valueOf(object_id)).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_DOWNLOAD_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(res);
				ret = json_obj.getInt("result");
				// The URL is read only on success, since a failure reply need not carry
				// "access_service_url"; pass it to GetFileData to fetch the bytes.
				if (ret == 0) {
					result.setUrl(json_obj.getString("access_service_url"));
				}
			} catch (JSONException e) {
				ret = ERR_HTTP_FAILED;
			}
		} else {
			log.warn("DownloadObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		// Set on every branch, so callers should check getResult before using the URL.
		result.setResult(ret);
		return result;
	}


	/**
	 * Download by object path
	 * @param object_path
	 * @param access_token user access token
	 * @return call result
	 */
	public DownloadResult DownloadObject(String object_path, String access_token) throws IOException {
		DownloadResult result = new DownloadResult();
		int ret = 0;
		// Path variant of the download lookup; the path is sent under the "object_path" key.
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("object_path", object_path).add("access_token", access_token).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_DOWNLOAD_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(res);
				ret = json_obj.getInt("result");
				if (ret == 0) {
					result.setUrl(json_obj.getString("access_service_url"));
				}
			} catch (JSONException e) {

			}
		} else {
			log.warn("DownloadObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * Directory creation
	 * @param directory_path
	 * @param access_token user access token
	 * @return int call result
	 */
	public int MakeDirectory(String directory_path, String access_token) throws IOException {
		// Creates a directory at the given path; the reply's "result" is the only output.
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("path", directory_path).add("access_token", access_token).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_MAKE_DIR).post(body).build();
		Response response = http_client.newCall(request).execute();
		int ret = 0;
		if (response.isSuccessful()) {
			String res = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(res);
				ret = json_obj.getInt("result");
			} catch (JSONException e) {
				ret = ERR_HTTP_FAILED;
			}
		} else {
			log.warn("MakeDirectory http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		return ret;
	}

	/**
	 * Get object metadata by object path
	 * @param object_path any object path to get meta
	 * @param access_token user access token
	 * @return ObjectMetaResult result
	 */
	public ObjectMetaResult GetObjectMeta(String object_path, String access_token) throws Exception {
		// The method declares Exception, so a body that is not valid JSON, or has no integer
		// "result", throws instead of mapping to -10.
		ObjectMetaResult result = new ObjectMetaResult();
		int ret;
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("object_path", object_path).add("access_token", access_token).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_GET_OBJECT_META).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			// isNull is true both when "object_info" is missing and when it is JSON null; in
			// either case the result keeps its defaults while reporting 0.
			if (ret == 0 && !json_obj.isNull("object_info")) {
				JSONObject obj_meta = json_obj.getJSONObject("object_info");
				// The nested object is turned back into text so that ObjectMetaResult can parse it
				// itself.
				result.ObjectMetaFromJson(obj_meta.toString());
			}
		} else {
			log.warn("GetObjectMeta http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * Get object metadata by object id
	 * @param object_id
	 * @param access_token user access token
	 * @return ObjectMetaResult result
	 */
	public ObjectMetaResult GetObjectMeta(long object_id, String access_token) throws Exception {
		ObjectMetaResult result = new ObjectMetaResult();
		int ret;
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("object_id", String.valueOf(object_id)).add("access_token", access_token).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_GET_OBJECT_META).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			// Unlike the path overload, the "object_info" field is read directly whenever the
			// result is 0.
			if (ret == 0) {
				JSONObject obj_meta = json_obj.getJSONObject("object_info");
				result.ObjectMetaFromJson(obj_meta.toString());
			}
		} else {
			log.warn("GetObjectMeta http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * Get access_token by app_secret_id,code
	 * @param app_secret_id application secret id
	 * @param secret_key application secret key
	 * @param code user auth code
	 * @param app_id application id
	 * @return TokenResult
	 */
	public TokenResult GetAccessToken(String app_secret_id, String secret_key, String code, int app_id)
			throws Exception {
		TokenResult result = new TokenResult();
		int ret;
		// The signed text joins secret id, app id, code and the grant type, e.g. "abc", 7, "xyz"
		// gives "abc7xyzAuthCode"; the server must build the same string from the form fields.
		String ori_str = app_secret_id + app_id + code + "AuthCode";
		String sign = _compute_msg_signature(ori_str, secret_key);

		// grant_type is the same literal as the signed suffix, so the two must change together.
		FormBody body = new FormBody.Builder().add("app_secret_id", app_secret_id).add("code", code)
				.add("app_id", String.valueOf(app_id)).add("grant_type", "AuthCode").add("signature", sign)
				.build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_GET_ACCESS_TOKEN).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			// Tokens and expiry are copied only on success; on any other code the TokenResult
			// holds just the result.
			if (ret == 0) {
				result.setAccess_token(json_obj.getString("access_token"));
				result.setRefresh_token(json_obj.getString("refresh_token"));
				result.setExpire_in(json_obj.getInt("expire_in"));
			}
		} else {
			log.warn("GetAccessToken http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * HMAC-SHA1 gives 20 bytes, which Base64 turns into 28 characters; NO_WRAP keeps the line
	 * break that Base64 would otherwise append out of the form value.
	 */
	private String _compute_msg_signature(String ori_str, String key) throws Exception {
		byte[] hash = hash_hmac("HmacSHA1", ori_str, key);
		return new String(Base64.encode(hash, Base64.NO_WRAP));
	}

	/**
	 * Both key and message use String.getBytes(), the platform's default charset, so non-ASCII
	 * input signs correctly only if the server encodes it the same way.
	 */
	private byte[] hash_hmac(String algorithm, String ori_str, String key) throws Exception {
		Mac mac = null;
		mac = Mac.getInstance(algorithm);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
		mac.init(secretKeySpec);
		return mac.doFinal(ori_str.getBytes());
	}

	/**
	 * Refresh access_token by app_secret_id,refresh_token
	 * @param app_secret_id application secret id
	 * @param secret_key application secret key
	 * @param refresh_token refresh_token
	 * @param app_id application id
	 * @return TokenResult
	 */
	public TokenResult RefreshAccessToken(String app_secret_id, String secret_key, String refresh_token, int app_id)
			throws Exception {
		TokenResult result = new TokenResult();
		int ret;
		// The order differs from GetAccessToken: app id first, then secret id, then the refresh
		// token, e.g. 7, "abc", "rt" gives "7abcrt"; there is no grant-type suffix.
		String ori_str = app_id + app_secret_id + refresh_token;
		String sign = _compute_msg_signature(ori_str, secret_key);

		FormBody body = new FormBody.Builder().add("app_secret_id", app_secret_id)
				.add("refresh_token", refresh_token).add("app_id", String.valueOf(app_id)).add("signature", sign)
				.build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_GET_REFRESH_TOKEN).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			if (ret == 0) {
				// The reply may carry a new refresh token, and this stores it in place of the one
				// that was sent.
				result.setAccess_token(json_obj.getString("access_token"));
				result.setRefresh_token(json_obj.getString("refresh_token"));
				result.setExpire_in(json_obj.getInt("expire_in"));
			}
		} else {
			log.warn("RefreshAccessToken http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * Request upload location
	 * @param path oss storage address
	 * @param md5 the md5 of upload file,can be null
	 * @param size the size of upload file
	 * @param access_token user access token
	 * @return UploadResult
	 */
	public UploadResult UploadObject(String path, String md5, long size, String access_token) throws IOException {
		UploadResult result = new UploadResult();
		int ret = 0;

		// String.valueOf turns a null path into the text "null" rather than failing.
		FormBody.Builder body_builder = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("path", String.valueOf(path)).add("size", String.valueOf(size))
				.add("access_token", access_token);
		// md5 is sent only when given; size is always sent, even when it is zero.
		if (md5 != null) {
			body_builder.add("md5", md5);
		}
		FormBody body = body_builder.build();

		Request request = new Request.Builder().url(api_server + "/" + _URL_UPLOAD_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			try {
				JSONObject json_obj = new JSONObject(res);
				ret = json_obj.getInt("result");
				// Both values feed PutFileToOSS: access_service_url as upload_url and
				// access_callback as the x-oss-callback header.
				if (ret == 0) {
					result.setAccess_callback(json_obj.getString("access_callback"));
					result.setAccess_service_url(json_obj.getString("access_service_url"));
				}
			} catch (JSONException e) {
				ret = ERR_HTTP_FAILED;
			}
		} else {
			log.warn("UploadObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * Upload the file to oss
	 * @param path oss storage address
	 * @param access_token user access token
	 * @param upload_url upload service url
	 * @param access_callback value sent in the x-oss-callback header
	 * @param local_file_path local file path, not used
	 * @param file the file to upload
	 * @return int call  result
	 */
	public int PutFileToOSS(String path, String access_token, String upload_url, String access_callback,
			String local_file_path, File file) throws IOException {
		int ret;
		Request request;
		RequestBody body;
		// The body streams straight from the file with a length taken from it, so the file is not
		// loaded into memory.
		body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		request = new Request.Builder().url(upload_url).addHeader("x-oss-callback", access_callback).put(body)
				.build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String result = response.body().string();
			log.debug("res:" + result);
			// Preset so that a 2XX reply which is not JSON or lacks "result" still counts as a
			// failed callback (-13).
			ret = ERR_OSS_UPLOAD_CALLBACK_FAILED;
			try {
				ret = new JSONObject(result).getInt("result");
			} catch (Exception e) {

			}
			// Any nonzero result removes the object at path via DeleteObject; that call's own
			// result is only logged, and an IOException from it propagates out of this method.
			if (ret != 0) {
				log.debug("put failed. delete it." + this.DeleteObject(path, access_token));
			}
		} else {
			log.warn("PutFileToOSS http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = ERR_OSS_UPLOAD_FAILED;
			// A non-2XX PUT returns -11 and also deletes the object, so a failed upload leaves
			// nothing at path.
			log.debug("put failed. delete it." + this.DeleteObject(path, access_token));
		}
		return ret;
	}

	/**
	 * Download file from url to local
	 * @param access_service_url url
	 * @param local_file_path temp path
	 * @return int call  result
	 */
	public int GetFileData(String access_service_url, String local_file_path) throws IOException {
		int ret;
		Request request;
		// A plain GET on the URL from DownloadObject; no token is added, so the URL alone must
		// grant access.
		request = new Request.Builder().url(access_service_url).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			InputStream is = response.body().byteStream();
			// FileOutputStream creates the file or truncates an existing one, so earlier contents
			// at local_file_path are replaced.
			File f = new File(local_file_path);
			byte[] buffer = new byte[2048];
			int content_length = 0;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				int count = 0;
				// Copies in 2048-byte chunks until read returns -1; e.g. a 5000-byte body takes
				// reads of 2048, 2048 and 904 bytes.
				while ((count = is.read(buffer)) != -1) {
					content_length += count;
					fos.write(buffer, 0, count);
				}
				log.info("total download." + content_length);
				fos.flush();
				if (is != null)
					is.close();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} finally {
					response.close();
				}
			}
			// Reached only when the copy finishes; an IOException during it propagates, leaving a
			// partly written file.
			ret = 0;
		} else {
			ret = ERR_OSS_DOWNLOAD_FAILED;
			log.debug("res:" + response.code() + response.body().string());
		}
		return ret;
	}


	/**
	 * List directory and file object by object path
	 * @param object_path directory object path
	 * @param access_token user access token
	 * @param page page
	 * @return ObjectMetaResult list result
	 */
	public ObjectMetaResult ListDirectoryObject(String object_path, String access_token, ResultPage page)
			throws Exception {
		ObjectMetaResult result = new ObjectMetaResult();
		int ret;
		// page must not be null since its getters are called here; page_num and page_size are
		// passed on as given.
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("object_path", String.valueOf(object_path)).add("access_token", access_token)
				.add("page_num", String.valueOf(page.getPage_num()))
				.add("page_size", String.valueOf(page.getPage_size())).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_LIST_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			if (ret == 0) {
				// getJSONArray throws if a success reply has no "object_list", and that error
				// propagates as an exception.
				JSONArray obj_meta_list = json_obj.getJSONArray("object_list");
				result.ObjectMetaListFromJson(obj_meta_list.toString());
			}
		} else {
			log.warn("ListDirectoryObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}

	/**
	 * List directory and file object by object id
	 * @param object_id
	 * @param access_token user access token
	 * @param page page 
	 * @return ObjectMetaResult list result
	 */
	public ObjectMetaResult ListDirectoryObject(long object_id, String access_token, ResultPage page)
			throws Exception {
		ObjectMetaResult result = new ObjectMetaResult();
		int ret;
		// Same listing by numeric object_id instead of path; the rest of the request and reply
		// handling matches the path overload.
		FormBody body = new FormBody.Builder().add("ts", String.valueOf((new Date().getTime()) / 1000))
				.add("object_id", String.valueOf(object_id)).add("access_token", access_token)
				.add("page_num", String.valueOf(page.getPage_num()))
				.add("page_size", String.valueOf(page.getPage_size())).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_LIST_OBJECT).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			if (ret == 0) {
				JSONArray obj_meta_list = json_obj.getJSONArray("object_list");
				result.ObjectMetaListFromJson(obj_meta_list.toString());
			}
		} else {
			log.warn("ListDirectoryObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}


	/**
	 * list authorization by user id application
	 * @param user_id user id
	 * @param app_id application id
	 * @param app_secret_id access secret id
	 * @param secret_key access secret key
	 * @param page page 
	 * @return UserAuthorizationResult list result
	 */
	public UserAuthorizationResult QueryUserAuthorizationList(String user_id, Integer app_id, String app_secret_id,
			String secret_key, ResultPage page) throws Exception {
		UserAuthorizationResult result = new UserAuthorizationResult();
		int ret;
		// One ts value feeds both the signature and the form, so the server's rebuilt string
		// matches what was signed.
		String ts = String.valueOf((new Date().getTime()) / 1000);
		// Signs secret id, app id, user id and ts in that order, e.g. "abc", 7, "u1", "12345"
		// gives "abc7u112345"; a null app_id would appear as "null" in both the signature and the
		// form.
		String ori_str = app_secret_id + app_id + user_id + ts;
		String sign = _compute_msg_signature(ori_str, secret_key);

		FormBody body = new FormBody.Builder().add("ts", ts).add("user_id", String.valueOf(user_id))
				.add("app_secret_id", app_secret_id).add("page_num", String.valueOf(page.getPage_num()))
				.add("page_size", String.valueOf(page.getPage_size())).add("app_id", String.valueOf(app_id))
				.add("signature", sign).build();
		Request request = new Request.Builder().url(api_server + "/" + _URL_LIST_AUTH).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			if (ret == 0) {
				// The raw JSON array is handed to UserAuthorizationResult to parse.
				JSONArray obj_meta_list = json_obj.getJSONArray("authorization_list");
				result.DataFromJson(obj_meta_list.toString());
			}
		} else {
			log.warn("ListDirectoryObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}


	/**
	 * Get user authorize record list
	 * @param user_id user id
	 * @param app_id application id
	 * @param app_secret_id access secret id
	 * @param secret_key access secret key
	 * @param from start time,can be null
	 * @param to end time,can be null
	 * @param page page 
	 * @return UserAuthorizationRecordResult list result
	 */
	public UserAuthorizationRecordResult QueryUserAuthorizationRecordList(String user_id, Integer app_id,
			String app_secret_id, String secret_key, Date from, Date to, ResultPage page) throws Exception {
		UserAuthorizationRecordResult result = new UserAuthorizationRecordResult();
		int ret;

		String ts = String.valueOf((new Date().getTime()) / 1000);
		// The signed text is built exactly as in QueryUserAuthorizationList; page, from and to are
		// sent but not signed.
		String ori_str = app_secret_id + app_id + user_id + ts;
		String sign = _compute_msg_signature(ori_str, secret_key);

		FormBody.Builder body_builder = new FormBody.Builder().add("ts", ts).add("user_id", String.valueOf(user_id))
				.add("app_secret_id", app_secret_id).add("app_id", String.valueOf(app_id))
				.add("page_num", String.valueOf(page.getPage_num()))
				.add("page_size", String.valueOf(page.getPage_size())).add("signature", sign);

		// Bounds go in whole seconds and are left out when null, e.g. a Date at 90500 ms is sent
		// as "90".
		if (from != null) {
			body_builder.add("from", String.valueOf(from.getTime() / 1000));
		}
		if (to != null) {
			body_builder.add("to", String.valueOf(to.getTime() / 1000));
		}
		FormBody body = body_builder.build();

		Request request = new Request.Builder().url(api_server + "/" + _URL_LIST_AUTH_RECORD).post(body).build();
		Response response = http_client.newCall(request).execute();
		if (response.isSuccessful()) {
			String res = response.body().string();
			JSONObject json_obj = new JSONObject(res);
			ret = json_obj.getInt("result");
			if (ret == 0) {
				JSONArray obj_meta_list = json_obj.getJSONArray("authorization_record_list");
				// The reply's record list is passed as JSON text to UserAuthorizationRecordResult
				// for parsing.
				result.DataFromJson(obj_meta_list.toString());
			}
		} else {
			log.warn("ListDirectoryObject http response not 2XX." + response.code());
			log.debug("res:" + response.body().string());
			ret = -10;
		}
		result.setResult(ret);
		return result;
	}
}
