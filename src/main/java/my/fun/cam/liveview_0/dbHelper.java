/*
 * Wraps an SQLite database of five tables, and every method takes the SQLiteDatabase from the
 * caller, so opening and closing stay with the caller. Alarm rows are inserted only when no row
 * has the same device, channel and time, and are read back newest first. Passwords, channel names
 * and module names are written with replace, which keeps one row per primary key. The methods that
 * return a Cursor leave closing it to the caller.
 */
package my.fun.cam.liveview_0;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the app's database (file "db", version 22): alarm records, saved account passwords, device
// names, channel and sensor names
public class dbHelper extends SQLiteOpenHelper {

	// one alarm as the alarm list shows it
	public static class MyAlarmStruct {
		public int ID;
		public String alarmDevID;
		public long alarmTime; // seconds
		public int alarmType;
		public int alarmChannel;
		public String alarmVideo;
		public String alarmSnap;
		public int isRead;
		public int cloudFlag;
	}

	/**
	 * The file name and schema version come from the caller; a version above the stored one
	 * triggers onUpgrade.
	 */
	public dbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// is_read starts at 0 for every inserted alarm, because no insert here sets it;
		// SetAlarmRecordRead is the only thing that changes it.
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm_record (id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, dev_id TEXT, alarm_type INTEGER, channel INTEGER, category INTEGER, external_id TEXT, video TEXT, snap TEXT, data TEXT, alarm_time INTEGER, cloud_flag INTEGER, account TEXT, extra1 INTEGER, extra2 TEXT, is_read INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS account (account TEXT PRIMARY KEY, password TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS device_group (dev_id TEXT PRIMARY KEY, name TEXT)");
		// The key is the pair (dev_id, channel), so each channel of a device has at most one name.
		db.execSQL("CREATE TABLE IF NOT EXISTS channel_name (dev_id TEXT, channel INTEGER, name TEXT, PRIMARY KEY (dev_id, channel))");
		db.execSQL("CREATE TABLE IF NOT EXISTS module_name (dev_id TEXT, module_id INTEGER, name TEXT, category INTEGER, PRIMARY KEY (dev_id, module_id))");
	}

	// the schema has one form: an upgrade keeps the data and adds what is missing
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each statement is CREATE TABLE IF NOT EXISTS, so tables already present are left as they
		// are and only absent tables are created.
		onCreate(db);
	}

	public long insertAlarmRecord(SQLiteDatabase db, String record, String devId, int alarmType, int channel, int category, String externalId,
			String video, String snap, String data, long alarmTime, int cloudFlag) {
		// Fills the account with "", extra1 with -1 and extra2 with "".
		return insertAlarmRecord(db, record, devId, alarmType, channel, category, externalId, video, snap, data, alarmTime, cloudFlag, "", -1, "");
	}

	public long insertAlarmRecord(SQLiteDatabase db, String record, String devId, int alarmType, int channel, int category, String externalId,
			String video, String snap, String data, long alarmTime, int cloudFlag, String account, int extra1, String extra2) {
		// A duplicate returns -1, the same value db.insert returns when it fails, so callers
		// cannot tell the two apart.
		if (CheckAlarmRecordExist(db, devId, channel, alarmTime)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("record", record);
		values.put("dev_id", devId);
		values.put("alarm_type", alarmType);
		values.put("channel", channel);
		values.put("category", category);
		values.put("external_id", externalId);
		values.put("video", video);
		values.put("snap", snap);
		values.put("data", data);
		values.put("alarm_time", alarmTime);
		values.put("cloud_flag", cloudFlag);
		values.put("account", account);
		values.put("extra1", extra1);
		values.put("extra2", extra2);
		// Returns the new row's id, which grows by AUTOINCREMENT.
		return db.insert("alarm_record", null, values);
	}

	public boolean CheckAlarmRecordExist(SQLiteDatabase db, String devId, int channel, long alarmTime) {
		// channel and alarmTime are bound as text; the columns' INTEGER affinity converts them to
		// numbers before the comparison, so "5" matches 5.
		Cursor c = db.rawQuery("SELECT id FROM alarm_record WHERE dev_id = ? AND channel = ? AND alarm_time = ?",
				new String[] { devId, "" + channel, "" + alarmTime });
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	// newest first: id, dev_id, alarm_time, alarm_type, channel, video, snap, is_read, cloud_flag
	public Cursor GetAlarmRecord(SQLiteDatabase db) {
		// Alarms in the same second are ordered by id, so the one inserted later comes first.
		return db.rawQuery("SELECT id, dev_id, alarm_time, alarm_type, channel, video, snap, is_read, cloud_flag FROM alarm_record ORDER BY alarm_time DESC, id DESC", null);
	}

	public void SetAlarmRecordRead(SQLiteDatabase db, int id) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// Affects no row if the id does not exist.
		db.update("alarm_record", values, "id = ?", new String[] { "" + id });
	}

	public void DeleteAlarmRecordAll(SQLiteDatabase db) {
		// Removes every alarm; because of AUTOINCREMENT, new ids continue from the highest ever
		// used and do not restart.
		db.delete("alarm_record", null, null);
	}

	// column 0: the password
	public Cursor GetAccountPassword(SQLiteDatabase db, String account) {
		// No row means no saved password; the caller must close the cursor.
		return db.rawQuery("SELECT password FROM account WHERE account = ?", new String[] { account });
	}

	public void WriteAccountPassword(SQLiteDatabase db, String account, String password) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("password", password);
		// replace deletes any row with the same account first, so each account keeps only its
		// latest password.
		db.replace("account", null, values);
	}

	// column 0: the device name
	public Cursor GetAccountCameraName(SQLiteDatabase db, String devId) {
		return db.rawQuery("SELECT name FROM device_group WHERE dev_id = ?", new String[] { devId });
	}

	public void clearGroup(SQLiteDatabase db) {
		// Drops every device name at once, for all accounts.
		db.delete("device_group", null, null);
	}

	public void WriteChannelName(SQLiteDatabase db, String devId, int channel, String name) {
		ContentValues values = new ContentValues();
		values.put("dev_id", devId);
		values.put("channel", channel);
		values.put("name", name);
		// An existing name for the same (dev_id, channel) is overwritten.
		db.replace("channel_name", null, values);
	}

	// column 0: the channel name
	public Cursor GetChannelName(SQLiteDatabase db, String devId, int channel) {
		return db.rawQuery("SELECT name FROM channel_name WHERE dev_id = ? AND channel = ?", new String[] { devId, "" + channel });
	}

	// the name of an RF module (sensor) of the device
	public void WriteChannelName2(SQLiteDatabase db, String devId, long moduleId, String name, int category) {
		ContentValues values = new ContentValues();
		values.put("dev_id", devId);
		values.put("module_id", moduleId);
		values.put("name", name);
		values.put("category", category);
		// The key is (dev_id, module_id), so rewriting a module replaces both its name and its
		// category.
		db.replace("module_name", null, values);
	}

	// column 0: the module name
	public Cursor GetChannelName2(SQLiteDatabase db, String devId, long moduleId) {
		// The module id is bound as text and matched against the column through its INTEGER
		// affinity.
		return db.rawQuery("SELECT name FROM module_name WHERE dev_id = ? AND module_id = ?", new String[] { devId, "" + moduleId });
	}
}
