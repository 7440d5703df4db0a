package com.ralnoria.provice_center;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Replies;
import cloud.Tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import my.fun.cam.liveview_0.AccountLoginActivity;
import my.fun.cam.liveview_0.SystemParameterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// The client fixes https and port 443 behind the name-server setting: the stand-in serves HTTPS on
// 127.0.0.12:443 with a certificate for that address, which the JVM's trust store holds for the
// test (cloud.Tls), so the code and what it sends stay as they are.
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProviceCenterClientTest {

	private static final String ACCESS = "ProviceCenter/user_request_access.do";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;

	@Before
	public void start() throws Exception {
		cloud = new CloudServer("127.0.0.12", 443, new File(tmp.getRoot(), "data"), Tls.trusted("127.0.0.12"));
		SystemParameterUtil.setCountry(RuntimeEnvironment.getApplication(), "DE");
	}

	@After
	public void stop() {
		cloud.stop();
		Tls.untrust();
	}

	private void reply(String path, String body) throws Exception {
		Replies.reply(tmp.getRoot(), "data/" + path, body);
	}

	// a server -10 is asked again (after 1 s) on the same client, and the full list then counts as 0
	@Test
	public void serverCollectionOfTheCountry() throws Exception {
		reply(ACCESS + ".1", "{\"result\":-10}");
		reply(ACCESS, "{\"user_op\":{\"id\":\"1\",\"url\":\"us1\"},\"soft_update\":{\"id\":\"2\",\"url\":\"up1\"},"
				+ "\"alarm_push\":[{\"id\":\"3\",\"url\":\"push1\"},{\"id\":\"4\",\"url\":\"push2\"}],"
				+ "\"turn_server\":[\"t1\",\"t2\"],\"p2p_plat_entry\":[\"p1\"]}");
		UserClientServerCollection servers = new UserClientServerCollection();
		assertEquals(0, AccountLoginActivity.GetServerCollection("127.0.0.12", servers));
		assertEquals("POST /" + ACCESS + " os_type=android&country_code=DE", cloud.requests.get(1));
		assertEquals("us1", servers.getmUserSysServer2().getServerUrl());
		assertEquals("up1", servers.getmSoftUpdateServer().getServerUrl());
		assertEquals("push2", servers.getmAlarmPushServer().getmBackupServerUrl());
		assertEquals("t2", servers.getmTurnServer()[1]);
		assertEquals("p1", servers.getmP2PPlatformEntry()[0]);
		assertTrue(ProviceCenterClient.resServerList.startsWith("{\"user_op\""));
	}

	// non-200: -10 after six passes; bad JSON: -15 at once, the collection left empty
	@Test
	public void errorCodes() throws Exception {
		UserClientServerCollection servers = new UserClientServerCollection();
		reply(ACCESS + ".status", "503");
		assertEquals(-10, new ProviceCenterClient("127.0.0.12", null, null).RequestAccessProviceCenter(servers, "DE"));
		assertEquals(6, cloud.requests.size());
		new File(tmp.getRoot(), "data/" + ACCESS + ".status").delete();
		reply(ACCESS, "<html>");
		assertEquals(-15, new ProviceCenterClient("127.0.0.12", null, null).RequestAccessProviceCenter(servers, "DE"));
		assertNull(servers.getUserSysServer());
	}
}
