package com.ralnoria.cam_ctrl;

// an RF (433 MHz) sensor module of a camera (module_list[] of rf_module_list, rf_module_add)
public class RFModuleInfo {
	public long ID;
	public int category;
	public int channel;
	public int enable;
	public int onOff;
	public int record;
	public int alarmVoice;
	public int email;
	public String model;
	public int delay;
	public int plan;
	public PTZTrack ptztrack;

	// the camera position the PTZ turns to when the module alarms
	public static class PTZTrack {
		public int enable;
		public int x;
		public int y;

		public void setEnable(int enable) { this.enable = enable; }
		public void setX(int x) { this.x = x; }
		public void setY(int y) { this.y = y; }

		// the PtzTrack form field of rf_module_add, with the keys of the ptztrack reply object
		public String toJson() {
			return "{\"enable\":" + enable + ",\"x\":" + x + ",\"y\":" + y + "}";
		}
	}

	public long getID() { return ID; }
	public int getCategory() { return category; }
	public int getChannel() { return channel; }
	public int getEnable() { return enable; }
	public int getRecord() { return record; }
	public int getAlarmVoice() { return alarmVoice; }
	public int getEmail() { return email; }
	public String getModel() { return model; }
	public PTZTrack getPtztrack() { return ptztrack; }
	public void setID(long ID) { this.ID = ID; }
	public void setCategory(int category) { this.category = category; }
	public void setChannel(int channel) { this.channel = channel; }
	public void setEnable(int enable) { this.enable = enable; }
	public void setOnOff(int onOff) { this.onOff = onOff; }
	public void setRecord(int record) { this.record = record; }
	public void setAlarmVoice(int alarmVoice) { this.alarmVoice = alarmVoice; }
	public void setEmail(int email) { this.email = email; }
	public void setModel(String model) { this.model = model; }
	public void setDelay(int delay) { this.delay = delay; }
	public void setPlan(int plan) { this.plan = plan; }
	public void setPtztrack(PTZTrack ptztrack) { this.ptztrack = ptztrack; }
}
