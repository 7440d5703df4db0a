package my.fun.cam.liveview_0;

import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

// The phone's Wi-Fi is given a loopback DHCP address (127.0.0.18, mask 255.255.255.255, so that is
// also the "broadcast" address) and a camera that answers on 127.0.0.18:7777: nothing leaves this
// machine.
@RunWith(RobolectricTestRunner.class)
public class AccountLanCameraListActivityTest {

	/**
	 * The camera thread writes this list while the test thread reads it, hence a copy-on-write
	 * list.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private DatagramChannel camera;
	private AccountLanCameraListActivity activity;

	@Before
	public void start() throws Exception {
		// The mode flags are static and outlive each test, so they are reset before a test sets
		// one of them to 1.
		AccountLanCameraListActivity.isAssociate = 0;
		AccountLanCameraListActivity.isAddSearch = 0;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the address in little-endian order, so 127 in the low byte and 18 in the
		// high byte read as 127.0.0.18.
		dhcp.ipAddress = 127 | 18 << 24;
		// -1 sets all 32 bits, which gives the mask 255.255.255.255.
		dhcp.netmask = -1;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// the screen's reset binds port 7777 itself, so the camera shares the port
		camera = DatagramChannel.open(StandardProtocolFamily.INET);
		camera.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		camera.bind(new InetSocketAddress(Screens.HOST, 7777));
		// The loop ends only when stop() closes the channel and receive throws. A datagram longer
		// than the 64-byte buffer is cut to 64 bytes.
		new Thread(() -> {
			ByteBuffer buf = ByteBuffer.allocate(64);
			try {
				while (true) {
					buf.clear();
					SocketAddress from = camera.receive(buf);
					String msg = new String(buf.array(), 0, buf.position(), StandardCharsets.US_ASCII);
					received.add(msg);
					if (msg.equals("MySearch")) {
						// The reply goes back to the sender's address, so the screen's search
						// socket receives it.
						camera.send(ByteBuffer.wrap("MyCamera1109290115".getBytes(StandardCharsets.US_ASCII)), from);
					}
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	@After
	public void stop() throws IOException {
		// what the screen's threads post later (a reset's list refresh, which would take over
		// CameraDetect) is then dropped, not run in the next test on the shared main looper
		if (activity != null) {
			activity.finish();
		}
		// CameraDetect is a single shared instance, so stopping it keeps one test's detection from
		// running into the next test.
		CameraDetect.getInstance().StopDetect();
		camera.close();
	}

	// opens the list with these access points in the Wi-Fi scan, and waits for the rows
	private void open(int rows, String... ssids) throws Exception {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult ap = new ScanResult();
			ap.SSID = ssid;
			ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
			scan.add(ap);
		}
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		activity = Robolectric.buildActivity(AccountLanCameraListActivity.class).setup().get();
		// rows is the number of expected rows, which counts LAN cameras as well as the access
		// points passed in.
		waitFor(() -> list().getAdapter().getCount() == rows);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private View row(int i) {
		// A null convertView makes the adapter build a fresh row on each call, with the listeners
		// it binds, so clicks reach the screen as a real tap would.
		return list().getAdapter().getView(i, null, list());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// taps the connect button of the one access-point row of two, and gives the screen it starts
	private Intent tapTheAccessPointCamera() {
		// Only the row whose connect button is visible gets clicked. The LAN camera's row is
		// passed over.
		for (int i = 0; i < 2; i++) {
			View button = row(i).findViewById(R.id.button1);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsLanCamerasAndCameraAccessPointsOnceEach() throws Exception {
		// the LAN camera 1109290115 also has its access point in the scan; HomeWifi is no camera
		open(3, "RalnoRia_1109290115", "3gcam_1109290116", "IoTGW_1109290117", "HomeWifi");
		// Two searches must reach the camera, so a repeated search has had its chance to add a
		// duplicate row before the count is checked. Idling the looper then runs what the answers
		// posted to the main thread.
		waitFor(() -> Collections.frequency(received, "MySearch") >= 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list().getAdapter().getCount());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			rows.add(text(row(i), R.id.textView3) + " " + text(row(i), R.id.textView2) + " " + text(row(i), R.id.textView8));
		}
		// The order of the rows is not fixed, so they are sorted, each beginning with its camera
		// ID.
		Collections.sort(rows);
		// The merged row shows the LAN address marked (LAN) and, after the colon, the SSID of the
		// camera's access point.
		assertTrue(rows.get(0), rows.get(0).matches("1109290115 IP: 127.0.0.18\\(LAN\\) .*: RalnoRia_1109290115"));
		assertTrue(rows.get(1).startsWith("1109290116 ") && rows.get(2).startsWith("1109290117 "));
	}

	@Test
	public void inAssociateModeATapReturnsTheCamera() throws Exception {
		AccountLanCameraListActivity.isAssociate = 1;
		open(1);
		row(0).performClick();
		// In associate mode a tap sets result 99999 and puts the camera's ID in CameraID.
		assertEquals(99999, shadowOf(activity).getResultCode());
		assertEquals("1109290115", shadowOf(activity).getResultIntent().getStringExtra("CameraID"));
	}

	@Test
	public void inAddSearchModeATapHandsTheCameraBack() throws Exception {
		AccountLanCameraListActivity.isAddSearch = 1;
		open(1);
		row(0).performClick();
		// In add-search mode the tapped camera's ID and LAN address go into static fields of
		// AccountCameraAddActivity, and the list screen closes.
		assertEquals("1109290115", AccountCameraAddActivity.myLanCameraSelect);
		assertEquals("127.0.0.18", AccountCameraAddActivity.myLanCameraAddress);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLanCameraIsResetOnPort7777() throws Exception {
		// This must run before the screen creates its reset socket; otherwise that socket would
		// not get SO_REUSEADDR and could not share port 7777 with the camera.
		ReuseAddressSockets.install();
		open(1);
		row(0).findViewById(R.id.button130).performClick();
		// button130 on the row asks for a reset, and button2 in the dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// The reset message is MyReset followed by the last four digits of the ID 1109290115.
		waitFor(() -> received.contains("MyReset0115"));
	}

	@Test
	public void tappingAnAccessPointCameraConnectsToIt() throws Exception {
		open(2, "3gcam_1109290116", "HomeWifi");
		Intent video = tapTheAccessPointCamera();
		assertEquals(AccountCameraVideoActivity.class.getName(), video.getComponent().getClassName());
		// Connect mode 1 and the access point's SSID reach the video screen through its static
		// fields.
		assertEquals(1, AccountCameraVideoActivity.connectMode);
		assertEquals("3gcam_1109290116", AccountCameraVideoActivity.cameraAP);
	}

	@Test
	public void backFromAnAccessPointCameraTheListWaitsForTheHomeNetworkWithoutBlocking() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo home = wifiInfo("HomeWifi");
		shadowOf(wifi).setConnectionInfo(home);
		WifiConfiguration saved = new WifiConfiguration();
		// Saved networks keep the SSID in quotes, as Android's WifiConfiguration does.
		saved.SSID = "\"HomeWifi\"";
		wifi.addNetwork(saved);
		open(2, "3gcam_1109290116", "HomeWifi");
		Intent video = tapTheAccessPointCamera();
		// the phone is on the camera's access point when the video screen returns
		shadowOf(wifi).setConnectionInfo(wifiInfo("3gcam_1109290116"));
		// The video screen's result is delivered by hand, as if it had closed with RESULT_OK.
		shadowOf(activity).receiveResult(video, android.app.Activity.RESULT_OK, null);
		// idle returns while the wait dialog still shows, which means the wait for the home
		// network is not holding the main thread.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the screen keeps its wait dialog while the home network is awaited, then closes
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		// Going back to the home network is what lets the waiting screen finish and close its
		// dialog.
		shadowOf(wifi).setConnectionInfo(home);
		waitFor(() -> activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static WifiInfo wifiInfo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The COMPLETED state makes the connection count as established rather than still
		// associating.
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		return info;
	}

	// Datagram sockets made with SO_REUSEADDR, so that the screen's reset socket (port 7777) can
	// share the port with the camera above. Only sending is served; set once per JVM.
	static class ReuseAddressSockets extends DatagramSocketImpl {

		private DatagramChannel channel;

		static void install() throws IOException {
			try {
				DatagramSocket.setDatagramSocketImplFactory(ReuseAddressSockets::new);
			} catch (SocketException alreadySet) {
			}
		}

		protected void create() throws SocketException {
			try {
				channel = DatagramChannel.open(StandardProtocolFamily.INET);
				// The option is set here, before bind, because it only affects the address check
				// when the socket is bound.
				channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
			} catch (IOException e) {
				// I/O errors are turned into SocketException, the checked exception these
				// overrides are allowed to throw.
				throw new SocketException(e.toString());
			}
		}

		protected void bind(int port, InetAddress address) throws SocketException {
			try {
				channel.bind(new InetSocketAddress(address, port));
			} catch (IOException e) {
				throw new SocketException(e.toString());
			}
		}

		protected void send(DatagramPacket p) throws IOException {
			// Sends only the packet's bytes, from its offset for its length, to the packet's
			// address.
			channel.send(ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength()), p.getSocketAddress());
		}

		protected void close() {
			try {
				channel.close();
			} catch (IOException e) {
			}
		}

		public void setOption(int id, Object value) {}
		public Object getOption(int id) { return null; }
		protected int peek(InetAddress i) { throw new UnsupportedOperationException(); }
		protected int peekData(DatagramPacket p) { throw new UnsupportedOperationException(); }
		protected void receive(DatagramPacket p) { throw new UnsupportedOperationException(); }
		protected void setTTL(byte ttl) {}
		protected byte getTTL() { return 0; }
		protected void setTimeToLive(int ttl) {}
		protected int getTimeToLive() { return 0; }
		protected void join(InetAddress a) {}
		protected void leave(InetAddress a) {}
		protected void joinGroup(SocketAddress a, NetworkInterface n) {}
		protected void leaveGroup(SocketAddress a, NetworkInterface n) {}
	}
}
