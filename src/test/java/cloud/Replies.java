package cloud;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// the stand-in's reply file of a request path under its data folder
public final class Replies {

	public static void reply(File data, String path, String body) throws IOException {
		reply(data, path, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(File data, String path, byte[] body) throws IOException {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
	}
}
