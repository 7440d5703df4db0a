/*
 * Lists cameras found on the local network and by Wi-Fi scanning, and starts a video,
 * gateway-setup or reset action for the one the user picks. A refresh clears the shared lists,
 * starts CameraDetect with this activity as its listener and starts a Wi-Fi scan. Both sources
 * feed OnNewCameraDetected, which merges entries by camera ID under cameraListLock and posts a
 * message so the handler hides the wait dialog and redraws the list. The static flags isAssociate
 * and isAddSearch are read at start and pick one of three modes: browsing rows with action
 * buttons, picking a camera for AccountCameraAddActivity, or returning a camera ID as the activity
 * result. Before the video or gateway screens open, the current Wi-Fi connection is saved, and
 * onActivityResult later reconnects to it.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements CameraDetect.INotification so the detector can report cameras found and lost through
 * OnNewCameraDetected and OnCameraLost. Most state is static, so it is shared across instances of
 * this activity and outlives any one of them.
 */
public class AccountLanCameraListActivity extends Activity implements CameraDetect.INotification {

    /**
     * When 1, rows use the association layout and a tap returns the camera ID as the result. When
     * 0, rows show connect and reset buttons. Only the values 0 and 1 are tested.
     */
    public static int isAssociate = 0;


    /**
     * When 1, no Wi-Fi scan receiver is registered and a row tap hands the camera to
     * AccountCameraAddActivity instead of connecting. 0 is the browsing mode.
     */
    public static int isAddSearch = 0;
    /**
     * Camera IDs as decimal strings. In add-search mode, a row whose ID equals one of them is
     * labelled as already added.
     */
    public static ArrayList<String> listUserCamera = new ArrayList<String>();

    dbHelper SQLHelper;
    SQLiteDatabase db;
    Functions functions = new Functions();

    /**
     * Set to 0 when the gateway Wi-Fi setup screen is opened from a row.
     */
    int addWifi = -1;

    public CameraInfo cameraConnecting = null;

    private WifiManager wifi = null;

    private ProgressDialog progressDialog = null;

    static final int MY_STATUS_FIRST = 4001;
    static final int MY_STATUS_ERROR_ROUTER_INTERNET = 4002;
    static final int MY_STATUS_ERROR_WIFI_PASSWORD = 4003;
    static final int MY_STATUS_ERROR_CAMERA_PASSWORD = 4004;
    static final int MY_STATUS_ERROR_CAMERA_SETTING = 4005;

    private int isWifiPasswordOK = 0;
    private static int myStatus = MY_STATUS_FIRST;

    private static String wifiPassword = null;
    private static ScanResult wifiSelected = null;

    public static NVSConnection mNVSConnection = null;

    public static NVSConnection mNVSConnectionConnecting = null;
    public static boolean isConnected = false;

    public static NVTInfo nvtConnecting = null;

    /**
     * Static so the handler and the callbacks can reach it. It is replaced in each onCreate by one
     * bound to cameraListAll, which is cleared first.
     */
    private static AccountLanCameraListItemAdapter adapter = null;

    /**
     * Guards addSSIDList, which holds the camera IDs already reported from scan results since the
     * last refresh, so repeated scan broadcasts do not report the same ID twice.
     */
    private static final Object ssidListLock = new Object();

    public static ArrayList<Long> addSSIDList = new ArrayList<Long>();

    /**
     * Guards cameraListAll, which the adapter displays directly. The merge, the removal, the
     * clears and getView all touch the list inside this lock.
     */
    private static final Object cameraListLock = new Object();
    public static ArrayList<CameraInfo> cameraListAll = new ArrayList<CameraInfo>();

    /**
     * True while a refresh or reconnect is pending. onResume re-shows the wait dialog while it is
     * still set, because onPause dismisses it.
     */
    private static boolean isProgress = false;

    /**
     * Incremented each time the wait dialog is cancelled with back. After the list-display step,
     * handler drops any message whose arg2 differs from it.
     */
    static int requestSeq = 0;

    /**
     * Wi-Fi connection saved just before the video or gateway setup screen opens; onActivityResult
     * reconnects to its SSID. It stays null until a row button is tapped.
     */
    private static WifiInfo lastWifiInfo = null;


    private static final int MY_MESSAGE_DISPLAY_CAMERA_LIST = 33001;

    private final String SNAP_DIR_PATH = "liveview_0_/snap";

