package my.fun.cam.liveview_0;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ValtaBexApplication extends Application {

	public static Context mContext = null;

	// login state of the current account
	public static String currentAccount = "";
	public static String currentPassword = "";
	public static int isPhoneSMSLogin = 0;
	public static String lc_sess_key_login_auto = "";
	public static String serverAddress = "";

	// SSO tickets of the services, refreshed through myLockClient.RequestGetLoginSSO
	public static class LoginSSO {
		public String ssoUserSys = "";
		public String ssoVisualDoorBell = "";
		public String ssoCameraControlProxy = "";
		public String ssoARPForRalnoRiaUser = "";
	}
	public static LoginSSO loginSSO = new LoginSSO();

	// options and push state
	public static int isGoogleAPI = 0;
	public static int isGooglePush = 0;
	public static int isFilterAlarm = 0;
	public static int huawaiPush = 0;
	public static int enablePushService = 1;
	public static String tokenHuawai = "";
	public static String apiKey_google_direction_dec = "";

	// video and call state handed between screens
	public static String deviceVersion = "";
	public static int isAudioOnly = 0;
	public static int myRetryNVSTime = 0;
	public static int fromCall = 0;
	public static int fromSingleUICall = 0;
	public static int isHuaweiActivateCall = 0;

	public static final List<String> myListOwnDevice = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static void MyLog(String level, String tag, String msg) {
		if (level.equals("e")) {
			Log.e(tag, msg);
		} else if (level.equals("i")) {
			Log.i(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	public static void MyLogS(String level, String tag, String msg) {
		MyLog(level, tag, msg);
	}

	public static void MyLogS(String level, String tag, String msg, Throwable e) {
		MyLog(level, tag, msg + " " + Log.getStackTraceString(e));
	}

	// a server reply that was not understood
	public static void MyLogErrRsp(String rsp) {
		Log.w("ErrRsp", rsp);
	}

	// the app's folder on external storage ("" when there is none: settings then go to preferences)
	public static String getSDcardPath() {
		if (mContext == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			return "";
		}
		new File(dir, "liveview_0_").mkdirs();
		return dir.getPath();
	}

	public static String getLocaldeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
