package com.ralnoria.usersysclient;

import static cloud.Requests.hmac;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Replies;
import cloud.Tls;

// UserSysClient against the cloud stand-in on 127.0.77.1 (backup address 127.0.77.2): port 8080, and
// port 443 with HTTPS for the requests the client makes over https, with a certificate that the JVM's
// trust store holds for the test (cloud.Tls)
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserSysClientTest {

	/**
	 * A is the primary address and B the backup, and only the backup test serves B.
	 */
	static final String A = "127.0.77.1", B = "127.0.77.2";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File data;
	CloudServer cloud, https;
	UserSysClient c;

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder();
		cloud = new CloudServer(A, 8080, data);
		// The certificate covers both A and B, so HTTPS to the backup address works with the same
		// trust.
		https = new CloudServer(A, 443, data, Tls.trusted(A, B));
		c = new UserSysClient(A, B, null, null);
		// currentAccount and the SMS flag are statics, so they are set here to give each test the
		// same login path and account.
		ValtaBexApplication.currentAccount = "u1";
		ValtaBexApplication.isPhoneSMSLogin = 0;
		// Every test relies on this session, and every count of user_login_ssl.do starts at one
		// because of it.
		assertEquals(0, c.RequestUserLogin2("u1", "pw", "pk", "86").getResult());
	}

	@After
	public void tearDown() {
		cloud.stop();
		https.stop();
		Tls.untrust();
	}

	List<String> requests() {
		// The HTTP log comes first and the HTTPS log after it, so the merged list is in time order
		// within each server but not across the two servers.
		List<String> all = new ArrayList<String>(cloud.requests);
		all.addAll(https.requests);
		return all;
	}

	void reply(String path, String body) throws IOException {
		reply(path, body.getBytes(StandardCharsets.UTF_8));
	}

	void reply(String path, byte[] body) throws IOException {
		// A path with a leading slash is used from the folder root as is, for example
		// /LCCloudStorage/..., while findpwd.do becomes /User-Sys/findpwd.do.
		Replies.reply(data, path.startsWith("/") ? path : "/User-Sys/" + path, body);
	}

	// the last request to path, "METHOD path?query body"
	String sent(String path) {
		List<String> all = requests();
		// Searching from the end finds the latest match in merged order. With no match the method
		// returns "", so a check made on the result then fails.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).contains("/" + path)) {
				return all.get(i);
			}
		}
		return "";
	}

	int count(String path) {
		int n = 0;
		for (String r : requests()) {
			// The trailing space means the name must end right there, so count("findpwd.do") does
			// not count findpwd2.do. A request logged with ?query right after the path is not
			// counted either.
			n += r.contains("/" + path + " ") ? 1 : 0;
		}
		return n;
	}

	static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x3 bitmap, so a width of 4 shows that this picture was decoded.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	static String secret(String pwd) throws Exception {
		// SHA-1 gives 20 bytes, which Base64.DEFAULT writes as 28 characters plus a newline. The
		// result is used as the HMAC key and as the password value that is sent.
		return new String(Base64.encode(MessageDigest.getInstance("SHA-1").digest(pwd.getBytes("UTF-8")), Base64.DEFAULT));
	}

	static String enc(String s) throws Exception {
		// URL-encodes a value so it matches how it appears in a logged request.
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void registrationLoginAndSession() throws Exception {
		reply("get_validate_code.do", png());
		assertEquals(4, c.RequestValidatePic4Login().getWidth());
		// The login picture is requested with op_type=2.
		assertTrue(sent("get_validate_code.do").endsWith("op_type=2"));

		assertEquals(0, c.RequestSms4Register("138", "pic", "86"));
		assertTrue(sent("request_sms.do").contains("phone_number=138&validate_code=pic&country_code=86"));
		UserRegisterInfo info = new UserRegisterInfo();
		info.userID = "138";
		info.userPasswd = "pw";
		info.countryCode = "86";
		info.smsValidateCode = "s1";
		info.validateCode4Email = "e1";
		assertEquals(0, c.RequestRegister4PhoneNumber(info));
		// The password goes out as the URL-encoded secret, not as the plain text.
		assertTrue(sent("register_phone.do").contains("sms_code=s1&country=86&pass=" + enc(secret("pw"))));
		assertEquals(0, c.RequestRegister4Email(info));
		assertTrue(sent("register_mailbox.do").contains("mail_box=138&validate_code=e1&country_code=86"));
		// the requests go over https (these carry a password)
		assertTrue(https.requests.get(https.requests.size() - 1).contains("/register_mailbox.do"));

		reply("user_login.do", "{\"result\":0,\"normal_dev\":1}");
		LoginResult login = c.RequestUserLogin("u1", "pw", "v9", "pk", "86");
		// A normal_dev of 1 is read into abnormalLogin as 1.
		assertEquals(1, login.abnormalLogin);
		// The login signature is keyed by the password secret and covers the user id followed by
		// the validate code, so "u1" + "v9".
		String signature = enc(hmac("u1v9", secret("pw")));
		assertTrue(sent("user_login.do").contains("userid=u1&validate_code=v9&phone_key=pk&os_type=android&country=86&signature=" + signature));
		// With the SMS flag on, login goes to user_login_sso.do and sends the stored SSO token.
		ValtaBexApplication.isPhoneSMSLogin = 1;
		ValtaBexApplication.loginSSO.ssoUserSys = "tok";
		assertEquals(0, c.RequestUserLogin("u1", "pw", "v9", "pk", "86").getResult());
		assertTrue(sent("user_login_sso.do").contains("sso_token=tok"));
		ValtaBexApplication.isPhoneSMSLogin = 0;
		// The latest user_login_ssl.do in the log carries the user, OS type, country and password
		// fields.
		assertTrue(sent("user_login_ssl.do").contains("userid=u1&os_type=android&country=86&pass="));
		// With currentAccount set to u1, logging in as a different user gives -113.
		assertEquals(-113, c.RequestUserLogin2("someone", "pw", "pk", "86").getResult());

		assertEquals(0, c.RequestLogout());
		assertEquals(0, c.Request_update_bind_terminal("pk2"));
		assertTrue(sent("user_bind_terminal.do").contains("phone_key=pk2&os_type=android&push_app_id=10000"));
		reply("request_other_system_ticket.do", "{\"result\":0,\"ticket\":\"T1\"}");
		assertEquals("T1", c.RequestSSOTicket("ARP").ticket);
		// The ticket request names the service and adds a timestamp.
		assertTrue(sent("request_other_system_ticket.do").contains("service_name=ARP&timestamp="));

		assertEquals(0, c.RequestModifyPassword("pw", "pw2"));
		// The new password also goes out as the encoded secret, over https.
		assertTrue(sent("user_pass_modify.do").contains("new_pass=" + enc(secret("pw2"))));
		assertTrue(https.requests.get(https.requests.size() - 1).contains("/user_pass_modify.do"));
		assertEquals(0, c.RequestUserValidateCode4GetPassBack("u1", "c1", "86"));
		assertTrue(sent("findpwd.do").contains("userid=u1&validate_code=c1&country=86"));
		assertEquals(0, c.RequestSetNewPassword("u1", "c2", "pw3", "86"));
		assertTrue(sent("findpwd2.do").contains("validate_code2=c2"));
		assertTrue(https.requests.get(https.requests.size() - 1).contains("/findpwd2.do"));
	}

	@Test
	public void profileCountryAndIpLocation() throws Exception {
		reply("user_detail.do", "{\"detail\":{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"user_email\":\"a@b\",\"user_phone\":\"138\",\"descriptor\":\"d\"}}");
		UserDetail me = new UserDetail();
		assertEquals(0, c.RequestUserDetail(me));
		assertEquals("Ann", me.user_name);
		// The email is set to null so the update can be checked for leaving it out.
		me.user_email = null;
		assertEquals(0, c.RequestUpdateUserDetail(me));
		assertTrue(sent("user_detail_update.do").contains("phone%22%3A%22138"));
		// The null email is left out of the update JSON, while the phone appears URL-encoded as
		// "phone":"138".
		assertTrue(!sent("user_detail_update.do").contains("email"));
		reply("get_user_country_code.do", "{\"result\":0,\"info\":{\"countryCode\":\"86\",\"countryName\":\"CN\"}}");
		List<CountryInfo> countries = new ArrayList<CountryInfo>();
		assertEquals(0, c.RequestQueryUserCountry(countries));
		assertEquals("CN", countries.get(0).countryName);
		assertEquals(0, c.RequestSetUserCountry("49"));
		assertTrue(sent("set_user_country_code.do").endsWith("countrycode=49"));
		reply("request_ip_location.do", "{\"city\":\"X\",\"country\":\"C\",\"isp\":\"I\",\"province\":\"P\"}");
		IPLocation where = c.Request_query_IPlocation("1.2.3.4");
		assertEquals(0, where.getResult());
		assertEquals("X", where.city);
		assertTrue(sent("request_ip_location.do").endsWith("ip_address=1.2.3.4"));
	}

	@Test
	public void devices() throws Exception {
		// Builds admin_pass the way the client decrypts it: AES-CBC with no padding and a zero IV.
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		// Trimmed, the key is the secret's 28 characters, and Arrays.copyOf adds four zero bytes
		// to make the 32-byte AES-256 key.
		String key = secret("pw").trim();
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 32), "AES"), new IvParameterSpec(new byte[16]));
		// "admin1" is padded with zero bytes to one 16-byte block, since NoPadding needs whole
		// blocks.
		String adminPass = Base64.encodeToString(aes.doFinal(Arrays.copyOf("admin1".getBytes(), 16)), Base64.NO_WRAP);
		reply("get_dev_list.do", "{\"dev_list\":[{\"dev_id\":\"100\",\"dev_name\":\"cam\",\"dev_enable\":1,\"dev_nvs\":\"n\",\"dev_login_addr\":\"a\",\"dev_online\":1,\"dev_sn\":\"s\",\"op_type\":0,\"lastmonitorTime\":5,\"admin_pass\":\"" + adminPass + "\",\"gpsinfoLatitude\":31230000},"
				+ "{\"dev_id\":\"101\",\"dev_name\":\"c2\",\"dev_enable\":0,\"dev_nvs\":\"n\",\"dev_login_addr\":\"a\",\"dev_online\":0,\"dev_sn\":\"s\",\"op_type\":1,\"lastmonitorTime\":5,\"admin_pass\":\"null\",\"src_user\":{\"userId\":\"u2\",\"userName\":\"Bob\"}}]}");
		assertEquals(0, c.RequestGetDevList(-1));
		// The client decrypts the value and gives back admin1 without the padding zeros.
		assertEquals("admin1", c.GetDevList().get(0).deviceAdminPass);
		// Coordinates come in millionths of a degree: 31230000 / 1e6 = 31.23.
		assertEquals(31.23f, c.GetDevList().get(0).latitude, 1e-4);
		assertEquals("Bob", c.GetDevList().get(1).shareSourceUser.user_name);
		// Only device 100, with op_type 0, goes into myListOwnDevice, while 101, with op_type 1
		// and a src_user, is read as a shared device.
		assertEquals("[100]", ValtaBexApplication.myListOwnDevice.toString());

		assertEquals(0, c.RequestDelDevice("100", "k"));
		assertTrue(sent("del_device.do").endsWith("dev_id=100&dev_key=k"));
		reply("dev_detail.do", "{\"detail\":{\"dev_discriptor\":\"car\",\"dev_enable\":1,\"dev_address\":\"home\",\"external_ip\":\"1.1.1.1\",\"soft_version\":\"v2\",\"login_time\":7,\"offline_alarm\":0,\"vendor\":\"V\"}}");
		DeviceDetail detail = new DeviceDetail();
		assertEquals(0, c.RequestDeviceDetail("100", detail));
		assertEquals("car", detail.getDevDiscriptor());
		assertEquals(0, c.RequestUpdateDeviceExInfo("100", "cam", "home", null));
		assertTrue(sent("dev_detail_update.do").contains("dev_name%22%3A%22cam"));
		assertEquals(0, c.RequestModifyDevPass("100", "k2"));
		assertTrue(sent("update_dev_secret.do").endsWith("dev_id=100&dev_key=k2"));
		reply("get_device_online_status.do", "{\"status\":{\"external_ip\":\"e\",\"last_login_ts\":9,\"nvs_id\":3,\"online\":1}}");
		DeviceOnlineStatus online = c.RequestGetDeviceOnlineStatus("100");
		assertEquals(0, online.getResult());
		assertEquals(1, online.online);
		assertEquals(0, c.RequestLocateDevice("100", 31.5f, 121.25f));
		// Coordinates go out multiplied by 1e6: 31.5 becomes 31500000 and 121.25 becomes
		// 121250000.
		assertTrue(sent("req_locate_device.do").endsWith("dev_id=100&gpsinfoLatitude=31500000&gpsinfoLongitude=121250000"));
		assertEquals(0, c.RequestExChangeDevice("100", "200", "k"));
		assertTrue(sent("req_exchange_device.do").endsWith("dev_src_id=100&dev_dst_id=200&dev_key=k"));

		byte[] ticket = c.RequestDevAccessTicket("258", "key1");
		// This key is the untrimmed secret: 28 characters, the newline, then three zero bytes.
		// That differs from the admin_pass key above.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(secret("pw").getBytes(), 32), "AES"), new IvParameterSpec(new byte[16]));
		byte[] plain = aes.doFinal(ticket);
		// 48 bytes make three AES blocks. The checks fix 2 and 1 in the first two bytes, the key
		// text at offset 8 and NVS2.0 at offset 40.
		assertEquals(48, plain.length);
		assertEquals(2, plain[0]);
		assertEquals(1, plain[1]);
		assertEquals("key1", new String(plain, 8, 4));
		assertEquals("NVS2.0", new String(plain, 40, 6));

		// This endpoint lies outside /User-Sys/, so its path starts with a slash.
		reply("/LCCloudStorage/check_device_storage_context", "{\"result\":0,\"storage\":1}");
		ArrayList<String> raw = new ArrayList<String>();
		assertEquals(0, c.CheckDeviceStorageContext("100", raw));
		assertTrue(raw.get(0).contains("storage"));
		// The storage check is a GET that carries device_id in the query.
		assertTrue(sent("check_device_storage_context").startsWith("GET /LCCloudStorage/check_device_storage_context?device_id=100"));
	}

	// as AccountNBAddNew2 adds a camera: the app's client, then the device's registration with the ARP
	@Test
	public void addDeviceAlsoRegistersItWithTheArp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setAccountServerIP(ctx, A);
		SystemParameterUtil.setAccountServerIP2(ctx, B);
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mArpSysClient = null;
		// CheckmUserSysClient builds the app's client from the saved addresses and logs it in, so
		// two logins are logged: the one from setUp and this one.
		assertEquals(0, ValtaBexApplication.CheckmUserSysClient("u1", "pw", ctx));
		assertEquals(2, count("user_login_ssl.do"));
		// The ARP answers under /ARPForRalnoRiaUser let the registration that follows the add go
		// ahead.
		reply("/ARPForRalnoRiaUser/login", "{\"result\":0,\"secret_key\":\"s\",\"user_id\":\"u1\"}");
		reply("/ARPForRalnoRiaUser/get_user_service_context", "{\"result\":0,\"user_service_context\":[]}");
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAddDevice("100", "cam", "k", 1));
		assertTrue(sent("add_dev.do").endsWith("dev_id=100&dev_name=cam&dev_key=k&force=1"));
		// After add_dev.do the device is also sent to add_service_device with its device_id.
		assertTrue(sent("add_service_device").contains("device_id=100"));
	}

	@Test
	public void sharingAndGroups() throws Exception {
		reply("dev_share.do", "{\"result\":-145}");
		// The server's -145 still gives 0 from the share call.
		assertEquals(0, c.RequestShareDeviceToOther("100", "u2", "86"));
		assertTrue(sent("dev_share.do").endsWith("dev_id=100&user_id=u2&country=86"));
		assertEquals(0, c.RequestUnShareDeviceToOther("100", "u2"));
		assertTrue(sent("dev_share_del.do").endsWith("dev_id=100&user_id=u2"));
		assertEquals(0, c.RequestUnShareDeviceFromOther("101"));
		assertTrue(sent("del_share_dev.do").endsWith("dev_id=101"));
		reply("dev_share_list.do", "{\"user_list\":[{\"userId\":\"u2\",\"userName\":\"Bob\",\"lastmonitorTime\":2}]}");
		assertEquals(0, c.RequestDeviceSharedUserList("100"));
		// lastmonitorTime is read in seconds and kept in milliseconds, so 2 becomes 2000.
		assertEquals(2000, c.GetSharedUserList().get(0).user_access_time);

		assertEquals(0, c.Request_create_device_group("g", "desc"));
		assertTrue(sent("request_create_dev_group.do").endsWith("group_name=g&group_desc=desc"));
		reply("request_dev_group_list.do", "{\"group_list\":[{\"group_create_ts\":1,\"group_desc\":\"d\",\"group_name\":\"g\",\"group_id\":7,\"flag\":0}]}");
		List<DevGroup> groups = new ArrayList<DevGroup>();
		assertEquals(0, c.Request_device_group_list(groups));
		assertEquals(7, groups.get(0).groupID);
		assertEquals(0, c.Request_modify_device_group("100", 7));
		assertTrue(sent("request_modify_dev_group.do").endsWith("group_id=7&dev_id=100"));
		groups.get(0).groupName = "g2";
		assertEquals(0, c.Request_update_device_group_info(7, groups.get(0)));
		// The changed name is sent along with the group's description, which stays as it was.
		assertTrue(sent("request_update_dev_group.do").endsWith("group_id=7&group_name=g2&group_desc=d"));
		assertEquals(0, c.Request_del_device_group(7));
		assertTrue(sent("request_del_dev_group.do").endsWith("group_id=7"));
	}

	@Test
	public void alarmsPushAndNotifications() throws Exception {
		AlarmRegisterContext target = new AlarmRegisterContext();
		target.registerType = 3;
		target.deviceID = "100";
		target.target = "139";
		reply("request_alarm_register.do", "{\"result\":-141}");
		// The server's -141 still gives 0 from the register call.
		assertEquals(0, c.RequestAlarmRegister(target));
		// A type-3 target goes out as the detail JSON {"sms":"139"}, URL-encoded.
		assertTrue(sent("request_alarm_register.do").endsWith("notify_type=3&dev_id=100&detail=%7B%22sms%22%3A%22139%22%7D"));
		reply("request_alarm_register_list.do", "{\"register_list\":[{\"id\":\"5\",\"type\":3,\"user_id\":\"u1\",\"sms\":\"139\"}]}");
		List<AlarmRegisterContext> targets = new ArrayList<AlarmRegisterContext>();
		assertEquals(0, c.RequestQueryAlarmRegister("100", null, 3, targets));
		assertEquals("139", targets.get(0).target);
		assertEquals(0, c.RequestCancelAlarmRegister(5, 3));
		assertTrue(sent("request_del_alarm_register.do").endsWith("alarm_register_id=5&notify_type=3"));
		reply("request_alarm_record_list.do", "{\"alarm_list\":[{\"alarm_id\":\"8\",\"alarm_source\":2,\"alarm_time\":60}]}");
		List<AlarmRecord> alarms = new ArrayList<AlarmRecord>();
		assertEquals(0, c.RequestQueryAlarmRecord("100", new Date(1000), new Date(61000), alarms));
		// The string id "8" is read as the number 8.
		assertEquals(8, alarms.get(0).alarm_id);
		// The dates go out in seconds, so 1000 ms and 61000 ms become 1 and 61.
		assertTrue(sent("request_alarm_record_list.do").endsWith("dev_id=100&time_from=1&time_to=61"));
		reply("request_alarm_push_list.do", "{\"push_list\":[{\"id\":8,\"target\":\"pk\",\"type\":1,\"user_id\":\"u1\",\"push_time\":61}]}");
		List<PushRecord> pushes = new ArrayList<PushRecord>();
		assertEquals(0, c.RequestQueryPushRecord(8, pushes));
		assertEquals("pk", pushes.get(0).pushTarget);
		assertEquals(0, c.Request_cancel_pushalarm_for_phone("pk", "100", 1));
		assertTrue(sent("request_cancel_pushalarm.do").endsWith("dev_id=100&target_id=pk&notify_type=1"));

		// two pages as NotificationActivity asks them; the car tracker's message carries its position
		JSONObject gps = new JSONObject().put("latitude", 31.5).put("longitude", 121.5).put("speed", 0).put("direction", 0)
				.put("angle", 0).put("timestamp", 9).put("device_id", "100");
		// Three layers of JSON-in-a-string: msg holds _msg, which holds gps_status, each written
		// with toString, so the parser has to unwrap each layer to reach the position.
		JSONObject body = new JSONObject().put("dev_id", "100").put("timestamp", 9).put("gps_status", gps.toString());
		JSONObject item = new JSONObject().put("userid", "u1").put("time", 2).put("terminal", "t").put("msgid", 4)
				.put("msg", new JSONObject().put("_msg", body.toString()).toString());
		reply("user_system_msg_query.do", new JSONObject().put("msg_list", new JSONArray().put(item)).toString());
		List<SystemMessage> page = new ArrayList<SystemMessage>();
		assertEquals(0, c.Request_query_system_notification(0, 30, 3, page));
		// Both pages are added to the same list, so the one answer, served twice, gives two
		// entries, and the second request asks from offset 30.
		assertEquals(0, c.Request_query_system_notification(30, 30, 3, page));
		assertTrue(sent("user_system_msg_query.do").endsWith("offset=30&count=30&flag=3"));
		assertEquals(2, page.size());
		// The message time 2 is read in seconds, giving 2000 ms.
		assertEquals(2000, page.get(0).getMsg_time().getTime());
		assertEquals(121.5, page.get(0).gpsStatus.longitude, 0);
		assertEquals("100", page.get(0).gpsStatus.deviceID);
		reply("user_system_msg_query2.do", "{\"msg_list\":[{\"code\":1}]}");
		List<String> raw = new ArrayList<String>();
		// The flag -1 and the null argument are left out of the query, the codes "1,2" are sent as
		// 1%2C2, and raw gets each entry as its JSON text.
		assertEquals(0, c.Request_query_system_notification2(0, 10, -1, "1,2", null, raw));
		assertEquals("[{\"code\":1}]", raw.toString());
		assertTrue(sent("user_system_msg_query2.do").endsWith("offset=0&count=10&msg_codes=1%2C2"));
		assertEquals(0, c.RequestDeleteSystemMessage(4));
		assertTrue(sent("user_del_system_msg.do").endsWith("msg_id=4"));
	}

	@Test
	public void liveSharesMarksAndComments() throws Exception {
		SharePublishContext ctx = new SharePublishContext();
		ctx.deviceID = "100";
		ctx.descriptor = "d";
		ctx.shareType = 1;
		ctx.shareTitle = "t";
		ctx.permissionsDesc = "p";
		ctx.timeStamp = "5";
		reply("request_live_share.do", "{\"result\":0,\"share_id\":12}");
		SharePublishResult published = c.RequestPublishShare(ctx);
		assertEquals(12, published.share_id);
		// The publish request is a multipart form, and its signature field equals ComputeSignature
		// with the password secret.
		assertTrue(sent("request_live_share.do").contains("name=\"signature\"\r\n\r\n" + ctx.ComputeSignature(secret("pw")) + "\r\n"));
		assertEquals(0, c.RequestCancelPublishedShare(12, "100"));
		// The cancel signature covers the share id followed by the device id, so "12" + "100".
		assertTrue(sent("request_live_unshare.do").contains("signature=" + enc(hmac("12100", secret("pw")))));
		reply("request_query_share_published.do", "{\"share_list\":[{\"category\":1,\"dev_id\":\"100\",\"dev_name\":\"cam\",\"from_ts\":\"2020-01-01T00:00:00\",\"to_ts\":\"2020-01-01T01:00:00\",\"share_id\":12,\"share_type\":1,\"share_title\":\"t\",\"token\":\"\",\"validate_question\":0,\"descriptor\":\"d\"}]}");
		List<PublishShareDevice> mine = new ArrayList<PublishShareDevice>();
		assertEquals(0, c.Request_query_user_published_share(1, 0, mine));
		// from_ts and to_ts are an hour apart, which gives a share length of 3600 seconds.
		assertEquals(3600, mine.get(0).getShare_to() - mine.get(0).getShare_from());
		assertEquals(0, c.Request_update_user_published_share(mine.get(0)));
		// The update sends that length as duration=3600 along with the other fields.
		assertTrue(sent("request_update_share_published.do").contains("share_id=12&category=1&duration=3600&descriptor=d&share_title=t"));
		reply("request_live_share_download_shot.do", png());
		assertEquals(4, c.RequestDownloadShareSnapshot(12, 1).getWidth());
		assertTrue(sent("request_live_share_download_shot.do").endsWith("share_id=12&num=1"));

		// joining signs the MD5 of all the answer's bytes
		String md5 = new String(Base64.encode(MessageDigest.getInstance("MD5").digest("Grün".getBytes()), Base64.NO_WRAP));
		assertEquals(0, c.RequestAddPublishedShare(12, "tk", "Grün"));
		// The join signature covers the share id, the token and the answer's MD5, so "12" + "tk" +
		// md5.
		assertTrue(sent("request_add_live_share.do").contains("signature=" + enc(hmac("12tk" + md5, secret("pw")))));
		reply("request_live_share_list.do", "{\"live_list\":[{\"category\":1,\"dev_id\":\"100\",\"dev_name\":\"cam\",\"join_ts\":\"2020-01-01T00:00:00\",\"from_ts\":\"2020-01-01T00:00:00\",\"to_ts\":\"2020-01-01T01:00:00\",\"share_id\":12,\"share_type\":1,\"user_id\":\"u2\",\"user_name\":\"Bob\",\"share_title\":\"t\",\"token\":\"\",\"validate_question\":0,\"dev_status\":{\"dev_enable\":1,\"dev_login_addr\":\"a\",\"dev_nvs\":\"n\",\"dev_online\":1}}]}");
		List<PublishShareDevice> joined = new ArrayList<PublishShareDevice>();
		assertEquals(0, c.RequestUserAddedShareList(joined, 1));
		// dev_online of 1 is read as true.
		assertTrue(joined.get(0).deviceStatus.deviceOnline);
		assertTrue(sent("request_live_share_list.do").endsWith("share_type=1"));
		assertEquals(0, c.RequestDelAddedShare(12));
		assertTrue(sent("request_del_live_share.do").contains("share_id=12&signature="));

		assertEquals(0, c.Request_mark_live_share(12, 1));
		assertTrue(sent("request_mark_live_share.do").endsWith("share_id=12&mark=1"));
		assertEquals(0, c.Request_comment_live_share(12, "hi"));
		assertTrue(sent("request_comment_live_share.do").contains("share_id=12"));
		assertEquals(0, c.Request_reply_share_comment(3, "re"));
		// A reply goes to the same comment endpoint and carries comment_id.
		assertTrue(sent("request_comment_live_share.do").contains("comment_id=3"));
		assertEquals(0, c.Request_mark_comment(3));
		reply("request_query_share_mark.do", "{\"mark\":1,\"mark_count\":4}");
		assertEquals(4, c.Request_query_share_mark(12).mark_count);
		String comment = "{\"support\":1,\"comment_id\":3,\"content\":\"hi\",\"user_id\":\"u2\",\"user_name\":\"Bob\",\"r_time\":60}";
		reply("request_query_share_comment_list.do", "{\"share_id\":12,\"share_comment_list\":[" + comment + "]}");
		ShareComments comments = c.Request_query_share_comment_list(12, 0, 10);
		// r_time is read in seconds and kept in milliseconds, so 60 becomes 60000.
		assertEquals(60000, comments.comments.get(0).publish_time.getTime());
		reply("request_query_comment_reply_list.do", "{\"comment\":3,\"reply_comment_list\":[" + comment + "]}");
		assertEquals(1, c.Request_query_comment_reply_list(3, 0, 10).replys.size());
	}

	@Test
	public void reloginOn113And114ThenTheRequestIsSentAgain() throws Exception {
		// The .1 answer, -113, comes only on the first call, so the client logs in again and
		// resends, and the resent request gets the plain answer.
		reply("request_ip_location.do.1", "{\"result\":-113}");
		reply("request_ip_location.do", "{\"city\":\"X\",\"country\":\"C\",\"isp\":\"I\",\"province\":\"P\"}");
		assertEquals(0, c.Request_query_IPlocation("1.2.3.4").getResult());
		// The login from setUp plus the relogin make two, and the location request went out twice.
		assertEquals(2, count("user_login_ssl.do"));
		assertEquals(2, count("request_ip_location.do"));
		reply("set_user_country_code.do.1", "{\"result\":-114}");
		assertEquals(0, c.RequestSetUserCountry("49"));
		// -114 likewise leads to a relogin, which makes three logins so far.
		assertEquals(3, count("user_login_ssl.do"));

		// a failed relogin ends the request with the session code
		reply("user_login_ssl.do", "{\"result\":-1}");
		reply("findpwd.do", "{\"result\":-114}");
		assertEquals(-114, c.RequestUserValidateCode4GetPassBack("u1", "c", "86"));
		// After the relogin fails, findpwd.do is not sent again.
		assertEquals(1, count("findpwd.do"));
	}

	@Test
	public void retryLimits() throws Exception {
		reply("user_logout.do", "not json");
		// Bad JSON on logout is tried four times in all before -15 comes back.
		assertEquals(-15, c.RequestLogout());
		assertEquals(4, count("user_logout.do"));
		reply("findpwd2.do", "{\"result\":-102}");
		assertEquals(-102, c.RequestSetNewPassword("u1", "c", "p", "86"));
		// -102 on findpwd2.do takes two requests.
		assertEquals(2, count("findpwd2.do"));
		reply("get_dev_list.do.status", "500");
		// A 500 on the device list gives -131 after two requests.
		assertEquals(-131, c.RequestGetDevList(0));
		assertEquals(2, count("get_dev_list.do"));
		reply("del_device.do", "{\"result\":-3}");
		assertEquals(-3, c.RequestDelDevice("1", "k"));
		// -3 on a delete is returned at once, with no retry.
		assertEquals(1, count("del_device.do"));
	}

	@Test
	public void networkErrorSwitchesToTheBackupAddress() throws Exception {
		// A's servers stop, and new ones start on B with the same folder, so only the backup
		// address answers.
		cloud.stop();
		https.stop();
		cloud = new CloudServer(B, 8080, data);
		https = new CloudServer(B, 443, data, Tls.trusted(A, B));
		assertEquals(0, c.RequestSetUserCountry("49"));
		// cloud and https now refer to B's servers, so this count covers B alone: one request.
		assertEquals(1, count("set_user_country_code.do"));
		// After the switch the client's URL points at B.
		assertTrue(c.getUserSysUrl().contains(B));
	}

	// a pass that fails (here on a reply that is not JSON) and a good one after it: the good one's 0
	@Test
	public void aGoodPassAfterAFailedOneGivesZero() throws Exception {
		String comment = "{\"support\":1,\"comment_id\":3,\"content\":\"hi\",\"user_id\":\"u2\",\"user_name\":\"Bob\",\"r_time\":60}";
		String[][] replies = { { "request_live_share_list.do", "{\"live_list\":[]}" }, { "request_query_share_published.do", "{\"share_list\":[]}" },
				{ "request_query_share_mark.do", "{\"mark\":1,\"mark_count\":4}" },
				{ "request_query_share_comment_list.do", "{\"share_id\":12,\"share_comment_list\":[" + comment + "]}" },
				{ "request_query_comment_reply_list.do", "{\"comment\":3,\"reply_comment_list\":[" + comment + "]}" },
				{ "request_ip_location.do", "{\"city\":\"X\",\"country\":\"C\",\"isp\":\"I\",\"province\":\"P\"}" },
				{ "get_device_online_status.do", "{\"status\":{\"external_ip\":\"e\",\"last_login_ts\":9,\"nvs_id\":3,\"online\":1}}" } };
		for (String[] r : replies) {
			// Each endpoint answers the first call with HTML and every later call with valid JSON.
			reply(r[0] + ".1", "<html>");
			reply(r[0], r[1]);
		}
		assertEquals(0, c.RequestUserAddedShareList(new ArrayList<PublishShareDevice>(), 1));
		assertEquals(0, c.Request_query_user_published_share(1, 0, new ArrayList<PublishShareDevice>()));
		assertEquals(0, c.Request_query_share_mark(12).result);
		ShareComments comments = c.Request_query_share_comment_list(12, 0, 10);
		assertEquals(0, comments.result);
		// The comment from the good pass is kept.
		assertEquals(1, comments.comments.size());
		assertEquals(0, c.Request_query_comment_reply_list(3, 0, 10).result);
		assertEquals(0, c.Request_query_IPlocation("1.2.3.4").getResult());
		assertEquals(0, c.RequestGetDeviceOnlineStatus("100").getResult());
	}

	// a client that gives no response: an I/O failure
	@Test
	public void noResponseIsAnIoFailure() throws Exception {
		c.setHttpClient(new MyHttpClient(null, null) {
			@Override
			public HttpResponse MyExecute(HttpUriRequest request) {
				// A client that returns no response at all.
				return null;
			}
		});
		// A missing response is treated as an I/O failure, giving -14.
		assertEquals(-14, c.Request_query_system_notification(0, 30, 3, new ArrayList<SystemMessage>()));
	}

	// the share's texts go out as the UTF-8 text that the signature covers
	@Test
	public void publishShareSendsChineseTextsIntact() throws Exception {
		SharePublishContext ctx = new SharePublishContext();
		ctx.deviceID = ctx.timeStamp = "1";
		// Chained assignment puts the same Chinese text into all three fields.
		ctx.descriptor = ctx.shareTitle = ctx.permissionsDesc = "客厅直播";
		ctx.shareType = 1;
		c.RequestPublishShare(ctx);
		for (String name : new String[] { "descriptor", "share_title", "permissions_desc" }) {
			// Each multipart field must carry the text unchanged as UTF-8.
			assertTrue(sent("request_live_share.do").contains("name=\"" + name + "\"\r\n\r\n客厅直播\r\n"));
		}
	}

	// a failed publish reads its error body once and gives the HTTP code
	@Test
	public void publishShareRefused() throws Exception {
		reply("request_live_share.do.status", "500");
		SharePublishContext ctx = new SharePublishContext();
		ctx.deviceID = ctx.descriptor = ctx.shareTitle = ctx.permissionsDesc = ctx.timeStamp = "1";
		ctx.shareType = 1;
		// A 500 answer makes the publish give -10.
		assertEquals(-10, c.RequestPublishShare(ctx).getResult());
	}
}
