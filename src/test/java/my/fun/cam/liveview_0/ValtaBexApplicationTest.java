package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValtaBexApplicationTest {

	@Test
	public void appStartsWithItsSettings() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx, ValtaBexApplication.mContext);
		// no region chosen yet: a non-Chinese phone gets region 1, which is also the default account server
		assertEquals("region1.example", ValtaBexApplication.serverAddress);
		assertEquals("region1.example", SystemParameterUtil.getAccountServerAddress(ctx));
	}

	@Test
	public void invalidLoginGoesBackToTheLoginScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ValtaBexApplication.CheckRestartApp(activity, -14);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		ValtaBexApplication.CheckRestartApp(activity, -11001);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
