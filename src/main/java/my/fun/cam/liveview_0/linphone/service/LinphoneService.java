package my.fun.cam.liveview_0.linphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Keeps the app, and with it the SIP stack of LinphoneContext, running in the background.
public class LinphoneService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
