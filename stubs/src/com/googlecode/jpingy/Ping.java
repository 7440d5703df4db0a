// Replacement for jPingy's Ping (com.googlecode.jpingy, not served): runs the system ping
// ("ping -c count -W seconds -s bytes host") and reads the average round trip from its summary line
// ("rtt min/avg/max/mdev = 0.03/0.04/0.05/0.01 ms", or "round-trip min/avg/max = ..."). null when ping
// cannot run or no reply came back.
package com.googlecode.jpingy;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Ping {

	public enum Backend {
		UNIX
	}

	public static PingResult ping(PingArguments args, Backend backend) {
		try {
			Process process = new ProcessBuilder("ping", "-c", String.valueOf(args.count),
					"-W", String.valueOf(Math.max(1, (args.timeout + 999) / 1000)),
					"-s", String.valueOf(args.bytes), args.url).redirectErrorStream(true).start();
			PingResult result = null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf(" = ");
				if ((line.startsWith("rtt ") || line.startsWith("round-trip ")) && eq > 0) {
					result = new PingResult(Float.parseFloat(line.substring(eq + 3).split("/")[1]));
				}
			}
			process.waitFor();
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
