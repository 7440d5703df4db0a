// Stand-in for the maker's cloud services (User-Sys, ARPForRalnoRiaUser, CameraControlProxy, doorbell,
// lock, province centre, PCS/OSS): a plain HTTP server that answers each request path with the file of
// that path under a data folder, else {"result":0}. Beside a reply file, "<path>.status" gives another
// HTTP status and "<path>.headers" extra headers ("Name: value" lines); "<path>.<n>" answers the n-th
// request of that path (from 1) in place of "<path>"; "<path>.delay" holds milliseconds to wait before
// answering. Each request is printed.
// Start: java stubs/server/cloud/CloudServer.java <port> <data folder> [loopback host, default 127.0.0.1]
package cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class CloudServer {

	// what each request asked: "METHOD path?query body"
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final File data;
	// requests so far of each path
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final List<HttpServer> tlsPorts = new ArrayList<HttpServer>();

	public CloudServer(int port, File data) throws IOException {
		this("127.0.0.1", port, data);
	}

	// any loopback address 127.x.y.z: the clients put a fixed port (8080) behind the host setting
	public CloudServer(String host, int port, File data) throws IOException {
		this(host, port, data, null);
	}

	// with tls, HTTPS with that context (for a client that fixes https and port 443)
	public CloudServer(String host, int port, File data, SSLContext tls) throws IOException {
		this.data = data;
		if (tls == null) {
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
		} else {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(host, port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = https;
		}
		server.createContext("/", this::answer);
		server.start();
	}

	public String host() {
		return server.getAddress().getHostString();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	// the same replies and request list also over HTTPS with that context on another port of the host,
	// as the cloud answers on several ports (the clients fix 443 or 8443 for their https requests)
	public CloudServer withTls(int port, SSLContext tls) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(host(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::answer);
		https.start();
		tlsPorts.add(https);
		return this;
	}

	public void stop() {
		server.stop(0);
		for (HttpServer https : tlsPorts) {
			https.stop(0);
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body;
		requests.add(line);
		System.out.println(line);
		int n;
		synchronized (counts) {
			n = counts.merge(path, 1, Integer::sum);
		}
		File reply = new File(data, path + "." + n);
		if (!reply.isFile()) {
			reply = new File(data, path);
		}
		byte[] out = reply.isFile() ? Files.readAllBytes(reply.toPath()) : "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
		int status = 200;
		File statusFile = new File(data, path + ".status");
		if (statusFile.isFile()) {
			status = Integer.parseInt(new String(Files.readAllBytes(statusFile.toPath()), StandardCharsets.UTF_8).trim());
		}
		File headers = new File(data, path + ".headers");
		if (headers.isFile()) {
			for (String h : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
				int i = h.indexOf(':');
				if (i > 0) {
					addHeader(ex.getResponseHeaders(), h.substring(0, i).trim(), h.substring(i + 1).trim());
				}
			}
		}
		File delay = new File(data, path + ".delay");
		if (delay.isFile()) {
			try {
				Thread.sleep(Long.parseLong(new String(Files.readAllBytes(delay.toPath()), StandardCharsets.UTF_8).trim()));
			} catch (InterruptedException e) {
			}
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// the header name as it is written: Headers.add would send "X-LC-RESULT" as "X-lc-result", and the
	// clients match names with their case (needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED,
	// which the tests have; without it the name goes out in Headers' form)
	@SuppressWarnings("unchecked")
	private static void addHeader(Headers headers, String name, String value) {
		try {
			Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(headers)).computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		} catch (ReflectiveOperationException | RuntimeException e) {
			headers.add(name, value);
		}
	}

	public static void main(String[] args) throws IOException {
		CloudServer s = new CloudServer(args.length > 2 ? args[2] : "127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("cloud stand-in on " + s.host() + ":" + s.port() + " serving " + new File(args[1]).getAbsolutePath());
	}
}
