package cloud;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// what the clients sent the stand-in: a field of a request as the stand-in records it
// ("METHOD path?query body"), and the HMAC-SHA1 (Base64) that signs a request
public final class Requests {

	public static String field(String request, String name) {
		String[] parts = request.split(" ", 3);
		String query = URI.create(parts[1]).getRawQuery();
		for (String kv : (parts[2] + "&" + query).split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	public static String hmac(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes()));
	}
}
