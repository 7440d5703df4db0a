package my.fun.cam.liveview_0.linphone;

import org.linphone.core.Core;

// Holds the SIP core of the LinphoneContext.
public class LinphoneManager {
	private static LinphoneManager sInstance = null;

	private Core mCore = null;

	LinphoneManager() {
		sInstance = this;
	}

	void startLibLinphone() {
		mCore = new Core();
	}

	public static LinphoneManager getInstance() {
		return sInstance;
	}

	// null until the SIP stack is started
	public static Core getCore() {
		return sInstance == null ? null : sInstance.mCore;
	}
}
