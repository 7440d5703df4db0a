/*
 * Receives HMS push messages and token callbacks, and turns each message payload into a Linphone
 * wake-up, a camera or sensor alarm notification, or a doorbell call notification.
 * onMessageReceived passes the payload text to onPushMsgN. That method keeps the screen awake for
 * 10 s and asks the main looper to restart PushMessageService2 if it is not running, then handles
 * the message in two phases. The first phase reads the JSON "_msg_code". Alarm codes are written
 * to a local database, and their notification is handed to the notifyDelay thread through the
 * static notificationLast and isNotificationThread fields under mutexNotification; that thread
 * raises the ring volume before posting it. Messages that are neither a wake-up nor an alarm fall
 * through to the second phase, which de-duplicates doorbell events by event time and code, drives
 * the ring state, and posts notification id 1, which a handler timer cancels once 60 s pass with
 * no newer one.
 */
package my.fun.cam.liveview_0;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.androidalarmtarget_account.NotificationActivity;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import my.fun.cam.liveview_0.linphone.LinphoneContext;
import my.fun.cam.liveview_0.linphone.LinphoneManager;

import org.json.JSONObject;
import org.linphone.core.Core;

/**
 * Extends HmsMessageService, so the push library calls onNewToken, onMessageReceived,
 * onMessageSent, onSendError and onTokenError on it. The fields notificationCount and handler
 * belong to one service object. The alarm hand-off state is static and shared by every instance.
 */
public class HuaweiPushReceiver extends HmsMessageService {

    /**
     * Tag for the android.util.Log calls in the HMS callbacks. Most other output goes through
     * ValtaBexApplication.MyLog or MyLogS with their own tags.
     */
    private static final String TAG = "PushDemoLog";
    /**
     * Action of the broadcasts sent from onMessageSent and onSendError. Each broadcast carries the
     * extras "method" and "msg", so a receiver registered for this action can tell which callback
     * fired.
     */
    private static final String CODELABS_ACTION = "com.huawei.codelabpush.action";
    /**
     * Guards notificationLast and isNotificationThread. All three are static, so they
     * are shared by every instance.
     */
    private static Object mutexNotification = new Object();

    /**
     * True from the moment onPushMsgN starts notifyDelay until that thread has posted the
     * notification. An alarm that reaches the check in onPushMsgN while this is true is neither
     * posted nor queued.
     */
    private static boolean isNotificationThread = false;
    /**
     * The alarm notification waiting to be posted by notifyDelay. It is written in onPushMsgN and
     * read and cleared in notifyDelay, always inside synchronized (mutexNotification).
     */
    private static Notification notificationLast = null;

