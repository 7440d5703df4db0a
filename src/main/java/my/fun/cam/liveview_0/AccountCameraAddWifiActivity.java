package my.fun.cam.liveview_0;

import android.app.Activity;

// the screen that joins a camera or gateway to Wi-Fi; started with the extras "account" and "password"
public class AccountCameraAddWifiActivity extends Activity {
}
