/*
 * onCreate pre-fills the last account, and OnClickLogin runs the three service logins one after
 * another on a worker thread, then passes the resulting code to the handler, which updates the
 * screen on the main thread. The credentials are saved to the system parameters and the local
 * database only when every login returned 0. Two static helpers ask the province centre for the
 * country's server collection and read back the last account.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

// the login screen: ValtaBexApplication.CheckRestartApp comes back here when the login is no longer valid
public class AccountLoginActivity extends Activity {

	/**
	 * Created with the activity, so it runs on the main thread; it gets the login code in arg1 and
	 * re-enables the button for every outcome, showing success for 0 and the code's message
	 * otherwise.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.buttonLogin).setEnabled(true);
			TextView textResult = (TextView) findViewById(R.id.textResult);
			if (msg.arg1 == 0) {
				textResult.setText(getString(R.string.my_login_done, ValtaBexApplication.currentAccount));
			} else {
				textResult.setText(ERROR_CODE.CodeMessage(msg.arg1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login);
		StringBuffer account = new StringBuffer();
		// A fresh buffer is passed, so the field shows exactly the last account.
		ReadLastLogin(account);
		((EditText) findViewById(R.id.editAccount)).setText(account.toString());
	}

	// logs in to the user system and, on 0, to the lock and camera-control services, and keeps the
	// account and password where the other screens and the push receiver read them back
	public void OnClickLogin(View view) {
		final String account = ((EditText) findViewById(R.id.editAccount)).getText().toString();
		final String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();
		// The button stays disabled until the handler answers, so a second tap cannot start a
		// parallel login.
		view.setEnabled(false);
		((TextView) findViewById(R.id.textResult)).setText(R.string.my_login_running);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Context ctx = getApplicationContext();
				// The pair is stored globally before any check, so it stays set even when a login
				// then fails.
				ValtaBexApplication.currentAccount = account;
				ValtaBexApplication.currentPassword = password;
				// Each later service is tried only when the one before returned 0, so the first
				// non-zero code is the one reported; for example, a lock failure means the
				// camera-control login is never tried.
				int ret = ValtaBexApplication.CheckmUserSysClient(account, password, ctx);
				if (ret == 0) {
					ret = ValtaBexApplication.CheckLockClient(account, password, ctx);
				}
				if (ret == 0) {
					ret = ValtaBexApplication.CheckmCamCtrlClient(account, password, ctx);
				}
				if (ret == 0) {
					SystemParameterUtil.setAccount(ctx, account);
					SystemParameterUtil.setLastAccount(ctx, account);
					SystemParameterUtil.setLastAccountPass(ctx, account, password);
					// The credentials also go to the local database, which is closed straight
					// after the write.
					dbHelper SQLHelper = new dbHelper(ctx, "db", null, 22);
					SQLiteDatabase db = SQLHelper.getWritableDatabase();
					SQLHelper.WriteAccountPassword(db, account, password);
					db.close();
				}
				ValtaBexApplication.MyLog("mlog", "AccountLoginActivity", "login " + account + " " + ret);
				// Only the code travels in the message; for the success text the handler reads the
				// current account from the application.
				Message msg = new Message();
				msg.arg1 = ret;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	// asks the province centre at nameServer for the servers of this phone's country (0 when found)
	public static int GetServerCollection(String nameServer, com.ralnoria.provice_center.UserClientServerCollection serverCollection) {
		try {
			com.ralnoria.provice_center.ProviceCenterClient client = new com.ralnoria.provice_center.ProviceCenterClient(nameServer, null, null);
			// The country comes from the saved system parameters of the application context.
			return client.RequestAccessProviceCenter(serverCollection, SystemParameterUtil.getCountry(ValtaBexApplication.mContext));
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "AccountLoginActivity", "GetServerCollection " + e);
			// Any exception, including one from building the client, becomes -1, distinct from the
			// 0 of success.
			return -1;
		}
	}

	// the account that logged in last
	public static void ReadLastLogin(StringBuffer account) {
		// Appends to the caller's buffer instead of returning a String, so text already in the
		// buffer stays in front.
		account.append(SystemParameterUtil.getLastAccount(ValtaBexApplication.mContext));
	}
}
