/*
 * Logs in through the launcher's login screen against local cloud servers on A, then checks the
 * stored account, the 24-hour date list and a refused login. start() sets up canned replies for
 * the lock and camera-control logins in a temporary folder read by both servers. It also clears
 * the application's cached clients and points both account server settings at A. stop() shuts down
 * the servers and drops the trusted certificate.
 */
package my.fun.cam.liveview_0;

import static cloud.Replies.reply;
import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Tls;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// the launcher's login against the cloud stand-in on 127.0.66.1 (the user-system and lock logins over
// https on 443, camera control on 8443)
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountLoginActivityTest {

	private static final String A = "127.0.66.1";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	/**
	 * cloud serves plain HTTP on 8080, and https serves 443 and 8443 with a certificate trusted
	 * for A.
	 */
	private CloudServer cloud, https;

	@Before
	public void start() throws Exception {
		data = tmp.getRoot();
		cloud = new CloudServer(A, 8080, data);
		https = new CloudServer(A, 443, data, Tls.trusted(A)).withTls(8443, Tls.trusted(A));
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setAccountServerIP(ctx, A);
		SystemParameterUtil.setAccountServerIP2(ctx, A);
		// The cached clients are cleared so the login builds new ones against A instead of reusing
		// those of an earlier test.
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.mCamCtrlClient = null;
		reply(data, "LockServer/login", "{\"result\":0,\"secret_key\":\"k1\",\"user_id\":\"me\"}");
		reply(data, "CameraControlProxy/login", "{\"result\":0,\"secret_key\":\"k2\"}");
	}

	@After
	public void stop() {
		cloud.stop();
		https.stop();
		Tls.untrust();
	}

	/**
	 * Screens.login fills in the account me and the given password and returns the login screen,
	 * whose textResult holds the outcome.
	 */
	private String login(String password) throws Exception {
		return ((TextView) Screens.login("me", password).findViewById(R.id.textResult)).getText().toString();
	}

	@Test
	public void logsInAndThe24hScreenListsTheDates() throws Exception {
		assertEquals("me is logged in", login("pw"));
		Context ctx = RuntimeEnvironment.getApplication();
		// Opens the app's database "db" at version 22, where the login stored the password for me.
		dbHelper helper = new dbHelper(ctx, "db", null, 22);
		Cursor c = helper.GetAccountPassword(helper.getReadableDatabase(), "me");
		c.moveToFirst();
		assertEquals("pw", c.getString(0));
		assertEquals("me", SystemParameterUtil.getAccount(ctx));
		reply(data, "LockServer/get_24h_record_dates", "{\"result\":0,\"date_list\":[\"20240105\",\"20240106\"]}");
		Intent intent = new Intent().putExtra("cameraID", "1109290115").putExtra("account", "me").putExtra("password", "pw");
		Account24hDateActivity screen = Robolectric.buildActivity(Account24hDateActivity.class, intent).setup().get();
		// The two dates in the reply should give two child rows in layoutGroup.
		waitFor(() -> ((LinearLayout) screen.findViewById(R.id.layoutGroup)).getChildCount() == 2);
	}

	@Test
	public void aRefusedLoginShowsTheServerCodesMessage() throws Exception {
		reply(data, "User-Sys/user_login_ssl.do", "{\"result\":-113}");
		// The screen shows the refusal code -113 as the message ERROR_CODE.CodeMessage gives for
		// it.
		assertEquals(ERROR_CODE.CodeMessage(-113), login("wrong"));
	}
}
