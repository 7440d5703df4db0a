/*
 * Lists, measures and downloads a camera's alarm recordings kept in Dropbox, and also pulls the
 * same files through the app's ArpSys and doorbell clients. An instance carries the state every
 * call reads, so cloudStorageFlag, the two OAuth strings and the UI handler with its Activity must
 * be set through the setters first; Dropbox work runs only when the flag equals
 * MY_CLOUD_STORAGE_FLAG_DROPBOX. Each Dropbox operation probes a v2 client built from mbOauth1
 * with a space-usage request and, if that throws, falls back to a v1 session built from the
 * mbOauth1/mbOauth2 pair. Files land under SDPath/liveview_0_/CloudAlarm/<camID>/ in a video,
 * picture or Thumbnail folder, and full downloads are written to a name ending in an underscore
 * and renamed when they finish. Results reach the UI as Messages or Runnables sent to
 * mbUiThreadHandler, or through fields of a MyDownloadState passed in by the caller.
 */
package com.ValtaBex.CloudStorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.SearchMatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;

/**
 * Holds one account's tokens and UI hooks; the static members GetRegCamera, CheckDiff and
 * GetFolderByFileType read none of the instance fields and take their tokens and IDs from their
 * arguments.
 */
public class CloudStorageManager {

    /**
     * The key and secret make up appKeyPair, which every v1 AndroidAuthSession in this class is
     * built with; the v2 client uses only the access token.
     */
    final static public String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static public String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private static final String mbApiKey = "YOUR_API_KEY";
    /**
     * Prefix for CheckDiff's search path only; the listing and download methods build Dropbox
     * paths that start directly at "/<camID>/".
     */
    private static final String mbRootPath = "/apps/RalnoRiaStorage";
    /**
     * v1 sessions are opened with app-folder access, so v1 paths resolve inside the app's own
     * Dropbox folder.
     */
    final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

    /**
     * Built once when the class loads and shared by every v1 session, instance or static.
     */
    static AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
    /**
     * Read once at class load, so a later change to what getSDcardPath returns does not reach this
     * class; every local file path here starts with it.
     */
    final private static String SDPath = ValtaBexApplication.getSDcardPath();
    private static String currentCursor = "";

    /**
     * Receives progress, OK and error Messages and the Runnables that set thumbnails. DownloadFile
     * and DownloadFile_account check it for null before use, but DownloadThumbnail posts to it
     * without a check, so it must be set before a thumbnail download succeeds.
     */
    private Handler mbUiThreadHandler = null;
    /**
     * Checked inside posted Runnables so an ImageView is only touched while this Activity exists
     * and is not finishing; when it is null, thumbnails are still downloaded but never shown.
     */
    private Activity activityUI = null;
    /**
     * Tag for the caller's request: DownloadFile puts it in arg1 of OK and error messages and adds
     * it to MY_MSG_DOWNLOAD_PROGRESS for progress messages, so 7 gives a progress what of 1007.
     */
    private int handlerReturn = -1;

    /**
     * Used alone as the v2 access token and as the first half of the v1 AccessTokenPair.
     */
    private String mbOauth1 = "";
    /**
     * Read only as the second half of the v1 AccessTokenPair; the v2 path does not use it.
     */
    private String mbOauth2 = "";

    /**
     * Filled by GetCloudQuota with byte counts from whichever Dropbox API answered; type echoes
     * cloudStorageFlag.
     */
    public class AccountCloudQuotaInfo {
        public long used = 0;
        public long total = 0;
        public int type = 0;
    }

    /**
     * One cloud file found by GetCloudDataList: filename is its full Dropbox path, time the server
     * modification time in seconds since the epoch (left at 0 when it could not be read), and size
     * its length in bytes.
     */
    public class MyCloudDataInfo {
        public String filename;
        public long time = 0;
        public long size = 0;
        public boolean isUsed = false;
    }

    /**
     * Supplied by the caller and written by DownloadFile_account and DownloadThumbnail_account,
     * including from inside DownloadFile_account's progress callbacks.
     */
    public class MyDownloadState {
        // 0:默认， 1:成功 ，  2：正在下载， -1：下载失败
        public int state = 0;
        /**
         * Bytes received so far, set from each progress callback; nothing in this class resets it
         * when a new download starts.
         */
        public long downloadSize = 0;
    }

    /**
     * -1 until set, which matches neither provider constant, so the quota, listing and Dropbox
     * download branches all do nothing.
     */
    private int cloudStorageFlag = -1;

    public int getCloudStorageFlag() {
        return cloudStorageFlag;
    }

    public void setCloudStorageFlag(int cloudStorageFlag) {
        this.cloudStorageFlag = cloudStorageFlag;
    }


    public String getMbOauth1() {
        return mbOauth1;
    }

    public void setMbOauth1(String oauth) {
        this.mbOauth1 = oauth;
    }

    public String getMbOauth2() {
        return mbOauth2;
    }

    public void setMbOauth2(String oauth) {
        this.mbOauth2 = oauth;
    }

    public Handler getMbUiThreadHandler() {
        return mbUiThreadHandler;
    }

    /**
     * Handler and Activity are set together; the Activity is only used to check isFinishing before
     * a posted Runnable touches a view.
     */
    public void setMbUiThreadHandler(Handler handler, Activity activity) {
        this.mbUiThreadHandler = handler;
        this.activityUI = activity;
    }

    public int getHandlerReturn() {
        return handlerReturn;
    }

    public void setHandlerReturn(int value) {
        this.handlerReturn = value;
    }


    /**
     * Message codes for mbUiThreadHandler: DownloadFile sends MY_MSG_DOWNLOAD_OK and
     * MY_MSG_DOWNLOAD_ERROR as what, and uses MY_MSG_DOWNLOAD_PROGRESS as a base that
     * handlerReturn is added to.
     */
    static final public int MY_MSG_CAMERA_PCS_STATUS_ERROR = 1;
    static final public int MY_MSG_CAMERA_PCS_KEY_ERROR = 2;
    static final public int MY_MSG_DOWNLOAD_PROGRESS = 1000;
    static final public int MY_MSG_DOWNLOAD_OK = 2000;
    static final public int MY_MSG_DOWNLOAD_ERROR = 3000;
    static final public int MY_MSG_NOT_EXIST = 3;
    static final public int MY_MSG_TIMESTAMP_ERROR = 4;
    static final public int MY_ACCESS_TOKEN_ERROR = 5;


