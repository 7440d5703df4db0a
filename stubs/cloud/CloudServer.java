// Stand-in for the maker's cloud services (User-Sys, ARPForRalnoRiaUser, CameraControlProxy, doorbell,
// lock, province centre, PCS/OSS): a plain HTTP server that answers each request path with the file of
// that path under a data folder, else {"result":0}. Beside a reply file, "<path>.status" gives another
// HTTP status and "<path>.headers" extra headers ("Name: value" lines). Each request is printed.
// Start: java stubs/cloud/CloudServer.java <port> <data folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudServer {

	// what each request asked: "METHOD path?query body"
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final File data;

	public CloudServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body;
		requests.add(line);
		System.out.println(line);
		File reply = new File(data, path);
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
					ex.getResponseHeaders().add(h.substring(0, i).trim(), h.substring(i + 1).trim());
				}
			}
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		CloudServer s = new CloudServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("cloud stand-in on 127.0.0.1:" + s.port() + " serving " + new File(args[1]).getAbsolutePath());
	}
}
