/*
 * Exercises the 24-hour record screen under Robolectric against a local CloudServer that answers
 * each call with a canned reply written into a temp folder. Setup mounts one fixed external
 * storage and serves two dates and two records. It writes one record into the camera's video
 * folder and deletes the other, so one row is local and one remote. It then builds the activity
 * and waits for four list rows. The tests click tabs, row buttons and dialog buttons, then check
 * the started intents, dialog texts, the requests the server logged and the files on disk.
 */
package my.fun.cam.liveview_0;

import static cloud.Replies.reply;
import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.Tls;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Account24hDateActivityTest {

	/**
	 * Prefix of the reply paths for lock-server calls; each reply below joins it with the call
	 * name.
	 */
	private static final String L = "LockServer/";
	// listed from the last record back: header "11", REMOTE (hour 10), header "10", LOCAL (hour 09)
	private static final String LOCAL = "rec_202401050915_00.mp4";
	/**
	 * Setup deletes REMOTE from the video folder and writes LOCAL there, so only LOCAL exists on
	 * disk when the screen opens.
	 */
	private static final String REMOTE = "rec_202401051030_00.mp4";
	// the screen's folder is fixed once per JVM, so every test keeps external storage in one place
	private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "screens-24h-storage");

	/**
	 * Fresh temp folder per test that holds the canned replies the server answers with.
	 */
	private File data;
	/**
	 * Logs every request in order in its requests list, which the tests read to check query
	 * fields.
	 */
	private CloudServer cloud;
	private Account24hDateActivity activity;

	@Before
	public void start() throws Exception {
		// the settings store picks files or preferences once, before storage is mounted here
		SystemParameterUtil.getSendLog(RuntimeEnvironment.getApplication());
		// Must come after the call above and before the activity is built, so the screen's folder
		// lands under STORAGE.
		ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = Files.createTempDirectory("screens24h").toFile();
		// Plain HTTP on 8080 and TLS on 443, with a certificate for Screens.HOST that is trusted
		// until the untrust in stop.
		cloud = new CloudServer(Screens.HOST, 8080, data).withTls(443, Tls.trusted(Screens.HOST));
		ValtaBexApplication.myLockClient = new MyLockClient(Screens.HOST, Screens.HOST, null, null);
		// Two dates give two tabs; the first, 20240105, is the one loaded on open.
		reply(data, L + "get_24h_record_dates", "{\"result\":0,\"date_list\":[\"20240105\",\"20240106\"]}");
		// Both records sit on the first date, at 09:15 and 10:30, with sizes of 1 MiB and 2 MiB.
		reply(data, L + "get_24h_record_list", "{\"result\":0,\"record_list\":[{\"record_name\":\"" + LOCAL
				+ "\",\"record_size\":1048576},{\"record_name\":\"" + REMOTE + "\",\"record_size\":2097152}]}");
		// The camera ID folder matches the cameraID extra below, so the screen finds LOCAL here.
		File video = new File(ValtaBexApplication.getSDcardPath() + "/liveview_0_/sdvideo/1109290115/video");
		video.mkdirs();
		// The download test writes REMOTE into this same shared folder, so it is removed again to
		// keep that record remote in each test.
		new File(video, REMOTE).delete();
		// A single byte is enough for the file to exist.
		Files.write(new File(video, LOCAL).toPath(), new byte[] { 1 });
		Intent intent = new Intent().putExtra("cameraID", "1109290115").putExtra("account", "me").putExtra("password", "pw");
		activity = Robolectric.buildActivity(Account24hDateActivity.class, intent).setup().get();
		// Four rows means two hour headers and two records have arrived from the list reply.
		waitFor(() -> list().getAdapter().getCount() == 4);
	}

	@After
	public void stop() {
		cloud.stop();
		// Drops the trust added in start, so the next test starts without it.
		Tls.untrust();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listRecord);
	}

	private View row(int i) {
		// A fresh row view is built from the adapter on each call, so checks made after a click
		// see the adapter's current state.
		return list().getAdapter().getView(i, null, list());
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheDatesAsTabsAndTheRecordsByHour() {
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.layoutGroup);
		assertEquals(2, tabs.getChildCount());
		assertEquals("01-05", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("11:00", text(row(0), R.id.textView1));
		assertEquals("10:30", text(row(1), R.id.textView2));
		assertEquals("10:00", text(row(2), R.id.textView1));
		assertEquals("09:15", text(row(3), R.id.textView2));
		assertTrue(cloud.requests.get(1).contains("record_date=20240105"));
	}

	@Test
	public void anotherDateTabLoadsItsRecordsAndAFailureHandsItsCodeToTheRestartCheck() throws Exception {
		// Replaces the list reply before the click, so only the second date's load fails.
		reply(data, L + "get_24h_record_list", "{\"result\":-1113}");
		((LinearLayout) activity.findViewById(R.id.layoutGroup)).getChildAt(1).performClick();
		// Waits until the error dialog with its message view is on top.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("record_date=20240106"));
		// The failed load leaves the list empty rather than showing the first date's rows.
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(ERROR_CODE.CodeMessage(-1113), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// OK on the error dialog for code -1113 leads to the login screen.
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLocalRecordPlaysThroughTheFileProviderAndIsDeleted() throws Exception {
		row(3).findViewById(R.id.button1).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("content://my.fun.cam.liveview_0/sdvideo/1109290115/video/" + LOCAL, play.getData().toString());
		View delete = row(3).findViewById(R.id.button201);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// button2 confirms the delete. Afterwards the row offers download (button202) because the
		// file is gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertFalse(new File(ValtaBexApplication.getSDcardPath() + "/liveview_0_/sdvideo/1109290115/video/" + LOCAL).exists());
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.button202).getVisibility());
	}

	@Test
	public void aRemoteRecordStartsThePlayer() {
		AccountCameraListActivity.AccountCameraInfo camera = new AccountCameraListActivity.AccountCameraInfo();
		camera.id = "1109290115";
		camera.sn = "group1";
		Account24hDateActivity.cameraInfo = camera;
		row(1).findViewById(R.id.button1).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoForMap.class.getName(), play.getComponent().getClassName());
		assertEquals(1109290115, play.getIntExtra("myCameraID", 0));
		assertEquals(REMOTE, ValtaBexApplication.recordPlay.filename);
	}

	@Test
	public void aRecordTheServerLacksIsUploadedByTheDeviceThenDownloaded() throws Exception {
		reply(data, L + "get_24h_record_download_entry_n", "{\"result\":-1}");
		reply(data, L + "dev_upload_24h_record", "{\"result\":0,\"trans_id\":\"t1\"}");
		reply(data, L + "get_24h_record_upload_status", "{\"result\":0,\"progress\":40}");
		row(1).findViewById(R.id.button202).performClick();
		waitFor(() -> statusText().endsWith("40%"));
		// Remembered so the later wait can tell when a new dialog has replaced this one.
		Dialog dialog = ShadowDialog.getLatestDialog();

		reply(data, L + "get_24h_record_upload_status", "{\"result\":0,\"progress\":100}");
		// Once progress reaches 100, the entry call returns an address on the plain HTTP port that
		// serves the record body.
		reply(data, L + "get_24h_record_download_entry_n", "{\"result\":0,\"download_url\":\"http://" + Screens.HOST + ":8080/rec/" + REMOTE + "\"}");
		reply(data, "rec/" + REMOTE, new String(new byte[20000]));
		// Advances the main looper's clock by 5 seconds, so the delayed status poll runs and sees
		// the new replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && statusText().equals(activity.getString(R.string.my_24h_record_downloaded)));
		// the download thread posts its 100% before it writes the last piece
		File video = new File(ValtaBexApplication.getSDcardPath() + "/liveview_0_/sdvideo/1109290115/video/" + REMOTE);
		// Polls the length because the 100% status can show before the file is fully written, as
		// the comment above says.
		waitFor(() -> video.length() == 20000);
		assertEquals(20000, video.length());
		// The upload request carries the password from the intent's password extra.
		assertTrue(cloud.requests.stream().anyMatch(r -> r.contains("dev_upload_24h_record") && r.contains("dev_password=pw")));
	}

	// a download whose address cannot be reached says the record could not be prepared and shows the OK button
	@Test
	public void aFailedDownloadSaysSoAndCanBeClosed() throws Exception {
		// Port 1 on the host is not served here, so the download fails.
		reply(data, L + "get_24h_record_download_entry_n", "{\"result\":0,\"download_url\":\"http://" + Screens.HOST + ":1/x\"}");
		row(1).findViewById(R.id.button202).performClick();
		waitFor(() -> statusText().equals(activity.getString(R.string.my_24h_record_prepare_fail)));
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutOKButton).getVisibility());
	}

	// the text of the download dialog; "" while another dialog is on top
	private String statusText() {
		TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView325);
		// Any dialog without textView325 reads as "", so waits keep polling until the download
		// dialog is on top.
		return status == null ? "" : status.getText().toString();
	}
}