    /**
     * Provider selectors compared against cloudStorageFlag and, in CheckDiff, against
     * CamProofInfo.pcsType.
     */
    static final public int MY_CLOUD_STORAGE_FLAG_BAIDU = 1;
    static final public int MY_CLOUD_STORAGE_FLAG_DROPBOX = 2;

    /**
     * Clears camProofList and adds exactly one entry, with a fixed camera ID and pcsType 1, whose
     * key1 and key2 are copied from the first row GetCloudKeyInfo returns for that ID. With no
     * row, the entry keeps whatever key values CamProofInfo starts with.
     */
    public static void GetRegCamera(dbHelper myDbHelper, SQLiteDatabase db, String userName, ArrayList<CamProofInfo> camProofList) {
        camProofList.clear();

        CamProofInfo tmpCamProof = new CamProofInfo();

        tmpCamProof.cameraID = "1109290115";
        tmpCamProof.pcsType = 1;

        // Integer.valueOf parses the fixed ID; 1109290115 is below Integer.MAX_VALUE of
        // 2147483647, so this does not throw NumberFormatException.
        Cursor pcsCursor = myDbHelper.GetCloudKeyInfo(db, Integer.valueOf(tmpCamProof.cameraID));
        if ((pcsCursor != null) && (pcsCursor.getCount() > 0)) {
            // Columns are read by position, and columns 1 and 2 hold the two keys copied into the
            // entry.
            pcsCursor.moveToFirst();
            int accountType = pcsCursor.getInt(0);
            String key1 = pcsCursor.getString(1);
            String key2 = pcsCursor.getString(2);
            int initFlag = pcsCursor.getInt(3);
            int camID = pcsCursor.getInt(4);
            Date curTime = new Date();
            tmpCamProof.key1 = key1;
            tmpCamProof.key2 = key2;
        }
        // The cursor is closed whether it had rows or not, and the entry is added either way.
        if (pcsCursor != null) {
            pcsCursor.close();
        }

        camProofList.add(tmpCamProof);
    }