    /**
     * Shows or hides a modal spinner. Any existing dialog is dismissed first, so at most one is on
     * screen. The dialog has no title or message, only a ProgressBar as its content.
     */
    private void setUIToWait(boolean bIsWait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bIsWait + " " + progressDialog);
        if (bIsWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            LinearLayout lila1 = new LinearLayout(this);
            lila1.setOrientation(LinearLayout.VERTICAL);
            ProgressBar progressBar = new ProgressBar(this);
            lila1.addView(progressBar);
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(lila1);

            progressDialog.setOnKeyListener(
                    new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Back cancels the wait. Bumping requestSeq makes handler ignore
                            // replies tagged with the old number. isProgress is left unchanged
                            // here.
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {

                                ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                                requestSeq += 1;
                                progressDialog.dismiss();

                                return true; // pretend we've processed it
                            } else {
                                return false; // pass on to be processed as normal
                            }
                        }
                    });

        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog cannot stay up on a paused window, so it is hidden here. The static isProgress
        // keeps the pending state for onResume.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isProgress) {
            setUIToWait(true);
        }
    }

    /**
     * Reads the int most significant byte first: 0xC0A80105 gives 192.168.1.5. Each mask and shift
     * isolates one byte, and the unsigned shift keeps the first octet positive, so 0xFF000000
     * gives 255 rather than -1.
     */
    public static String IntToIP(int ip) {
        return (ip >>> 24) + "." + String.valueOf((ip & 0x00ffffff) >>> 16) + "."
                + String.valueOf((ip & 0x0000ffff) >>> 8) + "." + String.valueOf((ip & 0x000000ff));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the list. CameraDetect is stopped before finishing, the same exit
        // OnClickBack takes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            CameraDetect.getInstance().StopDetect();
            finish();
            return true; // pretend we've processed it
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "isAssociate " + isAssociate);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity closes at once
        // without building its UI, so only that one launch is skipped.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }

        // Clears the shared account, password and camera ID fields of
        // AccountCameraRecordListActivity each time this screen is created.
        AccountCameraRecordListActivity.account = "";
        AccountCameraRecordListActivity.password = "";
        AccountCameraRecordListActivity.cameraID = "";

        requestWindowFeature(Window.FEATURE_NO_TITLE); // this is set to hide
        // the title bar,
        // it must exist before
        // setting the
        // content view, and
        // after the super
        // on create.

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.account_lan_camera_list);

        // Emptied and rebound under the lock because the static list outlives earlier instances.
        // isAssociate picks the row layout here, and getView must inflate the same layout for
        // recycled rows.
        synchronized (cameraListLock) {
            cameraListAll.clear();
            if (isAssociate == 0) {
                adapter = new AccountLanCameraListItemAdapter(this, R.layout.account_lan_camera_listitem, cameraListAll);
            } else {
                adapter = new AccountLanCameraListItemAdapter(this, R.layout.account_assoc_camera_listitem, cameraListAll);
            }
        }
        ListView listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setAdapter(adapter);

        wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Scan results need Wi-Fi on, so it is switched on if it is off. The scan itself starts in
        // OnClickRefreshList.
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }

        // Only logs supplicant state changes and authentication errors; it changes no state of
        // this activity.
        BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();

                if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    ValtaBexApplication.MyLog("d", "WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                    SupplicantState mSupplicantState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    switch (mSupplicantState) {
                        case ASSOCIATED:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "ASSOCIATED");
                            break;
                        case ASSOCIATING:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "ASSOCIATING");
                            break;
                        case COMPLETED:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "Connected");
                            break;
                        case DISCONNECTED:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "Disconnected");
                            break;
                        case DORMANT:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "DORMANT");
                            break;
                        case FOUR_WAY_HANDSHAKE:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "FOUR_WAY_HANDSHAKE");
                            break;
                        case GROUP_HANDSHAKE:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "GROUP_HANDSHAKE");
                            break;
                        case INACTIVE:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "INACTIVE");
                            break;
                        case INVALID:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "INVALID");
                            break;
                        case SCANNING:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "SCANNING");
                            break;
                        case UNINITIALIZED:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "UNINITIALIZED");
                            break;
                        default:
                            ValtaBexApplication.MyLog("i", "SupplicantState", "Unknown");
                            break;
                    }
                    // -1 is the default when the broadcast carries no error extra, so that case
                    // never matches ERROR_AUTHENTICATING.
                    int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                        ValtaBexApplication.MyLog("i", "ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
            }
        };

        registerReceiver(wifiReceiver, new IntentFilter(
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));


        // The scan receiver is registered only in browsing mode. In add-search mode, only
        // CameraDetect fills the list.
        if (isAddSearch == 0) {
            BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    try {

                        // Each scan-results broadcast walks the full result list. SSIDs without
                        // one of the four prefixes are skipped.
                        for (int cnt = 0; cnt < wifi.getScanResults().size(); cnt++) {

                            ValtaBexApplication.MyLog("e", "myu", "ssid: " + (wifi.getScanResults()).get(cnt).SSID);

                            if ((wifi.getScanResults()).get(cnt).SSID.startsWith("IoTGW_")
                                    || (wifi.getScanResults()).get(cnt).SSID.startsWith("3gcam_")
                                    || (wifi.getScanResults()).get(cnt).SSID.startsWith("RalnoRia_")
                                    || (wifi.getScanResults()).get(cnt).SSID.startsWith("AlarmSecur_")
                            ) {
                                ValtaBexApplication.MyLog("e", "myu", "Camera ssid: " + (wifi.getScanResults()).get(cnt).SSID);
                                CameraInfo camera = new CameraInfo();
                                camera.mNVSAddress = 0;
                                camera.mIpAddress1 = 0;
                                camera.mCameraType = 0;
                                camera.mLocal = 0;

                                // apMode codes by prefix: -1 for 3gcam_, -2 for RalnoRia_, -99
                                // for IoTGW_, -3 for AlarmSecur_. getView turns these codes back
                                // into the same prefixes to rebuild the AP name, so both places
                                // must change together. The substring offsets are the prefix
                                // lengths 6, 9, 6 and 11.
                                if ((wifi.getScanResults()).get(cnt).SSID.startsWith("3gcam_")) {
                                    camera.apCap = (wifi.getScanResults()).get(cnt).capabilities;
                                    camera.apMode = -1;
                                    camera.mIpAddress0 = 0;
                                    // The text after the prefix must be all digits. A suffix such
                                    // as 12ab throws NumberFormatException, the catch below logs
                                    // it, and the rest of this broadcast's results are not
                                    // examined.
                                    camera.mCameraID = Long.parseLong((wifi.getScanResults()).get(cnt).SSID.substring(6));
                                } else if ((wifi.getScanResults()).get(cnt).SSID.startsWith("RalnoRia_")) {
                                    camera.apCap = (wifi.getScanResults()).get(cnt).capabilities;
                                    camera.apMode = -2;
                                    camera.mIpAddress0 = 0;
                                    camera.mCameraID = Long.parseLong((wifi.getScanResults()).get(cnt).SSID.substring(9));
                                } else if ((wifi.getScanResults()).get(cnt).SSID.startsWith("IoTGW_")) {
                                    camera.apCap = (wifi.getScanResults()).get(cnt).capabilities;
                                    camera.apMode = -99;
                                    camera.mIpAddress0 = 0;
                                    camera.mCameraID = Long.parseLong((wifi.getScanResults()).get(cnt).SSID.substring(6));
                                } else if ((wifi.getScanResults()).get(cnt).SSID.startsWith("AlarmSecur_")) {
                                    camera.apCap = (wifi.getScanResults()).get(cnt).capabilities;
                                    camera.apMode = -3;
                                    camera.mIpAddress0 = 0;
                                    camera.mCameraID = Long.parseLong((wifi.getScanResults()).get(cnt).SSID.substring(11));
                                }
                                // Duplicates are found by numeric ID only, so "3gcam_123" and
                                // "RalnoRia_123" count as one camera and only the first seen is
                                // reported. The list is cleared on each refresh, so a camera is
                                // reported again after one.
                                boolean isExist = false;
                                synchronized (ssidListLock) {
                                    for (int i = 0; i < addSSIDList.size(); i++) {
                                        if (addSSIDList.get(i) == camera.mCameraID) {
                                            isExist = true;
                                            break;
                                        }
                                    }

                                }

                                if (!isExist) {
                                    synchronized (ssidListLock) {
                                        addSSIDList.add(camera.mCameraID);
                                    }

                                    // Scan finds enter the list through the same merge as LAN
                                    // detections, with an apMode code and an IP of 0.
                                    OnNewCameraDetected(camera);

                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any failure ends processing of this one broadcast. The next scan
                        // broadcast starts the walk over from the first result.
                        ValtaBexApplication.MyLog("e", "myu", "wifi ssid onReceive", e);
                    }


                }

            };

            registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.isConnected()) {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ip = String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff));
                }
            }
        };
        registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));


        // onCreate runs on the UI thread, so this runs the first refresh straight away. The
        // isFinishing check skips it if finish was already requested.
        runOnUiThread(new Runnable() {
            public void run() {

                if (!AccountLanCameraListActivity.this.isFinishing()) {
                    OnClickRefreshList(null);
                }

            }
        });


    }

    /**
     * Starts a fresh search. It marks work pending, shows the spinner, forgets all IDs reported so
     * far and empties the displayed list. It then starts LAN detection with this activity as
     * listener, and a Wi-Fi scan. The spinner is hidden when a list-display message reaches
     * handler.
     */
    public void OnClickRefreshList(View v) {
        isProgress = true;
        setUIToWait(true);

        synchronized (ssidListLock) {
            addSSIDList.clear();
        }

        synchronized (cameraListLock) {
            cameraListAll.clear();
        }
        // Called outside the lock. getView checks position against the list size under the lock,
        // so a shrunken list does not index past its end.
        adapter.notifyDataSetChanged();
        CameraDetect.getInstance().SetCameraNofity(this);

        CameraDetect.getInstance().StartDetect();

        wifi.startScan();
    }

    /**
     * Same exit as the back key: stops detection, then finishes.
     */
    public void OnClickBack(View v) {
        CameraDetect.getInstance().StopDetect();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after any child screen returns, whatever the requestCode. There is nothing to
        // restore when no row button saved a connection, or when the saved info had no SSID, which
        // Android reports as <unknown ssid>.
        if (lastWifiInfo == null) {
            return;
        }

        if(lastWifiInfo.getSSID().contains("unknown ssid")){
            return;
        }

        ValtaBexApplication.MyLog("e", "myu", "lastWifiInfo.getSSID() " + lastWifiInfo.getSSID());
        final WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if ((wifi.getConnectionInfo() != null)) {
            // Already back on the saved network, so no reconnect is needed.
            if (lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID())
                    && lastWifiInfo.getSSID().contains(wifi.getConnectionInfo().getSSID())) {
                return;
            }
        }

        // reconnect to the network that was active before the camera was opened, waiting on a
        // worker thread
        isProgress = true;
        setUIToWait(true);
        new Thread(new Runnable() {
            public void run() {


                // Enables the first configured network whose SSID equals or contains the saved
                // one. enableNetwork with true also disables the other networks, which forces the
                // switch.
                List<WifiConfiguration> tmpList = wifi.getConfiguredNetworks();
                for (int i = 0; i < tmpList.size(); i++) {
                    ValtaBexApplication.MyLog("e", "myu", "a tmpList.get(i).SSID: " + tmpList.get(i).SSID);
                    if (tmpList.get(i).SSID.equals(lastWifiInfo.getSSID())
                            || tmpList.get(i).SSID.contains(lastWifiInfo.getSSID())) {
                        boolean bFlag = wifi.enableNetwork(tmpList.get(i).networkId, true);
                        ValtaBexApplication.MyLog("e", "myu", "wifi.enableNetwork renable " + bFlag);
                        break;
                    }
                }


                // Polls up to 20 times, 500 ms apart, so it gives up after about 10 seconds. It
                // stops early once the SSID matches and the supplicant reports COMPLETED.
                int waitCount = 20;
                while (true) {
                    if (waitCount <= 0) {
                        break;
                    }

                    waitCount--;
                    WifiInfo tmpInfo = wifi.getConnectionInfo();

                    if (tmpInfo != null) {
                        ValtaBexApplication.MyLog("e", "myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());
                        if (tmpInfo.getSSID().contains(lastWifiInfo.getSSID())) {
                            if (tmpInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                break;
                            }
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // Back on the UI thread, the spinner is hidden. When the last video session used
                // an AP name, which means AccountCameraVideoActivity.cameraAP is non-empty, this
                // screen closes as well.
                handler.post(new Runnable() {
                    public void run() {
                        isProgress = false;
                        setUIToWait(false);

                        if (AccountCameraVideoActivity.cameraAP.length() > 0) {
                            CameraDetect.getInstance().StopDetect();
                            finish();
                        }
                    }
                });

            }
        }).start();


    }

    /**
     * Merges one report into cameraListAll by mCameraID. Rows with an AP code go to the front and
     * LAN-only rows, with apMode 0, go to the back. All changes happen under cameraListLock, and
     * the redraw is posted to handler.
     */
    @Override
    public void OnNewCameraDetected(CameraInfo camera) {
        ValtaBexApplication.MyLog("e", "myu", "OnNewCameraDetected " + camera.mCameraID);
        synchronized (cameraListLock) {

            // There are two merge cases for a known ID. A LAN entry that gains an AP code keeps
            // its data, copies the code and moves to the front. An entry without an IP that gains
            // one is replaced by the new report but keeps its old apMode. isExist is set only in
            // these two cases.
            if (cameraListAll.size() != 0) {
                boolean isExist = false;
                for (int i = 0; i < cameraListAll.size(); i++) {
                    if (cameraListAll.get(i).mCameraID == camera.mCameraID) {
                        CameraInfo cameraTmp = cameraListAll.get(i);
                        if ((cameraTmp.apMode == 0) && (camera.apMode != 0)) {
                            ValtaBexApplication.MyLog("e", "myu", "add apmode");
                            cameraTmp.apMode = camera.apMode;
                            // Inserting at 0 shifts the old entry from i to i+1, hence the remove
                            // index. Example: in [X, Y, Z], Y at i=1 matches; the insert gives [Y,
                            // X, Y, Z], and remove(2) leaves [Y, X, Z].
                            cameraListAll.add(0, cameraTmp);
                            cameraListAll.remove(i + 1);
                            isExist = true;
                            break;
                        }
                        if ((cameraTmp.mIpAddress0 == 0) && (camera.mIpAddress0 != 0)) {
                            // Example: a stored scan entry with apMode -2 and IP 0 meets a LAN
                            // report that has an IP and apMode 0. The row becomes the LAN report
                            // with apMode -2, so both the IP and the AP name show.
                            camera.apMode = cameraTmp.apMode;
                            cameraListAll.set(i, camera);
                            isExist = true;
                            break;
                        }
                    }

                }

                if (!isExist) {
                    if (camera.apMode == 0) {
                        cameraListAll.add(camera);
                    } else {
                        cameraListAll.add(0, camera);
                    }
                }
            } else {
                cameraListAll.add(camera);
            }

        }
        // Posted so the adapter is notified on handler's thread, whichever thread delivered the
        // report. The same message also ends the wait spinner.
        handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST);
    }

    @Override
    public void OnCameraLost(CameraInfo camera) {
        ValtaBexApplication.MyLog("e", "myu", "OnCameraLost " + camera.mCameraID);

        synchronized (cameraListLock) {

            ListIterator it = cameraListAll.listIterator();
            while (it.hasNext()) {
                if (((CameraInfo) it.next()).mCameraID == camera.mCameraID) {
                    it.remove();
                    break;
                }
            }

        }

        handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST);

    }


    /**
     * Built while the activity is constructed on the main thread, so its messages run there. The
     * list-display message is handled before the requestSeq check, so cancelling a wait does not
     * stop the list from redrawing. Messages from sendEmptyMessage carry arg2 0.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            ValtaBexApplication.MyLog("e", "myu", "accountlan handleMessage isFinishing" + isFinishing());
            // Messages that arrive after finish are dropped, so no dialog or adapter work runs on
            // a closing activity.
            if (isFinishing()) {
                return;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
            if (msg.what == MY_MESSAGE_DISPLAY_CAMERA_LIST) {
                ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST");
                isProgress = false;
                setUIToWait(false);
                adapter.notifyDataSetChanged();
            }
            if (msg.arg2 != requestSeq) {
                return;
            }

            ValtaBexApplication.MyLog("e", "myuflowa", "handleMessage" + msg.what + " " + msg.arg1 + " " + mNVSConnection + " " + mNVSConnectionConnecting);
            switch (msg.what) {

                default:
            }
        }
    };

    /**
     * Binds CameraInfo rows to the layout picked in onCreate and wires row and button clicks
     * according to the mode flags. cameraList is the same list object as cameraListAll and is read
     * under cameraListLock.
     */
    class AccountLanCameraListItemAdapter extends ArrayAdapter<CameraInfo> {
        List<CameraInfo> cameraList = null;

        AccountLanCameraListItemAdapter myThis = null;

        public AccountLanCameraListItemAdapter(Context context, int textViewResourceId, List<CameraInfo> objects) {
            super(context, textViewResourceId, objects);

            myThis = this;

            cameraList = objects;

        }


        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            // A row view is inflated only when none is recycled. A recycled row keeps its old
            // state, so button130 is hidden and loses its listener before anything else.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(isAssociate == 0 ? R.layout.account_lan_camera_listitem : R.layout.account_assoc_camera_listitem, null);

            String cameraIP = "";
            String cameraID = "";
            String cameraAP = "";
            String cameraAPCap = "";
            Button camera130Info = (Button) convertView.findViewById(R.id.button130);
            camera130Info.setVisibility(View.GONE);
            camera130Info.setOnClickListener(null);
            synchronized (cameraListLock) {
                // The size check covers a position past the end if the list shrank before this
                // redraw. Such a row keeps the empty default strings.
                if ((cameraList != null) && (position < cameraList.size())) {

                    cameraIP = IntToIP(cameraList.get(position).mIpAddress0);
                    cameraID = cameraList.get(position).mCameraID + "";

                    TextView textCameraID = (TextView) convertView.findViewById(R.id.textView3);
                    textCameraID.setText(cameraList.get(position).mCameraID + "");

                    TextView textIP = (TextView) convertView.findViewById(R.id.textView2);
                    textIP.setVisibility(View.GONE);
                    TextView textAP = (TextView) convertView.findViewById(R.id.textView8);
                    textAP.setVisibility(View.GONE);

                    FrameLayout frameLayout_Left = (FrameLayout) convertView.findViewById(R.id.layoutLeft);
                    if (isAddSearch == 1) {
                        // Labels the row when its ID string equals one already in listUserCamera.
                        // The row can still be selected.
                        for (int i = 0; i < listUserCamera.size(); i++) {
                            if (listUserCamera.get(i).equals(cameraID)) {
                                textCameraID.setText(cameraID + " " + getText(R.string.my_already_added));
                                break;
                            }
                        }
                        frameLayout_Left.setVisibility(View.GONE);
                        final String myCameraIDTmp = cameraID;
                        final String myCameraIPTmp = cameraIP;
                        // A tap hands the ID and IP to AccountCameraAddActivity through its static
                        // fields and closes this list.
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ValtaBexApplication.MyLog("mlog", "myu",
                                        "AccountLanCameraList convertView onClick ");

                                AccountCameraAddActivity.myLanCameraSelect = myCameraIDTmp;
                                AccountCameraAddActivity.myLanCameraAddress = myCameraIPTmp;

                                finish();

                            }
                        });
                    } else {

                        if (isAssociate == 0) {

                            frameLayout_Left.setVisibility(View.VISIBLE);

                            // Each AP code rebuilds the AP name as its prefix plus the ID; for
                            // example, apMode -1 with ID 123 gives 3gcam_123. When mIpAddress0 is
                            // also known, the LAN IP line is shown as well.
                            if (cameraList.get(position).apMode == -1) {
                                if (cameraList.get(position).mIpAddress0 == 0) {
                                    textAP.setText(getText(R.string.wifiap) + ": 3gcam_" + cameraList.get(position).mCameraID);
                                    cameraAP = "3gcam_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                    textAP.setVisibility(View.VISIBLE);
                                } else {
                                    textIP.setText("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
                                    textAP.setText(getText(R.string.wifiap) + ": 3gcam_" + cameraList.get(position).mCameraID);
                                    textIP.setVisibility(View.VISIBLE);
                                    textAP.setVisibility(View.VISIBLE);
                                    cameraAP = "3gcam_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                }
                            } else if (cameraList.get(position).apMode == -2) {
                                if (cameraList.get(position).mIpAddress0 == 0) {
                                    textAP.setText(getText(R.string.wifiap) + ": RalnoRia_" + cameraList.get(position).mCameraID);
                                    textAP.setVisibility(View.VISIBLE);
                                    cameraAP = "RalnoRia_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                } else {
                                    textIP.setText("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
                                    textAP.setText(getText(R.string.wifiap) + ": RalnoRia_" + cameraList.get(position).mCameraID);
                                    textIP.setVisibility(View.VISIBLE);
                                    textAP.setVisibility(View.VISIBLE);
                                    cameraAP = "RalnoRia_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                }
                            } else if (cameraList.get(position).apMode == -3) {
                                if (cameraList.get(position).mIpAddress0 == 0) {
                                    textAP.setText(getText(R.string.wifiap) + ": AlarmSecur_" + cameraList.get(position).mCameraID);
                                    textAP.setVisibility(View.VISIBLE);
                                    cameraAP = "AlarmSecur_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                } else {
                                    textIP.setText("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
                                    textAP.setText(getText(R.string.wifiap) + ": AlarmSecur_" + cameraList.get(position).mCameraID);
                                    textIP.setVisibility(View.VISIBLE);
                                    textAP.setVisibility(View.VISIBLE);
                                    cameraAP = "AlarmSecur_" + cameraList.get(position).mCameraID;
                                    cameraAPCap = cameraList.get(position).apCap;
                                }
                            } else if (cameraList.get(position).apMode == -99) {
                                // INVISIBLE hides the left area but still reserves its space,
                                // unlike GONE.
                                frameLayout_Left.setVisibility(View.INVISIBLE);
                                textAP.setText(getText(R.string.wifiap) + ": IoTGW_" + cameraList.get(position).mCameraID);
                                textAP.setVisibility(View.VISIBLE);
                                cameraAP = "IoTGW_" + cameraList.get(position).mCameraID;
                                cameraAPCap = cameraList.get(position).apCap;
                            } else {
                                // apMode 0, or any code not handled above, is shown as a LAN-only
                                // camera by its IP.
                                textIP.setText("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
                                textIP.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // Browsing-mode buttons: button4 connects directly, button130 sends a reset, and
            // button1 connects through the camera's AP. Only one of button130 and button1 is
            // shown, chosen by whether an AP name was built above.
            if (isAssociate == 0) {
                ValtaBexApplication.MyLog("mlog", "myu", "cameraIP cameraID cameraAP " + cameraIP + " " + cameraID + " " + cameraAP + " " + cameraAPCap);

                // Final copies for the click handlers, so each handler uses this row's values as
                // they were when it was bound.
                final String cameraIPTmpFinal = cameraIP;
                final String cameraIDTmpFinal = cameraID;
                final String cameraAPTmpFinal = cameraAP;
                final String cameraAPCapTmpFinal = cameraAPCap;

                Button myButton4 = (Button) convertView.findViewById(R.id.button4);
                myButton4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WifiManager pWifi = (WifiManager) getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        // Saved before leaving, so onActivityResult can return the phone to this
                        // network.
                        lastWifiInfo = pWifi.getConnectionInfo();

                        ValtaBexApplication.MyLog("e", "myu", "Click connectMode 0 cameraIP cameraID cameraAP " + cameraIPTmpFinal + " " + cameraIDTmpFinal + " " + cameraAPTmpFinal);

                        // The static fields are set before the intent starts. Request code 98765
                        // sends the result through onActivityResult.
                        AccountCameraVideoActivity.connectMode = 0;

                        AccountCameraVideoActivity.cameraIP = cameraIPTmpFinal;
                        AccountCameraVideoActivity.cameraID = cameraIDTmpFinal;
                        AccountCameraVideoActivity.cameraAP = cameraAPTmpFinal;
                        AccountCameraVideoActivity.cameraSelectedCapabilities = cameraAPCapTmpFinal;
                        AccountCameraVideoActivity.isRecPlay = 0;
                        AccountCameraVideoActivity.isHD_SD_First = 0;
                        Intent myIntent = new Intent(AccountLanCameraListActivity.this, AccountCameraVideoActivity.class);
                        startActivityForResult(myIntent, 98765);
                    }
                });
                camera130Info.setVisibility(View.VISIBLE);

                Button myButton130 = (Button) convertView.findViewById(R.id.button130);
                myButton130.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Dialog dialogCamera = new Dialog(AccountLanCameraListActivity.this,
                                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogCamera.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogCamera.setContentView(R.layout.account_dialog_yes_no);
                        dialogCamera.setCancelable(false);
                        TextView textDialog = (TextView) dialogCamera.findViewById(R.id.textView2);
                        Button OKbtn = (Button) dialogCamera.findViewById(R.id.button2);
                        Button Cancelbtn = (Button) dialogCamera.findViewById(R.id.button1);

                        Cancelbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialogCamera.dismiss();
                            }
                        });

                        OKbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialogCamera.dismiss();

                                // The spinner stays up until the refresh that runs after a
                                // successful send produces a list-display message.
                                isProgress = true;
                                setUIToWait(true);

                                // broadcast a reset command for this camera on the local subnet
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            WifiManager wm = (WifiManager) ValtaBexApplication.mContext.getSystemService(Context.WIFI_SERVICE);
                                            DhcpInfo dhcp = wm.getDhcpInfo();
                                            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                                            byte[] quads = new byte[4];
                                            for (int k = 0; k < 4; k++) {
                                                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                                            }
                                            InetAddress tmpAddr = InetAddress.getByAddress(quads);

                                            ValtaBexApplication.MyLog("mlog", "myu", "AccountLanCameraList broadcast tmpAddr" + tmpAddr);

                                            DatagramSocket mySocket = null;
                                            // Binds local port 7777 and sends to port 7777 of
                                            // every host on the subnet.
                                            mySocket = new DatagramSocket(7777);
                                            mySocket.setBroadcast(true);

                                            // The payload is 11 bytes: the 7 ASCII letters of
                                            // MyReset plus characters 6 to 9 of the decimal camera
                                            // ID. The ID therefore needs at least 10 characters; a
                                            // shorter one throws here and nothing is sent.
                                            byte[] bBuf = {'M', 'y', 'R', 'e', 's', 'e', 't', cameraIDTmpFinal.getBytes()[6], cameraIDTmpFinal.getBytes()[7], cameraIDTmpFinal.getBytes()[8], cameraIDTmpFinal.getBytes()[9]};
                                            DatagramPacket myDatagramPacket = new DatagramPacket(bBuf, bBuf.length, tmpAddr, 7777);
                                            mySocket.send(myDatagramPacket);
                                            mySocket.close();

                                            // After sending, a refresh runs on the UI thread so
                                            // the list is rebuilt from fresh detection.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (!AccountLanCameraListActivity.this.isFinishing()) {
                                                        OnClickRefreshList(null);
                                                    }
                                                }
                                            });

                                        } catch (Exception ex) {

                                        }
                                    }
                                }).start();

                            }
                        });

                        textDialog.setText(R.string.my_reset);
                        dialogCamera.show();
                    }
                });

                Button myButton1 = (Button) convertView.findViewById(R.id.button1);
                myButton1.setVisibility(View.GONE);
                // A non-empty AP name means the camera was seen in a scan. The reset button is
                // then swapped for button1.
                if (cameraAP.length() > 0) {
                    myButton130.setVisibility(View.GONE);
                    myButton130.setOnClickListener( null );
                    myButton1.setVisibility(View.VISIBLE);
                    myButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // apMode is read from the list when the button is clicked, while the
                            // other values were captured when the row was bound.
                            if (cameraList.get(position).apMode == -99) {

                                WifiManager pWifi = (WifiManager) getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                // Saved in both this activity and AccountCameraListActivity before
                                // gateway Wi-Fi setup opens. The bundle passes a fixed account
                                // marker and the AP name under the password key.
                                lastWifiInfo = pWifi.getConnectionInfo();
                                AccountCameraListActivity.lastWifiInfo = pWifi.getConnectionInfo();
                                addWifi = 0;

                                Intent myIntent = new Intent(AccountLanCameraListActivity.this, AccountCameraAddWifiActivity.class);
                                Bundle bundlePWD = new Bundle();
                                bundlePWD.putString("account", "XXXmygatwayXXX");
                                bundlePWD.putString("password", cameraAPTmpFinal);
                                myIntent.putExtras(bundlePWD);
                                startActivityForResult(myIntent, 223344);
                            } else {
                                WifiManager pWifi = (WifiManager) getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                lastWifiInfo = pWifi.getConnectionInfo();

                                ValtaBexApplication.MyLog("e", "myu", "Click connectMode 1 cameraIP cameraID cameraAP " + cameraIPTmpFinal + " " + cameraIDTmpFinal + " " + cameraAPTmpFinal);

                                // connectMode 1 is the only value that differs from the button4
                                // path; here the AP name and its capability string are non-empty.
                                AccountCameraVideoActivity.connectMode = 1;

                                AccountCameraVideoActivity.cameraIP = cameraIPTmpFinal;
                                AccountCameraVideoActivity.cameraID = cameraIDTmpFinal;
                                AccountCameraVideoActivity.cameraAP = cameraAPTmpFinal;
                                AccountCameraVideoActivity.cameraSelectedCapabilities = cameraAPCapTmpFinal;
                                AccountCameraVideoActivity.isRecPlay = 0;
                                AccountCameraVideoActivity.isHD_SD_First = 0;
                                Intent myIntent = new Intent(AccountLanCameraListActivity.this, AccountCameraVideoActivity.class);
                                startActivityForResult(myIntent, 98765);
                            }
                        }
                    });
                }
            }

            // Association mode: a row tap ends this activity with result code 99999 and the camera
            // ID under the key CameraID.
            if (isAssociate == 1) {
                final String cameraIDTmpFinal = cameraID;
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ValtaBexApplication.MyLog("e", "myu", "isAssociate onClick");

                        Bundle bundle = new Bundle();
                        bundle.putString("CameraID", cameraIDTmpFinal);
                        Intent mIntent = new Intent();
                        mIntent.putExtras(bundle);

                        AccountLanCameraListActivity.this.setResult(99999, mIntent);
                        AccountLanCameraListActivity.this.finish();

                    }
                });

            }
            return convertView;
        }
    }

}
