package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import my.fun.cam.liveview_0.AccountNewMainActivity;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera_control endpoints under getUserSysUrl(). Each request carries a timestamp and
 * a signature computed with mSecretKey, and follows the same retry policy. Local codes are -10 for
 * a non-200 status or protocol error, -11 for a missing algorithm, -12 for encoding, -13 for a bad
 * key, -14 for I/O and -15 for bad JSON. Any other value is the server's "result".
 * mUserID, mUserPass and mCountry are reused to log in
 * again when the server returns -1113, -1114, -1116 or -1117.
 */
public class CameraCtrlClient {

    /**
     * Attempt budget for RequestLogin. The loop condition turns it into at most four tries for
     * transport and parse errors, and at most two for the listed server codes.
     */
    private final int MY_RETRY = 3;
    private final int MY_RETRY_INTERVAL = 1000;
    /**
     * Both timeouts are in seconds and are multiplied by 1000 for RequestConfig, which takes
     * milliseconds: 30 s for the socket and the pool wait, 10 s to connect.
     */
    private final int HTTP_TIMEOUT = 30;
    private final int _HTTP_CONNECT_TIMEOUT = 10;

    private final String _TAG_ = "CameraCtrlClient";

    /**
     * 用户请求登录系统
     */
    private static final String USER_LOGIN = "login";

    /**
     * 用户SSO登录
     */
    private static final String USER_LOGINSSO = "loginSSO";

    private static final String LOGIN_SSO = "login_sso";

    /**
     * 用户退出登录
     */
    private static final String USER_LOGINOUT = "logout";

    private static final String USER_GET_FIRMWARE_VERSION = "firmware_version";

    /**
     * The get and set constants share the same path segment (the alarm_switch pair too), so the
     * path alone does not tell the two operations apart.
     */
    private static final String USER_GET_MEDIA_PARAMS = "media_params";

    private static final String USER_SET_MEDIA_PARAMS = "media_params";

    private static final String USER_GET_DEVICE_ALARM_SWITCH = "alarm_switch";

    private static final String USER_SET_DEVICE_ALARM_SWITCH = "alarm_switch";

    private static final String USER_SET_DEVICE_RESTART = "restart";

    private static final String USER_SET_DEVICE_UPGRADE = "update";

    private static final String USER_REQUEST_RF_CTRL = "rf_module_ctrl";

    /**
     * 安防系统布放拆状态
     */
    private static final String USER_REQUEST_GET_DEV_ARM_STATUS = "get_dev_arm_status";
    private static final String USER_REQUEST_SET_DEV_ARM_STATUS = "set_dev_arm_status";

    /**
     * 更新摄像头所在时区和国家信息
     */
    private static final String USER_REQUEST_SET_DEV_COUNTRY_TZONE = "set_dev_country_tzone";

    private static final String USER_REQUEST_GET_DEV_ONLINE_STATIS = "get_dev_online_status";

    /**
     * 摄像机外部存储状态
     */
    private static final String USER_REQUEST_GET_DEV_EXT_STORAGE = "get_dev_external_storage";

    /**
     * 清除摄像机射频模块异常信息
     */
    private static final String USER_REQUEST_CLEAR_MODULE_EXCEPTION = "clear_module_exception";

    private static final String

            /**
             * 批量控制模块
             */
    USER_REQUEST_ENABLE_DEVICE_MODULE_BY_CHANNEL = "enable_channel_all_module"
            /**
             * 获取设备所有模块的配置
             */
            ,USER_REQUEST_GET_MODULE_CONFIG = "get_module_all_configure"

            /**
             * 获取媒体播放格式
             */
            , USER_REQUEST_GET_VIDEO_TYPE = "get_video_code_format",

    /**
     * 设置媒体播放格式
     */
    USER_REQUEST_SET_VIDEO_TYPE = "set_video_code_format"
            /**
             * 使能模块断线报警
             */
            , USER_REQUEST_ENABLE_MODULE_OFFLINE_ALARM = "enable_module_offline_alarm";


    //--------------- resource operation --------------
    private static final String
            USER_REQUEST_RF_LIST = "rf_module_list"
            , USER_REQUEST_RF_ADD = "rf_module_add",

    USER_REQUEST_RF_SCAN = "rf_module_scan",
    USER_REQUEST_WLAN_SCAN = "scan_wlan",

    USER_REQUEST_RF_DEL = "rf_module_del",

    USER_REQUEST_UPDATE_RFMODULE_INFO = "update_rf_module_info",

    /**
     * 从服务器获取摄像机所属的射频设备
     */
    USER_REQUEST_GET_DEV_MODULE_FROM_CLOUD = "get_dev_module_from_cloud",

    USER_REQUEST_SET_ASSOCIATE_CAM = "add_associate_camera",

    USER_REQUEST_DEL_ASSOCIATE_CAM = "del_associate_camera",

    USER_REQUEST_GET_ASSOCIATE_CAM = "get_associate_camera",
            /**
             * 获取射频模块列表
             */
            USER_REQUEST_GET_RFMODULE_INFO = "get_rf_module_list"
                /**
                 * 获取单个模块的状态
                 */
            , USER_REQUEST_GET_RFMODULE_STATUS = "get_module_status"

            /**
             * 获取防区图片
             */
            , USER_REQUEST_GET_RFMODULE_PHOTO = "get_rf_module_photo"

            /**
             * 获取防区单个布防，撤防计划
             */
            , USER_REQUEST_GET_RFMODULE_ALARMPLAN = "get_dev_alarm_plan"
            /**
             * 获取设备操作日志
             */
            , USER_REQUEST_GET_DEVICE_LOG = "get_device_op_log"
    /**
     * 获取撤防密码
     */
    , USER_REQUEST_GET_DISARM_PIN = "get_disarm_pin"
    /**
     * 设置撤防密码
     */
    , USER_REQUEST_SET_DISARM_PIN = "set_disarm_pin"

    /**
     * 设置防区单个布防，撤防计划
     */
    , USER_REQUEST_SET_RFMODULE_ALARMPLAN = "set_dev_alarm_plan"
            /**
             * 设置模块接警方式
             */
            , USER_REQUEST_SET_MODULE_JQ_TYPE = "set_module_jq_type"

    //--------------- 联动配置 --------------
    /**
     * 获取当前模块支持的动作列表
     */
    , USER_REQUEST_GET_ALARM_ACTION = "get_sensor_action"
            /**
             * 设置当前模块的动作列表
             */
            , USER_REQUEST_SET_ALARM_ACTION = "set_sensor_action"

            /**
             * 获取设备全国度联动配置信息
             */
            , USER_REQUEST_GET_LINK_CONFIGURE = "get_linkage_configure"

            /**
             * 删除全国度联动配置信息
             */
            , USER_REQUEST_DEL_LINK_CONFIGURE = "delete_linkage_configure"

            /**
             * 添加全国度联动配置信息
             */
            , USER_REQUEST_ADD_LINK_CONFIGURE = "add_linkage_configure"

            /**
             * 同步联动配置
             */
            , USER_REQUEST_SYNC_LINK_CONTENT = "sync_linkage_context"

            /**
             * 获取设备所支持的联动能力
             */
            , USER_REQUEST_GET_LINK_ABILITY = "get_linkage_ability"

            /**
             * 获取设备所支持的能力
             */
            , USER_REQUEST_GET_DEVICE_ABILITY = "dev_ability"

            /**
             * 获取设备电源状态
             */
            , USER_REQUEST_GET_DEV_POWER_STATIS = "get_dev_power_status"

            /**
             * 获取模块报警配置信息
             */
            , USER_REQUEST_GET_ALARM_CONFIG = "get_alarm_module_config"

            /**
             * 设置模块报警配置信息
             */
            , USER_REQUEST_SET_ALARM_CONFIG = "set_alarm_module_config"

            /************** 报警场景配置 *************/
            /**
             * 获取报警通道配置
             */
            , USER_REQUEST_GET_ALARM_CHANNEL = "get_alarm_channel"

            /**
             * 配置报警通道
             */
            , USER_REQUEST_MODIFY_ALARM_CHANNEL = "modify_alarm_channel"

            /**
             * 增加一个报警通道
             */
            , USER_REQUEST_ADD_ALARM_CHANNEL = "add_alarm_channel"

            /**
             * 删除一个报警通道
             */
            , USER_REQUEST_DEL_ALARM_CHANNEL = "del_alarm_channel"

            /**
             * 获取报警场景
             */
            , USER_REQUEST_GET_ALARM_SCENE = "get_alarm_scene"

            /**
             * 增加一个报警联动场景
             */
            , USER_REQUEST_ADD_ALARM_SCENE = "add_alarm_scene"

            /**
             * 更新一个报警联动场景
             */
            , USER_REQUEST_UPDATE_ALARM_SCENE = "update_alarm_scene"

            /**
             * 删除一个报警联动场景
             */
            , USER_REQUEST_DEL_ALARM_SCENE = "del_alarm_scene"

            /**
             * 获取场景报警电话
             */
            , USER_REQUEST_GET_ALARM_PHONE = "get_alarm_phone"

            /**
             * 配置场景报警电话
             */
            , USER_REQUEST_SET_ALARM_PHONE = "set_alarm_phone"

            /**
             * 获取场景报警延时时间
             */
            , USER_REQUEST_GET_ALARM_DELAY = "get_alarm_delay"

            /**
             * 配置场景报警延时时间
             */
            , USER_REQUEST_SET_ALARM_DELAY = "set_alarm_delay"

            /**
             * 获取ISP信息
             */
            , USER_REQUEST_GET_ISP_INFO = "get_isp_info"

            /**
             * 同步摄像机内的WIFI状态
             */
            , USER_REQUEST_SET_WIFI_STATUS = "set_wifi_status";

    /**
     * Assigned only when a login reply has result 0 and carries secret_key. A failed login leaves
     * whatever value was there before.
     * Its bytes, in the platform default charset, are the key passed to _compute_signature.
     */
    private String mSecretKey;

    /**
     * One in-flight RF module list fetch, keyed by cameraID plus offset. status is -1 until the
     * caller doing the HTTP call stores result, jsonResult and responseStatus, then it becomes 0.
     * count is the number of callers currently waiting on this entry.
     */
    class GetRFModuleListRequest {
        String cameraID;
        String jsonResult;
        int count;
        int offset;

        int result;
        int responseStatus;
        int status;
    }
    /**
     * Shared between threads; every read and write happens inside synchronized (listRequest).
     */
    ArrayList<GetRFModuleListRequest> listRequest = new ArrayList<GetRFModuleListRequest>();

    class GetRFModuleStatusRequest {
        long module_id;

        String cameraID;
        String jsonResult;
        int count;  // number of duplicate requests waiting for this one

        int result;
        int responseStatus;
        int status;  // -1: waiting for the response, 0: response stored
    }
    /**
     * Requests in flight, matched by cameraID and module_id. Every access is made while
     * synchronized on this list.
     */
    ArrayList<GetRFModuleStatusRequest> listRequest2 = new ArrayList<GetRFModuleStatusRequest>();

    private MyCloseableHttpClient mHttpClient = null;

    /**
     * Index 0 and 1 hold the two base URLs passed to the constructor. The URL is read again on
     * every login attempt.
     */
    private String[] mUserSysUrl = new String[2];

    /**
     * Kept so the retry loops can call RequestLogin again when the server reports a session error.
     * Replaced by the user id returned from a successful SSO login.
     */
    private String mUserID = null;

    /**
     * Used with mUserID and mCountry when a media request logs in again.
     */
    private String mUserPass = null;

    public String getmUserID() {
        return this.mUserID;
    }

    private String mCountry = "";
    private int mUserUrlIndex = 0;

    /**
     * Throws when the HTTP client cannot be created. A new instance has no user ID, so
     * IsAuthencated is false until a login is attempted.
     */
    public CameraCtrlClient(String userSysUrl1, String userSysUrl2, InputStream caCertInput, String caCertPasswd) throws Exception {
        mUserSysUrl[0] = userSysUrl1;
        mUserSysUrl[1] = userSysUrl2;

        mHttpClient = HttpClientHelper.CreateHttpClient(caCertInput, caCertPasswd);

        if (mHttpClient == null)
            throw new Exception("http object create failed.\n");
        this.mUserID = null;
    }

    /**
     * mUserID is set in RequestLogin before the request is sent. This turns true as soon as one
     * attempt gets past password hashing, whether or not the server accepts it.
     */
    public boolean IsAuthencated() {
        return mUserID != null;
    }

    public MyCloseableHttpClient getHttpClient() {
        return mHttpClient;
    }

    public void setHttpClient(MyCloseableHttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    /**
     * Returns 0 on success, the server's result code, or a local code: -10 non-200 or protocol
     * error, -11/-12 hashing or encoding failure, -14 no response or I/O error, -15 unparsable
     * reply, -99999 SSO refresh impossible. Synchronized so concurrent logins on this object do
     * not interleave their updates to the user fields, mSecretKey and the shared SSO ticket.
     */
    public synchronized int RequestLogin(String userid, String userpass, String country) {
        String urlString = "";
        String op_log = "";
        int result = 0;

        int retry_count = MY_RETRY;
        do {
            urlString = getUserSysUrl() + "/" + USER_LOGIN;

            // In SSO mode the login_sso endpoint is used and a service_ticket field is added
            // below. Both checks read the same flag on each attempt.
            if (ValtaBexApplication.isPhoneSMSLogin == 1)
                urlString = getUserSysUrl() + "/" + LOGIN_SSO;

            // op_log builds up across all attempts and is written to the error log only when the
            // final result is nonzero.
            op_log += urlString;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin urlstring " + urlString);

            HttpPost request = new HttpPost(urlString);
            request.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            BasicNameValuePair param = null;

            param = new BasicNameValuePair("user_id", userid);
            params.add(param);
            param = new BasicNameValuePair("country", country);
            params.add(param);

            if (ValtaBexApplication.isPhoneSMSLogin == 1) {
                param = new BasicNameValuePair("service_ticket", ValtaBexApplication.loginSSO.ssoCameraControlProxy);
                params.add(param);
            }

            // compute secrete through the original password
            try {
                // Hashing failures return at once, with no retry and before any user fields are
                // stored.
                String _pass = compute_pass_secret(userpass);
                param = new BasicNameValuePair("password", _pass);
                params.add(param);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return -11;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -12;
            }

            // Stored before the request goes out. The SSO refresh below reads mUserID, so it must
            // already hold this user.
            this.mUserID = userid;
            this.mUserPass = userpass;
            this.mCountry = country;

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // the form holds the password secret and the service ticket, so it is not logged
                op_log += "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin entity");

                request.setEntity(postEntity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
                        .build();
                request.setConfig(requestConfig);

                try {
                    // One immediate re-execute on IOException. A second IOException reaches the
                    // outer catch and becomes -14.
                    response = mHttpClient.execute(request);

                } catch (final IOException ex) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (null != response) {
                    if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                        entity = response.getEntity();
                        String jsonResult = EntityUtils.toString(entity);
                        op_log += jsonResult + "\r\n";

                        ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin JsonResult received");
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        // A reply without "result" throws JSONException, which maps to -15 and is
                        // retried.
                        result = jsonObject.getInt("result");

                        if (result == 0) {
                            // If result is 0 but secret_key is absent, the JSONException
                            // overwrites result with -15, so the login counts as failed and is
                            // retried.
                            mSecretKey = jsonObject.getString("secret_key");
                            ValtaBexApplication.MyLog("e", "myu", "mSecretKey received");
                        }
                    } else {
                        entity = response.getEntity();
                        String jsonResult = EntityUtils.toString(entity);
                        op_log += jsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin JsonResult " + jsonResult);
                        result = -10;
                    }
                } else {
                    result = -14;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e2) {
                e2.printStackTrace();
                result = -14;
            } catch (JSONException e3) {
                e3.printStackTrace();
                result = -15;
            } catch (IllegalArgumentException e4) {
                e4.printStackTrace();
                result = -14;
            } finally {
                // Runs on every path, including exceptions thrown before the entity was read, so
                // entity may still be null here.
                close(entity, request, response);
            }

            _ProcessResult(result);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin re " + result);

            // These codes mean the SSO ticket has expired. A fresh ticket is fetched and stored,
            // and after a successful refresh the login is made again; result is then the code of
            // that login, or else the refresh call's code, which the loop condition tests.
            if (result == -1147 || result == -172 || result == -5110 || result == -10017)    // 错误码表示sso失效了
            {
                if (null != ValtaBexApplication.myLockClient) {
                    ArrayList<String> singleSSOList = new ArrayList<String>();
                    result = ValtaBexApplication.myLockClient.RequestGetLoginSSO(this.mUserID, "CameraControlProxy", singleSSOList);
                    if (singleSSOList.size() > 0)
                        ValtaBexApplication.loginSSO.ssoCameraControlProxy = singleSSOList.get(0);
                    if (result == 0)
                        result = RequestLogin(userid, userpass, country); // 重新登录
                } else {
                    result = -99999;
                }
            }

            // && binds tighter than ||. For -10/-14/-15 the loop continues while the decremented
            // count is still >= 0: 3→2→1→0 gives four attempts. For the listed server codes it
            // needs >= 2, so only the first failure is retried: 3→2 retries, 2→1 stops.
            retry_count--;
        } while (retry_count >= 0 && (result == -10 || result == -14 || result == -15) ||
                retry_count >= 2 && (result == -1111
                        || result == -1112
                        || result == -1118
                        || result == -1120
                        || result == -1122
                        || result == -1123
                        || result == -1124
                        || result == -1127
                        || result == -1128
                        || result == -1132
                        || result == -1133
                        || result == -1141
                        || result == -1142
                        || result == -1146
                        || result == -1147));

        // The final code is appended even on success, but the log is emitted only on failure.
        op_log += "error: " + result + "\r\n";
        if(result!=0)
            ValtaBexApplication.MyLogErrRsp(op_log);
        return result;
    }


