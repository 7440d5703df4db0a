package my.fun.cam.liveview_0;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
	// 1: Google Maps is present, so the car screens ask for their map
	public static int isGoogleAPI = 1;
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
	public static int cameraPTZAbility = 0;
	// the camera record the player (VideoForMap) plays
	public static AccountCameraRecordListActivity.AccountCameraRecord recordPlay = null;

	// client of the operation service: the video and web entries it fetched while running, dropped
	// when the server region changes
	public static class OperationSysClient {
		public final ArrayList<String> video_runtime_data = new ArrayList<String>();
		public final ArrayList<String> web_runtime_data = new ArrayList<String>();
	}
	public static OperationSysClient mOperationSysClient = null;

	public static final List<String> myListOwnDevice = new ArrayList<String>();

	// client of the lock/account server; created and logged in by CheckLockClient
	public static com.ralnoria.lockclient.MyLockClient myLockClient = null;
	public static final Object mutexLockClient = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// the server region chosen in AccountSettingServerActivity
		serverAddress = "region" + SystemParameterUtil.getServerIndex(mContext) + ".example";
	}

	// creates myLockClient from the account-server settings when there is none, and logs it in
	// when it is not: with the password, or with the saved auto token for a phone (SMS) login
	public static int CheckLockClient(String account, String password, Context ctx) {
		synchronized (mutexLockClient) {
			try {
				if (myLockClient == null) {
					myLockClient = new com.ralnoria.lockclient.MyLockClient(SystemParameterUtil.getAccountServerAddress(ctx),
							SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
				}
			} catch (Exception e) {
				MyLog("e", "ValtaBexApplication", "CheckLockClient " + e);
				return -1;
			}
			if (myLockClient.IsAuthencated()) {
				return 0;
			}
			if (password.length() == 0 && isPhoneSMSLogin == 1) {
				return myLockClient.RequestLoginAuto(account, SystemParameterUtil.getAutoToken(ctx, account),
						new ArrayList<java.util.HashMap<String, String>>());
			}
			return myLockClient.RequestLogin(account, password);
		}
	}

	// client of the doorbell and cloud-storage services; created and logged in by CheckDoorbellClient
	public static com.ralnoria.doorbellclient.doorbellclient mydoorbellclient = null;

	// creates mydoorbellclient from the account-server settings when there is none, logs it in and
	// returns the login code
	public static synchronized int CheckDoorbellClient(String account, String password, Context ctx) {
		if (mydoorbellclient == null) {
			try {
				mydoorbellclient = new com.ralnoria.doorbellclient.doorbellclient(SystemParameterUtil.getAccountServerAddress(ctx),
						SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
			} catch (Exception e) {
				MyLog("e", "ValtaBexApplication", "CheckDoorbellClient " + e);
				return -1;
			}
		}
		return mydoorbellclient.RequestLoginAgain(account, password);
	}

	// client of the camera-control service; created and logged in by CheckmCamCtrlClient
	public static com.ralnoria.cam_ctrl.CameraCtrlClient mCamCtrlClient = null;

	// creates mCamCtrlClient from the account-server settings when there is none, logs it in with the
	// country setting and returns the login code
	public static synchronized int CheckmCamCtrlClient(String account, String password, Context ctx) {
		if (mCamCtrlClient == null) {
			try {
				mCamCtrlClient = new com.ralnoria.cam_ctrl.CameraCtrlClient(SystemParameterUtil.getAccountServerAddress(ctx),
						SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
			} catch (Exception e) {
				MyLog("e", "ValtaBexApplication", "CheckmCamCtrlClient " + e);
				return -1;
			}
		}
		return mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(ctx));
	}

	// client of the ARP (alarm service platform) service; created and logged in by CheckArpSysClient
	public static com.ralnoria.arpclient.ARPSysClient mArpSysClient = null;
	// the other ARP client, dropped with mArpSysClient when the server region changes
	public static com.ralnoria.arpclient.ARPSysClient mArpAdminClient = null;

	// creates mArpSysClient from the account-server settings when there is none, logs it in and
	// returns the login code
	public static synchronized int CheckArpSysClient(String account, String password, Context ctx) {
		if (mArpSysClient == null) {
			try {
				mArpSysClient = new com.ralnoria.arpclient.ARPSysClient(SystemParameterUtil.getAccountServerAddress(ctx),
						SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
			} catch (Exception e) {
				MyLog("e", "ValtaBexApplication", "CheckArpSysClient " + e);
				return -1;
			}
		}
		return mArpSysClient.RequestLogin(account, password);
	}

	// client of the user system (account, devices, notifications); created and logged in by CheckmUserSysClient
	public static com.ralnoria.usersysclient.UserSysClient mUserSysClient = null;

	// creates mUserSysClient from the account-server settings when there is none, logs it in and
	// returns the login code
	public static synchronized int CheckmUserSysClient(String account, String password, Context ctx) {
		if (mUserSysClient == null) {
			try {
				mUserSysClient = new com.ralnoria.usersysclient.UserSysClient(SystemParameterUtil.getAccountServerAddress(ctx),
						SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
			} catch (Exception e) {
				MyLog("e", "ValtaBexApplication", "CheckmUserSysClient " + e);
				return -1;
			}
		}
		return mUserSysClient.RequestUserLogin2(account, password, getLocaldeviceId(ctx), SystemParameterUtil.getCountry(ctx)).getResult();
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

	public static void MyLog(String level, String tag, String msg, Throwable e) {
		MyLog(level, tag, msg + " " + Log.getStackTraceString(e));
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

	// the phone dialling code ("86") of a country as SystemParameterUtil.getCountry stores it (ISO 3166 code, "CN"); "" when unknown
	public static String GetCountryZipCode(String country) {
		int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.toUpperCase(Locale.ROOT));
		return code == 0 ? "" : String.valueOf(code);
	}

	public static String getLocaldeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// the group name of a camera: its ID as 16 digits, with leading zeros ("1109290115" gives "0000001109290115")
	public static String camID2GroupName(String camID) {
		String groupName = camID;
		while (groupName.length() < 16) {
			groupName = "0" + groupName;
		}
		return groupName;
	}

	// back to the login screen, closing the app's screens, when the code says the login is no longer
	// valid: the codes that remain after the clients' own re-login (session expired, SSO ticket lost)
	public static void CheckRestartApp(Context context, int code) {
		if (code != -1002 && code != -11001 && code != -11002
				&& code != -1113 && code != -1114 && code != -1116
				&& code != -1147 && code != -172 && code != -5110 && code != -10017 && code != -99999) {
			return;
		}
		MyLog("e", "ValtaBexApplication", "CheckRestartApp " + code);
		Intent intent = new Intent(context, AccountLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	// echo cancelling of one captured frame (len bytes of 8 kHz 16-bit mono) by the AECM library
	public static byte[] MyAEC2(byte[] pcm, int len) {
		return ru.jaltatec.libaecm.Aecm.process(pcm, len);
	}
}
