package my.fun.cam.liveview_0.linphone;

import android.content.Context;
import android.content.Intent;

import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.linphone.service.LinphoneService;

// The app's SIP stack: made once, then started by the app or by a VoIP wake-up push (code 769).
public class LinphoneContext {
	private static LinphoneContext sInstance = null;

	private final Context mContext;
	private final LinphoneManager mLinphoneManager;

	public LinphoneContext(Context context) {
		mContext = context;
		mLinphoneManager = new LinphoneManager();
		sInstance = this;
	}

	public static boolean isReady() {
		return sInstance != null;
	}

	public static LinphoneContext instance() {
		return sInstance;
	}

	// starts the SIP core and the service that keeps it running; isPush: woken by a push
	public void start(boolean isPush) {
		ValtaBexApplication.MyLog("mlog", "myu", "LinphoneContext start isPush " + isPush);
		mLinphoneManager.startLibLinphone();
		mContext.startService(new Intent(mContext, LinphoneService.class));
	}
}
