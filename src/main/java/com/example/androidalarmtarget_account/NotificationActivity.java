/*
 * Shows three lists of account messages on one screen, switched by tab buttons: alarm records kept
 * in a local SQLite database, and notification and warning messages fetched page by page from a
 * user-system client. Each tab click, or a scroll to the bottom of a paged list, starts a worker
 * thread. The thread looks up the saved login, queries the server and posts the result to
 * myHandler tagged with a sequence number. The handler drops stale replies, fills the matching
 * list and dismisses the wait dialog. Alarm replies are parsed and written into the database, and
 * RefreshList rebuilds the alarm list from it, also every 3 seconds through a self-reposting
 * message. When the screen is started with an action string in the alarm format, it first fills
 * the static fields of NotificationDetailActivity and opens that screen.
 */
package com.example.androidalarmtarget_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.usersysclient.SystemMessage;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.fun.cam.liveview_0.AccountCameraListActivity;
import my.fun.cam.liveview_0.AccountLoginActivity;
import my.fun.cam.liveview_0.NotificationDetailActivity;
import my.fun.cam.liveview_0.R;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;
import my.fun.cam.liveview_0.dbHelper;
import my.fun.cam.liveview_0.dbHelper.MyAlarmStruct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the scroll listener of both paged lists. onScrollStateChanged is
 * empty, so all paging work happens in onScroll.
 */
