package com.ralnoria.lockclient;

import static cloud.Requests.field;
import static cloud.Requests.hmac;
import cloud.CloudServer;
import cloud.Replies;
import cloud.Tls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Conscrypt is off, so TLS runs on the JVM's own provider, which is where the certificate from
 * Tls.trusted is trusted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyLockClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;

	@After
	public void stop() {
		// cloud is still null when a test fails before its server starts, and the trust is only
		// undone together with a server that set it up.
		if (cloud != null) {
			cloud.stop();
			Tls.untrust();
		}
		// These static fields outlive a single test, so they go back to the values that every test
		// assumes at its start.
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.isPhoneSMSLogin = 0;
		ValtaBexApplication.lc_sess_key_login_auto = "";
	}

	/**
	 * Each answer file lands under LockServer/, named after the action that it answers.
	 */
	private void reply(String action, String body) throws Exception {
		Replies.reply(tmp.getRoot(), "LockServer/" + action, body);
	}

	// the first address is dead (-14: retried on the second), then an expired session is answered by
	// a new login, whose secret signs the repeated request; a non-200 reply is retried once, bad JSON not
	@Test
	public void addressSwitchReloginAndErrorCodes() throws Exception {
		cloud = new CloudServer("127.0.0.15", 443, tmp.getRoot(), Tls.trusted("127.0.0.15"));
		MyLockClient client = new MyLockClient("127.0.0.115", "127.0.0.15", null, null);
		reply("login", "{\"result\":0,\"secret_key\":\"k1\",\"user_id\":\"u1\"}");
		assertEquals(0, client.RequestLogin("u1", "pass"));
		// Only one request is logged, which is the login that reached the second address.
		assertEquals(1, cloud.requests.size());

		ArrayList<String> dates = new ArrayList<String>();
		reply("get_24h_record_dates", "{\"result\":-11002}");
		// The session error code comes back to the caller unchanged, and the test then logs in
		// again itself.
		assertEquals(-11002, client.RequestGet24hRecordDates("u1", "cam7", dates));

		reply("login", "{\"result\":0,\"secret_key\":\"k2\",\"user_id\":\"u1\"}");
		assertEquals(0, client.RequestLogin("u1", "pass"));
		reply("get_24h_record_dates", "{\"result\":0,\"date_list\":[\"20260102\"]}");
		assertEquals(0, client.RequestGet24hRecordDates("u1", "cam7", dates));
		assertEquals("[20260102]", dates.toString());
		String req = cloud.requests.get(cloud.requests.size() - 1);
		// The request is signed with k2 from the newer login, as an HMAC over user id, camera id
		// and the timestamp that was sent.
		assertEquals(hmac("u1cam7" + field(req, "timestamp"), "k2"), field(req, "signature"));

		int before = cloud.requests.size();
		reply("get_24h_record_dates.status", "500");
		assertEquals(-10, client.RequestGet24hRecordDates("u1", "cam7", dates));
		// A 500 answer takes two requests, the first and one retry, before -10 comes back.
		assertEquals(before + 2, cloud.requests.size());
		new File(tmp.getRoot(), "LockServer/get_24h_record_dates.status").delete();
		reply("get_24h_record_dates", "not json");
		// Unparsable JSON gives -15.
		assertEquals(-15, client.RequestGet24hRecordDates("u1", "cam7", dates));
		// Bad JSON is not retried, so only one more request is logged.
		assertEquals(before + 3, cloud.requests.size());
		// Neither failed call changed the list that the earlier success filled.
		assertEquals(1, dates.size());
	}

	// a phone (SMS) account with no password: CheckLockClient makes the client from the settings and
	// logs in with the saved auto token, whose session key the other clients then sign with
	@Test
	public void checkLockClientLogsInWithTheAutoToken() throws Exception {
		cloud = new CloudServer("127.0.0.15", 443, tmp.getRoot(), Tls.trusted("127.0.0.15"));
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.15");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.15");
		SystemParameterUtil.setAutoToken(ctx, "u1", "tok");
		ValtaBexApplication.isPhoneSMSLogin = 1;
		reply("login_auto", "{\"result\":0,\"secret_key\":\"k1\",\"user_id\":\"u1\",\"sess_key\":\"sk\"}");
		assertEquals(0, ValtaBexApplication.CheckLockClient("u1", "", ctx));
		assertEquals("sk", ValtaBexApplication.lc_sess_key_login_auto);
		String req = cloud.requests.get(0);
		// The secret is the Base64 of the token's SHA-1. Base64.DEFAULT ends that text with a
		// newline, and the newline stays part of the HMAC key.
		String secret = new String(Base64.encode(MessageDigest.getInstance("SHA-1").digest("tok".getBytes("UTF-8")), Base64.DEFAULT));
		assertEquals(hmac("u1" + field(req, "timestamp"), secret), field(req, "signature"));
	}
}
