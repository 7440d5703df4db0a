package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
