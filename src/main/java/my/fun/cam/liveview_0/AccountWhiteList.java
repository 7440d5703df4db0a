package my.fun.cam.liveview_0;

import android.app.Activity;

// the face white list of a doorbell
public class AccountWhiteList extends Activity {

	public static class MyWhiteList {
		public long white_id;
		public String white_name;
		public int unlock_enable;
	}
}