	/**
	 * This method use service_ticket to authentication with the server.
	 * 
	 * @param service_ticket
	 *            ticket issued by the single sign-on service
	 * @return response code. 0 for normal success; otherwise refers to server
	 *         code or internal error code.
	 */
	public int RequestLoginSSO(String service_ticket) {
		int rt;

		CloseableHttpResponse res = null;
		UrlEncodedFormEntity postNameValue = null;
		String getLocation = null;
		String log = "";

		// The loop condition decrements circleTime before testing it, so 3 allows up to four
		// attempts on -10, -14 or -15, while the listed server codes are repeated only when
		// circleTime is still 2, that is once.
		int circleTime = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/loginSSO";
			log += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO urlstring " + urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			res = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("service_ticket",
							service_ticket));
			try {
				postNameValue = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
				// the ticket is a credential and is kept out of the error log
				log += "?service_ticket=***" + "\r\n";
				httpPost.setEntity(postNameValue);
				// Timeouts are in milliseconds: 10 s to connect, 30 s for socket reads and 30 s to
				// get a pooled connection.
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				try {
					// An IOException here gets one immediate re-send; a second failure reaches the
					// outer catch as -14 and counts as one loop attempt.
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (HTTP_OK != res.getStatusLine().getStatusCode()) { // HTTP 200
																	// OK
					httpEntity = res.getEntity();
					getLocation = EntityUtils.toString(httpEntity);
					// The parsed reply is not used, but a non-JSON error body throws here and ends
					// as -15 rather than -10; both codes are retried.
					JSONObject json = new JSONObject(getLocation);
					log += getLocation + "\r\n";

					rt = -10;
				} else {
					// Read response
					httpEntity = res.getEntity();
					getLocation = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(getLocation);
					log += getLocation + "\r\n";
					rt = json.getInt("result");
					if (rt == 0) {
						// RequestLogout signs with this key, so it needs a successful login first;
						// while the key is null, getBytes there throws a NullPointerException.
						mSecretKey = json.getString("secret_key");
						mUserID = json.getString("user_id");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}
			this._ProcessResult(rt);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO re " + rt);
			// retry on connection, IO and JSON errors; on server dispatch
			// errors only during the first attempt
		} while (((--circleTime >= 0) && ((rt == -10)
				|| (rt == -14) || (rt == -15))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146))));

		// The log gathers the URL and reply of every attempt and is reported only when the last
		// code is not 0.
		log += "error: " + rt + "\r\n";
		if (rt != 0) {
			ValtaBexApplication.MyLogErrRsp(log);
		}

		return rt;
	}

	/**
	 * This method log the current client out of the camera control service.
	 * 
	 * @return response code. 0 for normal success; otherwise refers to server
	 *         code or internal error code.
	 */
	public int RequestLogout() {
		int rt;

		int circleTime = 3;
		CloseableHttpResponse res = null;
		UrlEncodedFormEntity postNameValue = null;
		String signature = "";
		String log = "";

		do {
			String urlstring = this.getUserSysUrl() + "/logout";
			log += urlstring;
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			res = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The timestamp is taken per attempt, so every retry is signed afresh.
			long timestamp = new Date().getTime();

			nameValuePairs.add(new BasicNameValuePair("timestamp", Long
					.toString(timestamp)));
			// signature
			try {
				signature = this._compute_signature(Long.toString(timestamp),
						this.mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				// Signing errors return at once, skipping both the retries and the error log.
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			nameValuePairs.add(new BasicNameValuePair("signature", signature));

			try {
				postNameValue = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
				// Reading the form entity for the log does not consume it, since a URL-encoded
				// form entity is repeatable.
				log += "?" + EntityUtils.toString(postNameValue) + "\r\n";
				httpPost.setEntity(postNameValue);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				try {
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (HTTP_OK != res.getStatusLine().getStatusCode()) { // HTTP 200
																	// OK
					httpEntity = res.getEntity();
					String getLocation = EntityUtils.toString(httpEntity);
					log += getLocation + "\r\n";
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", getLocation);
					rt = -10;
				} else {
					// Read response
					httpEntity = res.getEntity();
					String getLocation = EntityUtils.toString(httpEntity);
					log += getLocation + "\r\n";
					JSONObject json = new JSONObject(getLocation);
					rt = json.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}
			this._ProcessResult(rt);
			// retry on connection, IO and JSON errors; on server dispatch
			// errors only during the first attempt
		} while (((--circleTime >= 0) && ((rt == -10)
				|| (rt == -14) || (rt == -15))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146))));

		log += "error: " + rt + "\r\n";
		if (rt != 0) {
			ValtaBexApplication.MyLogErrRsp(log);
		}

		return rt;
	}

	/**
	 * This method reads the media parameters of a camera stream.
	 * 
	 * @param cameid
	 *            camera id
	 * @param channel
	 *            camera channel
	 * @param stream_type
	 *            stream type
	 * @return media parameters; its result is 0 for normal success, otherwise
	 *         it refers to server code or internal error code.
	 */
	public MediaParamResult RequestGetCameraMedisParam(String cameid,
			int channel, int stream_type) {
		int rt;

		int circleTime = 3;
		// One result object serves all attempts: setResult replaces the code each time, but media
		// fields keep whatever the last parse set, so callers check the result first.
		MediaParamResult paramResult = new MediaParamResult();
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + cameid + "/media_params";
			urlstring = urlstring + "?channel=" + String.valueOf(channel);
			urlstring = urlstring + "&stream_type=" + String.valueOf(stream_type);
			// Channel and stream type are integers, so the query needs no escaping.
			HttpGet httpPost = new HttpGet(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");
			CloseableHttpResponse res = null;
			HttpEntity httpEntity = null;

			try {
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				try {
					res = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					res = mHttpClient.execute(httpPost);
				}

				if (HTTP_OK != res.getStatusLine().getStatusCode()) {
					httpEntity = res.getEntity();
					String result = EntityUtils.toString(httpEntity);
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "status:" + res.getStatusLine().getStatusCode());
					ValtaBexApplication.MyLog("e", "CameraCtrlClient", "result:" + result);
					rt = -10;
				} else {
					httpEntity = res.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(result);
					// Media fields are read even for a non-zero result, so a reply without them
					// replaces the server code with -15.
					rt = json.getInt("result");
					paramResult.setAudio_input(json.getInt("audio_input"));
					paramResult.setBitrate(json.getInt("bitrate"));
					paramResult.setDevice_id(json.getLong("device_id"));
					paramResult.setFrame_rate(json.getInt("frame_rate"));
					paramResult.setFrame_size(json.getInt("frame_size"));
					paramResult.setRate_type(json.getInt("rate_type"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rt = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rt = -10;
			} catch (IOException e) {
				e.printStackTrace();
				rt = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				rt = -15;
			} finally {
				close(httpEntity, httpPost, res);
			}

			this._ProcessResult(rt);
			paramResult.setResult(rt);
			// Counted as in the other methods: up to four attempts on -10, -14 or -15 and one
			// repeat on the listed server codes.
			circleTime--;

			// camera side errors: log in again and restart the retries on success
			if (rt == -1113
					|| rt == -1114
					|| rt == -1116
					|| rt == -1117) {
				try {
					// Waits one second before logging in again with the stored user, password and
					// country.
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				int rt1 = RequestLogin(mUserID, mUserPass, mCountry);
				if (rt1 == 0) {
					// Setting circleTime back to 3 by itself keeps the loop going for a fresh
					// round of attempts.
					circleTime = 3;
				}
			}
		} while (circleTime == 3
				|| ((circleTime >= 0) && ((rt == -10)
						|| (rt == -14) || (rt == -15)))
				|| (circleTime >= 2)
				&& ((rt == -1111) || (rt == -1112)
						|| (rt == -1118)
						|| (rt == -1120)
						|| (rt == -1122)
						|| (rt == -1123)
						|| (rt == -1124)
						|| (rt == -1127)
						|| (rt == -1128)
						|| (rt == -1132)
						|| (rt == -1133)
						|| (rt == -1141)
						|| (rt == -1142)
						|| (rt == -1146)));

		return paramResult;
	}

    /*
		设置摄像机媒体参数
		return : 错误码
	*/
    public int RequestSetCameraMedisParam(String dstID, MediaParamResult mediaParam, int channelType, int streamType) {
        int error_no = -1;
        // Attempt budget, lowered by one after each try. -10, -14 and -15 are retried while it is
        // 0 or more, so up to four tries. The server codes in the loop test are retried only after
        // the first try, so two tries. It goes back to 3 only after a successful relogin.
        int request_count = 3;

        do {

                String pathValue="/camera_control/" + dstID +"/media_params";
                String strUrl=getUserSysUrl()+pathValue;
                HttpPost request_post = new HttpPost(strUrl);
                request_post.addHeader("Cookie","HttpOnly");
                List<NameValuePair> form = new ArrayList<NameValuePair>();// 存放参数
                // The one Date feeds both the timestamp field and the signature, so the two always
                // agree.
                Date dTime=new Date();
                form.add(new BasicNameValuePair("timestamp", Long.toString(dTime.getTime())));
                form.add(new BasicNameValuePair("channel", String.valueOf(channelType)));
                form.add(new BasicNameValuePair("stream_type", String.valueOf(streamType)));
                form.add(new BasicNameValuePair("frame_size", String.valueOf(mediaParam.getFrame_size())));
                form.add(new BasicNameValuePair("frame_rate", String.valueOf(mediaParam.getFrame_rate())));
                form.add(new BasicNameValuePair("rate_type", String.valueOf(mediaParam.getRate_type())));
				form.add(new BasicNameValuePair("bitrate", String.valueOf(mediaParam.getBitrate())));
				form.add(new BasicNameValuePair("audio_input", String.valueOf(mediaParam.getAudio_input())));

				// The signed text is dstID followed by the field values with no separators, in the
				// same order as the form. Changing the form without changing this text makes the
				// signature differ. Example: dstID "a1", time 1000, channel 0 and stream 1 give
				// text starting "a1100001".
				String pre_signature_value=dstID+Long.toString(dTime.getTime())+String.valueOf(channelType)
						+ String.valueOf(streamType)+ String.valueOf(mediaParam.getFrame_size())+ String.valueOf(mediaParam.getFrame_rate())
						+ String.valueOf(mediaParam.getRate_type())
						+String.valueOf(mediaParam.getBitrate())+String.valueOf(mediaParam.getAudio_input());
				String signature_value;

				try {
					signature_value = _compute_signature(pre_signature_value, mSecretKey.getBytes());
				} catch (InvalidKeyException e1) {
					// Signing errors return at once, skipping both the retry loop and the relogin.
					return -13;
				} catch (NoSuchAlgorithmException e1) {
					return -11;
				}
				form.add(new BasicNameValuePair("signature", signature_value));
				HttpEntity res_entity = null;
				CloseableHttpResponse response = null;

				try {
					UrlEncodedFormEntity req_entity = new UrlEncodedFormEntity(form,"UTF-8");
					request_post.setEntity(req_entity);
					// Socket reads and waits for a pooled connection get 30 s each; connecting
					// gets 10 s.
					request_post.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
							.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

					// On an I/O failure the same request is sent once more at once. A second
					// failure reaches the outer IOException handler as -14.
					try {
						response = mHttpClient.execute(request_post);
					} catch (IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.execute(request_post);
					}

					// A non-200 status is -10 whatever the body holds, and is retried.
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						error_no = -10;
					} else {
						// 读取服务器返回过来的json字符串数据
						res_entity = response.getEntity();
						String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
						JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
						// A missing "result" key throws JSONException and becomes -15.
						int valueResult = json.getInt("result");
						error_no = valueResult;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					error_no = -12;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					error_no = -10;
				} catch (IOException e) {
					e.printStackTrace();
					error_no = -14;
				} catch (JSONException e) {
					e.printStackTrace();
					error_no = -15;
				} finally{
					close(res_entity, request_post, response);
				}

				_ProcessResult(error_no);
				// The budget drops on every try, before the code is checked for relogin.
				request_count--;
				// 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
				if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
					try {
						Thread.sleep(MY_RETRY_INTERVAL);
					} catch (Exception e) {
					}
					// A successful login resets the budget to 3, which by itself makes the loop
					// run again. A failed login ends the loop, since these codes are in neither
					// retry list.
					if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
						request_count=3;
					}
				}
			}while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
					|| (request_count >= 2 &&(error_no == -1111 ||
					error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
					error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
					error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
					error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
					error_no == -1146)));

            // This is the code of the last try only.
            return error_no;
    }
	/*
		重启摄像机
		return : 错误码
	*/
	public int RequestSetCameraRestart(String dstID)
	{
		int error_no = -1;
		int request_count = 3;
        // Collects the URL, form body and response text across all tries. It is written out only
        // when the final code is not 0.
        String log = "";
            do{
                String pathValue="/camera_control/" + dstID +"/restart";
                String strUrl=getUserSysUrl()+pathValue;
                log += strUrl;
                HttpPost request_post = new HttpPost(strUrl);
                request_post.addHeader("Cookie","HttpOnly");
                List<NameValuePair> form = new ArrayList<NameValuePair>();// 存放参数
                Date dTime=new Date();
                form.add(new BasicNameValuePair("timestamp", Long.toString(dTime.getTime())));

                String pre_signature_value=dstID+Long.toString(dTime.getTime());
                String signature_value;

                try {
                    signature_value = _compute_signature(pre_signature_value, mSecretKey.getBytes());
                } catch (InvalidKeyException e1) {
                    return -13;
                } catch (NoSuchAlgorithmException e1) {
                    return -11;
                }
                form.add(new BasicNameValuePair("signature", signature_value));
                HttpEntity res_entity = null;
                CloseableHttpResponse response = null;

                try {
                    UrlEncodedFormEntity req_entity = new UrlEncodedFormEntity(form,"UTF-8");
                    // UrlEncodedFormEntity is repeatable, so reading it here for the log still
                    // leaves it whole for sending.
                    log += "?" +  EntityUtils.toString(req_entity) + "\r\n";
                    request_post.setEntity(req_entity);
                    request_post.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                            .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

                    try {
                        response = mHttpClient.execute(request_post);
                    } catch (IOException e) {
                        ValtaBexApplication.MyLog("e", "myu", "retry Request");
                        response = mHttpClient.execute(request_post);
                    }

                    if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                        error_no = -10;
                        // The non-200 body is read only for the log and is never parsed.
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                    } else {
                        // 读取服务器返回过来的json字符串数据
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
                        int valueResult = json.getInt("result");
                        error_no = valueResult;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    error_no = -12;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error_no = -10;
                } catch (IOException e) {
                    e.printStackTrace();
                    error_no = -14;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_no = -15;
                } finally{
                    close(res_entity, request_post, response);
                }

                _ProcessResult(error_no);
                request_count--;
                // 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
                if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
                    try {
                        Thread.sleep(MY_RETRY_INTERVAL);
                    } catch (Exception e) {
                    }
                    if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
                        request_count=3;
                    }
                }
            }while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
                    || (request_count >= 2 &&(error_no == -1111 ||
                    error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
                    error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
                    error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
                    error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
                    error_no == -1146)));

            log +=  "error: " + error_no + "\r\n";
            if(0 != error_no){
                ValtaBexApplication.MyLogErrRsp(log);
            }
			return error_no;
	}

    /*
            查询摄像机固件版本
            return :FirmwareVersionResult
            */
    public FirmwareVersionResult  RequestQueryCameraFirmware(String dstID)
    {
        int error_no = -1;
        int request_count = 3;
        // One result object is reused across tries. Its result is overwritten on every try, but
        // version fields set by an earlier try stay if a later try fails.
        FirmwareVersionResult stFirmwareVersionResult= new FirmwareVersionResult();
        String log = "";
            do{
                String pathValue="/camera_control/" + dstID +"/firmware_version";
                String strUrl=getUserSysUrl()+pathValue;
                log += strUrl;
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware "+strUrl);
                HttpGet request_get = new HttpGet(strUrl);
				request_get.addHeader("Cookie","HttpOnly");
                HttpEntity res_entity = null;
                CloseableHttpResponse response = null;

                try{
					request_get.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
							.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
					try {
						response = mHttpClient.execute(request_get);
					} catch (IOException e) {
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.execute(request_get);
					}

                    if(null == response){
                        error_no = -10;
                    } else if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                        error_no = -10;
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + strResult);
                    } else {
                        // 读取服务器返回过来的json字符串数据
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + strResult);
                        JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
                        int valueResult = json.getInt("result");
                        error_no = valueResult;
                        // cur_ver and new_ver are required whenever the status is 200. If either
                        // is missing, getString throws and the code becomes -15 even though
                        // "result" was already read, so the request is retried.
                        String cur_ver = json.getString("cur_ver");
                        stFirmwareVersionResult.setCur_ver(cur_ver);
                        String new_ver = json.getString("new_ver");
                        stFirmwareVersionResult.setNew_ver(new_ver);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    error_no = -12;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error_no = -10;
                } catch (IOException e) {
                    e.printStackTrace();
                    error_no = -14;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_no = -15;
                } finally{
                    close(res_entity, request_get, response);
                }

                _ProcessResult(error_no);
                // Always holds the code of the latest try, so callers read the final code from
                // here.
                stFirmwareVersionResult.setResult(error_no);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware re: "+stFirmwareVersionResult.getResult());
                request_count--;
                // 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
                if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
                    try {
                        Thread.sleep(MY_RETRY_INTERVAL);
                    } catch (Exception e) {
                    }
                    if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
                        request_count=3;
                    }
                }
            }while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
                    || (request_count >= 2 &&(error_no == -1111 ||
                    error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
                    error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
                    error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
                    error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
                    error_no == -1146)));

            log +=  "error: " + error_no + "\r\n";
            if(0 != error_no){
                ValtaBexApplication.MyLogErrRsp(log);
            }

            return stFirmwareVersionResult;
    }

    //return 0: success, others: fail
    public int RequestUpgradeCameraFirmware(String strDID)
    {
        // Returns 0 on success or the server's "result" code. Otherwise it returns a local code:
        // -10 for a non-200 status or protocol error, -11 or -13 when signing fails, -12 for form
        // encoding, -14 for I/O and -15 for unparseable JSON.
        int nResult=-1;
        String jsondata = "";
        String strUrl="";
        String strMyLog="";

        // iTryAgain drops by one each pass, so it reads 2 after the first attempt. Local failures
        // -10, -14 and -15 retry while it stays at or above 0, which allows up to four attempts.
        // The listed server codes retry only while it is 2, which allows two attempts. A
        // successful re-login sets it back to 3, which alone forces another pass and restores the
        // full budget.
        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl()+ "/camera_control/" + strDID + "/update";
            // strMyLog gathers the URL, form and response of every attempt. It is written out only
            // when the final result is nonzero.
            strMyLog += strUrl;
            ValtaBexApplication.MyLog("mlog", "myu","RequestUpgradeCameraFirmware urlstring "+strUrl);
            HttpPost httpPost = new HttpPost(strUrl);
            httpPost.addHeader ("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The same timestamp goes into the form and into the signed string, so both must come
            // from this one Date.
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            String strSig = strDID+Long.toString( date.getTime() );
            String secret_key = null;
            try {
                // Signing failures return at once, with no retry, no _ProcessResult and no error
                // log.
                secret_key = _compute_signature(strSig, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", secret_key));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                UrlEncodedFormEntity reqData = new UrlEncodedFormEntity(params, "UTF-8");
                // A UrlEncodedFormEntity is repeatable, so reading it here for the log does not
                // stop it being sent.
                strMyLog += "?"+ EntityUtils.toString(reqData)+"\r\n";
                httpPost.setEntity(reqData);
                // Allows 10 s to connect, 30 s between packets and 30 s to get a pooled
                // connection.
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                // The first IOException, including a ClientProtocolException, gets one immediate
                // resend. Only a failure of the resend reaches the outer catches.
                try {
                    response = mHttpClient.execute(httpPost);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu","retry Request");
                    response = mHttpClient.execute(httpPost);
                }

                // A non-200 body is read only for logging, and the result is always -10.
                if (HTTP_OK != response.getStatusLine().getStatusCode())
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    strMyLog +=jsondata+"\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestUpgradeCameraFirmware JsonResult "+jsondata);
                    ValtaBexApplication.MyLog("d", "CameraCtrlClient", jsondata);
                    nResult=-10;
                }
                else
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    strMyLog +=jsondata+"\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestUpgradeCameraFirmware JsonResult "+jsondata);
                    JSONObject B = new JSONObject(jsondata);
                    nResult = B.getInt("result");
                }
            } catch (UnsupportedEncodingException ie){
                ie.printStackTrace();
                nResult=-12;
            } catch (ClientProtocolException ce1) {
                ce1.printStackTrace();
                nResult=-10;
            } catch (IOException i) {
                i.printStackTrace();
                nResult=-14;
            } catch (JSONException e) {
                e.printStackTrace();
                nResult=-15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(nResult);

            iTryAgain--;
            // These codes cause a re-login after a one-second pause. If the login fails, the pass
            // stays spent, and since these codes are in neither retry list below, the loop ends.
            if (-1114 == nResult || -1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                // An interrupt during the pause is swallowed, and the re-login still runs.
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(MY_RETRY_INTERVAL);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }

            String result_s = strMyLog+"error: "+nResult+"\r\n";
            if(0 != nResult)
            ValtaBexApplication.MyLogErrRsp(result_s);
            break;
        }
        return nResult;
    }


    public AlarmSwitchResult RequestQueryAlarmSwitch(String strDID,int channel,int eventtype,int number)
    {
        int nResult=-1;
        String jsondata = "";
        String strUrl="";

        // One result object is reused across passes. setResult runs every pass, but the alarm flag
        // is set only on a parsed 200 response, so a later failed pass leaves any earlier flag in
        // place.
        AlarmSwitchResult result = null;
        result = new AlarmSwitchResult();

        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl() +"/camera_control/"+strDID +"/alarm_switch";
            strUrl += "?channel=" + String.valueOf(channel);
            strUrl += "&alarm_type=" + String.valueOf(eventtype);
            strUrl += "&dido_number=" + String.valueOf(number);
            HttpGet httpGet = new HttpGet(strUrl);
            httpGet.addHeader ("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                try{
                    response = mHttpClient.execute(httpGet);
                }catch(IOException e) {
                    ValtaBexApplication.MyLog("e", "myu","retry Request");
                    response = mHttpClient.execute(httpGet);
                }

                if (HTTP_OK == response.getStatusLine().getStatusCode())
                {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);

                    JSONObject B = new JSONObject(jsondata);
                    nResult = B.getInt("result");

                    // If "alarm_flag" is missing, the JSONException turns an already read result
                    // into -15.
                    result.setAlarm_flag(B.getInt("alarm_flag"));
                }
                else
                {
                    nResult=-10;
                }
            }
            catch (UnsupportedEncodingException ie){
                nResult=-12;
                ie.printStackTrace();
            }

            catch (ClientProtocolException ce1) {
                nResult=-10;
                ce1.printStackTrace();
            } catch (IOException i) {
                nResult=-14;
                i.printStackTrace();
            }
            catch (JSONException e) {
                nResult=-15;
                e.printStackTrace();
            }
            finally {
                close(entity, httpGet, response);
            }

            _ProcessResult(nResult);
            result.setResult(nResult);

            iTryAgain--;
            if (-1114 == nResult||-1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(MY_RETRY_INTERVAL);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }
            break;
        }
        return result;
    }


    public int RequestSetAlarmSwitch(String strDID,int channel,int eventtype,int number,int alarm_flag)
    {
        int nResult=-1;
        String jsondata = "";
        String strUrl="";

        for (int iTryAgain = 3; ; )
        {
            strUrl = getUserSysUrl() + "/camera_control/" + strDID + "/alarm_switch";
            HttpPost httpPost = new HttpPost(strUrl);
            httpPost.addHeader ("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            params.add(new BasicNameValuePair("channel", Integer.toString(channel)));
            params.add(new BasicNameValuePair("alarm_type", Integer.toString(eventtype)));
            params.add(new BasicNameValuePair("dido_number", Integer.toString(number)));
            params.add(new BasicNameValuePair("alarm_flag", Integer.toString(alarm_flag)));
            // Fields are joined with no separators in this fixed order. For example, DID "A",
            // channel 1, type 2, number 0, flag 1 and time 1000 give "A12011000".
            String strSig = strDID + Integer.toString(channel) + Integer.toString(eventtype) + Integer.toString(number) + Integer.toString(alarm_flag) + Long.toString(date.getTime());
            String secret_key = null;
            try {
                secret_key = _compute_signature(strSig, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", secret_key));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                try {
                    response = mHttpClient.execute(httpPost);
                }
                catch(IOException e){
                    ValtaBexApplication.MyLog("e", "myu","retry Request");
                    response = mHttpClient.execute(httpPost);
                }

                // On a non-200 status the body is never read, so entity is still null when close
                // runs.
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    jsondata = EntityUtils.toString(entity);
                    JSONObject A = new JSONObject(jsondata);
                    nResult = A.getInt("result");
                } else {
                    nResult = -10;
                }
            } catch (UnsupportedEncodingException ie){
                nResult=-12;
                ie.printStackTrace();
            } catch (ClientProtocolException ce1) {
                nResult=-10;
                ce1.printStackTrace();
            } catch (IOException i) {
                nResult=-14;
                i.printStackTrace();
            } catch (JSONException e) {
                nResult=-15;
                e.printStackTrace();
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(nResult);

            iTryAgain--;
            if (-1114 == nResult || -1113 == nResult||-1116 ==nResult||-1117==nResult)
            {
                try
                {
                    //延迟1秒后再登陆
                    Thread.sleep(MY_RETRY_INTERVAL);
                }
                catch(Exception ex)
                {
                }
                if (0 == RequestLogin(mUserID,mUserPass,mCountry))
                {
                    iTryAgain =3;
                }
            }

            if ((3 == iTryAgain) ||
                    ((0 <= iTryAgain) && ((nResult == -10) || (nResult == -14) || (nResult == -15))) ||
                    ((2 <= iTryAgain) && ((nResult == -1111) || (nResult == -1112) || (nResult == -1118) || (nResult == -1120)
                            || (nResult == -1122) || (nResult == -1123) || (nResult == -1124) || (nResult == -1127)
                            || (nResult == -1128) || (nResult == -1132) || (nResult == -1133) || (nResult == -1141)
                            || (nResult == -1142) || (nResult == -1146)))
                    )
            {
                continue;
            }
            break;
        }
        return nResult;
    }

	// negative value: the request was not sent, or sending failed
	// (IOException or ClientProtocolError);
	// reply: 0 (success) or error code (failed)
	public int RequestScanWlan(String camera_id,
			List<WifiDescriptor> mwifiList) {
		String urlstring;
		HttpPost request;
		int re = -10;
		int rety = 3;
		String reply = "";
		String errParagraph = "";

		do {
			urlstring = getUserSysUrl() + "/camera_control/" + camera_id
					+ "/scan_wlan";
			// Holds every attempt's URL, form body and reply. It is logged through MyLogErrRsp
			// only when the final result is non-zero.
			errParagraph += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan urlstring "
					+urlstring);

			request = new HttpPost(urlstring);
			// header
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Date date = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			// The date is read once, so the signed string and the "timestamp" field carry the same
			// milliseconds. For example, camera "c7" at 12345 ms signs "c712345". Each attempt
			// gets a fresh timestamp and signature.
			String combine = camera_id + Long.toString(date.getTime());
			String signature = "";
			try {
				// The key bytes use the platform default charset. Returns -13 or -11 at once,
				// skipping the retry loop and the error log.
				signature = _compute_signature(combine, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;

			}
			params.add(new BasicNameValuePair("signature", signature));

			CloseableHttpResponse httpResponse = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity entityreq = new UrlEncodedFormEntity(
						params, "UTF-8");
				// UrlEncodedFormEntity is repeatable, so reading it for the log leaves the request
				// body intact.
				errParagraph += "?" + EntityUtils.toString(entityreq) + "\r\n";
				request.setEntity(entityreq);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				request.setConfig(requestConfig);
				try {
					// Any IOException, including ClientProtocolException, triggers one immediate
					// resend. A second failure goes to the catches below and counts as one
					// attempt.
					httpResponse = mHttpClient
							.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpResponse = mHttpClient
							.execute(request);
				}

				if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestScanWlan JsonResult " + reply
									);

					// A non-200 status gets the same code as a protocol error, so it is retried
					// like a transport failure.
					re = -10;
				} else {
					// receive reply
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestScanWlan JsonResult " + reply
									);

					JSONObject jObjRsp = new JSONObject(reply);
					re = jObjRsp.getInt("result");

					if (re == 0) {
						JSONArray array = jObjRsp.getJSONArray("wifi_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject wifiJobj = array.getJSONObject(i);

							WifiDescriptor wifi = new WifiDescriptor();
							wifi.setSsid(wifiJobj.getString("ssid"));
							wifi.setBssid(wifiJobj.getString("bssid"));
							wifi.setSignal(wifiJobj.getInt("signal"));
							wifi.setIn_user(wifiJobj.getInt("inuse"));
							wifi.setSecurity(wifiJobj.getInt("security"));

							// The list is only appended to. Entries added before a JSONException
							// stay, and a retried attempt appends again.
							mwifiList.add(wifi);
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
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally {
				// Runs on every path, including parse errors, so each attempt's response is
				// released before the next one.
				close(entity, request, httpResponse);
			}

			_ProcessResult(re);
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestScanWlan re " + re);
			// Decremented once per attempt. Codes -10, -14 and -15 retry while rety >= 0, giving
			// at most 4 attempts. The listed server codes retry while rety >= 1, giving at most 3.
			rety--;

			// log in again, then retry
			if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
				// sleep 1 second
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				// A successful re-login sets rety back to 3. That alone satisfies the loop
				// condition, so another attempt follows whatever its result.
				if (0 == this.RequestLogin(this.mUserID, this.mUserPass,
						mCountry)) {
					rety = 3;
				}

			}

		} while (3 == rety
				|| (
				// IOException, ClientProtocolError or JSON error
						(0 <= rety && (re == -10 || re == -14 || re == -15)))
				|| (0 <= rety - 1 && (re == -1112 || re == -1111
						|| re == -1118 || re == -1123 || re == -1122
						|| re == -1120 || re == -1127 || re == -1128
						|| re == -1124 || re == -1133 || re == -1132
						|| re == -1142 || re == -1141 || re == -1146))); // retry
																			// server-side error codes

		errParagraph += "error: " + re + "\r\n";

		if (re != 0) {
			ValtaBexApplication.MyLogErrRsp(errParagraph);
		}

		return re;
	}

	/**
	 * Uses the same retry, re-login and error-log rules as RequestScanWlan.
	 */
	public int RequestScanRFModule(String camera_id, int rf_switch) {
		String urlstring;
		HttpPost request;
		int re = -10;
		int rety = 3;
		String reply = "";
		String errParagraph = "";

		do {
			urlstring = getUserSysUrl() + "/camera_control/" + camera_id
					+ "/rf_module_scan";
			errParagraph += urlstring;

			request = new HttpPost(urlstring);
			// header
			request.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This request sends only the switch value, without a timestamp or signature.
			params.add(new BasicNameValuePair("switch", Integer
					.toString(rf_switch)));

			CloseableHttpResponse httpResponse = null;
			HttpEntity entity = null;
			try {
				UrlEncodedFormEntity entityreq = new UrlEncodedFormEntity(
						params, "UTF-8");
				errParagraph += "?" + EntityUtils.toString(entityreq) + "\r\n";
				request.setEntity(entityreq);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				request.setConfig(requestConfig);
				try {
					httpResponse = mHttpClient
							.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu",
							"retry Request");
					httpResponse = mHttpClient
							.execute(request);
				}

				if (HttpStatus.SC_OK != httpResponse.getStatusLine()
						.getStatusCode()) {
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					re = -10;
				} else {
					// receive reply
					entity = httpResponse.getEntity();
					reply = EntityUtils.toString(entity);

					errParagraph += reply + "\r\n";

					JSONObject jObjRsp = new JSONObject(reply);
					re = jObjRsp.getInt("result");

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
			} finally {
				close(entity, request, httpResponse);
			}

			_ProcessResult(re);
			rety--;

			// log in again, then retry
			if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
				// sleep 1 second
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}
				if (0 == this.RequestLogin(this.mUserID, this.mUserPass,
						this.mCountry)) {
					rety = 3;
				}

			}

		} while (3 == rety
				|| (
				// IOException, ClientProtocolError or JSON error
						(0 <= rety && (re == -10 || re == -14 || re == -15)))
				|| (0 <= rety - 1 && (re == -1112 || re == -1111
						|| re == -1118 || re == -1123 || re == -1122
						|| re == -1120 || re == -1127 || re == -1128
						|| re == -1124 || re == -1133 || re == -1132
						|| re == -1142 || re == -1141 || re == -1146))); // retry
																			// server-side error codes

		errParagraph += "error: " + re + "\r\n";

		if (re != 0) {
			ValtaBexApplication.MyLogErrRsp(errParagraph);
		}

		return re;
	}


	/**
	 * Fills msgListResponse with one page of RF modules and returns 0, or a negative code: -10 for
	 * a non-200 status or protocol error, -12 for an encoding error, -14 for I/O failure, -15 for
	 * unparsable JSON, or the server's own "result". Only calls with newVersion false are merged
	 * with an identical call already running.
	 */
	public int RequestGetRFModuleList(String cameraID, RFModuleListResponse msgListResponse, boolean newVersion, int offset) {
        try
        {
            // The pass budget depends on the code. -10, -14 and -15 continue while retry >= 0
            // after the decrement, so up to 4 passes. The listed -11xx codes need retry >= 2, so
            // up to 2 passes. retry == 3 holds only after a successful re-login, which forces
            // another pass.
            int retry = 3;

            int reTmp = 0;
            // accumulates every request URL and response body for the error log
            String errLog = "";
            do {

                String getUrl = getUserSysUrl() + "/camera_control/" + cameraID
                        + "/rf_module_list";
                if (newVersion == true) {
                    getUrl = getUrl + "?new=1";
                } else {
                    getUrl = getUrl + "?new=0";
                }
                getUrl = getUrl + "&offset=" + offset;
                errLog = errLog + getUrl;
                // Recomputed on every pass, because the entry from the previous pass has usually
                // been removed by then.
                int bIsAlreadyRequest = 0;

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList " + getUrl);

                // With newVersion true no entry is added, so this call never waits. It still
                // stores its result into a matching entry if an old-version owner registered one.
                if (newVersion == false) {
                    ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList check request " + cameraID);
                    //check repeat request
                    synchronized (listRequest)
                    {
                        int j = 0;
                        for (; j < listRequest.size(); j++) {
                            if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                if( listRequest.get(j).offset == offset ) {
                                    bIsAlreadyRequest = 1;
                                    listRequest.get(j).count += 1;
                                    break;
                                }
                            }
                        }
                        // The first caller becomes the owner with count 0. Later callers only
                        // increase count and wait.
                        if (bIsAlreadyRequest == 0) {
                            GetRFModuleListRequest tmp = new GetRFModuleListRequest();
                            tmp.cameraID = cameraID;
                            tmp.status = -1;
                            tmp.count = 0;
                            tmp.offset = offset;
                            listRequest.add(tmp);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList add request " + cameraID);
                        }
                    }
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList isAlreadyRequest " + cameraID + " " + bIsAlreadyRequest);
                }

                // A waiter gets the owner's raw response body and parses it into its own
                // msgListResponse.
                if ( bIsAlreadyRequest == 1 ) {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request " + cameraID);
                    //wait already return json
                    String jsonResultTmp = "";
                    int waitRet = -1;
                    int result = -1;
                    int responseStatusTmp = -1;
                    // Polls every 100 ms with no time limit. status becomes 0 once the owner
                    // stores its response or its error code, and an interrupt does not stop the
                    // wait.
                    while (waitRet != 0) {
                        synchronized (listRequest) {
                            for (int j = 0; j < listRequest.size(); j++) {
                                if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                    if( listRequest.get(j).offset == offset ) {
                                        if (listRequest.get(j).status == 0) {
                                            result = listRequest.get(j).result;
                                            jsonResultTmp = listRequest.get(j).jsonResult;
                                            responseStatusTmp = listRequest.get(j).responseStatus;
                                            waitRet = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (waitRet == 0) {
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request wait completed " + cameraID + " " + waitRet);
                    if (waitRet == 0) {
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList reTmp " + cameraID + " " + result);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList jsonResultTmp " + cameraID + " " + jsonResultTmp);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList responseStatusTmp " + cameraID + " " + responseStatusTmp);

                        // A non-200 stored by the owner carries result -10, so the waiter returns
                        // -10 without parsing the body.
                        if (HTTP_OK == responseStatusTmp) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonResultTmp);

                                reTmp = jsonObject.getInt("result");
                                if (reTmp == 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("module_list");

                                    // When "offset" is present, "total_number" is also required.
                                    // If it is missing, getInt throws and the code becomes -15.
                                    if (!jsonObject.isNull("offset")) {
                                        msgListResponse.setOffset(jsonObject.getInt("offset"));
                                        msgListResponse.setTotal_number(jsonObject.getInt("total_number"));
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        RFModuleInfo moduleInfo = new RFModuleInfo();
                                        moduleInfo.setAlarmVoice(obj.getInt("alarmVoice"));
                                        moduleInfo.setChannel(obj.getInt("channel"));
                                        moduleInfo.setEmail(obj.getInt("email"));
                                        moduleInfo.setEnable(obj.getInt("enable"));
                                        moduleInfo.setID(obj.getInt("id"));
                                        moduleInfo.setOnOff(obj.getInt("onOff"));
                                        moduleInfo.setRecord(obj.getInt("record"));
                                        moduleInfo.setCategory(obj.getInt("type"));
                                        moduleInfo.setModel(obj.getString("model"));
                                        // opt returns null only when the key is absent. An
                                        // explicit JSON null reaches getInt, throws, and gives
                                        // -15.
                                        if (null != obj.opt("delay")) {
                                            moduleInfo.setDelay(obj.getInt("delay"));
                                        }
                                        if (null != obj.opt("plan")) {
                                            moduleInfo.setPlan(obj.getInt("plan"));
                                        }
                                        if (null != obj.opt("ptztrack")) {
                                            RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
                                            ptztrack.setEnable(obj.getJSONObject("ptztrack").getInt("enable"));
                                            ptztrack.setX(obj.getJSONObject("ptztrack").getInt("x"));
                                            ptztrack.setY(obj.getJSONObject("ptztrack").getInt("y"));
                                            moduleInfo.setPtztrack(ptztrack);
                                        }
                                        msgListResponse.getModule_list().add(moduleInfo);
                                    }
                                }
                            }
                            catch( JSONException e) {
                                e.printStackTrace();
                                reTmp = -15;
                            }
                        }
                        else{
                            reTmp = result;
                        }
                    }
                } else {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList NO duplicate request " + cameraID);

                    HttpGet httpGet = new HttpGet(getUrl);
                    // The same HttpGet is executed again on the inner retry below, so the header
                    // and config apply to both attempts.
                    httpGet.addHeader("Cookie","HttpOnly");
                    CloseableHttpResponse response = null;
                    HttpEntity entity = null;
                    try {
                        // 40 s each for leasing a pooled connection, connecting, and waiting
                        // between packets. One pass with the inner retry can block for several
                        // minutes.
                        RequestConfig requestConfig = RequestConfig.custom()
                                .setSocketTimeout(40000)
                                .setConnectTimeout(40000)
                                .setConnectionRequestTimeout(40000)
                                .build();
                        httpGet.setConfig(requestConfig);

                        // A first I/O failure gets one immediate second attempt. If that also
                        // fails, the IOException reaches the outer catch and gives -14.
                        try {
                            response = mHttpClient.execute(httpGet);
                        } catch (IOException e) {
                            ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                            response = mHttpClient.execute(httpGet);
                        }
                        ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() "
                                +  response.getStatusLine().getStatusCode());
                        // The result is stored for waiters before this call parses any modules, so
                        // they are released as soon as the body is read.
                        if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                            entity = response.getEntity();
                            String jsonResult = EntityUtils.toString(entity);
                            errLog = errLog + jsonResult + "\r\n";
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult " + cameraID + " " + jsonResult);
                            synchronized (listRequest) {
                                for (int j = 0; j < listRequest.size(); j++) {
                                    if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                        if( listRequest.get(j).offset == offset ) {
                                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result1 " + cameraID);
                                            listRequest.get(j).result      = -10;
                                            listRequest.get(j).jsonResult  = jsonResult;
                                            listRequest.get(j).responseStatus = response.getStatusLine()
                                                    .getStatusCode();
                                            listRequest.get(j).status = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            reTmp = -10;
                        } else {
                            entity = response.getEntity();
                            String jsonResult = EntityUtils.toString(entity);
                            errLog = errLog + jsonResult + "\r\n";
                            // If the body is not JSON this throws before the entry is updated, and
                            // the code becomes -15.
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            reTmp = jsonObject.getInt("result");
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult " + cameraID + " " + jsonResult);
                            synchronized (listRequest) {
                                for (int j = 0; j < listRequest.size(); j++) {
                                    if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                        if( listRequest.get(j).offset == offset ) {
                                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 " + cameraID);
                                            listRequest.get(j).result = reTmp;
                                            listRequest.get(j).jsonResult = jsonResult;
                                            listRequest.get(j).responseStatus = HTTP_OK;
                                            listRequest.get(j).status = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (reTmp == 0) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("module_list");

                                if (!jsonObject.isNull("offset")) {
                                    msgListResponse.setOffset(jsonObject.getInt("offset"));
                                    msgListResponse.setTotal_number(jsonObject.getInt("total_number"));
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    RFModuleInfo moduleInfo = new RFModuleInfo();
                                    moduleInfo.setAlarmVoice(obj.getInt("alarmVoice"));
                                    moduleInfo.setChannel(obj.getInt("channel"));
                                    moduleInfo.setEmail(obj.getInt("email"));
                                    moduleInfo.setEnable(obj.getInt("enable"));
                                    moduleInfo.setID(obj.getInt("id"));
                                    moduleInfo.setOnOff(obj.getInt("onOff"));
                                    moduleInfo.setRecord(obj.getInt("record"));
                                    moduleInfo.setCategory(obj.getInt("type"));
                                    moduleInfo.setModel(obj.getString("model"));
                                    if (null != obj.opt("delay")) {
                                        moduleInfo.setDelay(obj.getInt("delay"));
                                    }
                                    if (null != obj.opt("plan")) {
                                        moduleInfo.setPlan(obj.getInt("plan"));
                                    }
                                    if (null != obj.opt("ptztrack")) {
                                        RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
                                        ptztrack.setEnable(obj.getJSONObject("ptztrack").getInt("enable"));
                                        ptztrack.setX(obj.getJSONObject("ptztrack").getInt("x"));
                                        ptztrack.setY(obj.getJSONObject("ptztrack").getInt("y"));
                                        moduleInfo.setPtztrack(ptztrack);
                                    }
                                    msgListResponse.getModule_list().add(moduleInfo);
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        reTmp = -12;
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        reTmp = -10;
                    } catch (IOException e) {
                        e.printStackTrace();
                        reTmp = -14;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reTmp = -15;
                    } finally {
                        // Runs on every outcome, including the exception paths above.
                        close(entity, httpGet, response);
                    }
                    _ProcessResult(reTmp);
                    if (newVersion == false) {
                        synchronized (listRequest) {
                            for (int j = 0; j < listRequest.size(); j++) {
                                if (listRequest.get(j).cameraID.equals(cameraID) && listRequest.get(j).offset == offset) {
                                    if (listRequest.get(j).status != 0) {
                                        listRequest.get(j).result = reTmp;
                                        listRequest.get(j).responseStatus = -1;
                                        listRequest.get(j).status = 0;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Waiters decrement count; the owner does not. The last one to leave removes the
                // entry. With two duplicates the owner leaves count at 2, and the waiters bring it
                // to 1 and then to 0, at which point the entry is removed. If no one waited, the
                // owner's count is 0 and it removes the entry itself.
                synchronized (listRequest) {
                    for (int j = 0; j < listRequest.size(); j++) {
                        if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                            if( listRequest.get(j).offset == offset ) {
                                if (bIsAlreadyRequest == 1) {
                                    listRequest.get(j).count -= 1;
                                }
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList count " + cameraID + " " + bIsAlreadyRequest + " " + listRequest.get(j).count);
                                if (listRequest.get(j).count <= 0) {
                                    listRequest.remove(j);
                                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList remove " + cameraID + " " + bIsAlreadyRequest);
                                }
                                break;
                            }
                        }
                    }
                }

                // Decremented before the re-login check, so a successful login's reset to 3 is
                // what the loop condition sees.
                retry--;

                // These codes trigger a re-login after a 1 s pause. Only a successful login grants
                // another full budget; a failed login leaves the normal rules to decide.
                if (reTmp == -1113
                        || reTmp == -1114 || reTmp == -1116   || reTmp == -1117) {
                    try {
                        Thread.sleep(MY_RETRY_INTERVAL);
                    } catch (Exception e) {
                    }
                    int rel = RequestLogin(mUserID, mUserPass, mCountry);
                    if (rel == 0) {
                        retry = 3;
                    }
                }

            } while (retry == 3 || 
            		 (retry >= 0 && 
	            		 (reTmp == -10  
	            		  || reTmp == -14  
	            		  || reTmp == -15
                          ))
                  || (retry >= 2 && 
                     (   reTmp == -1111
                      || reTmp == -1112
                      || reTmp == -1118
                      || reTmp == -1120
                      || reTmp == -1122
                      || reTmp == -1123
                      || reTmp == -1124
                      || reTmp == -1127
                      || reTmp == -1128
                      || reTmp == -1132
                      || reTmp == -1133
                      || reTmp == -1141
                      || reTmp == -1142
                      || reTmp == -1146))
             );
            // errLog holds every pass's URL and response body, and is reported only when the final
            // code is non-zero.
            errLog = errLog + "error: " + reTmp + "\r\n";
            if (reTmp != 0) {
                ValtaBexApplication.MyLogErrRsp(errLog);
            }
            return reTmp;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
	}

    /**
     * Retries on its own; callers only see the final status of the last attempt.
     */
    public int RequestAddRFModule(String cameraid,RFModuleInfo rf){
        try {
        String messsage = "";
        int retryTimes = 3;
        int error;
        // Each pass builds a new request, timestamp and signature, so a retry never resends an
        // older timestamp.
        do {
            String url = getUserSysUrl() + "/camera_control/"+cameraid+"/rf_module_add";

            // messsage gathers every attempt and is logged only when the final error is non-zero.
            messsage+=url;
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule urlstring "+url);
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule ID "+rf.getID());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Category "+rf.getCategory());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Channel "+rf.getChannel());
            ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule Model "+rf.getModel());

            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The same instant goes into the timestamp field and the signed text; both must stay
            // equal.
            Date date = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            nvps.add(new BasicNameValuePair("ID", Long.toString(rf.getID())));
            nvps.add(new BasicNameValuePair("Category", Integer.toString(rf.getCategory())));
            nvps.add(new BasicNameValuePair("Channel", Integer.toString(rf.getChannel())));
            nvps.add(new BasicNameValuePair("Enable", Integer.toString(rf.getEnable())));
            nvps.add(new BasicNameValuePair("Record", Integer.toString(rf.getRecord())));
            nvps.add(new BasicNameValuePair("AlarmVoice", Integer.toString(rf.getAlarmVoice())));
            nvps.add(new BasicNameValuePair("Email", Integer.toString(rf.getEmail())));
            nvps.add(new BasicNameValuePair("Model",rf.getModel()));
            HttpEntity entity = null;
            String PtzTrackstr=null;
            if(rf.getPtztrack()!=null){
                PtzTrackstr=rf.getPtztrack().toJson();
                nvps.add(new BasicNameValuePair("PtzTrack",PtzTrackstr));
            }

            // The signed text joins the values with no separators, in this fixed order, and the
            // server must build the same string. Change both together. With no PTZ track,
            // concatenating null adds the literal text "null".
            String msg = cameraid + Long.toString(rf.getID()) +  Integer.toString(rf.getCategory())+ Integer.toString(rf.getChannel())+ Integer.toString(rf.getEnable())+ Integer.toString(rf.getRecord())+ Integer.toString(rf.getAlarmVoice())+ Integer.toString(rf.getEmail())+PtzTrackstr+ Long.toString(date.getTime());
            ValtaBexApplication.MyLog("e","myu","RequestAddRFModule msg "+msg);
            String signature;
            try {
                signature = _compute_signature(msg, mSecretKey.getBytes());
            }
            catch (InvalidKeyException e) {
                // Signing failures return at once, with no retry and no error-log entry.
                return -13;
            }
            catch (NoSuchAlgorithmException e) {
                return -11;
            }

            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it for the log does not consume
                // the body sent below.
                messsage +=  "?"+EntityUtils.toString(urlEntity) + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule entity "+EntityUtils.toString(urlEntity));
                post.setEntity(urlEntity);

                // Per attempt, at most 10 s to connect, 30 s to lease a pooled connection and 30 s
                // of socket inactivity.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build();
                post.setConfig(requestConfig);
                try {
                    // ClientProtocolException is an IOException, so any transport failure gets one
                    // immediate resend. A second failure falls through to the catches below.
                    httpResponse = mHttpClient.execute(post);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog","myu","retry Request");
                    httpResponse = mHttpClient.execute(post);
                }


                // Any non-200 status gives -10 whatever the body says; the body is kept only for
                // the log.
                if (HTTP_OK != httpResponse.getStatusLine().getStatusCode()) {
                    entity = httpResponse.getEntity();
                    messsage +=  EntityUtils.toString(entity)+ "\r\n";
                    error = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);
                    messsage += rsp + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu","RequestAddRFModule JsonResult "+rsp);

                    JSONObject jsonrsp = new JSONObject(rsp);
                    // A body that is not JSON, or a missing or non-integer "result", gives -15,
                    // which is retried like a transport error.
                    int ec = jsonrsp.getInt("result");

                    error = ec;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                error = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = -10;
            } catch (IOException e) {
                e.printStackTrace();
                error = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                error = -15;
            } finally {
                // Runs on every path. entity is still null if no response arrived.
                close(entity,post,httpResponse);
            }

            _ProcessResult(error);
            // Decremented before the loop test, so it is 2 after the first attempt. -10, -14 and
            // -15 retry while it is >= 0, which allows up to 4 attempts (3, 2, 1, 0 left). The
            // listed server codes need >= 2, so they get at most 2 attempts.
            retryTimes--;

            // Waits 1 s, then logs in again. A successful login resets the count to 3, which alone
            // satisfies the loop test, so the request repeats with a full budget. If login fails,
            // the loop ends with this code, because these codes do not appear in the loop test.
            if (error == -1113 || error == -1114 || error == -1116 || error ==  -1117)
            {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                // login at first
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0)
                    retryTimes = 3;
            }

            // retry after a relogin, on transport errors, or once more on these server errors
        } while (retryTimes == 3
                || (retryTimes >= 0 && (error == -10 || error == -14 || error == -15))
                || (retryTimes>=2 && (
                error == -1111||
                        error == -1112||
                        error == -1118||
                        error == -1120||
                        error == -1122||
                        error == -1123||
                        error == -1124||
                        error == -1127||
                        error == -1128||
                        error == -1132||
                        error == -1133||
                        error == -1141||
                        error == -1142||
                        error == -1146)));

        messsage += "error: " + error + "\r\n";

        if (error != 0 )
            ValtaBexApplication.MyLogErrRsp(messsage);

        return error;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Follows the same retry, logging and error-code rules as RequestAddRFModule.
     */
    public int RequestDelRFModule(String cameraid,List<String> ids){
        try {
        String messsage = "";
        int retryTimes = 3;
        int error;
        do {
            String url = getUserSysUrl()+"/camera_control/"+cameraid+"/rf_module_del";
            ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule url: " + url);

            messsage+=url;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Date date = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            JSONObject jsonobject=new JSONObject();
            JSONArray array=new JSONArray();
            try {
                // IDs keep their list order. An empty list sends {"id":[]}.
                for(int i=0;i<ids.size();i++){
                    array.put(i,ids.get(i));
                }
                jsonobject.put("id",array);
            }
            catch (JSONException e){
                // A failure building the ID list returns -17 with no retry.
                return -17;
            }
            String jsonstr=jsonobject.toString();
            nvps.add(new BasicNameValuePair("IDs", jsonstr));
            // The signature covers the exact JSON text sent in the IDs field, so both must come
            // from the same jsonstr.
            String msg = cameraid + jsonstr + Long.toString(date.getTime());
            String signature;
            try {
                signature = _compute_signature(msg, mSecretKey.getBytes());
            }
            catch (InvalidKeyException e) {
                return -13;
            }
            catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature));

            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
                ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule entity: "+EntityUtils.toString(urlEntity));
                messsage +=  "?"+EntityUtils.toString(urlEntity) + "\r\n";
                post.setEntity(urlEntity);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build();
                post.setConfig(requestConfig);
                try {
                    httpResponse = mHttpClient.execute(post);
                } catch (IOException e) {
                    // ClientProtocolException is an IOException, so any transport failure gets one
                    // immediate resend.
                    ValtaBexApplication.MyLog("e","myu","retry Request");
                    httpResponse = mHttpClient.execute(post);
                }


                if (HTTP_OK != httpResponse.getStatusLine().getStatusCode()) {

                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);

                    ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule JsonResult: " + rsp);
                    messsage += rsp + "\r\n";
                    error = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String rsp = EntityUtils.toString(entity);

                    ValtaBexApplication.MyLog("mlog","myu","RequestDelRFModule JsonResult: " + rsp);
                    messsage += rsp + "\r\n";

                    JSONObject jsonrsp = new JSONObject(rsp);
                    int ec = jsonrsp.getInt("result");
                    error = ec;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                error = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = -10;
            } catch (IOException e) {
                e.printStackTrace();
                error = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                error = -15;
            } finally {
                close(entity, post, httpResponse);
            }

            _ProcessResult(error);
            retryTimes--;

            if (error == -1113 || error == -1114 || error == -1116 || error ==  -1117)
            {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                // login at first
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0)
                    retryTimes = 3;
            }

            // retry after a relogin, on transport errors, or once more on these server errors
        } while (retryTimes == 3
                || (retryTimes >= 0 && (error == -10 || error == -14 || error == -15))
                || (retryTimes>=2 && (
                error == -1111||
                        error == -1112||
                        error == -1118||
                        error == -1120||
                        error == -1122||
                        error == -1123||
                        error == -1124||
                        error == -1127||
                        error == -1128||
                        error == -1132||
                        error == -1133||
                        error == -1141||
                        error == -1142||
                        error == -1146)));

        messsage += "error: " + error + "\r\n";

        if (error != 0 )
            ValtaBexApplication.MyLogErrRsp(messsage);

        return error;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }




    /*
     * 作用：控制摄像头射频模块
     * 参数：@iCameraID 摄像头ID
     * 	  	@destIDs 目标ID list
     *        @enable 允许
     *        @on_off 开关
     * 说明：云控摄像头
     */
    public int RequestCtrlRFModule(String iCameraID,
                                   List<String> destIDs,
                                   int enable,
                                   int on_off) {
        String szLog = "";
        int result;

        // This is the retry budget, lowered once per pass. The while test retries -10, -14 and -15
        // while cnt >= 0, up to four passes in all. It retries the -1111 group while cnt >= 2,
        // which allows two passes. Any other result ends the loop.
        int cnt = 3;

        do {
            String szMethodLogTag = "RequestCtrlRFModule";

            String szReqApiName = "rf_module_ctrl";

            String httpRequest = getUserSysUrl() + "/camera_control/"
                    + iCameraID + "/" + szReqApiName;
            szLog += httpRequest;

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + httpRequest);

            HttpPost httpPost = new HttpPost(httpRequest);
            httpPost.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nvps =
                    new ArrayList<NameValuePair>();
            // One Date feeds both the timestamp field and the signed string, so both carry the
            // same millisecond value. Each pass takes a new time and so a new signature.
            Date now = new Date();

            nvps.add(new BasicNameValuePair("timestamp",
                    Long.toString(now.getTime())));

            JSONObject jsonReq = new JSONObject();
            JSONArray jsonids = new JSONArray();
            try {
                for (int i = 0; i < destIDs.size(); i++) {
                    jsonids.put(i, destIDs.get(i));
                }
                jsonReq.put("id", jsonids);
            } catch (JSONException e) {
                // This returns at once, with no retry and no error log.
                return -17;
            }
            String jsonstr = jsonReq.toString();

            //IDs
            nvps.add(new BasicNameValuePair("IDs", jsonstr));

            //Enable
            nvps.add(new BasicNameValuePair("Enable", String.valueOf(enable)));

            //On_off
            nvps.add(new BasicNameValuePair("On_Off", String.valueOf(on_off)));

            String signature = "";
            try {
                // The signed text is camera ID, ID JSON, Enable, On_Off and timestamp joined with
                // no separators, e.g. "C1" + {"id":["a"]} + "1" + "0" + "1000". A null mSecretKey
                // throws NullPointerException, which the generic catch maps to -13.
                signature = _compute_signature(
                        iCameraID + jsonstr + String.valueOf(enable) + String.valueOf(on_off) +
                                Long.toString(now.getTime()),
                        mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            } catch (Exception e) {
                return -13;
            }
            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse response = null;
            HttpEntity entity = null;

            // UnsupportedEncodingException and ClientProtocolException are subclasses of
            // IOException, so their catches must stay ahead of the IOException catch.
            try {
                UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(nvps, "UTF-8");

                // The form entity is read twice for logging before it is sent.
                // UrlEncodedFormEntity is a repeatable string entity, so these reads do not empty
                // it.
                szLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu",
                        szMethodLogTag + " entity " + EntityUtils.toString(reqEntity));

                httpPost.setEntity(reqEntity);

                httpPost.setConfig(RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build());
                // A failed execute is retried once, at once, with the same request. A second
                // IOException reaches the outer catch as -14. ClientProtocolException is an
                // IOException, so it gets this retry too.
                try {
                	response = mHttpClient.execute(httpPost);
                } catch (java.io.IOException exx) {
                	ValtaBexApplication.MyLog("mlog","myu",
                            "retry Request" );

                	response = mHttpClient.execute(httpPost);
                }

                // 根据http status判断是否请求成功
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";
                    JSONObject json = new JSONObject(strJsonResult);
                    result = json.getInt("result");
                } else {
                    // The body of a non-200 reply is read only for the log. Setting -10 puts it
                    // under the HTTP retry rule.
                    entity = response.getEntity();
                    szLog += EntityUtils.toString(entity) + "\r\n";
                    // HTTP error
                    result = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(result);

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + result);

            // The pass is counted before the login check, so a failed login still uses up one
            // attempt.
            cnt--;

            // 需要登录的错误码
            if (result == -1113
                    || result == -1114
                    || result == -1116
                    || result == -1117) {

                // Waits a second before logging in again. An interrupt cuts the wait short and is
                // discarded.
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }

                // The login codes are in neither retry list, so if login fails the loop ends with
                // that code.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // Resetting to 3 restores the full retry budget. The continue jumps to the
                    // while test, where cnt == 3 forces another pass.
                    cnt = 3;
                    continue;
                }
            }

        } while (
                (cnt == 3) ||
                        // HTTP, IO and JSON errors
                        ((cnt >= 0) && ((result == -10) || (result == -14) || (result == -15))) ||
                        ((cnt >= 2) && ((result == -1111) ||
                                (result == -1112) ||
                                (result == -1118) ||
                                (result == -1120) ||
                                (result == -1122) ||
                                (result == -1123) ||
                                (result == -1124) ||
                                (result == -1127) ||
                                (result == -1128) ||
                                (result == -1132) ||
                                (result == -1133) ||
                                (result == -1141) ||
                                (result == -1142) ||
                                (result == -1146))));

        szLog += "error: " + result + "\r\n";

        // Only a failing request writes the gathered URLs, form text and replies to the error log.
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(szLog);
        }

        return result;
    }


    /*
     * 作用：获得对应摄像头的警报信息
     * 参数：@CamID 摄像头ID
     * 说明：云控摄像头
     */
    public AlarmGlobalConfigureResult RequestGetAlarmConfigure(String CamID) {
        String szLog = "";
        int result;

        AlarmGlobalConfigureResult alarmConfigResult = new AlarmGlobalConfigureResult();

        int cnt = 3;

        do {
            String szMethodLogTag = "RequestGetAlarmConfigure";

            String szReqApiName = "get_alarm_module_config";

            String httpRequest = getUserSysUrl() + "/camera_control/" + CamID + "/" + szReqApiName;
            szLog += httpRequest;

            ValtaBexApplication.MyLog("mlog","myu",
                    szMethodLogTag + " " + httpRequest);

            // This GET carries no timestamp or signature, unlike the control POST.
            HttpGet httpGet = new HttpGet(httpRequest);
            httpGet.addHeader("Cookie", "HttpOnly");

            httpGet.setConfig(RequestConfig.custom()
                    .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                    .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                    .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                    .build());

            CloseableHttpResponse response = null;
            HttpEntity entity = null;

            try {
                try {
                	response = mHttpClient.execute(httpGet);
                } catch (java.io.IOException exx) {
                	ValtaBexApplication.MyLog("mlog","myu",
                            "retry Request" );

                	response = mHttpClient.execute(httpGet);
                }

                // 根据http status判断是否请求成功
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu",
                            szMethodLogTag + " JsonResult " + strJsonResult);

                    JSONObject json = new JSONObject(strJsonResult);
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "" + strJsonResult);

                    result = json.getInt("result");
                    if(result == 0)
                    {
                        // A result of 0 needs alarmcfg to hold all five keys. A missing key or
                        // wrong type throws JSONException, giving -15, which is retried.
                        JSONObject jsonObj= json.getJSONObject("alarmcfg");
                        AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmConfig=
                                new AlarmGlobalConfigureResult.AlarmGlobalConfigure();

                        alarmConfig.setAlarmDelay(jsonObj.getInt("alarmDelay"));
                        alarmConfig.setMotionDetectEnable(jsonObj.getInt("motionDetectEnable"));
                        alarmConfig.setAlarmEmail(jsonObj.getString("alarmEmail"));
                        alarmConfig.setRFModuleEnable(jsonObj.getInt("rfmoduleEnable"));
                        alarmConfig.setAssistAlarmEnable(jsonObj.getInt("assistAlarmEnable"));

                        alarmConfigResult.setAlarmcfg(alarmConfig);
                    }
                } else {
                    entity = response.getEntity();
                    String strJsonResult = EntityUtils.toString(entity);
                    szLog += strJsonResult + "\r\n";

                    ValtaBexApplication.MyLog("mlog","myu",
                            szMethodLogTag + " JsonResult " + strJsonResult);
                    // HTTP error
                    result = -10;

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpGet, response);
            }

            _ProcessResult(result);
            // The same result object is reused across passes, and its result is overwritten each
            // time. alarmcfg is set only on a pass that returned 0, which also ends the loop.
            alarmConfigResult.setResult(result);

            cnt--;

            // 需要登录的错误码
            if (result == -1113
                    || result == -1114
                    || result == -1116
                    || result == -1117) {

                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }

                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    cnt = 3;
                    continue;
                }
            }

        } while (
                (cnt == 3) ||
                        // HTTP, IO and JSON errors
                        ((cnt >= 0) && ((result == -10) || (result == -14) || (result == -15))) ||
                        ((cnt >= 2) && ((result == -1111) ||
                                (result == -1112) ||
                                (result == -1118) ||
                                (result == -1120) ||
                                (result == -1122) ||
                                (result == -1123) ||
                                (result == -1124) ||
                                (result == -1127) ||
                                (result == -1128) ||
                                (result == -1132) ||
                                (result == -1133) ||
                                (result == -1141) ||
                                (result == -1142) ||
                                (result == -1146))));

        szLog += "error: " + alarmConfigResult.getResult() + "\r\n";

        if (alarmConfigResult.getResult() != 0) {
            ValtaBexApplication.MyLogErrRsp(szLog);
        }

        return alarmConfigResult;
    }



    //报警相关
