/*
 * Checks that settings written through SystemParameterUtil's setters, with SDPath empty, come back
 * unchanged from the matching getters.
 */
package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// settings in preferences: no external storage is mounted (Robolectric's default), so SDPath is ""
// (the file form is SystemParameterUtilFileTest)
@RunWith(RobolectricTestRunner.class)
public class SystemParameterUtilTest {

	@Test
	public void preferenceSettingsAreReadBackUnderTheirOwnKeys() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Asserting the empty SDPath first confirms that the preferences branch is the one being
		// tested.
		assertEquals("", SystemParameterUtil.SDPath);
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.11");
		assertEquals("127.0.0.11", SystemParameterUtil.getAccountServerAddress(ctx));
		SystemParameterUtil.setLastHang(ctx, "hang");
		// All three are written before any is read, so two values sharing one key would show up as
		// a wrong read.
		SystemParameterUtil.setEndVideo(ctx, "end");
		SystemParameterUtil.setVideoMapRunning(ctx, "map");
		assertEquals("hang", SystemParameterUtil.getLastHang(ctx));
		assertEquals("end", SystemParameterUtil.getEndVideo(ctx));
		assertEquals("map", SystemParameterUtil.getVideoMapRunning(ctx));
	}
}
