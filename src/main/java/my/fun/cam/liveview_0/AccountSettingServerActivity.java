/*
 * Lets the user pick one of five fixed server hosts, measure how fast each one answers, and switch
 * the app to the chosen host. On create, a worker thread reads the stored server index and posts
 * it to the handler, which ticks the matching box and fills the five name labels. The test and
 * save actions also run blocking network work on new threads, and they return to the UI through
 * the handler or through runOnUiThread. The static requestSeq counter and isProgress flag are
 * shared between those threads and the UI: the handler ignores messages whose stamp no longer
 * matches requestSeq, and isProgress decides whether the wait dialog is shown again after a
 * resume. Saving first clears the current account's login state and local records, then writes the
 * new server and fetches its endpoint list, and it restores the old server if that fetch fails.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.googlecode.jpingy.Ping;
import com.googlecode.jpingy.PingArguments;
import com.googlecode.jpingy.PingResult;
import com.ralnoria.provice_center.ProviceCenterClient;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.util.Calendar;

import my.fun.cam.liveview_0.linphone.LinphoneManager;
import my.fun.cam.liveview_0.linphone.service.LinphoneService;

import org.linphone.core.Core;

public class AccountSettingServerActivity extends Activity {

    /**
     * Selects how OnClickTestNetwork measures each host. A value of 1 times an HTTP GET through
     * TcpPing, and any other value runs an ICMP ping through jpingy and takes its average round
     * trip. The handler also reads it to choose which set of label thresholds applies.
     */
    int isTCPPing = 1;

    private Context mContext = this;

    /**
     * Opened in onCreate and closed in onDestroy; the save path writes its account and record
     * changes through SQLHelper into this database.
     */
    dbHelper SQLHelper;
    SQLiteDatabase db;
    private ValtaBexApplication mValtaBexApplication;

    /**
     * The five boxes act as one radio group: each click listener checks its own box and clears the
     * other four. Box N matches stored server index N and host regionN.example in OnClickSave.
     */
    CheckBox checkBox0 = null;
    CheckBox checkBox1 = null;
    CheckBox checkBox2 = null;
    CheckBox checkBox3 = null;
    CheckBox checkBox4 = null;
    /**
     * Name labels filled by the handler's SELECT_SERVER case, one per box and in the same order.
     */
    TextView textServer0 = null;
    TextView textServer1 = null;
    TextView textServer2 = null;
    TextView textServer3 = null;
    TextView textServer4 = null;
    /**
     * Static, so it outlives a recreated activity; it is true while a background request is in
     * flight. onPause hides the dialog without clearing it, and onResume uses it to put the dialog
     * back.
     */
    private static boolean isProgress;
    /**
     * Only one wait dialog is kept. Both setUIToWait methods dismiss the previous dialog before
     * creating a new one, so repeated calls do not stack dialogs.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Static generation counter, changed only under the class lock. Workers stamp their messages
     * with its current value in arg2, and Back on the wait dialog bumps it, so the handler can
     * tell whether a message belongs to the latest request.
     */
    static int requestSeq = 0;


    /**
     * Shows or hides the modal wait dialog with a spinner above the R.string.my_selecting_server
     * text. It differs from setUIToWait only by that text, and it is the variant onCreate and
     * onResume use. It creates views and dialogs, so it must run on the UI thread.
     */
    private void setUIToWait_Text(boolean bWait) {

        ValtaBexApplication.MyLog("e", "myu", "setUIToWait_Text: " + bWait + " " + progressDialog);

        if (bWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            ProgressBar progressBar = new ProgressBar(this);
            ll.addView(progressBar);

            TextView tv = new TextView(this);
            tv.setText(R.string.my_selecting_server);
            ll.addView(tv);

            // ProgressDialog.show creates the dialog with no title or message, and setContentView
            // then replaces its body with the custom spinner layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(ll);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back with a repeat count of 0 cancels, so the repeats of a held key are
                    // ignored and one press bumps the counter once. Returning true consumes the
                    // key so the activity does not also close. The background thread keeps
                    // running; the handler drops only the messages it later sends that still carry
                    // the old stamp.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        synchronized (AccountSettingServerActivity.class) {
                            requestSeq ++;
                        }
                        // Cleared so onResume will not bring the dialog back for a request the
                        // user has abandoned.
                        isProgress = false;
                        progressDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        else {
            // Hiding dismisses the dialog but keeps the reference, and the next show call
            // dismisses it again before replacing it.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Same modal wait dialog as setUIToWait_Text, but with the spinner alone. The test, save and
     * server-list actions use this variant, and their result paths call it with false to hide it.
     */
    private void setUIToWait(boolean bWait) {

        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bWait + " " + progressDialog);

        if (bWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            ProgressBar progressBar = new ProgressBar(this);
            ll.addView(progressBar);

            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(ll);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        // Same Back handling as in setUIToWait_Text: bump requestSeq under the
                        // class lock, clear isProgress, then dismiss.
                        synchronized (AccountSettingServerActivity.class) {
                            requestSeq ++;
                        }
                        isProgress = false;
                        progressDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog so it is not left attached to a paused window. isProgress is left
        // as it is, so onResume can restore the dialog.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the wait dialog if a request was still running when the activity paused. It
        // always uses the text variant, whichever method put the dialog up first.
        if (isProgress) {
            setUIToWait_Text(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db stays null when onCreate returns early on the send-log path, hence the null check.
        if (db != null) db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));

        // When the stored send-log flag is 1, the activity resets it to 0 and closes at once
        // without building its UI or opening the database.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");

            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }

        // Both window calls come before setContentView, because a window feature requested after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.account_setting_select_server);

        // Schema version 22 is passed to dbHelper. The same writable handle is reused by
        // OnClickSave and closed in onDestroy.
        SQLHelper = new dbHelper(AccountSettingServerActivity.this, "db", null, 22);
        db = SQLHelper.getWritableDatabase();

        TextView tv = (TextView) findViewById(R.id.textView3);

        // Labels the currently stored server: an index from 0 to 4 picks the matching name string,
        // and any other index leaves the layout's default text.
        if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0)
            tv.setText(R.string.my_china_server);
        else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 1)
            tv.setText(R.string.my_europe_server);
        else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 2)
            tv.setText(R.string.my_india_server);
        else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 3)
            tv.setText(R.string.my_hk_server);
        else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 4)
            tv.setText(R.string.my_se_asia);

        // Labels and boxes are bound by resource id, and the ids do not follow index order. For
        // example, checkBox0 is R.id.checkBox1 and checkBox2 is R.id.checkBox, so this mapping is
        // what ties slot N to server N.
        textServer0 = (TextView) findViewById(R.id.textView4);
        textServer1 = (TextView) findViewById(R.id.textView9);
        textServer2 = (TextView) findViewById(R.id.textView24);
        textServer3 = (TextView) findViewById(R.id.textView49);
        textServer4 = (TextView) findViewById(R.id.textView49a);

        checkBox0 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);

        checkBox0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener forces its own box to true after Android's toggle, so a tap on an
                // already checked box keeps it checked. The other four are cleared, so after any
                // click exactly one box is checked.
                checkBox0.setChecked(true);
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
            }
        });

        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same single-selection rule as for box 0, applied to box 1.
                checkBox1.setChecked(true);
                checkBox0.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same single-selection rule, applied to box 2.
                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
                checkBox0.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule for box 3, with the setter calls in a different order; the order does
                // not matter because all five are set.
                checkBox2.setChecked(false);
                checkBox1.setChecked(false);
                checkBox0.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
            }
        });

        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule for box 4.
                checkBox2.setChecked(false);
                checkBox1.setChecked(false);
                checkBox0.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
            }
        });

        // isProgress is set before the dialog appears, so a pause before the worker answers still
        // restores the dialog on resume.
        isProgress = true;
        setUIToWait_Text(true);

        // The worker reads the stored index and posts it back through the handler, so the initial
        // box state goes through the same sequence check as every other handler message.
        Thread request = new Thread(new Runnable() {

            public void run() {
                Message msg = new Message();

                // Bumping requestSeq first invalidates any message still queued from an earlier
                // request, and the new value is then stamped in arg2.
                synchronized (AccountSettingServerActivity.class) {
                    requestSeq ++;
                }

                // arg1 carries the stored index. For an index outside 0 to 4 it stays at Message's
                // default of 0, so box 0 ends up checked. For example, index 3 gives arg1 = 3 and
                // the handler ticks checkBox3.
                if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0) {
                    msg.arg1 = 0;
                }
                else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 1) {
                    msg.arg1 = 1;
                }
                else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 2) {
                    msg.arg1 = 2;
                }
                else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 3) {
                    msg.arg1 = 3;
                }
                else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 4) {
                    msg.arg1 = 4;
                }
                msg.arg2 = requestSeq;
                msg.what = MY_MESSAGE_SELECT_SERVER;
                msg.obj = 0;

                // handler was created while the activity was constructed on the UI thread, so it
                // is bound to that thread's looper and handleMessage runs there.
                handler.sendMessage(msg);
            }
        });
        request.start();
    }

    public void OnClickBack(View v) {

        // Closes the screen without saving or changing any stored server.
        finish();
    }

    /**
     * Runs on the UI thread and applies the results posted by the worker threads. Messages are
     * ignored once the activity is finishing, and also when their arg2 stamp differs from the
     * current requestSeq.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
            ValtaBexApplication.MyLog("e", "myu", "accountsetting handleMessage isFinishing" + isFinishing());

            if (isFinishing()) {
                return;
            }

            // Ignore replies to cancelled or superseded requests
            if (msg.arg2 != requestSeq) return;

            // what picks the action. SELECT_SERVER sets the initial boxes, and the SHOW_PING cases
            // label one host's speed each, using the pingServer fields the worker wrote just
            // before sending.
            switch (msg.what) {
                case MY_MESSAGE_SELECT_SERVER: {

                    // The five arrays hold the same names in the same order, so whichever one is
                    // chosen below, slot i always shows server i's name.
                    final String serverNames0 []= {
                            ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString(),
                    };

                    final String serverNames1 []= {
                            ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString(),
                    };

                    final String serverNames2 []= {
                            ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString(),
                    };

                    final String serverNames3 []= {
                            ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString(),
                    };

                    final String serverNames4 []= {
                            ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
                            ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString(),
                    };

                    // The stored index has arrived, so the wait that onCreate started ends here.
                    isProgress = false;
                    setUIToWait(false);

                    // Defaults to the first array, which covers arg1 = 0 and any value the
                    // branches below do not match.
                    String [] show = serverNames0;

                    // These are independent ifs rather than an else-if chain; arg1 has only one
                    // value, so at most one branch runs. Each branch sets the same
                    // single-selection state that a click on that box would.
                    if (msg.arg1 == 0) {
                        checkBox0.setChecked(true);
                        checkBox1.setChecked(false);
                        checkBox2.setChecked(false);
                        checkBox3.setChecked(false);
                        checkBox4.setChecked(false);
                    }
                    if (msg.arg1 == 1) {

                        checkBox1.setChecked(true);
                        checkBox0.setChecked(false);
                        checkBox2.setChecked(false);
                        checkBox3.setChecked(false);
                        checkBox4.setChecked(false);

                        show = serverNames1;
                    }
                    if (msg.arg1 == 2) {

                        checkBox1.setChecked(false);
                        checkBox0.setChecked(false);
                        checkBox2.setChecked(true);
                        checkBox3.setChecked(false);
                        checkBox4.setChecked(false);

                        show = serverNames2;
                    }
                    if (msg.arg1 == 3) {

                        checkBox1.setChecked(false);
                        checkBox0.setChecked(false);
                        checkBox2.setChecked(false);
                        checkBox3.setChecked(true);
                        checkBox4.setChecked(false);

                        show = serverNames3;

                    }
                    if (msg.arg1 == 4) {

                        checkBox1.setChecked(false);
                        checkBox0.setChecked(false);
                        checkBox2.setChecked(false);
                        checkBox3.setChecked(false);
                        checkBox4.setChecked(true);

                        show = serverNames4;
                    }

                    // All five labels are always filled, so the layout must provide all five
                    // views.
                    textServer0.setText(show[0]);
                    textServer1.setText(show[1]);
                    textServer2.setText(show[2]);
                    textServer3.setText(show[3]);
                    textServer4.setText(show[4]);

                    break;
                }
                // Labels hosts 0 to 3 at once with the ICMP thresholds: above 500 ms is poor,
                // above 200 not good, above 100 normal, above 50 good, and above 0 very good. A
                // value of 0 or below leaves the label unchanged.
                case MY_MESSAGE_SHOW_PING: {

                    isProgress = false;
                    setUIToWait(false);

                    // Host 0 uses textView62 and host 1 uses textView61, so these label ids are
                    // out of order too.
                    TextView tv1 = (TextView) findViewById(R.id.textView62);
                    TextView tv2 = (TextView) findViewById(R.id.textView61);
                    TextView tv3 = (TextView) findViewById(R.id.textView63);
                    TextView tv4 = (TextView) findViewById(R.id.textView64);

                    if (pingServer0 > 500) {
                        tv1.setText("(" + getString(R.string.my_poor) + ")");
                    }
                    else if (pingServer0 > 200) {
                        tv1.setText("(" + getString(R.string.my_not_good) + ")");
                    }else if (pingServer0 > 100) {
                        tv1.setText("(" + getString(R.string.my_normal) + ")");
                    }else if (pingServer0 > 50) {
                        tv1.setText("(" + getString(R.string.my_good) + ")");
                    }else if (pingServer0 > 0) {
                        tv1.setText("(" + getString(R.string.my_very_good) + ")");
                    }

                    if (pingServer1 > 500) {
                        tv2.setText("(" + getString(R.string.my_poor) + ")");
                    }
                    else if (pingServer1 > 200) {
                        tv2.setText("(" + getString(R.string.my_not_good) + ")");
                    }else if (pingServer1 > 100) {
                        tv2.setText("(" + getString(R.string.my_normal) + ")");
                    }else if (pingServer1 > 50) {
                        tv2.setText("(" + getString(R.string.my_good) + ")");
                    }else if (pingServer1 > 0) {
                        tv2.setText("(" + getString(R.string.my_very_good) + ")");
                    }

                    if (pingServer2 > 500) {
                        tv3.setText("(" + getString(R.string.my_poor) + ")");
                    }
                    else if (pingServer2 > 200) {
                        tv3.setText("(" + getString(R.string.my_not_good) + ")");
                    }else if (pingServer2 > 100) {
                        tv3.setText("(" + getString(R.string.my_normal) + ")");
                    }else if (pingServer2 > 50) {
                        tv3.setText("(" + getString(R.string.my_good) + ")");
                    }else if (pingServer2 > 0) {
                        tv3.setText("(" + getString(R.string.my_very_good) + ")");
                    }

                    if (pingServer3> 500) {
                        tv4.setText("(" + getString(R.string.my_poor) + ")");
                    }
                    else if (pingServer3 > 200) {
                        tv4.setText("(" + getString(R.string.my_not_good) + ")");
                    }else if (pingServer3 > 100) {
                        tv4.setText("(" + getString(R.string.my_normal) + ")");
                    }else if (pingServer3 > 50) {
                        tv4.setText("(" + getString(R.string.my_good) + ")");
                    }else if (pingServer3 > 0) {
                        tv4.setText("(" + getString(R.string.my_very_good) + ")");
                    }
                    break;
                }
                case MY_MESSAGE_SHOW_PING0: {

                    // Result for host 0. It is posted as soon as that host is measured, so the
                    // labels fill in one at a time. The wait dialog is not hidden here; that first
                    // happens with host 3's result.
                    TextView tv1 = (TextView) findViewById(R.id.textView62);
                    TextView tv2 = (TextView) findViewById(R.id.textView61);
                    TextView tv3 = (TextView) findViewById(R.id.textView63);
                    TextView tv4 = findViewById(R.id.textView64);

                    // HTTP timing uses wider bands than ICMP: above 1000 ms is poor, above 500 not
                    // good, above 200 normal, above 100 good, and above 0 very good.
                    if (isTCPPing == 1) {
                        // The suffix shows the measured figure truncated to whole ms, or " error"
                        // for 5000 and above, which covers TcpPing's 9999 and 99999 results. For
                        // example, 123.7 gives "-123" in the good band, and 9999 gives poor with "
                        // error".
                        String space = "";
                        if (pingServer0 < 5000)
                            space = "-" + (int) pingServer0;
                        else
                            space = " error";

                        if (pingServer0 > 1000) {
                            tv1.setText("(" + getString(R.string.my_poor) + space + ")");
                        } else if (pingServer0 > 500) {
                            tv1.setText("(" + getString(R.string.my_not_good) + space + ")");
                        }else if (pingServer0 > 200) {
                            tv1.setText("(" + getString(R.string.my_normal) + space + ")");
                        }else if (pingServer0 > 100) {
                            tv1.setText("(" + getString(R.string.my_good) + space + ")");
                        }else if (pingServer0 > 0) {
                            tv1.setText("(" + getString(R.string.my_very_good) + space + ")");
                        }
                    }
                    else {
                        // ICMP mode uses the same bands as the SHOW_PING case and shows no number.
                        if (pingServer0> 500) {
                            tv1.setText("(" + getString(R.string.my_poor) + ")");
                        }
                        else if (pingServer0 > 200) {
                            tv1.setText("(" + getString(R.string.my_not_good) + ")");
                        }else if (pingServer0 > 100) {
                            tv1.setText("(" + getString(R.string.my_normal) + ")");
                        }else if (pingServer0 > 50) {
                            tv1.setText("(" + getString(R.string.my_good) + ")");
                        }else if (pingServer0 > 0) {
                            tv1.setText("(" + getString(R.string.my_very_good) + ")");
                        }
                    }
                    break;
                }
                case MY_MESSAGE_SHOW_PING1: {

                    // Same as host 0, but for host 1, written to textView61.
                    TextView tv1 = (TextView) findViewById(R.id.textView62);
                    TextView tv2 = (TextView) findViewById(R.id.textView61);
                    TextView tv3 = (TextView) findViewById(R.id.textView63);
                    TextView tv4 = (TextView) findViewById(R.id.textView64);

                    if (isTCPPing == 1) {
                        String space = "";
                        if (pingServer1 < 5000)
                            space = "-" + (int) pingServer1;
                        else
                            space = " error";

                        if (pingServer1 > 1000) {
                            tv2.setText("(" + getString(R.string.my_poor) + space + ")");
                        } else if (pingServer1 > 500) {
                            tv2.setText("(" + getString(R.string.my_not_good) + space + ")");
                        }else if (pingServer1 > 200) {
                            tv2.setText("(" + getString(R.string.my_normal) + space + ")");
                        }else if (pingServer1 > 100) {
                            tv2.setText("(" + getString(R.string.my_good) + space + ")");
                        }else if (pingServer1 > 0) {
                            tv2.setText("(" + getString(R.string.my_very_good) + space + ")");
                        }
                    }
                    else {
                        if (pingServer1 > 500) {
                            tv2.setText("(" + getString(R.string.my_poor) + ")");
                        }
                        else if (pingServer1 > 200) {
                            tv2.setText("(" + getString(R.string.my_not_good) + ")");
                        }else if (pingServer1 > 100) {
                            tv2.setText("(" + getString(R.string.my_normal) + ")");
                        }else if (pingServer1 > 50) {
                            tv2.setText("(" + getString(R.string.my_good) + ")");
                        }else if (pingServer1 > 0) {
                            tv2.setText("(" + getString(R.string.my_very_good) + ")");
                        }
                    }

                    break;
                }
                case MY_MESSAGE_SHOW_PING2: {

                    // Same as host 0, but for host 2, written to textView63.
                    TextView tv1 = (TextView) findViewById(R.id.textView62);
                    TextView tv2 = (TextView) findViewById(R.id.textView61);
                    TextView tv3 = (TextView) findViewById(R.id.textView63);
                    TextView tv4 = (TextView) findViewById(R.id.textView64);

                    if (isTCPPing == 1) {
                        String space = "";
                        if (pingServer2 < 5000)
                            space = "-" + (int) pingServer2;
                        else
                            space = " error";

                        if (pingServer2 > 1000) {
                            tv3.setText("(" + getString(R.string.my_poor) + space + ")");
                        } else if (pingServer2 > 500) {
                            tv3.setText("(" + getString(R.string.my_not_good) + space + ")");
                        }else if (pingServer2 > 200) {
                            tv3.setText("(" + getString(R.string.my_normal) + space + ")");
                        }else if (pingServer2 > 100) {
                            tv3.setText("(" + getString(R.string.my_good) + space + ")");
                        }else if (pingServer2 > 0) {
                            tv3.setText("(" + getString(R.string.my_very_good) + space + ")");
                        }
                    }
                    else {
                        if (pingServer2 > 500) {
                            tv3.setText("(" + getString(R.string.my_poor) + ")");
                        }
                        else if (pingServer2 > 200) {
                            tv3.setText("(" + getString(R.string.my_not_good) + ")");
                        }else if (pingServer2 > 100) {
                            tv3.setText("(" + getString(R.string.my_normal) + ")");
                        }else if (pingServer2 > 50) {
                            tv3.setText("(" + getString(R.string.my_good) + ")");
                        }else if (pingServer2 > 0) {
                            tv3.setText("(" + getString(R.string.my_very_good) + ")");
                        }
                    }

                    break;
                }
                case MY_MESSAGE_SHOW_PING3: {

                    // Host 3's result also hides the wait dialog and clears isProgress, so the
                    // user can use the screen while host 4 is still being measured.
                    isProgress = false;
                    setUIToWait(false);

                    TextView tv1 = (TextView) findViewById(R.id.textView62);
                    TextView tv2 = (TextView) findViewById(R.id.textView61);
                    TextView tv3 = (TextView) findViewById(R.id.textView63);
                    TextView tv4 = (TextView) findViewById(R.id.textView64);

                    if (isTCPPing == 1) {
                        String space = "";
                        if (pingServer3 < 5000)
                            space = "-" + (int) pingServer3;
                        else
                            space = " error";

                        if (pingServer3 > 1000) {
                            tv4.setText("(" + getString(R.string.my_poor) + space + ")");
                        } else if (pingServer3 > 500) {
                            tv4.setText("(" + getString(R.string.my_not_good) + space + ")");
                        }else if (pingServer3 > 200) {
                            tv4.setText("(" + getString(R.string.my_normal) + space + ")");
                        }else if (pingServer3 > 100) {
                            tv4.setText("(" + getString(R.string.my_good) + space + ")");
                        }else if (pingServer3 > 0) {
                            tv4.setText("(" + getString(R.string.my_very_good) + space + ")");
                        }
                    }
                    else {

                        if (pingServer3 > 500) {
                            tv4.setText("(" + getString(R.string.my_poor) + ")");
                        }
                        else if (pingServer3 > 200) {
                            tv4.setText("(" + getString(R.string.my_not_good) + ")");
                        }else if (pingServer3 > 100) {
                            tv4.setText("(" + getString(R.string.my_normal) + ")");
                        }else if (pingServer3 > 50) {
                            tv4.setText("(" + getString(R.string.my_good) + ")");
                        }else if (pingServer3 > 0) {
                            tv4.setText("(" + getString(R.string.my_very_good) + ")");
                        }
                    }
                    break;
                }
                case MY_MESSAGE_SHOW_PING4: {

                    // Host 4 writes to textView65, and its error suffix is "-error" where the
                    // other hosts use " error". It hides the dialog again, which changes nothing
                    // if host 3's result already did.
                    isProgress = false;
                    setUIToWait(false);

                    TextView tv4 = (TextView) findViewById(R.id.textView65);

                    if (isTCPPing == 1) {
                        String space = "";
                        if (pingServer4 < 5000)
                            space = "-" + (int) pingServer4;
                        else
                            space = "-error";

                        if (pingServer4 > 1000) {
                            tv4.setText("(" + getString(R.string.my_poor) + space + ")");
                        } else if (pingServer4 > 500) {
                            tv4.setText("(" + getString(R.string.my_not_good) + space + ")");
                        }else if (pingServer4 > 200) {
                            tv4.setText("(" + getString(R.string.my_normal) + space + ")");
                        }else if (pingServer4 > 100) {
                            tv4.setText("(" + getString(R.string.my_good) + space + ")");
                        }else if (pingServer4 > 0) {
                            tv4.setText("(" + getString(R.string.my_very_good) + space + ")");
                        }
                    }
                    else {
                        if (pingServer4 > 500) {
                            tv4.setText("(" + getString(R.string.my_poor) + ")");
                        } else if (pingServer4 > 200) {
                            tv4.setText("(" + getString(R.string.my_not_good) + ")");
                        } else if (pingServer4 > 100) {
                            tv4.setText("(" + getString(R.string.my_normal) + ")");
                        } else if (pingServer4 > 50) {
                            tv4.setText("(" + getString(R.string.my_good) + ")");
                        } else if (pingServer4 > 0) {
                            tv4.setText("(" + getString(R.string.my_very_good) + ")");
                        }

                    }
                    break;
                }
            }
        }
    };

    /**
     * Asks for confirmation, then switches server. The first button only closes the prompt, and
     * the second runs the whole switch, first on the UI thread and then on a worker. The prompt
     * text names the box that is checked when Save is tapped, and it is set below after the
     * listeners are attached.
     */
    public void OnClickSave(View v) {

        final Dialog dialog = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_dialog_confirm_server);

        // Not cancelable, so Back or a tap outside cannot dismiss it; only the two buttons can.
        dialog.setCancelable(false);

        TextView tv = (TextView) dialog.findViewById(R.id.TextView01);
        Button btn01 = (Button) dialog.findViewById(R.id.button1);
        Button btn02 = (Button) dialog.findViewById(R.id.button2);

        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // These steps run in order on the UI thread before any network call: stop the SIP stack,
        // wipe the login state, clear local records, then apply the new server. Once this button
        // is tapped, the user is not asked again.
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Failures while tearing down the SIP core or stopping its service are logged and
                // ignored, so the switch still goes ahead.
                try {

                    ValtaBexApplication.MyLog("mlog", "myu", "AccountSettingServerActivity stop service linphone start");

                    // The default proxy is cleared before the auth data and the proxy list are
                    // removed. A null core skips straight to stopping the service.
                    Core core = LinphoneManager.getCore();
                    if (core != null) {
                        core.setDefaultProxyConfig(null);
                        core.clearAllAuthInfo();
                        core.clearProxyConfig();
                    }

                    Intent intent = new Intent(AccountSettingServerActivity.this, LinphoneService.class);
                    stopService(intent);

                    ValtaBexApplication.MyLog("mlog", "myu", "AccountSettingServerActivity stop service linphone end");

                }
                catch (Exception e) {

                    ValtaBexApplication.MyLog("mlog", "myu", "AccountSettingServerActivity stop service linphone e" + Log.getStackTraceString(e));
                }

                ValtaBexApplication.mydoorbellclient = null;

                ValtaBexApplication.MyLog("mlog", "myu", "AccoutSettingServerActivity OnClickSave ValtaBexApplication.currentAccount " + ValtaBexApplication.currentAccount);
                // The saved password and auto token are blanked only when an account is signed in;
                // an empty account name skips them.
                if (ValtaBexApplication.currentAccount.length() > 0) {
                    SQLHelper.WriteAccountPassword(db, ValtaBexApplication.currentAccount, "");

                    SystemParameterUtil.setAutoToken(ValtaBexApplication.mContext, ValtaBexApplication.currentAccount, "");
                }

                // Auto login is turned off, and the stored last login time is reset to 0.
                SystemParameterUtil.setAutoLogin(ValtaBexApplication.mContext, false);

                Calendar.getInstance().getTimeInMillis();

                long lastCallMs = 0;
                SystemParameterUtil.setLastLoginTime(ValtaBexApplication.mContext, lastCallMs);

                // The account name is kept in a final local before the global is cleared, because
                // the worker below still needs it to unbind the device from that account.
                final String unbindAccount = ValtaBexApplication.currentAccount;
                ValtaBexApplication.currentAccount = "";
                ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.currentAccount clear2 " + ValtaBexApplication.currentAccount);

                // The session's runtime lists are cleared only when that client exists.
                if (ValtaBexApplication.mOperationSysClient != null) {

                    ValtaBexApplication.mOperationSysClient.video_runtime_data.clear();
                    ValtaBexApplication.mOperationSysClient.web_runtime_data.clear();
                }

                // Group and alarm tables are emptied on every switch. This step and the steps
                // above are not undone if the new server later cannot be reached.
                SQLHelper.clearGroup(db);
                SQLHelper.DeleteAlarmRecordAll(db);

                // The current address and index are captured before the checkboxes overwrite them,
                // so the failure branch in the worker can put them back.
                String currentServerAddress = ValtaBexApplication.serverAddress;
                int currentServerIndex = SystemParameterUtil.getServerIndex(getApplicationContext());

                SystemParameterUtil.setCameraGroupID(getApplicationContext(), -1L);

                // The checked box decides the server. Its host goes into serverAddress and the
                // name-server setting, its index goes into storage, and two cached clients are
                // dropped so they are rebuilt for the new host. With no box checked, nothing
                // changes here.
                if (checkBox0.isChecked()) {
                    ValtaBexApplication.serverAddress = "region0.example";
                    SystemParameterUtil.setServerIndex(getApplicationContext(), 0);
                    SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "region0.example");

                    ValtaBexApplication.mArpAdminClient = null;
                    ValtaBexApplication.mArpSysClient = null;
                }
                else if (checkBox1.isChecked()) {
                    ValtaBexApplication.serverAddress = "region1.example";
                    SystemParameterUtil.setServerIndex(getApplicationContext(), 1);
                    SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "region1.example");

                    ValtaBexApplication.mArpAdminClient = null;
                    ValtaBexApplication.mArpSysClient = null;
                }
                else if (checkBox2.isChecked()) {
                    ValtaBexApplication.serverAddress = "region2.example";
                    SystemParameterUtil.setServerIndex(getApplicationContext(), 2);
                    SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "region2.example");

                    ValtaBexApplication.mArpAdminClient = null;
                    ValtaBexApplication.mArpSysClient = null;
                }
                else if (checkBox3.isChecked()) {
                    ValtaBexApplication.serverAddress = "region3.example";
                    SystemParameterUtil.setServerIndex(getApplicationContext(), 3);
                    SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "region3.example");

                    ValtaBexApplication.mArpAdminClient = null;
                    ValtaBexApplication.mArpSysClient = null;
                }
                else if (checkBox4.isChecked()) {
                    ValtaBexApplication.serverAddress = "region4.example";
                    SystemParameterUtil.setServerIndex(getApplicationContext(), 4);
                    SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "region4.example");

                    ValtaBexApplication.mArpAdminClient = null;
                    ValtaBexApplication.mArpSysClient = null;
                }

                // From here the wait dialog stays up until the worker reports back through
                // runOnUiThread. Back still closes it and bumps requestSeq, but this worker does
                // not go through the handler, so its result is still applied.
                isProgress = true;
                setUIToWait(true);

                Thread request = new Thread(new Runnable() {

                    public void run() {

                        // Unbinding runs only when an account was signed in. The lock client is
                        // created on demand and called with the stored password, which is not
                        // cleared above. If creation still leaves the client null, the unbind is
                        // skipped.
                        if (unbindAccount != null && unbindAccount.length() > 0) {
                            if (ValtaBexApplication.myLockClient == null) {
                                ValtaBexApplication.CheckLockClient(unbindAccount, ValtaBexApplication.currentPassword, ValtaBexApplication.mContext);
                            }

                            if (ValtaBexApplication.myLockClient != null) {
                                ValtaBexApplication.myLockClient.RequestUserUnbindTerminal(unbindAccount, ValtaBexApplication.currentPassword);
                            }
                        }

                        UserClientServerCollection foundServerInfo = new UserClientServerCollection();

                        // Asks the newly stored name server for its endpoint list. A result of 0
                        // means success, and any other value is an error code shown to the user
                        // below.
                        final int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), foundServerInfo);

                        if (retTmp == 0) {

                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list" + SystemParameterUtil.getNameServerAddress(getApplicationContext()));
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setPushServerIP " + foundServerInfo.getmAlarmPushServer().getmMasterServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setPushServerIP2 " + foundServerInfo.getmAlarmPushServer().getmBackupServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setUpdateServerIP " + foundServerInfo.getmSoftUpdateServer().getServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setCloudServerIP " +  foundServerInfo.getUserSysServer().getServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setAccountServerIP " + foundServerInfo.getUserSysServer().getServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setAccountServerIP2 " + foundServerInfo.getmUserSysServer2().getServerUrl());
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setTurnServerIP " + foundServerInfo.getmTurnServer()[0] + " " + foundServerInfo.getmTurnServer()[1]);
                            ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setP2PPlatformIP " + foundServerInfo.getmP2PPlatformEntry());

                            // Each endpoint from the list is stored: push master and backup,
                            // update server, cloud and account servers (the same URL for both),
                            // second account server, the two TURN entries and the P2P entry.
                            SystemParameterUtil.setPushServerIP(getApplicationContext(), foundServerInfo.getmAlarmPushServer().getmMasterServerUrl());
                            SystemParameterUtil.setPushServerIP2(getApplicationContext(), foundServerInfo.getmAlarmPushServer().getmBackupServerUrl());
                            SystemParameterUtil.setUpdateServerIP(getApplicationContext(), foundServerInfo.getmSoftUpdateServer().getServerUrl());
                            SystemParameterUtil.setCloudServerIP(getApplicationContext(), foundServerInfo.getUserSysServer().getServerUrl());
                            SystemParameterUtil.setAccountServerIP(getApplicationContext(), foundServerInfo.getUserSysServer().getServerUrl());
                            SystemParameterUtil.setAccountServerIP2(getApplicationContext(), foundServerInfo.getmUserSysServer2().getServerUrl());
                            SystemParameterUtil.setTurnServerIP(getApplicationContext(), foundServerInfo.getmTurnServer()[0], foundServerInfo.getmTurnServer()[1]);
                            SystemParameterUtil.setP2PPlatformIP(getApplicationContext(), foundServerInfo.getmP2PPlatformEntry());

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    // Back on the UI thread, the remaining cached clients are
                                    // dropped and the dialogs close. Result code 77777 is then
                                    // returned to the caller before the activity finishes.
                                    ValtaBexApplication.myLockClient = null;
                                    ValtaBexApplication.mUserSysClient = null;
                                    ValtaBexApplication.mCamCtrlClient = null;
                                    ValtaBexApplication.mArpSysClient = null;

                                    isProgress = false;
                                    setUIToWait(false);

                                    dialog.dismiss();

                                    setResult(77777);
                                    finish();
                                }
                            });
                        }
                        else {

                            // Restore the previous server when the new one cannot be reached
                            ValtaBexApplication.serverAddress = currentServerAddress;
                            // The name-server setting is restored from the old serverAddress, not
                            // from a separately saved name-server value.
                            SystemParameterUtil.setServerIndex(getApplicationContext(), currentServerIndex);
                            SystemParameterUtil.SetNameServerAddress(getApplicationContext(), currentServerAddress);

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    isProgress = false;
                                    setUIToWait(false);

                                    // The error dialog is skipped when the activity is already
                                    // finishing.
                                    if (!isFinishing()) {

                                        final Dialog dialog = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.account_dialog);

                                        dialog.setCancelable(false);

                                        TextView tv = (TextView) dialog.findViewById(R.id.textView2);
                                        Button btn = (Button) dialog.findViewById(R.id.button1);

                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                dialog.dismiss();
                                            }
                                        });

                                        // CodeMessage turns the numeric result from
                                        // GetServerCollection into the text shown to the user.
                                        tv.setText("" + ERROR_CODE.CodeMessage(retTmp));

                                        dialog.show();
                                    }
                                }
                            });
                        }

                    }
                });

                request.start();
            }
        });

        // Fills the prompt with the chosen server's name; if no box is checked, the layout's
        // default text stays.
        if (checkBox0.isChecked()) {
            tv.setText(R.string.my_china_server);
        }
        else if (checkBox1.isChecked()) {
            tv.setText(R.string.my_europe_server);
        }
        else if (checkBox2.isChecked()) {
            tv.setText(R.string.my_india_server);
        }
        else if (checkBox3.isChecked()) {
            tv.setText(R.string.my_hk_server);
        }
        else if (checkBox4.isChecked()) {
            tv.setText(R.string.my_se_asia);
        }

        dialog.show();
    }

    /**
     * Fetches the endpoint list from the stored name server without changing server, stores the
     * endpoints on success, and shows the raw reply held in ProviceCenterClient.resServerList. It
     * does not use requestSeq, so its result is shown even after Back closes the wait dialog.
     */
    public void OnClickTestServerList(View v) {

        ValtaBexApplication.MyLog("e", "myu", "OnClickTestServerList");

        isProgress = true;
        setUIToWait(true);

        Thread request = new Thread(new Runnable() {

            public void run() {

                UserClientServerCollection foundServerInfo = new UserClientServerCollection();
                final int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), foundServerInfo);

                if (retTmp == 0) {

                    ValtaBexApplication.MyLog("e", "myu", "server setting update server list");

                    // On success, the same eight endpoint settings as in OnClickSave are
                    // overwritten with the fresh list.
                    SystemParameterUtil.setPushServerIP(getApplicationContext(), foundServerInfo.getmAlarmPushServer().getmMasterServerUrl());
                    SystemParameterUtil.setPushServerIP2(getApplicationContext(), foundServerInfo.getmAlarmPushServer().getmBackupServerUrl());
                    SystemParameterUtil.setUpdateServerIP(getApplicationContext(), foundServerInfo.getmSoftUpdateServer().getServerUrl());
                    SystemParameterUtil.setCloudServerIP(getApplicationContext(), foundServerInfo.getUserSysServer().getServerUrl());
                    SystemParameterUtil.setAccountServerIP(getApplicationContext(), foundServerInfo.getUserSysServer().getServerUrl());
                    SystemParameterUtil.setAccountServerIP2(getApplicationContext(), foundServerInfo.getmUserSysServer2().getServerUrl());
                    SystemParameterUtil.setTurnServerIP(getApplicationContext(), foundServerInfo.getmTurnServer()[0], foundServerInfo.getmTurnServer()[1]);
                    SystemParameterUtil.setP2PPlatformIP(getApplicationContext(), foundServerInfo.getmP2PPlatformEntry());

                    runOnUiThread(new Runnable() {
                        public void run() {

                            isProgress = false;
                            setUIToWait(false);

                            if (!isFinishing()) {
                                final Dialog dialog = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.account_dialog);

                                dialog.setCancelable(false);

                                TextView tv = (TextView) dialog.findViewById(R.id.textView2);
                                Button btn = (Button) dialog.findViewById(R.id.button1);

                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                    }
                                });

                                // Shows the name-server address, then the raw server-list reply on
                                // a new line.
                                tv.setText(SystemParameterUtil.getNameServerAddress(getApplicationContext()) + " return:\r\n" + ProviceCenterClient.resServerList);

                                dialog.show();
                            }
                        }
                    });

                }
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            isProgress = false;
                            setUIToWait(false);

                            if (!isFinishing()) {
                                final Dialog dialog = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.account_dialog);

                                dialog.setCancelable(false);

                                TextView tv = (TextView) dialog.findViewById(R.id.textView2);
                                Button btn = (Button) dialog.findViewById(R.id.button1);

                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                    }
                                });

                                // On failure, the dialog shows the error text as well as the raw
                                // reply.
                                tv.setText(SystemParameterUtil.getNameServerAddress(getApplicationContext()) + " return:\r\n"+ ERROR_CODE.CodeMessage(retTmp) + "\r\n" + ProviceCenterClient.resServerList);

                                dialog.show();
                            }
                        }
                    });
                }
            }
        });

        request.start();
    }

    /**
     * Message what codes; the values only need to differ from each other.
     */
    final int MY_MESSAGE_SELECT_SERVER = 34278934;

    final int MY_MESSAGE_SHOW_PING = 56452354;
    final int MY_MESSAGE_SHOW_PING0 = 56452355;
    final int MY_MESSAGE_SHOW_PING1 = 56452356;
    final int MY_MESSAGE_SHOW_PING2 = 56452357;
    final int MY_MESSAGE_SHOW_PING3 = 56452358;
    final int MY_MESSAGE_SHOW_PING4 = 56455648;

    /**
     * Last measured figure for each host in ms, written by the OnClickTestNetwork worker and read
     * by the handler. The fields start at 999, and in ICMP mode a null ping result leaves the
     * previous figure in place.
     */
    private double pingServer0 = 999;
    private double pingServer1 = 999;
    private double pingServer2 = 999;
    private double pingServer3 = 999;
    private double pingServer4 = 999;

    // Measures the HTTP round trip in ms; 99999 on error, 9999 when no answer arrives within about 5 s
    double TcpPing(String ip) {

        // The stored country code is sent as a query parameter. The two one-element arrays let the
        // Volley listeners, which are anonymous classes, write the start time and result that this
        // method reads back. returnVal starts at -1 to mean no answer yet.
        String amap_default_token = SystemParameterUtil.getCountry(ValtaBexApplication.mContext);
        long start_time[] = new long[1];
        double returnVal[] = {-1};
        start_time[0] = System.nanoTime();
        RequestQueue mQueue = null;
        try {
            // A new queue is built on each call and stopped after the wait below, so no queue
            // carries over between measurements.
            mQueue = Volley.newRequestQueue(AccountSettingServerActivity.this);

            // The request is a full GET to port 8080 on the host, so the figure includes
            // connection setup and the server's handling, not only network transit.
            String url = "http://" + ip + ":8080/ProviceCenter/user_request_access.do?os_type=android" + "&country_code=" + amap_default_token;

            ValtaBexApplication.MyLog("mlog", "myu", "TcpPing" + " url" +url);

            StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ValtaBexApplication.MyLog("mlog", "myu", "TcpPing" + " response" +response);

                            long end_time = System.nanoTime();

                            // The nanoTime difference divided by 1e6 gives milliseconds; for
                            // example, 87,400,000 ns becomes 87.4 ms.
                            double difference = (end_time - start_time[0]) / 1e6;

                            returnVal[0] = difference;

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    ValtaBexApplication.MyLog("mlog", "myu", "TcpPing" + " error" +error.getLocalizedMessage());
                    // Any Volley error, including the 4500 ms timeout, is reported as 99999.
                    returnVal[0] = 99999;
                }
            }) {
                @Override
                public Priority getPriority() {
                    // IMMEDIATE priority lets this request be dispatched ahead of other requests
                    // in the same queue.
                    return Priority.IMMEDIATE;
                }
            };
            // A 4500 ms timeout with 0 retries and a backoff of 1, so a silent host ends in an
            // error shortly before the 5 s wait below gives up.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(4500, 0, 1f));

            // The start time is taken again just before queueing, so the time spent building the
            // queue and the request is not counted.
            start_time[0] = System.nanoTime();
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {

            ValtaBexApplication.MyLog("mlog", "myu", "TcpPing" + " excpetion " + e.getLocalizedMessage());

            returnVal[0] = 99999;
            e.printStackTrace();
        }

        // Polls every 10 ms for up to 500 rounds, about 5 s, and breaks on any positive value,
        // including the 99999 error. Volley delivers its listeners on the main thread, so this
        // wait only sees a result when TcpPing runs on a worker thread, as in OnClickTestNetwork.
        int i = 500;
        while (i-- > 0) {

            try {
                Thread.sleep(10);
            }
            catch (Exception e) {

            }

            if (returnVal[0] > 0) break;
        }

        if (mQueue != null) mQueue.stop();

        ValtaBexApplication.MyLog("mlog", "myu", "TcpPing" + " return " + ip + "- XXX:" +returnVal[0]);

        // A value still at -1 after the wait means neither listener ran in time, and it becomes
        // 9999. For example, a reply after 6 s is missed, and the host shows poor with " error".
        if(returnVal[0]<0) returnVal[0] = 9999;
        return returnVal[0];
    }

    /**
     * Measures all five hosts one after another on a single worker thread and posts each figure as
     * soon as it is known, so the labels update one by one. In HTTP mode the whole run can take
     * about 25 s when every host is silent.
     */
    public void OnClickTestNetwork(View v) {

        isProgress = true;
        setUIToWait(true);

        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // Starts a new generation so results from any earlier run that are still queued
                // are dropped.
                synchronized (AccountSettingServerActivity.class) {
                    requestSeq ++;
                }

                if (isTCPPing == 1) {
                    // Each host's figure is stored in its field before the message is posted,
                    // because the handler reads the field, not the message.
                    pingServer0 = TcpPing("region0.example");
                }
                else {
                    // ICMP mode sends three 32-byte pings with a 2000 ms timeout through the UNIX
                    // ping backend, and the average round trip becomes the figure.
                    PingArguments args0 = new PingArguments.Builder().url("region0.example").timeout(2000).count(3).bytes(32).build();
                    final PingResult results0 = Ping.ping(args0, Ping.Backend.UNIX);

                    if (results0 != null) {
                        ValtaBexApplication.MyLog("e", "myu", "server0" + " results0.rtt_avg() " + results0.rtt_avg());
                        pingServer0 = results0.rtt_avg();
                    }
                    else {
                        ValtaBexApplication.MyLog("e", "myu", "server0" + " results0 " + "null ");
                    }
                }

                msg.obj = null;
                msg.arg1 = 0;
                // arg2 is read from requestSeq at send time, separately for each message.
                msg.arg2 = requestSeq;
                msg.what = MY_MESSAGE_SHOW_PING0;
                handler.sendMessage(msg);

                if (isTCPPing == 1) {
                    pingServer1 = TcpPing("region1.example");
                }
                else {
                    PingArguments args1 = new PingArguments.Builder().url("region1.example").timeout(2000).count(3).bytes(32).build();
                    final PingResult results1 = Ping.ping(args1, Ping.Backend.UNIX);

                    if (results1 != null) {
                        ValtaBexApplication.MyLog("e", "myu", "server1" + " results0.rtt_avg() " + results1.rtt_avg());
                        pingServer1 = results1.rtt_avg();
                    }
                    else {
                        ValtaBexApplication.MyLog("e", "myu", "server1" + " results0 " + "null ");
                    }
                }
                // Each host gets a fresh Message, because a Message already queued on a handler
                // cannot be sent again.
                Message msg1 = new Message();
                msg1.obj = null;
                msg1.arg1 = 0;
                msg1.arg2 = requestSeq;
                msg1.what = MY_MESSAGE_SHOW_PING1;
                handler.sendMessage(msg1);

                if (isTCPPing == 1) {
                    pingServer2 = TcpPing("region2.example");
                }
                else {

                    PingArguments args2 = new PingArguments.Builder().url("region2.example").timeout(2000).count(3).bytes(32).build();
                    final PingResult results2 = Ping.ping(args2, Ping.Backend.UNIX);

                    if (results2 != null) {
                        ValtaBexApplication.MyLog("e", "myu", "server2" + " results0.rtt_avg() " + results2.rtt_avg());
                        pingServer2 = results2.rtt_avg();
                    }
                    else {
                        ValtaBexApplication.MyLog("e", "myu", "server2" + " results0 " + "null ");
                    }
                }

                Message msg2 = new Message();
                msg2.obj = null;
                msg2.arg1 = 0;
                msg2.arg2 = requestSeq;
                msg2.what = MY_MESSAGE_SHOW_PING2;
                handler.sendMessage(msg2);

                if (isTCPPing == 1) {
                    pingServer3 = TcpPing("region3.example");
                }
                else {

                    PingArguments args3 = new PingArguments.Builder().url("region3.example").timeout(2000).count(3).bytes(32).build();
                    final PingResult results3 = Ping.ping(args3, Ping.Backend.UNIX);

                    if (results3 != null) {
                        ValtaBexApplication.MyLog("e", "myu", "server3" + " results0.rtt_avg() " + results3.rtt_avg());
                        pingServer3 = results3.rtt_avg();
                    }
                    else {
                        ValtaBexApplication.MyLog("e", "myu", "server3" + " results0 " + "null ");
                    }
                }

                Message msg3 = new Message();
                msg3.obj = null;
                msg3.arg1 = 0;
                msg3.arg2 = requestSeq;
                msg3.what = MY_MESSAGE_SHOW_PING3;
                handler.sendMessage(msg3);

                if (isTCPPing == 1) {
                    pingServer4 = TcpPing("region4.example");
                }
                else {

                    PingArguments args4 = new PingArguments.Builder().url("region4.example").timeout(2000).count(3).bytes(32).build();
                    final PingResult results4 = Ping.ping(args4, Ping.Backend.UNIX);

                    if (results4 != null) {
                        ValtaBexApplication.MyLog("e", "myu", "server4" + " results0.rtt_avg() " + results4.rtt_avg());
                        pingServer4 = results4.rtt_avg();
                    }
                    else {
                        ValtaBexApplication.MyLog("e", "myu", "server4" + " results0 " + "null ");
                    }
                }

                Message msg4 = new Message();
                msg4.obj = null;
                msg4.arg1 = 0;
                msg4.arg2 = requestSeq;
                // The last message uses SHOW_PING4, whose handler case writes host 4's label to
                // textView65.
                msg4.what = MY_MESSAGE_SHOW_PING4;
                handler.sendMessage(msg4);
            }
        });
        myThread.start();
    }
}
