// Replacement for jPingy's PingResult (com.googlecode.jpingy, not served): the round-trip times that the
// system ping printed, in milliseconds.
package com.googlecode.jpingy;

public class PingResult {

	private final float rttAvg;

	PingResult(float rttAvg) {
		this.rttAvg = rttAvg;
	}

	public float rtt_avg() {
		return rttAvg;
	}
}
