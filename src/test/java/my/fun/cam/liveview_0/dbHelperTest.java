/*
 * Exercises dbHelper's alarm table on one database. Rows inserted through both insertAlarmRecord
 * overloads are found by CheckAlarmRecordExist, listed by AlarmRecordFileManager.GetRecord and
 * removed by DeleteAlarmRecordAll, with each step's effect checked before the next.
 */
package my.fun.cam.liveview_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.androidalarmtarget_account.AlarmRecordFileManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dbHelperTest {

	@Test
	public void alarmRecordsAreWrittenFoundAndCleared() {
		Context ctx = RuntimeEnvironment.getApplication();
		dbHelper helper = new dbHelper(ctx, "db", null, 22);
		SQLiteDatabase db = helper.getWritableDatabase();
		// a push alarm (HuaweiPushReceiver) and a server-list alarm (NotificationActivity)
		assertFalse(helper.CheckAlarmRecordExist(db, "1109290115", 2, 1700000000L));
		// The longer overload takes the extra argument 99, which GetRecord returns as cloudFlag;
		// the shorter one is used for the second row.
		helper.insertAlarmRecord(db, "", "1109290115", 1, 2, 1, "0000FF", "a.avi", "a.jpg", "", 1700000000L, 99, "user", -1, "");
		helper.insertAlarmRecord(db, "", "1109290116", 3, 0, 3, "000001", "", "", "", 1700000100L, -1);
		// The lookup keys on device id, channel and time: 1109290115, channel 2, at 1700000000.
		assertTrue(helper.CheckAlarmRecordExist(db, "1109290115", 2, 1700000000L));

		// NotificationActivity reads the list through AlarmRecordFileManager
		AlarmRecordFileManager manager = new AlarmRecordFileManager();
		ArrayList<dbHelper.MyAlarmStruct> records = new ArrayList<dbHelper.MyAlarmStruct>();
		manager.GetRecord(helper, db, records);
		assertEquals(2, records.size());
		// The row inserted second, which also has the later time 1700000100, is listed first.
		assertEquals("1109290116", records.get(0).alarmDevID);
		dbHelper.MyAlarmStruct alarm = records.get(1);
		assertEquals(1700000000L, alarm.alarmTime);
		assertEquals(2, alarm.alarmChannel);
		assertEquals("a.jpg", alarm.alarmSnap);
		// cloudFlag comes back as 99, the value passed to the longer insert.
		assertEquals(99, alarm.cloudFlag);

		// switching the server region (AccountSettingServerActivity) clears them
		helper.DeleteAlarmRecordAll(db);
		assertFalse(helper.CheckAlarmRecordExist(db, "1109290115", 2, 1700000000L));
		records.clear();
		manager.GetRecord(helper, db, records);
		assertEquals(0, records.size());
		// The database is closed so its handle does not stay open after the test.
		db.close();
	}
}
