/*
 * Exercises the car tracking screen under HttpClientRunner, with a local CloudServer serving plain
 * HTTP on 8080 and TLS on 443 and 8443. Setup points both account server addresses at the test
 * host, resets the shared static clients and serves one GPS fix. It then builds the activity and
 * takes its GoogleMap through getMapAsync, waiting until one marker is drawn. The tests call the
 * screen's OnClick methods directly with a null view and read the map's markers, polylines, camera
 * moves and info window, the logged GPS request fields, panel visibility and dialogs. Teardown
 * finishes the activity before stopping the server, so late replies don't reach the next test.
 */
package my.fun.cam.liveview_0;

import static cloud.Requests.field;
import static cloud.Replies.reply;
import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Tls;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// the user system, the lock server and camera control go over https (ports 443 and 8443); the runner
// keeps the served httpclient whole in the sandbox
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountCarActivityTest {

	/**
	 * Reply path of the GPS history call; gpsRequests filters the request log on it.
	 */
	private static final String GPS = "LockServer/get_dev_gps_history";
	/**
	 * Timestamp of the newest fix in seconds; route windows are checked as NOW minus start_time,
	 * with 900 meaning 15 minutes.
	 */
	private static final long NOW = 1700000000;

	private File data;
	private CloudServer cloud;
	private AccountCarActivity activity;
	/**
	 * Captured once in setup and read by every test to see what the screen drew.
	 */
	private GoogleMap map;

	@Before
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		data = Files.createTempDirectory("screensCar").toFile();
		cloud = new CloudServer(Screens.HOST, 8080, data).withTls(443, Tls.trusted(Screens.HOST)).withTls(8443, Tls.trusted(Screens.HOST));
		SystemParameterUtil.setAccountServerIP(ctx, Screens.HOST);
		SystemParameterUtil.setAccountServerIP2(ctx, Screens.HOST);
		// Static clients are shared across tests: two are reset to null and the lock client is
		// replaced, so each test starts from this setup and not from an earlier test's state.
		ValtaBexApplication.mCamCtrlClient = null;
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.myLockClient = new MyLockClient(Screens.HOST, Screens.HOST, null, null);
		// Served before the activity is built, so the first tracking poll finds one fix at 30.0,
		// 120.0.
		gps(fix(30.0, 120.0, NOW));
		Intent intent = new Intent().putExtra("account", "me").putExtra("password", "pw").putExtra("deviceID", "car1").putExtra("deviceName", "My car");
		activity = Robolectric.buildActivity(AccountCarActivity.class, intent).setup().get();
		// A one-element array lets the callback hand the map out of the lambda.
		GoogleMap[] ready = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle2)).getMapAsync(m -> ready[0] = m);
		waitFor(() -> ready[0] != null && ready[0].markers.size() == 1);
		map = ready[0];
	}

	@After
	public void stop() {
		// a reply still on its way (the last poll of a test) is then dropped by the screen, not
		// handled in the next test on the shared main looper
		if (activity != null) {
			activity.finish();
		}
		cloud.stop();
		Tls.untrust();
	}

	private static JSONObject fix(double lat, double lng, long time) throws Exception {
		// Speed 42.5 is what the info-window check looks for; every fix built here shares it.
		return new JSONObject().put("latitude", lat).put("longitude", lng).put("speed", 42.5).put("direction", 90).put("angle", 0).put("timestamp", time);
	}

	private void gps(JSONObject... fixes) throws Exception {
		// With no arguments it serves an empty gps_list, i.e. no fix at all.
		reply(data, GPS, new JSONObject().put("result", 0).put("gps_list", new JSONArray(fixes)).toString());
	}

	private List<String> gpsRequests() {
		// Copies the log first, so the filter runs on a snapshot while the server may still add
		// requests.
		return new ArrayList<String>(cloud.requests).stream().filter(r -> r.contains(GPS)).collect(Collectors.toList());
	}

	@Test
	public void opensForTheDeviceAndKeepsTrackingItsLastFix() throws Exception {
		// The first request the screen makes goes to the camera-control proxy; GPS tracking
		// follows.
		assertTrue(cloud.requests.get(0).contains("/CameraControlProxy/"));
		// Tracking asks with mode=1 for this device.
		assertTrue(gpsRequests().get(0).contains("device_id=car1") && gpsRequests().get(0).contains("mode=1"));
		assertEquals(30.0, map.markers.get(0).getPosition().latitude, 0);
		assertEquals(15, map.cameraMoves.get(0).zoom, 0);
		assertTrue(((TextView) map.infoWindow.findViewById(R.id.textView192)).getText().toString().startsWith("42.5"));
		// Advancing the clock by 30 seconds lets the tracking poll fire again, giving a second GPS
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> gpsRequests().size() == 2);
	}

	@Test
	public void routeDrawsTheTrackAndGoesBackFifteenMinutesAnHourOrADay() throws Exception {
		// Three fixes ten minutes apart, newest first.
		gps(fix(30.02, 120.0, NOW), fix(30.01, 120.0, NOW - 600), fix(30.0, 120.0, NOW - 1200));
		activity.OnClickRoute(null);
		// tracking draws the one fix, with an empty line; the route draws the line through all three
		waitFor(() -> map.polylines.size() == 1 && map.polylines.get(0).getPoints().size() == 3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRoute).getVisibility());
		activity.OnClickRouteMore(null);
		waitFor(() -> gpsRequests().size() == 3);
		activity.OnClickRouteMore_1hour(null);
		waitFor(() -> gpsRequests().size() == 4);
		activity.OnClickRouteMore_1day(null);
		waitFor(() -> gpsRequests().size() == 5);
		// each window ends at the last fix and reaches back 15 min more than the earlier steps
		long[] windows = { 900, 1800, 5400, 91800 };
		// Worked through: Route asks for 900; More adds 900 to reach 1800; 1 hour adds 3600 to
		// reach 5400; 1 day adds 86400 to reach 91800.
		for (int i = 0; i < 4; i++) {
			String r = gpsRequests().get(i + 1);
			assertEquals(NOW, Long.parseLong(field(r, "end_time")));
			assertEquals(windows[i], NOW - Long.parseLong(field(r, "start_time")));
		}
		activity.OnClickRouteBack(null);
		waitFor(() -> gpsRequests().size() == 6);
		// Back returns to tracking (mode=1) and hides the route panel.
		assertTrue(gpsRequests().get(5).contains("mode=1"));
		assertEquals(View.GONE, activity.findViewById(R.id.layoutRoute).getVisibility());
	}

	@Test
	public void routeGoesBackTwentyFiveDays() throws Exception {
		activity.OnClickRoute(null);
		for (int i = 0; i < 25; i++) {
			activity.OnClickRouteMore_1day(null);
		}
		// 27 requests are one tracking poll, one route load and the 25 day taps.
		waitFor(() -> gpsRequests().size() == 27);
		// the last tap asks for 15 min plus 2400 steps of 15 min before the last fix
		assertTrue(gpsRequests().stream().anyMatch(r -> Long.parseLong(field(r, "end_time")) == NOW && NOW - Long.parseLong(field(r, "start_time")) == 900 + 2400 * 900));
	}

	@Test
	public void aFailedRouteLoadShowsTheErrorAndItsCodeReachesTheRestartCheck() throws Exception {
		// Same failure code as in the 24-hour test; it too leads to the login screen.
		reply(data, GPS, "{\"result\":-1113}");
		activity.OnClickRoute(null);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		assertEquals(ERROR_CODE.CodeMessage(-1113), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// the phone has a network location: 30.1, 120.1
	private void phoneIsLocated() {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location phone = new Location(LocationManager.NETWORK_PROVIDER);
		phone.setLatitude(30.1);
		phone.setLongitude(120.1);
		shadowOf(locations).simulateLocation(phone);
	}

	@Test
	public void findShowsThePhoneTheCarAndTheRouteBetweenThem() throws Exception {
		phoneIsLocated();
		// the Directions service is not reached from here: the task is held back, and the document
		// it would have fetched is handed to the screen's handler
		List<AccountCarActivity.GMapV2DirectionAsyncTask> tasks = new ArrayList<AccountCarActivity.GMapV2DirectionAsyncTask>();
		// Every AsyncTask is captured instead of run. The lambda receives the task's inner future
		// and reads the enclosing task from its this$0 field by reflection.
		ShadowPausedAsyncTask.overrideExecutor(future -> {
			try {
				Field outer = future.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				tasks.add((AccountCarActivity.GMapV2DirectionAsyncTask) outer.get(future));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		activity.OnClickFind(null);
		waitFor(() -> tasks.size() == 1);
		// The phone's marker is added first and the car's second.
		assertEquals(2, map.markers.size());
		assertEquals(30.1, map.markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(30.0, map.markers.get(1).getPosition().latitude, 0);
		String directions = "<DirectionsResponse><status>OK</status><route><leg>"
				+ "<step><start_location><lat>30.1</lat><lng>120.1</lng></start_location>"
				+ "<polyline><points>_p~iF~ps|U_ulLnnqC</points></polyline>"
				+ "<end_location><lat>30.0</lat><lng>120.0</lng></end_location></step>"
				+ "<duration><value>600</value><text>10 mins</text></duration></leg></route></DirectionsResponse>";
		// Called directly on the test thread, as if the task had fetched this document; the line
		// is drawn from its single step.
		tasks.get(0).onPostExecute(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(directions.getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, map.polylines.size());
		// Four points come from the step's start, the two encoded polyline points and the step's
		// end; index 2 is the polyline's second point.
		assertEquals(4, map.polylines.get(0).getPoints().size());
		assertEquals(40.7, map.polylines.get(0).getPoints().get(2).latitude, 1e-9);
	}

	@Test
	public void detailShowsTheDeviceAndItsPosition() {
		activity.OnClickDetail(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCarDetail).getVisibility());
		assertEquals("My car", ((TextView) activity.findViewById(R.id.textView195)).getText().toString());
		assertEquals("car1", ((TextView) activity.findViewById(R.id.textView196)).getText().toString());
		// Position is shown as latitude,longitude of the last fix.
		assertEquals("30.0,120.0", ((TextView) activity.findViewById(R.id.textView197)).getText().toString());
	}

	// Find closes the detail panel, so the next Detail opens it again
	@Test
	public void detailAfterFindShowsThePanelAgain() throws Exception {
		phoneIsLocated();
		// no fix of the car: Find marks the phone and draws no route
		gps();
		activity.OnClickDetail(null);
		activity.OnClickFind(null);
		// Find has closed the panel that the first Detail opened, so this second tap opens it
		// again.
		activity.OnClickDetail(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCarDetail).getVisibility());
		waitFor(() -> gpsRequests().size() == 2);
	}

	@Test
	public void alarmShowsTheCarsNotificationsAsMarkers() throws Exception {
		// The alarm is nested JSON carried as strings at two levels: the GPS status sits inside
		// the body, and the body inside the message's _msg with code 258.
		JSONObject status = fix(30.05, 120.05, NOW).put("device_id", "car1");
		JSONObject body = new JSONObject().put("dev_id", "car1").put("timestamp", NOW).put("gps_status", status.toString());
		JSONObject msg = new JSONObject().put("userid", "me").put("time", NOW).put("terminal", "t")
				.put("msg", new JSONObject().put("_msg_code", 258).put("_msg", body.toString()).toString());
		reply(data, "User-Sys/user_system_msg_query.do", new JSONObject().put("msg_list", new JSONArray().put(msg)).toString());
		activity.OnClickRouteAlarm(null);
		// The alarm's own position, 30.05, replaces the tracking marker at 30.0.
		waitFor(() -> map.markers.size() == 1 && map.markers.get(0).getPosition().latitude == 30.05);
		// Alarm markers use the alarm car icon.
		assertEquals(R.drawable.account_map_car_alrm, map.markers.get(0).getIcon().resourceId);
	}
}
