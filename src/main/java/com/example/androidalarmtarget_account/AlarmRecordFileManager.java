package com.example.androidalarmtarget_account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import my.fun.cam.liveview_0.dbHelper;
import my.fun.cam.liveview_0.dbHelper.MyAlarmStruct;

// reads the stored alarm records for the alarm list and marks them read
public class AlarmRecordFileManager {

	// appends the records, newest first
	public void GetRecord(dbHelper helper, SQLiteDatabase db, ArrayList<MyAlarmStruct> records) {
		Cursor c = helper.GetAlarmRecord(db);
		while (c.moveToNext()) {
			MyAlarmStruct record = new MyAlarmStruct();
			record.ID = c.getInt(0);
			record.alarmDevID = c.getString(1);
			record.alarmTime = c.getLong(2);
			record.alarmType = c.getInt(3);
			record.alarmChannel = c.getInt(4);
			record.alarmVideo = c.getString(5);
			record.alarmSnap = c.getString(6);
			record.isRead = c.getInt(7);
			record.cloudFlag = c.getInt(8);
			records.add(record);
		}
		c.close();
	}

	public void UpdateRecord(dbHelper helper, SQLiteDatabase db, int id) {
		helper.SetAlarmRecordRead(db, id);
	}
}
