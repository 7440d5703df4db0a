package my.fun.cam.liveview_0;

import android.app.Activity;

// the live video screen of one camera; its callers set the camera and the way to reach it first
public class AccountCameraVideoActivity extends Activity {

	// 0 through the local network or cloud, 1 through the camera's own access point
	public static int connectMode = 0;
	public static String cameraIP = "";
	public static String cameraID = "";
	// the camera's access point name; "" when it is not reached by its access point
	public static String cameraAP = "";
	public static String cameraSelectedCapabilities = "";
	public static int isRecPlay = 0;
	public static int isHD_SD_First = 0;
}
