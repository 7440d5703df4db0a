package com.ralnoria.cam_ctrl;

// an alarm channel (channel_list[] of get_alarm_channel)
public class AlarmChannelInfo {
	public int channel_id;
	public String channel_title;
	public String channel_desc;

	public int getChannel_id() { return channel_id; }
	public String getChannel_title() { return channel_title; }
	public String getChannel_desc() { return channel_desc; }
	public void setChannel_id(int channel_id) { this.channel_id = channel_id; }
	public void setChannel_title(String channel_title) { this.channel_title = channel_title; }
	public void setChannel_desc(String channel_desc) { this.channel_desc = channel_desc; }
}
