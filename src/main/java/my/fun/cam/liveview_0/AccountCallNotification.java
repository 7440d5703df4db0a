/*
 * Keeps at most one doorbell ringtone in a static field guarded by the class lock, so repeated
 * playRing calls do not stack sounds and stopRing silences the one that plays.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

// the incoming doorbell call screen; plays the ring while a call waits
public class AccountCallNotification extends Activity {
	private static Ringtone ring = null;

	public static synchronized void playRing(Context ctx) {
		if (ring != null && ring.isPlaying()) {
			return;
		}
		ring = RingtoneManager.getRingtone(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.doorbell));
		if (ring != null) {
			ring.play();
		}
	}

	public static synchronized void stopRing(Context ctx) {
		if (ring != null) {
			ring.stop();
			// Clearing the field lets the next playRing create a fresh ringtone instead of reusing
			// a stopped one.
			ring = null;
		}
	}
}
