package my.fun.cam.liveview_0;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

// what the screen tests share: the cloud stand-in's host, the login, and running the main looper until the
// replies that worker threads post there have been handled
public final class Screens {

	static final String HOST = "127.0.0.18";

	// the launcher's login as a user makes it: account and password typed, Login tapped, the result shown
	static AccountLoginActivity login(String account, String password) throws InterruptedException {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editAccount)).setText(account);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
		waitFor(() -> login.findViewById(R.id.buttonLogin).isEnabled());
		return login;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
