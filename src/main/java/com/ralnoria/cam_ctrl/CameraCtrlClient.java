package com.ralnoria.cam_ctrl;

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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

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
     */
    private String mSecretKey;

    class GetRFModuleListRequest {
        String cameraID;
        String jsonResult;
        int count;
        int offset;

        int result;
        int responseStatus;
        int status;
    }
    ArrayList<GetRFModuleListRequest> listRequest = new ArrayList<GetRFModuleListRequest>();

    class GetRFModuleStatusRequest {
        long module_id;

        String cameraID;
        String jsonResult;
        int count;

        int result;
        int responseStatus;
        int status;
    }
    ArrayList<GetRFModuleStatusRequest> listRequest2 = new ArrayList<GetRFModuleStatusRequest>();

    private MyCloseableHttpClient mHttpClient = null;

    /**
     * Index 0 and 1 hold the two base URLs passed to the constructor. The URL is read again on
     * every login attempt.
     */
    private String[] mUserSysUrl = new String[2];

    private String mUserID = null;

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

                        ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin JsonResult " + jsonResult);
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

            // These codes mean the SSO ticket has expired. A fresh ticket is fetched and stored
            // for the next attempt. result is replaced by the refresh call's return code, so from
            // here on the loop condition tests that code, not the login code. This holds even for
            // -1147, which also appears in the retry list.
            if (result == -1147 || result == -172 || result == -5110 || result == -10017)    // 错误码表示sso失效了
            {
                if (null != ValtaBexApplication.myLockClient) {
                    ArrayList<String> singleSSOList = new ArrayList<String>();
                    result = ValtaBexApplication.myLockClient.RequestGetLoginSSO(this.mUserID, "CameraControlProxy", singleSSOList);
                    if (singleSSOList.size() > 0)
                        ValtaBexApplication.loginSSO.ssoCameraControlProxy = singleSSOList.get(0);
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

}
