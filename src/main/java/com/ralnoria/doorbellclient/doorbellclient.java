/*
 * Wraps the doorbell cloud's HTTP API as blocking calls that each return an int result code. The
 * calls cover cloud-storage services, login and terminal binding, push tokens, door actions,
 * rooms, cards, room passwords, residents and the device-AI whitelist. Most calls build a form or
 * query, often signed with HMAC-SHA1 over chosen fields plus the Unix second, send it through
 * mHttpClient and read the JSON "result" field; downloads use mHttpClientN and stream the body
 * into a file. Calls share state: mUrlIndex picks one of two hosts and _ProcessResult flips it
 * after an I/O failure, secret_key_private must be filled by RequestLoginLC before the
 * cloud-storage calls are signed, and isLogined and isBinded let RequestUpdateThirdPass_google
 * skip steps already done. Many calls repeat transport and parse failures up to three more times
 * and some listed server codes once.
 */
package com.ralnoria.doorbellclient;
import android.util.Base64;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;

import com.ralnoria.usersysclient.HttpClientHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.AccountRegisterActivity;
import my.fun.cam.liveview_0.AccountResidentRoom.MyResidentRoom;
import my.fun.cam.liveview_0.AccountResidentRoom;
import my.fun.cam.liveview_0.AccountResidentUser;
import my.fun.cam.liveview_0.AccountWhiteList;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the cloud service's HTTP calls. Every method returns an int code: 0 is success. -10
 * means a non-200 status or a protocol error, -12 an encoding error, -14 an I/O error and -15 an
 * unparsable JSON reply. Any other value comes from the server.
 *
 * Blocking HTTP client for the doorbell service. Each Request method returns the server's "result"
 * code or a local negative code, and it logs the URL and response text when the code is nonzero.
 *
 * Client for the doorbell server's login, terminal-bind and push-token calls. isLogined and
 * isBinded are set to 1 on success and are never reset in this class.
 *
 * HTTP client for door bell server calls. isLogined and isBinded persist across calls on the same
 * instance and decide which steps RequestUpdateThirdPass_google repeats.
 *
 * Client for the doorbell HTTP endpoints. Each Request method posts a form to getSysUrl() plus a
 * path and returns the server's "result" field, or a local negative code: -10 for a non-200 reply
 * or protocol error, -12 for an encoding failure, -14 for I/O failure, and -15 for an unparsable
 * body or a missing "result". mHttpClient must be non-null before any Request call.
 *
 * Client for the device whitelist and face calls. Each request method signs its form with
 * HMAC-SHA1, retries depending on the result code, and returns the server's result or a negative
 * local code.
 *
 * Request methods that sign and send device and room-password calls to the
 * server, retrying on failure and logging each step.
 *
 * Client for the doorbell room password and room card endpoints. Each call sends a form POST
 * signed with HMAC-SHA1 over selected fields plus the Unix time in seconds, retries by result
 * code, and returns an int where 0 means success.
 *
 * Client for the doorbell card-learning and device AI endpoints. Each request method returns the
 * server's "result" field, or a local code: -10 for a non-200 reply (or no parsed result), -12 for
 * an encoding failure, -14 for an I/O failure after one retry, and -15 for a reply that is not the
 * expected JSON. Output lists are appended to and never cleared.
 *
 * HTTP client for device AI white-list and resident queries. Unless a method says otherwise, each
 * Request method returns 0 on success, the server's nonzero "result" when the server refuses, -10
 * for a non-200 status, -12 for UnsupportedEncodingException, -14 for an I/O failure after the
 * retry, and -15 when the body is not the expected JSON. Callers' lists are only appended to and
 * never cleared.
 */
public class doorbellclient {
	/**
	 * Read by RequestUpdateThirdPass_google, which skips the password login while it is 1; the two
	 * room-list queries only log it. Both third-pass methods set it to 1 as soon as login returns
	 * 0, before the bind step runs, so a failing bind still leaves it at 1.
	 */
	int isLogined = 0;
	/**
	 * Only RequestUpdateThirdPass sets this, and only when bind_terminal returns 0.
	 * RequestUpdateThirdPass_google sends bind_terminal on every pass while it is 0 and leaves the
	 * bind out once it is 1.
	 */
	int isBinded = 0;
	/**
	 * In seconds. The three PCS service methods multiply it by 1000, which gives 30000 ms for both
	 * the connect timeout and the socket read timeout, the same value the other methods write as a
	 * literal.
	 */
	private final int HTTP_TIMEOUT = 30;
	/**
	 * Threshold used by the PCS service loops: a listed server code is retried only while the
	 * remaining count is at least this value. Starting from MY_RETRY, 3, the count is 2 after the
	 * first attempt and 1 after the second, so such a code gets exactly one repeat.
	 */
	private final int MY_RETRY_DOWNLOAD = 2;
	/**
	 * Starting count for the PCS service retry loops. It drops by one after every attempt, and
	 * -10, -14 or -15 keep the loop going while it is 0 or more, so those codes allow four
	 * attempts in all.
	 */
	private final int MY_RETRY = 3;
	/**
	 * Index 0 holds the url given to the constructor and index 1 the backup. Every getSysUrl*
	 * builder inserts whichever entry mUrlIndex selects at the moment it is called.
	 */
	private String[] mSysUrl = new String[2];
    /**
     * Holds the request currently being sent. Every attempt of every method overwrites it.
     * Every request method overwrites this with its own request before executing, so it only ever
     * refers to the latest request.
     */
	private HttpRequestBase mCurrentRequest = null;

	/**
	 * Second client, built by the cam_ctrl HttpClientHelper. RequestDownloadUrl and
	 * RequestDownloadAlarmRecordFile use it because they set timeouts through RequestConfig and
	 * close a CloseableHttpResponse afterwards.
	 */
	private MyCloseableHttpClient mHttpClientN = null;
	/**
	 * Client for every other request here; requests go through its MyExecute method and carry
	 * their own HttpParams timeouts.
	 */
	private MyHttpClient mHttpClient = null;
	private final int _HTTP_CONNECT_TIMEOUT = 10;
	/**
	 * Always 0 or 1. _ProcessResult flips it after a -14, and because it is an instance field the
	 * switch applies to every later call on this object, not only to the retry in progress.
	 */
	private int mUrlIndex = 0;

	/**
	 * HMAC key for the cloud-storage calls: open PCS service, add and remove PCS device, download
	 * PCS object and open OSS service. Only RequestLoginLC sets it, from the secret_key field of a
	 * 200 reply, so those calls sign correctly only after such a login.
	 */
	private String secret_key_private = "";

	/**
	 * True while RequestLoginSSO is logging in again with a freshly fetched ticket.
	 */
	private boolean mInLoginSSORetry = false;

	/**
	 * Endpoint names under the base URLs. Only the three PCS service methods build their URL from
	 * these constants; every other method writes its path inline, so changing a constant here
	 * leaves those URLs as they are.
	 */
	private static final String REQUEST_GET_OSS_SERVICE_CTX = "get_oss_service_ctx";
	private static final String REQUEST_OPEN_OSS_SERVICE = "open_oss_service";

	private static final String REQUEST_LOGIN_SSO = "login_sso"; // the same as
																	// REQUEST_LOGIN_NEW
	private static final String REQUEST_LOGIN_NEW = "login_sso";

	private static final String REQUEST_UPDATE_DEVICE_WHITE = "update_device_white";
	private static final String REQUEST_QUERY_DEVICE_WHITE_LIST = "query_device_white_list";
	private static final String REQUEST_ADD_DEVICE_WHITE = "add_device_white";
	private static final String REQUEST_DEL_DEVICE_WHITE = "del_device_white";
	/**
	 * Carries the .do suffix, matching the inline push paths in RequestUpdateThirdPass and
	 * RequestUpdateThirdPass_google.
	 */
	private static final String UPDATE_THIRD_PART_PUSH = "update_third_part_push.do";

	private static final String DOWNLOAD_ALARM_RECORD_FILE = "download_alarm_record_file";

	private static final String REQUEST_ALLOW_VISITOR_COME_IN = "allow_visitor_come_in";

	private static final String REQUEST_GET_PCS_APP_CTX = "get_pcs_app_ctx";
	private static final String REQUEST_OPEN_PCS_SERVICE = "open_pcs_service";
	private static final String REQUEST_ADD_PCS_SERVICE_DEVICE = "add_pcs_service_device";
	private static final String REQUEST_QUERY_PCS_SERVICE_DEVICE = "query_pcs_service_device";
	private static final String REQUEST_REMOVE_PCS_SERVICE_DEVICE = "remove_pcs_service_device";

	// device behavior white list
	private static final String REQUEST_ADD_FACE_TO_DEVICE_WHITE = "add_face_to_device_white";
	private static final String REQUEST_DEL_FACE_FROM_DEVICE_WHITE = "del_face_from_device_white";
	private static final String REQUEST_QUERY_DEVICE_WHITE_FEATHER = "query_device_white_feather";
	private static final String REQUEST_QUERY_DEVICE_WHITE_FEATHER_IMAGE = "query_device_white_feather_image";
	private static final String REQUEST_QUERY_DEVICE_WHITE_FEATHER_FULL = "check_device_white_feather_full";
	// device unlock
	private static final String REQUEST_ENABLE_DEVICE_WHITE_UNLOCK = "enable_device_white_unlock";

	private static final String REQUEST_DOWNLOAD_PCS_OBJECT = "download_pcs_object";
	private static final String REQUEST_DOWNLOAD_PCS_OBJECT2 = "req_access_device_record_of_pcs";

	/**
	 * Room, card, password and resident endpoints; the room methods further down write these same
	 * paths inline.
	 */
	private static final String REQUEST_ADD_ROOM = "add_door_bell_sub_id";
	private static final String REQUEST_CHANGE_ROOM = "update_door_bell_sub_id";
	private static final String REQUEST_DELETE_ROOM = "del_door_bell_sub_id";
	private static final String REQUEST_GET_ROOM_LIST = "get_door_bell_sub_id";
	private static final String REQUEST_GET_ROOM_LIST_BY_USER = "get_door_bell_sub_id_by_userid";
	private static final String REQUEST_ADD_ROOM_CARD = "add_ldoor_bell_sub_id_scard";
	private static final String REQUEST_DELETE_ROOM_CARD = "del_ldoor_bell_sub_id_scard";
	// add room password
	private static final String REQUEST_ADD_ROOM_PASSWORD = "add_door_bell_sub_id_secret";
	private static final String REQUEST_UPDATE_ROOM_PASSWORD = "update_door_bell_sub_id_secret";
	private static final String REQUEST_GET_ROOM_PASSWORD_LIST = "query_door_bell_sub_id_secret";
	private static final String REQUEST_DELETE_ROOM_PASSWORD = "del_door_bell_sub_id_secret";
	// request answer door bell msg
	private static final String ANSWER_DOOR_BELL = "answer_door_bell";
	// resident operation request
	private static final String REQUEST_ADD_RESIDENT = "add_door_bell_sub_id_user";
	private static final String REQUEST_CHANGE_RESIDENT = "change_resident";
	private static final String REQUEST_DELETE_RESIDENT = "del_door_bell_sub_id_user";
	// get resident list
	private static final String REQUEST_GET_RESIDENT_LIST = "get_door_bell_sub_id_users";
	// learn card with room
	private static final String REQUEST_ROOM_START_LEARN_CARD = "start_learn_door_bell_sub_id_scard";
	private static final String REQUEST_ROOM_GET_LEARN_CARD_RESULT = "get_door_bell_sub_id_scard_learn_result";
	private static final String REQUEST_ROOM_GET_CARD_LIST = "get_door_bell_sub_id_scards";

	// device AI requests
	private static final String REQUEST_GET_DEVICE_AI = "get_device_ai_context";
	private static final String REQUEST_CLOSE_DEVICE_AI = "close_device_ai";
	private static final String REQUEST_OPEN_DEVICE_AI = "open_device_ai";
	private static final String REQUEST_CHECK_DEVICE_AI_SESSION_FACE = "check_device_ai_session_face";
	private static final String REQUEST_CHECK_DEVICE_AI_SESSION_RESULT = "check_device_ai_session_result";
	private static final String DOOR_BELL_UNLOCK = "door_bell_unlock";

	/**
	 * Stores the primary and backup host and builds both HTTP clients from the same key stream and
	 * key password. A null from either helper aborts construction with an Exception, so any object
	 * that exists has both clients.
	 */
	public doorbellclient(String url, String url_backup, InputStream stream, String key_password) throws Exception {
		mSysUrl[0] = url;
		mSysUrl[1] = url_backup;
		if ((mHttpClient = HttpClientHelper.CreateHttpClient(stream, key_password)) == null) {
			throw new Exception("http object create failed.\n");
		}
		if ((mHttpClientN = com.ralnoria.cam_ctrl.HttpClientHelper.CreateHttpClient(stream, key_password)) == null) {
			throw new Exception("http object create failed.\n");
		}
	}

	public String getSysUrl_LC() {
		return "http://" + mSysUrl[mUrlIndex] + ":8080/LCCloudStorage/user-private";
	}

	public String getSysUrl() {
		return "http://" + mSysUrl[mUrlIndex] + ":8080/VisualDoorBell/user";
	}

	public String getSysUrlDev() {
		return "http://" + mSysUrl[mUrlIndex] + ":8080/VisualDoorBell/dev";
	}

	public String getSysUrlDevAI() {
		return "http://" + mSysUrl[mUrlIndex] + ":8080/VisualDoorBell/ai";
	}

    /**
     * Computes the MAC named by type over value, keyed by key. For HmacSHA1 the result is 20
     * bytes, which Base64 NO_WRAP turns into a 28-character signature. The input text, lengths and
     * every digest byte go to the log. Exceptions for a missing algorithm or a rejected key are
     * thrown to the caller, and every caller in this class catches and drops them.
     */
    private static byte[] hash_hmac(String type, String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac type " + type);
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac value " + value);
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac value length " + value.length());
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac key length" + key.length());
        Mac mac = Mac.getInstance(type);
        // getBytes() uses the platform default charset. A compute_pass_secret key is Base64 text
        // plus a newline, all ASCII, so it yields the same bytes under any ASCII-compatible
        // default.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac digest length" + digest.length);
        // One log line per digest byte, twenty lines for HmacSHA1, each byte as two upper-case hex
        // digits.
        for(int i = 0;i < digest.length;i ++ )
        	ValtaBexApplication.MyLog("mlog","myu","hash_hmac digest " + i + " " + String.format("%02X",digest[i]));
        return digest;
    }

    /**
     * Turns a password or session key into an HMAC key: SHA-1 over its UTF-8 bytes, then Base64
     * with the DEFAULT flags. A null argument is hashed like the empty string. The exceptions are
     * declared, so each caller decides what key to use when they occur.
     */
    private String compute_pass_secret(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
    	if(str == null)
    		str = "";
		digest.update(str.getBytes("utf-8"));
		byte[] byteDigests = digest.digest();

		// DEFAULT inserts a line break every 76 characters and ends the text with a newline. The
		// 20-byte digest encodes to 28 characters, so the key is those 28 characters plus one
		// newline, 29 in all; the SMS-login branches append the same newline to the session key
		// for that reason.
		String base64 = new String(Base64.encode(byteDigests, Base64.DEFAULT));
		
		return base64;
    }

    //open pcs service
    public int RequestOpenPCSService(String user_name, String secret_key) {
        // Opens the PCS service for the cloud-storage user. Each attempt posts ts and signature,
        // where signature is HMAC-SHA1 of user_name followed by the Unix second, keyed by
        // secret_key_private; user "u" at second T signs "uT". Up to four attempts are made, and
        // the final code is 0 on success.
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
        	// Rebuilt on every attempt, so after _ProcessResult has flipped mUrlIndex on a -14 the
        	// next attempt goes to the other host.
        	url_string = getSysUrl_LC() + "/" + REQUEST_OPEN_PCS_SERVICE;
        	log_info += url_string;
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService urlstring " + url_string);
		
        	HttpPost post = new HttpPost(url_string);
        	// Every request in this class carries this literal Cookie header and no other added
        	// header.
        	post.addHeader("Cookie","HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();           
            nvps.add(new BasicNameValuePair("ts",String.valueOf(new Date().getTime() / 1000)));
            String value = user_name + String.valueOf(new Date().getTime() / 1000);
            String key = secret_key_private;
            // Starts as an empty array, so if hash_hmac throws, the Base64 of no bytes is sent as
            // the signature and the request still goes out.
            byte[] sign=new byte[0];
            try{
            	sign=hash_hmac("HmacSHA1", value, key);
       	}catch(Exception e){
            	
            }
            // NO_WRAP keeps the signature on one line with no trailing newline. The same variable
            // is reused later for the reply text.
            key = new String(Base64.encode(sign, Base64.NO_WRAP));
            nvps.add(new BasicNameValuePair("signature",key));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
                // A form entity is repeatable, so reading it for the log twice still leaves the
                // whole body to be sent.
                log_info = log_info+ "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService entity " + EntityUtils.toString(entity));
                post.setEntity(entity);

                // Connect and socket timeouts of HTTP_TIMEOUT seconds, 30000 ms each, attached to
                // this request only.
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                post.setParams(httpParameters);
                mCurrentRequest = post;
                HttpResponse response;
                try{
                	// An IOException on the first send triggers one immediate resend of the same
                	// request to the same host. An exception from the resend falls to the catches
                	// below, so the outer loop counts both sends as a single attempt.
                	response = mHttpClient.MyExecute(post);
                }catch(IOException ex){
            		ValtaBexApplication.MyLog("e","myu","retry Request");
            		response = mHttpClient.MyExecute(post);
                }
                
                // Only a 200 reply is parsed. Its JSON result field becomes re; a body that is not
                // JSON or lacks result raises JSONException and gives -15, which is retried.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService JsonResult " + key);
                    JSONObject result = new JSONObject(key);
                    re = result.getInt("result");
                } else {
                    // The body of a non-200 reply is kept for the error report only; the attempt
                    // counts as -10 and is retried.
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService JsonResult " + key);
                    re = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UrlEncodedFormEntity throws this only when UTF-8 is unknown; -12 is in neither
                // retry list, so the loop ends with it.
                re = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // ClientProtocolException extends IOException and is caught first, so protocol
                // failures become -10: retried, but without a host switch.
                re = -10;
            } catch (IOException e) {
                e.printStackTrace();
                // -14 is the only code on which _ProcessResult switches hosts.
                re = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }

            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService re " + re);
            
