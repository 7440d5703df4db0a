// Stand-in for the native echo canceller of the libaecm library (WebRTC AECM, package
// ru.jaltatec.libaecm), whose library is not served: frames pass through unchanged.
package ru.jaltatec.libaecm;

public final class Aecm {

	private Aecm() {
	}

	public static byte[] process(byte[] pcm, int len) {
		return pcm;
	}
}
