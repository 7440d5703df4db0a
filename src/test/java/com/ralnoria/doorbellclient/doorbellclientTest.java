/*
 * Tests the doorbell client against a local fake cloud server that serves canned replies from a
 * temporary folder and records every request line. Each test primes replies with reply, drives the
 * client or the static application helpers, and then reads the recorded requests back through
 * paths, count and last to check the fields, signatures and retry counts. start resets the static
 * application state and points the account settings at the fake host, so the order of calls within
 * one test matters. Within a test, a later request to the same path replaces what last returns.
 */
package com.ralnoria.doorbellclient;

import static cloud.Requests.field;
import static cloud.Requests.hmac;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import cloud.CloudServer;
import cloud.Replies;
import cloud.Tls;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import my.fun.cam.liveview_0.AccountResidentRoom.MyResidentRoom;
import my.fun.cam.liveview_0.AccountResidentUser;
import my.fun.cam.liveview_0.AccountWhiteList;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class doorbellclientTest {

	/**
	 * Path prefixes of the user and AI services as the server records them, without the leading
	 * slash.
	 */
	private static final String U = "VisualDoorBell/user/";
	private static final String AI = "VisualDoorBell/ai/";
	/**
	 * Plain-HTTP base of the fake server's files area; replies embed it so that image and video
	 * URLs are downloaded from the canned "files/" replies.
	 */
	private static final String FILES = "http://127.0.0.16:8080/files/";

	/**
	 * A fresh root per test, so canned replies and downloaded files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;
	private Context ctx;
	private doorbellclient client;

	@Before
	public void start() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cloud = new CloudServer("127.0.0.16", 8080, tmp.getRoot()).withTls(443, Tls.trusted("127.0.0.16"));
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.16");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.16");
		ValtaBexApplication.mydoorbellclient = null;
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.isPhoneSMSLogin = 0;
		client = new doorbellclient("127.0.0.16", "127.0.0.16", null, null);
	}

	@After
	public void stop() {
		cloud.stop();
		Tls.untrust();
	}

	/**
	 * Writes a canned reply under the same root the server reads. Suffixes such as ".status" and
	 * ".headers" on the path set the status code or headers instead of the body, as the later
	 * tests use them.
	 */
	private void reply(String path, String body) throws Exception {
		Replies.reply(tmp.getRoot(), path, body);
	}

	/**
	 * Takes the second token of each recorded request line, split on space or '?', and drops its
	 * slash: "POST /VisualDoorBell/user/login?a=1 HTTP/1.1" gives "VisualDoorBell/user/login". The
	 * list keeps the order and length of cloud.requests.
	 */
	private List<String> paths() {
		List<String> out = new ArrayList<String>();
		for (String r : cloud.requests) {
			out.add(r.split("[ ?]")[1].substring(1));
		}
		return out;
	}

	private int count(String path) {
		return Collections.frequency(paths(), path);
	}

	/**
	 * Because paths lines up one-to-one with cloud.requests, the index found here selects the raw
	 * request. The path must have been requested, or the index is -1 and get throws.
	 */
	private String last(String path) {
		return cloud.requests.get(paths().lastIndexOf(path));
	}

	// a form field of the body, or a query parameter
	private static String secret(String pass) throws Exception {
		// SHA-1 of the UTF-8 password, Base64 with DEFAULT flags, so the 28 characters end in a
		// newline; the login signature uses this as its HMAC key.
		return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(pass.getBytes("UTF-8")), Base64.DEFAULT);
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	// the app's client is made from the settings; a phone number gets the country's dialling code and
	// the login is signed with the password secret; in SMS mode an expired ticket (-1147) is renewed
	// through the lock client and the login repeated with the new one
	@Test
	public void logInWithPasswordAndWithRenewedSsoTicket() throws Exception {
		// With country CN the phone number gains the prefix 86: "13800000000" becomes
		// "8613800000000".
		SystemParameterUtil.setCountry(ctx, "CN");
		assertEquals(0, ValtaBexApplication.CheckDoorbellClient("13800000000", "p1", ctx));
		String login = last(U + "login");
		assertEquals("8613800000000", field(login, "user_id"));
		// The signed string is the prefixed user id, then "10000", then the timestamp the request
		// itself carried.
		assertEquals(hmac("8613800000000" + "10000" + field(login, "timestamp"), secret("p1")), field(login, "signature"));

		// From here the client is in SMS mode and holds the ticket T1, which the -1147 reply below
		// makes it replace.
		ValtaBexApplication.isPhoneSMSLogin = 1;
		ValtaBexApplication.loginSSO.ssoVisualDoorBell = "T1";
		reply("LockServer/login", "{\"result\":0,\"secret_key\":\"k\",\"user_id\":\"u1\"}");
		reply("LockServer/get_login_sso", "{\"result\":0,\"service_ticket\":\"T2\"}");
		reply(U + "login_sso.1", "{\"result\":-1147}");
		// Logs the lock client in first, because the new ticket is asked for through
		// LockServer/get_login_sso.
		assertEquals(0, ValtaBexApplication.CheckLockClient("u1", "p1", ctx));
		assertEquals(0, ValtaBexApplication.mydoorbellclient.RequestLoginAgain("u1", ""));
		assertEquals("VisualDoorBell", field(last("LockServer/get_login_sso"), "service"));
		assertEquals("T2", field(last(U + "login_sso"), "token"));
		// The stored ticket moved from T1 to T2, so later SMS logins use the renewed one.
		assertEquals("T2", ValtaBexApplication.loginSSO.ssoVisualDoorBell);
	}

	// login, bind and the push token for Huawei, then the Google token on the bound session; unbind
	@Test
	public void bindTerminalAndRegisterPushTokens() throws Exception {
		ValtaBexApplication.huawaiPush = 1;
		ValtaBexApplication.isGooglePush = 1;
		// One call logs in, binds the terminal and sends the Huawei token, as the first three
		// paths below show.
		assertEquals(0, client.RequestUpdateThirdPass("term1", "u1", "p1", "tokH"));
		assertEquals("term1", field(last(U + "bind_terminal"), "dev_key"));
		assertEquals("huawei", field(last(U + "update_third_part_push.do"), "sp_name"));
		assertEquals(0, client.RequestUpdateThirdPass_google("term1", "u1", "p1", "tokG"));
		String push = last(U + "update_third_part_push.do");
		assertEquals("google", field(push, "sp_name"));
		assertEquals("tokG", field(push, "token"));
		assertEquals(0, client.RequestUnbindTerminal("term1", "u1", "p1", ""));
		// Five requests in total: the Google update and the unbind add neither a second login nor
		// a second bind.
		assertEquals(Arrays.asList(U + "login", U + "bind_terminal", U + "update_third_part_push.do",
				U + "update_third_part_push.do", U + "unbind_terminal"), paths());
	}

	// a ring as the push receiver takes it, then answer, open the door and let the visitor in (SMS
	// mode: signed with the session key and its newline)
	@Test
	public void ringAnswerOpenAndLetIn() throws Exception {
		// Builds the application's shared client, then uses it directly instead of the field
		// client.
		ValtaBexApplication.CheckDoorbellClient("u1", "p1", ctx);
		doorbellclient bell = ValtaBexApplication.mydoorbellclient;
		assertEquals(0, bell.RequestRecvRing("u1", "p1", "term1", "dev1", "7"));
		String ring = last(U + "user_recv_door_bell_ring");
		assertEquals("7", field(ring, "ring_event_id"));
		assertEquals("term1", field(ring, "terminal_key"));
		assertEquals(0, bell.RequestAnswerDoorBell("u1", "p1", "dev1", 7, 1, "101"));
		assertEquals("101", field(last(U + "answer_door_bell"), "sub_id"));
		// Answering with accept 1 stores "1" as the last accept and "0" as the last hang-up in the
		// settings.
		assertEquals("1", SystemParameterUtil.getLastAccept(ctx));
		assertEquals("0", SystemParameterUtil.getLastHang(ctx));
		assertEquals(0, bell.RequestUnlock("u1", "p1", "dev1", 2, "101"));
		assertEquals("2", field(last(U + "door_bell_unlock"), "lock_id"));
		// Setting the session key only now means the earlier ring, answer and unlock were signed
		// without it.
		ValtaBexApplication.isPhoneSMSLogin = 1;
		ValtaBexApplication.lc_sess_key_login_auto = "sk";
		assertEquals(0, bell.RequestAllowVisitorComeIn("u1", "p1", "dev1", 7));
		String in = last(U + "allow_visitor_come_in");
		// The signed string is user, device and ring id run together, "u1" + "dev1" + "7" =
		// "u1dev17". The key is the session key with a newline appended, "sk\n", like the Base64
		// secret above.
		assertEquals(hmac("u1dev17" + field(in, "timestamp"), "sk\n"), field(in, "signature"));
	}

	@Test
	public void roomsResidentsPasswordsAndCards() throws Exception {
		// The room name "1 01" is sent as sub_id "101", without its space.
		assertEquals(0, client.RequestAddRoom("u1", "p1", "dev1", "1 01"));
		assertEquals("101", field(last(U + "add_door_bell_sub_id"), "sub_id"));
		reply(U + "get_door_bell_sub_id", "{\"result\":0,\"dev_sub_ids\":[{\"sub_id\":\"101\",\"auto_id\":5}]}");
		ArrayList<MyResidentRoom> rooms = new ArrayList<MyResidentRoom>();
		assertEquals(0, client.RequestGetRoomList("u1", "p1", "dev1", rooms, 0, 20));
		// Each list entry becomes a room: sub_id to roomID and auto_id to index, here "101/5".
		assertEquals("101/5", rooms.get(0).roomID + "/" + rooms.get(0).index);

		assertEquals(0, client.RequestAddRoomUser("", "sk", "dev1", "101", "u2"));
		reply(U + "get_door_bell_sub_id_users", "{\"result\":0,\"dev_sub_id_users\":[{\"user_id\":\"u2\"}]}");
		ArrayList<AccountResidentUser.MyResidentRoomUser> users = new ArrayList<AccountResidentUser.MyResidentRoomUser>();
		assertEquals(0, client.RequestGetResidentList("s", "u1", "dev1", "101", users));
		assertEquals("u2", users.get(0).roomUser);

		assertEquals(0, client.RequestAddRoomPassword("u1", "p1", "dev1", "101", "2468", new ArrayList<String>(), 0));
		assertEquals("2468", field(last(U + "add_door_bell_sub_id_secret"), "secret"));
		reply(U + "query_door_bell_sub_id_secret", "{\"result\":0,\"dev_sub_id_secrets\":[{\"dev_sub\":{\"sub_id\":\"101\"},\"auto_index\":9,\"key_index\":2}]}");
		rooms.clear();
		assertEquals(0, client.RequestGetRoomPassowrdList("u1", "p1", "dev1", rooms));
		// In the password list, auto_index becomes the room index and key_index is collected into
		// passwordList, giving "101/9/[2]".
		assertEquals("101/9/[2]", rooms.get(0).roomID + "/" + rooms.get(0).index + "/" + rooms.get(0).passwordList);

		assertEquals(0, client.RequestRoomStartLearnCard("u1", "p1", "dev1", "101"));
		reply(U + "get_door_bell_sub_id_scard_learn_result", "{\"result\":0,\"smart_card_poll_result\":{\"result\":0,\"got_times\":1,\"card_id\":\"C1\"}}");
		ArrayList<AccountResidentUser.MyLearnCardResult> learnt = new ArrayList<AccountResidentUser.MyLearnCardResult>();
		// The learn result is read from smart_card_poll_result, and its card_id fills the entry.
		assertEquals(0, client.RequestRoomGetLearnCardResult("u1", "p1", "dev1", "101", learnt));
		assertEquals("C1", learnt.get(0).card_id);
		assertEquals(0, client.RequestAddRoomCard("u1", "p1", "dev1", "101", "C1"));
		reply(U + "get_door_bell_sub_id_scards", "{\"result\":0,\"dev_card_list\":[{\"card_id\":\"C1\",\"auto_index\":3}]}");
		users.clear();
		assertEquals(0, client.RequestGetRoomCardList("u1", "p1", "dev1", "101", users));
		// Card entries reuse the resident type: card_id goes to roomUser, auto_index to
		// auto_index_card, and type is set to 1.
		assertEquals("C1/3/1", users.get(0).roomUser + "/" + users.get(0).auto_index_card + "/" + users.get(0).type);
	}

	@Test
	public void deviceAiSessionAndFace() throws Exception {
		assertEquals(0, client.RequestOpenDeviceAI("u1", "sk", "dev1"));
		reply(AI + "get_device_ai_context", "{\"result\":0,\"dev_ai_context\":[{\"device_id\":\"dev1\"}]}");
		ArrayList<String> devs = new ArrayList<String>();
		assertEquals(0, client.RequestGetDeviceAI("u1", "p1", "dev1", devs));
		assertEquals("[dev1]", devs.toString());
		// ai_sess_result is itself a JSON string, so the faces inside it are parsed a second time
		// to fill got_face and ref_face.
		reply(AI + "check_device_ai_session_result", "{\"result\":0,\"dev_ai_sess_rec\":{\"ai_sess_result\":\"{\\\"faces\\\":[{\\\"got_face\\\":\\\"g1\\\",\\\"ref_face\\\":\\\"r1\\\"}]}\"}}");
		ArrayList<doorbellclient.MyResult_RequestCheckDeviceAiSession> faces = new ArrayList<doorbellclient.MyResult_RequestCheckDeviceAiSession>();
		assertEquals(0, client.RequestCheckDeviceAiSession("u1", "p1", 42, faces));
		assertEquals("g1/r1", faces.get(0).got_face + "/" + faces.get(0).ref_face);
		// The image map is keyed by face id; the client looks up "g1" and fetches that URL from
		// the files area into the given path.
		reply(AI + "check_device_ai_session_face", "{\"result\":0,\"dev_ai_sess_face_imgurl\":{\"g1\":\"" + FILES + "g1.jpg\"}}");
		reply("files/g1.jpg", "face");
		File face = new File(tmp.getRoot(), "face.jpg");
		assertEquals(0, client.RequestCheckDeviceAiSessionFace("u1", "p1", 42, "g1", face.getPath()));
		assertEquals("face", read(face));
		assertEquals(0, client.RequestCloseDeviceAI("u1", "p1", "dev1"));
	}

	@Test
	public void faceWhiteListWithFeatureImages() throws Exception {
		assertEquals(0, client.RequestAddDeviceWhite("u1", "p1", "dev1", "Anna", "101"));
		assertEquals("Anna", field(last(AI + "add_device_white"), "white_name"));
		reply(AI + "query_device_white_list", "{\"result\":0,\"dev_ai_white\":[{\"auto_id\":8,\"white_name\":\"Anna\",\"unlock_enable\":1}]}");
		ArrayList<AccountWhiteList.MyWhiteList> whites = new ArrayList<AccountWhiteList.MyWhiteList>();
		assertEquals(0, client.RequestQueryDeviceWhiteList("s", "u1", "dev1", whites, "101", 0, 20));
		// auto_id becomes white_id, here "8/Anna/1".
		assertEquals("8/Anna/1", whites.get(0).white_id + "/" + whites.get(0).white_name + "/" + whites.get(0).unlock_enable);
		assertEquals(0, client.RequestAddFaceToDeviceWhite("u1", "sk", 8, "f1"));
		assertEquals(0, client.RequestEnableDeviceWhiteUnlock("u1", "sk", "dev1", 8, 0));
		reply(AI + "query_device_white_feather", "{\"result\":0,\"dev_ai_white_feather\":[{\"feather_id\":\"f1\"}]}");
		ArrayList<String> feathers = new ArrayList<String>();
		assertEquals(0, client.RequestQueryDeviceWhiteFeather("s", "u1", "8", feathers));
		assertEquals("[f1]", feathers.toString());
		// Same shape as the session-face map: the feature id keys a URL, which is then downloaded
		// into the file.
		reply(AI + "query_device_white_feather_image", "{\"result\":0,\"dev_ai_white_feather_imgurl\":{\"f1\":\"" + FILES + "f1.jpg\"}}");
		reply("files/f1.jpg", "feature");
		File img = new File(tmp.getRoot(), "f1.jpg");
		assertEquals(0, client.RequestQueryDeviceWhiteFeatherImage("s", "u1", "8", "f1", img.getPath()));
		assertEquals("feature", read(img));
		ArrayList<doorbellclient.MyFaceImage> all = new ArrayList<doorbellclient.MyFaceImage>();
		// The all-images query returns each feature id with its URL, here "f1" with FILES +
		// "f1.jpg".
		assertEquals(0, client.RequestQueryDeviceWhiteFeatherImageAll("s", "u1", "8", all));
		assertEquals("f1 " + FILES + "f1.jpg", all.get(0).face_id + " " + all.get(0).image_url);
	}

	// logs in, then saves the record; a non-zero X-LC-RESULT gives its code, another status -10
	@Test
	public void downloadAlarmRecord() throws Exception {
		reply("VisualDoorBell/dev/download_alarm_record_file", "record");
		File rec = new File(tmp.getRoot(), "rec.mp4");
		assertEquals(0, client.RequestDownloadAlarmRecordFile2("u1", "p1", "dev1", "e9", "1700000000000", "", rec.getPath()));
		assertEquals("record", read(rec));
		assertEquals("dev1", field(last("VisualDoorBell/dev/download_alarm_record_file"), "device_id"));
		// a 200 whose X-LC-RESULT is not 0 writes nothing and gives that code
		reply("VisualDoorBell/dev/download_alarm_record_file.headers", "X-LC-RESULT: -1040");
		reply("VisualDoorBell/dev/download_alarm_record_file", "other");
		assertEquals(-1040, client.RequestDownloadAlarmRecordFile2("u1", "p1", "dev1", "e9", "1700000000000", "", rec.getPath()));
		// The file still holds the first download, so the -1040 reply left it untouched.
		assertEquals("record", read(rec));
		// A 404 status is reported as -10.
		reply("VisualDoorBell/dev/download_alarm_record_file.status", "404");
		assertEquals(-10, client.RequestDownloadAlarmRecordFile2("u1", "p1", "dev1", "e9", "1700000000000", "", rec.getPath()));
	}

	// the PCS object: lock login, a cloud-storage ticket, the LC login, then the object's download URL
	// signed with the LC secret; and a plain file download
	@Test
	public void cloudStorageObjectAndFileDownload() throws Exception {
		// Sets the shared doorbell client before CheckLockClient runs.
		ValtaBexApplication.mydoorbellclient = client;
		reply("LockServer/login", "{\"result\":0,\"secret_key\":\"k\",\"user_id\":\"u1\"}");
		ValtaBexApplication.CheckLockClient("u1", "p1", ctx);
		reply("LockServer/get_login_sso", "{\"result\":0,\"service_ticket\":\"L1\"}");
		reply("LCCloudStorage/user-private/login_sso", "{\"result\":0,\"secret_key\":\"lk\"}");
		reply("LCCloudStorage/user-private/download_pcs_object", "{\"result\":0,\"oss_object_url\":\"" + FILES + "v.mp4\"}");
		reply("files/v.mp4", "video");
		File v = new File(tmp.getRoot(), "v.mp4");
		// The object path is built from the camera id, the last argument and the four digits after
		// "rec_" in the file name, followed by "/video/" and the name.
		assertEquals(0, client.RequestDownloadPCSObject("u1", "p1", "cam1", "cam1rec_0102_1200.mp4", v.getPath(), "2026"));
		assertEquals("video", read(v));
		assertEquals("L1", field(last("LCCloudStorage/user-private/login_sso"), "service_ticket"));
		String obj = last("LCCloudStorage/user-private/download_pcs_object");
		assertEquals("/cam1/20260102/video/cam1rec_0102_1200.mp4", field(obj, "object_path"));
		// Signed with "lk", the secret_key of the LC login reply, over the user, the object path
		// and the request's own ts.
		assertEquals(hmac("u1" + field(obj, "object_path") + field(obj, "ts"), "lk"), field(obj, "signature"));

		File plain = new File(tmp.getRoot(), "plain.bin");
		// Fetches the URL as given, with no login and no signature.
		assertEquals(0, client.RequestDownloadUrl(FILES + "v.mp4", plain.getPath()));
		assertEquals("video", read(plain));
	}

	// -10 is tried 4 times and the session codes twice; -141 and 142 count as success; Google retries
	// after the login resend bind; -14 ends a single call, and a retried one goes to the other host
	@Test
	public void retryLimitsSuccessCodesAndHostSwitch() throws Exception {
		// A 500 status comes back as -10 after four attempts.
		reply(U + "add_door_bell_sub_id.status", "500");
		assertEquals(-10, client.RequestAddRoom("u1", "p1", "dev1", "101"));
		assertEquals(4, count(U + "add_door_bell_sub_id"));
		// -102 is tried twice, then returned as it is.
		reply(U + "del_door_bell_sub_id", "{\"result\":-102}");
		assertEquals(-102, client.RequestDelRoom("u1", "p1", "dev1", "101"));
		assertEquals(2, count(U + "del_door_bell_sub_id"));
		reply(U + "update_door_bell_sub_id", "{\"result\":-141}");
		assertEquals(0, client.RequestUpdateRoom("u1", "p1", "dev1", "101", 5));
		// 142 is taken as success on the first request, so no retry follows.
		reply(U + "del_door_bell_sub_id_user", "{\"result\":142}");
		assertEquals(0, client.RequestDelRoomUser("", "sk", "dev1", "101", "u2"));
		assertEquals(1, count(U + "del_door_bell_sub_id_user"));

		// This call makes the test's only login and one bind, because the client is fresh.
		assertEquals(0, client.RequestUpdateThirdPass_google("term1", "u1", "p1", "tokG"));
		reply(U + "bind_terminal.status", "500");
		assertEquals(-10, client.RequestUpdateThirdPass_google("term1", "u1", "p1", "tokG"));
		// The earlier bind plus four failed attempts; the login count stays 1, so retries reuse
		// the session.
		assertEquals(1 + 4, count(U + "bind_terminal"));
		assertEquals(1, count(U + "login"));

		doorbellclient away = new doorbellclient("127.0.0.116", "127.0.0.16", null, null);
		assertEquals(-14, away.RequestGetRoomList("u1", "p1", "dev1", new ArrayList<MyResidentRoom>(), 0, 20));
		// Removing the status file lets add_door_bell_sub_id succeed again on the second host.
		new File(tmp.getRoot(), U + "add_door_bell_sub_id.status").delete();
		assertEquals(0, away.RequestAddRoom("u1", "p1", "dev1", "101"));
		// The four failed attempts from the start of the test plus the single request that reached
		// 127.0.0.16.
		assertEquals(4 + 1, count(U + "add_door_bell_sub_id"));
	}
}
