package my.fun.cam.liveview_0;

import android.app.Activity;

// the login screen: ValtaBexApplication.CheckRestartApp comes back here when the login is no longer valid
public class AccountLoginActivity extends Activity {

	// asks the province centre at nameServer for the servers of this phone's country (0 when found)
	public static int GetServerCollection(String nameServer, com.ralnoria.provice_center.UserClientServerCollection serverCollection) {
		try {
			com.ralnoria.provice_center.ProviceCenterClient client = new com.ralnoria.provice_center.ProviceCenterClient(nameServer, null, null);
			return client.RequestAccessProviceCenter(serverCollection, SystemParameterUtil.getCountry(ValtaBexApplication.mContext));
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "AccountLoginActivity", "GetServerCollection " + e);
			return -1;
		}
	}

	// the account that logged in last
	public static void ReadLastLogin(StringBuffer account) {
		account.append(SystemParameterUtil.getLastAccount(ValtaBexApplication.mContext));
	}
}
