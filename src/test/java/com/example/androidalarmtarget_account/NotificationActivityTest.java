package com.example.androidalarmtarget_account;

import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Replies;
import cloud.Tls;

import my.fun.cam.liveview_0.NotificationDetailActivity;
import my.fun.cam.liveview_0.R;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * ConscryptMode OFF makes Robolectric leave TLS to the JVM's default provider instead of
 * Conscrypt.
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationActivityTest {

	/**
	 * Endpoint path of the message query. The server records a request to it as "POST /" plus this
	 * path, which query() filters on, and reply files are named after it.
	 */
	private static final String QUERY = "User-Sys/user_system_msg_query.do";

	/**
	 * Holds the reply files and the server's data; JUnit creates it before each test and deletes
	 * it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;
	private Application ctx;
	/**
	 * Opened with the database name and version the screen reads, as the alarm-tab test shows by
	 * listing rows inserted through it.
	 */
	private dbHelper helper;
	private SQLiteDatabase db;

	@Before
	public void start() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cloud = new CloudServer("127.0.0.17", 8080, tmp.getRoot()).withTls(443, Tls.trusted("127.0.0.17"));
		// Primary and backup account addresses both name the local server, so whichever one the
		// client uses reaches it.
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.17");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.17");
		// The client is static; clearing it makes the screen build a new one from the settings
		// above instead of reusing one bound to an earlier test's stopped server.
		ValtaBexApplication.mUserSysClient = null;
		helper = new dbHelper(ctx, "db", null, 22);
		db = helper.getWritableDatabase();
		// the last login read back here ("") is not the current account: CheckmUserSysClient then
		// skips its login (https) and the screen's requests go out as they are
		ValtaBexApplication.currentAccount = "user1";
	}

	@After
	public void stop() {
		// Resets the same statics that start() set, so a later test in any class sees no account
		// or client left behind.
		cloud.stop();
		Tls.untrust();
		ValtaBexApplication.currentAccount = "";
		ValtaBexApplication.mUserSysClient = null;
	}

	// a page of server messages "device offline" from device CAM<from> on
	private void reply(int n, int from, int count) throws Exception {
		// Each message nests JSON as strings twice: the body goes inside "_msg", and that msg goes
		// inside the list entry's "msg". For reply(2, 10, 3), the second query gets CAM10, CAM11
		// and CAM12 with times 1700000010 to 1700000012.
		JSONArray list = new JSONArray();
		for (int i = from; i < from + count; i++) {
			JSONObject body = new JSONObject().put("dev_id", "CAM" + i).put("dev_name", "Door").put("timestamp", 1700000000 + i);
			JSONObject msg = new JSONObject().put("_msg_code", 2).put("_msg", body.toString());
			list.put(new JSONObject().put("userid", "user1").put("time", 1700000000 + i).put("terminal", "t").put("msg", msg.toString()));
		}
		// The ".n" suffix makes this page answer only the n-th query, so the paging test gets 10
		// rows first and 3 after.
		Replies.reply(tmp.getRoot(), QUERY + "." + n, new JSONObject().put("msg_list", list).toString());
	}

	private NotificationActivity open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume. The wait then blocks until
		// the screen's first request has reached the server and the activity has not finished
		// itself.
		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		waitFor(() -> cloud.requests.size() > 0 && !a.isFinishing());
		return a;
	}

	private static String row(ListView list, int i, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text read is what
		// position i binds, whatever the ListView has laid out.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Requests to other paths are skipped, so index 0 is the first message query; get(i) throws
	 * until i+1 of them have arrived.
	 */
	private String query(int i) {
		ArrayList<String> q = new ArrayList<String>();
		for (String r : cloud.requests) {
			if (r.startsWith("POST /" + QUERY)) q.add(r);
		}
		return q.get(i);
	}

	@Test
	public void alarmTabListsTheLocalAlarmRecords() throws Exception {
		// Local record for CAM1 at 1700000000 with zone 2, two proof files and a last argument of
		// 99, which the tap test reads back as the cloud storage flag.
		helper.insertAlarmRecord(db, "", "CAM1", 1, 2, 1, "0000FF", "a.avi", "a.jpg", "", 1700000000L, 99);
		// the zone's name as the camera reported it (CameraCtrlClient)
		helper.WriteChannelName(db, "CAM1", 2, "Hall");
		// CAM2's time, 1700000100, falls between CAM1 and the server alarm, so the expected order
		// CAM3, CAM2, CAM1 shows that the list is sorted newest first.
		helper.insertAlarmRecord(db, "", "CAM2", 3, 0, 3, "000001", "", "", "", 1700000100L, -1);
		// the alarm tab first stores the server's alarms (code 258) with the local ones
		JSONObject body = new JSONObject().put("dev_id", "CAM3").put("module_id", "255").put("timestamp", 1700000200).put("assist", 0)
				.put("category", 3).put("data", "").put("alarm_file", "b.avi").put("channel", 1);
		JSONObject msg = new JSONObject().put("_msg_code", 258).put("_msg", body.toString());
		JSONArray list = new JSONArray().put(new JSONObject().put("userid", "user1").put("time", 1700000200).put("terminal", "t").put("msg", msg.toString()));
		// Only the first query, the alarm tab's, receives this message.
		Replies.reply(tmp.getRoot(), QUERY + ".1", new JSONObject().put("msg_list", list).toString());
		NotificationActivity a = open(new Intent());
		ListView alarms = a.findViewById(R.id.listView1);
		// The three rows are the two local records plus the one server alarm stored with them; the
		// alarm tab's query asks for 30 from offset 0 with flag 3.
		waitFor(() -> query(0).endsWith("offset=0&count=30&flag=3") && alarms.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, alarms.getVisibility());
		assertEquals("CAM3", row(alarms, 0, R.id.textView1));
		// Row 0 is the server alarm with category 3 and channel 1; no name is stored for it, so
		// its channel number follows the sensor text.
		assertEquals(ctx.getString(R.string.SmokeDetector) + " (1)", row(alarms, 0, R.id.textView5));
		assertEquals("CAM2", row(alarms, 1, R.id.textView1));
		assertEquals(ctx.getString(R.string.PIRMotionSensor) + " (Hall)", row(alarms, 2, R.id.textView5));
	}

	@Test
	public void alarmTabFetchedTwiceListsEachServerAlarmOnce() throws Exception {
		// The reply has no suffix, so it answers every query the same way and the second fetch
		// sees both alarms again.
		JSONArray list = new JSONArray();
		for (int i = 0; i < 2; i++) {
			JSONObject body = new JSONObject().put("dev_id", "CAM" + i).put("module_id", "255").put("timestamp", 1700000200 + i).put("assist", 0)
					.put("category", 3).put("data", "").put("alarm_file", "").put("channel", 1);
			JSONObject msg = new JSONObject().put("_msg_code", 258).put("_msg", body.toString());
			list.put(new JSONObject().put("userid", "user1").put("time", 1700000200 + i).put("terminal", "t").put("msg", msg.toString()));
		}
		Replies.reply(tmp.getRoot(), QUERY, new JSONObject().put("msg_list", list).toString());
		NotificationActivity a = open(new Intent());
		ListView alarms = a.findViewById(R.id.listView1);
		waitFor(() -> alarms.getAdapter().getCount() == 2);
		// Pressing the alarm tab's button again starts a second fetch.
		a.findViewById(R.id.button2).performClick();
		// the tab shows the stored rows at once and redraws them when the fetch is handled
		ListAdapter shown = alarms.getAdapter();
		// Waiting for a new adapter object waits until the fetch has been handled. A count still
		// of 2 afterwards shows that the re-fetched alarms were not stored a second time.
		waitFor(() -> alarms.getAdapter() != shown);
		assertEquals(2, alarms.getAdapter().getCount());
	}

	@Test
	public void notificationTabPagesServerMessagesTenAtATime() throws Exception {
		reply(1, 0, 10);
		reply(2, 10, 3);
		// The NewSystemMessage extra opens the screen on the notification tab, so its first query
		// asks for 10 from offset 0 with flag 0.
		NotificationActivity a = open(new Intent().putExtra("NewSystemMessage", "1"));
		ListView list = a.findViewById(R.id.ListView01);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(query(0), query(0).endsWith("offset=0&count=10&flag=0"));
		assertEquals("CAM0", row(list, 0, R.id.textView1));

		// The first row 4 plus 6 visible rows equals the 10 loaded, so the last row is on screen,
		// which asks for the next page at offset 10. That page has 3 rows, giving 13.
		a.onScroll(list, 4, 6, 10);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertTrue(query(1), query(1).endsWith("offset=10&count=10&flag=0"));
		assertEquals("CAM12", row(list, 12, R.id.textView1));
		// a short page was the last one
		a.onScroll(list, 7, 6, 13);
		// Gives any third request time to arrive before counting; the count stays at 2.
		Thread.sleep(200);
		assertEquals(2, cloud.requests.stream().filter(r -> r.startsWith("POST /" + QUERY)).count());
	}

	@Test
	public void warningTabShowsFilterTwoMessages() throws Exception {
		reply(2, 0, 2);
		NotificationActivity a = open(new Intent());
		// Waiting for the alarm tab's query first makes the warning query the second one, which
		// the ".2" reply answers.
		waitFor(() -> query(0).endsWith("flag=3"));
		a.findViewById(R.id.Button02).performClick();
		ListView list = a.findViewById(R.id.ListView02);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The warning tab queries with flag 2, with the same page size of 10 from offset 0, and
		// switching to it hides the alarm list.
		assertTrue(query(1), query(1).endsWith("offset=0&count=10&flag=2"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listView1).getVisibility());
		assertEquals("CAM1", row(list, 1, R.id.textView1));
	}

	@Test
	public void tappingALocalAlarmMarksItReadAndOpensTheDetail() throws Exception {
		helper.insertAlarmRecord(db, "", "CAM1", 1, 2, 1, "0000FF", "a.avi", "a.jpg", "", 1700000000L, 99);
		NotificationActivity a = open(new Intent());
		ListView alarms = a.findViewById(R.id.listView1);
		waitFor(() -> alarms.getAdapter().getCount() == 1);
		// Clicking position 0 goes through the list's item click listener.
		alarms.performItemClick(alarms.getAdapter().getView(0, null, alarms), 0, 0);

		ArrayList<dbHelper.MyAlarmStruct> records = new ArrayList<dbHelper.MyAlarmStruct>();
		// Reading the records back through AlarmRecordFileManager shows that the tap wrote isRead
		// = 1 to the database, not just to the row.
		new AlarmRecordFileManager().GetRecord(helper, db, records);
		assertEquals(1, records.get(0).isRead);
		// The values are read from NotificationDetailActivity's static fields: the record's time,
		// the flag 99, proof types "0" and "1" for a.avi and a.jpg in that order, and zone 2.
		assertEquals(NotificationDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("CAM1", NotificationDetailActivity.sCameraID);
		assertEquals("1700000000", NotificationDetailActivity.sAlarmTime);
		assertEquals("99", NotificationDetailActivity.sCloudStorageFlag);
		assertEquals(Arrays.asList("0", "1"), NotificationDetailActivity.sProofType);
		assertEquals(Arrays.asList("a.avi", "a.jpg"), NotificationDetailActivity.sProofName);
		assertEquals("2", NotificationDetailActivity.sAlarmZone);
	}

	@Test
	public void detailShowsTheTappedAlarmAndAWarningRowNoOldZone() throws Exception {
		helper.insertAlarmRecord(db, "", "CAM1", 1, 2, 1, "0000FF", "a.avi", "a.jpg", "", 1700000000L, 99);
		JSONObject msg = new JSONObject().put("_msg_code", 257).put("_msg", new JSONObject().put("dev_id", "CAM5").put("timestamp", 1700000300).toString());
		JSONArray list = new JSONArray().put(new JSONObject().put("userid", "user1").put("time", 1700000300).put("terminal", "t").put("msg", msg.toString()));
		// The ".2" suffix sends this code-257 message only to the second query, the warning tab's;
		// the message carries no zone.
		Replies.reply(tmp.getRoot(), QUERY + ".2", new JSONObject().put("msg_list", list).toString());
		NotificationActivity a = open(new Intent());
		ListView alarms = a.findViewById(R.id.listView1);
		waitFor(() -> query(0).endsWith("flag=3") && alarms.getAdapter().getCount() == 1);
		alarms.performItemClick(alarms.getAdapter().getView(0, null, alarms), 0, 0);
		// The detail text lists camera, time, type, zone and proof names, one per line, after a
		// leading newline.
		assertEquals("\nCAM1\n1700000000\n1\n2\na.avi\na.jpg", detail(a));

		a.findViewById(R.id.Button02).performClick();
		ListView warnings = a.findViewById(R.id.ListView02);
		waitFor(() -> warnings.getAdapter().getCount() == 1);
		// A warning row reacts to a click on the row view itself, not through the list's item
		// click.
		warnings.getAdapter().getView(0, null, warnings).performClick();
		// The zone line is empty for the warning, so the zone 2 from the alarm tapped just before,
		// which is held in a static field, is not carried over. The type line shows 11.
		assertEquals("\nCAM5\n1700000300\n11\n\n", detail(a));
	}

	// the text of the detail screen the last tap opened
	private static String detail(NotificationActivity a) {
		// getNextStartedActivity pops the started intents in order, so the second call gets the
		// warning tap's screen, not the alarm's.
		NotificationDetailActivity d = Robolectric.buildActivity(NotificationDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		return ((TextView) d.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void alarmActionOpensTheDetailAndTheNotificationTab() throws Exception {
		// The assertions read back fields of this &-separated action: the second field as group
		// name, the third as camera ID, the fifth as alarm type, the two proof names, and "z3" as
		// zone 3.
		NotificationActivity a = open(new Intent("CameraAlarm&0000001109290115&1109290115&1700000000&1&99&2&0&a.avi&1&a.jpg&z3&auser1")
				.putExtra("NewSystemMessage", "1"));
		assertEquals(NotificationDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0000001109290115", NotificationDetailActivity.sGroupName);
		assertEquals("1109290115", NotificationDetailActivity.sCameraID);
		assertEquals("1", NotificationDetailActivity.sAlarmType);
		assertEquals(Arrays.asList("a.avi", "a.jpg"), NotificationDetailActivity.sProofName);
		assertEquals("3", NotificationDetailActivity.sAlarmZone);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ListView01).getVisibility());
		// With the NewSystemMessage extra, the lists still land on the notification tab, whose
		// query carries flag 0.
		assertTrue(query(0), query(0).endsWith("flag=0"));
	}
}
