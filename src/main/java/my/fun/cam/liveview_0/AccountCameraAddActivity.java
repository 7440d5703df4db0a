package my.fun.cam.liveview_0;

// the add-camera screen: the camera picked in the LAN list (in its add-search mode) is handed back here
public class AccountCameraAddActivity {

	public static String myLanCameraSelect = "";
	public static String myLanCameraAddress = "";
}
