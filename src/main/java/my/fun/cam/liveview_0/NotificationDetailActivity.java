package my.fun.cam.liveview_0;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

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

	// one text, a line each: group name, camera ID, alarm time, alarm type, zone, then the proof names
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_detail);
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText(sGroupName + "\n" + sCameraID + "\n" + sAlarmTime + "\n" + sAlarmType + "\n" + sAlarmZone + "\n" + TextUtils.join("\n", sProofName));
	}
}
