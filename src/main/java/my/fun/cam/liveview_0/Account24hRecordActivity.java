package my.fun.cam.liveview_0;

// holder of the 24-hour recording types that MyLockClient fills for Account24hDateActivity
public class Account24hRecordActivity {

	// one recording of a day: file name and size in bytes
	public static class My24HRecord {
		public String record_name = "";
		public long record_size = 0;
	}

	// upload progress of a recording: 0..100, -1 failed
	public static class My24HRecordSTatus {
		public int progress = 0;
	}
}
