package my.fun.cam.liveview_0;

import android.app.Activity;

// the account's main screen; only what other classes read of it
public class AccountNewMainActivity extends Activity {

	// 1: the camera-control calls of functions the account's devices lack answer 0 without a request
	public static int isDisableUnsupportedFunction = 0;
}