    /**
     * Sets tmpInfo.type and, for Dropbox, fills used and total from the first API that accepts the
     * tokens. Always returns 0, so a failed request shows only as used and total keeping their
     * earlier values.
     */
    public int GetCloudQuota(final AccountCloudQuotaInfo tmpInfo) {
        tmpInfo.type = cloudStorageFlag;
        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            // Building DbxClientV2 sends nothing; the getSpaceUsage call is the real test of
            // mbOauth1 as a v2 token. Any exception sets client to null, which selects the v1
            // AccessTokenPair session below. The same probe opens every Dropbox method in this
            // class.
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            if (client == null) {
                AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);
                try {
                    // accountInfo is requested twice, so used and total come from two separate
                    // round trips; quotaNormal is taken as used and quota as total.
                    tmpInfo.used = mbApi.accountInfo().quotaNormal;
                    tmpInfo.total = mbApi.accountInfo().quota;
                    ValtaBexApplication.MyLog("mlog", "myu", "dropboxv1 tmpInfo.used tmpInfo.total " + tmpInfo.used + " " + tmpInfo.total);
                } catch (DropboxException e) {
                    e.printStackTrace();
                }
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", " DbxClientV2 client " + client);
                try {
                    // getSpaceUsage is called once per value, so a successful v2 quota read costs
                    // three round trips counting the probe; total is the individual allocation.
                    tmpInfo.used = client.users().getSpaceUsage().getUsed();
                    tmpInfo.total = client.users().getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
                    ValtaBexApplication.MyLog("mlog", "myu", " tmpInfo.used tmpInfo.total " + tmpInfo.used + " " + tmpInfo.total);
                } catch (DbxException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }


    /**
     * Appends to mbDataList, without clearing it, every .avi or .jpg entry in the video and
     * picture subfolders of each folder under "/<camID>/", then sorts the whole list newest first.
     * Folders are walked in descending path order and the walk stops once the list passes 200
     * entries. Any exception ends the walk silently, keeping what was already added.
     */
    public void GetCloudDataList(String camID, ArrayList<MyCloudDataInfo> mbDataList) {

        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            ValtaBexApplication.MyLog("e", "myu", "GetCloudDataList dropbox");

            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            String source = "/" + camID + "/";
            // camID must have at least 10 characters, because charAt(9) runs outside any try; for
            // "1109290115" the key is "C0115", which is written to the log.
            String key = "C" + camID.charAt(6) + camID.charAt(7) + camID.charAt(8) + camID.charAt(9);

            ValtaBexApplication.MyLog("mlog", "myu", "key" + key);
            ValtaBexApplication.MyLog("mlog", "myu", "source" + source);

            if (client != null) {
                try {
                    // Lists "/<camID>/"; each entry's getPathDisplay is a full path such as
                    // "/1109290115/<folder>", which the loop below collects for sorting.
                    ListFolderResult tmpFolderList = client.files().listFolder(source);
                    ValtaBexApplication.MyLog("mlog", "myu", "tmpFolderList" + tmpFolderList);

                    if (tmpFolderList != null) {
                        ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + tmpFolderList.getEntries().size());
                        ArrayList<String> sortList = new ArrayList<String>();
                        for (int i = 0; (i < tmpFolderList.getEntries().size()); i++) {
                            ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpFolderList.getEntries().get(i).getPathDisplay());
                            sortList.add((String) tmpFolderList.getEntries().get(i).getPathDisplay());
                        }

                        // newest folder first
                        Collections.sort(sortList, new Comparator() {
                            // The arguments are swapped before compareTo, giving descending string
                            // order, so "/c/b" sorts before "/c/a"; folders come out newest first
                            // only when their names sort by time as plain strings.
                            public int compare(Object o1, Object o2) {
                                String s1 = (String) o2;
                                String s2 = (String) o1;
                                return s1.compareTo(s2);
                            }
                        });

                        for (int i = 0; i < sortList.size(); i++) {
                            ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + (String) sortList.get(i));

                            // A folder without a video subfolder makes listFolder throw; the outer
                            // catch then ends the whole walk, so that folder's pictures and all
                            // later folders are skipped.
                            ListFolderResult rspSearch3 = client.files().listFolder((String) sortList.get(i) + "/" + "video" + "/");
                            if (rspSearch3 != null) {
                                ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + rspSearch3.getEntries().size());
                                for (int j = 0; j < rspSearch3.getEntries().size(); j++) {
                                    // contains rather than endsWith, so ".avi" or ".jpg" anywhere
                                    // in the path qualifies; "/c/f/video/a.jpg.tmp" is kept.
                                    if (rspSearch3.getEntries().get(j).getPathDisplay().contains(".avi") || rspSearch3.getEntries().get(j).getPathDisplay().contains(".jpg")) {

                                        MyCloudDataInfo tmpData = new MyCloudDataInfo();

                                        tmpData.filename = rspSearch3.getEntries().get(j).getPathDisplay();

                                        new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

                                        // The entry is cast to FileMetadata for its size and
                                        // server time; an entry that matched by name but is a
                                        // folder would make the cast throw and end the walk.
                                        FileMetadata meta = (FileMetadata) rspSearch3.getEntries().get(j);
                                        try {
                                            Date clientMod = meta.getServerModified();
                                            // Milliseconds become whole seconds, so 1700000000123
                                            // becomes 1700000000; the positive check leaves 0
                                            // untouched.
                                            tmpData.time = clientMod.getTime();
                                            if (tmpData.time > 0) {
                                                tmpData.time = tmpData.time / 1000;
                                            }
                                            ValtaBexApplication.MyLog("mlog", "myu", "rspSearch2.contents.get(j).modified"
                                                    + tmpData.time);
                                        } catch (Exception e8) {
                                            e8.printStackTrace();
                                        }

                                        tmpData.size = meta.getSize();

                                        mbDataList.add(tmpData);
                                    }
                                }
                            }

                            // Same filter and conversion as the video pass, applied to the
                            // folder's picture subfolder.
                            rspSearch3 = client.files().listFolder((String) sortList.get(i) + "/picture/");
                            if (rspSearch3 != null) {
                                ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + rspSearch3.getEntries().size());
                                for (int j = 0; j < rspSearch3.getEntries().size(); j++) {
                                    if (rspSearch3.getEntries().get(j).getPathDisplay().contains(".avi") || rspSearch3.getEntries().get(j).getPathDisplay().contains(".jpg")) {

                                        MyCloudDataInfo tmpData = new MyCloudDataInfo();
                                        tmpData.filename = rspSearch3.getEntries().get(j).getPathDisplay();

                                        new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

                                        FileMetadata meta = (FileMetadata) rspSearch3.getEntries().get(j);
                                        try {
                                            Date clientMod = meta.getServerModified();
                                            tmpData.time = clientMod.getTime();
                                            if (tmpData.time > 0) {
                                                tmpData.time = tmpData.time / 1000;
                                            }
                                        } catch (Exception e8) {
                                            e8.printStackTrace();
                                        }

                                        tmpData.size = meta.getSize();

                                        mbDataList.add(tmpData);
                                    }
                                }
                            }

                            // Checked only after both subfolders of a folder are read, so the list
                            // can pass 200: 195 entries plus a folder with 30 files gives 225
                            // before the break. Entries the caller put in beforehand count too.
                            if (mbDataList.size() > 200) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // v1 fallback running the same walk as the v2 branch; its exceptions are swallowed
                // the same way, keeping entries already added.
                try {
                    AccessTokenPair tokenTmp1 = new AccessTokenPair(mbOauth1, mbOauth2);
                    AndroidAuthSession sessionTmp1 = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, tokenTmp1);
                    DropboxAPI<AndroidAuthSession> mbApiTmp1 = new DropboxAPI<AndroidAuthSession>(sessionTmp1);

                    // With list set to true, metadata returns the folder's children in contents,
                    // with 25000 as the file limit.
                    DropboxAPI.Entry tmpMeta = mbApiTmp1.metadata(source, 25000, null, true, null);
                    ValtaBexApplication.MyLog("mlog", "myu", "tmpMeta" + tmpMeta);

                    if (tmpMeta != null) {
                        ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + tmpMeta.contents.size());

                        ArrayList<String> sortList = new ArrayList<String>();
                        for (int i = 0; (i < tmpMeta.contents.size()); i++) {
                            ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpMeta.contents.get(i).path);
                            sortList.add(tmpMeta.contents.get(i).path);
                        }

