/*
 * Holds one alarm record as four public fields, each stored unchanged by its setter with no
 * checks, and with no getters, so readers use the fields directly.
 */
package com.ralnoria.usersysclient;

// one alarm of a device (times in seconds)
public class AlarmRecord {
	public long alarm_id;
	public String deviceId;
	public int alarm_source;
	public long alarm_time;

	public void setAlarm_id(long alarm_id) {
		this.alarm_id = alarm_id;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAlarm_source(int alarm_source) {
		this.alarm_source = alarm_source;
	}

	public void setAlarm_time(long alarm_time) {
		this.alarm_time = alarm_time;
	}
}
