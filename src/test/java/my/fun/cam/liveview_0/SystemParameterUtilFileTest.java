package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

// settings in files under the app's external storage folder. SystemParameterUtil.SDPath is fixed
// once per JVM, so this class runs in a surefire execution of its own (pom.xml), on an app that
// starts with external storage mounted. fileSettingsAreReadBack, which checks SDPath, runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = SystemParameterUtilFileTest.MountedApp.class)
public class SystemParameterUtilFileTest {

	public static class MountedApp extends ValtaBexApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			super.onCreate();
		}
	}

	@Test
	public void fileSettingsAreReadBack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getExternalFilesDir(null).getPath(), SystemParameterUtil.SDPath);
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.11");
		File file = new File(SystemParameterUtil.SDPath + "/liveview_0_/AccountServer1.txt");
		assertTrue(file.exists());
		assertEquals("127.0.0.11", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("127.0.0.11", SystemParameterUtil.getAccountServerAddress(ctx));
		SystemParameterUtil.setLastHang(ctx, "hang");
		assertEquals("hang", SystemParameterUtil.getLastHang(ctx));
	}

	@Test
	public void sensorNameWithNonAsciiLettersIsReadBack() throws Exception {
		// a sensor name in Chinese or with umlauts comes back from the file as it was stored
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setSensorName(ctx, "D", 40, "客厅 Küche");
		assertEquals("客厅 Küche", SystemParameterUtil.getSensorName(ctx, "D", 40));
	}

	@Test
	public void theLastAccountsPasswordIsKeptOffTheCard() throws Exception {
		// the saved password is read back, and no file on the external card holds it
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setLastAccountPass(ctx, "me", "pw");
		assertEquals("pw", SystemParameterUtil.getLastAccountPass(ctx, "me"));
		assertFalse(new File(ValtaBexApplication.getSDcardPath() + "/liveview_0_/myP_me.txt").exists());
	}
}
