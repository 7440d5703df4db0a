// Replacement for jPingy's PingArguments (com.googlecode.jpingy, not served): what to ping and how.
// timeout is in milliseconds.
package com.googlecode.jpingy;

public class PingArguments {

	final String url;
	final int timeout;
	final int count;
	final int bytes;

	private PingArguments(Builder builder) {
		url = builder.url;
		timeout = builder.timeout;
		count = builder.count;
		bytes = builder.bytes;
	}

	public static class Builder {

		private String url;
		private int timeout = 1000;
		private int count = 1;
		private int bytes = 56;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder timeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public Builder count(int count) {
			this.count = count;
			return this;
		}

		public Builder bytes(int bytes) {
			this.bytes = bytes;
			return this;
		}

		public PingArguments build() {
			return new PingArguments(this);
		}
	}
}
