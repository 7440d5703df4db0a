package cloud;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

// HTTPS for the stand-in: a certificate for the names it is asked by (IP addresses or DNS names, the
// first one its CN too), made by keytool once a run, and the JVM's trust store set to it for a test
// (read by the JDK's own TLS provider, so not Conscrypt)
public final class Tls {

	private static final Map<String, File> STORES = new HashMap<String, File>();

	// the keystore (PKCS12, password secret1) of the names' certificate
	public static KeyStore keyStore(String... names) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file(names))) {
			store.load(in, "secret1".toCharArray());
		}
		return store;
	}

	// the server's context, for new CloudServer(host, port, data, tls)
	public static SSLContext server(String... names) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(names), "secret1".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	// the server's context, the certificate trusted by the JVM until untrust()
	public static SSLContext trusted(String... names) throws Exception {
		SSLContext tls = server(names);
		System.setProperty("javax.net.ssl.trustStore", file(names).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret1");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return tls;
	}

	public static void untrust() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	private static synchronized File file(String... names) throws Exception {
		String san = "";
		for (String name : names) {
			san += (san.isEmpty() ? "" : ",") + (name.matches("[\\d.]+") ? "ip:" : "dns:") + name;
		}
		File ks = STORES.get(san);
		if (ks == null) {
			ks = File.createTempFile("cloud", ".p12");
			ks.delete();
			ks.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud", "-keyalg", "RSA",
					"-dname", "CN=" + names[0], "-ext", "SAN=" + san, "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "secret1").start();
			assertEquals(0, keytool.waitFor());
			STORES.put(san, ks);
		}
		return ks;
	}
}
