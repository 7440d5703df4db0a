package my.fun.cam.liveview_0;

import com.ralnoria.lockclient.MyLockClient;

import java.util.ArrayList;

// the trip list of a car tracker
public class AccountCarHistoryList {

	// one trip: its GPS fixes, newest first
	public static class MyCarHistory {
		public ArrayList<MyLockClient.MyGPSLocation> listGPS = new ArrayList<MyLockClient.MyGPSLocation>();
	}
}
