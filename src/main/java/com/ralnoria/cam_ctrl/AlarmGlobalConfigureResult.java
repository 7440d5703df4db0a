package com.ralnoria.cam_ctrl;

// the alarm configuration of a camera as a whole (get_alarm_module_config)
public class AlarmGlobalConfigureResult {
	public int result;
	public AlarmGlobalConfigure alarmcfg;

	// the fields of set_alarm_module_config
	public static class AlarmGlobalConfigure {
		public int RFModuleEnable;
		public int motionDetectEnable;
		public int alarmDelay;
		public String alarmEmail;
		public int assistAlarmEnable;

		public int getRFModuleEnable() { return RFModuleEnable; }
		public int getMotionDetectEnable() { return motionDetectEnable; }
		public int getAlarmDelay() { return alarmDelay; }
		public String getAlarmEmail() { return alarmEmail; }
		public int getAssistAlarmEnable() { return assistAlarmEnable; }
		public void setRFModuleEnable(int RFModuleEnable) { this.RFModuleEnable = RFModuleEnable; }
		public void setMotionDetectEnable(int motionDetectEnable) { this.motionDetectEnable = motionDetectEnable; }
		public void setAlarmDelay(int alarmDelay) { this.alarmDelay = alarmDelay; }
		public void setAlarmEmail(String alarmEmail) { this.alarmEmail = alarmEmail; }
		public void setAssistAlarmEnable(int assistAlarmEnable) { this.assistAlarmEnable = assistAlarmEnable; }
	}

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public void setAlarmcfg(AlarmGlobalConfigure alarmcfg) { this.alarmcfg = alarmcfg; }
}
