// Stand-in for the HMS Push Kit send error (com.huawei.hms:push, not served): an exception with an
// error code.
package com.huawei.hms.push;

public class SendException extends Exception {

	private final int errorCode;

	public SendException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
