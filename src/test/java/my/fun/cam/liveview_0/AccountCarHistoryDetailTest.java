/*
 * Checks the trip-detail screen, which reads its trip from the static
 * AccountCarHistoryDetail.tmpHistory when it starts. One test loads a trip of three fixes and
 * checks the times and places of its end and start, the distance, and what the map draws. The
 * other test leaves the trip null and expects the screen to finish at once.
 */
package my.fun.cam.liveview_0;

import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnoria.lockclient.MyLockClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCarHistoryDetailTest {

	/**
	 * Builds one GPS fix. The time is in seconds, which is why the assertions below multiply it by
	 * 1000 to get milliseconds.
	 */
	private static MyLockClient.MyGPSLocation fix(double lat, double lng, long time) {
		MyLockClient.MyGPSLocation fix = new MyLockClient.MyGPSLocation();
		fix.latitude = lat;
		fix.longitude = lng;
		fix.timestamp = time;
		return fix;
	}

	@Test
	public void drawsOneTripWithItsEndsAndDistance() throws Exception {
		AccountCarHistoryList.MyCarHistory trip = new AccountCarHistoryList.MyCarHistory();
		// newest first: the trip ends 0.02 degrees of latitude (about 2.2 km) north of its start
		trip.listGPS.add(fix(30.02, 120.0, 1700003600));
		trip.listGPS.add(fix(30.01, 120.0, 1700001800));
		trip.listGPS.add(fix(30.0, 120.0, 1700000000));
		// The screen takes its trip from this static field, so the field must be set before the
		// activity is built.
		AccountCarHistoryDetail.tmpHistory = trip;
		AccountCarHistoryDetail activity = Robolectric.buildActivity(AccountCarHistoryDetail.class).setup().get();

		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		assertEquals(hhmm.format(new Date(1700003600000L)), text(activity, R.id.textView189));
		assertEquals("30.02,120.0", text(activity, R.id.textView190));
		assertEquals(hhmm.format(new Date(1700000000000L)), text(activity, R.id.textView186));
		assertEquals("30.0,120.0", text(activity, R.id.textView187));
		// 0.02 degrees at about 111.2 km per degree is 2.224 km, shown here with two decimals.
		assertEquals("2.22km", text(activity, R.id.textView194));

		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle4)).getMapAsync(m -> map[0] = m);
		// The map arrives asynchronously, so the checks wait until the route has been drawn as one
		// line.
		waitFor(() -> map[0] != null && map[0].polylines.size() == 1);
		assertEquals(3, map[0].polylines.get(0).getPoints().size());
		// The first marker sits at the newest fix, which is the end of the trip.
		assertEquals(30.02, map[0].markers.get(0).getPosition().latitude, 0);
		assertEquals(150, map[0].cameraMoves.get(0).padding);
		// The camera's bounds reach down to the start of the trip, which is its southernmost fix.
		assertEquals(30.0, map[0].cameraMoves.get(0).bounds.southwest.latitude, 0);
	}

	// opened without a trip, as after the app was restarted, the screen closes instead of crashing
	@Test
	public void withoutATripTheScreenCloses() {
		AccountCarHistoryDetail.tmpHistory = null;
		AccountCarHistoryDetail activity = Robolectric.buildActivity(AccountCarHistoryDetail.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	private static String text(AccountCarHistoryDetail activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
