package my.fun.cam.liveview_0;

import android.app.Activity;

import java.util.ArrayList;

// the detail screen of one alarm; the opener fills these fields before starting it
public class NotificationDetailActivity extends Activity {
	public static String sDetailAll = "";
	public static String sGroupName = "";
	public static String sCameraID = "";
	public static String sAlarmTime = "";
	public static String sAlarmType = "";
	public static String sCloudStorageFlag = "-1";
	// proof type ("0" video, "1" snapshot) and file name, pairwise
	public static ArrayList<String> sProofType = new ArrayList<String>();
	public static ArrayList<String> sProofName = new ArrayList<String>();
	public static String sAlarmZone = "";
}
