/*
 * Tests the server-region screen: listing the five regions, saving a new region, and the two test
 * buttons. Saving unbinds the phone on the lock server, then asks the province centre over https
 * for the new region's servers. A successful lookup stores those servers and finishes the screen;
 * a failed one restores the stored region and shows the error. cloud and https read their canned
 * replies from the same data folder, so one reply for ACCESS serves both.
 */
package my.fun.cam.liveview_0;

import static cloud.Replies.reply;
import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Tls;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

// The region servers are names written into the code (src/test/hosts gives them this test's
// loopback address): the province centre is asked over https on port 443, with a certificate for
// those names trusted by the JVM for the test (cloud.Tls), and "test network" sends its HTTP probes
// to port 8080.
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountSettingServerActivityTest {

	private static final String ACCESS = "ProviceCenter/user_request_access.do";
	private File data;
	private CloudServer cloud, https;
	private Context ctx;
	private AccountSettingServerActivity activity;

	@Before
	public void start() throws Exception {
		data = Files.createTempDirectory("screensSRV").toFile();
		cloud = new CloudServer(Screens.HOST, 8080, data);
		// The certificate covers both region host names and HOST, so requests pass TLS whether
		// they use a name or the address.
		https = new CloudServer(Screens.HOST, 443, data, Tls.trusted("user.server0.example", "user.server1.example", Screens.HOST));
		ctx = RuntimeEnvironment.getApplication();
		// Region 1 is stored before the screen opens. Its box is checkBox2, which start() waits to
		// see checked.
		SystemParameterUtil.setServerIndex(ctx, 1);
		ValtaBexApplication.currentAccount = "me";
		ValtaBexApplication.currentPassword = "pw";
		// The lock client points at HOST, so the unbind sent by Save reaches the https server.
		ValtaBexApplication.myLockClient = new MyLockClient(Screens.HOST, Screens.HOST, null, null);
		activity = Robolectric.buildActivity(AccountSettingServerActivity.class).setup().get();
		waitFor(() -> ((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
	}

	@After
	public void stop() {
		cloud.stop();
		https.stop();
		Tls.untrust();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2);
		// Returns an empty string while the latest dialog has no textView2, so waits can poll this
		// before the error dialog shows.
		return text == null ? "" : text.getText().toString();
	}

	// region 1 is stored; the Save dialog then switches to region 0
	private void saveRegion0() {
		// checkBox1 stands for region 0. OnClickSave then asks for confirmation using the region's
		// name, and button2 confirms.
		activity.findViewById(R.id.checkBox1).performClick();
		activity.OnClickSave(null);
		assertEquals(activity.getString(R.string.my_china_server), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
	}

	@Test
	public void showsTheFiveRegionsWithTheStoredOneChecked() {
		assertEquals(activity.getString(R.string.my_europe_server), text(R.id.textView3));
		assertEquals(activity.getString(R.string.my_se_asia), text(R.id.textView49a));
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox4)).isChecked());
	}

	@Test
	public void saveUnbindsThePhoneAndStoresTheNewRegionsServers() throws Exception {
		// user_op and user_op_2 carry the two account server addresses that are checked below.
		reply(data, ACCESS, "{\"user_op\":{\"id\":\"1\",\"url\":\"us1\"},\"user_op_2\":{\"id\":\"5\",\"url\":\"us2\"},\"soft_update\":{\"id\":\"2\",\"url\":\"up1\"},"
				+ "\"alarm_push\":[{\"id\":\"3\",\"url\":\"push1\"},{\"id\":\"4\",\"url\":\"push2\"}],\"turn_server\":[\"t1\",\"t2\"],\"p2p_plat_entry\":[\"p1\",\"p2\"]}");
		saveRegion0();
		waitFor(() -> activity.isFinishing());
		assertEquals(77777, shadowOf(activity).getResultCode());
		// The unbind is the first https request, and it is sent for user_id me.
		assertTrue(https.requests.get(0), https.requests.get(0).startsWith("POST /LockServer/user_unbind_terminal user_id=me&"));
		// Saving logs the user out, so the current account becomes empty.
		assertEquals("", ValtaBexApplication.currentAccount);
		assertEquals(0, SystemParameterUtil.getServerIndex(ctx));
		assertEquals("us1", SystemParameterUtil.getAccountServerAddress(ctx));
		assertEquals("us2", SystemParameterUtil.getAccountServerAddress2(ctx));
	}

	@Test
	public void aFailedLookupRestoresTheRegionAndShowsTheError() throws Exception {
		reply(data, ACCESS, "{\"result\":-1120}");
		saveRegion0();
		waitFor(() -> dialogText().length() > 0);
		assertEquals(ERROR_CODE.CodeMessage(-1120), dialogText());
		// The stored index is back at 1, and the screen stays open.
		assertEquals(1, SystemParameterUtil.getServerIndex(ctx));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void testServerListShowsTheRawReply() throws Exception {
		reply(data, ACCESS, "{\"result\":-1120}");
		activity.OnClickTestServerList(null);
		waitFor(() -> dialogText().length() > 0);
		// The dialog shows the host asked for region 1, followed by the raw reply body unchanged.
		assertTrue(dialogText(), dialogText().startsWith("user.server1.example return:\r\n"));
		assertTrue(dialogText(), dialogText().endsWith("{\"result\":-1120}"));
	}

	@Test
	public void testNetworkTimesOneRequestPerRegion() throws Exception {
		activity.OnClickTestNetwork(null);
		waitFor(() -> text(R.id.textView65).length() > 0);
		ArrayList<String> probes = new ArrayList<String>();
		for (String r : cloud.requests) {
			// Each probe is a GET of ACCESS to port 8080, one per region, five in all.
			if (r.startsWith("GET /" + ACCESS + "?os_type=android")) {
				probes.add(r);
			}
		}
		assertEquals(5, probes.size());
		for (int id : new int[] { R.id.textView62, R.id.textView61, R.id.textView63, R.id.textView64, R.id.textView65 }) {
			// Each region's label gets a result in brackets that ends with a dash and digits.
			assertTrue(text(id), text(id).matches("\\(.+-\\d+\\)"));
		}
	}
}
