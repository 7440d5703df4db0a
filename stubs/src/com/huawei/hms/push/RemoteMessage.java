// Stand-in for the HMS Push Kit message (com.huawei.hms:push, not served): carries the data string
// of a push.
package com.huawei.hms.push;

public class RemoteMessage {

	private final String data;

	public RemoteMessage(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
