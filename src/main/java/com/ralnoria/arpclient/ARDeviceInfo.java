package com.ralnoria.arpclient;

// a device under a provider's service (ardevice_list[] of get_service_device) with up to three alarm contacts
public class ARDeviceInfo {
	public int company_id;
	public String device_id;
	public String device_alias;
	public String user_id;
	public String contact1;
	public String contactName1;
	public String contact2;
	public String contactName2;
	public String contact3;
	public String contactName3;

	public int getCompany_id() { return company_id; }
	public void setCompany_id(int company_id) { this.company_id = company_id; }
	public String getDevice_id() { return device_id; }
	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public String getDevice_alias() { return device_alias; }
	public void setDevice_alias(String device_alias) { this.device_alias = device_alias; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
}
