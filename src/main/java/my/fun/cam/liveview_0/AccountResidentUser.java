package my.fun.cam.liveview_0;

import android.app.Activity;

// the residents and cards of a doorbell room
public class AccountResidentUser extends Activity {

	public static class MyResidentRoomUser {
		public String roomUser;
		public long auto_index_card;
		// 0 a resident, 1 a card
		public int type;
	}

	public static class MyLearnCardResult {
		public int result;
		public int got_times;
		public String card_id;
		public String card_secret;
	}
}
