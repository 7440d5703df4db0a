package my.fun.cam.liveview_0;

// the record list of a camera: the camera and login whose records are shown or played
public class AccountCameraRecordListActivity {

	public static String account = "";
	public static String password = "";
	public static String cameraID = "";

	// one record of a camera, as the player is handed it
	public static class AccountCameraRecord {
		public String filename = "";
		public String header = "";
		public int creater;
		public int mark;
		public int len;
		public int time;
		public int time_s;
		public int time_e;
		public int video_pt;
	}
}
