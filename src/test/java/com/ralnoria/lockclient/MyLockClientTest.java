package com.ralnoria.lockclient;

import cloud.CloudServer;
import cloud.Replies;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLockClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;

	@After
	public void stop() {
		if (cloud != null) {
			cloud.stop();
		}
	}

	private void reply(String action, String body) throws Exception {
		Replies.reply(tmp.getRoot(), "LockServer/" + action, body);
	}

	private String field(String request, String name) throws Exception {
		for (String kv : request.substring(request.indexOf(' ', request.indexOf(' ') + 1) + 1).split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	// the first address is dead (-14: retried on the second), then an expired session is answered by
	// a new login, whose secret signs the repeated request; a non-200 reply is retried once, bad JSON not
	@Test
	public void addressSwitchReloginAndErrorCodes() throws Exception {
		cloud = new CloudServer("127.0.0.12", 8080, tmp.getRoot());
		MyLockClient client = new MyLockClient("127.0.0.112", "127.0.0.12", null, null);
		reply("login", "{\"result\":0,\"secret_key\":\"k1\",\"user_id\":\"u1\"}");
		assertEquals(0, client.RequestLogin("u1", "pass"));
		assertEquals(1, cloud.requests.size());

		ArrayList<String> dates = new ArrayList<String>();
		reply("get_24h_record_dates", "{\"result\":-11002}");
		assertEquals(-11002, client.RequestGet24hRecordDates("u1", "cam7", dates));

		reply("login", "{\"result\":0,\"secret_key\":\"k2\",\"user_id\":\"u1\"}");
		assertEquals(0, client.RequestLogin("u1", "pass"));
		reply("get_24h_record_dates", "{\"result\":0,\"date_list\":[\"20260102\"]}");
		assertEquals(0, client.RequestGet24hRecordDates("u1", "cam7", dates));
		assertEquals("[20260102]", dates.toString());
		String req = cloud.requests.get(cloud.requests.size() - 1);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("k2".getBytes(), "HmacSHA1"));
		String sig = Base64.encodeToString(mac.doFinal(("u1cam7" + field(req, "timestamp")).getBytes()), Base64.NO_WRAP);
		assertEquals(sig, field(req, "signature"));

		int before = cloud.requests.size();
		reply("get_24h_record_dates.status", "500");
		assertEquals(-10, client.RequestGet24hRecordDates("u1", "cam7", dates));
		assertEquals(before + 2, cloud.requests.size());
		new File(tmp.getRoot(), "LockServer/get_24h_record_dates.status").delete();
		reply("get_24h_record_dates", "not json");
		assertEquals(-15, client.RequestGet24hRecordDates("u1", "cam7", dates));
		assertEquals(before + 3, cloud.requests.size());
		assertEquals(1, dates.size());
	}
}