    /**
     * Scans the running-service list from ActivityManager and compares each entry's class name
     * with the argument by exact string equality. It returns false when the list is empty or
     * nothing matches. Integer.MAX_VALUE means the list is not capped.
     */
    public boolean isServiceRunning(String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // The argument must be the fully qualified name, as Class.getName() gives it. A simple
            // name such as "PushMessageService2" would never match.
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Posted to the main looper near the start of every onPushMsgN call. It starts
     * PushMessageService2 only when isServiceRunning reports it absent, so repeated pushes do not
     * issue repeated start requests for a running service.
     */
    private Runnable mStartOurPushService = new Runnable() {
        @Override
        public void run() {
            // An exception from the service check or from startService is logged and swallowed
            // here, so a failed restart does not stop the push being handled.
            try {
                boolean isRunning = isServiceRunning(PushMessageService2.class.getName());
                if (!isRunning) {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver mStartOurPushService restart");
                    // The Intent is built with the application context but sent through this
                    // service's own startService.
                    Intent serviceIntent = new Intent(ValtaBexApplication.mContext, PushMessageService2.class);
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver mStartOurPushService a e" + android.util.Log.getStackTraceString(e));
            }
        }//run()
    };//mStartOurPushService

    /**
     * Posted to the main looper only for the VoIP wake-up message (code 769). It either creates
     * and starts the Linphone context or, when one is ready, nudges the existing core to register
     * again.
     */
    private Runnable mPushReceivedRunnable = new Runnable() {
        @Override
        public void run() {
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver start LinphoneService Toast");
            if (!LinphoneContext.isReady()) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver start LinphoneService");
                Log.i("FirebaseMessaging", "[Push Notification] Starting context");
                // When no context is ready, a new one is constructed for the application context
                // and then started through LinphoneContext.instance().
                new LinphoneContext(getApplicationContext());
                LinphoneContext.instance().start(true);
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver start LinphoneService already");
                org.linphone.core.tools.Log.i("[Push Notification] Notifying Core");
                // Both the manager and its core are checked for null, so a partly started Linphone
                // stack is passed over without error and without a registration refresh.
                if (LinphoneManager.getInstance() != null) {
                    Core core = LinphoneManager.getCore();

                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver start LinphoneService already a");
                    if (core != null) {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver start LinphoneService already b");
                        // Uses two Linphone Core calls: ensureRegistered asks the core to be
                        // registered, and refreshRegisters then forces the registrations to be
                        // sent again, so the server learns the device is reachable after the push.
                        core.ensureRegistered();
                        core.refreshRegisters();
                    }
                }
            }
        }
    };


    /**
     * Runs on its own thread, started only from onPushMsgN after notificationLast is set and
     * isNotificationThread is true. It waits 2.5 s, raises the ringer and posts the saved
     * alarm notification. It then restores the ringer mode and ring volume captured at the start.
     */
    Runnable notifyDelay = new Runnable(){
        public void run() {
            try {
                // The 2.5 s wait happens before the lock is taken. An interruption is only logged,
                // and the notification is still posted afterwards.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog", "myu", "exception8", e);
            }

            NotificationManager mNotificationManager = null;
            mNotificationManager = (NotificationManager)ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The lock is held for the whole raise-post-restore sequence, including the sleep of
            // up to 60 s below. An onPushMsgN call that reaches its own synchronized block in that
            // time waits here rather than dropping its alarm.
            synchronized (mutexNotification) {
                AudioManager audioManager = (AudioManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(ValtaBexApplication.mContext.AUDIO_SERVICE);
                // The current ring volume and ringer mode are captured before anything changes,
                // because the restore step after the sleep writes exactly these two values back.
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                int currentMode = audioManager.getRingerMode();
                ValtaBexApplication.MyLogS("mlog", "myu", "h currentMode before " + currentMode + "XXX" + currentVolume);

                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                // setRingerMode can throw SecurityException when leaving silent or Do Not Disturb
                // without notification-policy access. The exception is logged, and the
                // notification is still posted at whatever volume the device is at.
                try {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // FLAG_REMOVE_SOUND_AND_VIBRATE stops the volume change itself from making the
                    // usual feedback sound or vibration.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + android.util.Log.getStackTraceString(e));
                }

                // XOR flips the DEFAULT_SOUND bit. onPushMsgN already flipped it once on the same
                // object, so after this second flip the bit is back to the value the notification
                // was built with. Sound choice 2 below then forces it on with OR.
                notificationLast.defaults ^= Notification.DEFAULT_SOUND;
                ValtaBexApplication.mContext.getApplicationContext().getPackageName();

                // The alarm sound setting picks the sound. 0 gives the raw resource alarm3, 1
                // gives alarm1, and 2 gives the system default notification sound through the
                // defaults bit. Any other value leaves the sound as built. The setting is read
                // again for each comparison.
                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 0) {
                    String tmpLink = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/" + R.raw.alarm3;
                    notificationLast.sound = Uri.parse(tmpLink);
                    notificationLast.priority=Notification.PRIORITY_MAX;
                    notificationLast.category = NotificationCompat.CATEGORY_CALL;
                    // Read permission is granted to com.android.systemui because the system UI
                    // plays the notification sound and must be able to open this app's resource
                    // URI.
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 6");
                } else {
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 1) {
                        String tmpLink = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() +  "/" + R.raw.alarm1;
                        notificationLast.sound = Uri.parse(tmpLink);
                        notificationLast.priority=Notification.PRIORITY_MAX;
                        notificationLast.category = NotificationCompat.CATEGORY_CALL;

                        ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 7");


                    } else {
                        if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 2) {
                            // OR sets the bit whatever the earlier XOR flips left, so choice 2
                            // always plays the default sound.
                            notificationLast.defaults |= Notification.DEFAULT_SOUND;
                            notificationLast.priority=Notification.PRIORITY_MAX;
                            notificationLast.category = NotificationCompat.CATEGORY_CALL;

                            // This URI is used only for the permission grant and the log line. The
                            // sound itself comes from the DEFAULT_SOUND bit set above.
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", alarmSound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 7a " + alarmSound.toString());
                        }
                    }
                }
                ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver push: SystemParameterUtil.getAlarmSound(getApplicationContext()" + SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()));

                SecureRandom rnd = new SecureRandom();
                // nextInt(999999) returns 0 to 999998, so the id lies in 10 to 1000008. Successive
                // alarms therefore get fresh ids and do not replace each other, and they never use
                // id 1, which the doorbell path posts under.
                int notifyrand = rnd.nextInt(999999) + 10;

                try {
                    // A failure to post is logged, and the shared state below is still cleared, so
                    // the next alarm can start its own thread.
                    mNotificationManager.notify(notifyrand, notificationLast);
                } catch (Exception e) {
                    ValtaBexApplication.MyLogS("mlog", "myu",  "notify exception " + android.util.Log.getStackTraceString(e));
                }
                // Both fields are cleared before the long sleep, but the lock is still held. An
                // alarm arriving during the sleep blocks on mutexNotification, then sees
                // isNotificationThread false and starts a new thread.
                notificationLast = null;
                isNotificationThread = false;

                try {
                    // The raised ringer is kept for 60 000 ms when sound choice 0 is set and for
                    // 3000 ms otherwise. Only after that is the captured mode and volume written
                    // back.
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                        Thread.sleep(60000);
                    } else {
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver exception9", e);
                }

                try {
                    // The ringer mode is restored before the volume, mirroring the order in which
                    // they were raised. A failure is logged in the same way as when raising.
                    audioManager.setRingerMode(currentMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + android.util.Log.getStackTraceString(e));
                }

                // Logs the values read back after the restore, so the log shows whether the device
                // actually returned to its earlier mode and volume.
                ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver currentMode after " + audioManager.getRingerMode() + "XXX" + audioManager.getStreamVolume(AudioManager.STREAM_RING));

            }
        }
    };

    /**
     * Puts the given RemoteViews in as the expanded (big) view and raises the notification to
     * maximum priority with the call category. Any exception is logged and the notification is
     * left as it was. In this class it is called from onPushMsgN with the same views used as the
     * collapsed content.
     */
    public void SetBigView(Notification notification, RemoteViews views) {
        try
        {
            notification.bigContentView = views;
            notification.priority=Notification.PRIORITY_MAX;
            notification.category = NotificationCompat.CATEGORY_CALL;
        } catch (Exception exBup) {
            ValtaBexApplication.MyLogS("mlog", "myu", "exception3", exBup);
        }

    }//SetBigView

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNewToken(String tokenHuawai) {
        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onNewToken " + tokenHuawai);
        Log.i(TAG, "received refresh token:" + tokenHuawai);

        if (!TextUtils.isEmpty(tokenHuawai)) {
            refreshedTokenToServer(tokenHuawai);
            ValtaBexApplication.tokenHuawai = tokenHuawai;
            SystemParameterUtil.setHuaweiToken(ValtaBexApplication.mContext, tokenHuawai);
        }
    }
    /**
     * Writes the token to the log and does nothing else.
     */
    private void refreshedTokenToServer(String token){
        Log.i(TAG, "sending token to server. token:" + token);
    }

    /**
     * Returns true on every path, including the VoIP early return, both exception handlers and
     * each second-phase exit. The result only tells the caller the message was taken, never
     * whether anything was shown. The context argument is used for system services, while most
     * other work uses ValtaBexApplication.mContext.
     */
    public boolean onPushMsgN(Context context, byte[] msg) {
        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsgx ");
        // set once the message is handled as a camera alarm (258 / 260)
        boolean ret = false;
        try {
            PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP with SCREEN_BRIGHT_WAKE_LOCK turns the screen on when the lock
            // is taken. The lock is acquired without a timeout and released by the runnable posted
            // below.
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveview_0_");
            wakeLock.acquire();

            // Uses the instance field handler, declared after this method. Field initialisers run
            // when the service object is constructed, so it is already set here. The release runs
            // 10 000 ms later on that handler's looper.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg wakeLock.release");
                    wakeLock.release();
                }
            }, 10000);

            try{
                //mStartOurPushService
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(mStartOurPushService);
            } catch (Exception xa) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver mStartOurPushService e" + android.util.Log.getStackTraceString(xa));
            }

            // The bytes are decoded as UTF-8 text. The result is the raw JSON string that later
            // checks search by substring and that the JSON parser reads below.
            String msgBase64 = new String(msg, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg 消息内容为:" + msgBase64);
            int isVoipWakeUp = 0;
            // A plain substring test on the raw text, done before any JSON parsing. It matches
            // only this exact spelling with no space after the colon. A payload written as
            // "_msg_code": 769 would not be treated as a wake-up.
            if (msgBase64.contains("\"_msg_code\":769")) {
                // The static flag isHuaweiActivateCall is set so other code can see that a push
                // started this call activation.
                ValtaBexApplication.isHuaweiActivateCall = 1;
                isVoipWakeUp = 1;
            }

            if (isVoipWakeUp == 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg isVoipWakeUp 消息内容为:" + msgBase64);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(mPushReceivedRunnable);
                // A wake-up message stops here. It writes no database record and posts no
                // notification; Linphone handles the call once it is registered.
                return true;
            }


            NotificationManager mgr = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = null;
            String idNotify1 = "";
            String idNotify2 = "";
            String idNotify3 = "";

            // From API 26 a notification must name a channel. The channel id follows the sound
            // choice: 0 uses channel_7 with alarm3, 1 uses channel_8 with alarm1, 2 uses channel_9
            // with the default sound, and anything else uses channel_7 with the doorbell resource.
            // A channel keeps its sound once created, so separate ids let each sound choice have
            // its own sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String strChannelID = "channel_7";

                NotificationManager mNotificationManager = null;
                mNotificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                String tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.doorbell;
                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                    tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.alarm3;
                    strChannelID = "channel_7";
                } else {
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                        tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.alarm1;
                        strChannelID = "channel_8";
                    } else {
                        if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            tmpLink = alarmSound.toString();
                            strChannelID = "channel_9";
                        }
                    }
                }

                // A failed grant is swallowed, and the channel is still created with the URI.
                try {
                    grantUriPermission("com.android.systemui", Uri.parse(tmpLink), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception exGrant) {

                }
                ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission HU");

                CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(strChannelID, name, importance);
                mChannel.setDescription(name.toString());
                mChannel.setSound(Uri.parse(tmpLink), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(true);
                // Vibration pattern durations in milliseconds, starting with an off period: wait
                // 100, vibrate 200, wait 300, and so on through the nine values.
                long[] LongArray = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                mChannel.setVibrationPattern(LongArray);
                mChannel.setBypassDnd(true);

                // Creating a channel whose id already exists does not replace its sound or
                // vibration. Only the name and description are updated.
                mNotificationManager.createNotificationChannel(mChannel);
                // The built notification carries only the time and icon. Sound flags, intents,
                // views, priority and category are filled in directly on the object below.
                notification = new Notification.Builder(ValtaBexApplication.mContext, strChannelID)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon72)
                        .build();
            } else {
                // Below API 26 the older Notification constructor is used, with the icon, an empty
                // ticker text and the current time.
                notification = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
            }

            // 声音
            notification.defaults ^= Notification.DEFAULT_SOUND;
            // 自动消失
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 彩色灯
            notification.ledARGB = 0xffff00ff;
            // The content intent opens NotificationActivity with NewSystemMessage "1". With
            // request code 0, no action and FLAG_UPDATE_CURRENT, every message reuses one
            // PendingIntent and the latest extras replace the earlier ones.
            Intent i = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("NewSystemMessage" , "1");
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            ValtaBexApplication.MyLogS("mlog", "mqtt", "HuaweiPushReceiver xxx contentIntent:" + contentIntent);

            notification.contentIntent = contentIntent;

            notification.priority = Notification.PRIORITY_MAX;
            notification.category = NotificationCompat.CATEGORY_CALL;

            // Defaults for messages that are not alarms. They keep "other", empty texts and the
            // left_3 icon, because only the alarm branch below overwrites them.
            String categoryString = "other";
            String datax = "";
            RemoteViews views = null;

            int assistM = 0;
            String dataM;
            Long tmpLong = 0L;

            int isFullScreenIntent = 0;
            int isVideoShow = 0;
            int isShow = 0;
            int iconID = R.drawable.account_notification_left_3;
            String notificationActivityActionTmp = "";

            // Locale.toString gives language and country joined by an underscore, such as "zh_CN"
            // or "en_US". The description and time format below test it with contains("zh_CN").
            String localLanguage = getLocalLanguage();

            // Text that is not JSON makes the constructor throw. The catch at the end of this
            // phase logs it with ret still false, and control moves to the second phase.
            JSONObject json = new JSONObject(msgBase64);

            // getJSONObject throws when "_msg" is missing. The same throw happens at the next line
            // when "timestamp" is missing, so such messages also fall through to the second phase.
            JSONObject body = json.getJSONObject("_msg");

            // In this phase the timestamp is in seconds and is scaled to milliseconds. For
            // example, 1000 becomes 1 000 000 ms, in the same unit as the device clock read next.
            Long eventTimestamp = Long.valueOf(body.getLong("timestamp")) * 1000;
            Long nowTimestamp = Calendar.getInstance().getTime().getTime();

            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver timestamp alarm and now system : " + eventTimestamp + " " + nowTimestamp);

            // 300 000 ms is five minutes. A late event is only logged, and processing continues
            // below in either case.
            if (nowTimestamp > eventTimestamp + 300000)
            {
                ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver timestamp alarm system skip alarm > 300s");
            }

            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver onPushMsg _msg_code" + json.getInt("_msg_code"));
            // Code 261 stores the "device_id" field through setStopMedia. Note that the key here
            // is "device_id", while alarms read "dev_id". Any failure is swallowed, and ret stays
            // false, so the message also goes through the second phase.
            if (json.getInt("_msg_code") == 261) {
                ValtaBexApplication.MyLog("mlog", "myu", "Received Stop media message3");
                try {
                    String strDevID = "";
                    long Timestamp = 0;
                    strDevID = body.getString("device_id");
                    Timestamp = body.getLong("timestamp");
                    ValtaBexApplication.MyLog("mlog", "myu", "Received Stop media message3a " + strDevID + " " + Timestamp);
                    SystemParameterUtil.setStopMedia(ValtaBexApplication.mContext, strDevID);
                } catch (Exception eStopMedia) {

                }
            }

            // Codes 258 and 260 are treated as camera or sensor alarms. ret is set first, so even
            // an exception later in this block ends the call at the ret check and skips the second
            // phase.
            if (json.getInt("_msg_code") == 258 || json.getInt("_msg_code") == 260) {
                ret = true;

                // The helper opens database "db" at schema version 22. It is closed at the end of
                // this block.
                dbHelper mHelper = new dbHelper(context.getApplicationContext(), "db", null, 22);
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // Stores "0" as the last alarm type before any field is read, so this write
                // happens even if a field read below throws.
                SystemParameterUtil.setLastAlarmType(context.getApplicationContext(), "0");
                String devid = body.getString("dev_id");
                String moduleId = body.getString("module_id");
                // Alarm time in seconds as the device sent it. It is stored in the record and used
                // as the duplicate key. tmpLong holds the millisecond copy used for display.
                Long tMiliiseconds = body.getLong("timestamp");

                // When assist is 1, the alarm is shown even if its record already exists, and a
                // suffix is added to the description (see the assistM check further down).
                int iAssist = body.getInt("assist");
                assistM = iAssist;
                String strChannel = body.getString("channel");
                tmpLong = tMiliiseconds * 1000;
                // The channel string and module id are saved per device through
                // SystemParameterUtil.setChannelSensorID.
                SystemParameterUtil.setChannelSensorID(context.getApplicationContext(), devid, strChannel, moduleId);
                // The category picks the label and stored alarm type below. It is itself rewritten
                // for categories 10 and 11 (to 33 and 34) before being stored as the record's
                // category.
                Integer x = body.getInt("category");
                datax = body.getString("data");
                dataM = datax;

                String alarmFile = body.getString("alarm_file");
                // With proof 0 the alarm file name is dropped, so no clip or snapshot is attached
                // to this record.
                int proof = body.getInt("proof");
                if (proof == 0) {
                    alarmFile = "";
                }

                // The same "channel" field is read again, now as an int. getInt in org.json also
                // accepts a numeric string, and this value is used for the duplicate check and the
                // record.
                int channel = body.getInt("channel");
                String shotFile = "";
                long alarmTimeMs = tMiliiseconds;
                // fileType stays 99 when a clip name exists and becomes -1 when there is none.
                int fileType = 99;

                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver push message service gateway alarmTime " + alarmTimeMs);

                if (alarmFile.length() > 0)
                {
                    // The snapshot name is the clip name with .avi replaced by .jpg, so "a1.avi"
                    // gives "a1.jpg". A name without .avi is copied unchanged.
                    shotFile = alarmFile.replace(".avi", ".jpg");
                } else {
                    fileType = -1;
                    alarmFile = "";
                }

                // Remains -1 when no branch below matches, including categories 2 or 22 with data
                // other than door_opend or door_closed.
                int finalAlarmType = -1;

                String tmpDesc1 = "";

                // Maps categories to a label and stored type. 1, 23 and 41 give PIRMotionSensor
                // with type 0x1. 2 and 22 give DoorSensor1 with 0x2 when opened and DoorSensor2
                // with 0x10 when closed. Several pairs keep their first category as the type, for
                // example 0x19 is 25, 0x1a is 26, 0x1e is 30 and 0x20 is 32.
                if (x == 1 || x == 23 || x == 41) {
                    categoryString = context.getApplicationContext().getText(R.string.PIRMotionSensor).toString();
                    finalAlarmType = 0x1;
                } else {
                    if (x == 2 || x == 22) {
                        if (dataM.equals("door_opend")) {
                            categoryString = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                            finalAlarmType = 0x2;
                        } else {
                            if (dataM.equals("door_closed")) {
                                categoryString = context.getApplicationContext().getText(R.string.DoorSensor2).toString();
                                finalAlarmType = 0x10;
                            }
                        }
                    } else {
                        if (x == 3 || x == 27 || x == 42) {
                            categoryString = context.getApplicationContext().getText(R.string.SmokeDetector).toString();
                            finalAlarmType = 0x3;
                        } else {
                            // Categories 4, 24 and 48 use the RCSOSKey label but share type 0x8
                            // with the panic button and keyboard branches below, so they are
                            // stored under the same alarm type.
                            if (x == 4 || x == 24 || x == 48) {
                                categoryString = context.getApplicationContext().getText(R.string.RCSOSKey).toString();
                                finalAlarmType = 0x8;
                            } else {
                                if (x == 29 || x == 47) {
                                    categoryString = context.getApplicationContext().getText(R.string.PanicButton).toString();
                                    finalAlarmType = 0x8;
                                } else {
                                    if (x == 8) {//PanicButton
                                        categoryString = context.getApplicationContext().getText(R.string.PanicButton).toString();
                                        finalAlarmType = 0x8;
                                    } else {
                                        if (x == 17) {//Keyboard
                                            categoryString = context.getApplicationContext().getText(R.string.Keyboard).toString();
                                            finalAlarmType = 0x8;
                                        } else {
                                            if (x == 9) {
                                                categoryString = context.getApplicationContext().getText(R.string.SOSMedicalHelp).toString();
                                                finalAlarmType = 0x9;
                                            } else {
                                                if (x == 25 || x == 44) {
                                                    categoryString = context.getApplicationContext().getText(R.string.GasDetector).toString();
                                                    finalAlarmType = 0x19;
                                                } else {
                                                    if (x == 26 || x == 51) {
                                                        categoryString = context.getApplicationContext().getText(R.string.Water_Detector).toString();
                                                        finalAlarmType = 0x1a;
                                                    } else {
                                                        if (x == 30 || x == 52) {
                                                            categoryString = context.getApplicationContext().getText(R.string.GlassBrokenSensor).toString();
                                                            finalAlarmType = 0x1e;
                                                        } else {
                                                            if (x == 32 || x == 40) {
                                                                categoryString = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                                                                finalAlarmType = 0x20;
                                                            } else {
                                                                // Category 62 keeps 62 as its type. Categories 10
                                                                // and 11 are stored as 33 and 34 in both the type
                                                                // and x. Category 36 keeps 36.
                                                                if (x == 62) {
                                                                    categoryString = context.getApplicationContext().getString(R.string.my_sensor_lock).toString();
                                                                    finalAlarmType = 62;
                                                                } else {
                                                                    if (x == 10) {
                                                                        categoryString = context.getApplicationContext().getString(R.string.my_sensor_ai_fd).toString();
                                                                        finalAlarmType = 33;
                                                                        x = 33;
                                                                    } else {
                                                                        if (x == 11) {
                                                                            categoryString = context.getApplicationContext().getString(R.string.my_sensor_ai_ad).toString();
                                                                            finalAlarmType = 34;
                                                                            x = 34;
                                                                        } else {
                                                                            if (x == 36) {
                                                                                categoryString = context.getApplicationContext().getString(R.string.my_sensor_ai_od).toString();
                                                                                finalAlarmType = 36;//36 ai od
                                                                                x = 36;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // The module id is written as uppercase hex and left-padded with zeros to at least
                // six characters. For example, "255" gives "FF" and then "0000FF". Longer values
                // are not cut: "16777216" gives "1000000". A non-numeric module id throws here and
                // no notification is posted.
                String tmpString = Long.toHexString(Long.valueOf(moduleId)).toUpperCase();
                while (true) {
                    if (tmpString.length() >= 6) {
                        break;
                    }
                    tmpString = "0" + tmpString;
                }


                // The existence check has to run before the insert below, or every alarm would
                // find its own record and be skipped.
                if (mHelper.CheckAlarmRecordExist(db, devid, channel, tMiliiseconds) == false) {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver alarm not exists. push show");
                    isShow = 1;
                } else {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver alarm exists.  push skip");
                    isShow = 0;
                }
                // The record is inserted whether or not it already existed, with the padded hex
                // module id, the clip and snapshot names, the raw data field, the time in seconds
                // and the current account.
                mHelper.insertAlarmRecord(db, "", devid, finalAlarmType, channel, x, tmpString, alarmFile, shotFile, datax, alarmTimeMs, fileType, SystemParameterUtil.getAccount(context.getApplicationContext()), -1, "");

                // The record is written as fields joined by '&': group name, device id, time in
                // seconds, type, 99, then 2 when a clip exists or 0 when not. The & 0xFFFF mask
                // keeps the low 16 bits, so an unmatched type of -1 is written as 65535.
                String alarmTypeString = ValtaBexApplication.camID2GroupName(devid) + "&" + devid + "&" + alarmTimeMs + "&" + (finalAlarmType & 0xFFFF) + "&99&" + (alarmFile.length() > 0 ? "2" : "0");
                if (alarmFile.length() > 0) {
                    // With a clip, the action gains &0&<clip>&1&<snapshot> after the base string,
                    // so NotificationActivity can open the recording and its picture.
                    notificationActivityActionTmp = "CameraAlarm&" + alarmTypeString + "&0&" + alarmFile + "&1&" + shotFile;
                } else {
                    notificationActivityActionTmp = "CameraAlarm&" + alarmTypeString;
                }
                // Channel and account are appended with the markers z and a. For example, channel
                // 3 and account "u1" add "&z3&au1".
                notificationActivityActionTmp += "&z" + channel + "&a" + SystemParameterUtil.getAccount(context.getApplicationContext());

                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notificationActivityActionTmp " + notificationActivityActionTmp);
                String stringRet = "";

                // The text shown in the notification comes from this second table, not from
                // categoryString. It differs in places: category 4 shows the PanicButton label
                // here, and categories 10, 11 and 36 leave the type text empty.
                int categoryX = body.getInt("category");
                String dataX = body.getString("data");

                if (categoryX == 1 || categoryX == 23 || categoryX == 41) {
                    stringRet = context.getApplicationContext().getText(R.string.PIRMotionSensor).toString();
                } else {
                    if (categoryX == 2 || categoryX == 22) {
                        if (dataX.equals("door_opend")) {
                            stringRet = context.getApplicationContext().getText(R.string.DoorSensor1).toString();

                        } else {
                            if (dataX.equals("door_closed")) {
                                stringRet = context.getApplicationContext().getText(R.string.DoorSensor2).toString();
                            }
                        }
                    } else {
                        if (categoryX == 3 || categoryX == 27 || categoryX == 42) {//SmokeDetector
                            stringRet = context.getApplicationContext().getText(R.string.SmokeDetector).toString();
                        } else {
                            if (categoryX == 24 || categoryX == 48) {//RCSOSKey
                                stringRet = context.getApplicationContext().getText(R.string.RCSOSKey).toString();
                            } else {
                                if (categoryX == 29 || categoryX == 47) {//PanicButton
                                    stringRet = context.getApplicationContext().getText(R.string.PanicButton).toString();
                                } else {
                                    if (categoryX == 4) {
                                        stringRet = context.getApplicationContext().getText(R.string.PanicButton).toString();
                                    } else {
                                        if (categoryX == 8) {//PanicButton
                                            stringRet = context.getApplicationContext().getText(R.string.PanicButton).toString();
                                        } else {
                                            if (categoryX == 17) {//Keyboard
                                                stringRet = context.getApplicationContext().getText(R.string.Keyboard).toString();
                                            } else {
                                                if (categoryX == 9) {//SOSMedicalHelp
                                                    stringRet = context.getApplicationContext().getText(R.string.SOSMedicalHelp).toString();
                                                } else {
                                                    if (categoryX == 25 || categoryX == 44) {
                                                        stringRet = context.getApplicationContext().getText(R.string.GasDetector).toString();
                                                    } else {
                                                        if (categoryX == 26 || categoryX == 51) {
                                                            stringRet = context.getApplicationContext().getText(R.string.Water_Detector).toString();
                                                        } else {
                                                            if (categoryX == 30 || categoryX == 52) {
                                                                stringRet = context.getApplicationContext().getText(R.string.GlassBrokenSensor).toString();
                                                            } else {
                                                                if (categoryX == 32 || categoryX == 40) {
                                                                    stringRet = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                                                                } else {
                                                                    if (categoryX == 62) {
                                                                        stringRet = context.getApplicationContext().getString(R.string.my_sensor_lock).toString();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                String camNameC = "";
                String TypeTextC = stringRet;
                tmpString = Long.toHexString(Long.valueOf(moduleId)).toUpperCase();
                while (true) {
                    if (tmpString.length() >= 6) {
                        break;
                    }
                    tmpString = "0" + tmpString;
                }

                // The camera name is the first column of the first row. A null cursor, an empty
                // result or a null value leaves it as "".
                Cursor cameraNameCursor = mHelper.GetAccountCameraName(db, devid);
                if (cameraNameCursor != null) {
                    if (cameraNameCursor.getCount() > 0) {
                        cameraNameCursor.moveToFirst();
                        String camName = cameraNameCursor.getString(0);

                        if (camName != null) {
                            camNameC = camName;
                        }
                    }
                    cameraNameCursor.close();
                }

                String channelName = "";

                // Integer.parseInt needs the module id to fit in an int. A value such as
                // "3000000000" passed Long.valueOf above but throws here, which ends the alarm
                // before any notification is posted.
                Cursor channelNameCursor = mHelper.GetChannelName2(db, devid, Integer.parseInt(moduleId));
                if (channelNameCursor != null) {
                    if (channelNameCursor.getCount() > 0) {
                        channelNameCursor.moveToFirst();
                        String strChannelName = channelNameCursor.getString(0);

                        if (strChannelName != null) {
                            channelName = strChannelName;
                        }
                    }
                    channelNameCursor.close();
                }

                // In either locale the description is the type text followed by the channel name
                // in parentheses.
                if (localLanguage.contains("zh_CN") == true) {
                    tmpDesc1 = TypeTextC + "(" + channelName + ")";
                } else {
                    tmpDesc1 = TypeTextC + "(" + channelName + ")";
                }

                // For assisted alarms the suffix text is appended, and isShow is forced to 1,
                // overriding the duplicate result above.
                if (assistM == 1) {
                    tmpDesc1 = TypeTextC + "(" + channelName + ")" + context.getApplicationContext().getString(R.string.my_assist_alarm);
                    isShow  = 1;
                }

                // Only alarms set these two flags, so only alarms get a full-screen intent and the
                // CameraAlarm action below.
                isFullScreenIntent = 1;
                isVideoShow = 1;

                iconID = R.drawable.account_notifcation_left_1;
                // The three text rows of the custom view are the device id, the camera name and
                // the description.
                idNotify1 = devid;
                idNotify2 = camNameC;

                idNotify3 = tmpDesc1;
                mHelper.close();
            }

            String timeStringGet = "";
            Timestamp ts = null;
            ValtaBexApplication.MyLogS("e", "mqtt", "tmpLong: " + tmpLong);

            Calendar c = null;
            int currentYear = 0;
            int currentMonth = 0;

            Date DateCurrent = null;
            int currentDay = 0;

            // tmpLong is still 0 for non-alarm messages, so they would format the epoch. Only
            // alarms reach the posting step, though.
            ts = new Timestamp(tmpLong);
            c = Calendar.getInstance();
            // Date.getYear gives the year minus 1900 and getMonth counts from 0. Both offsets are
            // the same for the event and for today, so the equality checks below are unaffected.
            currentYear = c.getTime().getYear();
            currentMonth = c.getTime().getMonth();

            DateCurrent = c.getTime();
            currentDay = DateCurrent.getDate();

            int ecentYear = 0;
            int ecentMonth = 0;
            int ecentDay = 0;
            int ecentHour = 0;
            // The same Calendar is moved to the event time. DateCurrent was taken before this and
            // is a separate Date object, so currentDay still holds today's day.
            c.setTimeInMillis(tmpLong);
            ecentYear = c.getTime().getYear();
            ecentMonth = c.getTime().getMonth();
            ecentDay = c.getTime().getDate();
            ecentHour = c.getTime().getHours();

            ValtaBexApplication.MyLogS("e", "mqtt", "timestamp: " + ts);
            SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format = null;
            // For zh_CN, an event in another year shows year, month and day with Chinese unit
            // characters, and an event earlier this year shows month and day. An event today shows
            // only HH:mm. Every other locale gets the full yyyy-MM-dd HH:mm:ss form.
            if (localLanguage.contains("zh_CN") == true) {
                if (currentYear != ecentYear) {
                    format = new SimpleDateFormat("yyyy年MM月dd日");
                } else {
                    if (currentMonth != ecentMonth || currentDay != ecentDay) {
                        format = new SimpleDateFormat("MM月dd日");
                    } else {
                        format = new SimpleDateFormat("HH:mm");
                    }
                }
            } else {
                format = defaultFormat;
            }

            String s = format.format(ts);
            timeStringGet = s;

            String timeDisplay = timeStringGet;

            // The collapsed custom layout gets the icon and four text rows. The same views become
            // the expanded view through SetBigView.
            views = new RemoteViews(context.getPackageName(), R.layout.account_system_notification);
            views.setImageViewResource(R.id.imageView1, iconID);
            views.setTextViewText(R.id.textView1, idNotify1);
            views.setTextViewText(R.id.textView2, idNotify2);
            views.setTextViewText(R.id.textView3, idNotify3);
            views.setTextViewText(R.id.textView4, timeDisplay);
            notification.contentView = views;

            // NotificationActivity receives the four displayed strings as msg1 to msg4. NEW_TASK
            // is set because the activity is started from outside any activity.
            Intent intent = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg1", idNotify1);
            intent.putExtra("msg2", idNotify2);
            intent.putExtra("msg3", idNotify3);
            intent.putExtra("msg4", timeDisplay);

            intent.putExtra("NewSystemMessage", "1");

            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver isNotificationActivityAction " + isVideoShow);
            if (isVideoShow == 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notificationActivityAction " + notificationActivityActionTmp);
                // The action takes part in PendingIntent matching, so alarms with different
                // CameraAlarm strings get separate PendingIntents despite request code 0. A repeat
                // of the same string reuses one and has its extras replaced.
                intent.setAction(notificationActivityActionTmp);
            }

            PendingIntent fullScreenIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (isFullScreenIntent == 1) {
                // Only alarms attach the full-screen intent, which lets the alarm open
                // NotificationActivity over the lock screen.
                notification.fullScreenIntent = fullScreenIntent;
            }

            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notification.fullScreenIntent " + notification.fullScreenIntent);

            views.setTextColor(R.id.textView1, Color.GRAY);
            views.setTextColor(R.id.textView2, Color.GRAY);
            views.setTextColor(R.id.textView3, Color.GRAY);
            views.setTextColor(R.id.textView4, Color.GRAY);


            SetBigView(notification, views);
            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver notification isShow" + notification + " " + isShow);

            Random rnd = new Random();
            int notifyrand = rnd.nextInt(999999);

            // Only alarms (ret) are shown: when the record is new, or always when isFilterAlarm
            // is 0. Other messages built no texts here and are not posted.
            if (ret && (isShow == 1 || ValtaBexApplication.isFilterAlarm == 0)) {
                // Alarms that reach this block in the 2.5 s before the pending thread takes the
                // lock find isNotificationThread true and are dropped. Once that thread holds the
                // lock, callers wait here for up to about 62.5 s and are then accepted.
                synchronized (mutexNotification) {
                    ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver notification isNotificationThread" + isNotificationThread);

                    if (isNotificationThread == false) {
                        // Any notification left over from before is discarded, and the new one
                        // takes its place.
                        if (notificationLast != null)
                        {
                            ValtaBexApplication.MyLogS("mlog", "myu",  "HuaweiPushReceiver notificationLast last exist");
                            notificationLast = null;
                        }
                        notificationLast = notification;

                        isNotificationThread = true;
                        new Thread(notifyDelay).start();
                    }//isNotificationThread == false
                }//synchronized
            }

        } catch (Exception exBup) {
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg exception x " + android.util.Log.getStackTraceString(exBup));
        }

        // Alarms end here, whether or not they were shown. Everything below handles the other
        // messages.
        if (ret) {
            return true;
        }

        try {
            PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // The second phase takes its own wake lock, also released by the handler after 10 000
            // ms.
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveview_0_");
            wakeLock.acquire();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg wakeLock.release");
                    wakeLock.release();
                }
            }, 10000);

            String msgBase64 = new String(msg, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg 消息内容为:" + msgBase64);

            // The payload is parsed again, because the first phase's objects are local to its try
            // block.
            JSONObject json = new JSONObject(msgBase64);
            JSONObject body = json.getJSONObject("_msg");
            JSONObject eventContent = null;

            int isTimeSkip = 0;
            int isShow = 0;
            int eventSN = -1;
            int ringEventID = -1;

            // In org.json getJSONObject throws when the key is missing instead of returning null.
            // A message without "_msg" or "event_content" goes straight to the final catch, which
            // returns true with nothing shown.
            if (body != null && (eventContent = body.getJSONObject("event_content")) != null) {
                // In this phase event_time is compared directly with the millisecond clock, so it
                // is taken as milliseconds, unlike the seconds timestamp of the alarm phase.
                Long tsLong = body.getLong("event_time");
                long eventID = 0;

                if (body.isNull("event_id") == false) {
                    eventID = body.getLong("event_id");
                    // For a RING event with an event_id, the ring is acknowledged to the doorbell
                    // service with RequestRecvRing. Any exception in this block is swallowed, so
                    // handling carries on without the acknowledgement.
                    if (msgBase64.contains("RING")) {
                        try {
                            String devid = body.getString("device_id");
                            String strID = ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext);
                            String tmpUserID = SystemParameterUtil.getLastAccount(ValtaBexApplication.mContext);
                            String tmpUserPass = SystemParameterUtil.getLastAccountPass(ValtaBexApplication.mContext, tmpUserID);
                            ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 RequestRecvRing before: " + ValtaBexApplication.mydoorbellclient);
                            ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 RequestRecvRing before tmpUserID: " + tmpUserID);
                            ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 RequestRecvRing before tmpUserPass: " + (TextUtils.isEmpty(tmpUserPass) ? "" : "***"));

                            // With no doorbell client and no stored password, isPhoneSMSLogin is
                            // set, the lock client is checked, and an automatic login is made with
                            // the stored auto token before the ring request.
                            if (ValtaBexApplication.mydoorbellclient == null && tmpUserPass.length() == 0) {
                                String tmpUserToken = SystemParameterUtil.getAutoToken(ValtaBexApplication.mContext, tmpUserID);
                                ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 RequestRecvRing before auto_token: " + (TextUtils.isEmpty(tmpUserToken) ? "" : "***"));
                                ValtaBexApplication.isPhoneSMSLogin = 1;
                                ValtaBexApplication.CheckLockClient(tmpUserID, tmpUserPass, getApplicationContext());

                                ArrayList<HashMap<String, String>> listLockKey = new ArrayList<HashMap<String, String>>();
                                int loginAutoRet = ValtaBexApplication.myLockClient.RequestLoginAuto(tmpUserID, tmpUserToken, listLockKey);
                                ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 RequestRecvRing before myLockClient.RequestLoginAuto ret: " + loginAutoRet);
                            }

                            ValtaBexApplication.CheckDoorbellClient(tmpUserID, tmpUserPass, ValtaBexApplication.mContext);
                            // The request carries the user, password, local device id, the ringing
                            // device id and the event id as a string.
                            ValtaBexApplication.mydoorbellclient.RequestRecvRing(tmpUserID, tmpUserPass, strID, devid, "" + eventID);

                        } catch (Exception eRingRecv) {

                        }

                    }


                }

                Date currentTime = Calendar.getInstance().getTime();
                long currentTimeLong = currentTime.getTime();
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg time " + tsLong + " " + currentTimeLong);

                // Events more than 30 000 ms older than the device clock are skipped. The skip is
                // cancelled when the raw text contains "140128".
                if (currentTimeLong > tsLong + 30000) {
                    isTimeSkip = 1;
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg time isTimeSkip" + tsLong + " " + currentTimeLong);
                    if (msgBase64.contains("140128")) {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg time isTimeSkip cancel" + tsLong + " " + currentTimeLong);
                        isTimeSkip = 0;
                    }
                }

                if (isTimeSkip == 0) {

                    int cmdCode = json.getInt("_msg_code");

                    if (eventContent.isNull("event_sn") == false) {
                        eventSN = eventContent.getInt("event_sn");
                    }

                    if (eventContent.isNull("ring_event_id") == false) {
                        ringEventID = eventContent.getInt("ring_event_id");
                    }

                    // The duplicate key is the event time followed directly by the message code.
                    // For example, time 5000 and code 7 give "50007". A new key is appended to the
                    // stored string, so the string grows by one key for each new message.
                    String msgCompare = "" + tsLong + cmdCode;
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg msgCompare:" + msgCompare);
                    String msgAll = SystemParameterUtil.getMsgReceived(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg msgAll:" + msgAll);

                    if(msgAll.contains(msgCompare)) {
                        isShow = 0;
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg msgAll SKIP");
                    } else {
                        msgAll += msgCompare;
                        SystemParameterUtil.setMsgReceived(ValtaBexApplication.mContext, msgAll);
                        isShow = 1;
                    }
                }
            }

            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver isTimeSkip" + isTimeSkip + "isShow" + isShow);

            // Stale messages return here before the ring or notification state is touched.
            if (isTimeSkip != 0) {
                return true;
            }

            if (isShow == 1) {
                String textRingDisable = SystemParameterUtil.getRingDisable(ValtaBexApplication.mContext);
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg textRingDisable" + textRingDisable);
                // disabled devices are stored as consecutive 10-character ids
                for (int indexCheck = 0; indexCheck < textRingDisable.length(); indexCheck += 10) {
                    // substring throws when the stored length is not a multiple of 10. For
                    // example, with 15 characters the second step asks for 10 to 20, and the catch
                    // returns true with nothing shown.
                    String tmpDev = textRingDisable.substring(indexCheck, indexCheck + 10);
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg tmpDev" + tmpDev);
                    // The disabled id is searched anywhere in the raw message text, not only in
                    // the device field.
                    if (msgBase64.contains(tmpDev)) {
                        isShow = 0;
                    }
                }
            }

            String stringRet = "";
            boolean isOnGoing = false;
            if (isShow == 1) {

                // RING starts the ring, records ring state "1" and makes the notification ongoing.
                // The state is set before the check below, so a RING always passes it.
                if (msgBase64.contains("RING")) {
                    ValtaBexApplication.MyLog("mlog", "myu", "MyCheckRing start 3");
                    AccountCallNotification.playRing(ValtaBexApplication.mContext);
                    SystemParameterUtil.setRingState(ValtaBexApplication.mContext, "1");
                    stringRet = ValtaBexApplication.mContext.getString(R.string.my_doorbell_call) + "(H)";
                    isOnGoing = true;
                }//RING

                // HANG stores the event serial as the last hang, which is -1 when event_sn is
                // absent, and switches the text to the hang-up string.
                if (msgBase64.contains("HANG")) {
                    SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "" + eventSN);
                    stringRet = ValtaBexApplication.mContext.getString(R.string.my_new_call_hang) + "(H)";
                }//"HANG"

                String ringState = SystemParameterUtil.getRingState(ValtaBexApplication.mContext);
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg ringState:" + ringState);
                // When no ring is active, any message other than RING is suppressed. A HANG is
                // shown only after a RING has set the state to "1".
                if (ringState.equals("1") == false) {
                    if (msgBase64.contains("RING") == false) {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg ringState !1 skip");
                        isShow = 0;
                    }
                }
            }

            if (isShow != 1) {
                return true;
            }

            // Messages that are neither RING nor HANG get the "new call received" text, which the
            // next check treats specially.
            if (stringRet.length() == 0) {
                stringRet = ValtaBexApplication.mContext.getString(R.string.my_new_call_received) + "(H)";
            }

            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver stringShow" + stringRet);

            String stringShow = stringRet;

            if (stringShow.compareTo(ValtaBexApplication.mContext.getString(R.string.my_new_call_received) + "(H)") == 0) {

                String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(ValtaBexApplication.mContext);
                boolean isSkipRing = false;
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver lastAcceptRingID " + lastAcceptRingID + "ringEventID" + ringEventID);
                // Compares the stored accepted event id with ringEventID as strings. When
                // ring_event_id is absent, ringEventID is -1, and a stored "-1" would match. A
                // match ends the call without a notification.
                if(lastAcceptRingID.compareTo("" + ringEventID) == 0) {
                    isSkipRing = true;
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver skip my_new_call_received");
                }
                if (isSkipRing == true) {
                    return true;
                }

                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver my_new_call_received stop Ring");
                ValtaBexApplication.MyLog("mlog", "myu", "MyCheckRing stop 10");
                // Otherwise the ringing stops and the ring state returns to "0" before the
                // notification is posted.
                AccountCallNotification.stopRing(ValtaBexApplication.mContext);
                SystemParameterUtil.setRingState(ValtaBexApplication.mContext, "0");
            }

            Notification notification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Channel selection matches the alarm phase: choice 0 uses channel_7, 1 uses
                // channel_8, 2 uses channel_9, and anything else falls back to channel_7 with the
                // doorbell sound. This channel gets no custom vibration pattern.
                String strChannelID = "channel_7";

                NotificationManager mNotificationManager = null;
                mNotificationManager = (NotificationManager)ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                String tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.doorbell;
                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                    tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.alarm3;
                    strChannelID = "channel_7";
                } else {
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                        tmpLink = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.alarm1;
                        strChannelID = "channel_8";
                    } else {
                        if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            tmpLink = alarmSound.toString();
                            strChannelID = "channel_9";
                        }
                    }
                }
                try {
                    grantUriPermission("com.android.systemui", Uri.parse(tmpLink), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception exGrant) {

                }
                ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission HU2");

                CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(strChannelID, name, importance);
                mChannel.setDescription(name.toString());
                mChannel.setSound(Uri.parse(tmpLink), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(true);
                mChannel.setBypassDnd(true);
                mNotificationManager.createNotificationChannel(mChannel);

                Notification.Builder builder = new Notification.Builder(ValtaBexApplication.mContext, strChannelID)
                        .setSmallIcon(R.drawable.icon72)
                        .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                        .setContentText(stringShow);

                // Tapping opens AccountCallNotification with the action "H" plus the raw message.
                // The same string is saved through setCallAlarmAction so other code can read it
                // while the call is pending.
                Intent intent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                intent.setAction("H" + msgBase64);
                SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + msgBase64);
                PendingIntent pendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                intent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("H" + msgBase64);
                SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + msgBase64);
                PendingIntent contentIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The second intent, with NEW_TASK and CLEAR_TOP, becomes the full-screen intent,
                // and true marks it high priority so it can show at once.
                builder.setFullScreenIntent(contentIntent, true);
                // A RING notification is ongoing, so it cannot be swiped away. Auto-cancel removes
                // any of these notifications when tapped.
                builder.setOngoing(isOnGoing);
                builder.setAutoCancel(true);
                notification = builder.build();
            } else {
                // Below API 26 the compat builder is used without a channel, with the same title,
                // text, intents and flags.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ValtaBexApplication.mContext)
                        .setSmallIcon(R.drawable.icon72)
                        .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                        .setOngoing(isOnGoing)
                        .setAutoCancel(true)
                        .setContentText(stringShow);
                Intent intent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                intent.setAction("H" + msgBase64);
                SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + msgBase64);
                PendingIntent pendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                intent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("H" + msgBase64);
                SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + msgBase64);
                PendingIntent contentIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setFullScreenIntent(contentIntent, true);
                notification = builder.build();
            }

            NotificationManager mgr = (NotificationManager)ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // The fixed id 1 means each doorbell notification replaces the previous one. Alarm
                // ids start at 10, so the two kinds never overlap.
                mgr.notify(1, notification);
            } catch (Exception e) {
                ValtaBexApplication.MyLogS("mlog", "myu",  "notify exception " + android.util.Log.getStackTraceString(e));
            }
            // Each posted doorbell notification bumps the counter, and the timer below captures
            // that value. A newer notification changes the counter and so postpones the cancel.
            notificationCount += 1;

            final int notificationCountTmp = notificationCount;
            Runnable mNotificationRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg timeout notificationCountTmp " + notificationCountTmp + "notificationCount" + notificationCount);
                        // If no newer notification was posted, the saved call action is cleared,
                        // the ring stops and id 1 is cancelled. Otherwise the check runs again 60
                        // 000 ms later. For example, posts at 0 s and 20 s give counts 1 and 2:
                        // the first check at 60 s sees 1 ≠ 2 and waits again, and the second check
                        // at 80 s sees 2 = 2 and cancels.
                        if (notificationCountTmp == notificationCount) {
                            SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
                            ValtaBexApplication.MyLog("mlog", "myu", "MyCheckRing stop 11");
                            AccountCallNotification.stopRing(ValtaBexApplication.mContext);
                            NotificationManager mgr = (NotificationManager)ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            mgr.cancel(1);
                        } else {
                            if (handler != null) {
                                handler.postDelayed(this, 60000);
                            }
                        }
                    } catch (Exception obj) {

                    }
                }
            };
            try {
                handler.postDelayed(mNotificationRunnable, 60000);
            } catch (Exception ep) {

            }

            return true;

        } catch (Exception e) {
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg exception " + android.util.Log.getStackTraceString(e));
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Per-service counter, compared by the 60 s timers. It is written in onPushMsgN and read on
     * the handler's thread.
     */
    int notificationCount = 0;
    /**
     * Handler() binds to the looper of the thread that creates the service object. The wake-lock
     * releases and the cancel timers run there.
     */
    Handler handler = new Handler();

    /**
     * Returns the default locale as language and country joined by an underscore, for example
     * "zh_CN". Callers test it with contains, so "zh_CN" with any extra suffix still counts as
     * Chinese.
     */
    public String getLocalLanguage()
    {
        String result = "";
        Locale mLocale = Locale.getDefault();
        result = mLocale.toString();
        ValtaBexApplication.MyLogS("i", "", "xxMorgan-----------mLocale.toString():---" + result);
        return result;
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived is called");
        // A null message is logged and ignored, so onPushMsgN never receives a null payload from
        // here.
        if (message == null){
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // Getting the message content
        String context = message.getData();
        ValtaBexApplication.MyLog("mlog", "myu", "hms onMessageReceived context " + context);
        // The data string is encoded with the platform default charset, which is UTF-8 on Android
        // and matches the UTF-8 decode in onPushMsgN. The boolean result is not used.
        onPushMsgN(getApplicationContext(), context.getBytes());
    }



    /**
     * Writes one debug line and does nothing with the message.
     */
    private void startWorkManagerJob(RemoteMessage message){
        Log.d(TAG, "Start new Job processing.");
    }

    /**
     * Writes one debug line and does nothing with the message.
     */
    private void processWithin10s(RemoteMessage message){
        Log.d(TAG, "Processing now.");
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.i(TAG, "onMessageSent called, Message id:" + msgId);
        // Sends an implicit broadcast with CODELABS_ACTION, so any receiver registered for that
        // action learns the message id that was sent.
        Intent intent =new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method","onMessageSent");
        intent.putExtra("msg","onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        // The cast expects the library to pass a SendException. Any other exception type would
        // throw ClassCastException here, before logging or broadcasting.
        SendException e = (SendException) exception;
        Log.i(TAG, "onSendError called, message id:" + msgId + ", ErrCode:"
                + e.getErrorCode() + ", description:" + e.getMessage());
        Intent intent =new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg",
                "onSendError called, message id:" + msgId + ", ErrCode:" + e.getErrorCode() + ", description:" + e.getMessage());
        sendBroadcast(intent);
    }

    @Override
    public void onTokenError(Exception e) {
        // The same cast as onSendError. The error code comes from SendException and the
        // description from the original exception.
        SendException in = (SendException) e;
        Log.i(TAG, "onTokenError called" + " ErrCode:" + in.getErrorCode() + ", description:" + e.getMessage());
    }

}
