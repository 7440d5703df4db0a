package com.ralnoria.cam_ctrl;

// state of one alarm input/output switch (alarm_switch)
public class AlarmSwitchResult {
	public int result;
	public int alarm_flag;

	public void setResult(int result) { this.result = result; }
	public void setAlarm_flag(int alarm_flag) { this.alarm_flag = alarm_flag; }
}
