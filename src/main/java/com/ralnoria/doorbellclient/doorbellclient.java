package com.ralnoria.doorbellclient;
import android.util.Base64;

import com.ralnoria.usersysclient.HttpClientHelper;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class doorbellclient {
	int isLogined = 0;
	int isBinded = 0;
	private final int HTTP_TIMEOUT = 30;
	private final int MY_RETRY_DOWNLOAD = 2;
	private final int MY_RETRY = 3;
	private String[] mSysUrl = new String[2];
	private HttpRequestBase mCurrentRequest = null;

	private MyCloseableHttpClient mHttpClientN = null;
	private MyHttpClient mHttpClient = null;
	private final int _HTTP_CONNECT_TIMEOUT = 10;
	private int mUrlIndex = 0;

	private String secret_key_private = "";

	private static final String REQUEST_GET_OSS_SERVICE_CTX = "get_oss_service_ctx";
	private static final String REQUEST_OPEN_OSS_SERVICE = "open_oss_service";

	private static final String REQUEST_LOGIN_SSO = "login_sso"; // the same as
																	// REQUEST_LOGIN_NEW
	private static final String REQUEST_LOGIN_NEW = "login_sso";

	private static final String REQUEST_UPDATE_DEVICE_WHITE = "update_device_white";
	private static final String REQUEST_QUERY_DEVICE_WHITE_LIST = "query_device_white_list";
	private static final String REQUEST_ADD_DEVICE_WHITE = "add_device_white";
	private static final String REQUEST_DEL_DEVICE_WHITE = "del_device_white";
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

	public doorbellclient(String url, String url_backup, InputStream stream, String key_password) throws Exception {
		mSysUrl[0] = url;
		mSysUrl[1] = url_backup;
		if ((mHttpClient = (MyHttpClient) HttpClientHelper.CreateHttpClient(stream, key_password)) == null) {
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

    private static byte[] hash_hmac(String type, String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac type " + type);
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac value " + value);
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac value length " + value.length());
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac key length" + key.length());
        Mac mac = Mac.getInstance(type);
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());
        ValtaBexApplication.MyLog("mlog","myu","hash_hmac digest length" + digest.length);
        for(int i = 0;i < digest.length;i ++ )
        	ValtaBexApplication.MyLog("mlog","myu","hash_hmac digest " + i + " " + String.format("%02X",digest[i]));
        return digest;
    }

    private String compute_pass_secret(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
    	if(str == null)
    		str = "";
		digest.update(str.getBytes("utf-8"));
		byte[] byteDigests = digest.digest();

		String base64 = new String(Base64.encode(byteDigests, Base64.DEFAULT));
		
		return base64;
    }

    //open pcs service
    public int RequestOpenPCSService(String user_name, String secret_key) {
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
        	url_string = getSysUrl_LC() + "/" + REQUEST_OPEN_PCS_SERVICE;
        	log_info += url_string;
            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService urlstring " + url_string);
		
        	HttpPost post = new HttpPost(url_string);
        	post.addHeader("Cookie","HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();           
            nvps.add(new BasicNameValuePair("ts",String.valueOf(new Date().getTime() / 1000)));
            String value = user_name + String.valueOf(new Date().getTime() / 1000);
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
                ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService entity " + EntityUtils.toString(entity));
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
                
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService JsonResult " + key);
                    JSONObject result = new JSONObject(key);
                    re = result.getInt("result");
                } else {
                    HttpEntity r_entity = response.getEntity();
                    key = EntityUtils.toString(r_entity);
                    log_info = log_info+ key + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService JsonResult " + key);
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

            ValtaBexApplication.MyLog("mlog","myu","user-private RequestOpenPCSService re " + re);
            
            _ProcessResult(re);

            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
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

    //add device to pcs service
    public int RequestOpenAddPCSServiceDevice(String user_name, String secret_key, String device_id){
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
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
                	response = mHttpClient.MyExecute(post);
                }catch(IOException ex){
            		ValtaBexApplication.MyLog("e","myu","retry Request");
            		response = mHttpClient.MyExecute(post);
                }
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
            _ProcessResult(re);
            
            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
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

    //remove device from pcs service
    public int RequestOpenRemovePCSServiceDevice(String user_name, String secret_key, String device_id) {
        String url_string;
        int re=-1;
        int retry = MY_RETRY;
        String log_info = "";
        do{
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
            _ProcessResult(re);

            // retry on request/network/json errors, and on server-side errors while enough retries remain
            retry--;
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
    
}
