/*
 * Drives HuaweiPushReceiver under Robolectric by handing it JSON push payloads through
 * onMessageReceived. Each test then checks what the receiver left behind: stored settings, alarm
 * rows in the "db" database, notifications in the shadow NotificationManager, requests logged by a
 * local CloudServer, or services it started. Every test gets a fresh receiver from setupService,
 * created after the account-server settings point at the CloudServer host. Static fields of
 * ValtaBexApplication are reset before and after each test so one test's filter or client does not
 * carry into the next.
 */
package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.huawei.hms.push.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.fun.cam.liveview_0.linphone.LinphoneContext;
import my.fun.cam.liveview_0.linphone.service.LinphoneService;

import cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {

	/**
	 * The folder starts empty, so the CloudServer finds no reply files and answers every path with
	 * {"result":0} while still logging each request.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;
	private Application ctx;
	private HuaweiPushReceiver service;
	private ShadowNotificationManager notifications;

	@Before
	public void start() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Both the primary and secondary account-server settings name this host, so a request sent
		// to either one reaches this server's port 8080.
		cloud = new CloudServer("127.0.0.17", 8080, tmp.getRoot());
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.17");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.17");
		// mydoorbellclient is static and outlives a test, so it is cleared before the receiver is
		// created.
		ValtaBexApplication.mydoorbellclient = null;
		notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		// setupService runs the service's creation steps, so the receiver is ready for
		// onMessageReceived and onNewToken.
		service = Robolectric.setupService(HuaweiPushReceiver.class);
	}

	@After
	public void stop() {
		cloud.stop();
		// The alarm tests turn the filter on; resetting it keeps later tests on the unfiltered
		// path.
		ValtaBexApplication.isFilterAlarm = 0;
		ValtaBexApplication.mydoorbellclient = null;
	}

	/**
	 * Runs everything the receiver queued on the main looper before returning; work on the
	 * receiver's own threads is not waited for here.
	 */
	private void push(String data) {
		service.onMessageReceived(new RemoteMessage(data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newTokenIsStored() {
		service.onNewToken("token-1");
		assertEquals("token-1", ValtaBexApplication.tokenHuawai);
		assertEquals("token-1", SystemParameterUtil.getHuaweiToken(ctx));
	}

	@Test
	public void alarmPushIsRecordedAndNotifiedOnce() throws Exception {
		// with the filter on, only an alarm not yet recorded is shown
		ValtaBexApplication.isFilterAlarm = 1;
		// Seconds, not milliseconds, because the stored alarmTime is compared against this same
		// value.
		long now = System.currentTimeMillis() / 1000;
		String alarm = "{\"_msg_code\":258,\"_msg\":{\"dev_id\":\"1109290115\",\"module_id\":\"255\",\"timestamp\":" + now
				+ ",\"assist\":0,\"channel\":2,\"category\":1,\"data\":\"\",\"alarm_file\":\"a.avi\",\"proof\":1}}";
		push(alarm);

		// Opening "db" at version 22 reads back the rows the push wrote.
		dbHelper helper = new dbHelper(ctx, "db", null, 22);
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<dbHelper.MyAlarmStruct> records = new ArrayList<dbHelper.MyAlarmStruct>();
		new AlarmRecordFileManager().GetRecord(helper, db, records);
		assertEquals(1, records.size());
		assertEquals("1109290115", records.get(0).alarmDevID);
		assertEquals(now, records.get(0).alarmTime);
		assertEquals(1, records.get(0).alarmType);
		assertEquals(2, records.get(0).alarmChannel);
		// The snapshot name is alarm_file with its ending changed: "a.avi" is expected as "a.jpg".
		assertEquals("a.jpg", records.get(0).alarmSnap);

		// posted 2.5 s later from its own thread; a tap opens the alarm on NotificationActivity
		for (int i = 0; i < 300 && notifications.getAllNotifications().isEmpty(); i++) {
			// Polls at most 300 times at 50 ms, 15 s in all, because the posting thread is not run
			// by the looper.
			Thread.sleep(50);
		}
		// If nothing was posted in time, get(0) throws and the test fails.
		Notification n = notifications.getAllNotifications().get(0);
		Intent open = shadowOf(n.fullScreenIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		// The action joins the alarm fields with '&' and starts with the device id left-padded
		// with zeros to 16 characters, then the plain id and the timestamp.
		assertEquals("CameraAlarm&0000001109290115&1109290115&" + now + "&1&99&2&0&a.avi&1&a.jpg&z2&a", open.getAction());

		// the same alarm again is found in the records and not shown again
		push(alarm);
		// 3.5 s is longer than the 2.5 s delay, so a second notification would already be counted
		// here.
		Thread.sleep(3500);
		assertEquals(1, notifications.getAllNotifications().size());
	}

	@Test
	public void stopMediaPushRecordsTheDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ValtaBexApplication.isFilterAlarm = 1;
		push("{\"_msg_code\":261,\"_msg\":{\"device_id\":\"DB00000001\",\"timestamp\":1700000000}}");
		assertEquals("DB00000001", SystemParameterUtil.getStopMedia(ctx));
	}

	@Test
	public void stopMediaPushPostsNoNotification() throws Exception {
		push("{\"_msg_code\":261,\"_msg\":{\"device_id\":\"DB00000001\",\"timestamp\":1700000000}}");
		// The same 3.5 s wait as the alarm test, so a delayed notification would show up.
		Thread.sleep(3500);
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void doorbellRingIsAcknowledgedAndHangEndsTheCall() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The acknowledgement is sent as this account: user_id=user1 appears in the request.
		SystemParameterUtil.setLastAccount(ctx, "user1");
		SystemParameterUtil.setLastAccountPass(ctx, "user1", "pw");
		long now = System.currentTimeMillis();
		push("{\"_msg_code\":4,\"_msg\":{\"event_time\":" + now + ",\"event_id\":77,\"device_id\":\"DB00000001\","
				+ "\"event_content\":{\"event_sn\":5,\"ring_event_id\":77,\"event\":\"RING\"}}}");
		boolean acknowledged = false;
		// Every logged request is scanned because the receiver may send others too; one match is
		// enough.
		for (String r : cloud.requests) {
			acknowledged |= r.startsWith("POST /VisualDoorBell/user/user_recv_door_bell_ring") && r.contains("user_id=user1&device_id=DB00000001&terminal_key=&ring_event_id=77");
		}
		assertTrue(cloud.requests.toString(), acknowledged);
		// Notification id 1 carries the call, with "(H)" appended to the string resource text.
		Notification call = notifications.getNotification(1);
		assertEquals(ctx.getString(R.string.my_doorbell_call) + "(H)", call.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_ONGOING_EVENT is required, so the ringing call stays up until the receiver changes
		// it.
		assertTrue((call.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// A later event_time with event_sn 6 and event HANG updates the same notification id, and
		// its event_sn is stored as the last hang.
		push("{\"_msg_code\":4,\"_msg\":{\"event_time\":" + (now + 1) + ",\"device_id\":\"DB00000001\","
				+ "\"event_content\":{\"event_sn\":6,\"event\":\"HANG\"}}}");
		call = notifications.getNotification(1);
		assertEquals(ctx.getString(R.string.my_new_call_hang) + "(H)", call.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("6", SystemParameterUtil.getLastHang(ctx));
		// a minute later the call notification goes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void doorbellPushWithUnreadableContentPostsNothing() {
		// Here event_content is a string, not an object; the test also passes only if no exception
		// escapes onMessageReceived.
		push("{\"_msg_code\":4,\"_msg\":{\"event_time\":" + System.currentTimeMillis() + ",\"event_content\":\"RING\"}}");
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void voipPushStartsTheSipService() {
		// An empty _msg object is enough for this code.
		push("{\"_msg_code\":769,\"_msg\":{}}");
		assertTrue(LinphoneContext.isReady());
		List<String> started = new ArrayList<String>();
		// Each getNextStartedService call removes one intent, so the loop drains every service
		// start the push caused.
		for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; ) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(LinphoneService.class.getName()));
	}
}