//////////////////////////////////////////////////////////////
    public int RequestSetAlarmConfigure(String camId, AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfigure)
    {
        // Sends the global alarm settings. Returns 0 on success, a local negative code (-10 to
        // -15), or the server's "result" value. Each pass takes a fresh timestamp and signature
        // and rebuilds the URL, so a pass after a re-login uses whatever getUserSysUrl returns at
        // that point.
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/set_alarm_module_config";
            LOG_DEBUG += url;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure urlstring " +url);
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            // The same millisecond value goes into the timestamp field and the signed string, so
            // both sides hash the same value.
            Date date = new Date();

            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("RFModuleEnable", String.valueOf(alarmGlobalConfigure.getRFModuleEnable())));
            formParams.add(new BasicNameValuePair("MotionDetectEnable", String.valueOf(alarmGlobalConfigure.getMotionDetectEnable())));
            formParams.add(new BasicNameValuePair("AlarmDelay", String.valueOf(alarmGlobalConfigure.getAlarmDelay())));
            formParams.add(new BasicNameValuePair("AlarmEmail", alarmGlobalConfigure.getAlarmEmail()));
            formParams.add(new BasicNameValuePair("AssistAlarmEnable",String.valueOf(alarmGlobalConfigure.getAssistAlarmEnable())));


            // The signed string must follow this exact field order: camId, RF, motion, delay,
            // email, assist, timestamp. Reordering it or adding a field changes the signature.
            String msg = camId + String.valueOf(alarmGlobalConfigure.getRFModuleEnable())
                    + String.valueOf(alarmGlobalConfigure.getMotionDetectEnable()) + String.valueOf(alarmGlobalConfigure.getAlarmDelay())
                    + alarmGlobalConfigure.getAlarmEmail() +String.valueOf(alarmGlobalConfigure.getAssistAlarmEnable())
                    + Long.toString(date.getTime());
            String sig;
            try {
                // getBytes() uses the platform default charset. A key or algorithm failure returns
                // at once, with no retry and no error log.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");

                // UrlEncodedFormEntity is repeatable, so reading it here for the log does not use
                // up the body that is sent below.
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure entity "+ EntityUtils.toString(entity));
                httpPostZaiXian.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                httpPostZaiXian.setConfig(requestConfig);
                // A transport IOException gets one immediate resend inside the same pass. If the
                // resend also fails, the outer catch turns it into -14. One pass can therefore
                // make two executes.
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse  = mHttpClient.execute(httpPostZaiXian);
                }
                // A non-200 body is still read and logged, but it is not parsed. Such a pass
                // counts as -10 and is retried like a transport failure.
                if(HTTP_OK != httpresponse.getStatusLine().getStatusCode())
                {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure JsonResult"+ respstr);
                    result = -10;
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmConfigure JsonResult"+ respstr);

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);


            retry--;
            // These server codes trigger a 1 s pause and a re-login.
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {

                }
                // A successful login sets retry back to 3, and the check below always continues
                // when retry is 3. The counts then start over.
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            // retry drops after every pass. Transport and parse errors (-10/-14/-15) continue
            // while retry >= 0, which allows up to 4 passes. The listed server codes continue only
            // while retry >= 2, which allows 2 passes. Any other result stops the loop.
            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        // LOG_DEBUG holds the URL, form and response from every pass. It is written out only when
        // the final result is nonzero.
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }

    /**
     * Adds an alarm channel. The retry and re-login rules are the same as in
     * RequestSetAlarmConfigure. On success it returns the server's channel_id rather than 0.
     */
    public int RequestAddAlarmChannel(String camId, AlarmChannelInfo channelInfo) {
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/add_alarm_channel";
            LOG_DEBUG += url;
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            Date date = new Date();


            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("channel_title", channelInfo.getChannel_title()));
            formParams.add(new BasicNameValuePair("channel_desc", channelInfo.getChannel_desc()));

            // Signed string: camId + title + desc + timestamp, in this order.
            String msg = camId + channelInfo.getChannel_title() + channelInfo.getChannel_desc() + Long.toString(date.getTime());
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel urlstring " + url);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel msg " + msg);
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
                ValtaBexApplication.MyLog("e", "myu", "RequestAddRFChannel sig " + sig);
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                httpPostZaiXian.setEntity(entity);
                //set timeout
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                httpPostZaiXian.setConfig(requestConfig);
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }

                if(HTTP_OK != httpresponse.getStatusLine().getStatusCode())
                {
                    result = -10;
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                    // A server result of 0 is replaced by channel_id, so the return value is the
                    // new id. Because it is nonzero, the response is also written by MyLogErrRsp
                    // below.
                    if(0 == result) {
                        result = json.getInt("channel_id");
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);
            retry--;
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {

                }
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }

    /**
     * Changes the title and/or description of an existing channel, identified by channel_id. The
     * retry and re-login rules are the same as in RequestSetAlarmConfigure.
     */
    public int RequestModifyAlarmChannel(String camId, AlarmChannelInfo channelInfo) {
        String url;
        int retry = 3;
        int result =0;
        String respstr;
        String LOG_DEBUG ="";
        do {
            url = getUserSysUrl()+"/camera_control/"+camId + "/modify_alarm_channel";
            LOG_DEBUG += url;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel urlstring");
            HttpPost httpPostZaiXian = new HttpPost(url);
            httpPostZaiXian.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> formParams = new ArrayList();
            Date date = new Date();

            formParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            formParams.add(new BasicNameValuePair("channel_id", String.valueOf(channelInfo.getChannel_id())));
            // Title and description are optional. A null value leaves that field out of the form.
            if (channelInfo.getChannel_title() != null) {
                formParams.add(new BasicNameValuePair("channel_title", channelInfo.getChannel_title()));
            }
            if (channelInfo.getChannel_desc() != null) {
                formParams.add(new BasicNameValuePair("channel_desc", channelInfo.getChannel_desc()));
            }
            // Signed string: camId + channel_id + title + desc + timestamp. The title and desc
            // getters are concatenated here whether or not the fields were added to the form
            // above.
            String msg = camId + String.valueOf(channelInfo.getChannel_id()) + channelInfo.getChannel_title() + channelInfo.getChannel_desc() + Long.toString(date.getTime());
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            formParams.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse httpresponse = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                LOG_DEBUG += "?" + EntityUtils.toString(entity) + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel entity "+ EntityUtils.toString(entity));
                httpPostZaiXian.setEntity(entity);
                //set timeout
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                httpPostZaiXian.setConfig(requestConfig);
                try {
                    httpresponse = mHttpClient.execute(httpPostZaiXian);
                }
                catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpresponse  = mHttpClient.execute(httpPostZaiXian);
                }

                if(HTTP_OK != httpresponse.getStatusLine().getStatusCode())
                {
                    result = -10;
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";
                }
                else {
                    respEntity = httpresponse.getEntity();
                    respstr = EntityUtils.toString(respEntity);
                    LOG_DEBUG += respstr +"\r\n";

                    JSONObject json = new JSONObject(respstr);
                    result = json.getInt("result");
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                e.printStackTrace();
                result = -14;
            } catch (JSONException e )
            {
                e.printStackTrace();
                result = -15;
            }
            finally {
                close(respEntity, httpPostZaiXian, httpresponse);
            }
            _ProcessResult(result);
            retry--;
            if (-1113 == result || -1114 == result || -1116 == result || -1117 == result)
            {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {

                }
                if(0 == RequestLogin(mUserID, mUserPass, mCountry)) retry = 3;
            }

            if(retry == 3 || (retry >= 0 && ((-10 == result) ||(-14 == result)||(-15 == result)) )
                    ||(retry >= 2 &&((-1111 == result)|| (-1112 == result) || (-1118 == result)||(-1120 == result)||(-1122 == result) || (-1123 == result)
                    || (-1124 == result)|| (-1127 == result)|| (-1128 == result) || (-1132 == result) || (-1133 == result)
                    || (-1141 == result) || (-1142 == result) || (-1146 == result)) ))
            {

                continue;
            }
            break;
        }while (true);
        LOG_DEBUG += "error: "+result+"\r\n";
        if (result != 0)
        {
            ValtaBexApplication.MyLogErrRsp(LOG_DEBUG);
        }
        return result;
    }


    /**
     * Returns 0 on success or the server's result code. Local failures are -10 for a non-200
     * status or protocol error, -11 and -13 for signing, -12 for encoding, -14 for IO and -15 for
     * bad JSON.
     */
    public int RequestDelAlarmChannel(String camera_uid, int channel_id) {
        String err_log = "";
        String req;
        int result = -1;
        int _try_count = 3;
        do {
            req = getUserSysUrl() + "/camera_control/" + camera_uid + "/del_alarm_channel";
            err_log += req;
            HttpPost httpPost = new HttpPost(req);
            httpPost.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair> ();
            Date date = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            params.add(new BasicNameValuePair("channel_id", String.valueOf(channel_id)));

            String signature = null;
            // The signed string is the uid, channel id and the same millisecond timestamp sent in
            // the form, joined with no separator. For example "abc", 5 and 1234 give "abc51234".
            String signstr = camera_uid + String.valueOf(channel_id) + Long.toString(date.getTime());
            try {
                // Signing failures return at once. They skip the retry loop and are not added to
                // the error log.
                signature = _compute_signature(signstr, this.mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", signature));
            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // The form body is copied into the log before it is attached. A
                // UrlEncodedFormEntity is repeatable, so reading it here does not empty the
                // request.
                err_log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpPost.setEntity(formEntity);

                // Socket read and pool lease each wait 30 s, and connecting waits 10 s.
                RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                .build();
                httpPost.setConfig(requestConfig);
                try {
                    // Each pass may send the request twice, because one IOException gets an
                    // immediate resend. Four passes can mean up to eight requests.
                    httpResponse = mHttpClient.execute(httpPost);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpPost);
                }

                if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    err_log += strResult + "\r\n";
                    result = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    err_log += strResult + "\r\n";

                    JSONObject JsonResult = new JSONObject(strResult);
                    result = JsonResult.getInt("result");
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
                //关闭连接
                close(entity, httpPost, httpResponse);
            }

            _ProcessResult(result);
            // Retry budget: the counter is 2 after the first pass, so HTTP, IO and JSON errors
            // (-10, -14, -15) run until it drops below 0, up to four passes. The listed account
            // errors repeat only while it is still 2, so they get one retry. A value of 3 comes
            // only from a successful relogin and forces another pass.
            --_try_count;
            // invalid access token / access code
            if (result == -1116 ||
                    result == -1117 ||
                    result == -1113 ||
                    result == -1114) {
                // relogin
                try {
                    // The pause before logging in again is best effort, and an interrupt is
                    // ignored.
                    Thread.sleep(MY_RETRY_INTERVAL);
                }
                catch (Exception e) {

                }

                // A failed relogin leaves the token-error code as the result, which is in no retry
                // list, so the loop ends.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    _try_count = 3;
                }
            }
            // retry on http, io and json errors, and once more on account errors
        } while (  _try_count == 3 ||
                (_try_count >= 0 &&
                        (result == -10 ||
                                result == -14 ||
                                result == -15)) ||
                (_try_count >= 2 &&
                        (result == -1111 ||
                                result == -1112 ||
                                result == -1118 ||
                                result == -1120 ||
                                result == -1122 ||
                                result == -1123 ||
                                result == -1124 ||
                                result == -1127 ||
                                result == -1128 ||
                                result == -1132 ||
                                result == -1133 ||
                                result == -1141 ||
                                result == -1142 ||
                                result == -1146)));
        // err_log gathers the URL, form and response of every pass. It is only written out when
        // the final result is not 0.
        err_log += "error: " + result + "\r\n";
        if ( result != 0){
            ValtaBexApplication.MyLogErrRsp(err_log);
        }
        return result;
    }

    /**
     * Appends to channel_info and never clears it, so entries already in the list are kept. Uses
     * the same return codes as RequestDelAlarmChannel.
     */
    public int RequestGetAlarmChannelList(String camera_uid, List<AlarmChannelInfo> channel_info) {
        int result = -1;
        int _try_count = 3;
        do {
            String req = getUserSysUrl() + "/camera_control/" + camera_uid + "/get_alarm_channel";
            HttpGet httpGet = new HttpGet(req);
            httpGet.addHeader("Cookie", "HttpOnly");
            HttpEntity entity = null;
            CloseableHttpResponse httpResponse = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build();
                httpGet.setConfig(requestConfig);

                try {
                    httpResponse = mHttpClient.execute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpGet);
                }

                // The body of a non-200 reply is not read here, so entity stays null when close
                // runs.
                if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                    result = -10;
                } else {
                    entity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(entity);
                    ValtaBexApplication.MyLog("e", "myu", "JsonResult " + strResult);

                    JSONObject JsonResult = new JSONObject(strResult);
                    result = JsonResult.getInt("result");
                    // The channel list is read only when the result is 0. That result ends the
                    // loop, so a successful call appends only once.
                    if (result == 0) {
                        JSONArray jsonArray=JsonResult.getJSONArray("channel_list");
                        for(int i=0;i<jsonArray.length();i++){
                            AlarmChannelInfo channel= new AlarmChannelInfo();
                            channel.setChannel_id(jsonArray.getJSONObject(i).getInt("channel_id"));
                            channel.setChannel_title(jsonArray.getJSONObject(i).getString("channel_title"));
                            channel.setChannel_desc(jsonArray.getJSONObject(i).getString("channel_desc"));
                            channel_info.add(channel);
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
                //关闭连接
                close(entity, httpGet, httpResponse);
            }

            _ProcessResult(result);
            --_try_count;
            // invalid access token / access code
            if (result == -1116 ||
                    result == -1117 ||
                    result == -1113 ||
                    result == -1114) {
                // relogin
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                }
                catch (Exception e) {

                }

                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    _try_count = 3;
                }
            }
            // retry on http, io and json errors, and once more on account errors
        } while (  _try_count == 3 ||
                (_try_count >= 0 &&
                        (result == -10 ||
                                result == -14 ||
                                result == -15)) ||
                (_try_count >= 2 &&
                        (result == -1111 ||
                                result == -1112 ||
                                result == -1118 ||
                                result == -1120 ||
                                result == -1122 ||
                                result == -1123 ||
                                result == -1124 ||
                                result == -1127 ||
                                result == -1128 ||
                                result == -1132 ||
                                result == -1133 ||
                                result == -1141 ||
                                result == -1142 ||
                                result == -1146)));
        return result;
    }

    private static final int ApiMaxRetryNum = 3;
    private static final int ApiMaxFastRetryNum = 2;

    /**
     * Fetches the RF module list for camera uid into state_list, caching each channel title in
     * preferences and the local database. Returns 0 on success, the server's "result" code, or
     * -10/-12/-14/-15 for HTTP status, encoding, I/O and JSON failures.
     */
    public int RequestGetRFModuleCustomInfo(String uid, Long device, List<RFModuleCustomInfo> state_list)
    {
        CloseableHttpResponse response = null;
        int ret = -1;
        JSONObject myJson = null;
        String strResult = "";
        HttpEntity resEntity = null;
        HttpGet httpget = null;
        String sys_url = null;
        // Counts down once per attempt. With a start of 3, -10/-14/-15 allow up to four attempts
        // and the fast-retry codes allow two.
        int retry_num  = ApiMaxRetryNum;

        do {
            response = null;
            resEntity = null;
            sys_url = getUserSysUrl();
            String fws_url = sys_url + "/camera_control/" + uid + "/get_rf_module_list";
            String eval_url = fws_url;
            // strResult collects every URL and body across attempts and is logged only if the
            // final code is nonzero.
            strResult += fws_url;
            ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleCustomInfo " + fws_url);
            // With no device, the whole module list is requested without an ID filter.
            if (null != device) {
                eval_url += "?ID=" + device;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo " + eval_url);
            httpget = new HttpGet(eval_url);
            httpget.addHeader("Cookie", "HttpOnly");
            try {
                httpget.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

                // An I/O failure on the first send is retried once at once. A second failure falls
                // through to the outer catch as -14.
                try {
                    response = mHttpClient.execute(httpget);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(httpget);
                }

                // Any status other than 200 becomes -10, which is in the longest retry class.
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + uid + " " + result);
                    strResult += result + "\r\n";
                    myJson = new JSONObject(result);
                    ret = myJson.getInt("result");
                    if (0 == ret) {
                        JSONArray array = myJson.getJSONArray("module_list");
                        // Modules are appended to the caller's list and never cleared here, so
                        // entries added before a failure remain on the next attempt.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RFModuleCustomInfo state = new RFModuleCustomInfo();

                            state.setID(object.getInt("id"));
                            state.setModule_alias(object.getString("module_alias"));
                            state.setModule_desc(object.getString("module_desc"));
                            state.setCategory(object.getInt("category"));
                            state.setModel(object.getString("model"));
                            state.setChannel_id(object.getInt("channel_id"));
                            state.setChannel_title(object.getString("channel_title"));
                            state.setAlarm_method(object.getInt("alarm_method"));
                            // offline_alarm is optional; the setter is skipped when the key is
                            // absent.
                            if(object.opt("offline_alarm") != null){
                                state.setOffline_alarm(object.getInt("offline_alarm"));
                            }
                            state_list.add(state);
                            // A failure to store the sensor name is ignored so that it does not
                            // abort the module loop.
                            try {
                                SystemParameterUtil.setSensorName(ValtaBexApplication.mContext,uid, state.getID(), state.getChannel_title());
                            }catch(Exception e){
                            }
                            SQLiteDatabase db = null;
                            dbHelper myDbHelper = new dbHelper(ValtaBexApplication.mContext, "db", null, 22);
                            try {
                                db = myDbHelper.getWritableDatabase();
                            } catch (Exception e) {
                            }
                            // up to two more attempts while the database could not be opened
                            if (null == db) {
                                try {
                                    Thread.sleep(100);
                                    db = myDbHelper.getWritableDatabase();
                                } catch (Exception e) {
                                }
                            }
                            if (null == db) {
                                try {
                                    Thread.sleep(100);
                                    db = myDbHelper.getWritableDatabase();
                                } catch (Exception e) {
                                }
                            }
                            if (null != db) {
                                myDbHelper.WriteChannelName(db,uid, state.getChannel_id(), state.getChannel_title());
                                myDbHelper.WriteChannelName2(db,uid, state.getID(), state.getChannel_title(),state.getCategory());
                                db.close();
                            }
                        }
                    }
                } else {
                    resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + uid + " " + result);
                    strResult += result + "\r\n";
                    ret = -10;
                }

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                ret = -12;
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
                ret = -10;
            } catch (IOException e3) {
                e3.printStackTrace();
                ret = -14;
            } catch (JSONException e4) {
                e4.printStackTrace();
                ret = -15;
            } finally {
                close(resEntity, httpget, response);
            }
            _ProcessResult(ret);
            retry_num--;
            // 针对一些直接返回的错误，重试时间长
            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }
                // A successful re-login restores the full retry budget, so the loop condition's
                // first clause forces another attempt.
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    retry_num = ApiMaxRetryNum;
                }
            }
        } while (retry_num == ApiMaxRetryNum
                || retry_num >= 0 && ((ret == -10) || (ret == -14) || (ret == -15))
                || retry_num >= ApiMaxFastRetryNum && ((ret == -1111) || (ret == -1112) || (ret == -1118) || (ret == -1120) || (ret == -1122) || (ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142) || (ret == -1146)));

        strResult += "error: " + ret + "\r\n";
        // The error log gets the full accumulated trace, not just the last attempt.
        if (0 != ret)
            ValtaBexApplication.MyLogErrRsp(strResult);
        return ret;
    }

    public int RequestModifyRFModuleCustomInfo(String camera_id, RFModuleCustomInfo info) {
        int iRet;
        // log is built outside the loop, so one error report covers every attempt.
        String log = "";
        int nRetry = 3;
        do {
            String api_name = "/update_rf_module_info";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + camera_id + api_name;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyRFModuleCustomInfo " + url + " info alarm_method" + info.getAlarm_method());
            log += url;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            // A new Date is taken on each pass, so every retry sends a fresh timestamp and a fresh
            // signature. The same value is used in the form field and in the signed string.
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            nvps.add(new BasicNameValuePair("ID", String.valueOf(info.getID())));
            if(info.getChannel_id() >= 0)  nvps.add(new BasicNameValuePair("channel_id", String.valueOf(info.getChannel_id())));
            if(info.getModule_alias() != null)  nvps.add(new BasicNameValuePair("module_alias", info.getModule_alias()));
            if(info.getModule_desc() != null)  nvps.add(new BasicNameValuePair("module_desc", info.getModule_desc()));
            nvps.add(new BasicNameValuePair("alarm_method", String.valueOf(info.getAlarm_method())));

            String signature_val = null;
            // The signed string joins the same values as the form, in this order, with no
            // separators. A negative channel_id or a null alias or desc is left out of the form
            // but still signed as the text "null". For example, camera "c1", ID 5, channel -1,
            // alias null, desc "d", alarm 2 and time 1000 give "c15nullnulld21000".
            signature_val = camera_id + String.valueOf(info.getID()) + (info.getChannel_id() >= 0 ? String.valueOf(info.getChannel_id()) : null) + info.getModule_alias() + info.getModule_desc() + String.valueOf(info.getAlarm_method()) + Long.toString(date.getTime());
            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // Signing failures return at once, before any request is sent. They skip
                // _ProcessResult, the retry loop and the error log.
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));

            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // UrlEncodedFormEntity is repeatable, so reading it for the log leaves it intact
                // for sending.
                log = log + "?" + EntityUtils.toString(entity) + "\r\n";
                post.setEntity(entity);
                // Each attempt may wait up to 10 s to connect and 30 s per read, and the inner
                // resend can double that.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).
                        setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                post.setConfig(requestConfig);
                try {
                    // One IOException, including ClientProtocolException, gets one immediate
                    // resend. A second failure reaches the outer catches as -10 or -14.
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                    httpEntity = response.getEntity();
                    log = log + EntityUtils.toString(httpEntity) + "\r\n";
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    log = log + response_string_val + "\r\n";
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    // getInt throws JSONException when "result" is missing or not a number. That
                    // becomes -15, which is retried like a network error.
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            // Runs after every attempt, including ones that will be retried, before the retry
            // decision is made.
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            // nRetry is decremented before this check, so it can only equal 3 here after a
            // successful login. That attempt is then repeated with the counter reset.
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);

        log = log + "error: " + iRet + "\r\n";
        // The "error: 0" line is appended on success too, but the log is only emitted for a
        // nonzero result.
        if( 0 != iRet) {
            ValtaBexApplication.MyLogErrRsp(log);
        }
        return iRet;
    }

    public int RequestDelAlarmScene( final int alarm_scene_id) {
        int iRet;
        int nRetry = 3;
        do {
            String api_name = "/del_alarm_scene";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + api_name;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            nvps.add(new BasicNameValuePair("scene_id", String.valueOf(alarm_scene_id)));
            String signature_val = null;
            // The scene id is followed directly by the timestamp. For example, id 7 at time 1000
            // signs "71000".
            signature_val = String.valueOf(alarm_scene_id) + Long.toString(date.getTime());

            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));
            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                post.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).
                        setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                post.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);
        return iRet;
    }

    public int RequestAddAlarmScene( final AlarmSceneInfo info) {
        int iRet;
        int nRetry = 3;
        do {
            String api_name = "/add_alarm_scene";
            String url = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + api_name;
            HttpPost post = new HttpPost(url);
            post.addHeader("Cookie", "HttpOnly");
            List<BasicNameValuePair> nvps  = new ArrayList<BasicNameValuePair>();
            Date date = new Date();
            nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));

            nvps.add(new BasicNameValuePair("scene_alias", info.getScene_alias()));
            nvps.add(new BasicNameValuePair("scene_desc", info.getScene_desc()));
            nvps.add(new BasicNameValuePair("module_status", info.getModule_status()));
            String signature_val = null;
            // A null alias, desc or status is signed as the text "null".
            signature_val = info.getScene_alias() + info.getScene_desc() + info.getModule_status() + Long.toString(date.getTime());

            try {
                signature_val = _compute_signature(signature_val, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            nvps.add(new BasicNameValuePair("signature", signature_val));
            HttpEntity httpEntity = null;
            CloseableHttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                post.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).
                        setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                post.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(post);
                } catch (IOException e)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(post);
                }
                if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                    iRet = -10;
                } else {
                    httpEntity = response.getEntity();
                    String response_string_val = EntityUtils.toString(httpEntity);
                    JSONObject jsonobj = new JSONObject(response_string_val);
                    int resultValue = jsonobj.getInt("result");
                    iRet = resultValue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iRet = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                iRet = -10;
            } catch (IOException e) {
                e.printStackTrace();
                iRet = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -15;
            }finally {
                close(httpEntity, post, response);
            }
            _ProcessResult(iRet);
            --nRetry;
            // Session errors: log in again and restart the retry count on success
            if (iRet == -1113
                    || iRet == -1114
                    || iRet == -1116
                    || iRet == -1117){
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {}
                int result_login = RequestLogin(mUserID, mUserPass, mCountry);
                if ( 0 == result_login) {
                    nRetry = 3;
                }
            }
            if(nRetry == 3){
                continue;
            }else if( nRetry >=0 && (-10 == iRet || -14 == iRet || -15 == iRet ) ) {
                continue;
            }else if( nRetry >=2 && ( -1111 == iRet || -1112 == iRet || -1118 == iRet
                    || -1120 == iRet || -1122 == iRet || -1123 == iRet
                    || -1124 == iRet || -1127 == iRet || -1128 == iRet
                    || -1132 == iRet || -1133 == iRet || -1141 == iRet
                    || -1142 == iRet || -1146 == iRet ) ) {
                continue;
            }
            break;
        } while (nRetry >= 0);
        return iRet;
    }


	/*
	 * Error codes: -10 http failed, -11 no such algorithm, -12 unsupported encoding,
	 * -13 signature failed, -14 io error, -15 bad json.
	 * Login errors (-1113, -1114, -1116, -1117) trigger a re-login; transport errors
	 * are retried while retries remain, some server errors only once more.
	 */
	public int RequestUpdateAlarmScene(AlarmSceneInfo info) {
		int ret = -1;
		int retry_cnt = 3;

		do {
			String urlstring = getUserSysUrl() + "/camera_control/user_context/update_alarm_scene";

			HttpPost httppost = new HttpPost(urlstring);
			httppost.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			// One Date feeds both the timestamp parameter and the signature source, so the two
			// always match.
			Date date = new Date();

			nvps.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			nvps.add(new BasicNameValuePair("scene_id", String.valueOf(info.getScene_id())));
			if(info.getScene_alias() != null) nvps.add(new BasicNameValuePair("scene_alias", info.getScene_alias()));
			if(info.getScene_desc() != null) nvps.add(new BasicNameValuePair("scene_desc", info.getScene_desc()));
			if(info.getModule_status() != null) nvps.add(new BasicNameValuePair("module_status", info.getModule_status()));
			
			// Fields are joined in this order with no separators. For example, scene 5, alias "a",
			// description "b", status "c" and time 1000 give "5abc1000".
			String signature_src = String.valueOf(info.getScene_id()) + info.getScene_alias() + info.getScene_desc() + info.getModule_status() + Long.toString(date.getTime());

			String signature = null;
			// A signing failure returns at once, without retrying or calling _ProcessResult.
			try {
				signature = _compute_signature(signature_src,
						mSecretKey.getBytes());
			} catch (InvalidKeyException e1) {
				return -13;
			} catch (NoSuchAlgorithmException e1) {
				return -11;
			}

			nvps.add(new BasicNameValuePair("signature", signature));

			
			HttpEntity entity = null; 
			CloseableHttpResponse response = null;
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				// The connect timeout is 10 s. Socket reads and waiting for a pooled connection
				// each get 30 s.
				httppost.setConfig(RequestConfig.custom()
			              .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
			              .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
			              .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
			              .build());
				
				// An IOException on the first send gets one immediate resend. If that also fails,
				// the outer catches map ClientProtocolException to -10 and any other IOException
				// to -14.
				try {
					response = mHttpClient.execute(httppost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httppost);
				}

				// Any non-200 status becomes -10, which the loop treats as retryable.
				if (HTTP_OK != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				}else{
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					
					ValtaBexApplication.MyLog("e", "myu",
							"CheckSpeed RequestRFModulePhoto JsonResult" + result);
					
					JSONObject jsonobject = new JSONObject(result);
					ret = jsonobject.getInt("result");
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
			} finally {
				// The entity and response are still null here when execute threw.
				close(entity, httppost, response);
			}

			_ProcessResult(ret);

			// The counter drops from 3 to 2 after the first attempt. -10, -14 and -15 repeat while
			// it stays at 0 or above, giving up to four attempts. The listed server errors repeat
			// only while it is at least 2, which allows one extra attempt.
			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				// On a login error the loop waits one second and logs in again. A successful login
				// resets the counter to 3, which alone keeps the loop going for a fresh round. A
				// failed login leaves a code that matches no retry rule, so the loop ends.
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}

	public int RequestGetAlarmSceneList(List<AlarmSceneInfo> alarmSceneList) {
		int ret = -1;
		int retry_cnt = 3;

		do {
			String urlstring = getUserSysUrl() + "/camera_control/user_context/get_alarm_scene";
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");

			HttpEntity entity = null;
			CloseableHttpResponse response = null;
			try {
				httpget.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if (HTTP_OK != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				} else {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jsonobject = new JSONObject(result);
					ret = jsonobject.getInt("result");
					// Only result 0 carries scene_list. Entries are appended to the caller's list,
					// which is not cleared here.
					if (ret == 0) {
						JSONArray scene_list = jsonobject
								.getJSONArray("scene_list");
						for (int i = 0; i < scene_list.length(); i++) {
							JSONObject jsobj = scene_list.getJSONObject(i);

							AlarmSceneInfo asi = new AlarmSceneInfo();
							asi.setScene_id(jsobj.getInt("scene_id"));
							asi.setScene_alias(jsobj.getString("scene_alias"));
							asi.setScene_desc(jsobj.getString("scene_desc"));
							asi.setModule_status(jsobj.getString("module_status"));
							
							alarmSceneList.add(asi);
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
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			} finally {
				close(entity, httpget, response);
			}

			_ProcessResult(ret);

			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}

	/*
	 * return value >= 0 :operation ok <0 : error code
	 */
	public int RequestRFModulePhoto(String sn, List<Bitmap> bitmap_list) {
		int ret = 0;
		int retry_cnt = 3;

		ValtaBexApplication.MyLog("e", "myu", "CheckSpeed RequestRFModulePhoto");
		String log = "";
		do {
			String urlstring = getUserSysUrl()
					+ "/camera_control/get_rf_module_photo";
			urlstring += "?model=" + sn;

			log += urlstring;
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto urlstring" + urlstring);
			
			HttpGet httpget = new HttpGet(urlstring);
			httpget.addHeader("Cookie", "HttpOnly");

			HttpEntity entity = null;
			CloseableHttpResponse response = null;
			try {
				httpget.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if (HTTP_OK != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				} else {
					// This resets ret, which may still hold an error from an earlier attempt.
					ret = 0;
					entity = response.getEntity();
					// BitmapFactory.decodeStream returns null for data it cannot decode, and that
					// null is still added to the list.
					bitmap_list.add(BitmapFactory.decodeStream(entity
							.getContent()));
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
			} finally {
				close(entity, httpget, response);
			}

			_ProcessResult(ret);


			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto re" + ret);

			retry_cnt--;
			if (ret == -1113
					|| ret == -1114
					|| ret == -1116
					|| ret == -1117) {
				
				try{
					Thread.sleep(MY_RETRY_INTERVAL);
				}catch(Exception e){					
				}
				if(0 == RequestLogin(mUserID, mUserPass, mCountry)){
					retry_cnt = 3;
				}
			}
		} while (retry_cnt == 3 || retry_cnt >= 0
				&& (ret == -10
				|| ret == -14
				|| ret == -15 ) || retry_cnt >= 2
				&& (ret == -1111
						|| ret == -1112
						|| ret == -1118
						|| ret == -1120
						|| ret == -1122
						|| ret == -1123
						|| ret == -1124
						|| ret == -1127
						|| ret == -1128
						|| ret == -1132
						|| ret == -1133
						|| ret == -1141
						|| ret == -1142
						|| ret == -1146));

		return ret;
	}
 
	

	/**
	 * Returns an object whose result field holds the last attempt's code. The same object is
	 * filled across attempts, so fields set by an earlier attempt stay if a later one fails.
	 */
	public DeviceAbilityResult RequestDeviceAbility(String camId, String version) {
		int nCameraCtrlResult = -1;
		DeviceAbilityResult result = new DeviceAbilityResult();

		String sLog = "";
		String url = "";
		int retry_times = 3;

		do {
			CloseableHttpResponse response = null;
			url = this.getUserSysUrl() + "/camera_control/" + camId + "/dev_ability?version=" + version;
			sLog +=  url;
			ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", "HttpOnly");
			HttpEntity resEntity = null;

			try {
				RequestConfig params = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				httpGet.setConfig(params);
				// One immediate resend on an I/O failure. A second failure falls to the outer
				// IOException handler as -14.
				try {
					response = mHttpClient.execute(httpGet);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpGet);
				}
				if (null == response) {
					nCameraCtrlResult = -14;
				} else if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog +=  resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility camId JsonResult " + resp);
					nCameraCtrlResult = -10;
				} else {
					// Read the contents of an entity and return it as a String.
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog +=  resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu","RequestDeviceAbility  JsonResult " + camId + " " + resp);

					JSONObject json = new JSONObject(resp);
					// A missing required key throws JSONException and becomes -15, which is
					// retried like a network error.
					nCameraCtrlResult = json.getInt("result");
					result.setPTZFlag(json.getInt("ptzflag"));
					result.setModuleFlag(json.getInt("moduleFlag"));
					result.setLocalStoreFlag(json.getInt("localStoreFlag"));

					// When connectionQuality is present, timeZone and country are expected too. A
					// missing country ends the parse as -15, while a null or absent timeZone
					// becomes 0.0.
					if(null != json.opt("connectionQuality")) {
						result.setConnectionQuality(json.getInt("connectionQuality"));
						if(json.isNull("timeZone")) {
							result.setTimeZone(0.0);
						} else {
							result.setTimeZone(json.getDouble("timeZone"));
						}
						result.setCountry(json.getString("country"));
				    }
					
					if(null != json.opt("model")) {
						result.setModel(json.getString("model"));
				    }
					if(null != json.opt("device_type")) {
						result.setDevice_type(json.getInt("device_type"));
				    }
					if(null != json.opt("auto_timezone")) {
						result.setAuto_timezone(json.getInt("auto_timezone"));
				    }
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				nCameraCtrlResult = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				nCameraCtrlResult = -10;
			} catch (IOException e) {
				e.printStackTrace();
				nCameraCtrlResult = -14; //communication error like time out.
			} catch (JSONException e) {
				e.printStackTrace();
				nCameraCtrlResult = -15; //Json parse error.
			} finally {
				close(resEntity, httpGet, response);
			}
			_ProcessResult(nCameraCtrlResult);
			result.setResult(nCameraCtrlResult);
			// The counter starts at 3 and is decremented before the loop test. Codes -10, -14 and
			// -15 loop while it is still at least 0, giving up to four attempts. The listed server
			// codes loop only while it is at least 2, giving one retry. A counter of 3, set by a
			// successful login, always loops again.
			retry_times--;

			// Session errors: log in again and restart the retries on success
			if (nCameraCtrlResult == -1113 || nCameraCtrlResult == -1114
					|| nCameraCtrlResult == -1116 || nCameraCtrlResult == -1117) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception ee) {
				}
				// Each successful login restarts the count. A failed login leaves the counter
				// unchanged, and because the session codes are in neither retry list, the loop
				// then ends.
				if (0 == RequestLogin(this.mUserID,
						this.mUserPass, mCountry)) {
					retry_times = 3;
				}
			}
		} while (retry_times == 3 || ((retry_times >= 0) && (nCameraCtrlResult == -10
				|| nCameraCtrlResult == -14 || nCameraCtrlResult == -15)) ||
				((retry_times >= 2) &&
						(nCameraCtrlResult == -1111 || nCameraCtrlResult == -1112 || nCameraCtrlResult == -1118 || nCameraCtrlResult == - 1120
						|| nCameraCtrlResult == -1122 || nCameraCtrlResult == - 1123 || nCameraCtrlResult == - 1124 ||
						nCameraCtrlResult == -1127 || nCameraCtrlResult == - 1128 || nCameraCtrlResult == - 1132
						|| nCameraCtrlResult == - 1133 || nCameraCtrlResult == - 1141 || nCameraCtrlResult == - 1142
						|| nCameraCtrlResult == - 1146)));

		// sLog holds every attempt's URL and response body, but it is written out only when the
		// final code is nonzero.
		sLog +=  "error: " + result.getResult() + "\r\n";
		if (result.getResult()!=0)
			ValtaBexApplication.MyLogErrRsp(sLog);

		return result;

	}

	// Adds the device's arm status to arm_status and returns the result code (0 on success)
	public int RequestDevArmStatus(String camId, ArrayList<String> arm_status) {
		int nCameraCtrlResult = -1;

		String sLog = "";
		String url = "";
		int retry_times = 3;

		do {
			CloseableHttpResponse response = null;
			url = this.getUserSysUrl() + "/camera_control/" + camId + "/get_dev_arm_status";
			sLog +=  url;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus " + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", "HttpOnly");
			HttpEntity resEntity = null;

			try {
				RequestConfig params = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				httpGet.setConfig(params);
				try {
					response = mHttpClient.execute(httpGet);
				} catch (IOException ee) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpGet);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    resEntity = response.getEntity();
                    String resp = EntityUtils.toString(resEntity);
                    sLog +=  resp + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus camId JsonResult " + resp);
                    nCameraCtrlResult = -10;
				} else {
					resEntity = response.getEntity();
					String resp = EntityUtils.toString(resEntity);
					sLog += resp + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus  JsonResult " + camId + " " + resp);

					JSONObject json = new JSONObject(resp);
					nCameraCtrlResult = json.getInt("result");
					// Each attempt that parses a response appends one entry, even when the result
					// is nonzero, so a retried call can leave several entries.
					arm_status.add("" + json.getInt("arm_status"));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				nCameraCtrlResult = -12;
			} catch (ClientProtocolException ee) {
				ee.printStackTrace();
				nCameraCtrlResult = -10;
			} catch (IOException eee) {
				eee.printStackTrace();
				nCameraCtrlResult = -14;
			} catch (JSONException eeee) {
				eeee.printStackTrace();
				nCameraCtrlResult = -15; //Json parse error.
			} finally {
				close(resEntity, httpGet, response);
			}
			_ProcessResult(nCameraCtrlResult);
			// Same session handling and retry rule as RequestDeviceAbility.
			retry_times--;

			// Session errors: log in again and restart the retries on success
			if (nCameraCtrlResult == -1113 || nCameraCtrlResult == -1114
					|| nCameraCtrlResult == -1116 || nCameraCtrlResult == -1117) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception ee) {
				}
				if (0 == RequestLogin(mUserID,
						mUserPass, mCountry)) {
					retry_times = 3;
				}
			}
		} while (retry_times == 3 || ((retry_times >= 0) && (nCameraCtrlResult == -10
				|| nCameraCtrlResult == -14 || nCameraCtrlResult == -15)) ||
				((retry_times >= 2) &&
						(nCameraCtrlResult == -1111 || nCameraCtrlResult == -1112 || nCameraCtrlResult == -1118 || nCameraCtrlResult == - 1120
								|| nCameraCtrlResult == -1122 || nCameraCtrlResult == - 1123 || nCameraCtrlResult == - 1124 ||
								nCameraCtrlResult == -1127 || nCameraCtrlResult == - 1128 || nCameraCtrlResult == - 1132
								|| nCameraCtrlResult == - 1133 || nCameraCtrlResult == - 1141 || nCameraCtrlResult == - 1142
								|| nCameraCtrlResult == - 1146)));


		sLog +=  "error: " + nCameraCtrlResult + "\r\n";
		if (nCameraCtrlResult!=0)
			ValtaBexApplication.MyLogErrRsp(sLog);

		return nCameraCtrlResult;

	}


    /**
     * Enables or disables all modules of one channel. With dev_user set, the form names that user
     * and is signed with a secret derived from dev_pass. Otherwise no user_id is sent and the
     * account key signs.
     */
    public int RequestEnableDeviceChannelModule(String did, int channel, boolean enable , String dev_user, String dev_pass ) {
        try {
            ValtaBexApplication.MyLog("e", "myu", "RequestEnableDeviceChannelModule " + did + " " + channel );
            String req_info = "";
            int retry = 3;
            int enErrCode;
            do {
                String urlString = this.getUserSysUrl() + "/camera_control/" + did + "/enable_channel_all_module";
                req_info += urlString;

                ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring " + urlString);

                HttpPost httpPost = new HttpPost(urlString);
                httpPost.addHeader("Cookie", "HttpOnly");

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                // One timestamp feeds both the form field and the signed string, so the two always
                // match. It is taken anew on each attempt, so every retry is signed afresh.
                Date now = new Date();

                nvps.add(new BasicNameValuePair("timestamp", Long.toString(now.getTime())));
                nvps.add(new BasicNameValuePair("channel", String.valueOf(channel)));
                if( enable == false ) {
                    nvps.add(new BasicNameValuePair("enable", "0"));
                }
                else {
                    nvps.add(new BasicNameValuePair("enable", "1"));
                }
                if (dev_user != null) {
                    nvps.add(new BasicNameValuePair("user_id", dev_user));
                }

                String signature = null;
                try {
					// device_id/enable/chid/timestamp
					String full_to_sign = did;
					if (enable == false) {
						full_to_sign += "0";
					} else {
						full_to_sign += "1";
					}

					// The parts are joined with no separator: did "ABC", enabled, channel 2 and
					// time 5000 give "ABC125000".
					full_to_sign += String.valueOf(channel);
					full_to_sign += Long.toString(now.getTime());
					String pass_secret = null;
					if (dev_user != null) {
						pass_secret = this.compute_pass_secret(dev_pass);
					}
					else {
						pass_secret = mSecretKey;
					}
                    signature = this._compute_signature(full_to_sign, pass_secret.getBytes());

                } catch (InvalidKeyException e) {
                    // A signing failure returns at once, with no retry and no error report.
                    return -13;
                } catch (NoSuchAlgorithmException e) {
					return -11;
                } catch (UnsupportedEncodingException e) {
					return -12;
                }
                nvps.add(new BasicNameValuePair("signature", signature));

                HttpEntity httpEntity = null;
                CloseableHttpResponse response = null;
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    // The form entity is read here, again for the log and once more when sent. A
                    // form entity built from a string can be read repeatedly.
                    req_info += "?" + EntityUtils.toString(entity) + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring entity " + urlString + " " + EntityUtils.toString(entity));

                    httpPost.setEntity(entity);

                    httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).
                            setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).
                            setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

                    try {
                        // One immediate resend on I/O failure. A second failure reaches the outer
                        // IOException catch as -14. ClientProtocolException is an IOException, so
                        // it is resent too.
                        response = mHttpClient.execute(httpPost);
                    } catch (IOException ioe) {
                        ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                        response = null;
                        response = mHttpClient.execute(httpPost);
                    }

                    // A non-200 reply is logged and counted as -10, the same retryable class as
                    // network errors.
                    if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                        enErrCode = -10;
                    } else {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";

                        JSONObject json = new JSONObject(JsonResult);
                        // A missing "result" field throws JSONException and becomes -15.
                        enErrCode = json.getInt("result");
                    }
                } catch (ClientProtocolException e) {
                    // This catch must stay ahead of the IOException one, since
                    // ClientProtocolException is its subclass.
                    enErrCode = -10;
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    enErrCode = -12;
                    e.printStackTrace();
                } catch (IOException e) {
                    enErrCode = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    enErrCode = -15;
                    e.printStackTrace();
                } finally {
                    close(httpEntity, httpPost, response);
                }

                // Every attempt's code is passed on before deciding whether to log in again or
                // retry.
                _ProcessResult(enErrCode);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule ret " + did + " " + channel + " " + enErrCode);
                // retry is 2 after the first attempt. -10, -14 and -15 keep looping while retry >=
                // 0, so up to four attempts. The listed server codes loop only while retry >= 2,
                // so two attempts. Any other code, 0 included, ends the loop.
                --retry;
                // session or credential problems: log in again and restart the retries on success
                if( enErrCode == -1113 || enErrCode == -1114 || enErrCode == -1116 || enErrCode == -1117 ) {
					try {
						// Pause before logging in again. An interruption is ignored.
						Thread.sleep(MY_RETRY_INTERVAL);
					}
					catch (Exception e) {
					}
                    int iRet = this.RequestLogin(mUserID, mUserPass, mCountry);
                    if (iRet == 0) {
                        // A value of 3 by itself keeps the loop going, so the attempt count starts
                        // over.
                        retry = 3;
                    }
                }
                // network and parse errors are retried longer than server errors
            } while( retry == 3
                    || retry >= 0 && ( enErrCode == -10 || enErrCode == -14 || enErrCode == -15 )
                    || retry >= 2 && ( enErrCode == -1111 || enErrCode == -1112 || enErrCode == -1118
                    || enErrCode == -1120 || enErrCode == -1122 || enErrCode == -1123 || enErrCode == -1124 || enErrCode == -1127 || enErrCode == -1128
                    || enErrCode == -1132 || enErrCode == -1133 || enErrCode == -1141 || enErrCode == -1142 || enErrCode == -1146 ) );

            // req_info holds every attempt's URL, form and reply. It is reported only when the
            // final code is not 0.
            String error_report = req_info + "error: " + enErrCode + "\r\n";
            if( 0 != enErrCode ) {
                ValtaBexApplication.MyLogErrRsp(error_report);
            }
            return enErrCode;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Switches the offline alarm of one module, always signed with the account key. The signed
     * order is did, module id, enable flag, timestamp: "ABC", 7, enabled and 5000 give
     * "ABC715000".
     */
    public int RequestSetOfflineAlarmSwitch(String did, long moduleID, boolean enable) {
        try {
            String req_info = "";

            int retry = 3;
            int enErrCode;
            do {
                String urlString = this.getUserSysUrl() + "/camera_control/" + did + "/enable_module_offline_alarm";

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + urlString + " " + did + " " + moduleID + " " + enable);

                HttpPost httpPost = new HttpPost(urlString);
                httpPost.addHeader("Cookie", "HttpOnly");

                req_info += urlString;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                Date now = new Date();

                nvps.add(new BasicNameValuePair("timestamp", Long.toString(now.getTime())));
                nvps.add(new BasicNameValuePair("module_id", Long.toString(moduleID)));
                if( enable == false ) {
                    nvps.add(new BasicNameValuePair("enable", "0"));
                }
                else {
                    nvps.add(new BasicNameValuePair("enable", "1"));
                }

                String signature = null;
                try {
                    String full_to_sign = did;
                    full_to_sign += Long.toString(moduleID);
                    if (enable == false) {
                        full_to_sign += "0";
                    } else {
                        full_to_sign += "1";
                    }
                    full_to_sign += Long.toString(now.getTime());

                    signature = this._compute_signature(full_to_sign, mSecretKey.getBytes());

                } catch (InvalidKeyException e) {
                    return -13;
                } catch (NoSuchAlgorithmException e) {
                    return -11;
                }
                nvps.add(new BasicNameValuePair("signature", signature));

                HttpEntity httpEntity = null;
                CloseableHttpResponse response = null;
                try {
                    UrlEncodedFormEntity Entity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    req_info += "?" + EntityUtils.toString(Entity) + "\r\n";

                    httpPost.setEntity(Entity);

                    httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).
                            setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).
                            setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

                    try {
                        response = mHttpClient.execute(httpPost);
                    } catch (IOException ioe) {
                        ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                        response = null;
                        response = mHttpClient.execute(httpPost);
                    }
                    if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                        enErrCode = -10;
                    } else {
                        httpEntity = response.getEntity();
                        String JsonResult = EntityUtils.toString(httpEntity);
                        req_info += JsonResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + "JsonResult " + JsonResult);

                        JSONObject json = new JSONObject(JsonResult);
                        enErrCode = json.getInt("result");
                    }
                } catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException is an IOException, so this catch has to stay
                    // ahead of the IOException one.
                    enErrCode = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    enErrCode = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    enErrCode = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    enErrCode = -15;
                    e.printStackTrace();
                }finally {
					close(httpEntity ,httpPost ,response);
				}
                _ProcessResult(enErrCode);
                // Same rule as RequestEnableDeviceChannelModule: up to four attempts for -10, -14
                // and -15, and two for the listed server codes.
                --retry;
                // session or credential problems: log in again and restart the retries on success
                if( enErrCode == -1113 || enErrCode == -1114 || enErrCode == -1116 || enErrCode == -1117 ) {
					try {
						Thread.sleep(MY_RETRY_INTERVAL);
					}
					catch (Exception e) {
					}
                    int iRet = this.RequestLogin(mUserID, mUserPass, mCountry);
                    if (iRet == 0) {
                        retry = 3;
                    }
                }
                // network and parse errors are retried longer than server errors
            } while( retry == 3
                    || retry >= 0 && ( enErrCode == -10 || enErrCode == -14 || enErrCode == -15 )
                    || retry >= 2 && ( enErrCode == -1111 || enErrCode == -1112 || enErrCode == -1118
                    || enErrCode == -1120 || enErrCode == -1122 || enErrCode == -1123 || enErrCode == -1124 || enErrCode == -1127 || enErrCode == -1128
                    || enErrCode == -1132 || enErrCode == -1133 || enErrCode == -1141 || enErrCode == -1142 || enErrCode == -1146 ) );

            String error_report = req_info + "error: " + enErrCode + "\r\n";
            if( 0 != enErrCode ) {
                ValtaBexApplication.MyLogErrRsp(error_report);
            }
            return enErrCode;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Sends the country and time zone for one device. A null tzone is left out of the form but is
     * still signed, as the text "null".
     */
    public int RequestSetDeviceCountAndTimeZone(String device_id, String country, Double tzone, int auto_tz) {
        // Each pass decrements this before the loop test, so a value of 3 at the test means a
        // re-login has just reset it.
        int retry_cnt = 3;
        String mlog = "";
        int result = 0;
        String signature;
        do {
            String urlstring = getUserSysUrl() + "/" + "camera_control/" + device_id + "/" + "set_dev_country_tzone";
            mlog = mlog + urlstring;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone urlstring " + urlstring + " " + country + " " + tzone + " " + auto_tz);
            HttpPost httpPost = new HttpPost(urlstring);
            httpPost.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            List<NameValuePair> pParams = new ArrayList<>();
            // A single Date feeds both the timestamp parameter and the signed text, so the two
            // always match.
            Date date = new Date();
            pParams.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            pParams.add(new BasicNameValuePair("country", country));
            pParams.add(new BasicNameValuePair("auto_tz", String.valueOf(auto_tz)));
            if (tzone != null) {
                pParams.add(new BasicNameValuePair("tzone", String.valueOf(tzone)));
            }
            try {
                // The signed text is device id, tzone, country and timestamp joined with no
                // separator, and auto_tz is not signed. For example, "D1", 8.0, "CN" and 1234 give
                // "D18.0CN1234".
                String sign_data = device_id + (tzone != null ? String.valueOf(tzone) : tzone) + country + Long.toString(date.getTime());
                signature = this.mSecretKey != null ? _compute_signature(sign_data, this.mSecretKey.getBytes()) : "";
            } catch (InvalidKeyException e) {
                // Key and algorithm failures return at once, with no retry and no error-log entry.
                return -13;
            } catch (NoSuchAlgorithmException e2) {
                return -11;
            }
            pParams.add(new BasicNameValuePair("signature", signature));
            // UnsupportedEncodingException and ClientProtocolException are IOException subclasses,
            // so their catch blocks must stay ahead of the IOException one.
            try {
                UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(pParams, "UTF-8");
                mlog = mlog + "?" + EntityUtils.toString(httpentity) + "\r\n";
                httpPost.setEntity(httpentity);
                httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                try {
                    // Any IOException, including a protocol error, gets one immediate second
                    // attempt. If that also fails, the exception falls through to the outer
                    // catches.
                    response = this.mHttpClient.execute(httpPost);
                } catch (IOException e5) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = this.mHttpClient.execute(httpPost);
                }
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String jsonString = EntityUtils.toString(entity);
                    mlog = mlog + jsonString + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + jsonString);
                    result = new JSONObject(jsonString).getInt("result");
                } else {
                    // Non-200 bodies are still read, so they reach the log and the connection is
                    // freed. The result is -10 whatever the body says.
                    entity = response.getEntity();
                    String jsonString2 = EntityUtils.toString(entity);
                    mlog = mlog + jsonString2 + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + jsonString2);
                    result = -10;
                }
            } catch (UnsupportedEncodingException e6) {
                e6.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e7) {
                e7.printStackTrace();
                result = -10;
            } catch (IOException e8) {
                e8.printStackTrace();
                result = -14;
            } catch (JSONException e9) {
                e9.printStackTrace();
                result = -15;
            } finally {
                // Runs on every pass, so each attempt releases its response before the next one
                // starts.
                close(entity, httpPost, response);
            }
            _ProcessResult(result);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone re " + result);
            // Starting from 3, network and parse codes (-10, -14, -15) pass the test at 2, 1 and
            // 0, giving four attempts. The listed server codes pass only at 2, giving two
            // attempts.
            retry_cnt--;
            // These codes trigger a re-login after a one-second pause. Each successful login
            // restores the full budget, and the loop then repeats regardless of the result.
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e10) {
                }
                if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry) == 0) {
                    retry_cnt = 3;
                }
            }
            // Retry after a fresh login, on network errors, and on the listed server errors while retries remain
        } while (retry_cnt == 3
                || retry_cnt >= 0 && (result == -10 || result == -14 || result == -15)
                || retry_cnt >= 2 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124 || result == -1127
                        || result == -1128 || result == -1132 || result == -1133 || result == -1141
                        || result == -1142 || result == -1146));
        // mlog holds the URL, form and reply of every attempt, and is written out only when the
        // final result is not 0.
        String mlog2 = mlog + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(mlog2);
        }
        return result;
    }

    /**
     * Fetches one page of alarm plans for an RF module into response_para, using the same retry
     * and re-login rules as the time-zone request.
     */
    public int RequestGetRFModuleAlarmPlan(String device_id, long module_id, int offset, AlarmPlanResponse response_para) {
        int result;
        int retry_cnt = 3;
        String mlog = "";
        do {
            String urlstring = getUserSysUrl() + "/" + "camera_control/" + device_id + "/" + "get_dev_alarm_plan?" + "module_id=" + module_id;
            String urlstring2 = urlstring + "&offset=" + offset;
            mlog = mlog + urlstring2;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " urlstring" + urlstring2);
            HttpGet httpGet = new HttpGet(urlstring2);
            httpGet.addHeader("Cookie", "HttpOnly");
            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                try {
                    response = this.mHttpClient.execute(httpGet);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = this.mHttpClient.execute(httpGet);
                }
                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String jsonResult = EntityUtils.toString(entity);
                    mlog = mlog + jsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " JsonResult" + jsonResult);
                    JSONObject jObj = new JSONObject(jsonResult);
                    result = jObj.getInt("result");
                    // response_para is filled only on result 0, and only after every plan row has
                    // parsed, so a bad row leaves it untouched.
                    if (result == 0) {
                        JSONArray jPlans = jObj.getJSONArray("plan_list");
                        List<AlarmPlan> AlarmPlanList = new ArrayList<>();
                        for (int i = 0; i < jPlans.length(); i++) {
                            JSONObject jPlan = jPlans.getJSONObject(i);
                            AlarmPlan row = new AlarmPlan();
                            row.setWeekDay(jPlan.getInt("weekDay"));
                            row.setTime(jPlan.getString("time"));
                            row.setOnOff(jPlan.getInt("onOff"));
                            row.setPlanState(jPlan.getInt("planState"));
                            row.setID(jPlan.getInt("id"));
                            // A missing or JSON-null module_id on a row becomes -1.
                            if (!jPlan.isNull("module_id")) {
                                row.module_id = jPlan.getLong("module_id");
                            } else {
                                row.module_id = -1L;
                            }
                            AlarmPlanList.add(row);
                        }
                        response_para.setDevice_id(jObj.getString("device_id"));
                        response_para.setModule_id(jObj.getLong("module_id"));
                        // opt returns null only for an absent key. An explicit JSON null here
                        // makes getInt throw, giving -15. total_number is read only together with
                        // offset.
                        if (jObj.opt("offset") != null) {
                            response_para.setOffset(jObj.getInt("offset"));
                            response_para.setTotal_number(jObj.getInt("total_number"));
                        }
                        response_para.setPlan_list(AlarmPlanList);
                    }
                } else {
                    entity = response.getEntity();
                    String jsonResult2 = EntityUtils.toString(entity);
                    mlog = mlog + jsonResult2 + "\r\n";
                    result = -10;
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e3) {
                e3.printStackTrace();
                result = -10;
            } catch (IOException e4) {
                e4.printStackTrace();
                result = -14;
            } catch (JSONException e22) {
                e22.printStackTrace();
                result = -15;
            } finally {
                close(entity, httpGet, response);
            }
            _ProcessResult(result);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan" + " re" + result);
            retry_cnt--;
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e5) {
                }
                if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry) == 0) {
                    retry_cnt = 3;
                }
            }
            // Retry after a fresh login, on network errors, and on the listed server errors while retries remain
        } while (retry_cnt == 3
                || retry_cnt >= 0 && (result == -10 || result == -14 || result == -15)
                || retry_cnt >= 2 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124 || result == -1127
                        || result == -1128 || result == -1132 || result == -1133 || result == -1141
                        || result == -1142 || result == -1146));
        String mlog2 = mlog + "error: " + result + "\r\n";
        if (result != 0) {
            ValtaBexApplication.MyLogErrRsp(mlog2);
        }
        return result;
    }


    /**
     * Sets one alarm plan on an RF module of a camera. Codes -10 to -15 are set locally, and
     * others come from the server's "result".
     */
    public int RequestSetRFModuleAlarmPlan(String cameraID, long module_id, AlarmPlan plan, int op_flag) {
        int result;
        final int retryTimes = 3;
        int retryTimesSoFar = 0;
        String log = "";
        do {
            String uri = getUserSysUrl() + "/camera_control/" + cameraID + "/set_dev_alarm_plan";
            log += uri;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleAlarmPlan " + uri);
            HttpPost httpRequest = new HttpPost(uri);
            httpRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> body = new ArrayList<NameValuePair>();
            // Created on every pass, so each retry sends a fresh timestamp and signature.
            Date date = new Date();
            body.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            body.add(new BasicNameValuePair("WeekDay", String.valueOf(plan.getWeekDay())));
            body.add(new BasicNameValuePair("Time", plan.getTime()));
            body.add(new BasicNameValuePair("OnOff", String.valueOf(plan.getOnOff())));
            body.add(new BasicNameValuePair("PlanState", String.valueOf(plan.getPlanState())));
            body.add(new BasicNameValuePair("op_flag", String.valueOf(op_flag)));
            body.add(new BasicNameValuePair("ID", String.valueOf(plan.getID())));
            body.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));

            String sign = "";
            try {
                // The values are joined without separators and in a different order from the form
                // fields, so cameraID "c1" with module_id 5 starts the string as "c15". The same
                // Date feeds the timestamp field, so the signed and sent timestamps are equal.
                sign = _compute_signature(cameraID+module_id+String.valueOf(plan.getID())+String.valueOf(plan.getWeekDay())
                                +plan.getTime()+String.valueOf(plan.getOnOff())+String.valueOf(plan.getPlanState())+String.valueOf(op_flag)
                                +Long.toString(date.getTime()),
                        mSecretKey.getBytes());
            } catch (java.security.InvalidKeyException e) {
                // Key or algorithm failures return at once, with no retry and no error-log entry.
                return -13;
            } catch (java.security.NoSuchAlgorithmException e) {
                return -11;
            }
            body.add(new BasicNameValuePair("signature", sign));

            CloseableHttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            try
            {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(body, "UTF-8");
                // The form entity is repeatable, so reading it for the log leaves it intact for
                // sending.
                log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpRequest.setEntity(formEntity);
                // Allows 30 s for reads, 10 s to connect and 30 s to lease a pooled connection,
                // applied to each send.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build();
                httpRequest.setConfig(requestConfig);

                // Any IOException, including ClientProtocolException, gets one immediate resend. A
                // second failure reaches the outer catches: -10 for a protocol error, -14
                // otherwise.
                try {
                    httpResponse = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch JsonResult " + strResult);
                    // A reply without an integer "result" throws JSONException and becomes -15.
                    JSONObject getResult = new JSONObject(strResult);result = getResult.getInt("result");
                }else
                {
                    // A non-200 status becomes -10, which is in the retried set. The body is read
                    // only for the log.
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + strResult);
                    result =  -10;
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
            finally
            {
                // Runs on every path. The entity and response are still null when execute threw.
                close(httpEntity, httpRequest, httpResponse);
            }

            _ProcessResult(result);
            // Counts the attempt just made, so the loop test sees 1 after the first try. Codes
            // -10, -14 and -15 repeat while the count is at most 3, for up to 4 attempts. The
            // listed server codes repeat only while it is below 2, for 2 attempts.
            retryTimesSoFar += 1;
            // authentication errors: log in again and restart the retry count on success
            if (result == -1113 || result == -1114 ||
                    result == -1116 || result == -1117) {
                try {
                    // An interrupted pause is ignored and the login still runs.
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                    ;
                }
                // Logs in with the stored credentials. If login fails the count is kept, and since
                // these codes match no repeat condition, the loop ends with this code.
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // A count of 0 always forces another pass, so each successful re-login grants
                    // a full new set of attempts.
                    retryTimesSoFar = 0;
                }
            }
        }
        // repeat after a re-login, on transport/parse errors, and on some server errors
        while (retryTimesSoFar == 0 ||
                (retryTimesSoFar <= retryTimes && (result == -10 || result == -14 || result == -15))  ||
                (retryTimesSoFar < retryTimes - 1 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124
                        || result == -1127 || result == -1128 || result == -1132
                        || result == -1133 || result == -1141 || result == -1142
                        || result == -1146)));

        // log gathers every attempt's URL, form and reply. It is reported only when the final
        // result is non-zero.
        String errStr = log + "error: " + result + "\r\n";
        if(result != 0)
            ValtaBexApplication.MyLogErrRsp(errStr);
        return result;
    }

    /**
     * Sets the jq_type and module_jq_other of an RF module, with the same retry and re-login rules
     * as the alarm-plan request.
     */
    public int RequestSetRFModuleJQType(String cameraID, long module_id, int jq_type, String module_jq_other) {
        int result;
        final int retryTimes = 3;
        int retryTimesSoFar = 0;
        String log = "";
        do {
            String uri = getUserSysUrl() + "/camera_control/" + cameraID + "/set_module_jq_type";
            log += uri;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType " + uri);
            HttpPost httpRequest = new HttpPost(uri);
            httpRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> body = new ArrayList<NameValuePair>();
            Date date = new Date();
            body.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
            body.add(new BasicNameValuePair("dev_id", String.valueOf(cameraID)));
            body.add(new BasicNameValuePair("jq_type", String.valueOf(jq_type)));
            body.add(new BasicNameValuePair("module_jq_other", module_jq_other));
            body.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));

            String sign = "";
            try {
                // String.valueOf puts the text "null" into the signed string when module_jq_other
                // is null.
                sign = _compute_signature(cameraID+module_id+String.valueOf(jq_type)+String.valueOf(module_jq_other)
                                +Long.toString(date.getTime()),
                        mSecretKey.getBytes());
            } catch (java.security.InvalidKeyException e) {
                return -13;
            } catch (java.security.NoSuchAlgorithmException e) {
                return -11;
            }
            body.add(new BasicNameValuePair("signature", sign));

            CloseableHttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            try
            {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(body, "UTF-8");
                log += "?" + EntityUtils.toString(formEntity) + "\r\n";
                httpRequest.setEntity(formEntity);
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    httpResponse = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    httpResponse = mHttpClient.execute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + strResult);
                    JSONObject getResult = new JSONObject(strResult);
                    result = getResult.getInt("result");
                }else
                {
                    httpEntity = httpResponse.getEntity();
                    String strResult = EntityUtils.toString(httpEntity);
                    log += strResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + strResult);
                    result =  -10;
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
            finally
            {
                close(httpEntity, httpRequest, httpResponse);
            }

            _ProcessResult(result);
            retryTimesSoFar += 1;
            // authentication errors: log in again and restart the retry count on success
            if (result == -1113 || result == -1114 ||
                    result == -1116 || result == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                    ;
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    // A count of 0 forces another pass even if the next result is an error.
                    retryTimesSoFar = 0;
                }
            }
        }
        // repeat after a re-login, on transport/parse errors, and on some server errors
        while (retryTimesSoFar == 0 ||
                (retryTimesSoFar <= retryTimes && (result == -10 || result == -14 || result == -15))  ||
                (retryTimesSoFar < retryTimes - 1 && (result == -1111 || result == -1112 || result == -1118 || result == -1120
                        || result == -1122 || result == -1123 || result == -1124
                        || result == -1127 || result == -1128 || result == -1132
                        || result == -1133 || result == -1141 || result == -1142
                        || result == -1146)));

        String errStr = log + "error: " + result + "\r\n";
        if(result != 0)
            ValtaBexApplication.MyLogErrRsp(errStr);
        return result;
    }


	/**
	 * Returns 0 on success or a negative error code. On result 0, the server's "status" string is
	 * appended to status. Concurrent calls for the same camera and module share one HTTP request.
	 */
	public int RequestGetRFModuleStatus(String cameraID,long module_id, List<String> status) {
		try {
			// Do GetRFModuleStatus API
			int retry = 3;
			int ret = 0;
			String urlpath = "";
			String jsonstring;
			do {
				String urlString = this.getUserSysUrl();
				String domain = "/camera_control/";
				String URL_GET_RF_MODULE_STATUS = "/get_module_status";
				urlString = urlString + domain + cameraID + URL_GET_RF_MODULE_STATUS
						+ "?" + "module_id=" + module_id;
				// urlpath gathers each attempt's URL and response body. It is written out only if
				// the final ret is nonzero.
				urlpath += urlString;
				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus urlstring" + urlString);

				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus check request "+cameraID+" "+module_id);
				boolean isAlreadyRequest = false;
				// The first caller for a cameraID and module_id pair owns the entry with count 0
				// and sends the request. Later callers only raise count and wait for its result.
				synchronized (listRequest2) {
					for (int i = 0 ;i < listRequest2.size() ; i++) {
						if (listRequest2.get(i).cameraID.equals(cameraID) &&
								listRequest2.get(i).module_id==module_id) {
							listRequest2.get(i).count++;
							isAlreadyRequest = true;
							break;
						}
					}
					if (!isAlreadyRequest) {
						GetRFModuleStatusRequest rfModuleStatusRequest = new GetRFModuleStatusRequest();
						rfModuleStatusRequest.cameraID = cameraID;
						rfModuleStatusRequest.module_id = module_id;
						rfModuleStatusRequest.status = -1;
						rfModuleStatusRequest.count = 0;
						listRequest2.add(rfModuleStatusRequest);

						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus add request " + cameraID+" "+module_id);
					}
				}
				ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus isAlreadyRequest "+cameraID+" "+module_id+" "+(isAlreadyRequest ? 1 : 0));
				if (isAlreadyRequest) {
					// the same request is already running: wait for its result
					ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleStatus duplicate request "+cameraID+" "+module_id);
					boolean isExceptionCompleted = false;
					String jsonResultTmp = "";
					int reTmp = -1;
					int responseStatusTmp = -1;
					// Polls every 100 ms until the owner marks the entry with status 0. A caller
					// that joins after the result is stored, but before removal, gets it on the
					// first check.
					while (!isExceptionCompleted) {
						int i;
						synchronized (listRequest2) {
							for (i = 0; i < listRequest2.size(); i++) {
								if (listRequest2.get(i).cameraID.equals(cameraID) &&
										listRequest2.get(i).module_id == module_id &&
										listRequest2.get(i).status == 0) {
									reTmp = listRequest2.get(i).result;
									jsonResultTmp = listRequest2.get(i).jsonResult;
									responseStatusTmp = listRequest2.get(i).responseStatus;
									isExceptionCompleted = true;
									break;
								}
							}
						}
						if (isExceptionCompleted)
							break;
						try {  // wait for the running request
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus duplicate request wait completed "+cameraID+" "+module_id+" "+(isExceptionCompleted ? 0 : -1));
					if (isExceptionCompleted) {
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus reTmp "+cameraID+" "+module_id+" "+reTmp);
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus jsonResultTmp "+cameraID+" "+module_id+" "+jsonResultTmp);
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus responseStatusTmp "+cameraID+" "+module_id+" "+responseStatusTmp);
						// This is the owner's code. A stored non-200 response keeps -10, and its
						// body is not parsed.
						ret = reTmp;
						//Do Response result
						if (HTTP_OK == responseStatusTmp) {
							try {
								JSONObject json = new JSONObject(jsonResultTmp);
								int result =  json.getInt("result");
								ret = result;
								if (result == 0) {
									status.add(json.getString("status"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ret = -15;
							}
						}
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus NO duplicate request " + cameraID+" "+module_id);
					HttpGet request = new HttpGet(urlString);
					request.addHeader("Cookie", "HttpOnly");
					CloseableHttpResponse response = null;
					HttpEntity entity = null;
					//Set API HTTP timeout:30sec
					RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME)//読み取りタイムアウト時間パラメータ
							.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)//接続タイムアウト時間パラメータ
							.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)//CoonectionManagerからConnectionのタイムアウト時間パラメータを設定します
							.build();  //タイムアウト値
					request.setConfig(requestConfig);
					try {
						// on an IOException the request is sent once more
						try {
							response = mHttpClient.execute(request);
						} catch (IOException e) {
							ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
							// A second IOException is not caught here and ends as -14 in the outer
							// handler.
							response = mHttpClient.execute(request);
						}
						ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
						if (HTTP_OK != response.getStatusLine().getStatusCode()) {
							ret = -10;
							entity = response.getEntity();
							jsonstring = EntityUtils.toString(entity);
							urlpath += jsonstring + "\r\n";
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult " + cameraID + " " + module_id + " " + jsonstring);
							synchronized (listRequest2) {
								for (int i = 0; i < listRequest2.size(); i++) {
									if (listRequest2.get(i).cameraID.equals(cameraID) &&
											listRequest2.get(i).module_id == module_id) {
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus update request result1 " + cameraID + " " + module_id);
										listRequest2.get(i).result = ret;
										listRequest2.get(i).jsonResult = jsonstring;
										// The real status code is stored so waiters can see it was
										// not 200 and skip JSON parsing.
										listRequest2.get(i).responseStatus = response.getStatusLine().getStatusCode();
										listRequest2.get(i).status = 0;  // response stored
										break;
									}
								}
							}
						} else {
							entity = response.getEntity();
							jsonstring = EntityUtils.toString(entity);
							urlpath += jsonstring + "\r\n";

							JSONObject json = new JSONObject(jsonstring);

							ret = json.getInt("result");
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult " + cameraID + " " + module_id + " " + jsonstring);

							// hand the result to the waiting duplicate requests
							synchronized (listRequest2) {
								for (int i = 0; i < listRequest2.size(); i++) {
									if (listRequest2.get(i).cameraID.equals(cameraID) &&
											listRequest2.get(i).module_id == module_id) {
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 " + cameraID + " " + module_id);
										listRequest2.get(i).result = ret;
										listRequest2.get(i).jsonResult = jsonstring;
										listRequest2.get(i).responseStatus = HTTP_OK;
										listRequest2.get(i).status = 0;  // response stored
										break;
									}
								}
							}
							// The status string is added only after the result has been published
							// to waiters.
							if (ret == 0) {
								status.add(json.getString("status"));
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
					} finally {
						close(entity, request, response);
					}
					synchronized (listRequest2) {
						for (int i = 0; i < listRequest2.size(); i++) {
							if (listRequest2.get(i).cameraID.equals(cameraID) &&
									listRequest2.get(i).module_id == module_id) {
								if (listRequest2.get(i).status != 0) {
									listRequest2.get(i).result = ret;
									listRequest2.get(i).responseStatus = -1;
									listRequest2.get(i).status = 0;
								}
								break;
							}
						}
					}
				}
				// Only the owner passes the code to _ProcessResult, so a shared response is
				// handled once, not once per waiter.
				if (!isAlreadyRequest)
					_ProcessResult(ret);
//remove request
				synchronized (listRequest2) {
					for (int i = 0; i < listRequest2.size(); i++) {
						if (listRequest2.get(i).cameraID.equals(cameraID) &&
								listRequest2.get(i).module_id == module_id) {
							if (isAlreadyRequest) {
								listRequest2.get(i).count--;
							}
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus count " + cameraID + " " + module_id+" "+ (isAlreadyRequest ? 1 : 0) +" "+listRequest2.get(i).count);
							// The owner never lowers count, so its entry stays while waiters
							// remain. The last waiter to reach 0 removes it, and a new call can
							// then own a fresh entry.
							if (listRequest2.get(i).count <= 0) {
								// no request is waiting any more
								listRequest2.remove(i);

								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus remove " + cameraID + " " + module_id +" "+(isAlreadyRequest ? 1 : 0));
							}
							break;
						}
					}
				}

				// リトライ
				retry--;
				// session errors: log in again and restart the retries
				if ((ret == -1113)
						|| (ret == -1114)
						|| (ret == -1116)
						|| (ret == -1117)) {
					// 1s待ち
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
					}

					// ログイン
					int login_ret = RequestLogin(mUserID, mUserPass, mCountry);
					// ログイン成功
					if (login_ret == 0) {
						// One pass always leaves retry at 2 or below, so setting it back to 3
						// forces another pass through the retry == 3 test.
						retry = 3;
					}
				}
			// リトライ判定
			} while ((retry == 3)
					|| ((retry >= 0) && ((ret == -10)
					|| (ret == -14)
					|| (ret == -15)))
					|| ((retry >= 2) && ((ret == -1111)
					|| (ret == -1112)
					|| (ret == -1118)
					|| (ret == -1120)
					|| (ret == -1122)
					|| (ret == -1123)
					|| (ret == -1124)
					|| (ret == -1127)
					|| (ret == -1128)
					|| (ret == -1132)
					|| (ret == -1133)
					|| (ret == -1141)
					|| (ret == -1142)
					|| (ret == -1146))));

			String log = urlpath + "error: " + ret + "\r\n";
			// ログ出力
			if (ret != 0) {
				ValtaBexApplication.MyLogErrRsp(log);
			}

			return ret;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

    public int RequestGetDeviceAssociateCamera(String s, List<String> list) {
        int i4ResultCode = 0;
        int i4RetryCnt = 0;

        String strLog = "";

        // Retry budget. Each pass decrements it, so after the first pass it is 2 and it only
        // returns to 3 after a successful re-login. Network and parse errors (-10, -14, -15) stop
        // once it reaches -1, which allows four attempts. The listed server codes need it to be at
        // least 2, which allows two attempts.
        i4RetryCnt = 3;
        do {
            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            String strJsonResult = "";
            JSONObject jsonObjectForFuture = null;

            String  urlString = getUserSysUrl() + "/camera_control/" + s + "/get_associate_camera";
            // The log accumulates across retries and is reported only if the final result is
            // non-zero.
            strLog += urlString;
            ValtaBexApplication.MyLog("mlog","myu","RequestGetDeviceAssociateCamera urlstring" + urlString);

            HttpGet httpGet = new HttpGet(urlString);
            httpGet.addHeader("Cookie", "HttpOnly");

            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                httpGet.setConfig(requestConfig);

                response = mHttpClient.execute(httpGet);

                if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestGetDeviceAssociateCamera JsonResult" + strJsonResult);
                    jsonObjectForFuture = new JSONObject(strJsonResult);
                    i4ResultCode = jsonObjectForFuture.getInt("result");
                    if (0 == i4ResultCode) {
                        JSONArray jArray = jsonObjectForFuture.getJSONArray("cameraID");
                        for(int i = 0; i < jArray.length(); i++){
                            // Appends to the caller's list without clearing it first, so the
                            // caller must pass an empty list.
                            list.add(jArray.getString(i));
                        }
                    }
                } else {
                    // A non-200 status counts as a network error and is retried. The body is read
                    // only for the error log.
                    i4ResultCode = -10;
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                i4ResultCode = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                i4ResultCode = -10;
            } catch (IOException e) {
                e.printStackTrace();
                i4ResultCode = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                i4ResultCode = -15;
            } finally {
                // Runs on every path, including parse failures, so that each attempt releases its
                // response.
                close(entity, httpGet, response);
            }

            _ProcessResult(i4ResultCode);

            ValtaBexApplication.MyLog("mlog","myu","RequestGetRFModuleAlarmPlan re" + i4ResultCode);
            -- i4RetryCnt;

            // These codes trigger a fresh login using the stored credentials. A successful login
            // resets the budget to 3, which forces another pass and restarts the retry allowance.
            if (i4ResultCode == -1113 || i4ResultCode == -1114 || i4ResultCode == -1116 || i4ResultCode == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                }catch(Exception e){
                }
                //Re-Login
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    i4RetryCnt = 3;
                }
            }
            // Retry after a successful re-login, on network errors, and once more on some server errors
        } while ( (i4RetryCnt == 3)
                || (i4RetryCnt >= 0 && (i4ResultCode == -10 || i4ResultCode == -14 || i4ResultCode == -15))
                || (i4RetryCnt >= 2 && (i4ResultCode == -1111 || i4ResultCode == -1112 || i4ResultCode == -1118 || i4ResultCode == -1120
                || i4ResultCode == -1122 || i4ResultCode == -1123 || i4ResultCode == -1124
                || i4ResultCode == -1127 || i4ResultCode == -1128
                || i4ResultCode == -1132 || i4ResultCode == -1133
                || i4ResultCode == -1141 || i4ResultCode == -1142
                || i4ResultCode == -1146))
        );
        strLog += "error: " + i4ResultCode + "\r\n";

        if (0 != i4ResultCode)
        	ValtaBexApplication.MyLogErrRsp(strLog);

        return i4ResultCode;    
    }

    /**
     * i == 0 deletes the association and any other value adds it. The result is the server's
     * "result" value or a local error code.
     */
    public int RequestCtrlDeviceAssociateCamera(String s, String s1, int i, String s2) {
        int i4ResultCode = 0;
        int i4RetryCnt = 0;

        String strLog = "";

        i4RetryCnt = 3;
        do {
            HttpEntity entity = null;
            CloseableHttpResponse response = null;
            String strJsonResult = "";
            JSONObject jsonObjectForFuture = null;

            String  urlString = getUserSysUrl() + "/camera_control/" + s + "/";
            ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera urlstring " + urlString);

            if (i == 0){
                urlString += "del_associate_camera";
            } else {
                urlString += "add_associate_camera";
            }
            strLog += urlString;
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Cookie", "HttpOnly");

            //Set HttpPost Parameter
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The timestamp is regenerated on every attempt, so each retry carries a new
            // signature.
            Date date = new Date();
            String timestamp = Long.toString(date.getTime());
            params.add(new BasicNameValuePair("timestamp", timestamp)); // timestamp
            params.add(new BasicNameValuePair("camera_id", s1)); // camera_id

            //Sign
            String signString = null;
            String key;
            // A delete is signed with the session secret. An add is signed with the
            // caller-supplied verify code, so s2 must be non-null when i != 0.
            if (i == 0)
            {
                key = mSecretKey;
            }
            else
            {
                key = s2; //verify code
            }
            try {
                // The signed message is the path segment, camera ID and timestamp concatenated
                // without separators, in this order.
                signString = _compute_signature(s + s1 + timestamp, key.getBytes());
            }catch(InvalidKeyException e){
                // Signing failures return at once. They skip the retry loop, _ProcessResult and
                // the error log.
                return -13;
            } catch(NoSuchAlgorithmException e){
                return -11;
            }
            //Set HttpPost Parameter
            params.add(new BasicNameValuePair("signature", signString)); // signString

            try {
                UrlEncodedFormEntity httpBody = new UrlEncodedFormEntity(params, "UTF-8");
                // Records the encoded form body in the log before it is attached to the request.
                strLog += "?" + EntityUtils.toString(httpBody) + "\r\n";
                httpPost.setEntity(httpBody);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
                httpPost.setConfig(requestConfig);

                response = mHttpClient.execute(httpPost);

                if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera JsonResult " + strJsonResult);
                    jsonObjectForFuture = new JSONObject(strJsonResult);
                    i4ResultCode = jsonObjectForFuture.getInt("result");

                } else {
                    i4ResultCode = -10;
                    entity = response.getEntity();
                    strJsonResult = EntityUtils.toString(entity);
                    strLog += strJsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog","myu","RequestCtrlDeviceAssociateCamera JsonResult " + strJsonResult);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                i4ResultCode = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                i4ResultCode = -10;
            } catch (IOException e) {
                e.printStackTrace();
                i4ResultCode = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                i4ResultCode = -15;
            } finally {
                close(entity, httpPost, response);
            }

            _ProcessResult(i4ResultCode);

            -- i4RetryCnt;

            // Same re-login handling as RequestGetDeviceAssociateCamera, and the loop condition
            // below matches it.
            if (i4ResultCode == -1113 || i4ResultCode == -1114 || i4ResultCode == -1116 || i4ResultCode == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                }catch(Exception e){
                }
                //Re-Login
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    i4RetryCnt = 3;
                }
            }
            // Retry after a successful re-login, on network errors, and once more on some server errors
        } while ( (i4RetryCnt == 3)
                || (i4RetryCnt >= 0 && (i4ResultCode == -10 || i4ResultCode == -14 || i4ResultCode == -15))
                || (i4RetryCnt >= 2 && (i4ResultCode == -1111 || i4ResultCode == -1112 || i4ResultCode == -1118 || i4ResultCode == -1120
                || i4ResultCode == -1122 || i4ResultCode == -1123 || i4ResultCode == -1124
                || i4ResultCode == -1127 || i4ResultCode == -1128
                || i4ResultCode == -1132 || i4ResultCode == -1133
                || i4ResultCode == -1141 || i4ResultCode == -1142
                || i4ResultCode == -1146))
        );

        strLog += "error: " + i4ResultCode + "\r\n";
        if (0 != i4ResultCode)
        	ValtaBexApplication.MyLogErrRsp(strLog);

        return i4ResultCode;  
    }



	/**
	 * Sets module alarm delay.
	 * @param cameraId Camera id
	 * @param requestModuleId module id
	 * @param enable enable-delay flag
	 * @param delayTime delay time
	 * @return 0 on success, otherwise an error code.
	 */
	public int RequestSetAlarmDelay(String cameraId, long requestModuleId, int enable, int delayTime) {
		// When the flag is 1 no request is sent and 0 is reported as success.
		if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) return 0;
		
		String logString = "";
		int ret = -10;
		// The retry budget is decremented after every attempt. Transport or parse errors (-10,
		// -14, -15) get up to 4 attempts; the server codes listed below get 2.
		int myTryNumber = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/" + cameraId
				+ "/set_alarm_delay";
			logString += urlstring;
			
		    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay urlstring "+urlstring);
			HttpPost httpPost = new HttpPost(urlstring);
			httpPost.addHeader("Cookie", "HttpOnly");

			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The timestamp is read once so the form field and the signed string carry the same
			// value.
			Date date = new Date();
			nvps.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			nvps.add(new BasicNameValuePair("module_id", String.valueOf(requestModuleId)));
			nvps.add(new BasicNameValuePair("enable", String.valueOf(enable)));
			nvps.add(new BasicNameValuePair("delay_time", String.valueOf(delayTime)));
			// The signed string joins the fields without separators in this order: cameraId,
			// module id, enable, delay, timestamp. For example "c1", 5, 1, 30 and 1000 give
			// "c151301000". Changing the order or the values changes the signature.
			String temp = cameraId +
					String.valueOf(requestModuleId) + String.valueOf(enable)
					+ String.valueOf(delayTime) + Long.toString(date.getTime());
			String signature = "";
			try {
				// mSecretKey must be non-null, since a null key throws here instead of returning
				// an error code. Key errors return at once, without retrying or logging.
				signature = _compute_signature(temp, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			nvps.add(new BasicNameValuePair("signature", signature));
			try {
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
						nvps, "UTF-8");
				// The form entity is repeatable, so reading it for the log leaves it intact for
				// sending.
				logString += "?"+EntityUtils.toString(entityRequest)+"\r\n";
				httpPost.setEntity(entityRequest);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				// A failed execute is resent once right away. A second failure lands in the
				// IOException handler as -14.
				try {
					response = mHttpClient.execute(httpPost);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(httpPost);
				}
				if (HTTP_OK == response.getStatusLine()
						.getStatusCode()) {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					logString += result + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay JsonResult "+result);
					JSONObject jsonResponse = new JSONObject(result);
					ret = jsonResponse.getInt("result");
				} else {
					entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					logString += result + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetAlarmDelay JsonResult "+result);
					ret = -10;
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
			} finally {
				// This runs on every path, so each attempt releases its response before the next
				// one starts.
				close(entity, httpPost, response);
			}

			_ProcessResult(ret);
			myTryNumber--;

			// token problems: log in again and restart the retry count on success
			if (ret == -1113 ||
					ret == -1114 ||
					ret == -1116 ||
					ret == -1117) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {

				}
				// A successful re-login restores the full budget, and myTryNumber == 3 then forces
				// another attempt. Token errors keep retrying as long as login keeps succeeding.
				int error = RequestLogin(mUserID, mUserPass, mCountry);
				if( error == 0 ){
					myTryNumber = 3;
				}
			}

			// The empty branch means retry. Any other combination ends the loop, and so does ret
			// == 0 through the while test.
			if((myTryNumber == 3) ||
					(  (myTryNumber >= 0)
							&&( (ret == -15)
							|| (ret == -10)
							|| (ret == -14)
					)   ) ||
					(  (myTryNumber >= 2)
							&&( (ret == -1111)
							|| (ret == -1112)
							|| (ret == -1118)
							|| (ret == -1120)
							|| (ret == -1122)
							|| (ret == -1123)
							|| (ret == -1124)
							|| (ret == -1127)
							|| (ret == -1128)
							|| (ret == -1132)
							|| (ret == -1133)
							|| (ret == -1141)
							|| (ret == -1142)
							|| (ret == -1146)
					)   )){

			}else{
				break;
			}
		}while((ret != 0));

		logString += "error: "+ret+"\r\n";
		// The log collects URLs and responses from every attempt but is written only when the
		// final result is an error.
		if(ret != 0)ValtaBexApplication.MyLogErrRsp(logString);
		return ret;
	}

	/**
	 * Get module alarm delay.
	 * @param cameraId Camera id
	 * @param requestModuleId module id
	 * @param sensorAlarmList sensor alarm list
	 * @return 0 on success, otherwise an error code.
	 */
	public int RequestGetAlarmDelay(String cameraId, long requestModuleId, List<SensorAlarmDelay> sensorAlarmList) {
		// When disabled, 0 is returned and sensorAlarmList is left unchanged.
		if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) return 0;
		String logString = "";
		int ret = -10;
		int myTryNumber = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/" + cameraId
					+ "/get_alarm_delay";
				// This GET carries only module_id, with no timestamp or signature.
				urlstring += "?module_id="+requestModuleId;
			    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay urlstring"+urlstring);
			    logString += urlstring;
				HttpGet httpPost = new HttpGet(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");
				CloseableHttpResponse response = null;
				HttpEntity entity = null;

				try {
					httpPost.setConfig(RequestConfig.custom()
							.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
							.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
							.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
					// Unlike the set call, there is no immediate resend here, so an IOException
					// goes straight to -14 and the outer loop.
					response = mHttpClient.execute(httpPost);
					if (HTTP_OK == response.getStatusLine()
							.getStatusCode()) {
						entity = response.getEntity();
						String result = EntityUtils.toString(entity);
						logString += result+"\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay JsonResult "+result);
						JSONObject jsonRsp = new JSONObject(result);
						ret = jsonRsp.getInt("result");
						// An entry is added only on result 0, which also ends the loop, so at most
						// one entry is appended per call. The caller must pass a non-null list.
						if (ret == 0) {
							SensorAlarmDelay sensorResp = new SensorAlarmDelay();
							sensorResp.setDevice_id(jsonRsp.getString("device_id"));
							sensorResp.setModule_id(jsonRsp.getLong("module_id"));
							sensorResp.setEnable_delay(jsonRsp.getInt("enable_delay"));
							sensorResp.setDelay_time(jsonRsp.getInt("delay_time"));
							sensorAlarmList.add(sensorResp);
						}
					} else {
						entity = response.getEntity();
						String result = EntityUtils.toString(entity);
						logString += result+"\r\n";
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmDelay JsonResult "+result);
						ret = -10;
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
				}
				catch (JSONException e) {
					e.printStackTrace();
					ret = -15;
				} finally {
					close(entity, httpPost, response);
				}

				_ProcessResult(ret);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re"+ret);
				myTryNumber--;
				// token problems: log in again and restart the retry count on success
				if (ret == -1113 ||
						ret == -1114 ||
						ret == -1116 ||
						ret == -1117) {
					try {
						Thread.sleep(MY_RETRY_INTERVAL);
					} catch (Exception e) {

					}
					int error = RequestLogin(mUserID, mUserPass, mCountry);
					if( error == 0 ){
						myTryNumber = 3;
					}
				}
				if((myTryNumber == 3) ||
						(  (myTryNumber >= 0)
								&&( (ret == -15)
								|| (ret == -10)
								|| (ret == -14)
						)   ) ||
						(  (myTryNumber >= 2)
								&&( (ret == -1111)
								|| (ret == -1112)
								|| (ret == -1118)
								|| (ret == -1120)
								|| (ret == -1122)
								|| (ret == -1123)
								|| (ret == -1124)
								|| (ret == -1127)
								|| (ret == -1128)
								|| (ret == -1132)
								|| (ret == -1133)
								|| (ret == -1141)
								|| (ret == -1142)
								|| (ret == -1146)
						)   )){

				}else{
					break;
				}
		}while((ret != 0));
		logString += "error: "+ret+"\r\n";
		if(ret != 0)ValtaBexApplication.MyLogErrRsp(logString);
		return ret;
	}


    /**
     * 提交传感器动作.
     */
    public int RequestSetSensorAction(String devID, long modID, String sensorActions) {
        // When this flag is 1, the call reports success (0) without contacting the server.
        if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
            return 0;

        String log = "";
        int rc = 0;
        int retries = 3;
        // The log accumulates every attempt's URL and reply, and is reported only if the final rc
        // is nonzero.
        do {
            String url = getUserSysUrl() + "/camera_control/" + devID + "/set_sensor_action";
            log += url;

            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetSensorAction  " + modID + " " + sensorActions);

            HttpPost reqRequest = new HttpPost(url);
            reqRequest.addHeader("Cookie", "HttpOnly");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            // One Date feeds both the timestamp field and the signed string, so the two carry the
            // same millisecond value.
            Date dt = new Date();

            nvps.add(new BasicNameValuePair("timestamp", Long.toString(dt.getTime())));

            String strModID = String.valueOf(modID);
            nvps.add(new BasicNameValuePair("module_id", strModID));

            nvps.add(new BasicNameValuePair("action", sensorActions));

            String sString = "";
            String signature = "";
            try {
                // The fields are joined with no separator: devID "cam1", modID 7, action "on" and
                // time 1000 give "cam17on1000".
                sString = devID + modID + sensorActions+ Long.toString(dt.getTime());
                // Without a secret key, the signature field is sent empty.
                signature = mSecretKey == null ? "" : _compute_signature(sString, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // Key and algorithm failures return at once, with no retry and no error log.
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            nvps.add(new BasicNameValuePair("signature", signature));

            CloseableHttpResponse response = null;
            HttpEntity respEntity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                // The form entity is repeatable, so reading it for the log leaves the body intact
                // for sending.
                String s = EntityUtils.toString(entity);
                log += "?" + s + "\r\n";
                reqRequest.setEntity(entity);
                reqRequest.setConfig(RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build());

                // One immediate re-send on an I/O error. A second failure reaches the outer catch
                // as -14 and then the outer retry.
                try {
                    response = mHttpClient.execute(reqRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(reqRequest);
                }

                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    respEntity = response.getEntity();
                    String JsonResult = EntityUtils.toString(respEntity);
                    log += JsonResult + "\r\n";
                    JSONObject resultObject = new JSONObject(JsonResult);
                    rc = resultObject.getInt("result");
                } else {
                    respEntity = response.getEntity();
                    String JsonResult = EntityUtils.toString(respEntity);
                    log += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                    // A non-200 status is treated as -10, so it is retried like a network error.
                    rc = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rc = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                rc = -10;
            } catch (IOException e) {
                e.printStackTrace();
                rc = -14;
            } catch (JSONException e) {
                e.printStackTrace();
                rc = -15;
            } finally {
               // Releases the entity and response before the next attempt or return.
               close(respEntity, reqRequest, response);
            }
            _ProcessResult(rc);
            // The first attempt takes retries from 3 to 2. Codes -10, -14 and -15 continue while
            // retries >= 0, allowing up to four attempts. The listed server codes need retries >=
            // 2, so they get only one retry. Any other code ends the loop.
            retries--;
            // For these session codes, wait 1 s and log in again. A successful login resets
            // retries to 3, which by itself keeps the loop going, so the request repeats as long
            // as these codes return and login succeeds.
            if (rc == -1113 || rc == -1114 ||
                    rc == -1116 || rc == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    retries = 3;
                }
            }
        } while (retries == 3 || (retries >= 0 && (
                rc == -10 || rc == -14 || rc == -15)
        ) || (retries >= 2 &&
                (
                        rc == -1111 || rc == -1112 || rc == -1118 ||
                                rc == -1120 || rc == -1122 ||
                                rc == -1123 || rc == -1124 ||
                                rc == -1127 || rc == -1128 ||
                                rc == -1132 || rc == -1133 ||
                                rc == -1141 || rc == -1142 ||
                                rc == -1146
                )
        ));

        String _log_ = log + "error: " + rc + "\r\n";
        if (rc != 0) {
            ValtaBexApplication.MyLogErrRsp(_log_);
        }

        return rc;
    }

    /**
     * 获取传感器动作.
     */
    public int RequestGetSensorAction(String devID, long modID, List<SensorAction> sensorActions) {
        // When this flag is 1, this returns 0 without touching the caller's list.
        if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
            return 0;

        String log = "";
        int rc = 0;
        int retries = 3;
        do {
            String url = getUserSysUrl() + "/camera_control/" + devID + "/get_sensor_action";

            String urlstring = url + "?module_id=" + modID;
            log += urlstring;

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction urlstring " + urlstring + " " + devID + " " + modID);

            HttpGet httpget = new HttpGet(urlstring);
            httpget.addHeader("Cookie", "HttpOnly");

            CloseableHttpResponse response = null;
            HttpEntity entity = null;
            try {
                httpget.setConfig(RequestConfig.custom()
                        .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
                        .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
                        .build());
                // There is no immediate re-send here. An I/O error becomes -14 and goes through
                // the outer loop.
                response = mHttpClient.execute(httpget);

                if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                    entity = response.getEntity();
                    String resultJson = EntityUtils.toString(entity);
                    log += resultJson + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction JsonResult " + resultJson);
                    JSONObject resultObject = new JSONObject(resultJson);
                    rc = resultObject.getInt("result");
                    // Append only on result 0. The caller's list is not cleared, and success ends
                    // the loop, so a call adds at most one entry.
                    if (rc == 0) {
                        SensorAction sensorAction = new SensorAction();
                        sensorAction.setDevice_id(resultObject.getString("device_id"));
                        sensorAction.setModule_id(resultObject.getLong("module_id"));
                        sensorAction.setAction(resultObject.getString("action"));
                        sensorActions.add(sensorAction);
                    }
                } else {
                    entity = response.getEntity();
                    String resultJson = EntityUtils.toString(entity);
                    log += resultJson + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAction JsonResult " + resultJson);
                    rc = -10;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rc = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                rc = -10;
            } catch (IOException e) {
                e.printStackTrace();
                rc = -14;
            } catch (JSONException e) {
                rc = -15;
                e.printStackTrace();
            } finally {
                close(entity, httpget, response);
            }
            _ProcessResult(rc);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re" + rc);
            retries--;
            // Same session handling as the set call: a successful re-login resets retries to 3 and
            // repeats the request.
            if (rc == -1113 || rc == -1114 ||
                    rc == -1116 || rc == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }
                if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
                    retries = 3;
                }
            }
        } while (retries == 3 || (retries >= 0 && (
                rc == -10 || rc == -14 || rc == -15)
        ) || (retries >= 2 &&
                (
                        rc == -1111 || rc == -1112 || rc == -1118 ||
                                rc == -1120 || rc == -1122 ||
                                rc == -1123 || rc == -1124 ||
                                rc == -1127 || rc == -1128 ||
                                rc == -1132 || rc == -1133 ||
                                rc == -1141 || rc == -1142 ||
                                rc == -1146
                )
        ));

        String _log_ = log + "error: " + rc + "\r\n";
        if (rc != 0) {
            ValtaBexApplication.MyLogErrRsp(_log_);
        }

        return rc;
    }

	/**
	 * Adds one RFModuleInfo to cameraModuleInfo, only when the server returns result 0.
	 */
	public int RequestGetSensorAllConfigure(String DeviceID,long module_id,List<RFModuleInfo>  cameraModuleInfo){
		int result = -1;
		
		// Counts attempts down from 3. The loop condition below reads this value, so changing the
		// start value changes every retry limit.
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			urlstring = getUserSysUrl() + "/camera_control/" + DeviceID
					+ "/get_module_all_configure";

			urlstring += "?module_id=" + module_id;

			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetSensorAllConfigure urlstring "
					+ urlstring);

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);

				// A non-HTTP-200 reply is treated like a protocol error (-10), so it is retried.
				// The body is still read so it can be logged before close.
				if (httpResponse.getStatusLine().getStatusCode() != HTTP_OK) {
					result = -10;
					
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestGetSensorAllConfigure JsonResult " + strResult);
					

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestGetSensorAllConfigure JsonResult " + strResult);

					JSONObject jObject = new JSONObject(strResult);
					// A missing "result" key throws JSONException, which gives -15 and a retry.
					result = jObject.getInt("result");

					if (0 == result) {

						RFModuleInfo Temp=new RFModuleInfo();
						// These keys are required. Any missing one aborts with -15 before the
						// module is added.
						Temp.setAlarmVoice(jObject.getInt("alarmVoice"));
						Temp.setChannel(jObject.getInt("channel"));
						Temp.setEmail(jObject.getInt("email"));
						Temp.setEnable(jObject.getInt("enable"));
						Temp.setID(jObject.getInt("id"));
						Temp.setOnOff(jObject.getInt("onOff"));
						Temp.setRecord(jObject.getInt("record"));
						Temp.setCategory(jObject.getInt("type"));
						Temp.setModel(jObject.getString("model"));
						
						// ptztrack, delay and plan are optional. When absent, the matching setter
						// is not called.
						if (null != jObject.opt("ptztrack")){
							RFModuleInfo.PTZTrack temp=new RFModuleInfo.PTZTrack();
						temp.setEnable(jObject.getJSONObject("ptztrack").getInt("enable"));
						temp.setX(jObject.getJSONObject("ptztrack").getInt("x"));
						
						temp.setY(jObject.getJSONObject("ptztrack").getInt("y"));
						Temp.setPtztrack(temp);
						}
						if (null != jObject.opt("delay")){
								Temp.setDelay(jObject.getInt("delay"));
						}
						if (null != jObject.opt("plan")){
							Temp.setPlan(jObject.getInt("plan"));
							
						}
						cameraModuleInfo.add(Temp);
				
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
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					// Waits 1 s before logging in again. An interrupt only cuts the wait short.
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					// The reset to 3 forces another pass through the while condition, even though
					// the session codes are not in its retry lists.
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));

		return result;

	
		
	}
	
	/**
	 * A module_id of -1 means no module filter. Null time_from, time_to or request_type are left
	 * out of the query.
	 */
	public int RequestQueryDeviceOperationLog(String device_id, final long module_id,final Date time_from,final Date time_to,
			final Integer request_type,List<DeviceOperationLog> operation_logList) {
		int result = -1;
		// Collects the URL and response bodies of every attempt. It is reported only if the final
		// result is not 0.
		String log="";
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			

			urlstring = getUserSysUrl() + "/camera_control/get_device_op_log";
			if (module_id != -1) {
				urlstring += "?module_id=" + module_id;
			}
			else {
				// This placeholder starts the query string, so every later parameter can begin
				// with '&'.
				urlstring += "?t";
			}
			if (time_from != null) {
				// Sent as whole seconds: 1,700,000,000,123 ms becomes 1700000000.
				urlstring += "&time_from=" + time_from.getTime() / 1000L;
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog from"+time_from.toLocaleString());
			}
			if (time_to != null) {
				urlstring += "&time_to=" + time_to.getTime() / 1000L;
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog to"+time_to.toLocaleString());
			}
			if (request_type != null) {
				urlstring += "&request_type=" + request_type;
			}
			urlstring += "&device_id=" + device_id;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceOperationLog urlstring "
					+ urlstring);
			log+=urlstring;

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);
				

				if (httpResponse.getStatusLine().getStatusCode() != HTTP_OK) {
					result = -10;
					
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					log+=strResult+"\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestQueryDeviceOperationLog JsonResult " + strResult);
					

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					log+=strResult+"\r\n";
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestQueryDeviceOperationLog JsonResult " + strResult);

					JSONObject jObject = new JSONObject(strResult);
					result = jObject.getInt("result");
					

					if (0 == result) {
						
						JSONArray LocalArray=jObject.getJSONArray("log_list");
						for(int i=0;i<LocalArray.length();i++){
							JSONObject LocalObject = LocalArray.getJSONObject(i);
							
							DeviceOperationLog Temp=new DeviceOperationLog();
							Temp.setId(LocalObject.getLong("id"));
							Temp.setDevice_id(LocalObject.getString("device_id"));
							Temp.setModule_id(LocalObject.getLong("module_id"));
							// new Date takes the value as milliseconds since the epoch.
							Temp.setOp_complete_time(new Date(LocalObject.getLong("op_complete_time")));
							Temp.setOp_recv_time(new Date(LocalObject.getLong("op_recv_time")));
							Temp.setOp_request_type(LocalObject.getInt("op_request_type"));
							Temp.setOp_request_detail(LocalObject.getString("op_request_detail"));
							Temp.setOp_source_type(LocalObject.getInt("op_source_type"));
							Temp.setOp_source_detail(LocalObject.getString("op_source_detail"));
							Temp.setOp_result(LocalObject.getInt("op_result"));
							Temp.setOp_result_detail(LocalObject.getString("op_result_detail"));
							// Entries are appended one by one. If a later entry throws, those
							// already added stay in the list.
							operation_logList.add(Temp);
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
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));
		
		log+="error: "+result+"\r\n";
		if (result!=0){
		ValtaBexApplication.MyLogErrRsp(log);
		}

		return result;

	
		
	}
	/**
	 * On success adds exactly one string, the "pin" value, to pin.
	 */
	public int RequestGetDisarmPin(String DeviceID,List<String>  pin){
		int result = -1;
		
		int tryTimes = 3;
		do {
			HttpEntity entity = null;

			String urlstring;

			urlstring = getUserSysUrl() + "/camera_control/" + DeviceID
					+ "/get_disarm_pin";

			HttpGet httpGet = new HttpGet(urlstring);
			httpGet.addHeader("Cookie", "HttpOnly");

			
			CloseableHttpResponse httpResponse = null;

			try {

				RequestConfig defaultRequestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
				httpGet.setConfig(defaultRequestConfig);
				httpResponse = mHttpClient.execute(httpGet);
				

				if (httpResponse.getStatusLine().getStatusCode() != HTTP_OK) {
					result = -10;
					
					entity = httpResponse.getEntity();
					// The body is read and discarded so the entity is fully used before close.
					EntityUtils.toString(entity);
				

				} else {
					entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity);
					JSONObject jObject = new JSONObject(strResult);
					result = jObject.getInt("result");
					

					if (0 == result) {
						// A result of 0 without a "pin" key gives -15, which is retried.
						pin.add(jObject.getString("pin"));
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
				close(entity,httpGet,httpResponse);
			}
			
			_ProcessResult(result);

			tryTimes--;

			// the session is no longer valid: log in again with the stored credentials
			if ((result == -1113)
					|| (result == -1114)
					|| (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {
				}

				if (this.RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					tryTimes = 3; // retry other request
				}

			}

		} while ((tryTimes == 3)
				|| ((tryTimes >= 0)
						&& ((result == -10)
								|| (result == -14) || (result == -15)))
				|| ((tryTimes >= 2)
						&& ((result == -1111)
								|| (result == -1112)
								|| (result == -1118)
								|| (result == -1120)
								|| (result == -1122)
								|| (result == -1123)
								|| (result == -1124)
								|| (result == -1127)
								|| (result == -1128)
								|| (result == -1132)
								|| (result == -1133)
								|| (result == -1141)
								|| (result == -1142) || (result == -1146))));

		return result;

	
		
	}


	

	/**
	 * Sends a new disarm PIN to camera camuid. Returns the server's "result" (0 on success) or a
	 * negative local code.
	 */
	public int RequestSetDisarmPin(String camuid, String disarmPin) {
		String urlString = null;
		String requestLog = "";
		HttpPost httpPost = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		
		do {
			urlString = getUserSysUrl() + "/camera_control/" + camuid + "/set_disarm_pin";
			requestLog += urlString;
			httpPost = new HttpPost(urlString);
			httpPost.addHeader("Cookie", "HttpOnly");
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// One Date feeds both the timestamp field and the signature, so the two always match.
			Date date = new Date();
			pairs.add(new BasicNameValuePair("timestamp", Long.toString(date.getTime())));
			pairs.add(new BasicNameValuePair("pin", disarmPin));
			String signature = "";
			// The signature covers camuid + pin + timestamp. Signing failures return -13 or -11 at
			// once, with no retry and no error log.
			try {
				signature = _compute_signature(camuid + disarmPin
						+ Long.toString(date.getTime()), (mSecretKey).getBytes());
			}catch(InvalidKeyException ex) {
				return -13;
			}catch(NoSuchAlgorithmException ex) {
				return -11;
			}
			pairs.add(new BasicNameValuePair("signature", signature));
			
			entity = null;
			httpResponse = null;
			try {
				UrlEncodedFormEntity ct = new UrlEncodedFormEntity(pairs, "UTF-8");
				// the pin is left out of the log
				requestLog += "?timestamp=" + Long.toString(date.getTime()) + "\r\n";
				httpPost.setEntity(ct);
				// Socket 30 s, connect 10 s, waiting for a pooled connection 30 s.
				httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				// An IOException, ClientProtocolException included, gets one immediate second
				// attempt. If that attempt also fails, its exception goes to the outer catches.
				try {
					httpResponse = mHttpClient.execute(httpPost);
				}catch(IOException ex) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.execute(httpPost);
				}
				// Any status other than 200 becomes -10, which the loop retries. The body is kept
				// only for the log.
				if(HTTP_OK != httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("e", "myu", "JsonResult " + jsonResult);
					result = -10;
				}else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					JSONObject jsonObj = new JSONObject(jsonResult);
					// A 200 body without an integer "result" throws JSONException and becomes -15.
					result = jsonObj.getInt("result");
				}
			}catch(UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			}catch(ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			}catch(IOException e) {
				e.printStackTrace();
				result = -14;
			}catch(JSONException ex) {
				ex.printStackTrace();
				result = -15;
			}finally {
				// Runs on every path, so entity and httpResponse may still be null here.
				close(entity, httpPost, httpResponse);
			}
			_ProcessResult(result);
			// After this decrement, a 3 can only come from a successful re-login below, which
			// forces another pass. -10, -14 and -15 repeat while tryCount >= 0, so a call makes at
			// most 4 passes. The listed server codes repeat only while tryCount >= 2, so they get
			// one repeat. Any other code, 0 included, ends the loop.
			tryCount--;
			// session errors: log in again and restart the retries
            if((result == -1113) || (result == -1114) || (result == -1116) || (result == -1117)) {
            	// A failed login leaves the decremented count in place. A successful one restarts
            	// the full count.
            	try{ Thread.sleep(MY_RETRY_INTERVAL); }catch(Exception ex){}
            	int ret = RequestLogin(mUserID, mUserPass, mCountry);
            	if(0 == ret)
            		tryCount = 3;
            }
		}while((3 == tryCount) || ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result))) ||
				((tryCount >= 2) && ((-1111 == result) || (-1112 == result) || (-1118 == result) || (-1120 == result)|| (-1122 == result)|| (-1123 == result) || (-1124 == result) || (-1127 == result) || (-1128 == result)|| (-1132 == result)|| (-1133 == result) || (-1141 == result) || (-1142 == result)|| (-1146 == result) ) ) );
		
		// requestLog gathers every pass and is written only when the final result is non-zero.
		requestLog += "error: " + result + "\r\n";
		if(0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

	/**
	 * Reads external storage state of camera camuid. On success, appends one entry to
	 * dev_external_store.
	 */
	public int RequestGetExtStorage(String camuid, List<DevExternalStorageResult> dev_external_store) {
		String urlString = null;
		String requestLog = "";
		HttpGet httpGet = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		
		do {
			urlString = getUserSysUrl() + "/camera_control/" + camuid + "/get_dev_external_storage";
			requestLog += urlString;
			
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage urlstring " + urlString);
            
			httpGet = new HttpGet(urlString);
			httpGet.addHeader("Cookie", "HttpOnly");
			
			entity = null;
			httpResponse = null;
			try {
				httpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				// Unlike the POST calls, there is no immediate second attempt here.
				httpResponse = mHttpClient.execute(httpGet);
				if(HTTP_OK != httpResponse.getStatusLine().getStatusCode()){
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult " + jsonResult);
					result = -10;
				}else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult " + jsonResult);
	                
					JSONObject jsonObj = new JSONObject(jsonResult);
					result = jsonObj.getInt("result");
					// The entry is added only after all four fields are read, so a missing field
					// gives -15 and adds nothing. A 0 result ends the loop, so at most one entry
					// is added per call.
					if (0 == result) {
						DevExternalStorageResult local_result = new DevExternalStorageResult();
						local_result.result = jsonObj.getInt("result");
						local_result.LocalStoreStatus = jsonObj.getInt("localStoreStatus");
						local_result.TotalSize = jsonObj.getLong("totalSize");
						local_result.FreeSize = jsonObj.getLong("freeSize");
						dev_external_store.add(local_result);
					}
				}
			}catch(UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			}catch(ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			}catch(IOException e) {
				e.printStackTrace();
				result = -14;
			}catch(JSONException ex) {
				ex.printStackTrace();
				result = -15;
			}finally {
				close(entity, httpGet, httpResponse);
			}
			_ProcessResult(result);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage re " + result );
			tryCount--;
			// session errors: log in again and restart the retries
            if((result == -1113) || (result == -1114) || (result == -1116) || (result == -1117)) {
            	try{ Thread.sleep(MY_RETRY_INTERVAL); }catch(Exception ex){}
            	int ret = RequestLogin(mUserID, mUserPass, mCountry);
            	if(0 == ret)
            		tryCount = 3;
            }
		}while((3 == tryCount) || ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result))) ||
				((tryCount >= 2) && ((-1111 == result) || (-1112 == result) || (-1118 == result) || (-1120 == result)|| (-1122 == result)|| (-1123 == result) || (-1124 == result) || (-1127 == result) || (-1128 == result)|| (-1132 == result)|| (-1133 == result) || (-1141 == result) || (-1142 == result)|| (-1146 == result) ) ) );
		
		requestLog += "error: " + result + "\r\n";
		if(0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

	/**
	 * Replaces the alarm phone list of camera camuid. JSONException escapes only from building the
	 * body, which happens outside the request's try.
	 */
	public int RequestSetAlarmPhone(String camuid, List<AlarmPhoneContext> alarm_phone)
			throws JSONException {
		String urlString = null;
		String requestLog = "";
		HttpPost httpPost = null;
		HttpEntity entity = null;
		CloseableHttpResponse httpResponse = null;
		int result = 0;
		int tryCount = 3;
		do {
			// SetAlarmPhone phone_arry
			String set_alarm_phone_context = "";
			// The body is rebuilt on every pass. An empty list still sends {"phone":[]}.
			JSONObject alarm_JSONobj = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject phone_JSONobj = null;
			int num = 0;
			for (AlarmPhoneContext arrPhoneContext : alarm_phone) {
				phone_JSONobj = new JSONObject();
				phone_JSONobj.put("auto_answer",
						arrPhoneContext.getAuto_answer());
				phone_JSONobj.put("make_call",
						arrPhoneContext.getMake_call());
				phone_JSONobj.put("make_sms",
						arrPhoneContext.getMake_sms());
				// An empty number is sent as the text "null". getPhone_number() must not return
				// null.
				if (0 == arrPhoneContext.getPhone_number().length()) {
					phone_JSONobj.put("phone_number", "null");
				} else {
					phone_JSONobj.put("phone_number",
							arrPhoneContext.getPhone_number());
				}
				array.put(num, phone_JSONobj);
				num++;
			}
			alarm_JSONobj.put("phone", array);
			set_alarm_phone_context = alarm_JSONobj.toString();

			urlString = getUserSysUrl() + "/camera_control/" + camuid
					+ "/set_alarm_phone";
			requestLog += urlString;
			httpPost = new HttpPost(urlString);
			httpPost.addHeader("Cookie", "HttpOnly");

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			Date date = new Date();
			pairs.add(new BasicNameValuePair("timestamp", Long.toString(date
					.getTime())));
			pairs.add(new BasicNameValuePair("configure_detail",
					set_alarm_phone_context));
			String signature = "";
			try {
				// Signed over the exact JSON text sent as configure_detail.
				signature = _compute_signature(camuid
						+ set_alarm_phone_context
						+ Long.toString(date.getTime()), (mSecretKey)
						.getBytes());
			} catch (InvalidKeyException ex) {
				return -13;
			} catch (NoSuchAlgorithmException ex) {
				return -11;
			}
			pairs.add(new BasicNameValuePair("signature", signature));

			entity = null;
			httpResponse = null;
			try {
				UrlEncodedFormEntity ct = new UrlEncodedFormEntity(pairs,
						"UTF-8");
				// Unlike the disarm PIN, the whole form, phone numbers included, goes into the
				// log.
				requestLog += "?" + EntityUtils.toString(ct)
						+ "\r\n";
				httpPost.setEntity(ct);
				httpPost.setConfig(RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
				try {
					httpResponse = mHttpClient.execute(httpPost);
				} catch (IOException ex) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					httpResponse = mHttpClient.execute(httpPost);
				}
				if (HTTP_OK != httpResponse.getStatusLine().getStatusCode()) {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("e", "myu", "JsonResult "
							+ jsonResult);
					result = -10;
				} else {
					entity = httpResponse.getEntity();
					String jsonResult = EntityUtils.toString(entity);
					requestLog += jsonResult + "\r\n";
					JSONObject jsonObj = new JSONObject(jsonResult);
					result = jsonObj.getInt("result");
				}
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				result = -12;
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				result = -10;
			} catch (IOException e) {
				e.printStackTrace();
				result = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			} finally {
				close(entity, httpPost, httpResponse);
			}
			_ProcessResult(result);
			tryCount--;
			// session errors: log in again and restart the retries
			if ((result == -1113) || (result == -1114) || (result == -1116)
					|| (result == -1117)) {
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception ex) {
				}
				int ret = RequestLogin(mUserID, mUserPass, mCountry);
				if (0 == ret)
					tryCount = 3;
			}
		} while ((3 == tryCount)
				|| ((tryCount >= 0) && ((-10 == result) || (-14 == result) || (-15 == result)))
				|| ((tryCount >= 2)
						&& ((-1111 == result) || (-1112 == result)
								|| (-1118 == result) || (-1120 == result)
								|| (-1122 == result) || (-1123 == result)
								|| (-1124 == result) || (-1127 == result)
								|| (-1128 == result) || (-1132 == result)
								|| (-1133 == result) || (-1141 == result)
								|| (-1142 == result) || (-1146 == result))));

		requestLog += "error: " + result + "\r\n";
		if (0 != result) {
			ValtaBexApplication.MyLogErrRsp(requestLog);
		}
		return result;
	}

	
	public int RequestGetAlarmPhone(String mDeviceID, List<AlarmPhoneContext> nAlarmPhoneList) {
		int result = -10;
		int retryCount = 3;
		
		String strLogMsg = "";
		do {
			String urlstring;
			urlstring = getUserSysUrl() + "/camera_control/" + mDeviceID + "/get_alarm_phone" ;
			strLogMsg = strLogMsg + urlstring;
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestGetAlarmPhone urlstring " + urlstring);
			HttpGet httpget = new HttpGet(urlstring);  
			httpget.addHeader("Cookie", "HttpOnly");
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			String JsonResult = "";
			try {  	
				RequestConfig requestConfig = RequestConfig.custom()
			            .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
			            .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
			            .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
			            .build();
				httpget.setConfig(requestConfig);
				response = mHttpClient.execute(httpget);
				if(HTTP_OK == response.getStatusLine().getStatusCode()){
					entity = response.getEntity();
					
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult " + JsonResult);
					  
					JSONObject json = new JSONObject(JsonResult);	

					result = json.getInt("result");					
					if(result==0){
						JSONArray alarm_phone_list = json.getJSONArray("alarm_phone_list");
						for(int j=0; j<alarm_phone_list.length(); j++){
							JSONObject temp = alarm_phone_list.getJSONObject(j);
							AlarmPhoneContext AlarmPhone = new AlarmPhoneContext();
							AlarmPhone.setAuto_answer(temp.getInt("auto_answer"));
							AlarmPhone.setMake_call(temp.getInt("make_call"));
							AlarmPhone.setMake_sms(temp.getInt("make_sms"));
							AlarmPhone.setPhone_number(temp.getString("phone_number"));
							if(AlarmPhone.getPhone_number().equals("null")){
								AlarmPhone.setPhone_number("");
							}
							nAlarmPhoneList.add(AlarmPhone);
						}
					}
				}else {
					entity = response.getEntity();
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult " + JsonResult);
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
			}catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			} finally {
			    close(entity, httpget, response);
			    
			}
			_ProcessResult(result);	

			retryCount--;
			// session errors: log in again, and on success start the retries over
			if (result == -1113 ||
				result == -1114 ||
				result == -1116 ||
				result == -1117){
				  try { Thread.sleep(MY_RETRY_INTERVAL); } catch (Exception e) {}
				  if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					  retryCount = 3;
				  }
			}
			
			if(retryCount == 3){
				   // login succeeded again, repeat the request
				   continue;
			}else if(retryCount >= 0){
				// connection, timeout and parse errors are retried while attempts remain
				if(result == -10 || 
					 result == -14 ||
					 result == -15){
					 continue;
				}
			}
			
			if(retryCount >= 2){
				// these server errors are retried once more
				if(result == -1111 ||
						 result == -1112 ||
						 result == -1118 ||
						 result == -1120 ||  
						 result == -1122 ||
						 result == -1123 ||
						 result == -1124 ||
						 result == -1127 ||
						 result == -1128 ||
						 result == -1132 ||
						 result == -1133 ||
						 result == -1141 ||
						 result == -1142 ||
						 result == -1146){
						 continue;
				}
			}
			
			break;
		} while(true);

		
		strLogMsg = strLogMsg + "error: "  + result + "\r\n";
		if(result!=0){
			ValtaBexApplication.MyLogErrRsp(strLogMsg);
		}
		return result;
	}

	public String getUserSysUrl() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":8443/CameraControlProxy";
	}

	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":8443/CameraControlProxy";
	}

	// after an I/O failure switch to the other server address
	private void _ProcessResult(int result) {
		if (result == -14) {
			if (mUserUrlIndex == 0)
				mUserUrlIndex = 1;
			else
				mUserUrlIndex = 0;
		}
	}

	private String _compute_signature(String userSign, byte[] secret) throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] result = hash_hmac("HmacSHA1", userSign, secret);
		return new String(Base64.encode(result, Base64.NO_WRAP));
	}

	private byte[] hash_hmac(String algorithm, String paramStr, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException{
		Mac mac = Mac.getInstance(algorithm);
		Key key;
		key = new SecretKeySpec(keyBytes, algorithm);
		mac.init(key);
		byte[] buf = mac.doFinal(paramStr.getBytes());
		return buf;
	}

	private String compute_pass_secret(String userPass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			if (userPass == null) {
				userPass = "";
			}
			md.update(userPass.getBytes("utf-8"));
			byte b[] = md.digest();
			return new String(Base64.encode(b, Base64.DEFAULT));
		} catch (Exception e) {
			return new String("");
		}
	}
	
	private void close(HttpEntity entity, HttpRequestBase req, CloseableHttpResponse resp) {
		if (req != null) {
			req.releaseConnection();
		}

		if (entity != null) {
			try {
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (resp != null) {
			try {
				resp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int RequestSetWifiStaus(String mDeviceID, String mSsid, String mPassword){
		int result = -10;
		int retryCount = 3;
		
		String strLogMsg = "";
		do {
			String urlstring;
			urlstring = getUserSysUrl4Https() + "/camera_control/" + mDeviceID + "/set_wifi_status" ;
			strLogMsg = strLogMsg + urlstring;
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestSetWifiStaus urlstring " + urlstring);
			ValtaBexApplication.MyLog("mlog" , "myu", "RequestSetWifiStaus ssid " + mSsid);
			HttpPost httpget = new HttpPost(urlstring);  
			httpget.addHeader("Cookie", "HttpOnly");
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			CloseableHttpResponse response = null;
			HttpEntity entity = null;
			Date timestamp = new Date();
			qparams.add(new BasicNameValuePair("timestamp", Long.toString(timestamp.getTime())));
			qparams.add(new BasicNameValuePair("device_id", mDeviceID));
			qparams.add(new BasicNameValuePair("ssid", mSsid));
			qparams.add(new BasicNameValuePair("password", mPassword));
			qparams.add(new BasicNameValuePair("security", "0"));
			
			String Signature = mDeviceID + mSsid + mPassword + Long.toString(timestamp.getTime());
			try {
				Signature = _compute_signature(Signature, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			qparams.add(new BasicNameValuePair("signature", Signature));	
			
			String JsonResult = "";
			try {
				UrlEncodedFormEntity mUrlEncodedFormEntity = new UrlEncodedFormEntity(qparams, "UTF-8");   
				List<NameValuePair> logParams = new ArrayList<NameValuePair>();
				for (NameValuePair p : qparams) {
					if (!"password".equals(p.getName())) {
						logParams.add(p);
					}
				}
				strLogMsg = strLogMsg + "?" + EntityUtils.toString(new UrlEncodedFormEntity(logParams, "UTF-8")) + "\r\n";
				httpget.setEntity(mUrlEncodedFormEntity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
						.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
						.build();
				httpget.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(httpget);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(httpget);
				}

				if(HTTP_OK == response.getStatusLine().getStatusCode()){
					entity = response.getEntity();
					
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult);

					JSONObject json = new JSONObject(JsonResult);				
					result = json.getInt("result");					
				}else {
					entity = response.getEntity();
					JsonResult = EntityUtils.toString(entity);
					strLogMsg = strLogMsg + JsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult);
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
			}catch (JSONException e) {
				e.printStackTrace();
				result = -15;
			}finally {
			    close(entity, httpget, response);
			}
			_ProcessResult(result);	

			retryCount--;
			// session errors: log in again, and on success start the retries over
			if (result == -1113 ||
				result == -1114 ||
				result == -1116 ||
				result == -1117){
				  try { Thread.sleep(MY_RETRY_INTERVAL); } catch (Exception e) {}
				  if (RequestLogin(mUserID, mUserPass, mCountry) == 0) {
					  retryCount = 3;
				  }
			}
			
			if(retryCount == 3){
				   // login succeeded again, repeat the request
				   continue;
			}else if(retryCount >= 0){
				// connection, timeout and parse errors are retried while attempts remain
				if(result == -10 || 
					 result == -14 ||
					 result == -15){
					 continue;
				}
			}
			
			if(retryCount >= 2){
				// these server errors are retried once more
				if(result == -1111 ||
						 result == -1112 ||
						 result == -1118 ||
						 result == -1120 ||  
						 result == -1122 ||
						 result == -1123 ||
						 result == -1124 ||
						 result == -1127 ||
						 result == -1128 ||
						 result == -1132 ||
						 result == -1133 ||
						 result == -1141 ||
						 result == -1142 ||
						 result == -1146){
						 continue;
				}
			}
			
			break;
		} while(true);

		
		strLogMsg = strLogMsg + "error: "  + result + "\r\n";
		if(result!=0){
			ValtaBexApplication.MyLogErrRsp(strLogMsg);
		}
		return result;
	}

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
        // ex_code and module_id are signed as decimal text, followed by the timestamp
        String sourceSign = "" + ex_code + module_id + Long.toString(timeStamp.getTime());
        try
        {
        // Example: ex_code 3, module_id 40 and timestamp 1700000000000 sign "340" followed by the
        // timestamp, giving "3401700000000000".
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
        		  .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
        		  .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
        		  .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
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
          if (HTTP_OK == httpResponse.getStatusLine().getStatusCode())     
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
    			 try {Thread.sleep(MY_RETRY_INTERVAL); } catch (Exception e) { }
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
      		  .setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
      		  .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
      		  .setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME)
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
        if (HTTP_OK == httpResponse.getStatusLine().getStatusCode())     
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
  			 try {Thread.sleep(MY_RETRY_INTERVAL); } catch (Exception e) { }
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
     * Returns the result code. On 0 with a non-null "status" object, it appends one entry to each
     * list.
     */
    public int RequestGetDevOnlineStatus(String devid, List<String> net_type, List<String> mobile_net_id, List<String> phone_net_status, List<String> dev_external_addr, List<String> login_time)
	{

    	String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			String url 	= this.getUserSysUrl()+"/camera_control/"+devid+"/get_dev_online_status";
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult					= null;
	    	// Catch order matters: UnsupportedEncodingException and ClientProtocolException are
	    	// IOException subclasses and must come before it to keep their own codes, -12 and -10.
	    	try
	    	{
	    		// Timeouts in milliseconds: 10 s to connect, 30 s per socket read, 30 s waiting
	    		// for a pooled connection.
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		// A non-200 status gives -10; the body is logged but not parsed.
	    		if (HTTP_OK != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					if( 0 == ret )
					{
						if( !jsonObj.isNull("status") )
						{
							JSONObject jsonStatusObj = jsonObj.getJSONObject("status");
							if( null != jsonStatusObj )
							{
								// The other four lists are used only when net_type is non-null, so
								// a caller passing net_type must pass all five. Each list gets one
								// string per successful parse.
								if( null != net_type )
								{
									net_type.add(""+jsonStatusObj.getInt("net_type"));
									mobile_net_id.add("" + jsonStatusObj.getInt("mobile_net_id"));
									phone_net_status.add("" + jsonStatusObj.getInt("phone_net_status"));
									dev_external_addr.add("" + jsonStatusObj.getString("dev_external_addr"));
									// login_time is read as a long, unlike the int fields above.
									String tmpLoginTime = ""+jsonStatusObj.getLong("login_time");
									login_time.add(tmpLoginTime);
									ValtaBexApplication.MyLog("mlog", "myu","RequestGetDevOnlineStatus JsonResult tmpLoginTime "+tmpLoginTime);
								}
							}
						}
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
	    	// The count is decremented before the re-login check, so the reset to 3 after a
	    	// successful login is the value the continue test sees.
	    	retry--;
        	if( (ret == -1113)
        				||(ret == -1114)
        				||(ret == -1116)
        				||(ret == -1117)
        	) 
			
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(MY_RETRY_INTERVAL); 
				} catch (Exception e)
				{
					
				}
        		// Each successful login resets the count, so the request is always sent again, and
        		// again after every later successful login.
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	// Continue rule, checked after the decrement. Codes -10, -14 and -15 repeat while
	    	// retry >= 0, so up to four attempts in all. The listed server codes repeat only while
	    	// retry >= 2, which allows one extra attempt. retry == 3 happens only after a
	    	// successful re-login. Any other code, including 0 and -12, ends the loop.
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
		
		// sRequestUrlS holds the URL and body of every attempt; it is reported only when the final
		// code is nonzero.
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

    /**
     * Returns 0 for any non-negative server result, otherwise the negative code.
     */
    public int RequestGetDevPowerStatus(String devid, List<String> power_status)
	{
		String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			String url 	= this.getUserSysUrl()+"/camera_control/"+devid+"/get_dev_power_status";
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult		= null;
	    	try
	    	{
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		if (HTTP_OK != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					// Any non-negative result counts as success and is returned as 0.
					if( ret >= 0 )
					{
						ret = 0 ;
						// If either field is missing or null, nothing is added, yet the method
						// still returns 0.
						if( (!jsonObj.isNull("power_type")) && ( !jsonObj.isNull("power_level")) )
						{
							// Two entries: power_type, then power_level.
							power_status.add(""+jsonObj.getInt("power_type"));
							power_status.add(""+jsonObj.getInt("power_level"));
						}
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
        	retry--;
        	if( (ret == -1113)
    				||(ret == -1114)
    				||(ret == -1116)
    				||(ret == -1117)
        	) 
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(MY_RETRY_INTERVAL); 
				} catch (Exception e)
				{
					
				}
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
				
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

    /**
     * Appends op_code to oa_code when the server result is 0.
     */
    public int RequestGetLinkageAbility(String devid, List<String> oa_code)
	{
		String sRequestUrlS ="";
		int ret = 0;
		int retry = 3;
		do
		{
			// devid goes into the query string unencoded.
			String url 	= this.getUserSysUrl()+"/camera_control/get_linkage_ability?dev_id="+devid;
			sRequestUrlS += url;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility urlstring " + url);
	    	HttpGet httpGet = new HttpGet(url);
	    	httpGet.addHeader("Cookie", "HttpOnly");
	    	
	    	CloseableHttpResponse  httpResponse = null;
	    	HttpEntity httpEntity 				= null;
	    	String jsonResult		= null;
	    	try
	    	{
	    		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build();
			    httpGet.setConfig(requestConfig);
	    		httpResponse = mHttpClient.execute(httpGet);
	    		int status = httpResponse.getStatusLine().getStatusCode();
	    		if (HTTP_OK != status) 
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult " + jsonResult);
					ret = -10;
				}
				else
				{
					httpEntity 	= httpResponse.getEntity();
					jsonResult 	= EntityUtils.toString(httpEntity);
					sRequestUrlS += jsonResult + "\r\n";
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult " + jsonResult);
					
					JSONObject jsonObj = new JSONObject(jsonResult);
					ret = jsonObj.getInt("result");
					
					// A result of 0 without op_code throws JSONException, which gives -15, and
					// that code is retried.
					if( ret == 0 )
					{
						oa_code.add( jsonObj.getString("op_code") );
					}
				}
	    	}
			catch (UnsupportedEncodingException ex) 
			{
				ret = -12;
				ex.printStackTrace();
			}
			catch (ClientProtocolException ex)
			{
				ret = -10;
				ex.printStackTrace();
			} 
			catch(IOException ex)
			{
				ret = -14;
				ex.printStackTrace();
			}
			catch (JSONException ex)
			{
				ret = -15;
				ex.printStackTrace();
			}
			finally
			{
				close(httpEntity, httpGet, httpResponse);
			}
	    	
	    	_ProcessResult(ret);
        	retry--;
        	if( (ret == -1113)
    				||(ret == -1114)
    				||(ret == -1116)
    				||(ret == -1117)
        	) 
        	{//重新登陆，如果登陆成功就重新assign一次次数
        		try
				{
					Thread.sleep(MY_RETRY_INTERVAL); 
				} catch (Exception e)
				{
					
				}
        		int retlogin = RequestLogin(mUserID, mUserPass, mCountry);
        		if(0 == retlogin)
        		{
        			retry = 3;
        		}
        	}
	    	if((0 <= retry && ((-10 == ret) || (-14 == ret) || (-15 == ret))) || 
	    			(retry >= 2 && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120 || ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127 || ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141 || ret == -1142 || ret == -1146) )||
	    			(3 == retry)
	    			)
	    	{
	    		continue;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}while(true);
				
		sRequestUrlS += "error: " +ret + "\r\n";
		if( 0 != ret )
		{
			ValtaBexApplication.MyLogErrRsp(sRequestUrlS);
		}
		
		return ret;
	}

	public int RequestGetLinkageConfigure(String deviceID, List<LinkageInfo> mResultList)
	{
		int fFresult;
		// Attempt budget; each pass takes one off. The loop goes on while it is back at 3 after a
		// successful login. It also goes on while it is still 0 or more for -10, -14 and -15,
		// giving up to four attempts (3→2→1→0→-1). For the listed server codes it goes on only
		// while it is 2, which is one retry.
		int retry_login = 3;

		String logString = "";
		do {
			String urlstring = getUserSysUrl()+ "/camera_control/get_linkage_configure" +  "?dev_id="+deviceID;
			// Collects the URL and reply of every attempt. It is reported only if the final code
			// is nonzero.
			logString += urlstring;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure urlstring "+urlstring);
			HttpGet mHttpGet = new HttpGet(urlstring);

			mHttpGet.addHeader("Cookie", "HttpOnly");

			// Reset on each attempt so an earlier attempt's code never carries over.
			fFresult=-1000;
			CloseableHttpResponse mCloseableHttpResponse = null;
			HttpEntity httpEntity = null;
			try {



				// Connecting may take 10 s; reading data and waiting for a pooled connection may
				// each take 30 s.
				mHttpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

				mCloseableHttpResponse = mHttpClient.execute( mHttpGet);	//执行GET请求

				if (HTTP_OK==mCloseableHttpResponse.getStatusLine().getStatusCode()) {    //返回码为200，正常
					httpEntity = mCloseableHttpResponse.getEntity();

					try {
						String jsonResultString = EntityUtils.toString(httpEntity);
						logString += (jsonResultString + "\r\n");
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult " + jsonResultString);
						JSONObject mJsonObject = new JSONObject(jsonResultString);
						int jresultCode = mJsonObject.getInt("result");
						fFresult = jresultCode;
						if(jresultCode == 0){
							// Entries are appended to the caller's list, which is never cleared
							// here.
							JSONArray arry = mJsonObject.getJSONArray("linkage_entry_list");
							JSONObject jsonItem = null;

							for(int i = 0; i < arry.length(); i++){
								jsonItem = arry.getJSONObject(i);
								long indexLink = jsonItem.getLong("index");
								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure indexLink  "+indexLink);

								String moduleID = jsonItem.getString("i");
								ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure moduleID  "+moduleID);
								JSONArray arryAction = jsonItem.getJSONArray("o");

								JSONObject jsonActionItem = null;
								// One linkage entry can give several results, one per type-100
								// action, all sharing its index and module ID.
								for(int j = 0; j < arryAction.length(); j++){
									jsonActionItem = arryAction.getJSONObject(j);
									int actionType = jsonActionItem.getInt("i");
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure opType  "+actionType);
									// action type 100 operates a camera
									if(100 == actionType){
										String cameraID = jsonActionItem.getString("a");
										ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure cameraID  "+cameraID);

										LinkageInfo mLinkageInfo = new LinkageInfo();
										mLinkageInfo.moduleID = moduleID;
										mLinkageInfo.cameraID = cameraID;
										mLinkageInfo.index = indexLink;
										mResultList.add(mLinkageInfo);

									}
								}


							}
						}

					} catch (UnsupportedEncodingException e) {
						fFresult =-12;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						fFresult =-10;
						e.printStackTrace();
					} catch (IOException e) {
						fFresult =-14;
						e.printStackTrace();
					} catch (JSONException e) {
						fFresult =-15;
						e.printStackTrace();
					}
				} else {
					httpEntity = mCloseableHttpResponse.getEntity();
					// The body is read only to be logged. Any non-200 status becomes -10, which
					// the loop retries. A read failure here becomes -14 in the outer catch.
					String jsonResultString = EntityUtils.toString(httpEntity);
					logString += (jsonResultString + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult " + jsonResultString);
					fFresult =-10;	//未知原因
				}
			} catch (UnsupportedEncodingException e) {
				fFresult =-12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				fFresult =-10;
				e.printStackTrace();
			} catch (IOException e) {
				fFresult =-14;
				e.printStackTrace();
			} finally {
				// Runs on every path. The entity and response are still null if execute threw.
				close(httpEntity, mHttpGet, mCloseableHttpResponse);
			}

			_ProcessResult(fFresult);
			retry_login--;
			if ( fFresult == -1113 || fFresult == -1114 || fFresult == -1116 || fFresult == -1117 ) {
				 // retry login sequence
				try {
					// Pause before logging in again; an interrupt is ignored.
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {				}
				if (0 == RequestLogin( mUserID,mUserPass, mCountry) ) {
					// Putting back 3 keeps the loop going, so each successful login earns a fresh
					// set of attempts. If login fails, these codes are in no retry list and the
					// loop ends.
					retry_login = 3;
				}
			}
		} while(   retry_login == 3  ||    ( retry_login >= 0 && (fFresult == -10 || fFresult == -15 || fFresult == -14))  ||
				( retry_login >= 2 && (
						fFresult == -1111 ||
								fFresult == -1112  ||
								fFresult == -1118  ||
								fFresult == -1120  ||
								fFresult == -1122  ||
								fFresult == -1123  ||
								fFresult == -1124  ||
								fFresult == -1127  ||
								fFresult == -1128  ||
								fFresult == -1132  ||
								fFresult == -1133  ||
								fFresult == -1141  ||
								fFresult == -1142  ||
								fFresult == -1146
				)
				)
				);

		logString += ("error: " + fFresult + "\r\n");
		if (fFresult!=0) { ValtaBexApplication.MyLogErrRsp(logString); }
		return fFresult;
	}
	public int RequestGetVideoCodeFormat(String deviceID, List<String> mResultList)
	{
		int fFresult;
		// Same attempt budget and retry rules as RequestGetLinkageConfigure.
		int retry_login = 3;

		String logString = "";
		do {
			String urlstring = getUserSysUrl() + "/camera_control/get_video_code_format" +  "?dev_id="+deviceID;
			logString += urlstring;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat urlstring "+urlstring);
			HttpGet mHttpGet = new HttpGet(urlstring);

			mHttpGet.addHeader("Cookie", "HttpOnly");

			fFresult=-1000;
			CloseableHttpResponse mCloseableHttpResponse = null;
			HttpEntity httpEntity = null;
			try {



				mHttpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME)
						.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());

				mCloseableHttpResponse = mHttpClient.execute( mHttpGet);	//执行GET请求

				if (HTTP_OK==mCloseableHttpResponse.getStatusLine().getStatusCode()) {    //返回码为200，正常
					httpEntity = mCloseableHttpResponse.getEntity();

					try {
						String jsonResultString = EntityUtils.toString(httpEntity);
						logString += (jsonResultString + "\r\n");
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult " + jsonResultString);
						JSONObject mJsonObject = new JSONObject(jsonResultString);
						int jresultCode = mJsonObject.getInt("result");
						// the format, under the name set_video_code_format sends it with
						if (jresultCode == 0) mResultList.add(mJsonObject.getString("format"));

						fFresult = jresultCode;

					} catch (UnsupportedEncodingException e) {
						fFresult =-12;
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						fFresult =-10;
						e.printStackTrace();
					} catch (IOException e) {
						fFresult =-14;
						e.printStackTrace();
					} catch (JSONException e) {
						fFresult =-15;
						e.printStackTrace();
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 status "
							+ mCloseableHttpResponse.getStatusLine().getStatusCode());
					httpEntity = mCloseableHttpResponse.getEntity();
					String jsonResultString = EntityUtils.toString(httpEntity);
					logString += (jsonResultString + "\r\n");
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 JsonResult " + jsonResultString);
					fFresult =-10;	//未知原因
				}
			} catch (UnsupportedEncodingException e) {
				fFresult =-12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				fFresult =-10;
				e.printStackTrace();
			} catch (IOException e) {
				fFresult =-14;
				e.printStackTrace();
			} finally {
				close(httpEntity, mHttpGet, mCloseableHttpResponse);
			}

			_ProcessResult(fFresult);
			retry_login--;
			if ( fFresult == -1113 || fFresult == -1114 || fFresult == -1116 || fFresult == -1117 ) {
				// retry login sequence
				try {
					Thread.sleep(MY_RETRY_INTERVAL);
				} catch (Exception e) {				}
				if (0 == RequestLogin( mUserID,mUserPass, mCountry) ) {
					// Putting back 3 keeps the loop going; a failed login ends it.
					retry_login = 3;
				}
			}
		} while(   retry_login == 3  ||    ( retry_login >= 0 && (fFresult == -10 || fFresult == -15 || fFresult == -14))  ||
				( retry_login >= 2 && (
						fFresult == -1111 ||
								fFresult == -1112  ||
								fFresult == -1118  ||
								fFresult == -1120  ||
								fFresult == -1122  ||
								fFresult == -1123  ||
								fFresult == -1124  ||
								fFresult == -1127  ||
								fFresult == -1128  ||
								fFresult == -1132  ||
								fFresult == -1133  ||
								fFresult == -1141  ||
								fFresult == -1142  ||
								fFresult == -1146
				)
				)
				);

		logString += ("error: " + fFresult + "\r\n");
		if (fFresult!=0) { ValtaBexApplication.MyLogErrRsp(logString); }
		return fFresult;
	}
    
    /**
     * Returns 0 on success, the server's "result" code, or a local code: -10 HTTP/protocol,
     * -11/-13 signing, -12 encoding, -14 I/O, -15 JSON.
     */
    public int RequestAddLinkageConfigure(String dev_id, String module_id, int type, String condition, String op){

    	int ret = 0;
    	String log_url_String = "";
    	int AttemptTime = 3;
    	do{
    	    String urlstring = getUserSysUrl() + "/camera_control/add_linkage_configure";

    	    log_url_String += urlstring;
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure urlstring " + urlstring);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure dev_id " + dev_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure module_id " + module_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure type " + type);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure condition " + condition);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure op " + op);
    	    HttpPost httpPost = new HttpPost(urlstring);
    	    httpPost.addHeader("Cookie", "HttpOnly");

    	    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	    Date currentDate = new Date();
    	    // The same currentDate value feeds the timestamp field and the signature, so both
    	    // always agree.
    	    postParams.add(new BasicNameValuePair("timestamp",Long.toString(currentDate.getTime()))); //加入当前时间戳
    	    postParams.add(new BasicNameValuePair("dev_id", dev_id));
    	    postParams.add(new BasicNameValuePair("module_id", module_id));
    	    postParams.add(new BasicNameValuePair("type", Integer.toString(type)));
    	    postParams.add(new BasicNameValuePair("condition", condition));
    	    postParams.add(new BasicNameValuePair("op", op));

    	    // Fields are joined with no separators in a fixed order, then the timestamp; e.g.
    	    // "d1","m2",3,"c","o" at 1000 gives "d1m23co1000".
    	    String sigal = dev_id + module_id + type + condition + op;
    	    sigal += Long.toString(currentDate.getTime()); //加入当前时间戳

    	    try{
    	    	// Signing failures return at once, skipping the retry loop and the error log
    	    	// below.
    	    	sigal = _compute_signature(sigal, mSecretKey.getBytes());
    	    }catch(InvalidKeyException e){
    	    	return -13;
    	    }catch(NoSuchAlgorithmException e){
    	    	return -11;
    	    }
    	    postParams.add(new BasicNameValuePair("signature", sigal)); //加入当前signature

    	    CloseableHttpResponse httpResponse = null;
    	    HttpEntity entity = null;

    	    try {
    	    	UrlEncodedFormEntity uef = new UrlEncodedFormEntity(postParams, "UTF-8");
    	    	// A form entity can be read more than once, so reading it for the log still leaves
    	    	// the body for sending.
    	    	log_url_String += "?" + EntityUtils.toString(uef) + "\r\n";    	    	
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure entity " + EntityUtils.toString(uef));
    	    	    	
    	    	httpPost.setEntity(uef);

    	    	httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
    	    	try{
    	    		// One immediate resend on an I/O failure; a second failure goes to the outer
    	    		// catches.
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}catch(IOException e){
    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}
    	    	int statusCode = httpResponse.getStatusLine().getStatusCode();
    	    	entity = httpResponse.getEntity();
    	    	String jsonResult = EntityUtils.toString(entity);
    	    	log_url_String += jsonResult + "\r\n";
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult " + jsonResult);
    	    	// A non-200 status gives -10 without parsing the body; the body is still read for
    	    	// the log.
    	    	if (statusCode != HTTP_OK){
    	    		ret = -10;
    	    	}else{
    	    		// A missing or non-integer "result" throws JSONException, which gives -15.
    	    		ret = new JSONObject(jsonResult).getInt("result");
    	    	}
    	    } catch (UnsupportedEncodingException e) {
    	    	e.printStackTrace();
    	    	// UnsupportedEncodingException and ClientProtocolException extend IOException, so
    	    	// they must be caught before it.
    	    	ret = -12;
    	    } catch (ClientProtocolException e) {
    	    	e.printStackTrace();
    	    	ret = -10;
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    	ret = -14;
    	    }  catch (JSONException e) {
    	    	e.printStackTrace();
    	    	ret = -15;
    	    }	    finally{
    	    	// Runs on every path, even when no response was received and entity and
    	    	// httpResponse are still null.
    	    	close(entity, httpPost, httpResponse);
    	    }
    	    _ProcessResult(ret);
    	    // With the count at 3, errors -10/-14/-15 allow up to four attempts and the listed
    	    // server codes allow one more attempt.
    	    AttemptTime--;

    	    // 开始重登陆
    	    if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117){
    	        try {
    	            // Pauses before logging in again; an interrupt is ignored.
    	            Thread.sleep(MY_RETRY_INTERVAL);
    	        }catch (Exception e) {
    	        }
    	        if (RequestLogin(mUserID, mUserPass, mCountry) == 0){ // 重登陆OK
    	            // A successful relogin makes the loop condition true again, giving the request
    	            // a full new set of attempts.
    	            AttemptTime = 3;
    	        }
    	    }
  	    // retry after a relogin, on network or JSON errors, and once more on some server errors
  	    }while (
                    	AttemptTime == 3
                        || ((AttemptTime >= 0) && (ret == -10 || ret == -14 || ret == -15))
                    		|| ((AttemptTime >= 2) && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120
                         		       		|| ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127
                         		       		|| ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141
                         		       		|| ret == -1142 || ret == -1146))
                   );
    	   	
    	  // The log holds each attempt's URL, form body and response, followed by the final code.
    	  if(ret != 0){
    	    	String errBack = "";
    				errBack += log_url_String;
    				errBack += "error: " + ret +"\r\n";
    			ValtaBexApplication.MyLogErrRsp(errBack);
  	    }
    	return ret;
     }
    
    /**
     * Same signing, retry and relogin rules as RequestAddLinkageConfigure, with the same return
     * codes.
     */
    public int RequestSyncLinkageContext(String dev_id, int flag){

    	int ret = 0;
    	String log_url_String = "";
    	int AttemptTime = 3;
    	do{
    	    // dev_id goes into the path as is and is also sent in the body.
    	    String urlstring = getUserSysUrl() + "/camera_control/" +dev_id +"/sync_linkage_context";
    	    log_url_String += urlstring;
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext urlstring " + urlstring);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext dev_id " + dev_id);
    	    ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext flag " + flag);
    	    HttpPost httpPost = new HttpPost(urlstring);
    	    httpPost.addHeader("Cookie", "HttpOnly");

    	    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	    Date currentDate = new Date();
    	    postParams.add(new BasicNameValuePair("timestamp",Long.toString(currentDate.getTime()))); //加入当前时间戳
    	    postParams.add(new BasicNameValuePair("dev_id", dev_id));
    	    postParams.add(new BasicNameValuePair("flag", Integer.toString(flag)));
    	   
    	    // The int flag is appended as decimal text; e.g. "d1", flag 0, time 1000 gives
    	    // "d101000".
    	    String sigal = dev_id  + flag;
    	    sigal += Long.toString(currentDate.getTime()); //加入当前时间戳

    	    try{
    	    	sigal = _compute_signature(sigal, mSecretKey.getBytes());
    	    }catch(InvalidKeyException e){
    	    	return -13;
    	    }catch(NoSuchAlgorithmException e){
    	    	return -11;
    	    }
    	    postParams.add(new BasicNameValuePair("signature", sigal)); //加入当前signature

    	    CloseableHttpResponse httpResponse = null;
    	    HttpEntity entity = null;

    	    try {
    	    	UrlEncodedFormEntity uef = new UrlEncodedFormEntity(postParams, "UTF-8");
    	    	log_url_String += "?" + EntityUtils.toString(uef) + "\r\n";    	    
    	    	    	
    	    	httpPost.setEntity(uef);

    	    	httpPost.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME).setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
    	    	try{
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}catch(IOException e){
    	    		ValtaBexApplication.MyLog("e", "myu", "retry Request");
    	    		httpResponse = mHttpClient.execute(httpPost);
    	    	}
    	    	int statusCode = httpResponse.getStatusLine().getStatusCode();
    	    	entity = httpResponse.getEntity();
    	    	String jsonResult = EntityUtils.toString(entity);
    	    	log_url_String += jsonResult + "\r\n";
    	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestSyncLinkageContext JsonResult " + jsonResult);
    	    	if (statusCode != HTTP_OK){
    	    		ret = -10;
    	    	}else{
    	    		ret = new JSONObject(jsonResult).getInt("result");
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
    	    }  catch (JSONException e) {
    	    	e.printStackTrace();
    	    	ret = -15;
    	    }	    finally{
    	    	close(entity, httpPost, httpResponse);
    	    }
    	    _ProcessResult(ret);
    	    AttemptTime--;

    	    // 开始重登陆
    	    if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117){
    	        try {
    	            Thread.sleep(MY_RETRY_INTERVAL);
    	        }catch (Exception e) {
    	        }
    	        if (RequestLogin(mUserID, mUserPass, mCountry) == 0){ // 重登陆OK
    	            AttemptTime = 3;
    	        }
    	    }
  	    // retry after a relogin, on network or JSON errors, and once more on some server errors
  	    }while (
                    	AttemptTime == 3
                        || ((AttemptTime >= 0) && (ret == -10 || ret == -14 || ret == -15))
                    		|| ((AttemptTime >= 2) && (ret == -1111 || ret == -1112 || ret == -1118 || ret == -1120
                         		       		|| ret == -1122 || ret == -1123 || ret == -1124 || ret == -1127
                         		       		|| ret == -1128 || ret == -1132 || ret == -1133 || ret == -1141
                         		       		|| ret == -1142 || ret == -1146))
                   );
    	   
    	  if(ret != 0){
    				String errBack = "";
    				errBack += log_url_String;
    				errBack += "error: " + ret +"\r\n";
    			ValtaBexApplication.MyLogErrRsp(errBack);
  	    }
    	return ret;
     }
    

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
				builder.setSocketTimeout(DEF_LONG_TIMEOUT_TIME);
		        builder.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME);
		        builder.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME);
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
				if(HTTP_OK != response1.getStatusLine().getStatusCode())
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
					Thread.sleep(MY_RETRY_INTERVAL);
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
				builder.setSocketTimeout(DEF_LONG_TIMEOUT_TIME);
				builder.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME);
				builder.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME);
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
				if(HTTP_OK != response1.getStatusLine().getStatusCode())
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
					Thread.sleep(MY_RETRY_INTERVAL);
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
				builder.setSocketTimeout(DEF_LONG_TIMEOUT_TIME);
		        builder.setConnectTimeout(DEF_SHORT_TIMEOUT_TIME);
		        builder.setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME);
		        httpRequest.setConfig(builder.build());
		        // Unlike the POST methods, there is no inner re-send. An I/O failure goes straight
		        // to -14, and the outer loop retries it.
		        response1 = mHttpClient.execute(httpRequest);
				if(HTTP_OK != response1.getStatusLine().getStatusCode())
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
					Thread.sleep(MY_RETRY_INTERVAL);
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

    private static final int DEF_RETRY_COUNT = 3;
    private static final int DEF_SHORT_TIMEOUT_TIME = 10000; // unit is millisecond
    private static final int DEF_LONG_TIMEOUT_TIME = 30000; // unit is millisecond
    private static final int HTTP_OK = 200;

    /**
     * Returns the server's "result" field, which is 0 on success, or a local negative code. The
     * local codes are -10 for a non-200 status or protocol error, -12 for encoding, -14 for I/O
     * and -15 for JSON. dvml is appended to and never cleared. Modules added before a JSON error
     * stay in it, and a retry may add them again.
     */
    public int RequestGetDevModuleFromCloud(String DeviceID, List<DevModuleFromCloud> dvml) {
        int result = -999;
        int i;
        int RetryCount = DEF_RETRY_COUNT;  //最多重试此数

        do {
            String urlstring = getUserSysUrl() + "/camera_control/" + DeviceID +
                    "/get_dev_module_from_cloud";

            ValtaBexApplication.MyLog("mlog", "myu",
                    "RequestGetDevModuleFromCloud urlstring " + urlstring + "?dev_id=" + DeviceID);
            HttpGet httpGet = new HttpGet(urlstring);
            httpGet.addHeader("Cookie", "HttpOnly");
            HttpEntity responseHttpEntity = null;
            CloseableHttpResponse httpResponse = null;
            String JsonResult;
            JSONArray jarray;
            JSONObject jobj;


            try {

                // Connecting gets 10 s, while reading and waiting for a pooled connection get 30 s
                // each.
                httpGet.setConfig(RequestConfig.custom().setSocketTimeout(DEF_LONG_TIMEOUT_TIME)
                        .setConnectTimeout(DEF_SHORT_TIMEOUT_TIME).setConnectionRequestTimeout(DEF_LONG_TIMEOUT_TIME).build());
                httpResponse = mHttpClient.execute(httpGet);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (HTTP_OK != statusCode) {
                    responseHttpEntity = httpResponse.getEntity();
                    JsonResult = EntityUtils.toString(responseHttpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevModuleFromCloud JsonResult " + JsonResult);
                    result = -10;
                } else {
                    responseHttpEntity = httpResponse.getEntity();
                    JsonResult = EntityUtils.toString(responseHttpEntity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevModuleFromCloud JsonResult " + JsonResult);

                    jobj = new JSONObject(JsonResult);
                    result = jobj.getInt("result");
                    if (result == 0) {

                        DevModuleFromCloud cloud;
                        jarray = jobj.getJSONArray("module_list");
                        for (i = 0; i < jarray.length(); i++) {
                            jobj = jarray.getJSONObject(i);

                            cloud = new DevModuleFromCloud();
                            cloud.deviceID = DeviceID;
                            cloud.moduleID = jobj.getLong("module_id");
                            cloud.exceptionFlag = jobj.getInt("module_exception_flag");
                            cloud.jqType = 0;
                            // isNull is true both for a missing key and for JSON null, so both
                            // optional fields fall back to 0 and "". module_id and
                            // module_exception_flag are required, and without them parsing fails
                            // with -15.
                            if (!jobj.isNull("module_jq_type")) {
                                cloud.jqType = jobj.getInt("module_jq_type");
                            }
                            cloud.jqOther = "";
                            if (!jobj.isNull("module_jq_other")) {
                                cloud.jqOther = jobj.getString("module_jq_other");
                            }
                            dvml.add(cloud);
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
                // This runs on every path, including exceptions, so the response is released
                // before any retry.
                close(responseHttpEntity, httpGet, httpResponse);
            }

            _ProcessResult(result);
            // The count starts at 3 and drops once per attempt. So -10, -14 and -15 allow up to
            // four attempts, stopping when the count reaches -1. The listed -11xx codes allow only
            // two attempts, and any other result ends the loop after one.
            RetryCount--;

            // on these errors wait, log in again and restart the retry count if the login succeeds
            if (result == -1113 || result == -1114 || result == -1116 || result == -1117) {
                try {
                    Thread.sleep(MY_RETRY_INTERVAL);
                } catch (Exception e) {
                }
                // A successful login resets the count to 3, so the loop condition's first clause
                // always runs another attempt.
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    RetryCount = DEF_RETRY_COUNT;
                }
            }

        } while (RetryCount == DEF_RETRY_COUNT
                || (RetryCount >= 0 && (result == -10 || result == -14 || result == -15))
                || (RetryCount >= 2 && (result == -1111 || result == -1112
                || result == -1118 || result == -1120 || result == -1122 || result == -1123
                || result == -1124 || result == -1127 || result == -1128 || result == -1132
                || result == -1133 || result == -1141 || result == -1142 || result == -1146)));

        return result;
    }


	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
		throw (T) t;
	}
}
