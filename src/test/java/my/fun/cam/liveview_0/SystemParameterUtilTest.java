package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemParameterUtilTest {

	@Test
	public void appStartsAndFileSettingsAreReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx, ValtaBexApplication.mContext);
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.1:8080");
		assertEquals("127.0.0.1:8080", SystemParameterUtil.getAccountServerAddress(ctx));
	}

	@Test
	public void preferenceSettingsKeepTheirOwnKeys() {
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setLastHang(ctx, "hang");
		SystemParameterUtil.setEndVideo(ctx, "end");
		SystemParameterUtil.setVideoMapRunning(ctx, "map");
		assertEquals("hang", SystemParameterUtil.getLastHang(ctx));
		assertEquals("end", SystemParameterUtil.getEndVideo(ctx));
		assertEquals("map", SystemParameterUtil.getVideoMapRunning(ctx));
	}
}
