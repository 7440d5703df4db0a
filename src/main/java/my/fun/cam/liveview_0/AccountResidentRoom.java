package my.fun.cam.liveview_0;

import android.app.Activity;

import java.util.ArrayList;

// the rooms (sub ids) of a doorbell, with their passwords
public class AccountResidentRoom extends Activity {

	public static class MyResidentRoom {
		public String roomID;
		public long index;
		public ArrayList<String> passwordList;
	}
}
