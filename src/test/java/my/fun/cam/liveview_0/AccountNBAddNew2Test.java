package my.fun.cam.liveview_0;

import static cloud.Replies.reply;
import static my.fun.cam.liveview_0.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Tls;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

// the user system, the lock server and camera control go over https (ports 443 and 8443); the runner
// keeps the served httpclient whole in the sandbox
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountNBAddNew2Test {

	private File data;
	private CloudServer cloud;
	private AccountNBAddNew2 activity;

	@Before
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		data = Files.createTempDirectory("screensNB").toFile();
		cloud = new CloudServer(Screens.HOST, 8080, data).withTls(443, Tls.trusted(Screens.HOST)).withTls(8443, Tls.trusted(Screens.HOST));
		SystemParameterUtil.setAccountServerIP(ctx, Screens.HOST);
		SystemParameterUtil.setAccountServerIP2(ctx, Screens.HOST);
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mCamCtrlClient = new CameraCtrlClient(Screens.HOST, Screens.HOST, null, null);
		activity = Robolectric.buildActivity(AccountNBAddNew2.class, new Intent().putExtra("account", "me").putExtra("password", "vgwpw")).setup().get();
		// no location provider here: the screen says so and fills in its default place
		waitFor(() -> ((EditText) activity.findViewById(R.id.editText17)).getText().length() > 0);
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) activity.findViewById(R.id.editText16)).setText("Garage");
		((EditText) activity.findViewById(R.id.editText18)).setText("Street 1");
	}

	// the text of the error dialog, once it is shown
	private static String errorShown() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString();
	}

	@After
	public void stop() {
		cloud.stop();
		Tls.untrust();
	}

	@Test
	public void addsTheAppliedDeviceAndReturns8888() throws Exception {
		reply(data, "LockServer/apply_vgw", "{\"result\":0,\"camera_list\":[\"1109290115\"]}");
		activity.OnClickAdd(null);
		waitFor(() -> activity.isFinishing());
		assertEquals(8888, shadowOf(activity).getResultCode());
		String all = String.join("\n", cloud.requests);
		assertTrue(all, all.contains("/LockServer/apply_vgw") && all.contains("vgw_password=vgwpw"));
		// the key from the group name 0000001109290115: 57 minus its bytes 15, 13, 14, 12, then MD5 bytes 0 and 15
		assertTrue(all, all.contains("/add_dev.do dev_id=1109290115&dev_name=Garage&dev_key=4889D081&") && all.contains("Street+1"));
		assertTrue(all, all.contains("camera_control/1109290115/set_dev_country_tzone"));
	}

	@Test
	public void aRefusedApplicationShowsTheErrorAndItsCodeReachesTheRestartCheck() throws Exception {
		reply(data, "LockServer/apply_vgw", "{\"result\":-1113}");
		activity.OnClickAdd(null);
		assertEquals(ERROR_CODE.CodeMessage(-1113), errorShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// a device-add the lock server keeps answering with a session error is tried once more after a new login, then the error is shown
	@Test
	public void aSessionErrorIsRetriedOnceAfterANewLoginThenShown() throws Exception {
		reply(data, "LockServer/apply_vgw", "{\"result\":-1002}");
		activity.OnClickAdd(null);
		assertEquals(ERROR_CODE.CodeMessage(-1002), errorShown());
		assertEquals(2, cloud.requests.stream().filter(r -> r.contains("/LockServer/apply_vgw")).count());
	}
}
