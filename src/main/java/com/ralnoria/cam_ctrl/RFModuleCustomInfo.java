package com.ralnoria.cam_ctrl;

// user settings of an RF module (get_rf_module_list, update_rf_module_info)
public class RFModuleCustomInfo {
	public long ID;
	public String module_alias;
	public String module_desc;
	public int category;
	public String model;
	public int channel_id;
	public String channel_title;
	public int alarm_method;
	public int offline_alarm;

	public long getID() { return ID; }
	public String getModule_alias() { return module_alias; }
	public String getModule_desc() { return module_desc; }
	public int getCategory() { return category; }
	public int getChannel_id() { return channel_id; }
	public String getChannel_title() { return channel_title; }
	public int getAlarm_method() { return alarm_method; }
	public void setID(long ID) { this.ID = ID; }
	public void setModule_alias(String module_alias) { this.module_alias = module_alias; }
	public void setModule_desc(String module_desc) { this.module_desc = module_desc; }
	public void setCategory(int category) { this.category = category; }
	public void setModel(String model) { this.model = model; }
	public void setChannel_id(int channel_id) { this.channel_id = channel_id; }
	public void setChannel_title(String channel_title) { this.channel_title = channel_title; }
	public void setAlarm_method(int alarm_method) { this.alarm_method = alarm_method; }
	public void setOffline_alarm(int offline_alarm) { this.offline_alarm = offline_alarm; }
}
