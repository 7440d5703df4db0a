package com.ralnoria.arpclient;

import java.util.Date;

// a user's application for a provider's service (sent by RequestApplyService; app_record_list[] of get_application_records)
public class user_service_application {
	public long application_id;
	public Date application_time;
	public String backup;
	public int company_id;
	public String company_name;
	public String service_id;
	public int service_type;
	public int status_code;
	public String user_id;
	public String user_name;
	public String user_phonenumber;
	public String user_address;

	public long getApplication_id() { return application_id; }
	public void setApplication_id(long application_id) { this.application_id = application_id; }
	public void setApplication_time(Date application_time) { this.application_time = application_time; }
	public void setBackup(String backup) { this.backup = backup; }
	public int getCompany_id() { return company_id; }
	public void setCompany_id(int company_id) { this.company_id = company_id; }
	public String getService_id() { return service_id; }
	public void setService_id(String service_id) { this.service_id = service_id; }
	public int getService_type() { return service_type; }
	public void setService_type(int service_type) { this.service_type = service_type; }
	public void setStatus_code(int status_code) { this.status_code = status_code; }
	public String getUser_id() { return user_id; }
	public String getUser_name() { return user_name; }
	public String getUser_phonenumber() { return user_phonenumber; }
	public String getUser_address() { return user_address; }
}