                        // newest folder first
                        Collections.sort(sortList, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                String s1 = (String) o2;
                                String s2 = (String) o1;
                                return s1.compareTo(s2);
                            }
                        });

                        for (int i = 0; i < sortList.size(); i++) {
                            ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + (String) sortList.get(i));

                            // As in the v2 branch, a missing video or picture subfolder throws and
                            // ends the walk.
                            DropboxAPI.Entry rspSearch3 = mbApiTmp1.metadata((String) sortList.get(i) + "/video/", 25000, null, true, null);
                            if (rspSearch3 != null) {
                                ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + rspSearch3.contents.size());
                                for (int j = 0; j < rspSearch3.contents.size(); j++) {
                                    if (rspSearch3.contents.get(j).path.contains(".avi") || rspSearch3.contents.get(j).path.contains(".jpg")) {

                                        MyCloudDataInfo tmpData = new MyCloudDataInfo();
                                        tmpData.filename = rspSearch3.contents.get(j).path;

                                        // v1 reports modified as text in this day-name, day,
                                        // month, year, time and zone pattern; the US locale keeps
                                        // English day and month names parseable on any device
                                        // locale. A ParseException leaves time at 0.
                                        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                                        try {
                                            Date dbDate = rfc1123.parse(rspSearch3.contents.get(j).modified);
                                            tmpData.time = dbDate.getTime();
                                            if (tmpData.time > 0) {
                                                tmpData.time = tmpData.time / 1000;
                                            }
                                            ValtaBexApplication.MyLog("mlog", "myu", "rspSearch2.contents.get(j).modified"
                                                    + rspSearch3.contents.get(j).modified + " " + tmpData.time);
                                        } catch (ParseException e8) {
                                            e8.printStackTrace();
                                        }

                                        // bytes is the v1 file length, copied as the entry size.
                                        tmpData.size = rspSearch3.contents.get(j).bytes;

                                        mbDataList.add(tmpData);
                                    }
                                }
                            }

                            rspSearch3 = mbApiTmp1.metadata((String) sortList.get(i) + "/picture/", 25000, null, true, null);
                            if (rspSearch3 != null) {
                                ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + camID + " " + rspSearch3.contents.size());
                                for (int j = 0; j < rspSearch3.contents.size(); j++) {
                                    if (rspSearch3.contents.get(j).path.contains(".avi") || rspSearch3.contents.get(j).path.contains(".jpg")) {

                                        MyCloudDataInfo tmpData = new MyCloudDataInfo();
                                        tmpData.filename = rspSearch3.contents.get(j).path;

                                        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                                        try {
                                            Date dbDate = rfc1123.parse(rspSearch3.contents.get(j).modified);
                                            tmpData.time = dbDate.getTime();
                                            if (tmpData.time > 0) {
                                                tmpData.time = tmpData.time / 1000;
                                            }
                                        } catch (ParseException e8) {
                                            e8.printStackTrace();
                                        }

                                        tmpData.size = rspSearch3.contents.get(j).bytes;

                                        mbDataList.add(tmpData);
                                    }
                                }
                            }

                            // Same 200-entry cut-off as the v2 branch, checked once per folder.
                            if (mbDataList.size() > 200) {
                                break;
                            }

                        }

                    }
                } catch (Exception e4) {
                }
            }


            // Final order is by time, largest first, across both subfolders and any entries
            // already in the list; Collections.sort is stable, so equal times keep their walk
            // order and entries with time 0 end up after every positive time.
            Collections.sort(mbDataList, new Comparator<MyCloudDataInfo>() {
                @Override
                public int compare(MyCloudDataInfo o1, MyCloudDataInfo o2) {
                    return new Long(o2.time).compareTo(new Long(o1.time));
                }
            });
        }
    }

    /**
     * Searches the camera's Dropbox Video folder for "avi" with camProofList's own keys and
     * appends to proofListNew each found path that contains none of the names in proofList.
     * proofListNew is not cleared first, and a failed search adds nothing.
     */
    public static void CheckDiff(CamProofInfo camProofList) {
        ArrayList<String> tmpDiffList = new ArrayList<String>();

        if (camProofList.pcsType == MY_CLOUD_STORAGE_FLAG_BAIDU) {
        } else if (camProofList.pcsType == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            // key1 serves as the v2 token here, and key1/key2 as the v1 pair, in place of the
            // instance's mbOauth fields.
            DbxClientV2 client = new DbxClientV2(config, camProofList.key1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            // For camera "1109290115" this gives "/apps/RalnoRiaStorage/1109290115/Video"; unlike
            // the other methods, the path carries mbRootPath and a capitalised folder name.
            String source = mbRootPath + "/" + camProofList.cameraID + "/" + "Video";
            ArrayList<String> fileList = new ArrayList<String>();
            try {
                if (client == null) {
                    AccessTokenPair oathTmp = new AccessTokenPair(camProofList.key1, camProofList.key2);
                    AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                    DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);
                    // The v1 search returns entries under source whose names match "avi", with
                    // deleted files left out.
                    List<DropboxAPI.Entry> tmp = mbApi.search(source, "avi", 0, false);

                    ValtaBexApplication.MyLog("e", "myu", "Camera Proof Num: " + camProofList.cameraID + " " + tmp.size());
                    for (int i = 0; i < tmp.size(); i++) {
                        fileList.add(tmp.get(i).path);
                    }
                } else {
                    // The v2 search returns SearchMatch objects, and each path is taken from the
                    // match's metadata.
                    List<SearchMatch> tmpMatch = client.files().search(source, "avi").getMatches();
                    ValtaBexApplication.MyLog("e", "myu", "Camera Proof Num: " + camProofList.cameraID + " " + tmpMatch.size());
                    for (int i = 0; i < tmpMatch.size(); i++) {
                        fileList.add(tmpMatch.get(i).getMetadata().getPathDisplay());
                    }
                }
            } catch (DropboxException e) {
                // search failed, no results are taken
            } catch (DbxException e) {
                e.printStackTrace();
            }

            // A path counts as known when any proofList entry is a substring of it, so proof
            // "a.avi" matches ".../Video/a.avi"; the work grows as fileList size times proofList
            // size.
            for (int i = 0; i < fileList.size(); i++) {
                boolean find = false;
                for (int j = 0; j < camProofList.proofList.size(); j++) {
                    if (fileList.get(i).contains(camProofList.proofList.get(j))) {
                        find = true;
                        break;
                    }
                }

                if (find == false) {
                    ValtaBexApplication.MyLog("e", "myu", "Cloud Alarm: " + fileList.get(i));
                    camProofList.proofListNew.add(fileList.get(i));
                }
            }
        }
    }



    /**
     * Saves a JPEG thumbnail of the Dropbox file at filePath, which is a full path, to the
     * camera's Thumbnail folder under filename, and reports through downloadState: 1 when the
     * success test in finally passes, -1 otherwise. Always returns -1, so callers must read
     * downloadState instead of the return value.
     */
    public int DownloadThumbnail_account(final String camID, final String filename, final String filePath,
                                         final MyDownloadState downloadState) {
        ValtaBexApplication.MyLog("mlog", "myu", "DownloadThumbnail: " + filename + " "
                + filePath + " " + cloudStorageFlag);

        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            final String source = filePath;
            ValtaBexApplication.MyLog("mlog", "myu", "source: " + source);
            // get the file , save to SD Card
            FileOutputStream fo = null;
            long fileSize = 0;

            // mkdirs creates the Thumbnail folder and any missing parents; its result is ignored,
            // so a folder that cannot be made shows up as a FileNotFoundException, an IOException
            // caught below.
            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail").mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail" + '/' + filename;

            DropboxAPI.ThumbSize tPreviewSize = DropboxAPI.ThumbSize.BESTFIT_640x480;
            DropboxAPI.ThumbFormat tPreviewFormat = DropboxAPI.ThumbFormat.JPEG;
            DropboxAPI.DropboxFileInfo tmpFileInfo = null;
            try {
                // Opened before either API is chosen, so the local file is created or truncated
                // even when the download then fails, and an empty file can remain at that name.
                fo = new FileOutputStream(downLoadFileName);
                if (client == null) {
                    AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                    AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                    DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);

                    // The v1 call writes a best-fit 640x480 JPEG into fo and returns its file
                    // info, whose size decides success in finally.
                    tmpFileInfo = mbApi.getThumbnail(source, fo, tPreviewSize, tPreviewFormat, null);
                } else {
                    DbxDownloader<FileMetadata> fileM = client.files().getThumbnail(source);
                    // thumbSize comes from the FileMetadata in the download result; it is passed
                    // as the total to ProgressOutputStream and, only after download returns,
                    // copied to fileSize as the success marker.
                    long thumbSize = fileM.getResult().getSize();
                    // ProgressOutputStream wraps fo with an empty listener; only fo is closed in
                    // finally.
                    OutputStream os = new ProgressOutputStream(thumbSize, fo, new ProgressOutputStream.OutputStreamListener() {
                        @Override
                        public void progress(long progress, long total) {
                        }
                    });
                    fileM.download(os);
                    fileSize = thumbSize;
                }
            } catch (DropboxException e) {
                e.printStackTrace();
            } catch (DbxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // && binds tighter than ||, so this reads (client != null && fileSize > 0) ||
                // (client == null && tmpFileInfo != null && size > 0). The v2 case is judged by
                // fileSize, which is set from the metadata only after download() completes. The
                // v1 case is judged by the returned file info.
                if (client != null && fileSize > 0 || client == null && tmpFileInfo != null && tmpFileInfo.getFileSize() > 0) {
                    downloadState.state = 1;
                } else {
                    downloadState.state = -1;
                }
            }
        }
        return -1;
    }

    /**
     * Fetches a thumbnail and, on success, posts a Runnable that shows it in imageView. It first
     * tries the ArpSys client when isThirdPart is 0 or -1 and moduleID is set, then Dropbox, and
     * returns 0 once a show is posted, -1 otherwise. With retry 1 a Dropbox error can block the
     * calling thread for about 180 seconds, so it should not run on the UI thread.
     */
    public int DownloadThumbnail(final String camID, final String filename, final ImageView imageView, final String filePath, final int retry,
                                 final Long moduleID, final String strDateTime, String account, String address, int isThirdPart) {

        ValtaBexApplication.MyLog("mlog", "myu", "x DownloadThumbnail: " + cloudStorageFlag + " moduleID " + moduleID + " isThirdParty " + isThirdPart);

        if ((isThirdPart == 0 || isThirdPart == -1) && moduleID != null) {
            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail").mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail" + '/' + filename;

            // strDateTime is seconds since the epoch as decimal text, so "1700000000" becomes
            // 1700000000000 ms; a non-numeric value throws NumberFormatException out of this
            // method, since nothing here catches it.
            Long last_timestamp = Long.parseLong(strDateTime) * 1000;
            Date d = new Date();
            d.setTime(last_timestamp);
            // The ArpSys download is attempted only when this check returns 0.
            int retValue = ValtaBexApplication.CheckArpSysClient(account, address, ValtaBexApplication.mContext);
            if (retValue == 0) {
                retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "picture", downLoadFileName);
                // Re-checks the client, logs in again and repeats the download once when the
                // result is one of these four codes.
                if (retValue == -1005 || retValue == -1002 || retValue == -11 || retValue == -13) {
                    // The result of this second check is ignored; the login result decides whether
                    // the download is repeated.
                    ValtaBexApplication.CheckArpSysClient(account, address, ValtaBexApplication.mContext);
                    retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, address);
                    if (retValue == 0) {
                        retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "picture", downLoadFileName);
                    }
                }
            }

            if (retValue == 0) {
                // The Runnable runs on the handler's thread after the file is on disk, and the
                // image is decoded there with Drawable.createFromPath.
                mbUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ValtaBexApplication.MyLog("e", "myu", "Thumbnail post1");
                        if (activityUI != null && activityUI.isFinishing() == false) {
                            ValtaBexApplication.MyLog("e", "myu", "Thumbnail post2");
                            try {
                                ValtaBexApplication.MyLog("e", "myu", "imageView " + imageView);
                                if (imageView != null) {
                                    Drawable drawable = Drawable.createFromPath(downLoadFileName);
                                    imageView.setImageDrawable(drawable);
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Only a 0 result returns here; any other code falls through to the Dropbox
                // attempt.
                return 0;
            }
        }

        int ret = -1;
        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            // camID "1109290115", filePath "f" and filename "x.jpg" give
            // "/1109290115/f/picture/x.jpg".
            final String source = "/" + camID + "/" + filePath + "/" + "picture" + "/" + filename;
            ValtaBexApplication.MyLog("mlog", "myu", "source: " + source);
            // get the file , save to SD Card
            FileOutputStream fo = null;
            // 1 when Dropbox reported an error, so the download is retried
            int flag = 0;
            // Set only after a v2 download finishes, so it stays 0 when the v2 path throws.
            long fileSize = 0;

            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail").mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + "Thumbnail" + '/' + filename;

            DropboxAPI.ThumbSize tPreviewSize = DropboxAPI.ThumbSize.BESTFIT_640x480;
            DropboxAPI.ThumbFormat tPreviewFormat = DropboxAPI.ThumbFormat.JPEG;
            DropboxAPI.DropboxFileInfo tmpFileInfo = null;
            try {
                fo = new FileOutputStream(downLoadFileName);
                if (client == null) {
                    AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                    AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                    DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);

                    tmpFileInfo = mbApi.getThumbnail(source, fo, tPreviewSize, tPreviewFormat, null);
                } else {
                    DbxDownloader<FileMetadata> fileM = client.files().getThumbnail(source);
                    long thumbSize = fileM.getResult().getSize();
                    OutputStream os = new ProgressOutputStream(thumbSize, fo, new ProgressOutputStream.OutputStreamListener() {
                        @Override
                        public void progress(long progress, long total) {
                        }
                    });
                    fileM.download(os);
                    fileSize = thumbSize;
                }
            } catch (DropboxException e) {
                e.printStackTrace();
                // Only Dropbox API errors set the retry flag; file and other errors end the method
                // after this single attempt.
                flag = 1;
            } catch (DbxException e) {
                e.printStackTrace();
                flag = 1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Same success test as DownloadThumbnail_account; when it passes, the thumbnail is
                // shown through the handler and ret becomes 0.
                if (client != null && fileSize > 0 || client == null && tmpFileInfo != null && tmpFileInfo.getFileSize() > 0) {
                    mbUiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activityUI != null && activityUI.isFinishing() == false) {
                                Drawable drawable = Drawable.createFromPath(downLoadFileName);
                                if (imageView != null) {
                                    imageView.setImageDrawable(drawable);
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                    ret = 0;
                }
            }

            ValtaBexApplication.MyLog("mlog", "myu", "fileNotFound " + flag);

            // 60 tries spaced 3000 ms apart bound the wait at about 180 seconds, plus the time
            // each request takes.
            int retryCount = 60;
            // The loop runs only when the first attempt hit a Dropbox error and the caller passed
            // retry 1.
            while (flag == 1 && retryCount > 0 && retry == 1) {
                retryCount--;
                ValtaBexApplication.MyLog("e", "myu", "Sleep 3s " + source);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e4) {
                    // An interrupt is logged and the loop goes on to the next try.
                    e4.printStackTrace();
                }
                // flag is cleared before each try, so only a new Dropbox error keeps the loop
                // going. Other exceptions end it.
                flag = 0;
                try {
                    // Reopening truncates whatever the previous attempt left in the file.
                    fo = new FileOutputStream(downLoadFileName);
                    // The retry uses the same API as the first attempt.
                    if (client == null) {
                        AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                        DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);

                        tmpFileInfo = mbApi.getThumbnail(source, fo, tPreviewSize, tPreviewFormat, null);
                    } else {
                        DbxDownloader<FileMetadata> fileM = client.files().getThumbnail(source);
                        long thumbSize = fileM.getResult().getSize();
                        OutputStream os = new ProgressOutputStream(thumbSize, fo, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long progress, long total) {
                            }
                        });
                        fileM.download(os);
                        fileSize = thumbSize;
                    }
                } catch (DropboxException e) {
                    e.printStackTrace();
                    flag = 1;
                } catch (DbxException e) {
                    e.printStackTrace();
                    flag = 1;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fo != null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // On success the thumbnail is posted and ret set; flag is still 0, so the loop
                    // ends after this pass.
                    if (client != null && fileSize > 0 || client == null && tmpFileInfo != null && tmpFileInfo.getFileSize() > 0) {
                        mbUiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityUI != null && activityUI.isFinishing() == false) {
                                    Drawable drawable = Drawable.createFromPath(downLoadFileName);

                                    if (imageView != null) {
                                        imageView.setImageDrawable(drawable);
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        ret = 0;
                    }
                }
            }
        }
        // 0 when any attempt posted the image, otherwise -1.
        return ret;
    }

    /**
     * Downloads the whole Dropbox file at filePath, a full path, into the camera's video or
     * picture folder chosen by fileType. The data goes to filename plus "_" and is renamed to
     * filename after a clean close. Returns 0 on success, 31066 when the error text contains "404
     * Not Found", and -1 for other errors or a non-Dropbox flag; downloadState ends at 1 or -1.
     */
    public int DownloadFile_account(final String camID, final String filename, final int fileType, final String filePath,
                                    final MyDownloadState downloadState) {
        ValtaBexApplication.MyLog("mlog", "myu", "DownloadFile_account");

        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            final String source = filePath;
            ValtaBexApplication.MyLog("mlog", "myu", "download: " + source);
            // get the file , save to SD Card
            FileOutputStream fo = null;
            // false once the download has failed
            boolean flag = true;
            int ret = 0;

            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType)).mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType) + '/' + filename + '_';
            try {
                fo = new FileOutputStream(downLoadFileName);
                if (client == null) {
                    AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                    AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                    DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);
                    // Streams the file into fo and reports progress through this listener.
                    mbApi.getFile(source, null, fo, new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Update the progress bar every half-second or so
                            return 500;
                        }

                        @Override
                        public void onProgress(long downloadProgress, long total) {
                            // Each callback marks the state as downloading; for fileType 0 it also
                            // sends a bare message with what 2016 and no arguments.
                            downloadState.state = 2;
                            downloadState.downloadSize = downloadProgress;
                            if (fileType == 0) {
                                if (mbUiThreadHandler != null) {
                                    Message msg = new Message();
                                    msg.what = 2016;
                                    mbUiThreadHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
                } else {
                    DbxDownloader<FileMetadata> fileM = client.files().download(source);
                    // The size in the download result's metadata becomes the total passed to
                    // ProgressOutputStream before any bytes are copied.
                    long fileSize = fileM.getResult().getSize();
                    OutputStream os = new ProgressOutputStream(fileSize, fo, new ProgressOutputStream.OutputStreamListener() {
                        @Override
                        public void progress(long downloadProgress, long total) {
                            downloadState.state = 2;
                            downloadState.downloadSize = downloadProgress;
                            if (fileType == 0) {
                                if (mbUiThreadHandler != null) {
                                    Message msg = new Message();
                                    msg.what = 2016;
                                    mbUiThreadHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
                    fileM.download(os);
                }
            } catch (Exception e) {
                // Any failure lands here, including a failure to open the local file.
                flag = false;
                e.printStackTrace();
                ValtaBexApplication.MyLog("mlog", "myu", "download error" + e.toString());
                // Not-found is told apart only by the exception text: a message containing "404
                // Not Found" gives 31066, anything else -1.
                if (e.toString() != null && e.toString().contains("404 Not Found")) {
                    ret = 31066;
                } else {
                    ret = -1;
                }
                if (mbUiThreadHandler != null) {
                    // If fo was opened, finally still sets state to -1 after this; if opening fo
                    // failed, state becomes -1 only when a handler is set.
                    downloadState.state = -1;
                }
                // The return value is fixed here, but finally runs first and closes fo without
                // renaming because flag is false, so the underscore file stays behind.
                return ret;
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                        // state is set to -1 before the flag check and raised to 1 only after the
                        // rename call; renameTo's result is not checked.
                        downloadState.state = -1;
                        if (flag == true) {
                            ValtaBexApplication.MyLog("mlog", "myu", "download completed");
                            File file = new File(downLoadFileName);
                            file.renameTo(new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                                    + GetFolderByFileType(fileType) + '/' + filename));
                            downloadState.state = 1;
                        }
                    } catch (IOException e) {
                        // A close failure skips the rename and makes the method return -1.
                        ret = -1;
                    }
                }
            }
            return ret;
        }
        return -1;
    }

    /**
     * Tries up to three sources in turn and stops at the first success: the doorbell client, then
     * the ArpSys client when isThirdParty is exactly 0 and moduleID is set, then Dropbox under
     * "/<camID>/<filePath>/<folder>/<filename>". Each success renames the underscore file and
     * sends MY_MSG_DOWNLOAD_OK with handlerReturn in arg1. Returns 0 on success, otherwise 31066
     * or -1.
     */
    public int DownloadFile(final String camID, final String filename, final int fileType, final String filePath, ProgressDialog progressDialog,
                            final Long moduleID, final String strDateTime, String account, String address, int isThirdParty) {
        ValtaBexApplication.MyLog("mlog", "myu", "x DownloadFile " + moduleID + "  " + camID + " " + filename + " " + fileType + " isThirdParty " + isThirdParty);
        ValtaBexApplication.MyLog("mlog", "myu", "x DownloadFile cloudStorageFlag " + cloudStorageFlag);

        try {
            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType)).mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType) + '/' + filename + '_';

            // Inside this try, a bad strDateTime or a failed doorbell request only skips to the
            // next stage.
            Long last_timestamp = Long.parseLong(strDateTime) * 1000;
            Date d = new Date();
            d.setTime(last_timestamp);
            // The year is formatted in the device's default time zone and locale and passed to the
            // doorbell request with account and address.
            SimpleDateFormat dbDate2 = new SimpleDateFormat("yyyy");
            String yearTmp = dbDate2.format(d);
            // first try
            int retValue = ValtaBexApplication.mydoorbellclient.RequestDownloadPCSObject(account, address, camID, filename, downLoadFileName, yearTmp);
            // Only 0 counts as success; any other value falls through to the next stage.
            if (retValue == 0) {
                File file = new File(downLoadFileName);
                file.renameTo(new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                        + GetFolderByFileType(fileType) + '/' + filename));

                if (mbUiThreadHandler != null) {
                    Message msg = new Message();
                    msg.what = MY_MSG_DOWNLOAD_OK;
                    msg.arg1 = handlerReturn;
                    mbUiThreadHandler.sendMessage(msg);
                }
                return 0;
            }
        } catch (Exception e) {
        }

        // Unlike DownloadThumbnail, isThirdParty -1 does not enter this stage.
        if ((isThirdParty == 0) && (moduleID != null)) {
            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType)).mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType) + '/' + filename + '_';
            // Unlike in the first stage, a non-numeric strDateTime throws NumberFormatException
            // out of the method here.
            Long last_timestamp = Long.parseLong(strDateTime) * 1000;
            Date d = new Date();
            d.setTime(last_timestamp);
            int retValue = ValtaBexApplication.CheckArpSysClient(account, address, ValtaBexApplication.mContext);
            if (retValue == 0) {
                // The name decides the ArpSys file kind: any name containing ".jpg" is fetched as
                // "picture", everything else as "video", whatever fileType says.
                if (filename.contains(".jpg")) {
                    retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "picture", downLoadFileName);
                } else {
                    retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "video", downLoadFileName);
                }
                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew retValue" + retValue);
                // The same four codes as in DownloadThumbnail trigger one re-login and one repeat
                // of the download.
                if (retValue == -1005 || retValue == -1002 || retValue == -11 || retValue == -13) {
                    ValtaBexApplication.CheckArpSysClient(account, address, ValtaBexApplication.mContext);
                    retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, address);
                    if (retValue == 0) {
                        if (filename.contains(".jpg")) {
                            retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "picture", downLoadFileName);
                        } else {
                            retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(camID, moduleID, d, "video", downLoadFileName);
                        }
                    }
                }
            }
            ValtaBexApplication.MyLog("mlog", "myu", "x DownloadFile retValue" + retValue);
            // Nonzero results fall through to Dropbox with the same underscore file name, which
            // the Dropbox stage reopens and truncates.
            if (retValue == 0) {
                File file = new File(downLoadFileName);
                file.renameTo(new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                        + GetFolderByFileType(fileType) + '/' + filename));

                if (mbUiThreadHandler != null) {
                    Message msg = new Message();
                    msg.what = MY_MSG_DOWNLOAD_OK;
                    msg.arg1 = handlerReturn;
                    mbUiThreadHandler.sendMessage(msg);
                }
                return 0;
            }
        }

        if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_BAIDU) {

        } else if (cloudStorageFlag == MY_CLOUD_STORAGE_FLAG_DROPBOX) {
            DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
            DbxClientV2 client = new DbxClientV2(config, mbOauth1);
            try {
                client.users().getSpaceUsage();
            } catch (Exception e) {
                client = null;
            }

            // camID "1109290115", filePath "f", fileType 0 and filename "a.avi" give
            // "/1109290115/f/video/a.avi".
            final String source = "/" + camID + "/" + filePath + "/" + GetFolderByFileType(fileType) + "/" + filename;
            ValtaBexApplication.MyLog("mlog", "myu", "download: " + source);
            // get the file , save to SD Card
            FileOutputStream fo = null;
            Message msg;
            // false once the download has failed
            boolean flag = true;
            int ret = 0;

            new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType)).mkdirs();
            final String downLoadFileName = SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                    + GetFolderByFileType(fileType) + '/' + filename + '_';
            try {
                fo = new FileOutputStream(downLoadFileName);
                if (client == null) {
                    AccessTokenPair oathTmp = new AccessTokenPair(mbOauth1, mbOauth2);
                    AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, oathTmp);
                    DropboxAPI<AndroidAuthSession> mbApi = new DropboxAPI<AndroidAuthSession>(session);
                    mbApi.getFile(source, null, fo, new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Update the progress bar every half-second or so
                            return 500;
                        }

                        @Override
                        public void onProgress(long downloadProgress, long total) {
                            ValtaBexApplication.MyLog("mlog", "myu", "xxx sdownload: " + downloadProgress + "/" + total);

                            if (mbUiThreadHandler != null) {
                                Message msg = new Message();
                                // handlerReturn 5 gives what 1005; arg1 and arg2 are int casts, so
                                // byte counts above 2147483647 wrap.
                                msg.what = handlerReturn + MY_MSG_DOWNLOAD_PROGRESS;
                                msg.arg1 = (int) downloadProgress;
                                msg.arg2 = (int) total;
                                mbUiThreadHandler.sendMessage(msg);
                            }
                        }
                    });
                } else {
                    DbxDownloader<FileMetadata> fileM = client.files().download(source);
                    long fileSize = fileM.getResult().getSize();
                    OutputStream os = new ProgressOutputStream(fileSize, fo, new ProgressOutputStream.OutputStreamListener() {
                        @Override
                        public void progress(long downloadProgress, long total) {
                            ValtaBexApplication.MyLog("mlog", "myu", "xxx sdownload: " + downloadProgress + "/" + total);

                            if (mbUiThreadHandler != null) {
                                Message msg = new Message();
                                msg.what = handlerReturn + MY_MSG_DOWNLOAD_PROGRESS;
                                msg.arg1 = (int) downloadProgress;
                                msg.arg2 = (int) total;
                                mbUiThreadHandler.sendMessage(msg);
                            }
                        }
                    });
                    fileM.download(os);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (fo == null) {
                    return -1;
                }
            } catch (Exception e) {
                // Every other failure picks 31066 or -1 from the exception text and notifies the
                // handler before returning.
                flag = false;
                e.printStackTrace();
                ValtaBexApplication.MyLog("mlog", "myu", "download error" + e.toString());
                if (e.toString() != null && e.toString().contains("404 Not Found")) {
                    ret = 31066;
                } else {
                    ret = -1;
                }
                if (mbUiThreadHandler != null) {
                    if (ret == 31066) {
                        msg = new Message();
                        // Not-found is reported with what 3003 and other failures with
                        // MY_MSG_DOWNLOAD_ERROR, both with handlerReturn in arg1.
                        msg.what = 3003;
                        msg.arg1 = handlerReturn;
                        mbUiThreadHandler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = MY_MSG_DOWNLOAD_ERROR;
                        msg.arg1 = handlerReturn;
                        mbUiThreadHandler.sendMessage(msg);
                    }
                }
                // finally closes fo first; flag is false, so there is no rename and no OK message,
                // and the underscore file stays.
                return ret;
            } finally {

                if (fo != null) {
                    try {
                        fo.close();
                        // Rename and OK message happen only when flag is still true and close
                        // succeeded.
                        if (flag == true) {
                            ValtaBexApplication.MyLog("mlog", "myu", "download completed");
                            File file = new File(downLoadFileName);
                            file.renameTo(new File(SDPath + '/' + "liveview_0_" + '/' + "CloudAlarm" + '/' + camID + '/'
                                    + GetFolderByFileType(fileType) + '/' + filename));

                            if (mbUiThreadHandler != null) {
                                msg = new Message();
                                msg.what = MY_MSG_DOWNLOAD_OK;
                                msg.arg1 = handlerReturn;
                                mbUiThreadHandler.sendMessage(msg);
                            }
                        }
                    } catch (IOException e) {
                        // A close failure suppresses the OK message and makes the method return
                        // -1.
                        ret = -1;
                    }
                }
            }
            return ret;
        }
        // Reached only when cloudStorageFlag is not Dropbox and the earlier stages did not
        // succeed.
        return -1;
    }

    /**
     * Maps fileType to the subfolder name used in both local and Dropbox paths: 0 gives "video", 1
     * gives "picture", and any other value gives "".
     */
    public static String GetFolderByFileType(int fileType) {
        if (fileType == MY_FILE_TYPE_VIDEO)
            return "video";
        else if (fileType == MY_FILE_TYPE_SNAPSHOT)
            return "picture";
        return "";
    }

    /**
     * 0 is also the fileType for which DownloadFile_account sends its 2016 progress messages.
     */
    private static final int MY_FILE_TYPE_VIDEO = 0;
    private static final int MY_FILE_TYPE_SNAPSHOT = 1;
}
