package com.ralnoria.provice_center;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import my.fun.cam.liveview_0.AccountLoginActivity;
import my.fun.cam.liveview_0.SystemParameterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// The client fixes https and port 443 behind the name-server setting: the stand-in serves HTTPS on
// 127.0.0.12:443 with a certificate for that address made here, which the JVM's trust store holds
// for the test (read by the JDK's own TLS provider, so not Conscrypt), so the code and what it sends
// stay as they are.
@RunWith(ProviceCenterClientTest.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProviceCenterClientTest {

	// The sandbox would take the few org.apache.http classes that android-all carries (an older
	// SSLSocketFactory among them, which does not fit httpclient 4.5's Scheme) before the served
	// httpclient: here the whole package comes from the class path, as one library. (The class named
	// too gives this setup a sandbox of its own: Robolectric tells sandboxes apart by the classes not
	// acquired, not by the packages.)
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	private static final String ACCESS = "ProviceCenter/user_request_access.do";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;

	@Before
	public void start() throws Exception {
		File ks = new File(tmp.getRoot(), "cloud.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.12", "-ext", "SAN=ip:127.0.0.12", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret1".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret1".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret1");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		cloud = new CloudServer("127.0.0.12", 443, new File(tmp.getRoot(), "data"), tls);
		SystemParameterUtil.setCountry(RuntimeEnvironment.getApplication(), "DE");
	}

	@After
	public void stop() {
		cloud.stop();
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	private void reply(String path, String body) throws Exception {
		File f = new File(tmp.getRoot(), "data/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes("UTF-8"));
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
