/*
 * Stores the camera client's settings and small pieces of state, and reads them back, through two
 * backends: the default SharedPreferences and one-value text files under SDPath/liveview_0_/. For
 * most keys that have both backends, the choice depends only on whether SDPath, captured once when
 * the class loads, is non-empty. The two stores are never consulted together, so a value written
 * in one mode cannot be seen in the other. Setters replace a file by deleting it, recreating it
 * empty and writing the text; getters return either its last line or all its lines joined, and
 * fall back to a default when the file is missing. Some keys exist only as files, located through
 * a freshly computed card path or the app's internal files directory, and the GPS log is prepended
 * to through insert.
 */
package my.fun.cam.liveview_0;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class SystemParameterUtil {

    /**
     * Evaluated once when the class initialises. Every accessor that branches on SDPath.length()
     * therefore uses the same backend for the life of the process, even if the card path reported
     * by the application changes later. A non-empty value selects the file store; an empty one
     * selects the preferences store or, for file-only keys, no storage at all.
     */
    final static String SDPath  = ValtaBexApplication.getSDcardPath();

	/**
	 * Maps the snap_format preference to a file extension. Only the exact string "0" gives "png";
	 * anything else gives "jpg", including the unset default "" or a null context, which skips
	 * preferences altogether.
	 */
	public static String getSnapFormat(Context context) {
		String ret;
		if(context != null){
        	String v = PreferenceManager.getDefaultSharedPreferences(context).getString("snap_format", "");
        	ValtaBexApplication.MyLog("i", "snap", "snap format : " + v);
			if(v.equals("0")) {
				ret = "png";
			}else{
				ret= "jpg";
			}
		}else{
			ret= "jpg";
		}
		return ret;
	}
	
	/**
	 * Only "0" in record_format selects "H264"; any other value, including the unset default "",
	 * gives "H263". There is no null branch, so the context must be non-null.
	 */
	public static String getRecordFormat(Context context) {
		if(PreferenceManager.getDefaultSharedPreferences(context).getString("record_format", "").equals("0")) {
			return "H264";
		}else{
			return "H263";
		}
	}
	
	/**
	 * A null context returns true, the same value as the preference default, so callers without a
	 * context get the default behaviour.
	 */
	public static boolean isDisplayMediaRate(Context context) {
		if(context == null){
			return true;
		}

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_media_rate", true);
	}
	
	/**
	 * Defaults to true until setDisplaySettingDialog stores false under the same key.
	 */
	public static boolean isDisplaySettingDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_setting_dialog", true);
	}
	/**
	 * commit() writes to disk before it returns and reports success as a boolean, which is
	 * discarded here. The setters below that use commit() behave the same way.
	 */
	public static void setDisplaySettingDialog(Context context, boolean isDisplay) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("display_setting_dialog", isDisplay);
        editor.commit();
	}

	/**
	 * Always true; neither the context nor any stored preference is read.
	 */
	public static boolean isConnectAlarmCenter(Context context){
		return true;
	}

	/**
	 * Defaults to false, so auto login stays off until setAutoLogin stores true.
	 */
	public static boolean isAutoLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_login", false);
	}
	public static void setAutoLogin(Context context, boolean isAutoLogin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("auto_login", isAutoLogin);
        editor.commit();
	}

	/**
	 * Defaults to true when the P2P key has never been written.
	 */
	public static boolean isP2P(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("P2P", true);
	}
	/**
	 * The isAutoLogin parameter is the value stored under the P2P key and read back by isP2P. The
	 * log call runs before the write, so the value is logged even if the commit fails.
	 */
	public static void setP2P(Context context, boolean isAutoLogin) {
		ValtaBexApplication.MyLog("e","myu","setP2P "+isAutoLogin);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putBoolean("P2P", isAutoLogin);
        editor.commit();
	}

	/**
	 * Always false, whatever the context.
	 */
	public static boolean isDisplay3GSignal(Context context) {
		return false;
	}
	
	/**
	 * Defaults to true when inform_warning is unset.
	 */
	public static boolean isReceiveWarningInfo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inform_warning", true);
	}
	
	/**
	 * Defaults to true when warning_sound is unset.
	 */
	public static boolean isHomeWarningSound(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("warning_sound", true);
	}
	
	/**
	 * Defaults to true when warning_vibrate is unset.
	 */
	public static boolean isHomeWarningVibrate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("warning_vibrate", true);
	}

	/**
	 * Always true. It reads neither the context nor the start_alarm_center_service key that
	 * SetStartAlarmCenterService writes.
	 */
	public static boolean isStartAlarmCenterService(Context context) {
		return true;
	}
	
	/**
	 * The value is stored as a string and parsed here, with "1" as the default. A stored
	 * non-numeric string makes parseInt throw NumberFormatException to the caller.
	 */
	public static int getDownloadConrrencys(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("download_concurrencys", "1"));
	}

	/**
	 * Chooses a host from getServerIndex. Indices 0 to 4 map to fixed hosts, and any other value
	 * (for example 7) falls through to the index-0 host. getServerIndex replaces an unset index
	 * with 0 or 1 according to the locale, so with no stored index this returns the index-0 host
	 * for Chinese locales and the index-1 host for all others.
	 */
	public static String getNameServerAddress(Context context){
		int index = getServerIndex(context);
		ValtaBexApplication.MyLog("mlog","myu","getNameServerAddress serverIndex "+index);
		if(index == 0){
			return "user.server0.example";
		}else if(index == 1){
			return "user.server1.example";
		}else if(index == 2){
			return "user.server2.example";
		}else if(index == 3){
			return "user.server3.example";
		}else if(index == 4){
			return "user.server4.example";
		}

		return "user.server0.example";
	}

	/**
	 * Stores the given address in NameServer.txt when SDPath is non-empty, and otherwise in the
	 * ns_server_ip preference. The file branch does not create the liveview_0_ directory, so that
	 * directory must already exist for the write to succeed.
	 */
	public static void SetNameServerAddress(Context context, String ip){
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/NameServer.txt";
			try {
				File newFile = new File(filePath);
				// Deleting and recreating leaves an empty file, so the write below replaces the
				// old text. Without this step, "rw" mode would keep the old bytes and the seek to
				// the end would append after them.
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				// On the freshly created file length() is 0, so this positions the write at the
				// start.
				raf.seek(raf.length());
				// ip+"" turns a null argument into the text "null" instead of throwing. writeBytes
				// keeps only the low eight bits of each char, so only single-byte characters are
				// stored intact.
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				// A failed create or write is only printed. The method returns normally with
				// nothing stored, and the preferences branch is not tried as a fallback.
				e.printStackTrace();
			}
		}else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("ns_server_ip", ip);
			editor.commit();
		}
	}

	/**
	 * Stores the list text only as a file. When SDPath is empty the call does nothing, and
	 * getServerList then returns "".
	 */
	public static void SetServerList(Context context, String strList){
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/TmpServerList.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				// The list is written as one string. getServerList returns only the last line, so
				// any line breaks inside strList leave just the final line readable.
				raf.writeBytes(strList+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In file mode this returns the last line of AccountServer1.txt, or "" if the file is missing.
	 * In preferences mode it returns account_server_ip, defaulting to
	 * ValtaBexApplication.serverAddress. The application default therefore applies only when
	 * SDPath is empty.
	 */
	public static String getAccountServerAddress(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/AccountServer1.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				// Each line overwrites strLine, so only the final line survives. A file holding
				// "a\nb" returns "b", and an empty file leaves the initial "".
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("account_server_ip",ValtaBexApplication.serverAddress);
		}

		return strLine;
	}

	/**
	 * Counterpart of getAccountServerAddress for AccountServer2.txt and account_server_ip2, with
	 * the same defaults. A missing file in file mode gives "", and an unset preference gives
	 * ValtaBexApplication.serverAddress.
	 */
	public static String getAccountServerAddress2(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/AccountServer2.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("account_server_ip2",ValtaBexApplication.serverAddress);
		}

		return strLine;
	}

	/**
	 * File-only reader for the text written by SetServerList. It returns "" when SDPath is empty
	 * or the file is missing, and otherwise returns the file's last line.
	 */
	public static String getServerList(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/TmpServerList.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return strLine;
	}

	/**
	 * Always uses preferences, whatever SDPath is, and defaults to
	 * ValtaBexApplication.serverAddress when server_ip is unset.
	 */
	public static String getServerIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("server_ip", ValtaBexApplication.serverAddress);
	}

	/**
	 * An empty string is ignored, so the previous value is kept; a null ip throws
	 * NullPointerException from length(). It writes to preferences even in file mode, which is how
	 * setPushServerIP mirrors its value here.
	 */
	public static void setMessageServerIP1(Context context, String ip) {
		if(ip.length()>0) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("message_server_ip1", ip);
			editor.commit();
		}
	}

	/**
	 * Returns "" until a non-empty address has been stored, either directly or through
	 * setPushServerIP.
	 */
	public static String getMessageServerIP1(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("message_server_ip1", "");
	}

	/**
	 * Same rules as setMessageServerIP1, for message_server_ip2. It is fed by setPushServerIP2.
	 */
	public static void setMessageServerIP2(Context context, String ip) {
		if(ip.length()>0) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("message_server_ip2", ip);
			editor.commit();
		}
	}

	/**
	 * Returns "" until setMessageServerIP2 or setPushServerIP2 has stored a non-empty value.
	 */
	public static String getMessageServerIP2(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("message_server_ip2", "");
	}

	/**
	 * There is no empty check, unlike the message-server setters, so "" overwrites an existing
	 * server_ip.
	 */
	public static void setServerIP(Context context, String ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("server_ip", ip);
		editor.commit();
	}

	/**
	 * Writes to AccountServer1.txt or to account_server_ip according to SDPath. These are the same
	 * locations getAccountServerAddress reads in that mode, so a value set here is returned there.
	 */
	public static void setAccountServerIP(Context context, String ip) {

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/AccountServer1.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				// A null ip is stored as the text "null", which getAccountServerAddress will later
				// return as an address.
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("account_server_ip", ip);
			editor.commit();
		}
	}

	/**
	 * Counterpart of setAccountServerIP that writes AccountServer2.txt or account_server_ip2, the
	 * locations read by getAccountServerAddress2.
	 */
	public static void setAccountServerIP2(Context context, String ip) {

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/AccountServer2.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("account_server_ip2", ip);
			editor.commit();
		}
	}

	/**
	 * record_time is stored as a string and parsed here, with "120" as the default. The raw value
	 * is logged before parsing, and a non-numeric string makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getRecordTime(Context context) {
		String v = PreferenceManager.getDefaultSharedPreferences(context).getString("record_time", "120");
		ValtaBexApplication.MyLog("i", "pref", "pref record_time : " + v);
		return Integer.parseInt(v);
	}

	/**
	 * Always uses preferences, defaulting to "".
	 */
	public static String getAlarmServerIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("alarm_serverip", "");
	}

	/**
	 * No empty or null check: the given value replaces alarm_serverip as it is.
	 */
	public static void setAlarmServerIP(Context context, String ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("alarm_serverip", ip);
		editor.commit();
	}

	/**
	 * Always uses preferences, defaulting to "".
	 */
	public static String getUpdateServerIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("update_server_ip", "");
	}

	/**
	 * Writes update_server_ip with no validation.
	 */
	public static void setUpdateServerIP(Context context, String ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("update_server_ip", ip);
		editor.commit();
	}

	/**
	 * Returns the last line of PushServer1.txt in file mode, or push_server_ip from preferences
	 * otherwise. A missing file or unset key gives "".
	 */
	public static String getPushServerIP(Context context) {
		String strLine = "";


		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/PushServer1.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				// Only the final line is kept, matching setPushServerIP, which writes a single
				// value with no terminator.
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("push_server_ip", "");
		}

		return strLine;
	}

	/**
	 * Counterpart of getPushServerIP for PushServer2.txt and push_server_ip2; it also returns ""
	 * when nothing is stored.
	 */
	public static String getPushServerIP2(Context context) {
		String strLine = "";


		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/PushServer2.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("push_server_ip2", "");
		}

		return strLine;
	}

	/**
	 * A null or empty ip is ignored entirely, so neither the push store nor the message-server
	 * mirror changes. Otherwise the value goes to PushServer1.txt or push_server_ip according to
	 * SDPath.
	 */
	public static void setPushServerIP(Context context, String ip) {
		if(ip!=null && ip.length()>0){

			if(SDPath.length()>0){
				String filePath = SDPath + "/liveview_0_/PushServer1.txt";
				try {
					File newFile = new File(filePath);
					if(!newFile.exists()) {
						newFile.createNewFile();
					}else{
						newFile.delete();
						newFile.createNewFile();
					}
					RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
					raf.seek(raf.length());
					raf.writeBytes(ip+"");
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("push_server_ip", ip);
				editor.commit();
			}
			// Runs after either branch, even if the file write failed, because that IOException is
			// caught above. message_server_ip1 therefore always tracks the last non-empty push
			// address in preferences.
			setMessageServerIP1(context, ip);
		}
	}

	/**
	 * Same flow as setPushServerIP, for PushServer2.txt or push_server_ip2. It then mirrors the
	 * value into message_server_ip2.
	 */
	public static void setPushServerIP2(Context context, String ip) {
		if(ip!=null && ip.length()>0) {
			if (SDPath.length() > 0) {
				String filePath = SDPath + "/liveview_0_/PushServer2.txt";
				try {
					File newFile = new File(filePath);
					if (!newFile.exists()) {
						newFile.createNewFile();
					} else {
						newFile.delete();
						newFile.createNewFile();
					}
					RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
					raf.seek(raf.length());
					raf.writeBytes(ip + "");
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("push_server_ip2", ip);
				editor.commit();
			}
			// Reached only for a non-empty ip, so setMessageServerIP2's own empty check never
			// discards a value passed from here.
			setMessageServerIP2(context, ip);
		}
	}

	/**
	 * Always uses preferences, defaulting to "".
	 */
	public static String getCloudServerIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("cloud_server_ip", "");
	}

	/**
	 * The value is logged first. An empty string then changes nothing, and a null ip throws
	 * NullPointerException at length().
	 */
	public static void setCloudServerIP(Context context, String ip) {
		ValtaBexApplication.MyLog("e","myu","setCloudServerIP "+ip);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// The SharedPreferences instance is fetched before this check, but it is only edited when
		// ip is non-empty.
		if(ip.length() > 0){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("cloud_server_ip", ip);
			editor.commit();
		}
	}

	/**
	 * Both addresses are written in one editor and one commit, so they are saved together or not
	 * at all. Passing null for either key removes it, and getTurnServerIP then falls back to that
	 * slot's default.
	 */
	public static void setTurnServerIP(Context context, String ip1, String ip2) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("turn_server_ip1", ip1);
		editor.putString("turn_server_ip2", ip2);
		editor.commit();
	}
	
	/**
	 * Always returns a two-element array. Index 0 comes from turn_server_ip1 and index 1 from
	 * turn_server_ip2, each with its own default when unset.
	 */
	public static String[] getTurnServerIP(Context context) {
		String[] str = new String[2];
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);
		str[0] = sp.getString("turn_server_ip1", "203.0.113.1");
		str[1] = sp.getString("turn_server_ip2", "stun.counterpath.net");
		return str;
	}

	/**
	 * Returns {ip1, ip2} from preferences, each slot falling back to its own default address.
	 */
	public static String[] getP2PPlatformIP(Context context) {
		String[] str = new String[2];
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);
		str[0] = sp.getString("p2p_plat_server_ip1", "203.0.113.2");
		str[1] = sp.getString("p2p_plat_server_ip2", "203.0.113.3");

		return str;
	}

	/**
	 * A null array throws NullPointerException at ip.length. Entries beyond the second are
	 * ignored.
	 */
	public static void setP2PPlatformIP(Context context, String[] ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// An empty array stores nothing; the commit below still runs and leaves both keys as they
		// were.
		if(ip.length>0) {
			editor.putString("p2p_plat_server_ip1", ip[0]);
			if(ip.length>1){
				editor.putString("p2p_plat_server_ip2", ip[1]);
			}else{
				editor.putString("p2p_plat_server_ip2", ip[0]);
			}

		}
		editor.commit();
	}

	/**
	 * Logs and then stores the flag under start_alarm_center_service in preferences, whatever
	 * SDPath is.
	 */
	public static void SetStartAlarmCenterService(Context context, boolean isStart) {
		ValtaBexApplication.MyLog("e","myu","SetStartAlarmCenterService "+isStart);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("start_alarm_center_service", isStart);

		editor.commit();
	}

	/**
	 * Defaults to true when bind_unbinde_phone is unset.
	 */
	public static boolean isBindPhoneForAlarmCenter(Context context) {
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);

		return sp.getBoolean("bind_unbinde_phone", true);
	}

	/**
	 * Stores the int as decimal text in isFirstUse.txt in file mode, or as an int preference
	 * otherwise. isFirstUse reads it back from the same backend.
	 */
	public static void SetFirstUse(Context context, int isFirst) {

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/isFirstUse.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				// isFirst+"" writes the decimal digits, for example 0 becomes "0", which
				// isFirstUse parses back with Integer.valueOf.
				raf.writeBytes(isFirst+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt("is_first_use", isFirst);
			editor.commit();
		}
	}

	/**
	 * File only: with an empty SDPath the count is not stored, and getBadgeCount returns its
	 * default 1.
	 */
	public static void SetBadgeCount(Context context, int iCount) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/badgeCount.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(iCount+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The value "0" is skipped, so the previously stored time is kept. Any other value is written
	 * to badgeCountA.txt when SDPath is non-empty. A null strTime throws NullPointerException at
	 * equals.
	 */
	public static void SetBadgeCount_alarmtime(Context context, String strTime) {
		ValtaBexApplication.MyLog("mlog","myu","SetBadgeCount_alarmtime "+strTime);

		// Returning early means a "0" from the caller never overwrites a real stored time.
		if(strTime.equals("0")){
			ValtaBexApplication.MyLog("mlog","myu","SetBadgeCount_alarmtime skip "+strTime);
			return;
		}

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/badgeCountA.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(strTime+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Defaults to true, so the first camera list view is reported as first until
	 * SetFirstCameraList stores false.
	 */
	public static boolean isFirstCameraList(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_cam_list", true);
	}
	
	/**
	 * Preferences only, whatever SDPath is.
	 */
	public static void SetFirstCameraList(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("is_first_cam_list", isFirst);
        editor.commit();
	}

	/**
	 * Defaults to 1 when the file is missing or empty, or when the preference is unset. Each line
	 * is parsed and the last one wins.
	 */
	public static int isFirstUse(Context context) {

		int iRet = 1;
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/isFirstUse.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					// Integer.valueOf throws NumberFormatException for a non-numeric line. That
					// exception is not an IOException, so it escapes to the caller instead of
					// being caught below.
					int ret = Integer.valueOf(tmp).intValue();
					iRet = ret;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			iRet = PreferenceManager.getDefaultSharedPreferences(context).getInt("is_first_use", 1);
		}

		return iRet;
	}

	/**
	 * File only: returns the last line of badgeCountA.txt, or "" when SDPath is empty or the file
	 * is missing.
	 */
	public static String getBadgeCount_alarmtime(Context context) {
		String strRet = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/badgeCountA.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strRet = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 	strRet;
	}
	/**
	 * File only, defaulting to 1 when SDPath is empty, the file is missing or the file is empty.
	 * For example, "5" gives 5 and "abc" gives 0.
	 */
	public static int getBadgeCount(Context context) {
		int iRet = 1;
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/badgeCount.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					// Unlike isFirstUse, a non-numeric line is absorbed here and sets 0 instead of
					// throwing. A later valid line still replaces it, because the last line wins.
					try{
						int ret = Integer.valueOf(tmp).intValue();
						iRet = ret;
					}catch (Exception e){
						iRet = 0;
					}

				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return iRet;
	}

	/**
	 * Stored as a long preference, defaulting to -1 when no group has been set.
	 */
	public static long getCameraGroupID(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("camera_group_id", -1);
	}

	public static void setCameraGroupID(Context context, long ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("camera_group_id", ip);
		editor.commit();
	}

	/**
	 * Builds the lower-cased Locale.toString() of the default locale, for example "zh_CN" becomes
	 * "zh_cn" and "en_US" becomes "en_us". getServerIndex tests this for "zh".
	 */
	public static String getLocalLanguage_small() {
		Locale mLocale = Locale.getDefault();
		ValtaBexApplication.MyLog("i", "", "xxDev-----------mLocale.toString():---" + mLocale.toString().toLowerCase());
		return mLocale.toString().toLowerCase();
	}

	/**
	 * Reads the index from the last line of ServerIndex.txt or from the server_index preference,
	 * with -1 standing for unset in both stores. A stored -1 is treated like a missing value, so
	 * the result is never -1: it is either the stored index or 0/1 chosen by locale.
	 */
	public static int getServerIndex(Context context) {
		int index = -1;
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ServerIndex.txt";
			try {
				FileReader fr = null;
				fr = new FileReader(filePath);

				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					// A non-numeric line throws NumberFormatException, which is not caught here
					// and propagates to getServerIndex's caller, including getNameServerAddress.
					index = Integer.valueOf(tmp).intValue();
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			index = PreferenceManager.getDefaultSharedPreferences(context).getInt("server_index", -1);
		}

		if (index == -1){
			// No stored index: Chinese locales use server 0, all others server 1
			if (getLocalLanguage_small().contains("zh")){
				index = 0;
			}else{
				index = 1;
			}
		}

		return index;
	}

	/**
	 * Writes the index as decimal text to ServerIndex.txt in file mode, or as an int preference
	 * otherwise. Storing -1 makes getServerIndex choose by locale again.
	 */
	public static void setServerIndex(Context context, int index) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ServerIndex.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(index+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt("server_index", index);
			editor.commit();
		}
	}

	/**
	 * Int preference, defaulting to -1 when unset.
	 */
	public static int getSendLog(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("send_log", -1);
	}

	/**
	 * The parameter is the int stored under send_log, read back by getSendLog.
	 */
	public static void setSendLog(Context context, int ip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("send_log", ip);
		editor.commit();
	}

	/**
	 * Preferences only, defaulting to "".
	 */
	public static String getAccount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("myAccount", "");
	}

	/**
	 * Preferences only, whatever SDPath is; a null account removes the key, so getAccount returns
	 * "".
	 */
	public static void setAccount(Context context, String account) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("myAccount", account);
		editor.commit();
	}

	/**
	 * Returns the last line of Country.txt in file mode, or the myCountry preference otherwise,
	 * with "" when nothing is stored. The result is logged before it is returned.
	 */
	public static String getCountry(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/Country.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("myCountry", "");
		}

		ValtaBexApplication.MyLog("e","myu","getCountry"+strLine);

		return strLine;
	}

	/**
	 * Writes Country.txt or myCountry according to SDPath. A null country is written to the file
	 * as "null" but removes the preference key.
	 */
	public static void setCountry(Context context, String country) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/Country.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(country+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("myCountry", country);
			editor.commit();
		}
	}

	/**
	 * Reads a token string from its own file or preference key, chosen by SDPath, and returns ""
	 * when absent. The log line records only a fixed label, not the token.
	 */
	public static String getHuaweiToken(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/huaweitoken.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("huaweitoken", "");
		}

		ValtaBexApplication.MyLog("e","myu","huaweitoken");

		return strLine;
	}

	/**
	 * Stores the token in the file or the preference that the matching getter reads in the same
	 * mode. In file mode only single-byte characters survive writeBytes.
	 */
	public static void setHuaweiToken(Context context, String token) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/huaweitoken.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(token+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("huaweitoken", token);
			editor.commit();
		}
	}

	/**
	 * As a static synchronized method it locks the class object. Only this method and
	 * setMsgReceived take that lock, so a read cannot run between the setter's delete and its
	 * write. The other accessors run without a lock.
	 */
	synchronized public static String getMsgReceived(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/msgreceived.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("msgreceived", "");
		}

		ValtaBexApplication.MyLog("e","myu","huaweitoken"+strLine);

		return strLine;
	}

	/**
	 * Holds the class lock for the whole delete, create and write sequence, so getMsgReceived
	 * never sees the file half-replaced.
	 */
	synchronized public static void setMsgReceived(Context context, String token) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/msgreceived.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(token+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("msgreceived", token);
			editor.commit();
		}
	}

	/**
	 * Uses its own file and key, separate from getMsgReceived, and takes no lock. It returns the
	 * last line, or "" when nothing is stored.
	 */
	public static String getMsgReceivedNow(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/msgreceivedNow.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("msgreceivednow", "");
		}


		return strLine;
	}

	/**
	 * Unlocked setter for the msgreceivedNow value. A read running at the same time in another
	 * thread can find the file missing or empty and return "".
	 */
	public static void setMsgReceivedNow(Context context, String token) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/msgreceivedNow.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(token+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("msgreceivednow", token);
			editor.commit();
		}
	}

	/**
	 * Returns the last line of ringstate.txt in file mode, or the ringstate preference otherwise,
	 * with "" when unset.
	 */
	public static String getRingState(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringstate.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("ringstate", "");
		}

		return strLine;
	}

	/**
	 * Reads the value kept in acceptringid.txt or the acceptringid preference, according to
	 * SDPath; "" when absent.
	 */
	public static String getAcceptEventID(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/acceptringid.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("acceptringid", "");
		}


		return strLine;
	}

	/**
	 * Writes acceptringid in the store chosen by SDPath, the location getAcceptEventID reads.
	 */
	public static void setAcceptEventID(Context context, String ip) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/acceptringid.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("acceptringid", ip);
			editor.commit();
		}
	}

	/**
	 * Stores the ring state in ringstate.txt or in the ringstate preference. null becomes the text
	 * "null" in the file but removes the preference key.
	 */
	public static void setRingState(Context context, String ip) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringstate.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("ringstate", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the last line of ringcontext.txt, or the ringcontext preference, with "" as the
	 * default.
	 */
	public static String getRingContext(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringcontext.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("ringcontext", "");
		}

		return strLine;
	}

	/**
	 * Replaces the ring context in the backend selected by SDPath. Only the last line is read
	 * back, so text with line breaks comes back truncated to its final line.
	 */
	public static void setRingContext(Context context, String ip) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringcontext.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("ringcontext", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the stored ringdisable text, or "" when nothing has been stored in the active
	 * backend.
	 */
	public static String getRingDisable(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringdisable.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("ringdisable", "");
		}

		return strLine;
	}

	/**
	 * Writes ringdisable to file or preference; the value is kept as text and not interpreted
	 * here.
	 */
	public static void setRingDisable(Context context, String ip) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/ringdisable.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("ringdisable", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the last line of lastreject.txt, or the lastreject preference, with "" as the
	 * default.
	 */
	public static String getLastReject(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastreject.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("lastreject", "");
		}

		return strLine;
	}

	/**
	 * Replaces the lastreject value in the backend chosen by SDPath.
	 */
	public static void setLastReject(Context context, String ip) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastreject.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("lastreject", ip);
			editor.commit();
		}
	}

	/**
	 * Reads lastaccept from the active backend and logs the result with a CallCheck prefix before
	 * returning it; "" when unset.
	 */
	public static String getLastAccept(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastaccept.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("lastaccept", "");
		}

		ValtaBexApplication.MyLog("mlog","myu","CallCheck getLastAccept "+strLine);

		return strLine;
	}

	/**
	 * Logs first, then replaces lastaccept. The log runs even when the file write later fails.
	 */
	public static void setLastAccept(Context context, String ip) {
		ValtaBexApplication.MyLog("mlog","myu","CallCheck setLastAccept "+ip);

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastaccept.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("lastaccept", ip);
			editor.commit();
		}
	}

	/**
	 * Reads lasthang with the same last-line rule and CallCheck logging as getLastAccept.
	 */
	public static String getLastHang(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lasthang.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("lasthang", "");
		}

		ValtaBexApplication.MyLog("mlog","myu","CallCheck getLastHang "+strLine);

		return strLine;
	}

	/**
	 * Logs and then stores lasthang in the backend chosen by SDPath.
	 */
	public static void setLastHang(Context context, String ip) {
		ValtaBexApplication.MyLog("mlog","myu","CallCheck setLastHang "+ip);

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lasthang.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("lasthang", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the stored endVideo text, or "" when none exists in the active backend, and logs it.
	 */
	public static String getEndVideo(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/endVideo.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("endVideo", "");
		}

		ValtaBexApplication.MyLog("mlog","myu","CallCheck getEndVideo "+strLine);

		return strLine;
	}

	/**
	 * Logs and then replaces endVideo in the file or preference store.
	 */
	public static void setEndVideo(Context context, String ip) {
		ValtaBexApplication.MyLog("mlog","myu","CallCheck setEndVideo "+ip);

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/endVideo.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("endVideo", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the value stored under videomap, read from the last line of the file in file mode.
	 */
	public static String getVideoMapRunning(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/videomap.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("videomap", "");
		}

		ValtaBexApplication.MyLog("mlog","myu","CallCheck getVideoMapRunning "+strLine);

		return strLine;
	}

	/**
	 * Logs and then replaces the videomap value in the backend chosen by SDPath.
	 */
	public static void setVideoMapRunning(Context context, String ip) {
		ValtaBexApplication.MyLog("mlog","myu","CallCheck setVideoMapRunning "+ip);

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/videomap.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(ip+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("videomap", ip);
			editor.commit();
		}
	}

	/**
	 * Returns the last line of lastAlarmType.txt, or the lastAlarmType preference, with "" as the
	 * default, and logs it.
	 */
	public static String getLastAlarmType(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastAlarmType.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("lastAlarmType", "");
		}

		ValtaBexApplication.MyLog("e","myu","lastAlarmType"+strLine);

		return strLine;
	}

	/**
	 * Stores the alarm type text in the backend matching getLastAlarmType.
	 */
	public static void setLastAlarmType(Context context, String msg) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/lastAlarmType.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(msg+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("lastAlarmType", msg);
			editor.commit();
		}
	}

	/**
	 * Reads a second token from its own file or preference key, with the same last-line and ""
	 * default rules. The value is not included in the log.
	 */
	public static String getGoogleToken(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/googleToken.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("googleToken", "");
		}

		ValtaBexApplication.MyLog("e","myu","googleToken");

		return strLine;
	}

	/**
	 * Replaces that token in the backend chosen by SDPath.
	 */
	public static void setGoogleToken(Context context, String token) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/googleToken.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(token+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("googleToken", token);
			editor.commit();
		}
	}

	/**
	 * Returns the stored flag text from its dedicated file or preference key, or "" when unset.
	 * Callers compare the text themselves.
	 */
	public static String getDisableHuawei(Context context) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/disableHuawei.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			strLine = PreferenceManager.getDefaultSharedPreferences(context).getString("disableHuawei", "");
		}

		ValtaBexApplication.MyLog("e","myu","disableHuawei"+strLine);

		return strLine;
	}

	/**
	 * Stores the flag text in the active backend; it is not validated.
	 */
	public static void setDisableHuawei(Context context, String token) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/disableHuawei.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(token+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("disableHuawei", token);
			editor.commit();
		}
	}

	/**
	 * File only, with one file per device and channel. For example, devid "D1" and ch "2" use
	 * sensorID_D1_2.txt. It returns "" when SDPath is empty or the file is missing.
	 */
	public static String getChannelSensorID(Context context,String devid,String ch){
		String strLine = "";

		if(SDPath.length()>0){
			// devid and ch are placed into the file name as they are, so any path separator in
			// them would change the directory used.
			String filePath = SDPath + "/liveview_0_/sensorID_"+devid+"_"+ch+".txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("e","myu","lastAlarmType"+strLine);

		return strLine;
	}

	/**
	 * File only, one file per device, named mdZone_<devid>.txt; "" when absent.
	 */
	public static String getDevMDZone(Context context,String devid){
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/mdZone_"+devid+".txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("e","myu","lastAlarmType"+strLine);

		return strLine;
	}

	/**
	 * Writes the motion zone text for one device. With an empty SDPath nothing is stored.
	 */
	public static void setDevMDZone(Context context, String devid,String msg) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/mdZone_"+devid+".txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(msg+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the per-device, per-channel file that getChannelSensorID reads; a no-op when SDPath
	 * is empty.
	 */
	public static void setChannelSensorID(Context context, String devid,String ch,String msg) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/sensorID_"+devid+"_"+ch+".txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(msg+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * File only: reads <devid>_ver.txt and returns its last line, or "".
	 */
	public static String getDeviceVersion(Context context, String devid) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/"+devid+"_ver.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("e","myu","lastAlarmType"+strLine);

		return strLine;
	}

	/**
	 * Replaces the stored version text for devid; nothing is stored when SDPath is empty.
	 */
	public static void setDeviceVersion(Context context, String devid, String version) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/"+devid+"_ver.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(version+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * File only: the name for sensor id on device devid lives in <devid>_<id>_name.txt. For
	 * example, "D1" with 7 gives D1_7_name.txt.
	 */
	public static String getSensorName(Context context,String devid,long id) {

		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/"+devid+"_"+id+"_name.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("e","myu","sensor name"+strLine);

		return strLine;
	}

	/**
	 * Unlike the other setters, this one writes name.getBytes() in the platform default charset,
	 * so multi-byte characters survive. FileReader in getSensorName decodes with the same default
	 * charset.
	 */
	public static void setSensorName(Context context, String devid,long id, String name) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/"+devid+"_"+id+"_name.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				// Using getBytes instead of writeBytes is what keeps non-ASCII sensor names
				// intact.
				raf.write((name+"").getBytes());
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * File only: returns the last line of alarmbody.txt, or "".
	 */
	public static String getAlarmBody(Context context) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/alarmbody.txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("mlog","myu","alarmbody"+strLine);

		return strLine;
	}

	/**
	 * Stores the alarm body text only when SDPath is non-empty. Only its last line is recoverable
	 * through getAlarmBody.
	 */
	public static void setAlarmBody(Context context, String msg) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/alarmbody.txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(msg+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * File only, keyed by device and alarm time. For example, "D1" and 42 give alarmgpsD1_42.txt;
	 * there is no separator between the prefix and devid.
	 */
	public static String getAlarmGPS(Context context,String devid,long alarmtime) {
		String strLine = "";

		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/alarmgps"+devid+"_"+alarmtime+".txt";
			try {
				FileReader fr = new FileReader(filePath);
				BufferedReader br = new BufferedReader(fr);
				String tmp = "";
				while((tmp = br.readLine()) != null) {
					strLine = tmp;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ValtaBexApplication.MyLog("mlog","myu","getAlarmGPS"+strLine);

		return strLine;
	}

	/**
	 * Writes the GPS text for one alarm into the file getAlarmGPS reads; nothing is stored when
	 * SDPath is empty.
	 */
	public static void setAlarmGPS(Context context, String devid,long alarmtime,String name) {
		if(SDPath.length()>0){
			String filePath = SDPath + "/liveview_0_/alarmgps"+devid+"_"+alarmtime+".txt";
			try {
				File newFile = new File(filePath);
				if(!newFile.exists()) {
					newFile.createNewFile();
				}else{
					newFile.delete();
					newFile.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
				raf.seek(raf.length());
				raf.writeBytes(name+"");
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The card path is recomputed on every call instead of using SDPath, and there is neither an
	 * empty-path check nor a preferences fallback. Lines are joined without separators, so
	 * "ab\ncd" becomes "abcd".
	 */
	public static String getMapOption(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myMap.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			// Closing the BufferedReader also closes the wrapped FileReader.
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myMap.txt with key. writeBytes(key) has no +"" guard, so a null key throws
	 * NullPointerException, which is not an IOException and escapes this method.
	 */
	public static void setMapOption(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myMap.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * File only, using the freshly computed card path; all lines are joined with no separator, and
	 * "" is returned when the file is missing.
	 */
	public static String getCallAlarmAction(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myCallAlarmAction.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myCallAlarmAction.txt with key; a null key escapes as NullPointerException from
	 * writeBytes.
	 */
	public static void setCallAlarmAction(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myCallAlarmAction.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the account name in myLastAccount.txt on the card path. It is independent of SDPath
	 * and of the myAccount preference used by setAccount.
	 */
	public static void setLastAccount(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myLastAccount.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns myLastAccount.txt with its lines joined, or "" when the file is missing.
	 */
	public static String getLastAccount(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myLastAccount.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Writes to the app's internal files directory, one file per account named myP_<account>.txt,
	 * so it works whatever SDPath is. The log line omits the value.
	 */
	public static void setLastAccountPass(Context context, String account,String pass) {
		String filePath = context.getFilesDir()+"/myP_"+account+".txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:");
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(pass);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads myP_<account>.txt from the internal files directory and joins its lines; "" when none
	 * is stored for that account.
	 */
	public static String getLastAccountPass(Context context,String account) {
		String filePath = context.getFilesDir()+"/myP_"+account+".txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Defaults to 1 when the file is missing or empty. Otherwise the joined text is parsed, so
	 * "12" gives 12.
	 */
	public static int getAlarmSound(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myAlarmSound.txt";
		StringBuffer sb=new StringBuffer();
		int iret = 1;
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
			if(sb.length()>0) {
				// A non-numeric file makes parseInt throw NumberFormatException, which the
				// IOException handlers below do not catch.
				iret = Integer.parseInt(sb.toString());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getAlarmSound "+iret);

		return iret;
	}
	
	/**
	 * Writes the level as decimal text, for example 3 becomes "3", which getAlarmSound parses
	 * back.
	 */
	public static void setAlarmSound(Context context, int ilevel) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myAlarmSound.txt";

		ValtaBexApplication.MyLog("mlog","myu","setAlarmSound "+ilevel);

		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			String key = ilevel+"";
			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined lines of myNoDndPrompt.txt, or "" when the file is missing.
	 */
	public static String getNoDNDPrompt(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myNoDndPrompt.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myNoDndPrompt.txt; a null key throws from writeBytes.
	 */
	public static void setNoDNDPrompt(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myNoDndPrompt.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined contents of myStopMedia.txt, or "" when it is missing.
	 */
	public static String getStopMedia(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myStopMedia.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myStopMedia.txt with key, logging it first.
	 */
	public static void setStopMedia(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myStopMedia.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined contents of myShowCall.txt, or "".
	 */
	public static String getShowCall(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myShowCall.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myShowCall.txt with key.
	 */
	public static void setShowCall(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myShowCall.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined contents of myAISession.txt, or "" when the file is missing.
	 */
	public static String getAISession(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myAISession.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces myAISession.txt with the session text.
	 */
	public static void setAISession(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myAISession.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined contents of mydirectview.txt, or "" when it is missing; callers interpret
	 * the text.
	 */
	public static String getDirectViewPortrait(Context context){
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/mydirectview.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Replaces mydirectview.txt with key.
	 */
	public static void setDirectViewPortrait(Context context, String key) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/mydirectview.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+key);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(key);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One file per key, named <key>sharev320.txt with no separator. The value is logged on the way
	 * in and on the way out.
	 */
	public static String getShareV320(Context context,String key) {
		ValtaBexApplication.MyLog("mlog","myu","getShareV320 "+key);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+key+"sharev320.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
		}

		ValtaBexApplication.MyLog("mlog","myu","getShareV320 "+key+"XXX"+sb.toString());

		return sb.toString();
	}

	/**
	 * Replaces <keydevid>sharev320.txt, the file getShareV320 reads for the same key.
	 */
	public static void setShareV320(Context context,String keydevid, String value) {
		ValtaBexApplication.MyLog("mlog","myu","setShareV320 "+keydevid+"XXX"+value);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+keydevid+"sharev320.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+value);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One file per device, named <keydevid>_sos.txt, with lines joined; "" when it is missing.
	 */
	public static String getSosList(Context context,String keydevid) {
		ValtaBexApplication.MyLog("mlog","myu","getSosList "+keydevid);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+keydevid+"_sos.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getSosList "+keydevid+"XXX"+sb.toString());

		return sb.toString();
	}

	/**
	 * Replaces the SOS list text for keydevid; a null value throws from writeBytes.
	 */
	public static void setSosList(Context context,String keydevid, String value) {
		ValtaBexApplication.MyLog("mlog","myu","setSosList "+keydevid+"XXX"+value);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+keydevid+"_sos.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+value);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the joined contents of showSipCall.txt, or "".
	 */
	public static String getShowSipCalled(Context context) {
		ValtaBexApplication.MyLog("mlog","myu","getShowSipCalled ");

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/showSipCall.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getShowSipCalled XXX"+sb.toString());

		return sb.toString();
	}

	/**
	 * Logs and then replaces showSipCall.txt.
	 */
	public static void setShowSipCalled( Context context,String value) {
		ValtaBexApplication.MyLog("mlog","myu","setShowSipCalled "+value);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/showSipCall.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+value);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads adweburl.txt with lines joined, or "" when it is missing; it pairs with setAdWebUrl.
	 */
	public static String getsetAdWebUrl(Context context) {
		ValtaBexApplication.MyLog("mlog","myu","getsetAdWebUrl ");

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/adweburl.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getsetAdWebUrl XXX"+sb.toString());

		return sb.toString();
	}

	/**
	 * Replaces adweburl.txt with the given text.
	 */
	public static void setAdWebUrl( Context context,String value) {
		ValtaBexApplication.MyLog("mlog","myu","setAdWebUrl "+value);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/adweburl.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+value);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One file per account, named <account>_auto_token.txt. The account is logged but the token is
	 * not; the result is "" when it is missing.
	 */
	public static String getAutoToken(Context context,String account) {
		ValtaBexApplication.MyLog("mlog","myu","getAutoToken account "+account);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+account+"_auto_token.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getAutoToken "+account);

		return sb.toString();
	}

	/**
	 * Replaces the token file for account. The log call omits the value, and a null value throws
	 * from writeBytes.
	 */
	public static void setAutoToken( Context context,String account,String value) {
		ValtaBexApplication.MyLog("mlog","myu","setAutoToken "+account);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+account+"_auto_token.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:");
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One file per account, named <account>_password_setted.txt, with lines joined; "" when it is
	 * missing.
	 */
	public static String getPasswordSetted(Context context,String account) {
		ValtaBexApplication.MyLog("mlog","myu","getPasswordSetted account "+account);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+account+"_password_setted.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getPasswordSetted "+account+"XXX"+sb.toString());

		return sb.toString();
	}

	/**
	 * Replaces the per-account flag text read by getPasswordSetted.
	 */
	public static void setPasswordSetted(Context context,String account, String value) {
		ValtaBexApplication.MyLog("mlog","myu","setPasswordSetted "+account+"XXX"+value);

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/"+account+"_password_setted.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+value);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(value);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored time as text, or "" when the file is missing; callers parse it.
	 */
	public static String getLastLoginTime(Context context) {
		ValtaBexApplication.MyLog("mlog","myu","getLastLoginTime ");

		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/lastLoginTime.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ValtaBexApplication.MyLog("mlog","myu","getLastLoginTime "+sb.toString());

		return sb.toString();
	}

	/**
	 * Converts the long to decimal text, for example 42 becomes "42", before writing, so
	 * getLastLoginTime returns digits only.
	 */
	public static void setLastLoginTime(Context context,long value) {
		ValtaBexApplication.MyLog("mlog","myu","setLastLoginTime XXX"+value);

		String  serverTime = String.valueOf(value);
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/lastLoginTime.txt";
		try {
			File newFile = new File(filePath);
			if(!newFile.exists()) {
				newFile.createNewFile();
			}else{
				newFile.delete();
				newFile.createNewFile();
			}

			ValtaBexApplication.MyLog("e","","Dev: Info:"+serverTime);
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			raf.seek(raf.length());
			raf.writeBytes(serverTime);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other joined readers, this one appends a line separator after every line, so
	 * entries stay separated and the result ends with a separator whenever the file is non-empty.
	 */
	public static String getGPS(Context context) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myGPS.txt";
		StringBuffer sb=new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr);
			String line="";
			while((line=br.readLine())!=null){
				sb.append(line+System.lineSeparator());
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	// Inserts data at offset: the tail is moved to a "~" temp file and appended back after the data
	public static void insert(String filePath, long offset, byte[] data) {
		// Both files are opened in "rw" mode, which creates them if they are absent, and
		// try-with-resources closes them even on failure. A missing target is treated as an empty
		// file.
		try (RandomAccessFile raf = new RandomAccessFile(new File(filePath), "rw");
			RandomAccessFile rafTmp = new RandomAccessFile(new File(filePath + "~"), "rw")) {
			long length = raf.length();
			FileChannel rafFC = raf.getChannel();
			FileChannel rafTmpFC = rafTmp.getChannel();
			// The byte count after offset. For a six-byte file and offset 2 this is 4. An offset
			// beyond the end makes it negative, the channel transfer throws, and the silent catch
			// leaves the file unchanged.
			long dataTmpLength = length - offset;

			// The tail is copied into the "~" file starting at its position 0.
			rafFC.transferTo(offset, dataTmpLength, rafTmpFC);
			// Cutting the file at offset removes the copied tail, so the new data is written where
			// the tail was. For example, "ABCDEF" becomes "AB".
			rafFC.truncate(offset);

			raf.seek(offset);
			// Continuing the example with "xy", the file becomes "ABxy".
			raf.write(data);

			// The file pointer now sits just past the inserted data, which is 4 in the example, so
			// that is where the tail goes back.
			long newOffset = raf.getFilePointer();
			// Rewinds the temp channel, because transferTo above read from the main channel and
			// left this channel's position at the end of the written tail.
			rafTmpFC.position(0);
			// Appends "CDEF" at 4, giving "ABxyCDEF". If the temp file had an earlier tail that
			// was longer, only dataTmpLength bytes are copied back.
			rafFC.transferFrom(rafTmpFC, newOffset, dataTmpLength);

			rafFC.close();
			rafTmpFC.close();
		} catch (Exception e) {

		}
		// Runs whether or not the transfer succeeded, so the temp file does not remain after a
		// failure that was swallowed.
		new File(filePath + "~").delete();
	}

	/**
	 * Prepends value to myGPS.txt with insert at offset 0, so the newest entry comes first. No
	 * line terminator is added, so getGPS only separates entries that carry their own line breaks.
	 */
	public static void setGPS(Context context,String value) {
		String filePath = ValtaBexApplication.getSDcardPath()+"/liveview_0_/myGPS.txt";
		insert(filePath,0,value.getBytes());
	}
}
