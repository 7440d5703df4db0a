/*
 * Lists a camera's 24-hour recordings by date and hour, lets the user play them remotely, and can
 * fetch a recording into a per-camera folder under SDPath to play or delete it there. Each request
 * runs on its own thread through ValtaBexApplication.myLockClient and posts one Message to a
 * single Handler, with the code in arg1 and the results in obj. Loading chains GetDateList into
 * GetRecordList. Fetching runs StartTryDownload; if that fails, StartPrepare runs,
 * CheckPrepareStatus polls every five seconds, and StartTryDownload runs again at 100, followed by
 * DownloadUrlFile on a background thread. The steps share state through fields such as
 * selectedDate, recordDownload, uploadID, targetDownload and dialogDownload.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import my.fun.cam.liveview_0.Account24hRecordActivity.My24HRecord;
import my.fun.cam.liveview_0.Account24hRecordActivity.My24HRecordSTatus;
import my.fun.cam.liveview_0.AccountCameraListActivity.AccountCameraInfo;
import my.fun.cam.liveview_0.AccountCameraRecordListActivity.AccountCameraRecord;

public class Account24hDateActivity extends Activity {

    /**
     * Root of external storage; every local recording lives under SDPath + "/liveview_0_/sdvideo/"
     * + cameraID + "/video", a path rebuilt the same way in each method that reads or writes it.
     */
    private static final String SDPath = ValtaBexApplication.getSDcardPath();

    /**
     * Static, so it outlives this instance: true while a request is outstanding, set before the
     * worker thread starts and cleared only by the handler case for its reply; onResume reads it
     * to show the spinner again.
     */
    private static boolean isProgress = false;
    /**
     * Static counter incremented by each worker thread and by Back on the spinner; workers copy it
     * into msg.arg2, and the handler logs arg2 beside the current value.
     */
    static int requestSeq = 0;
    /**
     * Must hold the camera's details before PlayVideoRecord runs, since that method reads its id,
     * addresses, keys and passwords from here.
     */
    public static AccountCameraInfo cameraInfo;
    /**
     * Record for remote playback, built by a row's play button when no local copy exists and
     * handed on by PlayVideoRecord.
     */
    AccountCameraRecord recordPlay = null;

    /**
     * Backing list of the adapter: a header row for each hour followed by that hour's records. A
     * row is a header exactly when its header string is non-empty.
     */
    ArrayList<My24hRecordShow> listDisplay = new ArrayList<My24hRecordShow>();

    /**
     * what codes for messages posted to handler; each worker thread and DownloadUrlFile picks one
     * and handleMessage switches on it, so the values must stay distinct.
     */
    final int MY_MESSAGE_GET_DATE_LIST = 82523423;
    final int MY_MESSAGE_GET_RECORD_LIST = 78234232;
    final int MY_MESSAGE_UPLOAD_RECORD = 23483223;
    final int MY_MESSAGE_GET_UPLOAD_STATUS = 88234232;
    final int MY_MESSAGE_DOWNLOAD_RECORD = 82342432;
    final int MY_MESSAGE_DOWNLOAD_RECORD_ONLY = 77344534;
    final int MY_MESSAGE_GET_UPLOAD_STATUS_LOOP = 7324234;
    final int MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS = 5672342;

    /**
     * Request parameters taken from the launching intent and passed to every myLockClient call;
     * password also goes to RequestDevUpload24hRecord and to AccountCameraRecordListActivity
     * before playback.
     */
    String account = "";
    String password = "";
    String cameraID = "";
    /**
     * Record chosen by a row's download button; StartTryDownload, StartPrepare, CheckPrepareStatus
     * and the download dialogs all act on it, so only one fetch is tracked at a time.
     */
    My24HRecord recordDownload = null;
    /**
     * Current progress dialog, or null once the user closes it. It is volatile because
     * DownloadUrlFile reads it on its own thread and stops copying when it turns null; status
     * polling also stops when it is null.
     */
    volatile Dialog dialogDownload = null;
    /**
     * Transaction id from the upload reply; CheckPrepareStatus sends it with each poll.
     */
    String uploadID = "";
    /**
     * Local path for the file being fetched, set by StartTryDownload and read when the download
     * URL arrives.
     */
    String targetDownload = "";
    /**
     * Last percent posted by DownloadUrlFile, written on that thread; reset to 0 for each download
     * so that the first change is posted.
     */
    int downloadProgressN = 0;

    /**
     * Spinner dialog; setUIToWait keeps at most one of these on screen.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Shows or hides the modal spinner. Showing dismisses any earlier dialog first, so repeated
     * calls don't stack spinners, then replaces the ProgressDialog's content with a bare
     * ProgressBar. Back on the spinner dismisses it and bumps requestSeq, but leaves isProgress as
     * it is; only the handler's reply cases clear it.
     */
    private void setUIToWait(boolean isWait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + isWait + " " + progressDialog);

        if (isWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LinearLayout aa = new LinearLayout(this);
            aa.setOrientation(LinearLayout.VERTICAL);
            aa.addView(new ProgressBar(this));
            // With a null title and message, show creates and displays the dialog; the
            // setContentView call that follows swaps in the layout built above.
            progressDialog = ProgressDialog.show(Account24hDateActivity.this, null, null);

            progressDialog.setContentView(aa);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    // getRepeatCount() == 0 reacts to the first press only and not to key
                    // auto-repeat.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        requestSeq++;
                        progressDialog.dismiss();
                        return true; // Pretend we processed it
                    }
                    return false; // Any other keys are still processed as normal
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
        // The spinner is hidden while paused so no dialog window stays attached to a paused
        // activity; onResume brings it back if isProgress is still true.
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
     * One list row: either an hour header, where header holds a two-digit hour and record stays
     * null, or a recording, where header stays empty; getView tells them apart by header length.
     */
    public class My24hRecordShow {
        String header = "";
        My24HRecord record = null;
    }

    /**
     * Chosen date as the number parsed from the server's date string, or -1 before any date list
     * arrives; each request method that needs a date does nothing while it is -1.
     */
    int selectedDate = -1;

    Account24hRecordListItemAdapter adapter = null;

    ListView listView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SendLog flag is 1, it is reset to 0 and the activity closes at once without
        // building any UI; the return keeps the rest of onCreate from running on a finishing
        // activity.
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_24h_date);
        recordPlay = null;
        // The launching intent must supply the cameraID, account and password extras; they are
        // read once here and used by every request.
        Bundle bundle = this.getIntent().getExtras();
        cameraID = bundle.getString("cameraID");
        account = bundle.getString("account");
        password = bundle.getString("password");

        // The adapter holds listDisplay itself, so the handler edits that list and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new Account24hRecordListItemAdapter(this, R.layout.account_camera_record_listitem_24h, listDisplay);
        listView = (ListView) findViewById(R.id.listRecord);
        listView.setAdapter(adapter);

        // Starts the chain: the date-list reply selects the first date and asks for its records.
        GetDateList();

    }

    public void OnClickBack(View v) {
        this.finish();
    }

    /**
     * Asks for the dates that have 24-hour recordings. The spinner is shown on the UI thread
     * before the worker starts; the worker posts MY_MESSAGE_GET_DATE_LIST with the code in arg1
     * and the date strings in obj, and that handler case closes the spinner.
     */
    public void GetDateList() {
        isProgress = true;
        setUIToWait(isProgress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                // Each request builds a fresh Message; arg2 carries the requestSeq value current
                // when this worker ran.
                Message msg = new Message();
                requestSeq++;
                msg.arg2 = requestSeq;
                ArrayList<String> listResult = new ArrayList<String>();
                ret = ValtaBexApplication.myLockClient.RequestGet24hRecordDates(account, cameraID, listResult);
                // These three codes make the thread log in again with the app-wide credentials and
                // repeat the request once. The same retry wraps every request in this class.
                if (ret == -1002 || ret == -11002 || ret == -11001) {
                    ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
                    ret = ValtaBexApplication.myLockClient.RequestGet24hRecordDates(account, cameraID, listResult);
                }
                msg.what = MY_MESSAGE_GET_DATE_LIST;
                msg.arg1 = ret;
                msg.obj = listResult;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Asks for the recordings of selectedDate and posts them as MY_MESSAGE_GET_RECORD_LIST. It
     * runs after the date list loads and after each date click; with no date chosen it does
     * nothing and no spinner appears.
     */
    public void GetRecordList() {
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity GetRecordList " + selectedDate);
        if (selectedDate != -1) {
            isProgress = true;
            setUIToWait(isProgress);
            // The date is captured as a decimal string before the thread starts, so a date click
            // during the request does not change what this request asks for.
            final String recordDate = "" + selectedDate;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    Message msg = new Message();
                    requestSeq++;
                    msg.arg2 = requestSeq;
                    ArrayList<My24HRecord> listResult = new ArrayList<My24HRecord>();
                    ret = ValtaBexApplication.myLockClient.RequestGet24hRecordList(account, cameraID, recordDate, listResult);
                    if (ret == -1002 || ret == -11002 || ret == -11001) {
                        ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
                        ret = ValtaBexApplication.myLockClient.RequestGet24hRecordList(account, cameraID, recordDate, listResult);
                    }
                    msg.what = MY_MESSAGE_GET_RECORD_LIST;
                    msg.arg1 = ret;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }


    /**
     * Asks for a download URL for recordDownload on selectedDate. fromNone only picks the reply
     * code. 0 is for a click on a row, and a failed lookup then goes on to StartPrepare. 1 is for
     * the call made after preparation reached 100, and a failure then shows an error. The two
     * paths therefore never call each other in a loop.
     */
    public void StartTryDownload(final int fromNone) {
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity StartTryDownload " + selectedDate + "XXX" + recordDownload + "xxx" + fromNone);
        if (selectedDate != -1 && recordDownload != null) {
            final String filename = recordDownload.record_name;
            // The record name comes from the server's record list, so it is joined onto the video
            // folder and checked with isInsideFolder first. A null name, or one that resolves
            // outside the folder such as one containing "../", returns with no spinner and no
            // request.
            File videoDir = new File(SDPath + "/liveview_0_/sdvideo/" + cameraID + "/video");
            if (filename == null || !isInsideFolder(videoDir, new File(videoDir, filename))) {
                ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity StartTryDownload invalid record name");
                return;
            }
            isProgress = true;
            setUIToWait(isProgress);
            final String recordDate = "" + selectedDate;
            // The folder is created before the request so the file can be opened for writing when
            // the URL arrives; mkdirs does nothing when the folder already exists.
            videoDir.mkdirs();
            // Same location as new File(videoDir, filename), kept as a string for the
            // FileOutputStream in DownloadUrlFile.
            targetDownload = SDPath + "/liveview_0_/sdvideo/" + cameraID + "/video/" + filename;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    Message msg = new Message();
                    requestSeq++;
                    msg.arg2 = requestSeq;
                    ArrayList<String> listResult = new ArrayList<String>();
                    ret = ValtaBexApplication.myLockClient.RequestGet24hRecordDownloadEntry_N(account, cameraID, recordDate, filename, listResult);
                    if (ret == -1002 || ret == -11002 || ret == -11001) {
                        ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
                        ret = ValtaBexApplication.myLockClient.RequestGet24hRecordDownloadEntry_N(account, cameraID, recordDate, filename, listResult);
                    }
                    // Both reply codes carry the same request and result; only the handler's
                    // reaction to a failure differs.
                    if (fromNone == 1) {
                        msg.what = MY_MESSAGE_DOWNLOAD_RECORD_ONLY;
                    } else {
                        msg.what = MY_MESSAGE_DOWNLOAD_RECORD;
                    }
                    msg.arg1 = ret;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }


    /**
     * Sends RequestDevUpload24hRecord for recordDownload with the account password and posts
     * MY_MESSAGE_UPLOAD_RECORD. The handler takes the first result string as the transaction id,
     * stores it in uploadID and starts polling. It runs after a row's direct lookup fails and from
     * the retry button shown after a failed preparation.
     */
    public void StartPrepare() {
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity StartPrepare " + selectedDate + "XXX" + recordDownload);
        if (selectedDate != -1 && recordDownload != null) {
            isProgress = true;
            setUIToWait(isProgress);
            final String recordDate = "" + selectedDate;
            final String filename = recordDownload.record_name;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    Message msg = new Message();
                    requestSeq++;
                    msg.arg2 = requestSeq;
                    ArrayList<String> listResult = new ArrayList<String>();
                    ret = ValtaBexApplication.myLockClient.RequestDevUpload24hRecord(account, password, cameraID, recordDate, filename, listResult);
                    if (ret == -1002 || ret == -11002 || ret == -11001) {
                        ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
                        ret = ValtaBexApplication.myLockClient.RequestDevUpload24hRecord(account, password, cameraID, recordDate, filename, listResult);
                    }
                    msg.what = MY_MESSAGE_UPLOAD_RECORD;
                    msg.arg1 = ret;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Queries progress for uploadID and posts MY_MESSAGE_GET_UPLOAD_STATUS. No spinner is shown
     * because the download dialog displays the percentage. The handler then does one of three
     * things: it queues the next poll through MY_MESSAGE_GET_UPLOAD_STATUS_LOOP five seconds
     * later, calls StartTryDownload(1) at 100, or shows the failure.
     */
    public void CheckPrepareStatus() {
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity CheckPrepareStatus " + selectedDate + "XXX" + recordDownload);
        if (selectedDate != -1 && recordDownload != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    Message msg = new Message();
                    requestSeq++;
                    msg.arg2 = requestSeq;
                    ArrayList<My24HRecordSTatus> listResult = new ArrayList<My24HRecordSTatus>();
                    // uploadID is read from the field when the worker runs, so a newer upload
                    // reply changes what later polls ask about.
                    ret = ValtaBexApplication.myLockClient.RequestGet24RecordUploadStatus(account, cameraID, uploadID, listResult);
                    if (ret == -1002 || ret == -11002 || ret == -11001) {
                        ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
                        ret = ValtaBexApplication.myLockClient.RequestGet24RecordUploadStatus(account, cameraID, uploadID, listResult);
                    }
                    msg.what = MY_MESSAGE_GET_UPLOAD_STATUS;
                    msg.arg1 = ret;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }


    /**
     * Tells whether file resolves to a path strictly under folder. Both paths are made canonical,
     * which resolves ".." and symbolic links. The base gets a trailing separator before the prefix
     * test, so ".../video" does not accept ".../video2/x". The folder itself does not count as
     * inside, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs DownloadUrlFile on a new thread and returns 0 at once. The outcome reaches the UI only
     * through MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS messages. downloadProgressN is reset before the
     * thread starts so the first computed percent is compared against 0.
     */
    public int DownloadUrlFileN(final String urlFile, final String target) {
        downloadProgressN = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUrlFile(urlFile, target);
            }
        }).start();
        return 0;
    }

    /**
     * Streams urlFile into target in 4 KB chunks on the calling thread, which does network access
     * and so must not be the main thread. It returns the HTTP status when that is not 200, -2 when
     * the activity is finishing, -1 on any exception, and 0 on success or when dialogDownload
     * turns null mid-copy. DownloadUrlFileN discards this code, so the UI learns of progress and
     * failure only through handler messages.
     */
    public int DownloadUrlFile(String urlFile, String target) {
        int count;
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile urlFile" + urlFile);
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile target" + target);
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlFile);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile connection.getResponseCode() " + connection.getResponseCode());
                return connection.getResponseCode();
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            // FileOutputStream creates or truncates target, so an older copy at the same path is
            // replaced.
            output = new FileOutputStream(target);
            byte data[] = new byte[4096];
            long total = 0;

            int downloadProgress = 0;
            // Cancellation is checked once per chunk, before that chunk is written.
            while ((count = input.read(data)) != -1) {
                // stop when the activity is finishing
                if (isFinishing()) {
                    input.close();
                    ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile -2");
                    return -2;
                }
                // the download dialog was closed
                if (dialogDownload == null) {
                    return 0;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long, so total * 100 cannot overflow for large files; for
                    // example, 2,048 of 4,096 bytes gives 50. Integer division means 100 appears
                    // only once every reported byte has arrived.
                    downloadProgress = (int) (total * 100 / fileLength);
                    ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile downloadProgress" + downloadProgress);

                    // A message is posted only when the whole percent changes, so the handler gets
                    // at most one update per percent step rather than one per chunk.
                    if (downloadProgressN != downloadProgress) {
                        downloadProgressN = downloadProgress;
                        Message msg = new Message();
                        msg.what = MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS;
                        msg.arg1 = downloadProgressN;
                        handler.sendMessage(msg);
                    }

                }
                output.write(data, 0, count);
            }
            // When no length was reported, no percent was posted in the loop, so completion is
            // posted here.
            if (downloadProgressN != 100) {
                downloadProgressN = 100;
                Message msg = new Message();
                msg.what = MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS;
                msg.arg1 = downloadProgressN;
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // A partial file would later show as a local copy, so it is removed, and the dialog
            // is told so it can be closed.
            if (output != null)
                new File(target).delete();
            Message msg = new Message();
            msg.what = MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS;
            // arg1 -1 makes the handler show the failure text and the OK area of the download
            // dialog.
            msg.arg1 = -1;
            handler.sendMessage(msg);
            return -1;
        } finally {
            // Streams are closed on every exit, including the early returns inside the loop; a
            // failure while closing is ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            // disconnect releases the connection whether or not the copy finished.
            if (connection != null)
                connection.disconnect();
        }
        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity DownloadUrlFile 0");
        return 0;
    }

    /**
     * Deletes a file, or a folder with everything beneath it depth-first, since File.delete
     * removes only empty folders. A path that does not exist is left alone, and failed deletes are
     * not reported.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }


    /**
     * Asks for confirmation and, on the second button, removes this camera's whole local video
     * folder, the folder included. notifyDataSetChanged makes getView check each file again, so
     * every row goes back to remote play and download. StartTryDownload recreates the folder with
     * mkdirs before the next download.
     */
    public void OnClickDeleteAll(View v) {
        ValtaBexApplication.MyLog("mlog", "myu", "OnClickDeleteAll");

        final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_dialog_yes_no);
        // Not cancellable, so only the two buttons close it.
        dialog.setCancelable(false);
        TextView tv = (TextView) dialog.findViewById(R.id.textView2);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String path = SDPath + "/liveview_0_/sdvideo/" + cameraID + "/video/";
                File file = new File(path);
                deleteFile(file);
                adapter.notifyDataSetChanged();
            }
        });

        tv.setText(R.string.my_24h_record_delete);
        dialog.show();
    }

    /**
     * Renders listDisplay rows. Header rows show only the hour. Record rows show time and length,
     * plus either local play and delete or remote play and download, depending on whether the file
     * is already in the local folder.
     */
    class Account24hRecordListItemAdapter extends ArrayAdapter<My24hRecordShow> {

        List<My24hRecordShow> recordList = null;


        Account24hRecordListItemAdapter myThis = this;

        /**
         * objects is kept as recordList, the same list object as listDisplay, so positions index
         * the handler's rows directly.
         */
        public Account24hRecordListItemAdapter(Context context, int resource, List<My24hRecordShow> objects) {
            super(context, resource, objects);
            recordList = objects;
        }


        /**
         * Reuses convertView when one is given, so every view is first hidden and every listener
         * is set again below; without the reset, buttons from a previously shown row would stay
         * visible on a recycled view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            LayoutInflater vi = LayoutInflater.from(getContext());

            if (v == null) {
                v = vi.inflate(R.layout.account_camera_record_listitem_24h, null);
            }

            final My24hRecordShow tmpRecord = recordList.get(position);


            Button button1 = (Button) v.findViewById(R.id.button1);

            TextView textView1 = (TextView) v.findViewById(R.id.textView1);
            TextView textView2 = (TextView) v.findViewById(R.id.textView2);
            TextView textView3 = (TextView) v.findViewById(R.id.textView3);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView2);
            ImageView imageView5 = (ImageView) v.findViewById(R.id.imageView165);
            Button buttonDelete = (Button) v.findViewById(R.id.button201);
            Button buttonDownload = (Button) v.findViewById(R.id.button202);
            ImageView imageViewPlay = (ImageView) v.findViewById(R.id.imageView166);
            ImageView imageViewDownload = (ImageView) v.findViewById(R.id.imageView167);


            textView1.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            imageView5.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonDownload.setVisibility(View.GONE);

            imageViewPlay.setVisibility(View.GONE);
            imageViewDownload.setVisibility(View.GONE);


            // A header such as "10" is shown as "10:00".
            if (tmpRecord.header.length() > 0) {
                textView1.setText(tmpRecord.header + ":00");
                textView1.setVisibility(View.VISIBLE);
            } else {
                final String recordName = tmpRecord.record.record_name;
                // Characters 12–13 of the name are read as the hour and 14–15 as the minute, so
                // the name must be at least 16 characters long; a shorter name throws
                // StringIndexOutOfBoundsException while the row is drawn.
                String timeName = tmpRecord.record.record_name.substring(12, 14) + ":" + tmpRecord.record.record_name.substring(14, 16);
                textView2.setText("" + timeName);
                // The length text is the same 15 minutes for every record; nothing from the record
                // is read for it.
                textView3.setText(Account24hDateActivity.this.getString(R.string.my_auto_video) + " 15 " + Account24hDateActivity.this.getString(R.string.my_minute));
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // Whether the file exists picks the row's buttons on every getView call, which is
                // why downloads and deletes only need notifyDataSetChanged to update the row.
                final String target = SDPath + "/liveview_0_/sdvideo/" + cameraID + "/video/" + recordName;
                File targetFile = new File(target);
                // A file counts as local only when it exists and its canonical path stays inside
                // the camera's video folder.
                if (targetFile.exists() && isInsideFolder(new File(SDPath + "/liveview_0_/sdvideo/" + cameraID + "/video"), targetFile)) {
                    imageView5.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.VISIBLE);

                    // Opens the local file in an external player through a FileProvider content
                    // URI with read permission granted; the authority string must match the
                    // provider declared for this package.
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity button click: " + recordName);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File file = new File(target);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(FileProvider.getUriForFile(Account24hDateActivity.this, "my.fun.cam.liveview_0", file), "video/*");
                            // From SDK 24 on, StrictMode's disableDeathOnFileUriExposure is looked
                            // up by reflection and invoked; any failure is printed and ignored,
                            // and playback still starts.
                            if (Build.VERSION.SDK_INT >= 24) {//判断出是否在7.0以上的系统
                                try {
                                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                    m.invoke(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ae) {
                                Toast.makeText(Account24hDateActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    imageViewPlay.setVisibility(View.VISIBLE);

                    buttonDelete.setVisibility(View.VISIBLE);

                    // Deletes only this row's local file, after confirmation; notifyDataSetChanged
                    // then makes the row show remote play and download again.
                    buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity button click delete: " + recordName);

                            final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.account_dialog_yes_no);
                            dialog.setCancelable(false);
                            TextView tv = (TextView) dialog.findViewById(R.id.textView2);
                            Button button1 = (Button) dialog.findViewById(R.id.button1);
                            Button button2 = (Button) dialog.findViewById(R.id.button2);
                            button1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            button2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // The path was captured when the row was drawn, so this
                                    // deletes that row's file.
                                    File targetFile = new File(target);
                                    targetFile.delete();
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            tv.setText(R.string.my_24h_record_delete);
                            dialog.show();


                        }
                    });
                } else {
                    imageView5.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.VISIBLE);

                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity button click not download: " + recordName);
                            // Remote playback carries only the file name, and the other fields are
                            // zeroed. PlayVideoRecord hands this object on through
                            // ValtaBexApplication.recordPlay.
                            recordPlay = new AccountCameraRecordListActivity.AccountCameraRecord();
                            recordPlay.filename = recordName;
                            recordPlay.creater = 0;
                            recordPlay.mark = 1;
                            recordPlay.header = "";
                            recordPlay.len = 0;
                            recordPlay.time = 0;
                            recordPlay.time_e = 0;
                            recordPlay.time_s = 0;
                            recordPlay.video_pt = 0;

                            PlayVideoRecord();
                        }
                    });
                    imageViewDownload.setVisibility(View.VISIBLE);
                    buttonDownload.setVisibility(View.VISIBLE);
                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity button click download: " + recordName);
                            // The chosen record is stored in recordDownload before
                            // StartTryDownload(0), which reads it and does nothing while it is
                            // null.
                            recordDownload = tmpRecord.record;

                            StartTryDownload(0);
                        }
                    });
                }
            }
            return v;
        }
    }
    /**
     * Starts VideoForMap for recordPlay. The player's settings are placed in ValtaBexApplication and
     * AccountCameraRecordListActivity statics, so they are assigned before startActivity.
     */
    public void PlayVideoRecord() {
        if (recordPlay != null) {
            // myCameraInfo.id must be a decimal integer string, because Integer.valueOf parses it
            // for NVTid and myCameraID, and a NumberFormatException there would escape this
            // method.
            AccountCameraInfo myCameraInfo=cameraInfo;
            ValtaBexApplication.recordPlay = recordPlay;
            ValtaBexApplication.deviceVersion = "vRec";
            ValtaBexApplication.isAudioOnly = 0;
            ValtaBexApplication.myRetryNVSTime = 2000;
            AccountCameraVideoActivity.isHD_SD_First = 0;
            ValtaBexApplication.fromCall = 0;
            ValtaBexApplication.fromSingleUICall = 0;
            Intent intent = new Intent(Account24hDateActivity.this, VideoForMap.class);
            // The stored PTZ ability is copied to the app-wide value only when abilityUpatated is
            // 0; otherwise the current app-wide value stays.
            if (myCameraInfo.abilityUpatated == 0) {
                ValtaBexApplication.cameraPTZAbility = myCameraInfo.cameraPTZAbility;
            }
            Bundle bundle = new Bundle();
            bundle.putString("mapFlag", "1");

            bundle.putInt("NVTid", Integer.valueOf(myCameraInfo.id));
            // "account" is put twice with the same value further down; the later put replaces this
            // one.
            bundle.putString("account", "admin");
            bundle.putString("myNVSIP", myCameraInfo.nvsAddress);
            bundle.putString("myCameraSN", myCameraInfo.sn);
            bundle.putInt("myCameraID", Integer.valueOf(myCameraInfo.id));
            bundle.putLong("myNVSID", myCameraInfo.nvsID);
            bundle.putByteArray("myCameraDirectKey", myCameraInfo.directKey);
            bundle.putString("myLocalIP", myCameraInfo.localIP);
            bundle.putString("isShare", myCameraInfo.sharingUser);
            AccountCameraRecordListActivity.account = account;
            AccountCameraRecordListActivity.password = password;
            AccountCameraRecordListActivity.cameraID = myCameraInfo.id;

            try {
                bundle.putString("cameraID", myCameraInfo.id);
                bundle.putString("LocalIp", myCameraInfo.localIP);

            } catch (IndexOutOfBoundsException e) {
                ValtaBexApplication.MyLog("i", "", "Sam:cameraID!!!");
            }
            bundle.putString("account", "admin");
            bundle.putString("groupID", myCameraInfo.sn);

            ValtaBexApplication.MyLog("i", "", "Kim-----passwd---");
            bundle.putString("password", myCameraInfo.adminPassword);

            intent.putExtras(bundle);

            // Any exception from startActivity is printed and ignored, and this screen stays as it
            // is.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * every case below runs on the UI thread; worker threads reach the UI only through it.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);

            ArrayList<String> listResult;
            ArrayList<My24HRecord> listRecord;

            ValtaBexApplication.MyLog("e", "myu", "account camera info handleMessage isFinishing" + isFinishing());
            // Replies that arrive after finish() are dropped, so no dialog is shown on a closing
            // activity. This also ends status polling, since the loop message is dropped as well.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Ignored once the dialog has been closed. Example: arg1 50 shows the downloading
                // text followed by "......50%". At -1 the failure text replaces it and the OK area
                // appears, and its button still closes the dialog. At 100 the finished text shows,
                // and both buttons close the dialog and refresh the list so the row switches to
                // local play.
                case MY_MESSAGE_UDPATE_DOWNLOAD_PROGRESS:

                    int downloadProgress = msg.arg1;

                    if (dialogDownload != null) {
                        TextView textView325 = (TextView) dialogDownload.findViewById(R.id.textView325);
                        textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_downloading)+" ......"+downloadProgress+"%");
                        if (downloadProgress == -1) {
                            textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_prepare_fail));
                            FrameLayout frameLayout = (FrameLayout) dialogDownload.findViewById(R.id.layoutOKButton);
                            frameLayout.setVisibility(View.VISIBLE);
                        }
                        if(downloadProgress==100) {
                            textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_downloaded));
                            Button button1 = (Button) dialogDownload.findViewById(R.id.button1);
                            Button button2 = (Button) dialogDownload.findViewById(R.id.button2);
                            FrameLayout frameLayout = (FrameLayout) dialogDownload.findViewById(R.id.layoutOKButton);
                            frameLayout.setVisibility(View.VISIBLE);
                            button1.setVisibility(View.VISIBLE);
                            button2.setVisibility(View.VISIBLE);

                            button1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogDownload.dismiss();
                                    dialogDownload = null;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogDownload.dismiss();
                                    dialogDownload = null;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    break;
                // Fired five seconds after a status reply below 100; all it does is start the next
                // status request.
                case MY_MESSAGE_GET_UPLOAD_STATUS_LOOP:
                    CheckPrepareStatus();
                    break;
                case MY_MESSAGE_GET_UPLOAD_STATUS:
                    isProgress = false;
                    setUIToWait(isProgress);
                    // An empty status list leaves recordStatus at 0, which counts as still
                    // preparing and queues another poll.
                    int recordStatus = 0;
                    ArrayList<My24HRecordSTatus> listRecordStatus;
                    if (msg.arg1 == 0) {
                        listRecordStatus = (ArrayList<My24HRecordSTatus>) msg.obj;
                        if (listRecordStatus != null && listRecordStatus.size() > 0) {
                            recordStatus = listRecordStatus.get(0).progress;
                        }

                        // When the user has closed the dialog nothing more is queued, so polling
                        // stops here.
                        if (dialogDownload != null) {
                            // At -1 the text changes to failure, and the second button becomes a
                            // retry that closes this dialog and calls StartPrepare, whose reply
                            // opens a new one.
                            if (recordStatus == -1) {
                                TextView textView325 = (TextView) dialogDownload.findViewById(R.id.textView325);
                                textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_prepare_fail));
                                Button button1 = (Button) dialogDownload.findViewById(R.id.button1);
                                Button button2 = (Button) dialogDownload.findViewById(R.id.button2);
                                button2.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_prepare_again));
                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogDownload.dismiss();
                                        dialogDownload = null;
                                        StartPrepare();
                                    }
                                });
                                FrameLayout frameLayout = (FrameLayout) dialogDownload.findViewById(R.id.layoutOKButton);
                                frameLayout.setVisibility(View.VISIBLE);
                                button1.setVisibility(View.VISIBLE);
                                button2.setVisibility(View.VISIBLE);
                            } else {
                                TextView textView325 = (TextView) dialogDownload.findViewById(R.id.textView325);
                                textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_preparing) + " ......" + recordStatus + "%");
                                // At 100 the recording is ready, so StartTryDownload(1) asks for
                                // the URL again, and a failure now shows an error instead of
                                // preparing again. Below 100, for example at 40, the text shows
                                // "......40%" and the next poll is queued for 5,000 ms later.
                                if (recordStatus == 100) {
                                    StartTryDownload(1);
                                } else {
                                    handler.sendEmptyMessageDelayed(MY_MESSAGE_GET_UPLOAD_STATUS_LOOP, 5000);
                                }
                            }
                        }
                    } else {
                        // A failed status request is handled like a failed preparation, with the
                        // same retry button.
                        if (dialogDownload != null) {
                            TextView textView325 = (TextView) dialogDownload.findViewById(R.id.textView325);
                            textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_prepare_fail));
                            Button button1 = (Button) dialogDownload.findViewById(R.id.button1);
                            Button button2 = (Button) dialogDownload.findViewById(R.id.button2);
                            button2.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_prepare_again));
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogDownload.dismiss();
                                    dialogDownload = null;
                                    StartPrepare();
                                }
                            });
                            FrameLayout frameLayout = (FrameLayout) dialogDownload.findViewById(R.id.layoutOKButton);
                            frameLayout.setVisibility(View.VISIBLE);
                            button1.setVisibility(View.VISIBLE);
                            button2.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case MY_MESSAGE_GET_DATE_LIST:
                    isProgress = false;
                    setUIToWait(isProgress);
                    if (msg.arg1 == 0) {
                        listResult = (ArrayList<String>) msg.obj;
                        if (listResult != null) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_GET_DATE_LIST listResult.size" + listResult.size());
                            for (int i = 0; i < listResult.size(); i++)
                                ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_GET_DATE_LIST date: " + listResult.get(i));
                            // The date bar is rebuilt from scratch with one transparent button per
                            // date. Each date string must be all digits, because Integer.parseInt
                            // turns it into the button tag and selectedDate; a non-digit string
                            // throws NumberFormatException on the UI thread. It must also be at
                            // least eight characters, because characters 4–5 and 6–7 form the
                            // label, joined by a dash.
                            LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layoutGroup);
                            layoutGroup.removeAllViews();
                            final ArrayList<Button> buttonList = new ArrayList<Button>();
                            for (int i = 0; i < listResult.size(); i++) {
                                final Button dateButton = new Button(Account24hDateActivity.this);
                                int date = Integer.parseInt(listResult.get(i));
                                dateButton.setTag(date);
                                dateButton.setText(listResult.get(i).substring(4, 6) + "-" + listResult.get(i).substring(6, 8));
                                dateButton.setWidth(180);
                                dateButton.setTextColor(Color.BLACK);
                                dateButton.setBackgroundColor(Color.TRANSPARENT);
                                // The first date returned becomes selectedDate and gets the
                                // underline, so the GetRecordList call after the loop loads that
                                // date.
                                if (i == 0) {
                                    selectedDate = date;
                                    dateButton.setTextColor(Color.WHITE);
                                    // setFlags replaces all paint flags with the underline flag
                                    // alone; the text colour is set to white and then black, so
                                    // black is what shows.
                                    dateButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    dateButton.setBackgroundColor(Color.TRANSPARENT);
                                    dateButton.setTextColor(Color.BLACK);
                                }
                                // A click makes that date selected, underlines only its button,
                                // sets the paint flags of every other button to 0 and reloads the
                                // records.
                                dateButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity date click:" + dateButton.getTag());
                                        // The tag holds the parsed date as an Integer, and the
                                        // cast unboxes it.
                                        selectedDate = (int) dateButton.getTag();
                                        for (int j = 0; j < buttonList.size(); j++) {
                                            if ((int) buttonList.get(j).getTag() == selectedDate) {
                                                buttonList.get(j).setTextColor(Color.WHITE);
                                                buttonList.get(j).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                                buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
                                                buttonList.get(j).setTextColor(Color.BLACK);
                                            } else {
                                                buttonList.get(j).setTextColor(Color.WHITE);
                                                buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
                                                buttonList.get(j).setTextColor(Color.BLACK);
                                                buttonList.get(j).getPaint().setFlags(0);
                                            }
                                        }
                                        GetRecordList();
                                    }
                                });

                                buttonList.add(dateButton);
                                layoutGroup.addView(dateButton);

                            }
                            // Runs once all buttons exist. With an empty list, selectedDate keeps
                            // its earlier value, which is -1 on first load, so GetRecordList then
                            // does nothing.
                            GetRecordList();
                        }

                    } else {

                        // The failure dialogs in this handler all work the same way:
                        // ERROR_CODE.CodeMessage supplies the text, the dialog cannot be
                        // cancelled, and its only button passes the code to
                        // ValtaBexApplication.CheckRestartApp.
                        final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.account_dialog);
                        dialog.setCancelable(false);
                        TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                        Button button = (Button) dialog.findViewById(R.id.button1);
                        final int errorCode = msg.arg1;
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ValtaBexApplication.CheckRestartApp(Account24hDateActivity.this, errorCode);
                            }
                        });

                        String errorMessage = ERROR_CODE.CodeMessage(msg.arg1);
                        textView.setText("" + errorMessage);
                        dialog.show();
                    }

                    break;
                case MY_MESSAGE_GET_RECORD_LIST:

                    // The old rows are cleared before the reply is read, so a failed request
                    // leaves an empty list rather than the previous date's records.
                    listDisplay.clear();
                    adapter.notifyDataSetChanged();

                    isProgress = false;
                    setUIToWait(isProgress);
                    if (msg.arg1 == 0) {
                        listRecord = (ArrayList<My24HRecord>) msg.obj;
                        if (listRecord != null) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_GET_RECORD_LIST listResult.size() " + listRecord.size());
                            int lastHour = -1;
                            // Records are walked from the last index to the first, and a header is
                            // added whenever the hour changes; the header is the recorded hour
                            // plus one, in two digits. Example: names with hours 09, 10, 10 at
                            // indices 0 to 2 give header "11", then index 2 and index 1, then
                            // header "10" and index 0.
                            for (int i = (listRecord.size() - 1); i >= 0; i--) {
                                ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity recordName: " + listRecord.get(i).record_name);
                                // Characters 12–13 of each name must be digits, or parseInt
                                // throws.
                                int hour = Integer.parseInt(listRecord.get(i).record_name.substring(12, 14)) + 1;
                                if (hour != lastHour) {
                                    String hourString = String.format("%02d", hour);
                                    My24hRecordShow tmpRecord = new My24hRecordShow();
                                    tmpRecord.header = hourString;
                                    listDisplay.add(tmpRecord);
                                    lastHour = hour;
                                }
                                My24hRecordShow tmpRecord = new My24hRecordShow();
                                tmpRecord.record = listRecord.get(i);
                                listDisplay.add(tmpRecord);

                            }


                            adapter.notifyDataSetChanged();
                        }
                    } else {

                        final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.account_dialog);
                        dialog.setCancelable(false);
                        TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                        Button button = (Button) dialog.findViewById(R.id.button1);
                        final int errorCode = msg.arg1;
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ValtaBexApplication.CheckRestartApp(Account24hDateActivity.this, errorCode);
                            }
                        });

                        String errorMessage = ERROR_CODE.CodeMessage(msg.arg1);
                        textView.setText("" + errorMessage);
                        dialog.show();
                    }

                    break;
                // Both reply codes share the success path. When the first result entry holds a
                // URL, any earlier progress dialog is replaced by a new download dialog and the
                // copy starts. A code of 0 with an empty list only closes the spinner.
                case MY_MESSAGE_DOWNLOAD_RECORD_ONLY:
                case MY_MESSAGE_DOWNLOAD_RECORD:
                    ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_DOWNLOAD_RECORD msg.arg1" + msg.arg1);
                    isProgress = false;
                    setUIToWait(isProgress);
                    if (msg.arg1 == 0) {
                        listResult = (ArrayList<String>) msg.obj;
                        if (listResult != null && listResult.size() > 0) {
                            String downloadURL = listResult.get(0);

                            ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_DOWNLOAD_RECORD downloadURL" + downloadURL);

                            if (dialogDownload != null) {
                                dialogDownload.dismiss();
                                dialogDownload = null;
                            }
                            // dialogDownload is set before DownloadUrlFileN starts the thread,
                            // because DownloadUrlFile stops as soon as it finds the field null.
                            // The dialog is finished after the thread starts, and progress
                            // messages run on this same main thread, so none is handled until this
                            // case returns.
                            final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogDownload = dialog;
                            DownloadUrlFileN(downloadURL, targetDownload);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.account_dialog_24h_download);
                            dialog.setCancelable(false);
                            TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                            final Button button1 = (Button) dialog.findViewById(R.id.button1);
                            final Button button2 = (Button) dialog.findViewById(R.id.button2);
                            button1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialogDownload = null;
                                }
                            });
                            button2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialogDownload = null;
                                }
                            });

                            FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.layoutOKButton);
                            // The OK area stays hidden while the copy runs, and the progress case
                            // shows it at 100 or -1. button1 stays visible; closing the dialog
                            // with it also stops the copy.
                            frameLayout.setVisibility(View.GONE);
                            button1.setVisibility(View.VISIBLE);

                            button2.setVisibility(View.GONE);

                            TextView textView309 = (TextView) dialog.findViewById(R.id.textView309);
                            TextView textView321 = (TextView) dialog.findViewById(R.id.textView321);
                            TextView textView323 = (TextView) dialog.findViewById(R.id.textView323);
                            TextView textView325 = (TextView) dialog.findViewById(R.id.textView325);

                            // Only the first 21 characters of the name are shown, so the name must
                            // be at least that long; the time comes from characters 12–15, as in
                            // the list.
                            textView309.setText(recordDownload.record_name.substring(0, 21));
                            textView321.setText(recordDownload.record_name.substring(12, 14) + ":" + recordDownload.record_name.substring(14, 16));

                            // record_size is divided by 1024 twice; for example, 15,728,640 gives
                            // "15.00 MB".
                            textView323.setText(String.format("%.2f", recordDownload.record_size / 1024.0 / 1024.0) + " MB");

                            textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_downloading));
                            dialog.show();
                        }
                    } else {
                        // Only a failure after preparation shows the error; a failed first lookup
                        // goes on to StartPrepare.
                        if (msg.what == MY_MESSAGE_DOWNLOAD_RECORD_ONLY) {
                            final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.account_dialog);
                            dialog.setCancelable(false);
                            TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                            Button button = (Button) dialog.findViewById(R.id.button1);
                            final int errorCode = msg.arg1;
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ValtaBexApplication.CheckRestartApp(Account24hDateActivity.this, errorCode);
                                }
                            });

                            String errorMessage = ERROR_CODE.CodeMessage(msg.arg1);
                            textView.setText("" + errorMessage);
                            dialog.show();
                        } else {
                            StartPrepare();
                        }
                    }

                    break;
                case MY_MESSAGE_UPLOAD_RECORD:
                    ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_UPLOAD_RECORD msg.arg1" + msg.arg1);
                    isProgress = false;
                    setUIToWait(isProgress);
                    // A successful upload request opens the download dialog in its preparing
                    // state, stores the transaction id and polls at once. With an empty result the
                    // id stays empty and is still sent.
                    if (msg.arg1 == 0) {
                        listResult = (ArrayList<String>) msg.obj;
                        String record_24h_upload_trans_id = "";
                        if (listResult.size() > 0) {
                            record_24h_upload_trans_id = listResult.get(0);
                        }
                        ValtaBexApplication.MyLog("mlog", "myu", "Account24hDateActivity MY_MESSAGE_UPLOAD_RECORD record_24h_upload_trans_id" + record_24h_upload_trans_id);

                        final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        // The new dialog becomes dialogDownload so status replies can update it
                        // and so closing it stops polling.
                        dialogDownload = dialog;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.account_dialog_24h_download);
                        dialog.setCancelable(false);
                        TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                        Button button1 = (Button) dialog.findViewById(R.id.button1);
                        Button button2 = (Button) dialog.findViewById(R.id.button2);
                        button1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialogDownload = null;
                            }
                        });
                        button2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialogDownload = null;
                            }
                        });

                        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.layoutOKButton);
                        frameLayout.setVisibility(View.GONE);
                        button1.setVisibility(View.VISIBLE);

                        button2.setVisibility(View.GONE);

                        TextView textView309 = (TextView) dialog.findViewById(R.id.textView309);
                        TextView textView321 = (TextView) dialog.findViewById(R.id.textView321);
                        TextView textView323 = (TextView) dialog.findViewById(R.id.textView323);
                        TextView textView325 = (TextView) dialog.findViewById(R.id.textView325);

                        textView309.setText(recordDownload.record_name.substring(0, 21));
                        textView321.setText(recordDownload.record_name.substring(12, 14) + ":" + recordDownload.record_name.substring(14, 16));

                        textView323.setText(String.format("%.2f", recordDownload.record_size / 1024.0 / 1024.0) + " MB");

                        textView325.setText(Account24hDateActivity.this.getString(R.string.my_24h_record_preparing));
                        dialog.show();

                        // uploadID must be set before CheckPrepareStatus, whose worker reads the
                        // field.
                        uploadID = record_24h_upload_trans_id;

                        CheckPrepareStatus();

                    } else {
                        // -1110 gets its own message resource; every other code uses the text from
                        // ERROR_CODE.CodeMessage.
                        if (msg.arg1 == -1110) {
                            final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.account_dialog);
                            dialog.setCancelable(false);
                            TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                            Button button = (Button) dialog.findViewById(R.id.button1);
                            final int errorCode = msg.arg1;
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ValtaBexApplication.CheckRestartApp(Account24hDateActivity.this, errorCode);
                                }
                            });

                            textView.setText(R.string.my_error_1110_sd);
                            dialog.show();
                        } else {
                            final Dialog dialog = new Dialog(Account24hDateActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.account_dialog);
                            dialog.setCancelable(false);
                            TextView textView = (TextView) dialog.findViewById(R.id.textView2);
                            Button button = (Button) dialog.findViewById(R.id.button1);
                            final int errorCode = msg.arg1;
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ValtaBexApplication.CheckRestartApp(Account24hDateActivity.this, errorCode);
                                }
                            });

                            String errorMessage = ERROR_CODE.CodeMessage(msg.arg1);
                            textView.setText("" + errorMessage);
                            dialog.show();
                        }
                    }

                    break;
            }

        }

    };


}
