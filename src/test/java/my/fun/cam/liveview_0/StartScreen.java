package my.fun.cam.liveview_0;

import cloud.CloudServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts one screen of the app (not part of the default test run):
//   mvn -q test -Dtest=StartScreen -Dscreen=AccountSettingServerActivity [-Dextras=cameraID=1,account=a]
//       [-Dhost=127.0.0.18] [-Ddata=folder] [-Dwait=ms]
// with the real Application, the server-address settings pointed at the cloud stand-in, started here on
// host:8080 with the data folder, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "AccountSettingServerActivity");
		String host = System.getProperty("host", "127.0.0.18");
		File data = new File(System.getProperty("data", "target/cloud-data"));
		data.mkdirs();
		CloudServer cloud = new CloudServer(host, 8080, data);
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
		Class<?> cls = Class.forName(screen.contains(".") ? screen : "my.fun.cam.liveview_0." + screen);
		Intent intent = new Intent(ctx, cls);
		for (String kv : System.getProperty("extras", "").split(",")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
			}
		}
		Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		Thread.sleep(Long.getLong("wait", 1500));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		cloud.stop();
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
