package com.ralnoria.arpclient;

// a provider's authorization to a device's video (user_device_authorization[] of query_device_video_authorization)
public class user_device_authorization {
	public int company_id;
	public String company_name;
	public String device_id;
	public String event_id;
	public String share_constraint;

	public void setCompany_id(int company_id) { this.company_id = company_id; }
	public void setCompany_name(String company_name) { this.company_name = company_name; }
	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public void setEvent_id(String event_id) { this.event_id = event_id; }
	public void setShare_constraint(String share_constraint) { this.share_constraint = share_constraint; }
}
