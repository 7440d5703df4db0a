package com.ralnoria.cam_ctrl;

import static cloud.Requests.field;
import static cloud.Requests.hmac;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ralnoria.lockclient.MyLockClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;


import cloud.CloudServer;
import cloud.Replies;
import cloud.Tls;

import my.fun.cam.liveview_0.AccountNewMainActivity;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// CameraCtrlClient, created and logged in by ValtaBexApplication.CheckmCamCtrlClient, against the
// cloud stand-in with TLS on 127.0.0.14:8443, and on 443 for the lock client (the backup address
// 127.0.0.114 has no server)
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CameraCtrlClientTest {
	/**
	 * Root of the proxy; login, loginSSO, login_sso and get_isp_info sit directly below it.
	 */
	private static final String P = "/CameraControlProxy";
	/**
	 * Device calls go to CC, then the device id, then the endpoint. Linkage, scene, photo and
	 * operation-log calls skip the device segment, and where they need a device they name it as
	 * dev_id or device_id in the query.
	 */
	private static final String CC = P + "/camera_control/";
	/**
	 * Holds the data folder; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private CloudServer server;
	private CameraCtrlClient client;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder();
		// Port 8443 serves the camera client and 443 the lock client used in the ticket test. Both
		// listeners trust the same host certificate until Tls.untrust.
		server = new CloudServer("127.0.0.14", 8443, data, Tls.trusted("127.0.0.14")).withTls(443, Tls.trusted("127.0.0.14"));
		// Written before CheckmCamCtrlClient because it logs in at once; "k" is the key that later
		// signatures are checked against.
		reply(P + "/login", "{\"result\":0,\"secret_key\":\"k\"}");
		ctx = RuntimeEnvironment.getApplication();
		// Set before the client is created, since CheckmCamCtrlClient reads both addresses from
		// these settings.
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.14");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.114");
		// Clearing the static client makes CheckmCamCtrlClient create one for this test's server
		// instead of returning the last test's client.
		ValtaBexApplication.mCamCtrlClient = null;
		assertEquals(0, ValtaBexApplication.CheckmCamCtrlClient("u", "p", ctx));
		client = ValtaBexApplication.mCamCtrlClient;
	}

	@After
	public void tearDown() {
		server.stop();
		Tls.untrust();
		// Undoes the SSO mode and lock client that the ticket test sets, so the next setUp logs in
		// by password.
		ValtaBexApplication.isPhoneSMSLogin = 0;
		ValtaBexApplication.myLockClient = null;
	}

	private void reply(String path, String json) throws IOException {
		Replies.reply(data, path, json);
	}

	// the requests (without body) whose line starts with the text
	private List<String> sent(String start) {
		List<String> out = new ArrayList<String>();
		// Copied first because the server adds requests from its own threads, and the concurrency
		// tests poll while calls are still in flight.
		for (String r : new ArrayList<String>(server.requests)) {
			if (r.startsWith(start)) {
				// Cuts at the second space, so "POST /CameraControlProxy/login user_id=u&..."
				// becomes "POST /CameraControlProxy/login". Each recorded request needs that
				// second space.
				out.add(r.substring(0, r.indexOf(' ', r.indexOf(' ') + 1)));
			}
		}
		return out;
	}

	@Test
	public void logsInByPasswordAndTicketAndLogsOut() throws Exception {
		// setUp's password login is the first recorded request.
		String login = server.requests.get(0);
		assertTrue(login, login.startsWith("POST " + P + "/login user_id=u&country="));
		// The password is sent as the Base64 of its SHA-1 digest followed by a newline, not as "p"
		// itself.
		assertEquals(Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest("p".getBytes())) + "\n",
				field(login, "password"));
		reply(P + "/loginSSO", "{\"result\":0,\"secret_key\":\"k2\",\"user_id\":\"u2\"}");
		// Logging in by ticket replaces the user id and key with the reply's u2 and k2.
		assertEquals(0, client.RequestLoginSSO("t"));
		assertEquals("u2", client.getmUserID());
		assertEquals(0, client.RequestLogout());
		// Requests are 0 for setUp's login, 1 for loginSSO and 2 for logout. The logout signature
		// being the HMAC of its timestamp under k2 shows that the SSO key is now in use.
		String logout = server.requests.get(2);
		assertEquals(hmac(field(logout, "timestamp"), "k2"), field(logout, "signature"));
	}

	@Test
	public void settersPostSignedFormsToTheirPaths() throws Exception {
		MediaParamResult media = new MediaParamResult();
		RFModuleInfo rf = new RFModuleInfo();
		// The add form sends ptztrack as PtzTrack; a new PTZTrack goes out as URL-encoded JSON
		// with enable, x and y all 0, as the marker shows.
		rf.ID = 40;
		rf.ptztrack = new RFModuleInfo.PTZTrack();
		RFModuleCustomInfo custom = new RFModuleCustomInfo();
		AlarmGlobalConfigureResult.AlarmGlobalConfigure cfg = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
		AlarmChannelInfo channel = new AlarmChannelInfo();
		channel.channel_id = 5;
		AlarmSceneInfo scene = new AlarmSceneInfo();
		scene.scene_id = 7;
		AlarmPhoneContext phone = new AlarmPhoneContext();
		phone.phone_number = "";
		// The single module id "40" is sent as IDs, a URL-encoded JSON object holding an id array.
		List<String> ids = Arrays.asList("40");
		// Each row holds the call, the path under CC it must post to, and one text its request
		// must contain. For the associate-camera call, operation 0 posts to del_associate_camera
		// and 1 to add_associate_camera.
		Object[][] jobs = {
			{ (Callable<Integer>) () -> client.RequestSetCameraMedisParam("D", media, 1, 0), "D/media_params", "stream_type=0" },
			{ (Callable<Integer>) () -> client.RequestSetCameraRestart("D"), "D/restart", "timestamp" },
			{ (Callable<Integer>) () -> client.RequestUpgradeCameraFirmware("D"), "D/update", "timestamp" },
			{ (Callable<Integer>) () -> client.RequestSetAlarmSwitch("D", 1, 2, 3, 1), "D/alarm_switch", "dido_number=3" },
			{ (Callable<Integer>) () -> client.RequestScanRFModule("D", 1), "D/rf_module_scan", "switch=1" },
			{ (Callable<Integer>) () -> client.RequestAddRFModule("D", rf), "D/rf_module_add", "PtzTrack=%7B%22enable%22%3A0%2C%22x%22%3A0%2C%22y%22%3A0%7D" },
			{ (Callable<Integer>) () -> client.RequestDelRFModule("D", ids), "D/rf_module_del", "IDs=%7B%22id%22%3A%5B%2240%22%5D%7D" },
			{ (Callable<Integer>) () -> client.RequestCtrlRFModule("D", ids, 1, 0), "D/rf_module_ctrl", "On_Off=0" },
			{ (Callable<Integer>) () -> client.RequestModifyRFModuleCustomInfo("D", custom), "D/update_rf_module_info", "alarm_method=0" },
			{ (Callable<Integer>) () -> client.RequestSetOfflineAlarmSwitch("D", 40, true), "D/enable_module_offline_alarm", "enable=1" },
			{ (Callable<Integer>) () -> client.RequestSetRFModuleJQType("D", 40, 2, "x"), "D/set_module_jq_type", "jq_type=2" },
			{ (Callable<Integer>) () -> client.RequestEnableDeviceChannelModule("D", 1, true, null, null), "D/enable_channel_all_module", "channel=1" },
			{ (Callable<Integer>) () -> client.RequestSetAlarmConfigure("D", cfg), "D/set_alarm_module_config", "AssistAlarmEnable=0" },
			{ (Callable<Integer>) () -> client.RequestModifyAlarmChannel("D", channel), "D/modify_alarm_channel", "channel_id=5" },
			{ (Callable<Integer>) () -> client.RequestDelAlarmChannel("D", 5), "D/del_alarm_channel", "channel_id=5" },
			{ (Callable<Integer>) () -> client.RequestAddAlarmScene(scene), "user_context/add_alarm_scene", "timestamp" },
			{ (Callable<Integer>) () -> client.RequestUpdateAlarmScene(scene), "user_context/update_alarm_scene", "scene_id=7" },
			{ (Callable<Integer>) () -> client.RequestDelAlarmScene(7), "user_context/del_alarm_scene", "scene_id=7" },
			{ (Callable<Integer>) () -> client.RequestSetArmStatus("D", 1), "D/set_dev_arm_status", "arm=1" },
			{ (Callable<Integer>) () -> client.RequestSetDisarmPin("D", "1234"), "D/set_disarm_pin", "pin=1234" },
			{ (Callable<Integer>) () -> client.RequestSetRFModuleAlarmPlan("D", 40, new AlarmPlan(), 1), "D/set_dev_alarm_plan", "op_flag=1" },
			{ (Callable<Integer>) () -> client.RequestSetAlarmDelay("D", 40, 1, 30), "D/set_alarm_delay", "delay_time=30" },
			{ (Callable<Integer>) () -> client.RequestSetSensorAction("D", 40, "a"), "D/set_sensor_action", "action=a" },
			{ (Callable<Integer>) () -> client.RequestSetAlarmPhone("D", Arrays.asList(phone)), "D/set_alarm_phone", "configure_detail" },
			{ (Callable<Integer>) () -> client.RequestAddLinkageConfigure("D", "40", 1, "c", "o"), "add_linkage_configure", "dev_id=D" },
			{ (Callable<Integer>) () -> client.RequestDelLinkageConfigure("D", 9), "delete_linkage_configure", "index=9" },
			{ (Callable<Integer>) () -> client.RequestSyncLinkageContext("D", 1), "D/sync_linkage_context", "flag=1" },
			{ (Callable<Integer>) () -> client.RequestSetVideoCodeFormat("D", 1), "D/set_video_code_format", "format=1" },
			{ (Callable<Integer>) () -> client.RequestSetDeviceCountAndTimeZone("D", "CN", 8.0, 1), "D/set_dev_country_tzone", "country=CN" },
			{ (Callable<Integer>) () -> client.RequestCtrlDeviceAssociateCamera("D", "C2", 0, null), "D/del_associate_camera", "camera_id=C2" },
			{ (Callable<Integer>) () -> client.RequestCtrlDeviceAssociateCamera("D", "C2", 1, "v"), "D/add_associate_camera", "camera_id=C2" },
		};
		for (Object[] job : jobs) {
			// Cleared for each row, so index 0 is that row's request.
			server.requests.clear();
			// Every setter must return 0; the path labels the failing row.
			assertEquals(job[1].toString(), 0, (int) ((Callable<Integer>) job[0]).call());
			String r = server.requests.get(0);
			// The space after the path makes the match exact, so a path cannot pass as the prefix
			// of a longer endpoint.
			assertTrue(r, r.startsWith("POST " + CC + job[1] + " ") && r.contains(job[2].toString()));
		}
		// the module exception signs ex_code and module_id as text
		assertEquals(0, client.RequestClearModuleException("D", 40, 3));
		String r = server.requests.get(server.requests.size() - 1);
		// The signature covers ex_code and module_id written out as text and joined ahead of the
		// timestamp: 3 and 40 give "340" plus the timestamp, signed with k.
		assertEquals(hmac("340" + field(r, "timestamp"), "k"), field(r, "signature"));
		// unsupported functions answer 0 without a request
		AccountNewMainActivity.isDisableUnsupportedFunction = 1;
		assertEquals(0, client.RequestSetAlarmDelay("D", 40, 1, 30));
		// Reset before the assertion, so a failure there cannot leave the flag set for later
		// tests.
		AccountNewMainActivity.isDisableUnsupportedFunction = 0;
		assertEquals(r, server.requests.get(server.requests.size() - 1));
	}

	@Test
	public void readsMediaFirmwareSwitchAbilityAndAlarmConfig() throws Exception {
		reply(CC + "D/media_params", "{\"result\":0,\"audio_input\":1,\"bitrate\":512,\"device_id\":7,\"frame_rate\":25,\"frame_size\":3,\"rate_type\":0}");
		reply(CC + "D/firmware_version", "{\"result\":0,\"cur_ver\":\"1.0\",\"new_ver\":\"1.1\"}");
		reply(CC + "D/alarm_switch", "{\"result\":0,\"alarm_flag\":1}");
		reply(CC + "D/dev_ability", "{\"result\":0,\"ptzflag\":1,\"moduleFlag\":1,\"localStoreFlag\":0,\"connectionQuality\":3,\"timeZone\":8.5,\"country\":\"CN\",\"model\":\"M\"}");
		reply(CC + "D/get_alarm_module_config", "{\"result\":0,\"alarmcfg\":{\"alarmDelay\":5,\"motionDetectEnable\":1,\"alarmEmail\":\"e\",\"rfmoduleEnable\":1,\"assistAlarmEnable\":0}}");
		// Channel 1 and stream type 0 become channel=1&stream_type=0 in the GET.
		assertEquals(512, client.RequestGetCameraMedisParam("D", 1, 0).bitrate);
		assertEquals("1.1", client.RequestQueryCameraFirmware("D").new_ver);
		assertEquals(1, client.RequestQueryAlarmSwitch("D", 1, 2, 3).alarm_flag);
		DeviceAbilityResult ability = client.RequestDeviceAbility("D", "2");
		// The time zone is read as a fraction, 8.5, not rounded.
		assertEquals(8.5, ability.TimeZone, 0);
		assertEquals("M", ability.Model);
		assertEquals(5, client.RequestGetAlarmConfigure("D").alarmcfg.alarmDelay);
		// Only GET lines are compared, which leaves out setUp's POST login; the exact list also
		// shows that each read went out once.
		assertEquals(Arrays.asList("GET " + CC + "D/media_params?channel=1&stream_type=0", "GET " + CC + "D/firmware_version",
				"GET " + CC + "D/alarm_switch?channel=1&alarm_type=2&dido_number=3", "GET " + CC + "D/dev_ability?version=2",
				"GET " + CC + "D/get_alarm_module_config"), sent("GET"));
	}

	@Test
	public void scansWifiAndPushesCredentialsOverHttps() throws Exception {
		reply(CC + "D/scan_wlan", "{\"result\":0,\"wifi_list\":[{\"ssid\":\"s\",\"bssid\":\"b\",\"signal\":70,\"inuse\":1,\"security\":3}]}");
		List<WifiDescriptor> wifi = new ArrayList<WifiDescriptor>();
		assertEquals(0, client.RequestScanWlan("D", wifi));
		assertEquals("s", wifi.get(0).ssid);
		assertEquals(0, client.RequestSetWifiStaus("D", "s", "pw"));
		String r = server.requests.get(server.requests.size() - 1);
		// RequestSetWifiStaus takes no security value, and its form carries security=0 although
		// the scanned network reported 3.
		assertTrue(r, r.startsWith("POST " + CC + "D/set_wifi_status timestamp=") && r.contains("&device_id=D&ssid=s&password=pw&security=0"));
	}

	@Test
	public void readsRfModulesTheirStatusNamesAndPhoto() throws Exception {
		// The list page and the single-module reply share this text, so both parse the same
		// fields, including the nested ptztrack.
		String module = "\"alarmVoice\":1,\"channel\":2,\"email\":0,\"enable\":1,\"id\":40,\"onOff\":1,\"record\":0,\"type\":3,\"model\":\"M\",\"ptztrack\":{\"enable\":1,\"x\":5,\"y\":6}";
		reply(CC + "D/rf_module_list", "{\"result\":0,\"offset\":0,\"total_number\":1,\"module_list\":[{" + module + "}]}");
		reply(CC + "D/get_module_all_configure", "{\"result\":0," + module + "}");
		reply(CC + "D/get_module_status", "{\"result\":0,\"status\":\"ok\"}");
		reply(CC + "D/get_rf_module_list", "{\"result\":0,\"module_list\":[{\"id\":40,\"module_alias\":\"a\",\"module_desc\":\"d\",\"category\":3,"
				+ "\"model\":\"M\",\"channel_id\":2,\"channel_title\":\"Door\",\"alarm_method\":1}]}");
		reply(CC + "D/get_dev_module_from_cloud", "{\"result\":0,\"module_list\":[{\"module_id\":40,\"module_exception_flag\":1}]}");
		// The photo endpoint has no device segment. The reply is a real 2x2 PNG, so the client can
		// decode it into a non-null Bitmap.
		File png = new File(data, CC + "get_rf_module_photo");
		ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		RFModuleListResponse page = new RFModuleListResponse();
		// false and 0 go out as new=0&offset=0.
		assertEquals(0, client.RequestGetRFModuleList("D", page, false, 0));
		assertEquals(5, page.module_list.get(0).ptztrack.x);
		List<RFModuleInfo> one = new ArrayList<RFModuleInfo>();
		assertEquals(0, client.RequestGetSensorAllConfigure("D", 40, one));
		assertEquals(40, one.get(0).ID);
		List<String> status = new ArrayList<String>();
		assertEquals(0, client.RequestGetRFModuleStatus("D", 40, status));
		assertEquals("ok", status.get(0));
		// The custom info call stores each module's channel_title under the device and module id
		// in the app database, where GetChannelName2 reads back "Door".
		assertEquals(0, client.RequestGetRFModuleCustomInfo("D", 40L, new ArrayList<RFModuleCustomInfo>()));
		// Opened with the same name and version that NotificationActivityTest uses.
		dbHelper db = new dbHelper(ctx, "db", null, 22);
		Cursor c = db.GetChannelName2(db.getReadableDatabase(), "D", 40);
		assertTrue(c.moveToFirst());
		assertEquals("Door", c.getString(0));
		List<DevModuleFromCloud> cloud = new ArrayList<DevModuleFromCloud>();
		assertEquals(0, client.RequestGetDevModuleFromCloud("D", cloud));
		// The reply's module_exception_flag arrives as exceptionFlag.
		assertEquals(1, cloud.get(0).exceptionFlag);
		List<Bitmap> photo = new ArrayList<Bitmap>();
		assertEquals(0, client.RequestRFModulePhoto("M", photo));
		assertNotNull(photo.get(0));
		// get_rf_module_list, the custom info call, names the module as ID=40.
		assertEquals(Arrays.asList("GET " + CC + "D/rf_module_list?new=0&offset=0", "GET " + CC + "D/get_module_all_configure?module_id=40",
				"GET " + CC + "D/get_module_status?module_id=40", "GET " + CC + "D/get_rf_module_list?ID=40",
				"GET " + CC + "D/get_dev_module_from_cloud", "GET " + CC + "get_rf_module_photo?model=M"), sent("GET"));
	}

	@Test
	public void readsAlarmChannelsScenesArmPinPlansDelayActionsAndPhones() throws Exception {
		// add_alarm_channel is a POST, so it is absent from the GET list below.
		reply(CC + "D/add_alarm_channel", "{\"result\":0,\"channel_id\":5}");
		reply(CC + "D/get_alarm_channel", "{\"result\":0,\"channel_list\":[{\"channel_id\":5,\"channel_title\":\"t\",\"channel_desc\":\"d\"}]}");
		reply(CC + "user_context/get_alarm_scene", "{\"result\":0,\"scene_list\":[{\"scene_id\":7,\"scene_alias\":\"a\",\"scene_desc\":\"d\",\"module_status\":\"s\"}]}");
		reply(CC + "D/get_dev_arm_status", "{\"result\":0,\"arm_status\":1}");
		reply(CC + "D/get_disarm_pin", "{\"result\":0,\"pin\":\"1234\"}");
		reply(CC + "D/get_dev_alarm_plan", "{\"result\":0,\"device_id\":\"D\",\"module_id\":40,\"plan_list\":[{\"weekDay\":1,\"time\":\"08:00\",\"onOff\":1,\"planState\":1,\"id\":3}]}");
		reply(CC + "D/get_alarm_delay", "{\"result\":0,\"device_id\":\"D\",\"module_id\":40,\"enable_delay\":1,\"delay_time\":30}");
		reply(CC + "D/get_sensor_action", "{\"result\":0,\"device_id\":\"D\",\"module_id\":40,\"action\":\"a\"}");
		reply(CC + "D/get_alarm_phone", "{\"result\":0,\"alarm_phone_list\":[{\"auto_answer\":1,\"make_call\":1,\"make_sms\":0,\"phone_number\":\"null\"}]}");
		// Here the return value is the new channel id from the reply, 5, not a status code.
		assertEquals(5, client.RequestAddAlarmChannel("D", new AlarmChannelInfo()));
		List<AlarmChannelInfo> channels = new ArrayList<AlarmChannelInfo>();
		assertEquals(0, client.RequestGetAlarmChannelList("D", channels));
		assertEquals("t", channels.get(0).channel_title);
		List<AlarmSceneInfo> scenes = new ArrayList<AlarmSceneInfo>();
		assertEquals(0, client.RequestGetAlarmSceneList(scenes));
		assertEquals(7, scenes.get(0).scene_id);
		ArrayList<String> texts = new ArrayList<String>();
		// Both calls append to the same list: first the arm status "1", then the pin "1234".
		assertEquals(0, client.RequestDevArmStatus("D", texts));
		assertEquals(0, client.RequestGetDisarmPin("D", texts));
		assertEquals(Arrays.asList("1", "1234"), texts);
		AlarmPlanResponse plans = new AlarmPlanResponse();
		assertEquals(0, client.RequestGetRFModuleAlarmPlan("D", 40, 0, plans));
		assertEquals("08:00", plans.plan_list.get(0).Time);
		// Plan entries keep module_id -1; the reply's top-level module_id 40 is not copied into
		// them.
		assertEquals(-1, plans.plan_list.get(0).module_id);
		List<SensorAlarmDelay> delays = new ArrayList<SensorAlarmDelay>();
		assertEquals(0, client.RequestGetAlarmDelay("D", 40, delays));
		assertEquals(30, delays.get(0).delay_time);
		List<SensorAction> actions = new ArrayList<SensorAction>();
		assertEquals(0, client.RequestGetSensorAction("D", 40, actions));
		assertEquals("a", actions.get(0).action);
		List<AlarmPhoneContext> phones = new ArrayList<AlarmPhoneContext>();
		assertEquals(0, client.RequestGetAlarmPhone("D", phones));
		// The text "null" as a phone number reads back as an empty string.
		assertEquals("", phones.get(0).phone_number);
		assertEquals(Arrays.asList("GET " + CC + "D/get_alarm_channel", "GET " + CC + "user_context/get_alarm_scene",
				"GET " + CC + "D/get_dev_arm_status", "GET " + CC + "D/get_disarm_pin", "GET " + CC + "D/get_dev_alarm_plan?module_id=40&offset=0",
				"GET " + CC + "D/get_alarm_delay?module_id=40", "GET " + CC + "D/get_sensor_action?module_id=40", "GET " + CC + "D/get_alarm_phone"),
				sent("GET"));
	}

	@Test
	public void readsLinkageCodecStatusStorageIspAssociatesAndLog() throws Exception {
		// The entry's two outputs yield one LinkageInfo, with index 9 and camera id C2, taken from
		// the output whose i is 100.
		reply(CC + "get_linkage_configure", "{\"result\":0,\"linkage_entry_list\":[{\"index\":9,\"i\":\"40\",\"o\":[{\"i\":100,\"a\":\"C2\"},{\"i\":1,\"a\":\"x\"}]}]}");
		reply(CC + "get_linkage_ability", "{\"result\":0,\"op_code\":\"100\"}");
		reply(CC + "get_video_code_format", "{\"result\":0,\"format\":1}");
		reply(CC + "D/get_dev_online_status", "{\"result\":0,\"status\":{\"net_type\":1,\"mobile_net_id\":2,\"phone_net_status\":3,\"dev_external_addr\":\"a\",\"login_time\":99}}");
		reply(CC + "D/get_dev_power_status", "{\"result\":0,\"power_type\":1,\"power_level\":80}");
		reply(CC + "D/get_dev_external_storage", "{\"result\":0,\"localStoreStatus\":1,\"totalSize\":100,\"freeSize\":40}");
		// isp_name is JSON carried as a string; its zh and en texts are returned in that order.
		reply(P + "/get_isp_info", "{\"result\":0,\"isp_list\":[{\"isp_id\":\"3\",\"isp_name\":\"{\\\"zh\\\":\\\"z\\\",\\\"en\\\":\\\"e\\\"}\"}]}");
		reply(CC + "D/get_associate_camera", "{\"result\":0,\"cameraID\":[\"C2\"]}");
		reply(CC + "get_device_op_log", "{\"result\":0,\"log_list\":[{\"id\":1,\"device_id\":\"D\",\"module_id\":40,\"op_complete_time\":2000,"
				+ "\"op_recv_time\":1000,\"op_request_type\":1,\"op_request_detail\":\"r\",\"op_source_type\":2,\"op_source_detail\":\"s\",\"op_result\":0,\"op_result_detail\":\"ok\"}]}");
		List<LinkageInfo> links = new ArrayList<LinkageInfo>();
		assertEquals(0, client.RequestGetLinkageConfigure("D", links));
		assertEquals(1, links.size());
		assertEquals("C2", links.get(0).cameraID);
		assertEquals(9, links.get(0).index);
		// e is passed twice, so the last two outputs of the online-status call both land in it:
		// external address "a" and login time "99".
		List<String> a = new ArrayList<String>(), b = new ArrayList<String>(), c = new ArrayList<String>(), d = new ArrayList<String>(), e = new ArrayList<String>();
		assertEquals(0, client.RequestGetLinkageAbility("D", a));
		assertEquals(0, client.RequestGetVideoCodeFormat("D", a));
		assertEquals(0, client.RequestGetDevPowerStatus("D", a));
		// The ISP id does not appear in the request line; the GET below has no query.
		assertEquals(0, client.RequestGetISPInfo("3", a));
		assertEquals(0, client.RequestGetDeviceAssociateCamera("D", a));
		// Trace of a: ability op_code "100", format "1", power type "1" and level "80", ISP names
		// "z" and "e", and associated camera "C2".
		assertEquals(Arrays.asList("100", "1", "1", "80", "z", "e", "C2"), a);
		assertEquals(0, client.RequestGetDevOnlineStatus("D", b, c, d, e, e));
		assertEquals(Arrays.asList("a", "99"), e);
		List<DevExternalStorageResult> storage = new ArrayList<DevExternalStorageResult>();
		assertEquals(0, client.RequestGetExtStorage("D", storage));
		// The free size of 40 out of a total of 100.
		assertEquals(40, storage.get(0).FreeSize);
		List<DeviceOperationLog> log = new ArrayList<DeviceOperationLog>();
		// The from time goes out in seconds, so Date(5000) becomes time_from=5; the null arguments
		// add no parameters.
		assertEquals(0, client.RequestQueryDeviceOperationLog("D", 40, new java.util.Date(5000), null, null, log));
		// The reply's op_complete_time of 2000 is read as milliseconds, unlike the seconds sent.
		assertEquals(2000, log.get(0).op_complete_time.getTime());
		assertEquals(Arrays.asList("GET " + CC + "get_linkage_configure?dev_id=D", "GET " + CC + "get_linkage_ability?dev_id=D",
				"GET " + CC + "get_video_code_format?dev_id=D", "GET " + CC + "D/get_dev_power_status", "GET " + P + "/get_isp_info",
				"GET " + CC + "D/get_associate_camera", "GET " + CC + "D/get_dev_online_status", "GET " + CC + "D/get_dev_external_storage",
				"GET " + CC + "get_device_op_log?module_id=40&time_from=5&device_id=D"), sent("GET"));
	}

	@Test
	public void sessionCodeLogsInAgainAndRepeatsTheCall() throws Exception {
		// Only the first restart request gets -1113; the repeated one has no such reply and
		// succeeds.
		reply(CC + "D/restart.1", "{\"result\":-1113}");
		// Clearing drops setUp's login, so the login seen below is the one that -1113 caused.
		server.requests.clear();
		assertEquals(0, client.RequestSetCameraRestart("D"));
		assertEquals(Arrays.asList("POST " + CC + "D/restart", "POST " + P + "/login", "POST " + CC + "D/restart"), sent("POST"));
	}

	@Test
	public void retryLimitsDependOnTheCode() throws Exception {
		// -1111 answers every restart request and HTTP 500 every update request.
		reply(CC + "D/restart", "{\"result\":-1111}");
		reply(CC + "D/update.status", "500");
		server.requests.clear();
		assertEquals(-1111, client.RequestSetCameraRestart("D"));
		assertEquals(-10, client.RequestUpgradeCameraFirmware("D"));
		// -1111 allows one retry, so two requests; a non-200 status gives -10 after four requests,
		// a first try and three retries.
		assertEquals(2, sent("POST " + CC + "D/restart").size());
		assertEquals(4, sent("POST " + CC + "D/update").size());
	}

	@Test
	public void ioErrorSwitchesToTheBackupAddress() throws Exception {
		reply(CC + "D/firmware_version", "{\"result\":0,\"cur_ver\":\"1.0\",\"new_ver\":\"1.0\"}");
		// The primary address has no listener; this new client is never logged in, yet the
		// firmware read still succeeds through the backup.
		CameraCtrlClient swapped = new CameraCtrlClient("127.0.0.114", "127.0.0.14", null, null);
		assertEquals(0, swapped.RequestQueryCameraFirmware("D").getResult());
		// trim drops the space that ends a GET line with no body.
		assertEquals("GET " + CC + "D/firmware_version", server.requests.get(server.requests.size() - 1).trim());
	}

	@Test
	public void expiredTicketIsRenewedAndTheLoginRepeated() throws Exception {
		// SSO mode starts with ticket t1; the lock client asks the same host, on port 443, for new
		// tickets.
		ValtaBexApplication.isPhoneSMSLogin = 1;
		ValtaBexApplication.loginSSO.ssoCameraControlProxy = "t1";
		ValtaBexApplication.myLockClient = new MyLockClient("127.0.0.14", "127.0.0.114", null, null);
		// Only the first login_sso is rejected; later ones, including the retry with the new
		// ticket, succeed.
		reply(P + "/login_sso.1", "{\"result\":-1147}");
		reply(P + "/login_sso", "{\"result\":0,\"secret_key\":\"k\"}");
		reply("/LockServer/get_login_sso", "{\"result\":0,\"service_ticket\":\"t2\"}");
		server.requests.clear();
		// In SSO mode, RequestLogin sends login_sso, not /login, even though a password is given.
		assertEquals(0, client.RequestLogin("u", "p", "CN"));
		assertEquals(Arrays.asList("POST " + P + "/login_sso", "POST /LockServer/get_login_sso", "POST " + P + "/login_sso"), sent("POST"));
		// Request 2 is the repeated login, carrying the ticket t2 from the lock server.
		assertEquals("t2", field(server.requests.get(2), "service_ticket"));
	}

	@Test
	public void concurrentModuleListCallsShareOneRequest() throws Exception {
		reply(CC + "D/rf_module_list", "{\"result\":0,\"module_list\":[{\"alarmVoice\":1,\"channel\":2,\"email\":0,\"enable\":1,\"id\":40,\"onOff\":1,\"record\":0,\"type\":3,\"model\":\"M\"}]}");
		// The 2000 ms wait before answering gives the second call time to start while the first
		// request is still open.
		reply(CC + "D/rf_module_list.delay", "2000");
		RFModuleListResponse r1 = new RFModuleListResponse(), r2 = new RFModuleListResponse();
		// Array slots let the lambdas store results: index 0 for the thread's call, index 1 for
		// the main thread's.
		int[] codes = new int[2];
		Thread t = new Thread(() -> codes[0] = client.RequestGetRFModuleList("D", r1, false, 0));
		t.start();
		// the second call starts once the first one's request is at the stand-in (which answers it 2 s later)
		for (long end = System.currentTimeMillis() + 15000; sent("GET " + CC + "D/rf_module_list").isEmpty(); Thread.sleep(10)) {
			assertTrue("the first call sent nothing", System.currentTimeMillis() < end);
		}
		// Runs on this thread while the first request waits for its answer.
		codes[1] = client.RequestGetRFModuleList("D", r2, false, 0);
		t.join();
		assertEquals("[0, 0]", Arrays.toString(codes));
		assertEquals(40, r1.module_list.get(0).ID);
		assertEquals(40, r2.module_list.get(0).ID);
		// Both got module 40 but only one GET was recorded, so the second call waited for and used
		// the first call's result.
		assertEquals(1, sent("GET " + CC + "D/rf_module_list").size());
	}

	@Test
	public void callWaitingOnAFailedModuleListRequestReturnsItsCode() throws Exception {
		// a second caller waiting on the first one's module list request returns when that request fails
		reply(CC + "D/rf_module_list", "busy");
		reply(CC + "D/rf_module_list.delay", "500");
		// Both slots start at 1, so a slot that no call wrote cannot pass as 0 or -15.
		int[] codes = { 1, 1 };
		Thread owner = new Thread(() -> codes[0] = client.RequestGetRFModuleList("D", new RFModuleListResponse(), false, 0));
		Thread waiter = new Thread(() -> codes[1] = client.RequestGetRFModuleList("D", new RFModuleListResponse(), false, 0));
		// Daemon threads cannot keep the test JVM alive if a call hangs.
		owner.setDaemon(true);
		waiter.setDaemon(true);
		owner.start();
		for (long end = System.currentTimeMillis() + 15000; sent("GET " + CC + "D/rf_module_list").isEmpty(); Thread.sleep(10)) {
			assertTrue("the first call sent nothing", System.currentTimeMillis() < end);
		}
		waiter.start();
		// Bounded joins make a stuck call fail the assertions below instead of blocking the run.
		waiter.join(5000);
		owner.join(5000);
		assertFalse("the waiting call never returned", waiter.isAlive());
		assertFalse("the first call never returned", owner.isAlive());
		// the body is not JSON (-15), on every pass of both calls
		assertEquals("[-15, -15]", Arrays.toString(codes));
	}
}