public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Static, so it outlives the activity instance. It is true from the moment a request is sent
	 * until its reply is handled or the wait dialog is cancelled with back. onResume uses it to
	 * re-show the wait dialog, and onScroll uses
	 * it to block a second page request.
	 */
	private static boolean isProgress = false;

	/**
	 * Message.what codes for myHandler. MY_REFRESH_LIST is the periodic database reload. For
	 * notifications and warnings, the plain code replaces the list with a first page and the _ADD
	 * code appends a further page. The _ALARM code makes the handler write alarms into the
	 * database instead of keeping them in memory.
	 */
	private static final int MY_REFRESH_LIST = 10001;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST = 99876;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD = 99877;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM = 9987656;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM = 9987723;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING = 9987346;
	private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING = 9983423;

	/**
	 * Static and shared by every request. Each worker thread increments it just before querying
	 * and puts the new value in arg2, and the back key in the wait dialog also increments it. Only
	 * a reply whose arg2 still equals the current value is handled. Example: the alarm tab sends
	 * request 5, then a tap on the warning tab sends 6; when reply 5 arrives, 5 != 6, so it is
	 * ignored and only the warning list changes.
	 */
	static int requestSeq = 0;

	dbHelper SQLHelper;
	SQLiteDatabase db;
	
	/**
	 * Alarm rows shown in listView1. RefreshList replaces this with a new list on each rebuild.
	 * NotificatoinItemAdapter and the item click listener read this field directly rather than
	 * their own list; after a rebuild it holds the same list the current adapter was given.
	 */
	private ArrayList<MyAlarmStruct> records;
	
	/**
	 * Paging state for the notification list. offset counts the raw server items received so far
	 * and is the next query offset. allGet becomes 1 once a page shorter than pageSize shows the
	 * end. preLast is compared with the last visible position in onScroll. OnClickNotificationList
	 * resets all three.
	 */
	private int preLast = -1;
	private int pageSize = 10;
	private int offset  = 0;
	private int allGet = 0;
	/**
	 * Row count of the alarm list at its last rebuild. It starts at -1 and onCreate resets it to
	 * -1, so the first RefreshList(0) always rebuilds, because a real count is never negative. It
	 * is static, so it outlives the activity instance.
	 */
	public static int lastSize = -1;
	
	/**
	 * Same paging fields for the alarm list. Only the _ADD_ALARM reply advances offsetAlarm and
	 * allGetAlarm.
	 */
	private int preLastAlarm = -1;
	private int pageSizeAlarm = 10;
	private int offsetAlarm = 0;
	private int allGetAlarm = 0;
	public static int lastSizeAlarm = -1;
	
	/**
	 * Same paging fields for the warning list, reset by OnClickWarningList and advanced by both
	 * warning replies.
	 */
	private int preLastWarning = -1;
	private int pageSizeWarning = 10;
	private int offsetWarning = 0;
	private int allGetWarning = 0;
	public static int lastSizeWarning = -1;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Shows or hides the single wait dialog kept in progressDialog. Every caller that starts a
	 * request also sets isProgress to true. Every reply branch sets it back to false before
	 * calling this with false.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if(wait) {
			// Any dialog still showing is dismissed first, so repeated calls never stack two
			// dialogs.
			if(progressDialog != null)
				progressDialog.dismiss();
			// The dialog is shown with no title or message, and its content is replaced by a bare
			// spinner in a vertical layout.
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar tmpProgress = new ProgressBar(this);
			tmpLayout.addView(tmpProgress);
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Only the first back-key event counts, because repeats have a nonzero repeat
                    // count. Returning true keeps the dialog from handling back itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0)  {
                    	Log.e("myu", "Cancel Request " + requestSeq);
                    	// Bumping the sequence makes the reply of the request now in flight
                    	// mismatch arg2, so the handler discards it. Clearing isProgress lets
                    	// onScroll send a new page request.
                    	requestSeq ++;
                    	isProgress = false;
                        progressDialog.dismiss();
                        return true;
                    };
                    return false;
                }
            });
		} else {
			if( progressDialog != null )
				progressDialog.dismiss();
		}
	}

    /**
     * Hides the dialog but leaves isProgress as it is, so onResume can show it again if the
     * request is still pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }
    @Override
    public void onResume() {
        super.onResume();
        if(isProgress) {
        	setUIToWait(true);
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the 3-second refresh loop before the database is closed. When onCreate finished
        // early because of the send-log flag, SQLHelper was never created and the null check skips
        // the close.
        myHandler.removeMessages(MY_REFRESH_LIST);
        if(SQLHelper != null) SQLHelper.close();
        super.onDestroy();
    }
	final String _TAG_ = "myu";
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the main thread. Every list and adapter change happens here, never on the worker threads.
	 */
	private Handler myHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
        	Log.e("myu","notification handleMessage isFinishing" + isFinishing());
            // Replies from worker threads that arrive after finish() or onDestroy are dropped here,
            // as are replies to a request that was cancelled or superseded. Together with
            // onDestroy, this ends the MY_REFRESH_LIST loop, because the re-post below is then
            // skipped.
            if(isFinishing() || isDestroyed()) return;
            if(msg.what != MY_REFRESH_LIST && msg.arg2 != requestSeq) return;
            // Periodic refresh. RefreshList(0) rebuilds the alarm list only when the database row
            // count changed, then the message re-posts itself 3 seconds later. onCreate posts the
            // first one with a 5-second delay.
            if (msg.what == MY_REFRESH_LIST) {
            	RefreshList(0);
            	myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 3000); 
            }
            
        	// First notification page. The list is cleared and refilled, and offset is raised by
        	// the number of items the server returned.
        	if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList MY_MESSAGE_GET_NOTIFICATION_LIST size " + tmpList.size());
        		// offset counts server items before local filtering. The next page therefore
        		// starts at the right server position even when FilterNotification dropped some
        		// items. Example: 10 received and 7 kept gives an offset of 10.
        		offset += tmpList.size();
        		recordNotifications.clear();
        		// With isFilterAlarm at 1, only the message codes accepted by FilterNotification
        		// are shown.
        		if(ValtaBexApplication.isFilterAlarm == 1) {
        			ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
        			FilterNotification(tmpList, filterList);
        			recordNotifications.addAll(filterList);
        		} else {
        			recordNotifications.addAll(tmpList);
        		}
        		// A page shorter than the request marks the end. Example: 7 items for a pageSize
        		// of 10 sets allGet to 1, and onScroll then stops asking for more.
        		if(tmpList.size() < pageSize) allGet = 1;
            	adapter2.notifyDataSetChanged();
            } else if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD size " + tmpList.size());
        		offset += tmpList.size();
        		if(ValtaBexApplication.isFilterAlarm == 1) {
        			ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
        			FilterNotification(tmpList, filterList);
        			recordNotifications.addAll(filterList);
        		} else {
        			recordNotifications.addAll(tmpList);
        		}
        		if(tmpList.size() < pageSize) allGet = 1;
            	adapter2.notifyDataSetChanged();
            }
        	
        	// Server alarms are not kept in memory. Each one with code 258 is turned into a
        	// database row, and the list is then rebuilt from the database.
        	if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM size " + tmpList.size());
        		// The try sits inside the loop, so a message whose JSON cannot be parsed is
        		// skipped and the others are still stored.
        		for(int i=0 ; i<tmpList.size() ; i++) {
        			SystemMessage tmpMessage = tmpList.get(i);
					Long tmpTimestamp = 0L;
					try {
						// The content is an envelope with an integer "_msg_code" and a "_msg"
						// string that itself holds the JSON payload, hence the second parse.
						JSONObject j = new JSONObject(tmpMessage.getMsg_content());
						String live_m = j.getString("_msg");
						if(j.getInt("_msg_code") == 258) {
								JSONObject jsonObjectMsg = new JSONObject(live_m);
								String alarmDevID = "";
								int alarmType = -1;
								long alarmTime = 0;
								int alarmChannel = -1;
								int alarmCategory = -1;
								String alarmExternalID = "";
								String alarmVideo = "";
								String alarmSnap = "";
								String alarmData = "";
								int alarmCloudFlag = -1;
								String alarmRecord = "";
								Long timestamp = 0L;
								int assist = 0;
								int category = 0;
								String data = "";
								String alarm_file = "";
								int channel = 0;
								alarmDevID = jsonObjectMsg.getString("dev_id");
								String moduleID = jsonObjectMsg.getString("module_id");
								timestamp = jsonObjectMsg.getLong("timestamp");
								tmpTimestamp = timestamp*1000;
								assist = jsonObjectMsg.getInt("assist");
								category = jsonObjectMsg.getInt("category");
								data = jsonObjectMsg.getString("data");
								alarm_file = jsonObjectMsg.getString("alarm_file");
								channel = jsonObjectMsg.getInt("channel");
								alarmChannel = channel;
								alarmCategory = category;
								alarmData = data;
								// alarmTime is stored in seconds as sent by the server. The alarm
								// row adapter multiplies it by 1000 when formatting.
								alarmTime = timestamp;
								Log.e(_TAG_, "server list alarmTime " + alarmTime);
								// When a file name is present, the video name is used as is and
								// the snapshot name is derived by replacing ".avi" with ".jpg".
								// Example: "a1.avi" gives the snapshot "a1.jpg". The cloud flag is
								// then set to 99. Without a file both names stay empty and the
								// flag stays -1.
								if(alarm_file.length() > 0) {
									alarmVideo = alarm_file;
									alarmSnap = alarmVideo;
									alarmSnap = alarmSnap.replace(".avi", ".jpg");
									alarmCloudFlag = 99;
								}
								// Maps the sensor category to the stored alarm type: category 1
								// gives type 1, category 2 gives type 2 for "door_opend" or 16 for
								// "door_closed", and category 3 gives type 3. Anything else keeps
								// type -1. The looked-up strings in these branches are not stored.
								if(category == 1) {
									String alarmDetail_type_PIR = getText(R.string.PIRMotionSensor).toString();
									alarmType = 1;
								} else if(category == 2) { 
									if(data.equals("door_opend") ) {
										String alarmDetail_type_door = getText(R.string.DoorSensor1).toString();
										alarmType = 2;
									} else if(data.equals("door_closed") ) {
										String alarmDetail_type_door = getText(R.string.DoorSensor2).toString();
										alarmType = 16;
									}
								} else if(category == 3) {
									String alarmDetail_type_smoke = getText(R.string.SmokeDetector).toString();
									alarmType = 3;
								}
								// module_id arrives as a decimal string and is stored as
								// upper-case hex, left-padded with zeros to six digits. Example:
								// "255" becomes "FF" and then "0000FF"; a value already longer
								// than six digits is kept whole.
								String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
								while(moduleIDNew.length() < 6) {
									moduleIDNew = "0" + moduleIDNew;
								}
								alarmExternalID = moduleIDNew;
								// alarmRecord is always passed as an empty string from this path.
								SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory, alarmExternalID, alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag);
							}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
        		}
        		// Forces a rebuild even when the row count did not change, so the alarm list shows
        		// the inserted rows right away.
        		RefreshList(1);
            } else if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM size " + tmpList.size());
        		offsetAlarm += tmpList.size();
        		recordAlarms.addAll(tmpList);
        		if(tmpList.size() < pageSizeAlarm) allGetAlarm = 1;
            }
        	
        	
        	// First warning page. It replaces recordWarnings and refreshes adapterWarning, with
        	// the same offset and end-of-list rules as notifications but no local filtering.
        	if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING size " + tmpList.size());
        		offsetWarning += tmpList.size();
        		recordWarnings.clear();
        		recordWarnings.addAll(tmpList);
        		if(tmpList.size() < pageSizeWarning) allGetWarning = 1;
            	adapterWarning.notifyDataSetChanged();
            } else if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING) {
    			isProgress = false;
    			setUIToWait(false);
        		@SuppressWarnings("unchecked")
				ArrayList<SystemMessage> tmpList = (ArrayList<SystemMessage>)msg.obj;
        		Log.e(_TAG_, "NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING size " + tmpList.size());
        		offsetWarning += tmpList.size();
        		recordWarnings.addAll(tmpList);
        		if(tmpList.size() < pageSizeWarning) allGetWarning = 1;
            	adapterWarning.notifyDataSetChanged();
            }

        }
	};

	/**
	 * recordNotifications backs adapter2 and recordWarnings backs adapterWarning. Both are changed
	 * only on the main thread in myHandler, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();  //used for notification
	private ArrayList<SystemMessage> recordAlarms = new ArrayList<SystemMessage>();  //used for alamr list
	private ArrayList<SystemMessage> recordWarnings = new ArrayList<SystemMessage>();  //used for warning list
	
	/**
	 * Copy of the account camera list taken in onCreate. The alarm row adapter uses it to turn a
	 * device id into a name before falling back to the database.
	 */
	ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = new ArrayList<AccountCameraListActivity.AccountCameraInfo>();
	
	/**
	 * Copies into filterList, in their original order, only the messages whose envelope code is 1,
	 * 2, 3, 4, 5, 259 or 260. Every other code, including 257 and 258, is left out. filterList is
	 * appended to, not cleared.
	 */
	void FilterNotification(ArrayList<SystemMessage> tmpList, ArrayList<SystemMessage> filterList) {
		for(int i = 0 ; i < tmpList.size() ; i++) {
			SystemMessage tmpMessage = tmpList.get(i);
			int isAdd = 0;
			try {
				// A message whose content fails to parse, or lacks "_msg" or "_msg_code", raises
				// JSONException before isAdd is set, so it is dropped.
				JSONObject j = new JSONObject(tmpMessage.getMsg_content());
				if(j != null) {
					j.getString("_msg");
					Log.e(_TAG_, "NList  _msg_code" + j.getInt("_msg_code"));
					if(j.getInt("_msg_code") == 1) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 2) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 3) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 4) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 5) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 259) {
						isAdd = 1;
					} else if(j.getInt("_msg_code") == 260) {
						isAdd = 1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isAdd == 1) {
				filterList.add(tmpMessage);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.e("mqtt","NotificationActivity create"); 
        super.onCreate(savedInstanceState);
        Log.e("myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, the flag is reset to 0 and the activity finishes
        // before any view, database or handler message is set up. The next launch then runs
        // normally.
        if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
        	Log.e("myu", "handleUncaughtException xxx set to 0");
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	this.finish();
        } else {
        	// The no-title feature has to be requested before setContentView, or the window
        	// rejects it.
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    setContentView(R.layout.activity_notification);

    		LinearLayout layoutGroup = (LinearLayout)findViewById(R.id.layoutGroup);
        	// With the push service disabled, the tab group is hidden.
        	if(ValtaBexApplication.enablePushService == 0) {
        		layoutGroup.setVisibility(View.GONE);
        	}

        	// Opens the local database through the helper with schema version 22. The same db
        	// handle is used by the main thread and by every worker thread in this class.
        	SQLHelper = new dbHelper(this, "db", null, 22);
		    db = SQLHelper.getWritableDatabase();
		    
        	// The static sizes may still hold values from an earlier instance, so they are reset
        	// to -1 to force the first rebuild.
        	lastSize = -1;
        	lastSizeAlarm = -1;
        	lastSizeWarning = -1;
		    cameraList.clear();
		    preLast = -1;
		    preLastWarning = -1;
		    // Both paged adapters wrap the very lists the handler mutates, so notifyDataSetChanged
		    // is enough to show new items.
		    adapter2 = new NotificatoinItemAdapter2(this, R.layout.notification_list_item, recordNotifications);
		    adapterWarning = new NotificatoinItemAdapterWarning(this, R.layout.notification_list_item, recordWarnings);
			ListView listView2 = (ListView)findViewById(R.id.ListView01);
			listView2.setAdapter(adapter2);
		    listView2.setOnScrollListener(this);
		    
			ListView listViewWarning = (ListView)findViewById(R.id.ListView02);
			listViewWarning.setAdapter(adapterWarning);
			listViewWarning.setOnScrollListener(this);
		    
			if(AccountCameraListActivity.cameraListAll != null) {
				cameraList.addAll(AccountCameraListActivity.cameraListAll);
			}
			Log.e(_TAG_, "MQTTService.sInstance" + MQTTService.sInstance);
			// Asks a running MQTT service instance to connect. Nothing happens when no instance
			// exists.
			if(MQTTService.sInstance != null) MQTTService.sInstance.connect();
	    
			// A non-empty intent action is taken as an alarm description to open in the detail
			// screen.
			boolean isAlarmMessage = false;
			String tmpTextAll = getIntent().getAction();
			if(tmpTextAll != null) {
				if(tmpTextAll.length() > 0) {
					Log.e(_TAG_, "AlarmMessage: " + tmpTextAll);
					isAlarmMessage = true;
				}
			}
			if(isAlarmMessage) {
				// The action is split on "&". A usable one has at least five fields:
				// "CameraAlarm", group name, camera id, alarm time and alarm type. They are copied
				// into the static fields that NotificationDetailActivity reads.
				String[] tmpText = tmpTextAll.split("&");
				Log.e(_TAG_, "tmpTextAll: " + tmpTextAll);
	        	if(tmpText.length >= 5) {
	        		if(tmpText[0].equals("CameraAlarm")) {
	        			Log.e("mqtt", "recordCamera: " + tmpText[1] + "  " + tmpText[2]);
	        		
	        			NotificationDetailActivity.sDetailAll = new String(tmpTextAll);
	        			NotificationDetailActivity.sGroupName = new String(tmpText[1]);
	        			NotificationDetailActivity.sCameraID = new String(tmpText[2]);
	        			NotificationDetailActivity.sAlarmTime = new String(tmpText[3]);
	        			NotificationDetailActivity.sAlarmType = new String(tmpText[4]);
	        			NotificationDetailActivity.sCloudStorageFlag = "-1";
	        			NotificationDetailActivity.sProofType.clear();
	        			NotificationDetailActivity.sProofName.clear();
	        			// With eight or more fields, field 5 is the cloud storage flag and field 6
	        			// the number of proofs N. The proofs follow as N pairs of type and file
	        			// name.
	        			if(tmpText.length >= 8) {
	        				NotificationDetailActivity.sCloudStorageFlag =  new String(tmpText[5]);
	        				NotificationDetailActivity.sProofType.clear();
		        			NotificationDetailActivity.sProofName.clear();
	        				// Zero proofs leaves isProofCorrect false, which makes the toast below
	        				// show.
	        				int tmpNumProof = Integer.valueOf(tmpText[6]);
	        				Log.e("myu","Num of Proof:" + tmpNumProof);
	        				boolean isProofCorrect = false;
	        				if(tmpNumProof > 0) {
	        					isProofCorrect = true;
	        				};
	        			    int j = 0;
	        			    // Proof j takes fields 2j+7 (type) and 2j+8 (name). Example: N = 2
	        			    // uses fields 7, 8, 9 and 10. A pair is kept only when its name
	        			    // contains "avi" or "jpg". Otherwise the whole set is marked as
	        			    // incorrect, but the other valid pairs are still kept.
	        			    for(j = 0;j < tmpNumProof;j++) {
	        			    	if(tmpText[j*2+8].contains("avi") || tmpText[j*2+8].contains("jpg")) {
	        			        	NotificationDetailActivity.sProofType.add(tmpText[j*2+7]);
	        			        	NotificationDetailActivity.sProofName.add(tmpText[j*2+8]);
	        			    	} else {
	        			    		isProofCorrect = false;
	        			    	}
	        			    };
	        				NotificationDetailActivity.sAlarmZone =  new String("");
	        			    // An optional zone comes right after the proofs, at field 2N+7, and is
	        			    // used only when it starts with "z". Example: N = 1 puts the proofs at
	        			    // fields 7 and 8, so field 9 "z3" sets the zone to "3".
	        			    if(tmpText.length > tmpNumProof*2+7) {
	        					// optional zone field after the proofs, prefixed with "z"
	        			    	String zone = tmpText[tmpNumProof*2+7];
	        			    	if(zone.startsWith("z")) {
	        			    		Log.e("myu","zone exista: " + zone);
	        			    		NotificationDetailActivity.sAlarmZone =  new String(zone.substring(1));
	        			    	}
	        			    }
	        			    Log.e("myu","isProofCorrect: " + isProofCorrect);
	        			    // The detail screen is opened either way. A missing or invalid proof
	        			    // only adds the NotRegisterCloud toast.
	        			    if(isProofCorrect) {
	        			        Intent intent = new Intent();
	        			        intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
	        			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			        startActivity(intent);
	        			    } else {
	        					Toast.makeText(this, R.string.NotRegisterCloud, Toast.LENGTH_SHORT).show();
	        			        Intent intent = new Intent();
	        			        intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
	        			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			        startActivity(intent);
	        			    }
	        			} else {
	    			        Intent intent = new Intent();
	    			        intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
	    			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			        startActivity(intent);
	        			}
	        		}
	        	}
			}
        	// Builds the alarm list from the database and starts the periodic refresh loop handled
        	// in myHandler.
        	RefreshList(0);
        	myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 5000); 
        
			// The extra "NewSystemMessage" equal to "1" opens the notification tab. Any other
			// value, or none, opens the alarm tab, which also starts a server fetch.
			String mySystemMessage = getIntent().getStringExtra("NewSystemMessage");
			
			if((mySystemMessage != null)&&(mySystemMessage.equals("1")) ) {
				OnClickNotificationList(null);
			}
			else {
				OnClickAlarmList(null);			
			} 
        }
    }
    
	/**
	 * Alarm tab: highlights its button, shows only listView1, then fetches the latest server
	 * alarms so that the handler can store them in the database.
	 */
	public void OnClickAlarmList(View view) {
    	Button button = (Button) findViewById(R.id.button1);
		Button buttonAlarm = (Button) findViewById(R.id.button2);
		Button buttonNotification = (Button) findViewById(R.id.button3);
		Button buttonWarning = (Button) findViewById(R.id.Button02);
		
		ListView listAlarm = (ListView) findViewById(R.id.listView1);
		ListView listNotification = (ListView)findViewById(R.id.ListView01);
		ListView listWarning = (ListView)findViewById(R.id.ListView02);

		buttonAlarm.setTextColor(Color.WHITE);
		buttonAlarm.setBackgroundResource(R.drawable.account_button_small_red);
		buttonNotification.setTextColor(Color.BLACK);
		buttonNotification.setBackgroundColor(Color.TRANSPARENT);
		buttonWarning.setTextColor(Color.BLACK);
		buttonWarning.setBackgroundColor(Color.TRANSPARENT);
		listAlarm.setVisibility(View.VISIBLE); 
		listNotification.setVisibility(View.GONE);
		listWarning.setVisibility(View.GONE);
    	// Shows what the database already holds at once, before the server reply arrives.
    	RefreshList(1);
		// isProgress must be set before the thread starts, so onScroll cannot start a second
		// request in the meantime.
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The sequence is taken on the worker thread. A tab tapped later increments it
				// again, and this reply then fails the arg2 check.
				requestSeq ++;
				msg.arg2 = requestSeq;
				ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
				String account;
				String password = "";
				StringBuffer username = new StringBuffer();
				// Every request first reads the last login name, then takes the password from
				// column 0 of the first row the helper returns for it. No row, an empty value or
				// any exception leaves the password empty.
				AccountLoginActivity.ReadLastLogin(username);
				account = username.toString();
				try {
					Cursor c = SQLHelper.GetAccountPassword(db, account);
					Log.i(_TAG_, "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					boolean ismoved = c.moveToNext();
					Log.i(_TAG_,"GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					if(ismoved) {
						if((c.getString(0) != null)&&(c.getString(0).length() != 0)) {
							password = c.getString(0);
						} else password = "";
					}
					c.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				// Called before every query with the current credentials. The query goes through
				// the client object kept on the application class.
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				
				int filter = 3; 
				Log.e(_TAG_,"MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM get " + offsetAlarm + " " + pageSizeAlarm + " " + filter);
				// The alarm query always asks for offset 0 and 30 entries with filter 3, whatever
				// offsetAlarm holds. Each tap therefore fetches the same newest entries.
				int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, filter, listTmp);	
				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM;
				msg.arg1 = retValue;
				msg.obj = listTmp;
				myHandler.sendMessage(msg);
			}
		});
		workThread.start();
    }

	/**
	 * Warning tab: resets warning paging, so the first reply replaces the list, then fetches the
	 * first page with filter 2.
	 */
	public void OnClickWarningList(View view) {
		allGetWarning = 0;
		offsetWarning = 0;
		preLastWarning = -1;
    	Button button = (Button) findViewById(R.id.button1);
		Button buttonAlarm = (Button) findViewById(R.id.button2);
		Button buttonNotification = (Button) findViewById(R.id.button3);
		Button buttonWarning = (Button) findViewById(R.id.Button02);
		
		ListView listAlarm = (ListView) findViewById(R.id.listView1);
		ListView listNotification = (ListView)findViewById(R.id.ListView01);
		ListView listWarning = (ListView)findViewById(R.id.ListView02);

		
		buttonWarning.setTextColor(Color.WHITE);
		buttonWarning.setBackgroundResource(R.drawable.account_button_small_red);
		buttonNotification.setTextColor(Color.BLACK);
		buttonNotification.setBackgroundColor(Color.TRANSPARENT);
		buttonAlarm.setTextColor(Color.BLACK);
		buttonAlarm.setBackgroundColor(Color.TRANSPARENT);
		listWarning.setVisibility(View.VISIBLE); 
		listAlarm.setVisibility(View.GONE);
		listNotification.setVisibility(View.GONE);
		isProgress = true;
		setUIToWait(true);
		// The worker follows the same credential, client and sequence steps as the alarm tab. The
		// reply code is MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING, and the handler clears the list
		// before adding.
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;
				ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
				String account;
				String password = "";
				StringBuffer username = new StringBuffer();
				AccountLoginActivity.ReadLastLogin(username);
				account = username.toString();
				try {
					Cursor c = SQLHelper.GetAccountPassword(db, account);
					Log.i(_TAG_, "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					boolean ismoved = c.moveToNext();
					Log.i(_TAG_,"GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					if(ismoved) {
						if((c.getString(0) != null)&&(c.getString(0).length() != 0)) {
							password = c.getString(0);
						} else password = "";
					}
					c.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				
					int filter = 2;
					Log.e(_TAG_,"MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING get " + offsetWarning + " " + pageSizeWarning + " " + filter);
				int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter,listTmp);	
				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING;
				msg.arg1 = retValue;
				msg.obj = listTmp;
				myHandler.sendMessage(msg);
			}
		});
		workThread.start();
    }
	/**
	 * Notification tab: resets notification paging, hides button1 and fetches the first page.
	 */
	public void OnClickNotificationList(View view) {
		allGet = 0;
		offset = 0;
		preLast = -1;
    	Button button = (Button) findViewById(R.id.button1);
    	button.setVisibility(View.GONE);
		Button buttonAlarm = (Button) findViewById(R.id.button2);
		Button buttonNotification = (Button) findViewById(R.id.button3);
		Button buttonWarning = (Button) findViewById(R.id.Button02);
		
		ListView listAlarm = (ListView) findViewById(R.id.listView1);
		ListView listNotification = (ListView)findViewById(R.id.ListView01);
		ListView listWarning = (ListView)findViewById(R.id.ListView02);
		
		buttonNotification.setTextColor(Color.WHITE);
		buttonNotification.setBackgroundResource(R.drawable.account_button_small_red);
		buttonAlarm.setTextColor(Color.BLACK);
		buttonAlarm.setBackgroundColor(Color.TRANSPARENT);
		buttonWarning.setTextColor(Color.BLACK);
		buttonWarning.setBackgroundColor(Color.TRANSPARENT);
		listNotification.setVisibility(View.VISIBLE); 
		listAlarm.setVisibility(View.GONE);
		listWarning.setVisibility(View.GONE);
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;
				ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
				String account;
				String password = "";
				StringBuffer username = new StringBuffer();
				AccountLoginActivity.ReadLastLogin(username);
				account = username.toString();
				try {
					Cursor c = SQLHelper.GetAccountPassword(db, account);
					Log.i(_TAG_, "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					boolean ismoved = c.moveToNext();
					Log.i(_TAG_,"GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					if(ismoved) {
						if((c.getString(0) != null)&&(c.getString(0).length() != 0)) {
							password = c.getString(0);
						} else password = "";
					}
					c.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				
					int filter = 1;
					// The server filter is 1 when local alarm filtering is on and 0 when it is
					// off. The handler applies FilterNotification only in the first case.
					if(ValtaBexApplication.isFilterAlarm == 0) filter = 0;
					Log.e(_TAG_,"MY_MESSAGE_GET_NOTIFICATION_LIST get " + offset + " " + pageSize + " " + filter);
				int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);	
				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST;
				msg.arg1 = retValue;
				msg.obj = listTmp;
				myHandler.sendMessage(msg);
			}
		});
		workThread.start();
    }
	
	/**
	 * Created in onCreate. The handler calls notifyDataSetChanged on both adapters, so neither may
	 * be null when a reply arrives.
	 */
	NotificatoinItemAdapter2 adapter2 = null;
	NotificatoinItemAdapterWarning adapterWarning = null;
	/**
	 * One listener serves both paged lists and dispatches on the view ID. A new page is requested
	 * only when the last row of a non-empty list is visible, all items have not been fetched, and
	 * no request is in flight. isProgress is what keeps this to one request, since onScroll fires
	 * repeatedly while the bottom stays visible.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		Log.e(_TAG_, "onScroll " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
		switch(view.getId()){
		case R.id.ListView01: 
	        // lastItem is one past the last visible position. Example: first visible 5 and 5
	        // visible rows out of 10 gives 10, which equals the total, so the bottom is showing.
	        final int lastItem = firstVisibleItem + visibleItemCount;
	        // The totalItemCount check keeps an empty list from requesting a page.
	        if(lastItem == totalItemCount && totalItemCount > 0) {
	            if(preLast!=lastItem){  
	                Log.d("Last", "NList Last");  
	                // The request reuses the current offset. The handler advances offset only when
	                // the reply arrives, and isProgress blocks a second request until then.
	                if((allGet == 0)&&(isProgress == false)) {
	            		isProgress = true;
	            		setUIToWait(true);
			    		Thread workThread = new Thread(new Runnable() {
			    			@Override
			    			public void run() {
			    				Message msg = new Message();
							requestSeq ++;
			    				msg.arg2 = requestSeq;
			    				ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
								String account;
								String password = "";
								StringBuffer username = new StringBuffer();
								AccountLoginActivity.ReadLastLogin(username);
								account = username.toString();
								try {
									Cursor c = SQLHelper.GetAccountPassword(db, account);
									Log.i(_TAG_, "GetAccountPassword c getColumnCount:" + c.getColumnCount());
									boolean ismoved = c.moveToNext();
									Log.i(_TAG_,"GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
									if(ismoved) {
										if((c.getString(0) != null)&&(c.getString(0).length() != 0)) {
											password = c.getString(0);
										} else password = "";
									}
									c.close();
								}catch(Exception ex) {
									ex.printStackTrace();
								}
								ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
								
									int filter = 1;
									if(ValtaBexApplication.isFilterAlarm == 0) filter = 0;
								int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);	
			    				// Uses the _ADD code, so the reply is appended instead of
			    				// replacing the list.
			    				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD;
			    				msg.arg1 = retValue;
			    				msg.obj = listTmp;
			    				myHandler.sendMessage(msg);
			    			}
			    		});
			    		workThread.start();
	                }
	            }  
	        } 
			break;
		// Same bottom detection and gating for the warning list, using its own paging fields and
		// filter 2.
		case R.id.ListView02: 
	        final int lastItemWarning = firstVisibleItem + visibleItemCount;
	        if(lastItemWarning == totalItemCount && totalItemCount > 0) {
	            if(preLastWarning!=lastItemWarning){  
	                Log.d("Last", "NList Last Warning");  
	                if((allGetWarning == 0)&&(isProgress == false)) {
	            		isProgress = true;
	            		setUIToWait(true);
			    		Thread workThread = new Thread(new Runnable() {
			    			@Override
			    			public void run() {
			    				Message msg = new Message();
							requestSeq ++;
			    				msg.arg2 = requestSeq;
			    				ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
								String account;
								String password = "";
								StringBuffer username = new StringBuffer();
								AccountLoginActivity.ReadLastLogin(username);
								account = username.toString();
								try {
									Cursor c = SQLHelper.GetAccountPassword(db, account);
									Log.i(_TAG_, "GetAccountPassword c getColumnCount:" + c.getColumnCount());
									boolean ismoved = c.moveToNext();
									Log.i(_TAG_,"GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
									if(ismoved) {
										if((c.getString(0) != null)&&(c.getString(0).length() != 0)) {
											password = c.getString(0);
										} else password = "";
									}
									c.close();
								}catch(Exception ex) {
									ex.printStackTrace();
								}
								ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
								
									int filter = 2;
								int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter, listTmp);	
			    				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING;
			    				msg.arg1 = retValue;
			    				msg.obj = listTmp;
			    				myHandler.sendMessage(msg);
			    			}
			    		});
			    		workThread.start();
	                }
	            }  
	        } 
			break;
		// The alarm list comes from the database and is not paged.
		case R.id.listView1: 
			break;
		
		}
	}  
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Ends the activity. onDestroy then stops the refresh loop and closes the database helper.
	 */
	public void OnClickBack(View view) {
		finish();
	}
	
	/**
	 * Row view for the database alarm list in listView1. It shows time, device id, camera name and
	 * an alarm type label with its zone.
	 */
	class NotificatoinItemAdapter extends ArrayAdapter<MyAlarmStruct> {

		public NotificatoinItemAdapter(Context context, int textViewResourceId,
				List<MyAlarmStruct> objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e(_TAG_, "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());

			// Rows are recycled, so every text, icon and visibility below is set on each call.
			// Otherwise a row would show data left over from an earlier item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_notification_item, null);
			}

			TextView viewTime = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView
					.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView
					.findViewById(R.id.textView5);
			
			ImageView imageAlarmWireless = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView
					.findViewById(R.id.imageView2);
			imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
			imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);

			viewTime.setText("");
			viewCamera.setText("");
			viewName.setText("");
			viewType.setText("");
			
			// Reads from the records field, which RefreshList passed to this adapter as its list.
			MyAlarmStruct tmpRecord = records.get(position);
		    Log.e("mqtt", "tmpRecord: " + tmpRecord);
			// alarmTime is in seconds. Example: 1000 becomes 1,000,000 ms.
			Long tmpLong = tmpRecord.alarmTime*1000L;
		    Log.e("mqtt", "tmpLong: " + tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
		    Calendar calendar = Calendar.getInstance();
			// The current year, month and day are read before the calendar is moved to the alarm
			// time, then read again for the alarm. The two sets are compared to choose the format.
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
		    calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
		    Log.e("mqtt", "timestamp: " + timestamp);
		    // Only the "zh_CN" locale gets short formats: "HH:mm" for today, month and day plus
		    // time within the same year, and the full date otherwise. Every other locale uses
		    // "yyyy-MM-dd HH:mm:ss".
		    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String Language = getLocalLanguage();
		    if(Language.equals("zh_CN")) {
			    if(yearNow == yearTmp) {
			    	if((monthNow == monthTmp)&&(dateNow == dateTmp)) {
			    		df=new SimpleDateFormat("HH:mm");
			    	} else {
			    		df=new SimpleDateFormat("MM月dd日 HH:mm");
			    	}
			    } else {
				    df=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			    }
		    } 
		    String str=df.format(timestamp);
			viewTime.setText(str);
			viewCamera.setText(tmpRecord.alarmDevID);
			boolean isSet = false;
			// The in-memory camera list is checked first. The first entry with the same id
			// supplies the name.
			for(int i = 0  ; i < cameraList.size() ; i++) {
				if(cameraList.get(i).id.equals(tmpRecord.alarmDevID) ) {
					viewName.setText(cameraList.get(i).name);
					isSet = true;
					break;
				}
			}
			// The database is queried only when no listed camera matched. Column 0 of its first
			// row is used, and a failing lookup leaves the name empty.
			if(!isSet) {
			 	try {
					Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpRecord.alarmDevID);
			    	if(cursor != null) {
			    		if(cursor.getCount() > 0) {
			    			cursor.moveToFirst();
			    			String cameraName = cursor.getString(0);
			    			if(cameraName != null ) {
			    				viewName.setText(cameraName);
			    			}
			    		}
			    		cursor.close();
			    	}
			    }
			    catch(Exception e) {
			    	e.printStackTrace();
			    }
			}
			// Unread rows have a red time, read rows a gray one. The item click listener sets
			// isRead to 1 and turns the time gray at once.
			if(tmpRecord.isRead == 0) {
				viewTime.setTextColor(Color.RED);
			} else {
				viewTime.setTextColor(Color.GRAY);
			}
			
			// Both icons are hidden first, then exactly one is shown: the motion icon for type 11,
			// the wireless icon for every other type.
			imageAlarmWireless.setVisibility(View.GONE);
			imageAlarmMotion.setVisibility(View.GONE);
			
			String myTmpAlarmType = "" + tmpRecord.alarmType;
			if(myTmpAlarmType.equals("11") ) {
				String alarmDetail_type = "Motion Alarm";
				imageAlarmMotion.setVisibility(View.VISIBLE);
				if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam")) {
					alarmDetail_type = getText(R.string.MotionDetectionAlarm).toString();
				} else {
					alarmDetail_type = getString(R.string.my_picture_change);
				}
				viewType.setText(alarmDetail_type);
			} else {
				// Maps types 0 to 16 to sensor labels. Type 11 never reaches this chain, because
				// the outer branch catches it. Any other value, such as -1, leaves the label
				// empty.
				String sAlarmType = myTmpAlarmType;
				String alarmDetail_type = "";
		    	if(sAlarmType.equals("0")) {
				    alarmDetail_type =  getText(R.string.RCSOSKey).toString();
				}
			    else if(sAlarmType.equals("1")) {
				    alarmDetail_type =  getText(R.string.PIRMotionSensor).toString();
				}
			    else if(sAlarmType.equals("2")) {
					alarmDetail_type = getText(R.string.DoorSensor1).toString();
			    }
				else if(sAlarmType.equals("3")) {
				    alarmDetail_type =  getText(R.string.SmokeDetector).toString();
				}
				else if(sAlarmType.equals("4")) {
			    	alarmDetail_type = getText(R.string.GasDetector).toString();
			    }
				else if(sAlarmType.equals("5")) {
				    alarmDetail_type = getText(R.string.IRPhotoBeamDetector).toString();
				}
				else if(sAlarmType.equals("6")) {
				    alarmDetail_type = getText(R.string.GlassBrokenSensor).toString();
				}
				else if(sAlarmType.equals("7")) {
			    	alarmDetail_type = getText(R.string.WaterSensor).toString();
				}
			    else if(sAlarmType.equals("8")) {
					alarmDetail_type = getText(R.string.PanicButton).toString();
			    }
			    else if(sAlarmType.equals("9")) {
					alarmDetail_type = getText(R.string.SOSMedicalHelp).toString();
			    }
			    else if(sAlarmType.equals("10")) {
				    alarmDetail_type = getText(R.string.HijackAlarm).toString();
				}
			    else if(sAlarmType.equals("11")) {
				    alarmDetail_type = getText(R.string.MotionDetectionAlarm).toString();
				}
			    else if(sAlarmType.equals("12")) {
				    alarmDetail_type = getText(R.string.Water_Detector).toString();
				}
			    else if(sAlarmType.equals("13")) {
				    alarmDetail_type = getText(R.string.Vibration_Detector).toString();
				}
			    else if(sAlarmType.equals("14")) {
				    alarmDetail_type = getText(R.string.CID_Detector).toString();
				}
			    else if(sAlarmType.equals("15")) {
				    alarmDetail_type = getText(R.string.TEMP_Detector).toString();
				}
			    else if(sAlarmType.equals("16")) {
				    alarmDetail_type = getText(R.string.DoorSensor2).toString();
				}
				
				imageAlarmWireless.setVisibility(View.VISIBLE);
				
				viewType.setText(alarmDetail_type);

				int tmpNumProof = 0;
				if(tmpRecord.alarmVideo.length() > 0) {
					tmpNumProof++;
				}
				if(tmpRecord.alarmSnap.length() > 0) {
					tmpNumProof++;
				}
				Log.e("myu","Num of Proof:" + tmpNumProof);
			    String alarmZone =  new String("");
			    // The zone text is built from an int, so it is never empty and this branch always
			    // runs. Example: channel 3 shows "label (3)", which is replaced by "label (name)"
			    // when the database has a name for that device and channel.
			    String sAlarmZone = ""+tmpRecord.alarmChannel;
			    if(sAlarmZone.length() > 0) {
			    	viewType.setText(alarmDetail_type + " ("  + sAlarmZone + ")");
					Cursor cursor = SQLHelper.GetChannelName(db, tmpRecord.alarmDevID, Integer.parseInt(sAlarmZone));
					if(cursor != null) {
						if(cursor.getCount() > 0) {
							cursor.moveToFirst();
							String channelName = cursor.getString(0);
							if(channelName != null ) {
								viewType.setText(alarmDetail_type + " ("  + channelName + ")");
							}
						}
						cursor.close();
					}
			    }
			}
			return convertView;
		}
		
	}
	/**
	 * Row view for server notifications. The envelope code selects which payload fields fill the
	 * three text lines and which icon is shown.
	 */
	class NotificatoinItemAdapter2 extends ArrayAdapter<SystemMessage> {

		public NotificatoinItemAdapter2(Context context, int textViewResourceId,
				List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e(_TAG_, "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_notification_item, null);
			}

			// Reads recordNotifications directly. It is the same list the adapter was built with
			// in onCreate.
			SystemMessage tmpMessage = recordNotifications.get(position);
			
			TextView viewTime = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView
					.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView
					.findViewById(R.id.textView5);
			
			ImageView imageAlarmWireless = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView
					.findViewById(R.id.imageView2);
			// The default message icon is set on every bind, so a recycled row does not keep the
			// alarm or warning icon of an earlier item.
			imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

			String myMessageTop = "";
			String myMessage = "";
			String myMessageBottom = "";
			String Language = getLocalLanguage();
			// Stays 0 when parsing fails or the code matches no branch. Such a row then shows the
			// time at 0 ms, formatted in the device time zone.
			Long tmpTimestamp = 0L;
					try {
						Log.e(_TAG_,"tmpMessage" + tmpMessage.getMsg_content());
						JSONObject j = new JSONObject(tmpMessage.getMsg_content());
						String live_m = j.getString("_msg");
						// Code 1 shows the device id, the device name and a line saying a friend
						// is watching live view, with Chinese text only for "zh_CN".
						if(j.getInt("_msg_code") == 1) {
							Log.e(_TAG_,"_msg_code 1");
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							Log.e(_TAG_,"devID" + devID);
							Log.e(_TAG_,"devName" + devName);
							Log.e(_TAG_,"userID" + userID);
							Log.e(_TAG_,"userName" + userName);
							Log.e(_TAG_,"timestamp" + timestamp);
							myMessageTop = devID;
							myMessage = devName;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "好友 " + userName + " 正在观看现场视频";
							} else {
								myMessageBottom = "Friend " + userName + " is watching live view";
							}
						} else if(j.getInt("_msg_code") == 2) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = devID;
							myMessage = devName;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "设备长时间离线，请检查网络";
							} else {
								myMessageBottom = "Device is not connected to network";
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						} else if(j.getInt("_msg_code") == 3) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							String devOS = jsonObjectMsg.getString("dev_os");
							String ip = jsonObjectMsg.getString("ip");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userID;
							myMessage = userName;
							if(Language.equals("zh_CN")) {
								if(devOS.equals("android")) {
									myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
								} else if(devOS.equals("ios") || devOS.equals("iphone")) {
									myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
								} else {
									myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
								}
							} else {
								myMessageBottom = "login using different phone";
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						} else if(j.getInt("_msg_code") == 4) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							String devOS = jsonObjectMsg.getString("dev_os");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userID;
							myMessage = userName;
							if(Language.equals("zh_CN")) {
								if(devOS.equals("android")) {
									myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
								} else if(devOS.equals("ios") || devOS.equals("iphone")) {
									myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
								} else {
									myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
								}
							} else {
								myMessageBottom = "Account bind to new deivce";
							}
						} else if(j.getInt("_msg_code") == 5) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userIDFrom = jsonObjectMsg.getString("user_id_from");
							String userNameFrom = jsonObjectMsg.getString("user_name_from");
							String userIDTo = jsonObjectMsg.getString("user_id_to");
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userIDFrom;
							myMessage = userNameFrom;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "分享现场" + devName + " 给您，欢迎访问现场";
							} else {
								myMessageBottom = "share " + devName + "to you";
							}
						} else if(j.getInt("_msg_code") == 257) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = devID;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "报警:" + getText(R.string.MotionDetectionAlarm).toString();
							} else {
								myMessageBottom = "Alarm: " + getText(R.string.MotionDetectionAlarm).toString();
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
							imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
						} else if((j.getInt("_msg_code") == 258) || j.getInt("_msg_code") == 260) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String moduleID = jsonObjectMsg.getString("module_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							int assist = jsonObjectMsg.getInt("assist");
							int category = jsonObjectMsg.getInt("category");
							String data = jsonObjectMsg.getString("data");
							String moduleType = "";
							if(category == 1) {
								moduleType = getText(R.string.PIRMotionSensor).toString();
							} else if(category == 2) { 
								if(data.equals("door_opend") ) {
									moduleType = getText(R.string.DoorSensor1).toString();
								} else if(data.equals("door_closed") ) {
									moduleType = getText(R.string.DoorSensor2).toString();
								}
							} else if(category == 3) {
								moduleType = getText(R.string.SmokeDetector).toString();
							}
							myMessageTop = devID;
							String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							while(moduleIDNew.length() < 6) moduleIDNew = "0" + moduleIDNew;
							myMessage = moduleIDNew;
							String cameraNameTmp = "";
					    	Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
					    	if(cursor != null) {
					    		if(cursor.getCount() > 0) {
					    			cursor.moveToFirst();
					    			String cameraName = cursor.getString(0);
					    			if(cameraName != null ) {
					    				cameraNameTmp = cameraName;
					    			}
					    		}
					    		cursor.close();
					    	}
						 	// The hex module id set above is overwritten here, so the middle line
						 	// shows the stored camera name, or nothing when none is stored.
						 	myMessage = cameraNameTmp;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "报警:" + moduleType;
							} else {
								myMessageBottom = "Alarm: " + moduleType;
							}
							// With assist equal to 1, the bottom line becomes the sensor label,
							// then the channel name in parentheses, then the my_assist_alarm
							// string. The channel is looked up by device and the decimal module
							// id.
							if(assist == 1) {
								String channelNameTmp = "";
						    	Cursor cursor2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						    	if(cursor2 != null) {
						    		if(cursor2.getCount() > 0) {
						    			cursor2.moveToFirst();
						    			String channelName = cursor2.getString(0);
						    			if(channelName != null ) {
						    				channelNameTmp = channelName;
						    			}
						    		}
						    		cursor2.close();
						    	}
								myMessageBottom = moduleType + "(" + channelNameTmp + ")" + getString(R.string.my_assist_alarm);
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
							imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
						} else if(j.getInt("_msg_code") == 259) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String moduleID = jsonObjectMsg.getString("module_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							int excode = jsonObjectMsg.getInt("ex_code");
							String exCode = "";
							if(excode == 4097) exCode = getText(R.string.my_low_voltage).toString();
							myMessageTop = devID;
							String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							while(moduleIDNew.length() < 6) moduleIDNew = "0" + moduleIDNew;
							myMessage = moduleIDNew;
							if(Language.equals("zh_CN")) {
								myMessageBottom = exCode;
							} else {
								myMessageBottom = exCode;
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

			Long tmpLong = tmpTimestamp;
		    Log.e("mqtt", "tmpLong: " + tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
		    Calendar calendar = Calendar.getInstance();
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
		    calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
		    Log.e("mqtt", "timestamp: " + timestamp);
		    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    if(Language.equals("zh_CN")) {
			    if(yearNow == yearTmp) {
			    	if((monthNow == monthTmp)&&(dateNow == dateTmp)) {
			    		df=new SimpleDateFormat("HH:mm");
			    	} else {
			    		df=new SimpleDateFormat("MM月dd日 HH:mm");
			    	}
			    } else {
				    df=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			    }
		    } 
		    String str=df.format(timestamp);
			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);
			viewTime.setText(str);
			return convertView;
		}
		
	}
	/**
	 * Row view for the warning list. It matches the notification row except in two places: code
	 * 257 rows open the detail screen when tapped, and code 259 shows a channel name.
	 */
	class NotificatoinItemAdapterWarning extends ArrayAdapter<SystemMessage> {

		public NotificatoinItemAdapterWarning(Context context, int textViewResourceId,
				List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e(_TAG_, "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_notification_item, null);
			}

			// Set only by code 257. It decides below whether the row gets a click listener.
			int isAlarmDetail = 0;
			String alarmDetail_cameraID = "";
			String alarmDetail_cameraGroup = "";
			String alarmDetail_type = "";
			String alarmDetail_time = "";
			SystemMessage tmpMessage = recordWarnings.get(position);
			
			TextView viewTime = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView
					.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView
					.findViewById(R.id.textView5);
			
			ImageView imageAlarmWireless = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView
					.findViewById(R.id.imageView2);
			imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

			String myMessageTop = "";
			String myMessage = "";
			String myMessageBottom = "";
			String Language = getLocalLanguage();
			Long tmpTimestamp = 0L;
					try {
						Log.e(_TAG_,"tmpMessage" + tmpMessage.getMsg_content());
						JSONObject j = new JSONObject(tmpMessage.getMsg_content());
						String live_m = j.getString("_msg");
						if(j.getInt("_msg_code") == 1) {
							Log.e(_TAG_,"_msg_code 1");
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							Log.e(_TAG_,"devID" + devID);
							Log.e(_TAG_,"devName" + devName);
							Log.e(_TAG_,"userID" + userID);
							Log.e(_TAG_,"userName" + userName);
							Log.e(_TAG_,"timestamp" + timestamp);
							myMessageTop = devID;
							myMessage = devName;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "好友 " + userName + " 正在观看现场视频";
							} else {
								myMessageBottom = "Friend " + userName + " is watching live view";
							}
						} else if(j.getInt("_msg_code") == 2) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = devID;
							myMessage = devName;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "设备长时间离线，请检查网络";
							} else {
								myMessageBottom = "Device is not connected to network";
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						} else if(j.getInt("_msg_code") == 3) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							String devOS = jsonObjectMsg.getString("dev_os");
							String ip = jsonObjectMsg.getString("ip");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userID;
							myMessage = userName;
							if(Language.equals("zh_CN")) {
								if(devOS.equals("android")) {
									myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
								} else if(devOS.equals("ios") || devOS.equals("iphone")) {
									myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
								} else {
									myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
								}
							} else {
								myMessageBottom = "login using different phone";
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						} else if(j.getInt("_msg_code") == 4) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userID = jsonObjectMsg.getString("user_id");
							String userName = jsonObjectMsg.getString("user_name");
							String devOS = jsonObjectMsg.getString("dev_os");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userID;
							myMessage = userName;
							if(Language.equals("zh_CN")) {
								if(devOS.equals("android")) {
									myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
								} else if(devOS.equals("ios") || devOS.equals("iphone")) {
									myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
								} else {
									myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
								}
							} else {
								myMessageBottom = "Account bind to new deivce";
							}
						} else if(j.getInt("_msg_code") == 5) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String userIDFrom = jsonObjectMsg.getString("user_id_from");
							String userNameFrom = jsonObjectMsg.getString("user_name_from");
							String userIDTo = jsonObjectMsg.getString("user_id_to");
							String devID = jsonObjectMsg.getString("dev_id");
							String devName = jsonObjectMsg.getString("dev_name");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							myMessageTop = userIDFrom;
							myMessage = userNameFrom;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "分享现场" + devName + " 给您，欢迎访问现场";
							} else {
								myMessageBottom = "share " + devName + "to you";
							}
						} else if(j.getInt("_msg_code") == 257) {
							isAlarmDetail = 1;
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							alarmDetail_cameraGroup = "";
							alarmDetail_cameraID = devID;
							// The detail screen receives type "11" and the time as seconds text.
							// The same type value is shown as motion detection in the database
							// alarm rows.
							alarmDetail_type = "11";
							alarmDetail_time = "" + timestamp;
							myMessageTop = devID;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "报警:" + getText(R.string.MotionDetectionAlarm).toString();
							} else {
								myMessageBottom = "Alarm: " + getText(R.string.MotionDetectionAlarm).toString();
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
							imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
						} else if((j.getInt("_msg_code") == 258) || j.getInt("_msg_code") == 260) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String moduleID = jsonObjectMsg.getString("module_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							int assist = jsonObjectMsg.getInt("assist");
							int category = jsonObjectMsg.getInt("category");
							String data = jsonObjectMsg.getString("data");
							String moduleType = "";
							if(category == 1) {
								moduleType = getText(R.string.PIRMotionSensor).toString();
							} else if(category == 2) { 
								if(data.equals("door_opend") ) {
									moduleType = getText(R.string.DoorSensor1).toString();
								} else if(data.equals("door_closed") ) {
									moduleType = getText(R.string.DoorSensor2).toString();
								}
							} else if(category == 3) {
								moduleType = getText(R.string.SmokeDetector).toString();
							}
							myMessageTop = devID;
							String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							while(moduleIDNew.length() < 6) moduleIDNew = "0" + moduleIDNew;
							myMessage = moduleIDNew;
							String cameraNameTmp = "";
					    	Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
					    	if(cursor != null) {
					    		if(cursor.getCount() > 0) {
					    			cursor.moveToFirst();
					    			String cameraName = cursor.getString(0);
					    			if(cameraName != null ) {
					    				cameraNameTmp = cameraName;
					    			}
					    		}
					    		cursor.close();
					    	}
						 	myMessage = cameraNameTmp;
							if(Language.equals("zh_CN")) {
								myMessageBottom = "报警:" + moduleType;
							} else {
								myMessageBottom = "Alarm: " + moduleType;
							}
							if(assist == 1) {
								String channelNameTmp = "";
						    	Cursor cursor2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						    	if(cursor2 != null) {
						    		if(cursor2.getCount() > 0) {
						    			cursor2.moveToFirst();
						    			String channelName = cursor2.getString(0);
						    			if(channelName != null ) {
						    				channelNameTmp = channelName;
						    			}
						    		}
						    		cursor2.close();
						    	}
								myMessageBottom = moduleType + "(" + channelNameTmp + ")" + getString(R.string.my_assist_alarm);
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
							imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
						} else if(j.getInt("_msg_code") == 259) {
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							String devID = jsonObjectMsg.getString("dev_id");
							String moduleID = jsonObjectMsg.getString("module_id");
							Long timestamp = jsonObjectMsg.getLong("timestamp");
							tmpTimestamp = timestamp*1000;
							int excode = jsonObjectMsg.getInt("ex_code");
							String exCode = "";
							if(excode == 4097) exCode = getText(R.string.my_low_voltage).toString();
							myMessageTop = devID;
							String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							while(moduleIDNew.length() < 6) moduleIDNew = "0" + moduleIDNew;
							myMessage = moduleIDNew;
							// Unlike the notification row, code 259 here replaces the hex module
							// id with the channel name from the database, which is empty when none
							// is stored.
							String channelNameTmp = "";
					    	Cursor cursor = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
					    	if(cursor != null) {
					    		if(cursor.getCount() > 0) {
					    			cursor.moveToFirst();
					    			String channelName = cursor.getString(0);
					    			if(channelName != null ) {
					    				channelNameTmp = channelName;
					    			}
					    		}
					    		cursor.close();
					    	}
							myMessage = channelNameTmp;
							if(Language.equals("zh_CN")) {
								myMessageBottom = exCode;
							} else {
								myMessageBottom = exCode;
							}
							imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
							imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

			Long tmpLong = tmpTimestamp;
		    Log.e("mqtt", "tmpLong: " + tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
		    Calendar calendar = Calendar.getInstance();
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
		    calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
		    Log.e("mqtt", "timestamp: " + timestamp);
		    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    if(Language.equals("zh_CN")) {
			    if(yearNow == yearTmp) {
			    	if((monthNow == monthTmp)&&(dateNow == dateTmp)) {
			    		df=new SimpleDateFormat("HH:mm");
			    	} else {
			    		df=new SimpleDateFormat("MM月dd日 HH:mm");
			    	}
			    } else {
				    df=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			    }
		    } 
		    String str=df.format(timestamp);
			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);
			viewTime.setText(str);
			// Recycled rows may carry a listener from an earlier code 257 item, so it is cleared
			// on every bind and set again only when needed.
			convertView.setOnClickListener(null);
			if(isAlarmDetail == 1) {
				final String alarmDetail_cameraID_F = alarmDetail_cameraID;
				final String alarmDetail_cameraGroup_F = alarmDetail_cameraGroup;
				final String alarmDetail_type_F = alarmDetail_type;
				final String alarmDetail_time_F = alarmDetail_time;
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.e("myu", "On Click Warning");
			        	{
			        			// Unlike the database alarm click, the detail screen gets no
			        			// proofs, an empty zone and flag -1, and is started without
			        			// FLAG_ACTIVITY_NEW_TASK.
			        			NotificationDetailActivity.sDetailAll = "";
			        			NotificationDetailActivity.sGroupName = new String(alarmDetail_cameraGroup_F);
			        			NotificationDetailActivity.sCameraID = new String(alarmDetail_cameraID_F);
			        			NotificationDetailActivity.sAlarmTime = new String(alarmDetail_time_F);
			        			NotificationDetailActivity.sAlarmType = new String(alarmDetail_type_F);
			        			NotificationDetailActivity.sCloudStorageFlag = "-1";
			        			NotificationDetailActivity.sProofType.clear();
			        			NotificationDetailActivity.sProofName.clear();
			        			NotificationDetailActivity.sAlarmZone = "";
		        		        Intent intent = new Intent();
		        		        intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
		        		        startActivity(intent);
			        	}
					}});
			}
			return convertView;
		}
		
	}
	
	/**
	 * Returns Locale.toString of the default locale, for example "zh_CN" or "en_US". Callers
	 * compare it with "zh_CN" exactly, so other Chinese locales such as "zh_TW" get the
	 * non-Chinese texts and formats.
	 */
	public String getLocalLanguage() {
		Locale mLocale = Locale.getDefault();
		Log.i("", "xxDev-----------mLocale.toString():---" + mLocale.toString());
		return mLocale.toString();
		
	}
	
    /**
     * Reloads every alarm record from the database into a new list. The list is rebuilt only when
     * force is nonzero or the count differs from lastSize. Example: 12 rows after 12 last time
     * with force 0 keeps the current adapter, while 13 rows, or force 1, rebuilds it. It is
     * synchronized on the activity, but every call shown runs on the main thread.
     */
    synchronized private void RefreshList(int force){
    	Log.e("myu","NotificationActivity RefreshList");
    	ArrayList<MyAlarmStruct> records_re  = new ArrayList<MyAlarmStruct>();
    	AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
		recordManager.GetRecord(SQLHelper, db, records_re);
		// Only the count is compared, so a change that keeps the same number of rows shows up only
		// after a forced rebuild.
		if((force != 0)||(lastSize != records_re.size())) {
			records = new ArrayList<MyAlarmStruct>();  //used for get sql database
			int i = 0;
			for(i = 0 ; i < records_re.size() ; i++) {
				records.add(records_re.get(i));
			}
			lastSize = records.size();
			// A new adapter and a new click listener are attached on every rebuild. Both read the
			// records field assigned just above.
			NotificatoinItemAdapter adapter = new NotificatoinItemAdapter(this,
					R.layout.notification_list_item, records);
			ListView listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int index, long id) {
	                Log.e("myu","onItemClick: " + index + " " + id);
					try {
						TextView tmpV = (TextView)v.findViewById(R.id.textView2);
						// The time is grayed on the tapped row and isRead is set in memory, so the
						// row looks read without reloading the list. The database row is updated
						// by its ID.
						tmpV.setTextColor(Color.GRAY);
						MyAlarmStruct tmpTextAll = records.get(index); 
						records.get(index).isRead = 1;
				    	AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
				    	recordManager.UpdateRecord(SQLHelper, db,tmpTextAll.ID);
							NotificationDetailActivity.sDetailAll = "";
							NotificationDetailActivity.sGroupName = "";
							NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
							NotificationDetailActivity.sAlarmTime = "" + tmpTextAll.alarmTime;
							NotificationDetailActivity.sAlarmType = "" + tmpTextAll.alarmType;
							NotificationDetailActivity.sCloudStorageFlag = "-1";
							NotificationDetailActivity.sProofType.clear();
							NotificationDetailActivity.sProofName.clear();
							// The record's cloud flag replaces the -1 set two lines earlier.
							NotificationDetailActivity.sCloudStorageFlag = "" + tmpTextAll.cloudFlag;
							NotificationDetailActivity.sProofType.clear();
							NotificationDetailActivity.sProofName.clear();
							// Proof type "0" marks the video and "1" the snapshot. Each is added
							// only when its name is non-empty, so there are zero to two proofs,
							// video first.
							if(tmpTextAll.alarmVideo.length() > 0) {
								NotificationDetailActivity.sProofType.add("0");
								NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
							}
							if(tmpTextAll.alarmSnap.length() > 0) {
								NotificationDetailActivity.sProofType.add("1");
								NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
							}
							// The channel number becomes the zone text, for example 3 gives "3".
							NotificationDetailActivity.sAlarmZone =  new String(""+tmpTextAll.alarmChannel);
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
					} catch (Exception e) { 
						e.printStackTrace(); 
						System.out.println("mqtt, cannot get the selected index");
					} 				
				}
			});
		}
    }
}
