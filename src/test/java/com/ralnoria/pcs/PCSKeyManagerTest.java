package com.ralnoria.pcs;

import static cloud.Requests.field;
import static cloud.Requests.hmac;
import cloud.CloudServer;
import cloud.Replies;
import cloud.Tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoria.lockclient.MyLockClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import my.fun.cam.liveview_0.ValtaBexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PCSKeyManagerTest {

	private static final String URL = "http://127.0.0.12:8080";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;
	private PCSKeyManager pcs = new PCSKeyManager();
	private ClientAuthCtx ctx = new ClientAuthCtx();

	@Before
	public void start() throws Exception {
		// The same folder answers plain HTTP on 8080 and HTTPS on 443, so a request the code sends
		// over https finds the same answer files.
		cloud = new CloudServer("127.0.0.12", 8080, tmp.getRoot()).withTls(443, Tls.trusted("127.0.0.12"));
		// These four values, together with the fixed nonce, make up the text signed in key
		// requests.
		ctx.userName = "u1";
		ctx.pass = "pass";
		ctx.camID = "cam7";
		ctx.groupID = "g1";
	}

	@After
	public void stop() {
		cloud.stop();
		Tls.untrust();
		ValtaBexApplication.isPhoneSMSLogin = 0;
		ValtaBexApplication.myLockClient = null;
	}

	private void reply(String path, String body) throws Exception {
		Replies.reply(tmp.getRoot(), path, body);
	}

	@Test
	public void cameraStatusAndKey() throws Exception {
		reply("pcs/status", "{\"tCode_mReturn\":0,\"auth_cloudStorageFlag\":1,\"auth_keyDisableFlag\":0,\"auth_authStatu\":2}");
		// The status map holds strings: auth_cloudStorageFlag is read as pcs_type, and
		// auth_authStatu as pcs_register.
		Map<String, String> status = pcs.CheckCameraPCSStatus(URL + "/pcs/status", ctx);
		assertEquals("1", status.get("pcs_type"));
		assertEquals("2", status.get("pcs_register"));
		reply("pcs/key", "{\"tCloudStorageFlag\":1,\"tKey1\":\"a\",\"tKey2\":\"b\",\"tExpiryTime\":9,\"tTimestamp\":5}");
		Map<String, String> key = pcs.GetCamPCSKey(URL + "/pcs/key", ctx);
		// The map also carries the HTTP status under http-res.
		assertEquals("200", key.get("http-res"));
		assertEquals("b", key.get("key2"));
		// Request 1, the second one logged, is the key request, and its query carries the fixed
		// nonce XXXXX ahead of the timestamp.
		assertTrue(cloud.requests.get(1).contains("Username=u1&rnonce=XXXXX&rtimestamp="));
	}

	// signing that runs into the next second still signs the timestamp that is sent
	@Test
	public void keySignatureCoversTheSentTimestamp() throws Exception {
		// The override spins until the clock enters the next second before it signs, so a
		// timestamp taken again after signing would differ from the one taken before.
		PCSKeyManager slow = new PCSKeyManager() {
			@Override
			public String ComputeHMAC(ClientAuthCtx authCtx) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
				long second = System.currentTimeMillis() / 1000;
				while (System.currentTimeMillis() / 1000 == second) {
					Thread.onSpinWait();
				}
				return super.ComputeHMAC(authCtx);
			}
		};
		reply("pcs/key", "{\"tCloudStorageFlag\":1,\"tKey1\":\"a\",\"tKey2\":\"b\",\"tExpiryTime\":9,\"tTimestamp\":5}");
		slow.GetCamPCSKey(URL + "/pcs/key", ctx);
		String sent = cloud.requests.get(0);
		// a user other than admin: the key is the hex SHA-1 of the password
		String key = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("pass".getBytes())));
		// The signed text is group, camera, user and nonce followed by the rtimestamp that the
		// request carried, so a match means that the sent timestamp is the one that was signed.
		assertEquals(hmac("g1cam7u1XXXXX" + field(sent, "rtimestamp"), key), field(sent, "rhmac"));
	}

	// SMS login: the key is asked with an SSO ticket; a rejected ticket is fetched anew and the key asked again
	@Test
	public void keyWithSsoTicketRefresh() throws Exception {
		// With SMS login, the key request carries an SSO ticket from the static lock client, which
		// here points at the same server.
		ValtaBexApplication.isPhoneSMSLogin = 1;
		ValtaBexApplication.myLockClient = new MyLockClient("127.0.0.12", "127.0.0.12", null, null);
		// The .1 file answers only the first call to its endpoint, and the plain file answers
		// every later call, so the first ticket is t1 and any later one is t2.
		reply("LockServer/get_login_sso.1", "{\"result\":0,\"service_ticket\":\"t1\"}");
		reply("LockServer/get_login_sso", "{\"result\":0,\"service_ticket\":\"t2\"}");
		// The first key answer is -1147, which makes the client fetch a new ticket and ask for the
		// key again.
		reply("pcs/key2.1", "{\"error_code\":-1147}");
		reply("pcs/key2", "{\"tCloudStorageFlag\":1,\"tKey1\":\"a\",\"tKey2\":\"b\",\"tExpiryTime\":9,\"tTimestamp\":5}");
		Map<String, String> key = pcs.GetCamPCSKey2(URL + "/pcs/key2", ctx, "DE");
		assertEquals("a", key.get("key1"));
		assertEquals("0", key.get("error_code"));
		// The new ticket is kept in ValtaBexApplication.loginSSO.
		assertEquals("t2", ValtaBexApplication.loginSSO.ssoUserSys);
		assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("sso_token=t2"));
	}

	// the disk list keeps the session cookie, which the open-cloud URL carries
	@Test
	public void cloudDisksOpenUrlAndLogo() throws Exception {
		reply("pcs/disks", "{\"cloud_disk\":[{\"type_discription\":\"d\",\"type_id\":3,\"type_name\":\"Disk\",\"type_logo\":\"l.png\"}]}");
		// The .headers file adds response headers, here a JSESSIONID cookie that the manager keeps
		// for later URLs.
		reply("pcs/disks.headers", "Set-Cookie: JSESSIONID=abc; Path=/");
		List<CloudDiskType> disks = new ArrayList<CloudDiskType>();
		assertEquals(0, pcs.RequestGetSystemCloudDiskList(URL + "/pcs/disks", "u1", disks));
		assertEquals(3, disks.get(0).typeID);
		// The URL is the base URL with the action path, then ;jsessionid=abc from that cookie,
		// then type, user, password and country as the query.
		assertEquals(URL + "/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid=abc?type=3&user_id=u1&Pass=pass&country=DE",
				pcs.RequestOpenCloudUrl(URL, 3, "u1", "pass", "DE"));

		// A 302 with a Location header is not followed, and its target is put into the list.
		reply("pcs/open.status", "302");
		reply("pcs/open.headers", "Location: https://disk.example/oauth");
		List<String> location = new ArrayList<String>();
		assertEquals(0, pcs.RequestOpenCloudDisk(URL + "/pcs/open", "u1", "pass", 3, location));
		assertEquals("https://disk.example/oauth", location.get(0));

		// A real 2x2 PNG is written where the logo URL points, so that decoding it gives an image.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "pcs/l.png"));
		assertNotNull(pcs.RequestCloudDiskLogo(URL + "/pcs/l.png"));
	}

	@Test
	public void cancelDiskAndCheckAuthorization() throws Exception {
		reply("CloudAlarmCenter/user_request_cancel_cloud.action", "{\"result\":0}");
		assertEquals(0, pcs.RequestCancelCloudDisk(URL, "u1", "pass", "cam7", "DE"));
		// The cancel request carries the camera as dev_id.
		assertTrue(cloud.requests.get(0).contains("dev_id=cam7"));
		reply("CloudAlarmCenter/ReportCheckAuthorize.action", "{\"error_code\":-301}");
		// The server's error_code of -301 is returned as the result.
		assertEquals(-301, pcs.RequestCheckAuthorize(URL, "cam7"));
	}

	@Test
	public void errorCodes() throws Exception {
		List<CloudDiskType> disks = new ArrayList<CloudDiskType>();
		reply("pcs/disks.status", "500");
		assertEquals(-10, pcs.RequestGetSystemCloudDiskList(URL + "/pcs/disks", "u1", disks));
		// The answer lies under bad/, so a base URL that ends in /bad reaches it.
		reply("bad/CloudAlarmCenter/ReportCheckAuthorize.action", "not json");
		assertEquals(-15, pcs.RequestCheckAuthorize(URL + "/bad", "cam7"));
		assertEquals(-14, pcs.RequestCheckAuthorize("http://127.0.0.112:8080", "cam7"));
	}
}
