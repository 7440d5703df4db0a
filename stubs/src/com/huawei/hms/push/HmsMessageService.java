// Stand-in for the HMS Push Kit message service (com.huawei.hms:push, not served): an android
// Service that the push host calls with a new token, a received RemoteMessage or a send result.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, Exception exception) {
	}

	public void onTokenError(Exception e) {
	}
}
