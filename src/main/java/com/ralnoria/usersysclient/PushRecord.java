/*
 * Holds one push delivery: the alarm it belongs to, its target and type, the user and the push
 * time, each stored unchanged by a setter, with no validation and no getters.
 */
package com.ralnoria.usersysclient;

// one push sent for an alarm
public class PushRecord {
	public long pushAlarmID;
	public String pushTarget;
	public int pushType;
	public String userID;
	public long pushTime;

	public void setPushAlarmID(long pushAlarmID) {
		this.pushAlarmID = pushAlarmID;
	}

	public void setPushTarget(String pushTarget) {
		this.pushTarget = pushTarget;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}
}
