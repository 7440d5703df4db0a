package my.fun.cam.liveview_0;

import android.app.Activity;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;

// the account's camera list screen
public class AccountCameraListActivity extends Activity {

	// the account's cameras as last fetched; null before the first fetch
	public static ArrayList<AccountCameraInfo> cameraListAll = null;

	// the Wi-Fi network the phone was on before it joined a camera's access point
	public static WifiInfo lastWifiInfo = null;

	public static class AccountCameraInfo {
		public String id;
		public String name;
		public String sn;
		public String nvsAddress;
		public long nvsID;
		public byte[] directKey;
		public String localIP;
		// the account that shares the camera with this one; "" for an own camera
		public String sharingUser;
		public String adminPassword;
		// 0 until the camera has reported its abilities
		public int abilityUpatated;
		public int cameraPTZAbility;
	}
}
