package my.fun.cam.liveview_0;

import cloud.CloudServer;
import cloud.HttpClientRunner;
import cloud.Tls;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Starts the app as its host would (not part of the default test run):
//   mvn -q test -Dtest=StartScreen [-Daccount=me -Dpassword=pw] [-Dscreen=Account24hDateActivity]
//       [-Dextras=cameraID=1,account=a] [-Dtap=text] [-Dhost=127.0.0.18] [-Ddata=folder] [-Dwait=ms]
// on a phone with external storage mounted, with the server-address settings pointed at the cloud
// stand-in, started here on host:8080 and with TLS on host:443 and host:8443 with the data folder (by default
// stubs/server/cloud/sample). Given an account it logs in on the login screen as a user would and
// prints that screen; then it opens the named screen with its extras, taps the view that shows the
// given text, and prints what it shows (with its dialog and what its map was given). The app's
// log and what it writes to standard error go to target/start-screen.log.
@RunWith(HttpClientRunner.class)
@Config(application = SystemParameterUtilFileTest.MountedApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartScreen {

	@BeforeClass
	public static void log() throws Exception {
		File log = new File("target/start-screen.log");
		log.getParentFile().mkdirs();
		System.setErr(new PrintStream(new FileOutputStream(log), true));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("== " + thread.getName() + " died: " + e));
		ShadowLog.stream = System.err;
	}

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "AccountLoginActivity");
		String host = System.getProperty("host", "127.0.0.18");
		File data = new File(System.getProperty("data", "stubs/server/cloud/sample"));
		CloudServer cloud = new CloudServer(host, 8080, data);
		// with the names SystemParameterUtil.getNameServerAddress gives (src/test/hosts takes them to 127.0.0.18)
		SSLContext tls = Tls.trusted(host, "user.server0.example", "user.server1.example", "user.server2.example", "user.server3.example",
				"user.server4.example");
		CloudServer https = new CloudServer(host, 443, data, tls).withTls(8443, tls);
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setAccountServerIP(ctx, host);
		SystemParameterUtil.setAccountServerIP2(ctx, host);
		SystemParameterUtil.setServerIP(ctx, host);
		SystemParameterUtil.setCloudServerIP(ctx, host);
		SystemParameterUtil.setAlarmServerIP(ctx, host);
		SystemParameterUtil.setUpdateServerIP(ctx, host);
		SystemParameterUtil.setPushServerIP(ctx, host);
		SystemParameterUtil.setPushServerIP2(ctx, host);
		SystemParameterUtil.setMessageServerIP1(ctx, host);
		SystemParameterUtil.setMessageServerIP2(ctx, host);
		SystemParameterUtil.SetNameServerAddress(ctx, host);
		String account = System.getProperty("account");
		if (account != null) {
			show(Screens.login(account, System.getProperty("password", "")));
		}
		Class<?> cls = Class.forName(screen.contains(".") ? screen : "my.fun.cam.liveview_0." + screen);
		if (account == null || cls != AccountLoginActivity.class) {
			Intent intent = new Intent(ctx, cls);
			for (String kv : System.getProperty("extras", "").split(",")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
				}
			}
			Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			settle();
			String tap = System.getProperty("tap");
			if (tap != null) {
				show(activity);
				find(activity.getWindow().getDecorView(), tap).performClick();
				System.out.println("== tapped " + tap);
				settle();
			}
			show(activity);
		}
		cloud.stop();
		https.stop();
		Tls.untrust();
	}

	// runs the main looper while the screen's workers get their replies
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + Long.getLong("wait", 1500);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// the screen, its open dialog and what its map (the stand-in) was given
	private void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (f instanceof SupportMapFragment) {
					((SupportMapFragment) f).getMapAsync(map -> {
						System.out.println("== map");
						for (Marker m : map.markers) {
							System.out.println("  marker " + m.getPosition().latitude + "," + m.getPosition().longitude);
						}
						for (PolylineOptions p : map.polylines) {
							System.out.println("  line of " + p.getPoints().size() + " points");
						}
					});
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}
	}

	// the visible view that shows this text
	private View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println(indent + v.getClass().getSimpleName() + (v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [x]" : "")
					+ ": " + ((TextView) v).getText());
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