            // Called before the retry decision so that a retry after -14 already uses the other
            // host.
            _ProcessResult(re);

            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
            // Worked trace: retry is 2 after the first attempt, so this first branch never
            // matches. A -14 on every attempt continues at 2, 1 and 0 and stops at -1, four
            // attempts in all. A listed server code continues only at 2, two attempts in all. 0 or
            // any other code stops at once.
            if(retry == MY_RETRY){
            }else if(retry >= 0 && (re == -10 || re == -14 || re == -15)){

        	}
        	else if(retry >= MY_RETRY_DOWNLOAD && 
        		(re == -102
        		||re == -105
    			||re == -106
    			||re == -107
    			||re == -116
    			||re == -118
    			||re == -121
    			||re == -123
    			||re == -124
    			||re == -125
    			||re == -128
    			||re == -130
    			||re == -131
    			||re == -132
    			||re == -137)){
        	}else{
        		break;
        	}
        }while(true);

		// Checked only after the loop, which has already stopped on -141 or 142; the caller then
		// sees 0 and no error report is written.
		if(re == -141 || re == 142)
		{
			re = 0;
		}
        
        // log_info holds every attempt's URL, form and reply text, so after four failed attempts
        // the single error report shows all four exchanges followed by the final code.
        log_info = log_info + "error: " + re + "\r\n";
        if (re != 0) {
        	ValtaBexApplication.MyLogErrRsp(log_info);
        }
        return re;
    }

    //add device to pcs service
    public int RequestOpenAddPCSServiceDevice(String user_name, String secret_key, String device_id){
        // Adds device_id to the user's PCS service. The form carries device_id and ts, and the
        // signed text joins user_name, device_id and the Unix second: user "u", device "d7" and
        // second T sign "ud7T". The key is secret_key_private, so a successful RequestLoginLC must
        // come first.
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
        	// Built from the REQUEST_ADD_PCS_SERVICE_DEVICE constant and rebuilt per attempt, so a
        	// host switch after -14 takes effect on the retry.
        	url_string = getSysUrl_LC() + "/" + REQUEST_ADD_PCS_SERVICE_DEVICE;
        	log_info += url_string;
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenAddPCSServiceDevice urlstring " + url_string);
            HttpPost post = new HttpPost(url_string);
            post.addHeader("Cookie","HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();           
            nvps.add(new BasicNameValuePair("device_id",device_id));
            nvps.add(new BasicNameValuePair("ts",String.valueOf(new Date().getTime() / 1000)));

            String value = user_name + device_id + String.valueOf(new Date().getTime() / 1000);
            String key = secret_key_private;
            byte[] sign=null;
            try{
            	sign=hash_hmac("HmacSHA1", value, key);
       	}catch(Exception e){
            	
            }
            key = new String(Base64.encode(sign, Base64.NO_WRAP));
            nvps.add(new BasicNameValuePair("signature",key));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
                log_info = log_info+ "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenAddPCSServiceDevice entity " + EntityUtils.toString(entity));
                post.setEntity(entity);

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                post.setParams(httpParameters);
                mCurrentRequest = post;
                HttpResponse response;
                try{
                	// Same single resend on IOException as RequestOpenPCSService; only the outcome
                	// of the resend reaches the catches below.
                	response = mHttpClient.MyExecute(post);
                }catch(IOException ex){
            		ValtaBexApplication.MyLog("e","myu","retry Request");
            		response = mHttpClient.MyExecute(post);
                }
                // A 200 reply's result field decides the code; any other status is -10 with the
                // body kept for the log.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenAddPCSServiceDevice JsonResult " + key);
                    JSONObject result = new JSONObject(key);
                    re = result.getInt("result");
                } else {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestOpenAddPCSServiceDevice JsonResult " + key);
                    re = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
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
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenAddPCSServiceDevice re " + re);
            // A -14 here moves this loop's next attempt, and every later call on this object, to
            // the other host.
            _ProcessResult(re);
            
            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
            // Same budget as RequestOpenPCSService: up to four attempts for -10, -14 or -15, two
            // for a listed server code, one for anything else.
            if(retry == MY_RETRY){
            }else if(retry >= 0 && (re == -10 || re == -14 || re == -15)){
        	}
        	else if(retry >= MY_RETRY_DOWNLOAD && 
        		(re == -102
        		||re == -105
    			||re == -106
    			||re == -107
    			||re == -116
    			||re == -118
    			||re == -121
    			||re == -123
    			||re == -124
    			||re == -125
    			||re == -128
    			||re == -130
    			||re == -131
    			||re == -132
    			||re == -137)){
        		}else{
        		break;
        	}
        }while(true);
       
    	if(re == -141 || re == 142)
		{
			re = 0;
		}
        
        // The report ends with the final code after the -141 and 142 mapping, so a reported code
        // is never one of those two.
        log_info = log_info + "error: " + re + "\r\n";
        if (re != 0) {
        	ValtaBexApplication.MyLogErrRsp(log_info);
        }
        return re;
    }

    //remove device from pcs service
    public int RequestOpenRemovePCSServiceDevice(String user_name, String secret_key, String device_id) {
        // Removes device_id from the user's PCS service. It signs exactly what the add call signs,
        // user_name then device_id then the Unix second, keyed by secret_key_private; only the
        // endpoint differs.
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
        	// Taken from the REQUEST_REMOVE_PCS_SERVICE_DEVICE constant, one of three paths built
        	// from the constants above.
        	url_string = getSysUrl_LC() + "/" + REQUEST_REMOVE_PCS_SERVICE_DEVICE;
        	log_info += url_string;
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenRemovePCSServiceDevice urlstring " + url_string);
            HttpPost post = new HttpPost(url_string);
            post.addHeader("Cookie","HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();           
            nvps.add(new BasicNameValuePair("device_id",device_id));
            nvps.add(new BasicNameValuePair("ts",String.valueOf(new Date().getTime() / 1000)));

            String value = user_name + device_id + String.valueOf(new Date().getTime() / 1000);
            String key = secret_key_private;
            byte[] sign=null;
            try{
            	sign=hash_hmac("HmacSHA1", value, key);
       	}catch(Exception e){
            	
            }
            key = new String(Base64.encode(sign, Base64.NO_WRAP));
            nvps.add(new BasicNameValuePair("signature",key));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
                log_info = log_info+ "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenRemovePCSServiceDevice entity " + EntityUtils.toString(entity));
                post.setEntity(entity);

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT * 1000);
                post.setParams(httpParameters);
                mCurrentRequest = post;
                HttpResponse response;
                try{
                	response = mHttpClient.MyExecute(post);
                }catch(IOException ex){
            		ValtaBexApplication.MyLog("e","myu","retry Request");
            		response = mHttpClient.MyExecute(post);
                }
                // Only a 200 reply's JSON result counts; a missing result or non-JSON body gives
                // -15 and another attempt.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenRemovePCSServiceDevice JsonResult " + key);
                    JSONObject result = new JSONObject(key);
                    re = result.getInt("result");
                } else {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenRemovePCSServiceDevice JsonResult " + key);
                    re = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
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
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenRemovePCSServiceDevice re " + re);
            // Switches host on -14 before the loop decides whether to repeat.
            _ProcessResult(re);

            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
            // Four attempts for -10, -14 or -15, two for a listed server code, as traced in
            // RequestOpenPCSService.
            if(retry == MY_RETRY){
            }else if(retry >= 0 && (re == -10 || re == -14 || re == -15)){

        	}
        	else if(retry >= MY_RETRY_DOWNLOAD && 
        		(re == -102
        		||re == -105
    			||re == -106
    			||re == -107
    			||re == -116
    			||re == -118
    			||re == -121
    			||re == -123
    			||re == -124
    			||re == -125
    			||re == -128
    			||re == -130
    			||re == -131
    			||re == -132
    			||re == -137)){
        	}else{
        		break;
        	}
        }while(true);
       
		if(re == -141 || re == 142)
		{
			re = 0;
		}
        
        log_info = log_info + "error: " + re + "\r\n";
        if (re != 0) {
        	ValtaBexApplication.MyLogErrRsp(log_info);
        }
        return re;
    }
    

    /**
     * Downloads an absolute URL, such as the object link from download_pcs_object or a face image
     * link, into the file filename through mHttpClientN. The URL comes from the caller, so the
     * host switch in _ProcessResult has no effect on it. Returns 0 once the file is written, a
     * code from the X-LC-RESULT header, or -10, -12 or -14.
     */
    public int RequestDownloadUrl(String url,String filename)
    {
        int ret = 0 ;
        // Three attempts at most: retry falls to 1, 0 and -1 after them, and the loop stops at -1
        // or on any code other than -10, -14 and -1041.
        int retry = 2;

        String log = "";

        do
        {

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl urlstring " + url);


            // The URL is appended to the report on every attempt, so three attempts list it three
            // times.
            log += url;
            // A GET despite the variable name; the Cookie header is the only header added.
            ch.boye.httpclientandroidlib.client.methods.HttpGet httppost = new ch.boye.httpclientandroidlib.client.methods.HttpGet(url);
            httppost.addHeader("Cookie", "HttpOnly");

            ch.boye.httpclientandroidlib.HttpEntity http_entity = null;
            CloseableHttpResponse response = null;
            try
            {
                // Socket read 30 s, connect 10 s, and 30 s to obtain a connection from the
                // client's pool.
                int SocketTimeout = 30000;
                int ConnectionTimeout = 10000;
                int ConnectionRequestTimeout = 30000;

                RequestConfig.Builder requestBuilder = RequestConfig.custom().setSocketTimeout(SocketTimeout).setConnectTimeout(ConnectionTimeout).setConnectionRequestTimeout(ConnectionRequestTimeout);
                httppost.setConfig(requestBuilder.build());

                response = mHttpClientN.execute(httppost);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());

                Header[] allHeader = response.getAllHeaders();
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader" + allHeader);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader.length" + allHeader.length);
                // Server code carried in a response header. Any header whose name contains
                // X-LC-RESULT is parsed as an int and the last match wins; it stays 0 when none is
                // present.
                int X_LC_RESULT = 0;
                for (int i=0;i<allHeader.length;i++)
                {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl header "+ i +" " + allHeader[i].getName()+":"+ allHeader[i].getValue());
                    if (allHeader[i].getName().contains("X-LC-RESULT"))
                    {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()));
                        X_LC_RESULT = Integer.valueOf(allHeader[i].getValue());
                    }
                }
                // On a non-200 status the header code is returned when nonzero, otherwise -10; the
                // body is read only for the report.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = X_LC_RESULT;
                    if (ret == 0) {
                        ret = -10;
                    }
                    http_entity = response.getEntity();
                    {
                        String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult.length() " + JsonResult.length());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult " + JsonResult);
                    }
                }
                else
                {
                    // A 200 with a nonzero header code returns that code and leaves the target
                    // file untouched.
                    if (X_LC_RESULT != 0)
                    {
                        ret = X_LC_RESULT;
                    }
                    else
                    {
                        // http_entity is set here so the finally block closes this content stream
                        // too.
                        http_entity = response.getEntity();
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl http_entity.getContentLength() " + http_entity.getContentLength());
                        {
                            ret = 0;

                            InputStream inputStream = http_entity.getContent();
                            // Opened with append false, so an existing file is truncated. The body
                            // is copied in 1024-byte chunks and the running total is logged after
                            // each one; the finally closes the input first and the output even if
                            // the input close throws.
                            FileOutputStream fos = new FileOutputStream(filename, false);
                            try {
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                int totalLen = 0;
                                while ((len = inputStream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    totalLen += len;
                                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl totalRead " + totalLen);
                                }
                            } finally {
                                try {
                                    inputStream.close();
                                } finally {
                                    fos.close();
                                }
                            }
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Not in the retry set, so -12 ends the loop after this attempt.
                ret = -12;
            } catch (ch.boye.httpclientandroidlib.client.ClientProtocolException e) {
                e.printStackTrace();
                // Retried, but without a host switch, since only -14 switches.
                ret = -10;
            } catch (IOException e) {
                e.printStackTrace();
                // Covers connection failures and errors while reading the body or writing the
                // file; -14 is retried.
                ret = -14;
            } finally {
                // Runs after every attempt, success or failure, releasing the connection and
                // closing the content stream and the response.
                close(http_entity, httppost, response);
            }
            _ProcessResult(ret);

            retry--;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re a  " + ret + " " + retry);
            // -1041 waits 10000 ms before the next attempt. The wait comes before the count check,
            // so it also runs after the last attempt before returning.
            if (ret == -1041)
            {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {

                }
            }
            if (retry < 0) break;
            // -10, -14 and -1041 are the only codes retried; 0 and every other code end the loop.
            if (ret != -10 && ret != -14 && ret != -1041) break;
        }while (true);


        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re  " + ret);

        return ret;
    }


    /**
     * Downloads one recorded video object into filename. It signs in to the lock service with
     * client_id and client_secret, asks it for a ticket for LCCloudStorage, and logs the
     * application's shared doorbell client in to cloud storage with that ticket, which stores
     * secret_key_private. It then asks download_pcs_object for a link to the object and hands the
     * link to RequestDownloadUrl.
     */
    public int RequestDownloadPCSObject(String client_id,String client_secret ,String userid, String startUri,String filename,String day)
    {
        int ret = 0 ;
        // Four attempts for -10, -14 or -15 and two for a listed server code, as the checks after
        // the request show.
        int retry = 3;

        String log = "";

        // startUri must have at least 12 characters, since characters 8 to 11 are appended to day.
        // Example: day "D" and startUri "abcdefgh1234.mp4" give cpath "D1234", and with userid "U"
        // the object path is /U/D1234/video/abcdefgh1234.mp4.
        String cpath = day + startUri.substring(8,12);
        String object_path = "/"+userid+"/"+cpath+"/video/" + startUri  ;
        ValtaBexApplication.MyLog("mlog", "myu", "user-private  RequestDownloadPCSObject object_path " + object_path);

        // First of three login steps that prepare the session and key for the request below; the
        // loop runs after them whatever codes they return.
        ValtaBexApplication.myLockClient.RequestLogin(client_id,client_secret);

        ArrayList<String> SSOList= new ArrayList<String>();

        ValtaBexApplication.myLockClient.RequestGetLoginSSO(client_id,"LCCloudStorage",SSOList);

        String access_token = "";
        // Only the first ticket is used; with an empty list RequestLoginLC receives an empty
        // service_ticket.
        if (SSOList.size() > 0) {
            access_token = SSOList.get(0);
        }

        // The cloud-storage login runs on ValtaBexApplication.mydoorbellclient and sets that
        // object's secret_key_private. The signature below reads this object's field, so the two
        // must be the same instance for the new key to be used.
        doorbellclient mydoorbell = ValtaBexApplication.mydoorbellclient;
        mydoorbell.RequestLoginLC(client_id, access_token);

        String server_file_name = "";

        // The login steps above run once; only the link request and the download are repeated.
        do {
            String url = getSysUrl_LC() + "/download_pcs_object";
            log += url;
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject urlstring " + url);
            server_file_name = "";
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Cookie", "HttpOnly");

            List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();
            postDatas.add(new BasicNameValuePair("object_path", object_path));
            postDatas.add(new BasicNameValuePair("ts", String.valueOf(new Date().getTime() / 1000)));

            String msg = "";
            {
                String p1 = client_id;
                String p3 = object_path;
                String p2 = String.valueOf(new Date().getTime() / 1000);
                // Signed text joins client_id, then object_path, then the Unix second: client "c",
                // path "/U/D1234/video/x" and second T sign "c/U/D1234/video/xT".
                msg = p1 + p3 + p2;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject msg" + msg);

            byte[] bytes = null;
            try {
                bytes = hash_hmac("HmacSHA1", msg, secret_key_private);
            } catch (Exception e) {
            }
            // The 20-byte HMAC-SHA1 digest becomes a 28-character one-line signature.
            String signature = new String(Base64.encode(bytes, Base64.NO_WRAP));

            postDatas.add(new BasicNameValuePair("signature", signature));

            org.apache.http.HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(postDatas, "UTF-8");

                log += "?" + EntityUtils.toString(uefe) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject entity " + EntityUtils.toString(uefe));
                httppost.setEntity(uefe);
                // 30000 ms connect and socket timeouts for this request.
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params,30000);
                HttpConnectionParams.setSoTimeout(params,30000);
                httppost.setParams(params);
                mCurrentRequest = httppost;

                HttpResponse response = null;
                try {
                    // One resend on IOException; its failure reaches the catches below as a single
                    // attempt.
                    response = mHttpClient.MyExecute(httppost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(httppost);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    http_entity = response.getEntity();
                    {
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject JsonResult " + JsonResult);

                    }
                    // Non-200: the body goes to the report and the attempt counts as -10.
                    ret = -10;
                } else {
                    {
                        http_entity = response.getEntity();
                        String JsonResult = EntityUtils.toString(http_entity);
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject JsonResult " + JsonResult);
                        JSONObject j = new JSONObject(JsonResult);

                        // result 0 means the reply also holds oss_object_url; getString throws
                        // when it is missing, which gives -15.
                        ret = j.getInt("result");
                        if (ret == 0) {
                            server_file_name = j.getString("oss_object_url");
                            if (server_file_name.length() > 0) {
                                // RequestDownloadUrl's own code replaces ret, so a failed download
                                // drives this loop's retries too, and each retry asks the server
                                // for a fresh link before downloading again.
                                ret = RequestDownloadUrl(server_file_name, filename);
                            }
                        }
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
                // A -14 here comes from the link request, not from the download, whose errors come
                // back as its return code.
                ret = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestDownloadPCSObject re " + ret);
            // The host switch affects the next link request; the download link is taken from each
            // reply as given.
            _ProcessResult(ret);

            retry--;
            // -141 and 142 end the loop at once as 0, before any count or transport check.
            if (ret == -141) {
                ret = 0;
                break;
            }

            if (ret == 142) {
                ret = 0;
                break;
            }
            // Order of checks: out of attempts, success, transport errors, then listed server
            // codes while two or more tries remain. Traced from 3: a repeating -14 runs four
            // attempts, a repeating listed code two, and any other code one.
            if (retry < 0) break;
            if (ret == 0) break;
            if (ret == -10 || ret == -14 || ret == -15) continue;
            if (retry < 2) {
                break;
            }

            // these server errors are retried while at least two attempts remain
            if (ret == -102 ||
                    ret == -105 ||
                    ret == -106 ||
                    ret == -107 ||
                    ret == -116 ||
                    ret == -118 ||
                    ret == -121 ||
                    ret == -123 ||
                    ret == -124 ||
                    ret == -125 ||
                    ret == -128 ||
                    ret == -130 ||
                    ret == -131 ||
                    ret == -132 ||
                    ret == -137)

            {
                continue;
            }
            break;
        }while (true);
        if(ret == -141 || ret == 142
                )ret = 0;
        if(server_file_name.length() > 0);
        {
            server_file_name = "";
        }

        // The report gathers each attempt's URL and form plus non-200 bodies; the text of a 200
        // link reply is not added to it.
        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

    /**
     * Opens the OSS service for client_id. The form carries only ts and signature; the signed text
     * is client_id followed by the Unix second, keyed by secret_key_private, so client "c" at
     * second T signs "cT".
     */
    public int RequestOpenOSSService(String client_id, String client_secret) {
        int ret = 0 ;
        int retry = 3;

        String log = "";

        do {


            // Rebuilt per attempt so a host switch after -14 applies to the retry.
            String url = getSysUrl_LC() + "/open_oss_service";
            log += url;
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService urlstring " + url);

            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Cookie", "HttpOnly");

            List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();


            postDatas.add(new BasicNameValuePair("ts", String.valueOf(new Date().getTime() / 1000)));

            String msg = "";
            {
                String p1 = client_id;
                String p2 = String.valueOf(new Date().getTime() / 1000);
                msg = p1 + p2;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService msg " + msg);

            String key = secret_key_private;

            byte[] bytes = null;
            try {
                bytes = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            String signature = new String(Base64.encode(bytes, Base64.NO_WRAP));

            postDatas.add(new BasicNameValuePair("signature", signature));


            org.apache.http.HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(postDatas, "UTF-8");

                log += "?" + EntityUtils.toString(uefe) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService entity " + EntityUtils.toString(uefe));
                httppost.setEntity(uefe);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params,30000);
                HttpConnectionParams.setSoTimeout(params,30000);
                httppost.setParams(params);
                mCurrentRequest = httppost;

                HttpResponse response = null;
                try {
                    response = mHttpClient.MyExecute(httppost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(httppost);
                }
                // Non-200 replies count as -10; a 200 reply's text is added to the report before
                // its result is read.
                if (200 != response.getStatusLine().getStatusCode()) {
                    http_entity = response.getEntity();
                    {
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService JsonResult " + JsonResult);

                    }
                    ret = -10;
                } else {
                    {
                        http_entity = response.getEntity();
                        String JsonResult = EntityUtils.toString(http_entity);
                        log += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService JsonResult " + JsonResult);
                        JSONObject j = new JSONObject(JsonResult);
                        // A body that is not JSON or has no result field gives -15 through the
                        // catch below.
                        ret = j.getInt("result");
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
                ret = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestOpenOSSService re " + ret);
            // -14 moves the next attempt to the other host.
            _ProcessResult(ret);

            // Same rules as RequestDownloadPCSObject: -141 or 142 end the loop as 0, -10, -14 and
            // -15 allow four attempts, a listed server code two.
            retry--;
            if (ret == -141) {
                ret = 0;
                break;
            }

            if (ret == 142) {
                ret = 0;
                break;
            }
            if (retry < 0) break;
            if (ret == 0) break;
            // Transport and parse errors are retried while the count has not passed below 0.
            if (ret == -10 || ret == -14 || ret == -15) continue;
            // Listed server codes need at least two remaining tries, which holds only after the
            // first attempt.
            if (retry < 2) {
                break;
            }

            // these server errors are retried while at least two attempts remain
            if (ret == -102 ||
                    ret == -105 ||
                    ret == -106 ||
                    ret == -107 ||
                    ret == -116 ||
                    ret == -118 ||
                    ret == -121 ||
                    ret == -123 ||
                    ret == -124 ||
                    ret == -125 ||
                    ret == -128 ||
                    ret == -130 ||
                    ret == -131 ||
                    ret == -132 ||
                    ret == -137)

            {
                continue;
            }
            break;

        } while (true);
        if(ret == -141 || ret == 142
                )ret = 0;

        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

    /**
     * Fetches the user's OSS metadata with one GET that carries ts in the query and no signature.
     * There is no retry loop beyond the single resend on IOException, and a -14 does not switch
     * hosts. On result 0 the user_oss_meta string is appended to user_oss_meta; the list is not
     * cleared first.
     */
    public int RequestGetOSSServiceCTX(String client_id, String client_secret,ArrayList<String> user_oss_meta) {
        {
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX");
        }

        int ret = -10;


        String log = "";
        String url = getSysUrl_LC() + "/get_oss_service_ctx";
        // Example: second T gives <base>/get_oss_service_ctx?ts=T.
        url += "?" + "ts="+ String.valueOf(new Date().getTime() / 1000);

        log += url;
        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX urlstring " + url);

        // A GET despite the variable name.
        org.apache.http.client.methods.HttpGet httppost = new org.apache.http.client.methods.HttpGet(url);
        httppost.addHeader("Cookie", "HttpOnly");


        org.apache.http.HttpEntity http_entity = null;
        try {

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params,30000);
            HttpConnectionParams.setSoTimeout(params,30000);
            httppost.setParams(params);
            mCurrentRequest = httppost;

            HttpResponse response = null;
            try {
                response = mHttpClient.MyExecute(httppost);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute(httppost);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
            if (200 != response.getStatusLine().getStatusCode())
            {
                http_entity = response.getEntity();
                {
                    String JsonResult = EntityUtils.toString(http_entity);
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX JsonResult " + JsonResult);

                }
                // Non-200 keeps -10; the body is added to the report.
                ret = -10;
            } else
            {
                http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);
                log += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX JsonResult " + JsonResult);
                JSONObject j = new JSONObject(JsonResult);
                // getString throws when user_oss_meta is missing, so a result-0 reply without it
                // returns -15 and adds nothing.
                ret = j.getInt("result");
                {
                    if(ret == 0)
                    {
                        String s = j.getString("user_oss_meta");
                        user_oss_meta.add(s);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Protocol failures are -10, as for a non-200 status.
            ret = -10;
        } catch (IOException e) {
            e.printStackTrace();
            ret = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            ret = -15;
        }
        ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetOSSServiceCTX re " + ret);

        log = log + "error: " + ret + "\r\n";
        if (ret != 0) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return ret;
    }

	/**
	 * Queries the PCS app context with one GET carrying only ts. Nothing from the reply is stored;
	 * the caller gets only the result code, and no host switch happens on -14.
	 */
	public int RequestGetPCSAppCTX(String userID,String sessionID,ArrayList<String> pcs_app_ctx)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetPCSAppCTX");
		String method = "/get_pcs_app_ctx";
		String urlstring = getSysUrl_LC() + method + "?ts="+ String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX urlstring "+urlstring);
		HttpGet httpRequest = new HttpGet(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		// Stays -10 for a non-200 reply and for a ClientProtocolException, whose catch does not
		// assign re.
		int re = -10;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 30*1000);
		httpRequest.setParams(params);
		mCurrentRequest = httpRequest;
		HttpResponse httpResponse = null;
		try {
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX response.getStatusLine().getStatusCode() "+ httpResponse.getStatusLine().getStatusCode());
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				// A body that is not JSON or has no result field gives -15.
				re = jsonResult.getInt("result");
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			// re keeps its initial -10 here.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestGetPCSAppCTX re "+ re);
		logstring += "error: " + re + "\r\n";
		// Any nonzero code writes the URL, the reply text and the code to the error report.
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}
	
	
	/**
	 * Lists the devices attached to the user's PCS service: on result 0 each devs_pcs_ctx entry's
	 * device_id is appended to camera_list in reply order. One GET, no retry loop, no host switch.
	 */
	public int RequestQueryPCSServiceDevice(String userID,String sessionID,ArrayList<String> camera_list)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice");
		String method = "/query_pcs_service_device";
		// Example: second T gives <base>/query_pcs_service_device?ts=T.
		String urlstring = getSysUrl_LC() + method + "?ts="+ String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice urlstring "+urlstring);
		HttpGet httpRequest = new HttpGet(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		int re = -10;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 30*1000);
		httpRequest.setParams(params);
		mCurrentRequest = httpRequest;
		HttpResponse httpResponse = null;
		try {
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice response.getStatusLine().getStatusCode() "+ httpResponse.getStatusLine().getStatusCode());
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				re = jsonResult.getInt("result");
				if(0 == re)
				{
					// getJSONArray throws when devs_pcs_ctx is missing, so a result-0 reply
					// without it returns -15.
					JSONArray tmpArray = jsonResult.getJSONArray("devs_pcs_ctx");
					ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice tmpArray.length()"+ tmpArray.length());
		    		// An entry without device_id raises JSONException after earlier entries were
		    		// appended, so the list can hold part of the reply when -15 is returned.
		    		for (int i = 0; i< tmpArray.length(); i++)
		    		{
						 String deviceid = tmpArray.getJSONObject(i).getString("device_id");
						 camera_list.add(deviceid);
		    		}
				}
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestQueryPCSServiceDevice re "+ re);
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
		
	}
	
	/**
	 * Logs in to cloud storage with a service ticket and stores the reply's secret_key in
	 * secret_key_private, the key the PCS and OSS calls sign with. The form holds user_id,
	 * service_ticket and timestamp, without a signature; one attempt plus one resend on
	 * IOException.
	 */
	public int RequestLoginLC(String user_id,String service_ticket)
	{
		String method = "/login_sso";
		String urlstring = getSysUrl_LC() + method;
		ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("service_ticket", service_ticket));
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		int re = -10;
		
		try {
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			// Only the URL and a line break go into the report; the form with its ticket is not
			// logged.
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			  	
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				// Parsing the same text a second time lets secret_key be removed from the copy
				// that reaches the logs while the original keeps it for storing.
				JSONObject jsonLogged = new JSONObject(strResult1);
				jsonLogged.remove("secret_key");
				logstring += jsonLogged.toString() + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login JsonResult "+ jsonLogged.toString());
				// Read before secret_key, so a reply missing secret_key has its result overwritten
				// by -15 in the catch below.
				re = jsonResult.getInt("result");
				// getString throws when secret_key is absent, so such a reply returns -15 even
				// when result was nonzero, and the previous key stays in place.
				secret_key_private = jsonResult.getString("secret_key");
				ValtaBexApplication.MyLog("mlog", "myu", "user-privateRequestLoginLC secret_key_private received");
				
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "user-private RequestLoginLC login JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			// re keeps its initial -10.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}

	
	/**
	 * Logs in to VisualDoorBell with an SSO token under app_id 10000. When the reply carries one
	 * of four codes, it fetches a new VisualDoorBell ticket from the lock client, stores it in
	 * ValtaBexApplication.loginSSO and logs in once more with that ticket. One attempt plus one
	 * resend on IOException; no host switch.
	 */
	public int RequestLoginSSO(String user_id,String service_ticket)
	{
		// Logs this object's identity so the log shows which client instance ran the login.
		ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO clientcheck"+this);
		
		String method = "/login_sso";
		String urlstring = getSysUrl() + method;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		// The ticket is sent as token, with the app id and timestamp and no signature.
		params.add(new BasicNameValuePair("token", service_ticket));
		params.add(new BasicNameValuePair("app_id", "10000"));
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		String logstring = "";
		logstring += urlstring;
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		int re = -10;
		
		try {
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			  	
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				// The outer result is the default; the nested sso_result below can replace it.
				re = jsonResult.getInt("result");
				// isNull is true when sso_result is missing or JSON null. Only a nested result of
				// -10017 replaces the outer code; other nested codes leave it as is.
				if (jsonResult.isNull("sso_result")) {
				} else {
					JSONObject jsonAppResult = jsonResult.getJSONObject("sso_result");
					if (null != jsonAppResult) {
						if (jsonAppResult.getInt("result")==-10017) re = -10017;
					}
				}

			}else{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO login JsonResult " + strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			// re keeps -10 here, one of the codes that does not trigger a new ticket.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}

		// On these errors fetch a fresh SSO ticket and log in again with it
		if ( !mInLoginSSORetry && ( (re == -1147)
				|| (re == -172)
				|| (re == -5110)
				|| (re == -10017) ) ) {
			// Without a lock client the code becomes -99999. Otherwise a nonzero code from the
			// ticket request is returned as is, and an empty ticket list makes the second login
			// reuse the ticket already stored.
			if (null != ValtaBexApplication.myLockClient) {

				ArrayList<String> list = new ArrayList<String>();
				list.clear();

				// re now holds the ticket request's code, and the second login runs only when it
				// is 0.
				re = ValtaBexApplication.myLockClient.RequestGetLoginSSO(user_id, "VisualDoorBell", list);
				if (0 == re) {
					if (0 < list.size()) {
						// Stored globally, so later callers that pass loginSSO.ssoVisualDoorBell
						// use the new ticket.
						ValtaBexApplication.loginSSO.ssoVisualDoorBell = list.get(0);
					}

					// The recursive call does not fetch another ticket on a matching code. Its own
					// failure is logged inside that call, and again here with the final code.
					mInLoginSSORetry = true;
					try {
						re = RequestLoginSSO(user_id,ValtaBexApplication.loginSSO.ssoVisualDoorBell);
					} finally {
						mInLoginSSORetry = false;
					}
				}

			} else {
				re = -99999;
			}
		}

		// Both the inner call and this one write an error report when their final code is nonzero.
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
	}
	
	
	/**
	 * Repeats the account login. A phone-number ID first gets the country dialling prefix; SMS
	 * accounts then go through RequestLoginSSO with the stored ticket, and password accounts post
	 * to /login signed with the password-derived key. One attempt plus one resend on IOException.
	 */
	public int RequestLoginAgain(String userID,String pass)
	{
		if ( AccountRegisterActivity.isValidPhoneNumber(userID) ) {

			// Example: with prefix "C" for the device country, a valid phone number "N" becomes
			// "CN", and one already starting with "C" is left as it is.
			String cnParameter = ValtaBexApplication.GetCountryZipCode(SystemParameterUtil.getCountry(ValtaBexApplication.mContext));
			if (!userID.startsWith(cnParameter)) {
				userID = cnParameter + userID;
				ValtaBexApplication.MyLog("mlog", "myu", "doorbell  RequestLoginAgain login userIDTmp + cc "+ userID);
			}

		}

		if ( ValtaBexApplication.isPhoneSMSLogin == 1 ) {
			// The SMS path returns RequestLoginSSO's code directly, including a ticket refresh and
			// second login when that method makes one.
			return RequestLoginSSO(userID,ValtaBexApplication.loginSSO.ssoVisualDoorBell);
		} else {
			String method = "/login";
			String urlstring = getSysUrl() + method;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login urlstring "+urlstring);
			HttpPost httpRequest = new HttpPost(urlstring);
			httpRequest.addHeader("Cookie","HttpOnly");

			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", userID));
			params.add(new BasicNameValuePair("app_id", "10000"));
			String login_timestamp = String.valueOf(new Date().getTime()/1000);
			String logstring = "";
			logstring += urlstring;
			params.add(new BasicNameValuePair("timestamp", login_timestamp));
			// Signed text joins userID, the app id 10000 and the Unix second: user "CN" at second
			// T signs "CN10000T".
			String message = userID + "10000" + login_timestamp;
			byte[] hmac = null;
			String sig = null;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login msg "+ message);

			String x_key = "";
			try {
				x_key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				x_key = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				x_key = null;
			}
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login x key.length "+ x_key.length());

			try {
				hmac = hash_hmac("HmacSHA1", message,x_key);
			} catch (Exception e) {
			}
			sig = new String(Base64.encode(hmac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", sig));
			// Stays -10 for a non-200 reply and for a ClientProtocolException, whose catch does
			// not assign it.
			int result = -10;

			try {
				UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				logstring += "\r\n";

				httpRequest.setEntity(entity_tmp);

				HttpParams params1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(params1, 30*1000);
				httpRequest.setParams(params1);
				mCurrentRequest = httpRequest;

				HttpResponse httpResponse = null;
				try{
					httpResponse = mHttpClient.MyExecute(httpRequest);
				} catch(IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpRequest);
				}
				if(200 == httpResponse.getStatusLine().getStatusCode())
				{
					String strResult1 = EntityUtils.toString(httpResponse.getEntity());
					logstring += strResult1 + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login JsonResult "+ strResult1);
					JSONObject jsonResult = null;
					jsonResult = new JSONObject(strResult1);
					// A body that is not JSON or has no result field gives -15.
					result = jsonResult.getInt("result");
				}
				else
				{
					String strResult1 = EntityUtils.toString(httpResponse.getEntity());
					logstring += strResult1 + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginAgain login JsonResult "+ strResult1);
				}
			} catch  (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}
			logstring += "error: " + result + "\r\n";
			if(result != 0) ValtaBexApplication.MyLogErrRsp(logstring);
			return result;
		}

	}
	
	
	/**
	 * Unbinds the terminal whose key is id from the account. The form holds dev_key, os_type
	 * android and timestamp. The signing key is derived from pass, or for SMS accounts is the
	 * session key plus a newline. One attempt plus one resend on IOException.
	 */
	public int RequestUnbindTerminal(String id,String userID,String pass,String name)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal");
		String method = "/unbind_terminal";
		String urlstring = getSysUrl() + method;  
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal urlstring "+urlstring);
		HttpPost httpRequest = new HttpPost(urlstring);
		httpRequest.addHeader("Cookie","HttpOnly");	
		
		List <NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("dev_key", id));
		params.add(new BasicNameValuePair("os_type", "android"));
		String login_timestamp = String.valueOf(new Date().getTime()/1000);
		params.add(new BasicNameValuePair("timestamp", login_timestamp));
		
		// Signed text joins userID, 10000, id, android and the second: user "u", key "k" and
		// second T sign "u10000kandroidT".
		String message = userID + "10000" + id + "android" +login_timestamp;
		byte[] hmac = null;
		String sig = null;
		
		String logstring = "";
		logstring += urlstring;
		
		String x_key = "";
		try {
			x_key = compute_pass_secret(pass);  
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			x_key = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			x_key = null;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal key.length "+ x_key.length());
		
		// SMS login signs with the session key instead of the password secret
		if ( ValtaBexApplication.isPhoneSMSLogin == 1 ) {
			x_key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal key.length "+ x_key.length());
		}
		
		try {
			hmac = hash_hmac("HmacSHA1", message,x_key);
		} catch (Exception e) {
		}
		sig = new String(Base64.encode(hmac, Base64.NO_WRAP));
		
		params.add(new BasicNameValuePair("signature", sig));
		// Stays -10 for a non-200 reply and for a ClientProtocolException.
		int re = -10;
		
		try {
			UrlEncodedFormEntity entity_tmp = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			logstring += "\r\n";
			
			httpRequest.setEntity(entity_tmp);
			   
			HttpParams params1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params1, 30*1000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params1, 30*1000);
			httpRequest.setParams(params1);
			mCurrentRequest = httpRequest;
			   
			HttpResponse httpResponse = null;
			try{
				   httpResponse = mHttpClient.MyExecute(httpRequest);
			} catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				httpResponse = mHttpClient.MyExecute(httpRequest);
			}
			if(200 == httpResponse.getStatusLine().getStatusCode())
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal JsonResult "+ strResult1);
				JSONObject jsonResult = null;
				jsonResult = new JSONObject(strResult1);
				// Only the result field is read; nothing is stored on success.
				re = jsonResult.getInt("result");
				
			}
			else
			{
				String strResult1 = EntityUtils.toString(httpResponse.getEntity());    
				logstring += strResult1 + "\r\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUnbindTerminal JsonResult "+ strResult1);
			}
		} catch  (UnsupportedEncodingException e) {
			e.printStackTrace(); 
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
		logstring += "error: " + re + "\r\n";
		if(re != 0) ValtaBexApplication.MyLogErrRsp(logstring);
		return re;
		
	}

	//绑定使用的接口
	public int RequestUpdateThirdPass(String id, String user_id, String password, String token) {
		// Logs in, binds the terminal id and, when ValtaBexApplication.huawaiPush is 1, registers
		// the push token under sp_name huawei, repeating the whole chain under the shared retry
		// rule. An empty token returns 0 before any request; the token XXXXXX skips only the push
		// step.
		if (token.length() == 0) {
			ValtaBexApplication.MyLog("myu", "mlog", "RequestUpdateThirdPass skip empty token");
			return 0;
		}

		int err = 0;
		// Attempt counter: 2 after the first pass, so -10, -14 and -15 allow four passes and the
		// listed server codes two, as the loop condition at the bottom shows.
		int count =3;
		final String Tag = "mlog";
		HttpPost httpPost;
		List<BasicNameValuePair> params;
		UrlEncodedFormEntity reqEntity;
		String urlstring;
		String JsonResult;
		// Collects the URLs, forms and reply texts of every step of every pass for a single error
		// report.
		String RetryLog= "";
		
		do {
			if(1== ValtaBexApplication.isPhoneSMSLogin){
				// SMS accounts log in with the stored SSO ticket on every pass; RequestLoginSSO
				// may refresh that ticket itself, and its code becomes err.
				err = RequestLoginSSO(user_id, ValtaBexApplication.loginSSO.ssoVisualDoorBell);
			}else{

				urlstring = getSysUrl() + "/login";
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login urlstring " + urlstring);
				
				httpPost = new HttpPost(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");
	
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("app_id", "10000"));
	
				final String timestamp = String.valueOf(new Date().getTime() / 1000);
				// Signed text for /login joins user, 10000 and second: "u10000T" for user "u" at
				// second T.
				final String msg = user_id + "10000" + timestamp;
	
				RetryLog += urlstring;
				params.add(new BasicNameValuePair("timestamp", timestamp));
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login msg " + msg);
				
				String key = null;
	
				try {
					key = this.compute_pass_secret(password);
				} catch (final NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login x key.length " + key.length());
	
				byte[] rawHmac = null;
				try {
					rawHmac = hash_hmac("HmacSHA1", msg, key);
				} catch (final Exception e) {
				}
	
				final String sign = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
				params.add(new BasicNameValuePair("signature", sign));
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login sig " + sign);
	
				reqEntity = null;
				
				try {
					reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
					RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login entity " + EntityUtils.toString(reqEntity));
	
					httpPost.setEntity(reqEntity);
					// 设置超时
					final HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时30秒
					HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 30);
					// 设置响应超时，完成传输的时间
					HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 30);
					// 以上设置设置超时30秒
	
					httpPost.setParams(httpParameters);
					
					mCurrentRequest = httpPost;
	
					HttpResponse response;
					try {
						response = mHttpClient.MyExecute(httpPost);
					} catch (final IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.MyExecute(httpPost);
					}
					// 判断是否请求是否异常
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						// A non-200 login sets -10, which skips bind and push and is retried.
						err = -10;
						
						JsonResult = EntityUtils.toString(response.getEntity());
	
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login JsonResult " + JsonResult);
	
					} 
					else {
						JsonResult = EntityUtils.toString(response.getEntity());
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login JsonResult " + JsonResult);
	
						try {
							final JSONObject jsonObject = new JSONObject(JsonResult);
							// A body that is not JSON or has no result field gives -15 through
							// this inner catch.
							err = jsonObject.getInt("result");
						} 
						catch (JSONException e) {
							e.printStackTrace();
							err = -15;
						}
					}
					
					
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
					err = -12;
				} catch (final ClientProtocolException e1) {
					e1.printStackTrace();
					err = -10;
				} catch (final IOException e1) {
					e1.printStackTrace();
					err = -14;
				}
			}

			// Bind and push run only after a successful login; isLogined is set before the bind,
			// so it stays 1 even if the bind then fails.
			if (0 == err) {
				isLogined = 1;

				urlstring = getSysUrl() + "/bind_terminal";
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal urlstring " + urlstring);
				
				httpPost = new HttpPost(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");

				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("dev_key", id));
				params.add(new BasicNameValuePair("os_type", "android"));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
				
				// Bind signature joins user, 10000, terminal key, android and second:
				// "u10000kandroidT" for user "u" and key "k".
				final String msg = user_id + "10000" + id + "android" + String.valueOf(new Date().getTime() / 1000);
				RetryLog += urlstring;
	
				String key = null;
				try {
					key = this.compute_pass_secret(password);
				} catch (final NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal key.length " + key.length());
				
				// SMS accounts sign with the session key plus a newline, the same shape as a
				// compute_pass_secret key.
				if(1== ValtaBexApplication.isPhoneSMSLogin){
					key = ValtaBexApplication.lc_sess_key_login_auto+"\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal key.length " + key.length());
				}
				
				byte[] rawHmac = null;
				try {
					rawHmac = hash_hmac("HmacSHA1", msg, key);
				} catch (final Exception e) {
				}
				final String sign = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
				
				params.add(new BasicNameValuePair("signature", sign));
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal sig " + sign);
	
				reqEntity = null;
	
				try {
					reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
					RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal entity " + EntityUtils.toString(reqEntity));
	
					httpPost.setEntity(reqEntity);
					final HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时30秒
					HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 30);
					// 设置响应超时，完成传输的时间
					HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 30);
					// 以上设置设置超时30秒
	
					httpPost.setParams(httpParameters);
	
					mCurrentRequest = httpPost;
	
					HttpResponse response;
					try {
						response = mHttpClient.MyExecute(httpPost);
					} catch (final IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.MyExecute(httpPost);
					}
					// 判断是否请求是否异常
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						err = -10;
						
						JsonResult = EntityUtils.toString(response.getEntity());
	
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
	
					} 
					else {
						JsonResult = EntityUtils.toString(response.getEntity());
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
						
						try {
							final JSONObject jsonObject = new JSONObject(JsonResult);
							err = jsonObject.getInt("result");
							// A bind result of 0 marks the terminal bound for the lifetime of this
							// object.
							if(0 == err)
							 isBinded = 1;
						} 
						catch (JSONException e) {
							e.printStackTrace();
							err = -15;
						}
					}
					
					
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
					err = -12;
				} catch (final ClientProtocolException e1) {
					e1.printStackTrace();
					err = -10;
				} catch (final IOException e1) {
					e1.printStackTrace();
					err = -14;
				}

				// Push registration needs the push flag, a token other than XXXXXX and a
				// successful bind; otherwise err keeps the bind result.
				if (ValtaBexApplication.huawaiPush == 1) {
					if (!token.equals("XXXXXX")) {
						if (err == 0) {
							urlstring = getSysUrl() + "/update_third_part_push.do";
							
							RetryLog += urlstring;
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass urlstring " + urlstring);
							
							httpPost = new HttpPost(urlstring);
							httpPost.addHeader("Cookie", "HttpOnly");

							// The bind list is cleared and refilled, so this form contains none of
							// the bind fields.
							params.clear();
							params.add(new BasicNameValuePair("user_id", user_id));
							params.add(new BasicNameValuePair("app_id", "10000"));
							params.add(new BasicNameValuePair("sp_name", "huawei"));
							params.add(new BasicNameValuePair("token", token));
							params.add(new BasicNameValuePair("terminal_key", id));
							params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

							// Signed text order: user, huawei, 10000, token, terminal key, second;
							// user "u", token "t", key "k" and second T sign "uhuawei10000tkT".
							final String msgtoken = user_id + "huawei" + "10000" +  token + id + String.valueOf(new Date().getTime() / 1000);

							key = null;
							try {
								key = this.compute_pass_secret(password);
							} catch (final NoSuchAlgorithmException e1) {
								e1.printStackTrace();
							} catch (final UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass key.length " + key.length());
							
							if(1== ValtaBexApplication.isPhoneSMSLogin){
								key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
								ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass key.length " + key.length());
							}

							rawHmac = null;
							try {
								rawHmac = hash_hmac("HmacSHA1", msgtoken, key);
							} catch (final Exception e) {
							}
							
							final String signtoken = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
							params.add(new BasicNameValuePair("signature", signtoken));

							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass user_id " + user_id);
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass token " + token);

							try {
								reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
								RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
								ValtaBexApplication.MyLog(Tag, "myu", 
										"RequestUpdateThirdPass entity " + EntityUtils.toString(reqEntity));

								httpPost.setEntity(reqEntity);

								// 设置超时
								HttpParams httpParameters1 = new BasicHttpParams();
								// 设置连接超时30秒
								HttpConnectionParams.setConnectionTimeout(httpParameters1, 1000 * 30);
								// 设置响应超时，完成传输的时间
								HttpConnectionParams.setSoTimeout(httpParameters1, 1000 * 30);
								// 以上设置设置超时30秒

								httpPost.setParams(httpParameters1);

								mCurrentRequest = httpPost;

								HttpResponse tokenResponse;
								try {
									tokenResponse = mHttpClient.MyExecute(httpPost);
								} catch (final IOException e1) {
									ValtaBexApplication.MyLog("e", "myu", "retry Request");
									tokenResponse = mHttpClient.MyExecute(httpPost);
								}
								// 判断是否请求是否异常
								if (HttpStatus.SC_OK != tokenResponse.getStatusLine().getStatusCode()) {
									// A non-200 push reply gives -10, which repeats the whole
									// chain, login and bind included.
									err = -10;
									
									JsonResult = EntityUtils.toString(tokenResponse.getEntity());
									
									RetryLog += JsonResult + "\r\n";
									ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass JsonResult " + JsonResult);
					                
								} 
								else {
									JsonResult = EntityUtils.toString(tokenResponse.getEntity());
									
									RetryLog += JsonResult + "\r\n";
									ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass JsonResult " + JsonResult);

									try {
										final JSONObject jsonObject = new JSONObject(JsonResult);
										err = jsonObject.getInt("result");
									} 
									catch (JSONException e) {
										e.printStackTrace();
										err = -15;
									}
									
								}

							} catch (final UnsupportedEncodingException e1) {
								e1.printStackTrace();
								err = -12;
							} catch (final ClientProtocolException e1) {
								e1.printStackTrace();
								err = -10;
							} catch (final IOException e1) {
								e1.printStackTrace();
								err = -14;
							}
						}
					} 
				}			
			}

			// err is the code of the last step that ran: login, bind or push.
			ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass re " + err);
			
			// A -14 from any step moves the next pass, and later calls, to the other host.
			_ProcessResult(err);

			// Each pass counts down once, so count is 2 after the first. The condition repeats
			// -10, -14 or -15 while count is 0 or more, four passes at most, and the listed server
			// codes while count is 2 or more, two passes.
			count --;
		}while((count==3)||((count >=0)&&((err==-10)||(err==-14)||(err==-15)))
			||((count >=2)&&((err==-102)||(err==-105)||(err==-106)||(err==-107)||(err==-116)||(err==-118)
				||(err==-121)||(err==-123)||(err==-124)||(err==-125)||(err==-128)||(err==-130)||(err==-131)||(err==-132)||(err==-137))));


		// Only the last pass's code counts; -141 and 142 become 0 and are not written to the error
		// report.
		if ((err==-141)||(err==142)) {
			err = 0;
		}

		RetryLog += "error: "+err +"\r\n";
		if (0 != err) {
			ValtaBexApplication.MyLogErrRsp(RetryLog);
		}

		return err;
	}

	/**
	 * Releases a ch.boye request and closes the entity stream and the response. Each null argument
	 * is skipped and close errors are only printed, so a finally block can pass whatever was
	 * created before a failure.
	 */
	private void close(ch.boye.httpclientandroidlib.HttpEntity entity,ch.boye.httpclientandroidlib.client.methods.HttpRequestBase request, CloseableHttpResponse response){
		if(null != request){
			request.releaseConnection();
		}
		if(null != entity){
			try {
				entity.getContent().close();
			} 
			catch (IllegalStateException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(null != response){
			try {
				response.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Downloads an alarm recording: it logs in first, with SSO for SMS accounts or a signed /login
     * otherwise, and on success GETs download_alarm_record_file under the dev base and streams the
     * body into filePath. One attempt, no host switch. Returns the login code, an X-LC-RESULT
     * header code, -10 for a non-200 download, or -12, -14 or -15.
     */
    public int RequestDownloadAlarmRecordFile2(String userId, String password, String deviceId, String eventId, String eventTs, String eventCode, String filePath) {
        int result;
        String log = "";
        String urlString;
        String passSecret;
        if (ValtaBexApplication.isPhoneSMSLogin == 1) {
            // For SMS accounts the SSO login code decides whether the download runs; nothing from
            // that login enters the report.
            result = RequestLoginSSO(userId, ValtaBexApplication.loginSSO.ssoVisualDoorBell);
        } else {
            String sysUrl = getSysUrl();
            urlString = sysUrl + "/login";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login urlstring " + urlString);
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Cookie", "HttpOnly");
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("user_id", userId));
            arrayList.add(new BasicNameValuePair("app_id", "10000"));
            String timestamp = String.valueOf(new Date().getTime() / 1000);
            // Starts the report with the login URL.
            log = ("" + urlString);
            arrayList.add(new BasicNameValuePair("timestamp", timestamp));
            // Login signed text joins user, 10000 and second: "u10000T" for user "u" at second T.
            String message = userId + "10000" + timestamp;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login msg " + message);
            byte[] bytes = null;
            try {
                passSecret = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                passSecret = null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                passSecret = null;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login x key.length " + passSecret.length());
            try {
                bytes = hash_hmac("HmacSHA1", message, passSecret);
            } catch (Exception e) {
            }
            // Flag 2 is Base64.NO_WRAP, the same one-line encoding as the other signatures.
            String signature = new String(Base64.encode(bytes, 2));
            arrayList.add(new BasicNameValuePair("signature", signature));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login sig " + signature);
            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(arrayList, "UTF-8");
                log = log + "?" + EntityUtils.toString(urlEncodedFormEntity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login entity " + EntityUtils.toString(urlEncodedFormEntity));
                httpPost.setEntity(urlEncodedFormEntity);
                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, 30000);
                HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
                httpPost.setParams(basicHttpParams);
                this.mCurrentRequest = httpPost;
                HttpResponse httpResponse = null;
                try {
                    httpResponse = this.mHttpClient.MyExecute(httpPost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = this.mHttpClient.MyExecute(httpPost);
                }
                if (200 == httpResponse.getStatusLine().getStatusCode()) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult " + jsonResult);
                    result = new JSONObject(jsonResult).getInt("result");
                } else {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult " + jsonResult);
                    // A non-200 login gives -10 and the download is not attempted.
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
        // Only a login result of exactly 0 leads to the download request.
        if (result == 0) {
            String sysUrlDev = getSysUrlDev();
            urlString = sysUrlDev + "/download_alarm_record_file";
            // The event timestamp is parsed but not sent with the request
            Long.valueOf(Long.valueOf(eventTs).longValue() / 1000);
            // Device and event ids are appended as given, without URL encoding.
            String downloadUrl = urlString + "?device_id=" + deviceId + "&event_id=" + eventId;
            log = log + downloadUrl;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 urlstring " + downloadUrl);
            org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(downloadUrl);
            httpGet.addHeader("Cookie", "HttpOnly");
            try {
                BasicHttpParams basicHttpParams2 = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams2, 30000);
                HttpConnectionParams.setSoTimeout(basicHttpParams2, 30000);
                httpGet.setParams(basicHttpParams2);
                this.mCurrentRequest = httpGet;
                HttpResponse httpResponse = null;
                try {
                    // One resend on IOException; the resend's failure becomes -14, or -10 for a
                    // protocol error.
                    httpResponse = this.mHttpClient.MyExecute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = this.mHttpClient.MyExecute(httpGet);
                }
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
                org.apache.http.Header[] allHeaders = httpResponse.getAllHeaders();
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 allHeader" + allHeaders);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 allHeader.length" + allHeaders.length);
                for (int i = 0; i < allHeaders.length; i++) {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 header " + i + " " + allHeaders[i].getName() + ":" + allHeaders[i].getValue());
                    // A matching header replaces the login's 0, the last match winning; with no
                    // header result stays 0.
                    if (allHeaders[i].getName().contains("X-LC-RESULT")) {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 X-LC-RESULT " + Integer.valueOf(allHeaders[i].getValue()));
                        result = Integer.valueOf(allHeaders[i].getValue()).intValue();
                    }
                }
                // A non-200 status gives -10 even when a header code was read.
                if (200 != httpResponse.getStatusLine().getStatusCode()) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    log = log + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 JsonResult " + jsonResult);
                    result = -10;
                } else if (result == 0) {
                    org.apache.http.HttpEntity entity = httpResponse.getEntity();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 contentLength " + entity.getContentLength());
                    InputStream content = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    try {
                        // The default mode truncates an existing file; the stream is closed only
                        // if it was opened, and the content stream is closed first.
                        fileOutputStream = new FileOutputStream(filePath);
                        byte[] buffer = new byte[1024];
                        int totalRead = 0;
                        while (true) {
                            int read = content.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            totalRead += read;
                            // The running byte count is logged after every 1024-byte chunk.
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 totalRead " + totalRead);
                        }
                    } finally {
                        try {
                            content.close();
                        } finally {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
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
            }
        }
        // The report holds the login exchange and the download URL and reply, and is written only
        // for a nonzero code.
        String errorLog = log + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(errorLog);
        }
        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile re " + result);
        return result;
    }

    /**
     * Requests an alarm record through mHttpClientN with device_id, event_id, event_ts and
     * event_code in the query string. A 200 reply's body is read as text and logged, nothing is
     * saved, and the result is 0 whatever the body says; any other status keeps -10.
     */
    public int RequestDownloadAlarmRecordFile(String deviceId, String eventId, String eventTs, String eventCode) {
        try {
            String baseUrl = getSysUrlDev() + "/download_alarm_record_file";
            // The values are appended without URL encoding.
            String urlString = baseUrl + "?device_id=" + deviceId + "&event_id=" + eventId + "&event_ts=" + eventTs + "&event_code=" + eventCode;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile urlstring " + urlString);
            ch.boye.httpclientandroidlib.client.methods.HttpGet httpGet = new ch.boye.httpclientandroidlib.client.methods.HttpGet(urlString);
            httpGet.addHeader("Cookie", "HttpOnly");
            int result = -10;
            ch.boye.httpclientandroidlib.HttpEntity httpEntity = null;
            CloseableHttpResponse closeableHttpResponse = null;
            try {
                // All three limits are 30000 ms: socket read, connect, and waiting for a pooled
                // connection.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000).build();
                httpGet.setConfig(requestConfig);
                closeableHttpResponse = this.mHttpClientN.execute(httpGet);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile response.getStatusLine().getStatusCode() " + closeableHttpResponse.getStatusLine().getStatusCode());
                if (200 == closeableHttpResponse.getStatusLine().getStatusCode()) {
                    Header[] allHeaders = closeableHttpResponse.getAllHeaders();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile allHeader" + allHeaders);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile allHeader.length" + allHeaders.length);
                    // Headers are only logged; no X-LC-RESULT check is made here.
                    for (int i = 0; i < allHeaders.length; i++) {
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile header " + i + " " + allHeaders[i].getName() + ":" + allHeaders[i].getValue());
                    }
                    httpEntity = closeableHttpResponse.getEntity();
                    String jsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(httpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult size " + jsonResult.length());
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult " + jsonResult);
                    result = 0;
                } else {
                    // Non-200: the body is logged and result stays -10.
                    httpEntity = closeableHttpResponse.getEntity();
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult " + ch.boye.httpclientandroidlib.util.EntityUtils.toString(httpEntity));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ch.boye.httpclientandroidlib.client.ClientProtocolException e) {
                // A ClientProtocolException keeps the initial -10.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } finally {
                // Releases the connection and closes the entity and response on every path.
                close(httpEntity, httpGet, closeableHttpResponse);
            }
            // A -14 flips the host for later calls, though this call has no retry.
            _ProcessResult(result);
            return result;
        } catch (Throwable thrown) {
            // Any Throwable not caught above, such as a RuntimeException, is rethrown unchanged
            // through rethrow$ without a throws clause; the finally block has already closed the
            // exchange.
            throw rethrow$(thrown);
        }
    }

	/**
	 * Registers the push token under sp_name google. Each pass logs in, with SSO for SMS accounts
	 * or /login while isLogined is 0, binds the terminal while isBinded is 0, and when
	 * ValtaBexApplication.isGooglePush is 1 and the token is not XXXXXX posts
	 * update_third_part_push.do. Passes repeat under the shared retry rule.
	 */
	public int RequestUpdateThirdPass_google(String terminal_key, String user_id, String pass, String token_google) {
		String urlStringAuth;
		String urlString;
		HttpPost httpPost_auth;
		HttpPost httpPost;		
		
		int result = 0;
		String debugString = "";
		

	
        // The literal text null counts as an empty token too; all three cases return 0 without
        // sending anything.
        if (token_google == null || token_google.length() == 0 || token_google.equals("null")) {
        	ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase skip empty token");
        	return 0;
        }
		
			// Three is the starting count: after the first pass it is 2, so -10, -14 and -15 allow
			// four passes and the listed server codes two.
			int retry = 3;
			
			do {
                   // Each pass starts afresh, so a retry after the login is done sends bind and
                   // push again instead of testing the previous pass's failure.
                   result = 0;
                   // SMS accounts run the SSO login on every pass, ignoring isLogined.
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

            	        String timestr_auth = String.valueOf((new Date()).getTime()/1000);
            	        nameValuePairs_auth.add(new BasicNameValuePair("timestamp", timestr_auth));

            	        // Signed text joins user, 10000 and second: "u10000T" for user "u" at
            	        // second T.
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
							// The report gets the URL and form of this step, then its reply text.
							debugString = debugString + urlStringAuth+"?"+EntityUtils.toString(entity_auth)+"\r\n";
		                    ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login entity " + EntityUtils.toString(entity_auth));			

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
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login JsonResult " + strResult_auth);
					            
							    JSONObject jObj_auth = new JSONObject(strResult_auth);
							    result = jObj_auth.getInt("result");												
							} else {
								String strResult_auth = EntityUtils.toString(httpResponse_auth.getEntity());					
					            debugString = debugString + strResult_auth +"\r\n";
					            ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase login JsonResult " + strResult_auth);
					            // A non-200 login gives -10, which skips bind and push in this
					            // pass and is retried.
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
 

        		// When the password login is skipped, result is the 0 the pass started with, so
        		// bind and push run. With SMS login the SSO result is used instead.
        		if (result == 0 ) {
   				   // Set after a successful SSO login as well, so later password logins on this
   				   // object are skipped.
   				   isLogined=1;
   				   
     			   // isBinded is set only by RequestUpdateThirdPass, so while it is 0 this bind
     			   // runs on every pass of every call.
     			   if (isBinded == 0) {
     				   
     				   
            		   
            		   urlStringAuth = getSysUrl()+"/bind_terminal";
                       ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase bind_terminal urlstring " + urlStringAuth);
            	        httpPost_auth = new HttpPost(urlStringAuth);
            	        httpPost_auth.addHeader("Cookie", "HttpOnly");

            	        List<NameValuePair> nameValuePairs_auth = new ArrayList<NameValuePair>();
            	        nameValuePairs_auth.add(new BasicNameValuePair("dev_key", terminal_key));
            	        nameValuePairs_auth.add(new BasicNameValuePair("os_type", "android"));            	        

            	        nameValuePairs_auth.add(new BasicNameValuePair("timestamp", String.valueOf((new Date()).getTime()/1000)));

            	        // Same bind signature as RequestUpdateThirdPass: "u10000kandroidT" for
            	        // user "u" and key "k".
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
	       				
	            	     // SMS accounts switch to the session key plus newline after the password
	            	     // key's length has been logged.
	            	     if(ValtaBexApplication.isPhoneSMSLogin==1) {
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
							    // The bind result becomes result and decides whether the push step
							    // runs.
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
        		       			    			    			    			   
		       	  
		       	  // result is the bind code, or the login code when the bind was skipped, so a
		       	  // failed bind stops the push.
		       	  if (ValtaBexApplication.isGooglePush==1 && (!token_google.equals("XXXXXX") && result == 0)) {	        	  
		        	  
		        	 
		        	  
    	  			urlString = getSysUrl()+"/update_third_part_push.do";
    	  			debugString = debugString + urlString;
                  ValtaBexApplication.MyLog("mlog", "myu","RequestUpdateThirdPass_google firebase urlstring " + urlString);
		    	        httpPost = new HttpPost(urlString);
		    	        httpPost.addHeader("Cookie", "HttpOnly");
		    	        
		    	        // A fresh list, so none of the login or bind fields are in this form.
		    	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	        nameValuePairs.clear();
		    	        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		    	        nameValuePairs.add(new BasicNameValuePair("app_id", "10000"));
		    	        		    	        
		    	        nameValuePairs.add(new BasicNameValuePair("sp_name", "google"));
		    	        nameValuePairs.add(new BasicNameValuePair("token", token_google));		
		    	        nameValuePairs.add(new BasicNameValuePair("terminal_key", terminal_key));		
		    	        
		    	        nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf((new Date()).getTime()/1000)));
		    	        
		    	        
		    	        // Signed text joins user, google10000, token, terminal key and second:
		    	        // user "u", token "t", key "k" and second T sign "ugoogle10000tkT". The
		    	        // form lists app_id before sp_name, the reverse of this text.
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
	       				
	            	      // SMS accounts sign the push request with the session key plus newline.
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
								// A non-200 push reply gives -10, which repeats the whole pass.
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
     					// A -14 from any step switches the host before the retry decision.
     					_ProcessResult(result);
				
					retry--;			
						
			} while (  retry == 3  ||  ((retry>= 0)&&(result == -10 ||result == -14 ||result == -15 )) || ((retry>=2)&&(result==-102 || result==-105|| result ==-106||result ==-107||result ==-116||result ==-118||result ==-121||result ==-123 
						               ||result ==-124||result ==-125||result ==-128||result ==-130||result ==-131|| result==-132|| result ==-137)) ); 
			
			
			// -141 and 142 become 0 and skip the error report.
			if (result == -141||result == 142) result = 0;

	        debugString = debugString + "error: " + result +"\r\n";
	        if (result != 0) ValtaBexApplication.MyLogErrRsp (debugString);
			
	        return result;		
		
	} // end of RequestUpdateThirdPass_google


	
	/**
	 * Asks the server to open lock lock_type on device_id. The form holds user_id, device_id,
	 * lock_id and timestamp, plus sub_id when it is not null. The shared retry rule applies, with
	 * a host switch on -14.
	 */
	public int RequestUnlock(String user_id, String pass, String device_id,  int lock_type, String sub_id) {
		String urlString;
		HttpPost httpPost;
		
		int result = 0;
		String debugString = "";

		
		// Four attempts for -10, -14 or -15, two for a listed server code.
		int retry = 3;
		do {

			
			// Rebuilt per attempt, so a retry after -14 goes to the other host.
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
		    
		    // sub_id is sent but is not part of the signed text.
		    if (sub_id != null) {
		    	nameValuePairs.add(new BasicNameValuePair("sub_id", sub_id));
		    }		    
		    
		    // Signed text joins user, device, lock number and second: user "u", device "d", lock 1
		    // and second T sign "ud1T".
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
				
	        	  
	        	      // SMS accounts sign with the session key plus newline instead of the
	        	      // password key.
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
							    // A body that is not JSON or has no result field gives -15,
							    // retried like a transport error.
							    result = jObj.getInt("result");

											
							} else {
								String strResult = EntityUtils.toString(httpResponse.getEntity());					
								debugString = debugString + strResult +"\r\n";
								ValtaBexApplication.MyLog("mlog", "myu","RequestUnlock JsonResult " + strResult);
								// Non-200 replies count as -10 and are retried.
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
				
					// retry is 2 after the first attempt, so the retry == 3 test in the condition
					// never matches; -10, -14 and -15 repeat at 2, 1 and 0.
					retry--;
						
			} while (retry == 3 ||  ((retry>= 0)&&(result == -10 ||result == -14 ||result == -15 )) || ((retry>=2)&&(result==-102 || result==-105|| result ==-106||result ==-107||result ==-116||result ==-118||result ==-121||result ==-123 
						               ||result ==-124||result ==-125||result ==-128||result ==-130||result ==-131|| result==-132|| result ==-137)) ); 
			
			

	        
		if (result == -141||result == 142) result = 0;
	        debugString = debugString + "error: " + result +"\r\n";
	        
	        if (result != 0) ValtaBexApplication.MyLogErrRsp (debugString);
	        
	        return result;
} // end of Unlock

    /**
     * Sends the user's answer to a ring event. allow is stored as the last accept value and the
     * last hang value is reset to "0" before any request, so both persist even if every attempt
     * fails. The form carries user, device, ring event, sub_id and timestamp, signed with the
     * password key or, for SMS accounts, the session key.
     */
    public int RequestAnswerDoorBell(String user_id, String pass, String device_id, int ring_event_id,
									 int allow, String sub_id)
	{
		int re = -1;
		String strret = "";

		SystemParameterUtil.setLastAccept(ValtaBexApplication.mContext, allow + "");
		SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "0");

		// Starting count for the shared rule: four attempts for -10, -14 or -15, two for a listed
		// server code.
		int retryNum = 3;
		do
		{
			// Rebuilt per attempt, so a retry after -14 goes to the other host.
			String getParams = getSysUrl() + "/answer_door_bell";

			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));  
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("ring_event_id", String.valueOf(ring_event_id)));   
			nameValuePairs.add(new BasicNameValuePair("sub_id", sub_id));
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			// Signed text joins user, device, ring event id, sub_id and second: "u", "d", 42, "s"
			// and T sign "ud42sT".
			String original = user_id + device_id + ring_event_id + sub_id + String.valueOf(new Date().getTime()/1000);
			String strSig = null;
			String key = null;
		    
		    try
			{
		    	key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1)
			{
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell key.length " + key.length());
		    
		    if (ValtaBexApplication.isPhoneSMSLogin == 1)
		    {
			    // The session key plus newline matches the 29-character shape of a
			    // compute_pass_secret key.
			    key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
			    
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell key.length " + key.length());
		    }
		    
			byte[] digest = null;  
			try {digest = hash_hmac("HmacSHA1", original, key);}
			catch (Exception e){}  
			// NO_WRAP encoding of the 20-byte digest, 28 characters.
			String  out64 = new String ( Base64.encode(digest, Base64.NO_WRAP));
			strSig = out64;
			nameValuePairs.add(new BasicNameValuePair("signature", strSig));
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					// The resend happens inside one attempt, so it does not use up the retry
					// count.
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// The result field of a 200 reply; 0 is success and ends the loop.
					re = jsonObj.getInt("result");  
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell JsonResult " + strResult); 
					// A non-200 status is -10, which is retried.
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}  
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAnswerDoorBell re " + re);
		    
			// Worked trace of the condition below: retryNum becomes 2 after the first attempt, so
			// -10, -14 and -15 repeat at 2, 1 and 0 for four attempts, and a listed server code
			// repeats only at 2, for two.
			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		// -141 and 142 are reported to the caller as 0 and leave no error report.
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}
	
    /**
     * Lets the visitor of a ring event in. Same form and signing as RequestAnswerDoorBell without
     * sub_id, and the stored accept and hang values are left alone.
     */
    public int RequestAllowVisitorComeIn(String user_id, String pass, String device_id, int ring_event_id)
	{
		int re = -1;
		String strret = "";
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/allow_visitor_come_in";

			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));  
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("ring_event_id", String.valueOf(ring_event_id)));   
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			// Signed text joins user, device, ring event id and second: "u", "d", 42 and T sign
			// "ud42T".
			String original = user_id + device_id + ring_event_id + String.valueOf(new Date().getTime()/1000);
			String strSig = null;
			String key = null;
		    
		    try
			{
		    	key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1)
			{
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn key.length " + key.length());
		    
		    // The session key takes the trailing newline of a compute_pass_secret key, as in
		    // RequestAnswerDoorBell.
		    if (ValtaBexApplication.isPhoneSMSLogin == 1)
		    {
			    key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
			    
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn key.length " + key.length());
		    }
		    
			byte[] digest = null;  
			// If hash_hmac throws, digest stays null and the signature line below receives it.
			try {digest = hash_hmac("HmacSHA1", original, key);}
			catch (Exception e){}  
			String  out64 = new String ( Base64.encode(digest, Base64.NO_WRAP));
			strSig = out64;
			nameValuePairs.add(new BasicNameValuePair("signature", strSig));
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// A 200 reply's result field becomes the attempt's code.
					re = jsonObj.getInt("result");  
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}  
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAllowVisitorComeIn re " + re);

			// -14 switches host before the retry decision, as in the other ring calls.
			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Adds room sub_id to device_id. The form holds device_id, the space-free sub_id and
     * timestamp, with no signature field; the shared retry rule applies.
     */
    public int RequestAddRoom(String user_id, String pass, String device_id, String sub_id)
	{
		int re = -1;
		String strret = "";
		
		// All spaces are removed, so "A 101" is sent as "A101"; the same stripping happens in the
		// update and delete calls.
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/add_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			// The timestamp is a form field only; nothing is signed here.
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				// Only a 200 reply's result field is read; a missing field gives -15.
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom re " + re);

			// Host switch on -14; the URL is rebuilt on the next attempt.
			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Renames a room record: sub_id is the new name without spaces and del_index, sent as index,
     * selects the record.
     */
    public int RequestUpdateRoom(String user_id, String pass, String device_id, String sub_id, long del_index)
	{
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int re = -1;
		String strret = "";
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/update_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			// The index is sent as its decimal text, e.g. 12 as "12".
			nameValuePairs.add(new BasicNameValuePair("index", "" + del_index));
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// A 200 reply's result field; 0 ends the loop.
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoom re " + re);

			// Same shared retry rule as RequestAddRoom.
			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

    /**
     * Deletes room sub_id from device_id, removing spaces first so the name matches what
     * RequestAddRoom stored.
     */
    public int RequestDelRoom(String user_id, String pass, String device_id, String sub_id)
	{
		int re = -1;
		String strret = "";
		
		String strNew_sub_id = sub_id.replaceAll(" ","");
		
		int retryNum = 3;
		do
		{
			String getParams = getSysUrl() + "/del_door_bell_sub_id";
			
			strret = strret + getParams;

		    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom urlstring " + getParams);
			
			HttpPost httpPost = new HttpPost(getParams); 
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("sub_id", strNew_sub_id));   
			nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
			String.valueOf(new Date().getTime()/1000);
			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				
				strret = strret + "?" + EntityUtils.toString(entity) + "\r\n";
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom entity " + EntityUtils.toString(entity));
				
				httpPost.setEntity(entity);
				BasicHttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpPost.setParams(httpParams);
				mCurrentRequest = httpPost;
				HttpResponse httpResponse = null;
				try {
					httpResponse = mHttpClient.MyExecute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.MyExecute(httpPost);
				};
			
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())   
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom JsonResult " + strResult); 
					JSONObject jsonObj = new JSONObject(strResult);  
					// A missing result field gives -15, which is retried.
					re = jsonObj.getInt("result");
				}
				else  
				{  
					String strResult=EntityUtils.toString(httpResponse.getEntity());  

					strret = strret + strResult + "\r\n";
							
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom JsonResult " + strResult); 
					re = -10;
				}  
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}  
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				re = -14;
			}  
		    catch (JSONException e)
		    {
		      e.printStackTrace();
		      re = -15;
		    }
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoom re " + re);

			_ProcessResult(re);
		// retry on connection/response errors; some server-side errors get one more try
		}while(--retryNum == 3 ||
				retryNum >= 0 && (re == -10 || re == -14 || re == -15) ||
				retryNum >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 ||
						re == -118 || re == -121 || re == -123 || re == -124 || re == -125 ||
						re == -128 || re == -130 || re == -131 || re == -132 || re == -137));
		
		if(re == -141 || re == 142)
			re = 0;
		
		strret = strret + "error: " + re + "\r\n";
		
		if(re != 0)
		{
			ValtaBexApplication.MyLogErrRsp(strret);
		}

		return re;   	
	}

	/**
	 * Reports that this terminal received ring event ring_event_id. The signing key is derived
	 * from device_token; for SMS accounts the session key replaces it only when that key is
	 * non-empty.
	 */
	public int RequestRecvRing(String user_id, String device_token, String terminal_key, String device_id, String ring_event_id) {
		String ret = "";
		int re = -1;
		
		// Attempt counter for the rule at the bottom of the loop: four attempts for -10, -14 or
		// -15, two for a listed server code.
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
			// The signed text above joins user, terminal key, device, ring event and second: "u",
			// "k", "d", "42" and T sign "ukd42T".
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
				// An empty session key leaves the device_token key in use.
				if(ValtaBexApplication.lc_sess_key_login_auto.length()>0)
					key = ValtaBexApplication.lc_sess_key_login_auto +"\n"; 
			}
			
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestRecvRing key.length " + key.length());

			byte[] result = null;
			try {
				result = hash_hmac("HmacSHA1",msg, key);
			} catch (Exception e) {
				// A failed HMAC leaves result null, and the encode below receives it.
				result = null;
			}
			// Flag 2 is NO_WRAP, a one-line signature.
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
					// The reply's result field becomes the attempt's code.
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
			// -14 switches the host before the next attempt builds its URL.
			this._ProcessResult(re);
			
			loc_top--;
			
			// loc_top is 2 after the first attempt, so this first test never matches; transport
			// errors repeat while loc_top is 0 or more and listed server codes while it is 2 or
			// more.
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
			
			// Any other code, 0 included, ends the loop.
			break;
		}while(true);
		
		if(re==-141||re==142)
			re = 0;
		
		
		
		ret += "error: " + re + "\r\n";
		if(re!=0)
			ValtaBexApplication.MyLogErrRsp(ret);
		
		return re;
	}
	
	/**
	 * Removes user_id from room sub_id of device_id. The form holds device_id, sub_id, user_id and
	 * timestamp without a signature; the shared retry rule applies.
	 */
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
				// sub_id is sent as given, spaces included, unlike the room calls that strip them.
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
					// The reply's result field becomes the attempt's code.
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
			// Host switch on -14 before the retry decision.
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
	
	
	/**
	 * Deletes card user_card_id from room sub_id of device_id, signing device, room, card and
	 * second: "d", "r", "c" and T sign "drcT". The key comes from sess_key, or from the session
	 * key plus newline for SMS accounts.
	 */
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
				// sess_key goes through the same SHA-1 and Base64 derivation as a password.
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
			
			// Unlike RequestRecvRing, the session key replaces the derived key whenever SMS login
			// is on, even if it is empty.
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
			// Flag 2 is NO_WRAP.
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
			// -14 switches host for the next attempt.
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
				
			// Listed server codes get one repeat, only after the first attempt.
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
	
	/**
	 * Adds user_id to room sub_id of device_id with the same unsigned form as RequestDelRoomUser;
	 * the shared retry rule applies.
	 */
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
					// The log line names RequestAddRoom although this is the add-user call.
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
			// -14 switches host before the next attempt.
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
	
	/**
	 * Turns on device AI for device_id under the ai base. Only device_id and timestamp are sent;
	 * user_id enters only the signed text, which joins user, device and second, e.g. "udT".
	 */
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
				// sess_key goes through the same SHA-1 and Base64 derivation as a password.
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
			
			// SMS accounts sign with the session key plus newline.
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
			// Flag 2 is NO_WRAP.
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
					// The reply's result field becomes the attempt's code.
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
			// -14 switches the host before the next attempt builds its URL.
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
				
			// Listed server codes repeat only while loc_top is 2 or more, so once.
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

	/**
	 * Deletes whitelist entry white_id on device_id. The signed text is white_id followed by the
	 * second, so 7 and T sign "7T"; device_id is sent but not signed.
	 */
	public int RequestDelDeviceWhite(String lc_user_id, String lc_sess_key, String device_id, long white_id) 
	{
	    int re;
		String log = "";
		// Counted down in the loop condition: four attempts for -10, -14 or -15, two for a listed
		// server code.
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/del_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("white_id", String.valueOf(white_id)));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
            // white_id is a long, and the string that follows turns the addition into a join.
            String msg = white_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            // Logs only the key length, 29 for a compute_pass_secret key.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite key.length " + key.length());
            }

            
            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			// NO_WRAP keeps the 28-character signature on one line.
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					// One resend on IOException inside the attempt.
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    // A body that is not JSON or has no result field gives -15.
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	// Non-200 counts as -10, retried.
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelDeviceWhite re " + re);
            // -14 switches host; the URL is rebuilt per attempt.
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Adds face face_id to whitelist entry auto_id. Signed text joins auto_id, face_id and second:
	 * 7, "f" and T sign "7fT". The shared retry rule applies.
	 */
	public int RequestAddFaceToDeviceWhite(String lc_user_id, String lc_sess_key, long auto_id, String face_id) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/add_face_to_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
			params.add(new BasicNameValuePair("auto_id", String.valueOf(auto_id)));
			// String.valueOf of a String passes it through, turning only null into the text null.
			params.add(new BasicNameValuePair("face_id", String.valueOf(face_id)));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
		
			
		    String msg = auto_id + face_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite key.length " + key.length());
            
            // SMS accounts sign with the session key plus newline.
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite key.length " + key.length());

            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));
			// The signature goes to the log too.
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite sig " + encode_sig);

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);
                
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    // The reply's result field becomes the attempt's code.
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddFaceToDeviceWhite re " + re);
            // -14 switches host before the retry decision.
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Removes face face_id from whitelist entry auto_id. user_id and auto_id are sent as form
	 * fields, but only face_id and the second are signed, so "f" at second T signs "fT".
	 */
	public int RequestDelFaceFromDeviceWhite(String lc_user_id, String lc_sess_key, String device_id, long auto_id, String face_id) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/del_face_from_device_white";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("user_id", lc_user_id));
			params.add(new BasicNameValuePair("auto_id", String.valueOf(auto_id)));
			params.add(new BasicNameValuePair("face_id", String.valueOf(face_id)));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
		    // Signed text: face_id then second.
		    String msg = face_id + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				// SMS accounts sign with the session key plus newline.
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite key.length " + key.length());
            }

            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);
                
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    // A missing result field gives -15, retried.
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDelFaceFromDeviceWhite re " + re);
            // -14 switches host before the retry decision.
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
	/**
	 * Turns unlock on or off for whitelist entry white_id. The leading "" makes the signed text a
	 * string join: white_id 5, enable 1 and second T sign "51T", not the sum 6.
	 */
	public int RequestEnableDeviceWhiteUnlock(String lc_user_id, String lc_sess_key, String device_id, long white_id, int enable) 
	{
	    int re;
		String log = "";
		int failcount = 3;
		do
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
			String requrl = getSysUrlDevAI() + "/enable_device_white_unlock";
			log += requrl;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock urlstring " + requrl);
			HttpPost request = new HttpPost(requrl);
			request.addHeader("Cookie","HttpOnly");
			
            params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("white_id", "" + white_id));
			// enable is sent as its decimal text.
			params.add(new BasicNameValuePair("enable", "" + enable));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
			
		    String msg = "" + white_id + enable + String.valueOf(new Date().getTime()/1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock msg " + msg);
            String key = null;
            
            try {
				key = compute_pass_secret(lc_sess_key);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock key.length " + key.length());
            
            if(ValtaBexApplication.isPhoneSMSLogin == 1)
            {
				// SMS accounts sign with the session key plus newline.
				key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock key.length " + key.length());
            }

            
            byte[] mac = null;
			
			try {
				mac = hash_hmac("HmacSHA1", msg, key);
			} catch (Exception e) {
			}
			
			String encode_sig = new String(Base64.encode(mac, Base64.NO_WRAP));

			params.add(new BasicNameValuePair("signature", encode_sig));

            try {
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
				
	            log += "?" + EntityUtils.toString(reqEntity) + "\r\n";
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock entity " + EntityUtils.toString(reqEntity));
				
                request.setEntity(reqEntity);

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                request.setParams(httpParameters);
                mCurrentRequest = request;

                HttpResponse response = null;
                try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					 // retry once on I/O failure
					 ValtaBexApplication.MyLog("e", "myu", "retry Request");
					 response = mHttpClient.MyExecute(request);
				}

                if (200 == response.getStatusLine().getStatusCode()) 
                {
                	String JsonResult = null;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock JsonResult " + JsonResult);
                    
                    JSONObject job = new JSONObject(JsonResult);
                    // The reply's result field becomes the attempt's code.
                    re = job.getInt("result");
                } 
                else
                {
                	String JsonResult = null;
                	re = -10;
                    JsonResult = EntityUtils.toString(response.getEntity());
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock JsonResult " + JsonResult);
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			}
            catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } 
            catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } 
            catch (JSONException e) {
                e.printStackTrace();
                re = -15;
            }
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceWhiteUnlock re " + re);
            // -14 switches host before the retry decision.
            _ProcessResult(re);
		}while ((--failcount) == 3 //don't use --failcount below
				|| ((failcount >= 0) && (re == -10 || re == -14 || re == -15)) 
				|| ((failcount >= 2) && (re == -102 || re == -105 || re == -106 || re == -107 
				|| re == -116 || re == -118 || re == -121 || re == -123 
				|| re == -124 || re == -125 || re == -128 || re == -130
				|| re == -131 || re == -132 || re == -137)
				)
				);
		if(re == -141 || re == 142)
		{
			re = 0; // these results count as success
		}
        String suffix = "error: " + re + "\r\n";
        log += suffix;
        if(re != 0 )
        	ValtaBexApplication.MyLogErrRsp(log);
		return re;
	}
	
    /**
     * Encodes s as UTF-8 and reads those bytes back as ISO-8859-1, one character per byte: "é",
     * two UTF-8 bytes, becomes two characters. Returns null if a charset is unsupported.
     */
    public static String convertStringToUTF8(String s) {
        try {
            return new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Formats pairs as a URL-encoded query for the logs, dropping every pair named secret;
     * RequestAddRoomPassword uses it so the new room password never reaches the log text.
     */
    private static String formatWithoutSecret(List<NameValuePair> pairs) {
        List<NameValuePair> shown = new ArrayList<NameValuePair>();
        for (NameValuePair p : pairs) {
            if (!"secret".equals(p.getName())) {
                shown.add(p);
            }
        }
        return URLEncodedUtils.format(shown, "UTF-8");
    }

    /**
     * Adds room password newPass to room roomID of deviceID. Signed text joins device, room,
     * password, force and second: "d", "r", "p", 0 and T sign "drp0T". On -5013 the reply's
     * secret_op_result is appended to secret_op_result as text. The shared retry rule applies.
     */
    public int RequestAddRoomPassword(String userName, String userPassSecret, String deviceID, String roomID, String newPass, ArrayList<String> secret_op_result, int force)
    {
        int totalTry = 3;
        // Overwritten by every attempt; the value after the last attempt is returned.
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrl() +"/add_door_bell_sub_id_secret";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("sub_id", roomID));
            nameValuePairList.add(new BasicNameValuePair("secret", newPass));
            // force is sent as its decimal text and also enters the signed text.
            nameValuePairList.add(new BasicNameValuePair("force", "" + force));
            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

            byte[] hashed_sign = null;

            String msg = deviceID + roomID + newPass + force + String.valueOf(new Date().getTime() / 1000);
            // The log line leaves out the password and the timestamp.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword msg " + deviceID + roomID + force);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword key.length " + pass.length());
            // SMS accounts sign with the session key plus newline.
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword key.length " + pass.length());

            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                // The logged form omits the secret pair while the sent entity keeps it.
                all += "?" + formatWithoutSecret(nameValuePairList)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword entity " + formatWithoutSecret(nameValuePairList));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    re = object.getInt("result");
                    // Only for -5013 is secret_op_result read; a missing field there gives -15,
                    // and -5013 itself is not retried.
                    if(re == -5013)
                    {
                        int sec_re = object.getInt("secret_op_result");
                        secret_op_result.add(""+sec_re);
                    }
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomPassword re " + re);
            // -14 switches host before the retry decision.
            _ProcessResult(re);

            totalTry--;
            // totalTry is 2 after the first attempt, so this test never matches; -10, -14 and -15
            // repeat at 2, 1 and 0, listed server codes only at 2.
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

    /**
     * Turns off device AI for deviceID. The form and signed text match RequestOpenDeviceAI:
     * device_id and timestamp are sent, and user, device and second are signed.
     */
    public int RequestCloseDeviceAI(String userName, String userPassSecret, String deviceID)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/close_device_ai";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

            // userName enters only the signed text, e.g. "udT".
            String msg = userName + deviceID + String.valueOf(new Date().getTime() / 1000);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI key.length " + pass.length());
            // SMS accounts sign with the session key plus newline.
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI key.length " + pass.length());

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    // The reply's result field becomes the attempt's code.
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestCloseDeviceAI re " + re);
            _ProcessResult(re);

            // Four attempts for -10, -14 or -15, two for a listed server code.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }


    /**
     * Adds a whitelist entry named room_name to deviceID with empty address and phone_number and
     * category 1. user_id is sent as sub_id and joined into the signed text only when not null:
     * "d", "r" and T sign "d1rT", and a null user_id gives "d1T".
     */
    public int RequestAddDeviceWhite(String userName, String userPassSecret, String deviceID, String room_name, String user_id)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/add_device_white";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("address", ""));
            nameValuePairList.add(new BasicNameValuePair("phone_number", ""));
            nameValuePairList.add(new BasicNameValuePair("white_name", room_name));
            nameValuePairList.add(new BasicNameValuePair("white_category", "1"));

            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
            if(user_id!=null)
                nameValuePairList.add(new BasicNameValuePair("sub_id", user_id));

            // The 1 here is the category value, matching white_category.
            String msg = deviceID + "1";
            if(user_id!=null)
            {
                msg += user_id;
            }
            msg += String.valueOf(new Date().getTime() / 1000);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite msg " + msg);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite key.length " + pass.length());
            // SMS accounts sign with the session key plus newline.
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite key.length " + pass.length());
            }

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    // The reply's result field becomes the attempt's code.
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceWhite re " + re);
            // -14 switches host before the retry decision.
            _ProcessResult(re);

            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }

            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }

            break;
        } while (true);

        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

    /**
     * Renames whitelist entry white_id to white_name. address, phone_number and category are fixed
     * text, and the signed text joins white_id, address, phone, category and second: 9 and T sign
     * "9addresstest123451T"; white_name itself is not signed.
     */
    public int RequestUpdateDeviceWhite(String userName, String userPassSecret, String deviceID, long white_id, String white_name)
    {
        int totalTry = 3;
        int re = -10;
        String all = "";
        do {
            String urlstring = getSysUrlDevAI() +"/update_device_white";
            all += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite urlstring " + urlstring);
            HttpPost postRequest = new HttpPost(urlstring);
            postRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("device_id", deviceID));
            nameValuePairList.add(new BasicNameValuePair("white_id", ""+white_id));
            nameValuePairList.add(new BasicNameValuePair("address", "addresstest"));
            nameValuePairList.add(new BasicNameValuePair("phone_number", "12345"));
            nameValuePairList.add(new BasicNameValuePair("white_name", white_name));
            nameValuePairList.add(new BasicNameValuePair("white_category", "1"));

            nameValuePairList.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));



            String str_timestamp = String.valueOf(new Date().getTime() / 1000);

            // white_id is a long; the string after it makes this a join.
            String msg = white_id + "addresstest";
            msg += "12345";
            msg += "1";
            msg += String.valueOf(new Date().getTime() / 1000);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite msg " + msg);
            String pass = null;

            try {
                pass = compute_pass_secret(userPassSecret);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite key.length " + pass.length());
            // SMS accounts sign with the session key plus newline.
            if(ValtaBexApplication.isPhoneSMSLogin==1)
            {
                pass = ValtaBexApplication.lc_sess_key_login_auto + "\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite key.length " + pass.length());
            }

            byte[] hashed_sign = null;
            try {
                hashed_sign = hash_hmac("HmacSHA1", msg, pass);
            }
            catch(Exception e) {
            }

            String newSign = new String(Base64.encode(hashed_sign, Base64.NO_WRAP));

            nameValuePairList.add(new BasicNameValuePair("signature", newSign));

            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                all += "?" + EntityUtils.toString(httpentity)+"\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite entity " + EntityUtils.toString(httpentity));
                postRequest.setEntity(httpentity);

                BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30*1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30*1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                postRequest.setParams(httpParameters);

                mCurrentRequest = postRequest;

                HttpResponse httpresponse = null;
                try {
                    httpresponse = mHttpClient.MyExecute(postRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse = mHttpClient.MyExecute(postRequest);
                }

                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite JsonResult " + JsonResult);
                    JSONObject object = new JSONObject(JsonResult);
                    // The reply's result field becomes the attempt's code.
                    re = object.getInt("result");
                }
                else
                {
                    String JsonResult = EntityUtils.toString(httpresponse.getEntity());
                    all += JsonResult+"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite JsonResult " + JsonResult);
                    re = -10;
                }
            }
            catch(UnsupportedEncodingException e) {
                re = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e1)
            {
                re = -10;
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                re = -14;
                e1.printStackTrace();
            }
            catch (JSONException e)
            {
                re = -15;
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceWhite re " + re);
            _ProcessResult(re);

            // Four attempts for -10, -14 or -15, two for a listed server code.
            totalTry--;
            if(totalTry==3)
                continue;
            if(totalTry>=0)
            {
                if(re == -10 || re == -14 || re == -15)
                    continue;
            }
            if(totalTry>=2)
            {
                if(re == -102 || re == -105 || re == -106 || re == -107  || re == -116 || re == -118  || re == -121
                        || re == -123  || re == -124  || re == -125  || re == -128  || re == -130
                        || re == -131 || re == -132 || re == -137)
                    continue;
            }
            break;
        } while (true);

        if(re == -141 || re == 142)//not server error
        {
            re = 0;
        }
        all += "error: " + re +"\r\n";
        if(re!=0)
        {
            ValtaBexApplication.MyLogErrRsp(all);
        }
        return re;
    }

    /**
     * Formats params as the URL-encoded form, with the value of any pair named secret replaced by
     * ***, so the log shows the field was sent without showing its value.
     */
    private static String describeParams(List<NameValuePair> params) throws IOException {
        List<NameValuePair> shown = new ArrayList<NameValuePair>();
        for (NameValuePair p : params) {
            shown.add("secret".equals(p.getName()) ? new BasicNameValuePair(p.getName(), "***") : p);
        }
        return EntityUtils.toString(new UrlEncodedFormEntity(shown, HTTP.UTF_8));
    }

    /**
     * Changes room password record nindex: sends sub_id, the new secret, force and auto_index.
     * Signed text joins index, secret, force and second: 3, "s", 0 and T sign "3s0T". A -5013
     * reply appends its secret_op_result to value.
     */
    public int RequestUpdateRoomPassword(String account, String password, String deviceid, String subid, String secret, long nindex,ArrayList<String> value, int force)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl()+ "/update_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", subid));

            params.add(new BasicNameValuePair("secret", secret));

            params.add(new BasicNameValuePair("force", force+""));
            // The index is sent as its decimal text under auto_index.
            params.add(new BasicNameValuePair("auto_index", nindex+""));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));
            //signature 签名

            String signature = "";
            String msg = "";
            // nindex is a long; adding the string secret makes the rest a join, and the division
            // happens before the join.
            msg = nindex+secret+force+(new Date().getTime()) / 1000;
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            // Only whether the key is null is logged, never its text.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key.length " + key.length());

            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                // A char newline, giving the same 29-character shape as a derived key.
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                // IOException from formatting counts as -14 in the catch below.
                String shownEntity = describeParams(params);
                msg_log += "?" + shownEntity + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword entity " + shownEntity);
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {

                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword JsonResult " + rec_txt);

                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                    // -5013 also carries secret_op_result, added to value as text.
                    if(ret == -5013){

                        value.add(tmpJasonObject.getInt("secret_op_result")+"");
                    }
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateRoomPassword re " + ret);
            // -14 switches host before the retry decision.
            _ProcessResult(ret);
            // Worked trace: count is 2 after the first attempt, so this test never matches. Below
            // 0 stops; -14, -10 and -15 continue at 2, 1 and 0; listed server codes continue only
            // at 2. Four attempts at most for transport errors, two for listed codes.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        // -141 and 142 are reported as 0 without an error report.
        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }


    /**
     * Deletes room password record nindex of subid on deviceid. Signed text joins index and
     * second: 3 and T sign "3T".
     */
    public int RequestDelRoomPassword(String account, String password, String deviceid, String subid, long nindex)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl() + "/del_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", subid));
            params.add(new BasicNameValuePair("auto_index", nindex+""));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));
            //signature 签名

            String signature = "";
            String msg = "";
            msg = nindex+String.valueOf((new Date().getTime()) / 1000);
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key.length " + key.length());

            // SMS accounts sign with the session key plus newline.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword JsonResult " + rec_txt);
                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    // The reply's result field becomes the attempt's code.
                    ret = tmpJasonObject.getInt("result");
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDelRoomPassword re " + ret);
            _ProcessResult(ret);
            // Same loop rule as RequestUpdateRoomPassword: four attempts for transport errors, two
            // for listed codes.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }

    /**
     * Lists room passwords of deviceid. Each dev_sub_id_secrets entry becomes a MyResidentRoom
     * with roomID from dev_sub.sub_id, index from auto_index and a one-item passwordList holding
     * key_index as text. Signed text joins device and second.
     */
    public int RequestGetRoomPassowrdList(String account, String password, String deviceid,ArrayList<AccountResidentRoom.MyResidentRoom>residentRooms)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {

            String urlstring = getSysUrl() + "/query_door_bell_sub_id_secret";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            String signature = "";
            String msg = "";
            // Device "d" at second T signs "dT".
            msg = deviceid+String.valueOf((new Date().getTime()) / 1000);
            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key.length " + key.length());

            // SMS accounts sign with the session key plus newline.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }


                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {

                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList JsonResult " + rec_txt);


                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    ret = tmpJasonObject.getInt("result");
                    if(ret == 0){
                        // getJSONArray throws when dev_sub_id_secrets is missing, which gives -15.
                        JSONArray tmpArray = tmpJasonObject.getJSONArray("dev_sub_id_secrets");
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList tmpArray.length() " + tmpArray.length());

                        for (int i = 0; i < tmpArray.length(); i++)
                        {
                            JSONObject onDder = tmpArray.getJSONObject(i);

                            AccountResidentRoom.MyResidentRoom residentRoom = new AccountResidentRoom.MyResidentRoom();

                            // Each entry must have a dev_sub object with sub_id, an auto_index and
                            // a key_index; a missing one raises JSONException and gives -15.
                            residentRoom.roomID = onDder.getJSONObject("dev_sub").getString("sub_id");
                            residentRoom.index = onDder.getLong("auto_index");
                            residentRoom.passwordList = new ArrayList<String>();
                            residentRoom.passwordList.add(""+onDder.getInt("key_index"));

                            // Appended in reply order; the caller's list is not cleared first.
                            residentRooms.add(residentRoom);
                        }
                    }
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomPassowrdList re " + ret);
            // -14 switches host before the retry decision.
            _ProcessResult(ret);
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }

    /**
     * Adds card cardValue to room RoomID of deviceid with an empty vdb_user_id. Signed text joins
     * device, room, card and second: "d", "r", "c" and T sign "drcT".
     */
    public int RequestAddRoomCard(String account, String password, String deviceid, String RoomID, String cardValue)
    {
        int ret;
        String msg_log = "";
        boolean retry = true; // 重试标志
        int count = 3;  // 重试次数
        do {
            String urlstring = getSysUrl()+ "/add_ldoor_bell_sub_id_scard";
            msg_log += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 参数
            params.add(new BasicNameValuePair("device_id", deviceid));
            params.add(new BasicNameValuePair("sub_id", RoomID));
            params.add(new BasicNameValuePair("card_id", cardValue));
            params.add(new BasicNameValuePair("vdb_user_id", ""));
            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            //signature 签名

            String signature = "";
            String msg ="";
            msg = deviceid+RoomID+cardValue+String.valueOf((new Date().getTime()) / 1000);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard  msg "+msg);

            String key;
            try {
                key = compute_pass_secret(password);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                key = null;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                key = null;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key.length " + key.length());

            // SMS accounts sign with the session key plus newline.
            if (1 == ValtaBexApplication.isPhoneSMSLogin)
            {
                key = ValtaBexApplication.lc_sess_key_login_auto + '\n';
            }


            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key " + (key == null ? "null" : "***"));
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard key.length " + key.length());

            byte[] sign_pass = null;
            try {
                sign_pass = hash_hmac("HmacSHA1", msg, key);
            } catch (Exception e) {
            }
            signature = new String(Base64.encode(sign_pass, Base64.NO_WRAP));
            params.add(new BasicNameValuePair("signature", signature));
            // The signature goes to the log as well.
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard  sig "+signature);

            HttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity reqentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                msg_log += "?" + EntityUtils.toString(reqentity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard entity " + EntityUtils.toString(reqentity));
                request.setEntity(reqentity);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                request.setParams(httpParameters);
                mCurrentRequest = request;
                try {
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }
                // 处理http应答数据
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard JsonResult " + rec_txt);
                    JSONObject tmpJasonObject = new JSONObject(rec_txt);
                    // The reply's result field becomes the attempt's code.
                    ret = tmpJasonObject.getInt("result");
                } else {
                    String rec_txt = EntityUtils.toString(httpResponse.getEntity());
                    msg_log += rec_txt + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard JsonResult " + rec_txt);
                    ret = -10;
                }
            } catch (UnsupportedEncodingException e) {
                ret = -12;
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                ret = -10;
                e.printStackTrace();
            } catch (IOException e) {
                ret = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                ret = -15;
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRoomCard re " + ret);
            _ProcessResult(ret);
            // Four attempts for -10, -14 or -15, two for a listed server code.
            if (--count == 3) { // count --
            } else if (count < 0) {
                retry = false;
            } else if (ret == -14 // 以下错误码 重试
                    || ret == -10
                    || ret == -15
            ) {
                continue;
            } else if (count >= 2) {
                if (ret == -102 || ret == -105 || ret == -106 || ret == -107 || ret == -116
                        || ret == -118 || ret == -121 || ret == -123 || ret == -124 || ret == -125
                        || ret == -128 || ret == -130 || ret == -131 || ret == -132 || ret == -137
                ) {
                    continue;
                } else {
                    retry = false;
                }
            } else {
                retry = false;
            }
        } while (retry);

        if(ret == -141 || ret == 142){

            ret = 0;
        }
        msg_log += "error: " + ret + "\r\n"; // 记录下错误码

        if (ret != 0) {
            // 记录错误日志
            ValtaBexApplication.MyLogErrRsp(msg_log);
        }

        return ret;

    }

    /**
     * Starts card learning on devId. Only device_id and timestamp are sent, and the signed text
     * joins device and second, e.g. "dT". The shared retry rule applies.
     */
    public int RequestRoomStartLearnCard(String user, String pass, String devId, String subId) {
        String errorString = "";
        String urlstring;
        int re = 0;
        // Counted down in the loop condition: four attempts for -10, -14 or -15, two for a listed
        // server code.
        int check_hmac_retry = 3;
        String hmac_key;

        do {
            urlstring = getSysUrl() + "/start_learn_door_bell_sub_id_scard";
            errorString += urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard urlstring " + urlstring);

            /*--根据 url 创建 HttpPost 对象 --*/
            HttpPost request = new HttpPost(urlstring);

            request.addHeader("Cookie", "HttpOnly");

            /*-- 给 post 添加 http 数据--*/
            List <NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("device_id", devId));

            params.add(new BasicNameValuePair("timestamp", String.valueOf((new Date().getTime()) / 1000)));

            String md5string = devId + String.valueOf((new Date().getTime()) / 1000);

            hmac_key = null;
            try {
                hmac_key = compute_pass_secret(pass);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard key.length " + hmac_key.length());
            // SMS accounts sign with the session key plus newline.
            if (ValtaBexApplication.isPhoneSMSLogin == 1) {
                hmac_key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard key.length " + hmac_key.length());

            byte[] result1 = null;
            try {
                result1 = hash_hmac("HmacSHA1", md5string, hmac_key);
            } catch (Exception e) {
            }

            String byteToString = new String(Base64.encode(result1, Base64.NO_WRAP));

            params.add(new BasicNameValuePair("signature", byteToString));

            /*--添加请求参数到请求对象--*/
            try {
                /*--发送请求并获得响应对象--*/
                UrlEncodedFormEntity p_entity = null;
                BasicHttpParams httpParameters = null;
                HttpResponse httpResponse = null;

                p_entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                errorString += "?" + EntityUtils.toString(p_entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard entity " + EntityUtils.toString(p_entity));

                request.setEntity(p_entity);

                // Timeout Parameters
                httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // Apply the parameters
                request.setParams(httpParameters);
                // Setup current request for possible abort
                mCurrentRequest = request;
                try {
                    // Execute the request
                    httpResponse = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    // Refresh and try again
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(request);
                }

                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());

                    errorString += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard JsonResult " + strResult);

                    JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                    // The reply's result field becomes the attempt's code.
                    int result = jsonObject.getInt("result");
                    re = result;
                }
                else {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    errorString += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard JsonResult " + strResult);
                    re = -10;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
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

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomStartLearnCard re " + re);

            // -14 switches host before the retry decision.
            _ProcessResult(re);

        } while (--check_hmac_retry == 3 || (check_hmac_retry >= 0 &&
                (re == -10     || re == -14     || re == -15)) || (check_hmac_retry >= 2 &&
                (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 ||
                        re == -130 || re == -131 || re == -132 || re == -137)));

        if (re == -141 || re == 142) {
            re = 0;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Reads the outcome of card learning for devId and subId with one GET; the ids go into the
     * query unencoded. On result 0 one MyLearnCardResult is appended with the poll result and
     * got_times, plus card_id and card_secret when present and not null.
     */
    public int RequestRoomGetLearnCardResult(String user, String pass, String devId, String subId, ArrayList <AccountResidentUser.MyLearnCardResult>card_list) {
        String errorString = "";
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_scard_learn_result";
        // Stays -10 for a non-200 reply and for a ClientProtocolException.
        int re = -10;

        urlstring += "?device_id=" + devId + "&sub_id=" + subId;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestRoomGetLearnCardResult JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    AccountResidentUser.MyLearnCardResult sub = new AccountResidentUser.MyLearnCardResult();
                    // getJSONObject throws when smart_card_poll_result is missing, giving -15.
                    JSONObject Res = jsonObject.getJSONObject("smart_card_poll_result");
                    sub.result = Res.getInt("result");
                    sub.got_times = Res.getInt("got_times");

                    // isNull is true for a missing key or JSON null, so card_id keeps the default
                    // set by its class in both cases.
                    if (!Res.isNull("card_id")) {
                        sub.card_id = Res.getString("card_id");
                    }
                    if (!Res.isNull("card_secret")) {
                        sub.card_secret = Res.getString("card_secret");
                    }

                    // One entry per call; repeated polling appends one result each time.
                    card_list.add(sub);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Lists the cards of room subId on devId. Each dev_card_list entry becomes a
     * MyResidentRoomUser with the card id in roomUser, auto_index in auto_index_card and type 1.
     */
    public int RequestGetRoomCardList(String user, String pass, String devId, String subId, ArrayList <AccountResidentUser.MyResidentRoomUser> user_list) {
        String errorString = "";
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_scards";
        int re = -10;

        // A non-empty subId loses its spaces and is URL-encoded: "A 101#" becomes "A101%23". An
        // empty one is appended as it is.
        if (subId.length() > 0) {
            String newStr = subId.replaceAll(" ", "");
            try {
                newStr = URLEncoder.encode(newStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlstring += "?device_id=" + devId + "&sub_id=" + newStr;
        }
        else {
            urlstring += "?device_id=" + devId + "&sub_id=" + subId;
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRoomCardList JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                // The reply's result field; non-200 leaves -10.
                re = result;

                if (result == 0) {
                    // getJSONArray throws when dev_card_list is missing, giving -15.
                    JSONArray jsonArray = jsonObject.getJSONArray("dev_card_list");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(j);
                        AccountResidentUser.MyResidentRoomUser sub = new AccountResidentUser.MyResidentRoomUser();

                        sub.roomUser = jsonObj.getString("card_id");
                        sub.auto_index_card = jsonObj.getLong("auto_index");
                        sub.type = 1;   // 1: card

                        // Appended in reply order; the caller's list is not cleared first.
                        user_list.add(sub);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Reads device-AI contexts for devId: on result 0 each dev_ai_context entry's device_id is
     * appended to user_list in reply order. One GET, no retry loop.
     */
    public int RequestGetDeviceAI(String user, String pass, String devId, ArrayList <String> user_list) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/get_device_ai_context";
        int re = -10;

        // Logs this object's identity to tie the log to a client instance.
        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI clientcheck" + this);

        // The device id goes into the query unencoded.
        urlstring += "?device_id=" + devId;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAI JsonResult " + strResult);

                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    // getJSONArray throws when dev_ai_context is missing, giving -15.
                    JSONArray jsonArray = jsonObject.getJSONArray("dev_ai_context");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(j);

                        String dev_id = jsonObj.getString("device_id");

                        user_list.add(dev_id);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Fetches the image URL of face face_id in AI session ai_sess_id, then downloads it to target.
     * The URL is looked up in dev_ai_sess_face_imgurl under the key face_id, so a missing key
     * gives -15.
     */
    public int RequestCheckDeviceAiSessionFace(String user, String pass, long ai_sess_id, String face_id, String target) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/check_device_ai_session_face";
        int re = -10;
        String ai_face_url="";

        // Example: session 5, face "f" and second T give ?ai_sess_id=5&face_id=f&ts=T.
        urlstring += "?ai_sess_id=" + ai_sess_id + "&face_id="+ face_id + "&ts=" + String.valueOf((new Date().getTime() )/ 1000);

        errorString += urlstring;
        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace urlstring " + urlstring);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace target " + target);

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                /** Execute the request */
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace JsonResult " + strResult);
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace JsonResult " + strResult);
                JSONObject jsonObject = new JSONObject(strResult);       // 获取result
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    JSONObject dev_ai_sess_face_imgurl = jsonObject.getJSONObject("dev_ai_sess_face_imgurl");
                    // The face id itself is the key of the image map.
                    String string_dev_ai_sess_face_imgurl = dev_ai_sess_face_imgurl.getString(face_id);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSessionFace string_dev_ai_sess_face_imgurl " + string_dev_ai_sess_face_imgurl);
                        ai_face_url = string_dev_ai_sess_face_imgurl;

                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            re = -14;
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        // Download the face image to the target when a URL was returned
        if (ai_face_url.length() > 0) {
            // The download's code replaces the query's, so 0 here means the file was written.
            re = RequestDownloadUrl(ai_face_url, target);
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Holds the got_face and ref_face of an AI session result. Being a non-static inner class, it
     * is created through an instance of doorbellclient.
     */
    public class MyResult_RequestCheckDeviceAiSession{
        public String got_face;
        public String ref_face;

        public
        MyResult_RequestCheckDeviceAiSession() {
            got_face = "";
            ref_face = "";
        }
    }

    /**
     * Reads the result of AI session ai_sess_id. On result 0, ai_sess_result, a JSON text inside
     * the reply, is parsed a second time, and only its first faces entry is appended to
     * result_list.
     */
    public int RequestCheckDeviceAiSession(String user, String pass, long ai_sess_id, ArrayList <MyResult_RequestCheckDeviceAiSession> result_list) {
        String errorString = "";
        String urlstring = getSysUrlDevAI() + "/check_device_ai_session_result";
        // Stays -14 for an IOException, whose catch does not assign it.
        int re = -14;

        urlstring += "?ai_sess_id=" + ai_sess_id + "&ts=" + String.valueOf((new Date().getTime() )/ 1000);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession urlstring " + urlstring);

        errorString += urlstring;

        HttpGet request = new HttpGet(urlstring);

        request.addHeader("Cookie", "HttpOnly");

        try {
            BasicHttpParams httpParameters = null;
            HttpResponse httpResponse = null;

            httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Apply the parameters
            request.setParams(httpParameters);
            // Setup current request for possible abort
            mCurrentRequest = request;
            try {
                // Execute the request
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                // Refresh and try again
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse == null) {
                // no response: keep the default error code
            }
            else if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession JsonResult " + strResult);
                // Non-200 sets -10 explicitly here.
                re = -10;
            }
            else {
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                errorString += strResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession JsonResult " + strResult);
                JSONObject jsonObject = new JSONObject(strResult);
                int result = jsonObject.getInt("result");
                re = result;

                if (result == 0) {
                    JSONObject dev_ai_sess_rec = jsonObject.getJSONObject("dev_ai_sess_rec");

                    // A missing or null ai_sess_result leaves result_list unchanged while the code
                    // is 0.
                    if (!dev_ai_sess_rec.isNull("ai_sess_result")) {
                        String string = dev_ai_sess_rec.getString("ai_sess_result");

                        // ai_sess_result is a string holding JSON, so it is parsed again; text
                        // that is not JSON gives -15.
                        JSONObject json_ai_sess_result = new JSONObject(string);

                        if (!json_ai_sess_result.isNull("faces")) {
                            JSONArray json_faces = json_ai_sess_result.getJSONArray("faces");
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession faces.length" + json_faces.length());

                            // Only the first face is taken; an empty faces array adds nothing.
                            if (json_faces.length() > 0) {
                                JSONObject json_faces0 = json_faces.getJSONObject(0);

                                // Both got_face and ref_face must be present, or JSONException
                                // gives -15.
                                String got_face = json_faces0.getString("got_face");
                                String ref_face = json_faces0.getString("ref_face");
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession got_face" + got_face);
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceAiSession ref_face" + ref_face);

                                MyResult_RequestCheckDeviceAiSession sub = new MyResult_RequestCheckDeviceAiSession();
                                sub.got_face = got_face;
                                sub.ref_face = ref_face;

                                result_list.add(sub);

                            }
                        }
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            re = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            re = -10;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            re = -15;
        }

        errorString += "error: " + re + "\r\n";

        if (re != 0) {
            ValtaBexApplication.MyLogErrRsp(errorString);
        }

        return re;
    }

    /**
     * Pairs a face id with its image URL; RequestQueryDeviceWhiteFeatherImageAll fills one per key
     * of the reply. Non-static, so it is created through a doorbellclient instance.
     */
    public class MyFaceImage {
        public String face_id;
        public String image_url;

        public MyFaceImage() {
            face_id = "";
            image_url = "";
        }
    }


    /**
     * Queries one page of device devid's whitelist, filtered by face_feather_id and sub_id; the
     * values go into the query unencoded. Each dev_ai_white entry adds white_id from auto_id and
     * its white_name to objList.
     */
    public int RequestQueryDeviceWhiteList2(String sessionid, String userid, String devid, String facefeather_id,
                                           ArrayList<AccountWhiteList.MyWhiteList> objList, String sub_id,
                                           int page_num, int page_size ) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_list";

        urlstring += "?device_id=" + devid +  "&face_feather_id=" + facefeather_id
                + "&sub_id=" + sub_id + "&page_size=" + page_size + "&page_num=" + page_num ;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        // Stays -10 for a non-200 reply and for a ClientProtocolException.
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String white_name = tmpObject.getString("white_name");
                        // auto_id is stored as the entry's white_id.
                        long white_id = tmpObject.getLong("auto_id");

                        AccountWhiteList.MyWhiteList info = new AccountWhiteList.MyWhiteList();
                        info.white_id = white_id;
                        info.white_name = white_name;
                        // Appended in reply order; the caller's list is not cleared first.
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Same query without face_feather_id. Each entry must also carry unlock_enable, or
     * JSONException gives -15 after earlier entries were added.
     */
    public int RequestQueryDeviceWhiteList(String sessionid, String userid, String devid,
                                           ArrayList<AccountWhiteList.MyWhiteList> objList, String sub_id,
                                           int page_num, int page_size ) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_list";

        // Example: device "d", room "r", page 0 of size 20 give
        // ?device_id=d&sub_id=r&page_size=20&page_num=0.
        urlstring += "?device_id=" + devid
                + "&sub_id=" + sub_id + "&page_size=" + page_size + "&page_num=" + page_num ;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String white_name = tmpObject.getString("white_name");
                        long white_id = tmpObject.getLong("auto_id");
                        int unlock_enable = tmpObject.getInt("unlock_enable");

                        AccountWhiteList.MyWhiteList info = new AccountWhiteList.MyWhiteList();
                        info.white_id = white_id;
                        info.white_name = white_name;
                        info.unlock_enable = unlock_enable;
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Lists the feather ids of whitelist entry fheatherid; each dev_ai_white_feather entry's
     * feather_id is appended in reply order.
     */
    public int RequestQueryDeviceWhiteFeather(String sessionid, String userid, String fheatherid,
                                              ArrayList<String> objList) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather";

        // The id goes into the query unencoded, under the name white_id.
        urlstring += "?white_id=" + fheatherid;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white_feather";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String feather_id = tmpObject.getString("feather_id");
                        objList.add(feather_id);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Finds image image_id of whitelist entry fheatherid and downloads it to savePath. When a URL
     * was found, RequestDownloadUrl's code is returned instead of the query's.
     */
    public int RequestQueryDeviceWhiteFeatherImage(String sessionid, String userid, String fheatherid, String image_id, String savePath) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather_image";

        Date date = new Date();
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage urlstring " + urlstring );
        String JsonLog = "" + urlstring;
        String downloadUrl = "";

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");

        // Stays -14 for an IOException, whose catch does not assign it.
        int error = -14;

        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (response != null){
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JsonLog += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage JsonResult " + JsonResult );
                    error = -10;
                }
                else {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JsonLog += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage JsonResult " + JsonResult );
                    JSONObject SendGetSet = new JSONObject(JsonResult);
                    error = SendGetSet.getInt("result");
                    if (error == 0) {
                        String s = "dev_ai_white_feather_imgurl";
                        JSONObject object = SendGetSet.getJSONObject(s);
                        // The image id is the key in the URL map; a missing key gives -15 and no
                        // download.
                        downloadUrl = object.getString(image_id);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = -10;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }

        if (downloadUrl.length() > 0) {
            // The download's code replaces the query's, so 0 means the file was written.
            error = RequestDownloadUrl(downloadUrl, savePath);
        }

        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Appends every face id and image URL of whitelist entry fheatherid, one MyFaceImage per key
     * of dev_ai_white_feather_imgurl.
     */
    public int RequestQueryDeviceWhiteFeatherImageAll(String sessionid, String userid, String fheatherid,
                                                      ArrayList<MyFaceImage> objList) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather_image";

        Date date = new Date();
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        // Stays -10 for a non-200 reply and for a ClientProtocolException.
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white_feather_imgurl";
                    JSONObject object = SendGetSet.getJSONObject(s);

                    Iterator<String> it = object.keys();//获取所有的key
                    while(it.hasNext()) {
                        String key = it.next();//获得key
                        // Every value must be a string or convertible to one, else JSONException
                        // gives -15 after earlier keys were added.
                        String value = object.getString(key);//获得key所对应的值

                        MyFaceImage info = new MyFaceImage();
                        info.face_id = key;
                        info.image_url = value;
                        objList.add(info);

                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll face_id " + key );
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll image_url " + value );
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Asks whether whitelist entry fheatherid is full; only the result code is returned and
     * objList is not touched.
     */
    public int RequestQueryDeviceWhiteFeatherFull(String sessionid, String userid, String fheatherid,
                                                  ArrayList<String> objList) {
        String urlstring = getSysUrlDevAI() + "/check_device_white_feather_full";

        Date date = new Date();
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    public int RequestEditResident(String sessionid, String userid, String OldSubID, String NewSubID ) {
        getSysUrl();
        return 0;
    }

    /**
     * Lists users of room sub_id on devid. The sub_id loses its spaces and is URL-encoded, so "A
     * 101" is sent as "A101". Each user is appended with type 0.
     */
    public int RequestGetResidentList(String sessionid, String userid, String devid, String sub_id, ArrayList<AccountResidentUser.MyResidentRoomUser> objList ) {
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_users";
        String newsub_id = sub_id.replaceAll(" ", "");

        try {
            newsub_id = URLEncoder.encode(newsub_id, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        urlstring += "?device_id=" + devid + "&sub_id=" + newsub_id;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        // Stays -10 for a non-200 reply and for a ClientProtocolException.
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_sub_id_users";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        // Each entry's user_id becomes roomUser; a missing one gives -15.
                        String name = tmpObject.getString("user_id");

                        AccountResidentUser.MyResidentRoomUser info = new AccountResidentUser.MyResidentRoomUser();
                        info.roomUser = name;
                        info.type = 0;
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Reads one page of the rooms on deviceID: offset is sent as page_num together with page_size.
     * Each dev_sub_ids entry becomes a MyResidentRoom with roomID from sub_id and index from
     * auto_id.
     */
    public int RequestGetRoomList(String accountID, String accountToken, String deviceID, final ArrayList<MyResidentRoom> roomIDsArray,int offset, int page_size) {
        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList isLogined " + isLogined + "XXX" + isBinded);

        String url = getSysUrl() + "/get_door_bell_sub_id";
        String urlstring = url
                + "?device_id=" + deviceID
                + "&page_num=" + offset
                + "&page_size=" + page_size
                ;

        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList urlstring " + urlstring);

        String debugmsg = "";

        debugmsg += urlstring;

        HttpGet request = new HttpGet(urlstring);

        //设置头域的方法
        request.addHeader("Cookie", "HttpOnly");

        // Stays -10 for a non-200 reply and for a ClientProtocolException.
        int error = -10;
        //创建HttpResponse对象
        HttpResponse httpResponse = null;

        try {


            //设置超时时间
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);

            //设置当前访问的url变量


            mCurrentRequest = request;

            try {
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e","myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            //判断是否发送成功
            ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {

                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList JsonResult " + JsonResult);

                JSONObject json = new JSONObject(JsonResult);

                error = json.getInt("result");
                if (error == 0) {
                    // getJSONArray throws when dev_sub_ids is missing, giving -15.
                    JSONArray tmpArray = json.getJSONArray("dev_sub_ids");

                    ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList tmpArray.length() " + tmpArray.length());

                    for (int i = 0; i < tmpArray.length(); i++) {
                        JSONObject tmpObject = tmpArray.getJSONObject(i);
                        MyResidentRoom tmpRoom = new MyResidentRoom();

                        tmpRoom.roomID = tmpObject.getString("sub_id");
                        tmpRoom.index = tmpObject.getLong("auto_id");

                        // Appended in reply order; the caller's list is not cleared first.
                        roomIDsArray.add(tmpRoom);
                    }
                }

            }
            //捕捉UnsupportedEncodingException
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            error = -12;

        } catch (ClientProtocolException e2) {
            // 捕捉ClientProtocolException
            e2.printStackTrace();
        } catch (IOException e2) {
            // 捕捉IOException
            e2.printStackTrace();
            error = -14;

        } catch (JSONException e3) {
            e3.printStackTrace();
            error = -15;
        }


        debugmsg += "error: " + error + "\r\n";


        if(error != 0) {
            ValtaBexApplication.MyLogErrRsp(debugmsg);
        }

        return error;

    }



    /**
     * Same as RequestGetRoomList without paging, at get_door_bell_sub_id_by_userid.
     */
    public int RequestGetRoomListByUserID(String accountID, String accountToken, String deviceID, final ArrayList<MyResidentRoom> roomIDsArray) {
        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID isLogined " + isLogined + "XXX" + isBinded);

        String url = getSysUrl() + "/get_door_bell_sub_id_by_userid";
        String urlstring = url
                + "?device_id=" + deviceID
        ;

        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID urlstring " + urlstring);

        String debugmsg = "";

        debugmsg += urlstring;

        HttpGet request = new HttpGet(urlstring);

        //设置头域的方法
        request.addHeader("Cookie", "HttpOnly");

        int error = -10;
        //创建HttpResponse对象
        HttpResponse httpResponse = null;

        try {


            //设置超时时间
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);

            //设置当前访问的url变量


            mCurrentRequest = request;

            try {
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e","myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            //判断是否发送成功
            ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {

                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID JsonResult " + JsonResult);

                JSONObject json = new JSONObject(JsonResult);

                error = json.getInt("result");
                if (error == 0) {
                    // Same dev_sub_ids layout as RequestGetRoomList: sub_id and auto_id per entry.
                    JSONArray tmpArray = json.getJSONArray("dev_sub_ids");

                    ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID tmpArray.length() " + tmpArray.length());

                    for (int i = 0; i < tmpArray.length(); i++) {
                        JSONObject tmpObject = tmpArray.getJSONObject(i);
                        MyResidentRoom tmpRoom = new MyResidentRoom();

                        tmpRoom.roomID = tmpObject.getString("sub_id");
                        tmpRoom.index = tmpObject.getLong("auto_id");

                        roomIDsArray.add(tmpRoom);
                    }
                }

            }
            //捕捉UnsupportedEncodingException
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            error = -12;

        } catch (ClientProtocolException e2) {
            // 捕捉ClientProtocolException
            e2.printStackTrace();
        } catch (IOException e2) {
            // 捕捉IOException
            e2.printStackTrace();
            error = -14;

        } catch (JSONException e3) {
            e3.printStackTrace();
            error = -15;
        }


        debugmsg += "error: " + error + "\r\n";


        if(error != 0) {
            ValtaBexApplication.MyLogErrRsp(debugmsg);
        }

        return error;

    }

    // On a network error, switch to the other server url
    private void _ProcessResult(int errNum) {
        // Example: index 0 becomes 1 and 1 becomes 0, so two -14 results in a row bring calls back
        // to the first host. Other codes leave the index unchanged.
        if (errNum == -14) {
            mUrlIndex = (mUrlIndex == 0) ? 1 : 0;
        }
    }

    // Throws any throwable without the caller having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable object is thrown as it is,
        // checked or not.
        throw (T) thrown;
    }
}
