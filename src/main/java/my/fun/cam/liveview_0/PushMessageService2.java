package my.fun.cam.liveview_0;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// the app's own push service, kept running beside the HMS push (HuaweiPushReceiver restarts it)
public class PushMessageService2 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
