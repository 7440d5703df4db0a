package com.ralnoria.arpclient;

import java.util.Date;

// a user's service context with one provider (user_service_context[] of get_user_service_context)
public class user_info_extra {
	public Integer company_id;
	public String user_id;
	public String user_name;
	public String user_phonenumber;
	public String user_email;
	public String address;
	public String city;
	public String district;
	public String zipcode;
	public String contact;
	public String hijackcode;
	public String pincode;
	public String backup;
	public String service_id;
	public String service_limit;
	public int service_status;
	public Date expiration_date;
	public company_info service_company;

	public Integer getCompany_id() { return company_id; }
	public void setCompany_id(Integer company_id) { this.company_id = company_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }
	public String getUser_phonenumber() { return user_phonenumber; }
	public void setUser_phonenumber(String user_phonenumber) { this.user_phonenumber = user_phonenumber; }
	public String getUser_email() { return user_email; }
	public void setUser_email(String user_email) { this.user_email = user_email; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public void setZipcode(String zipcode) { this.zipcode = zipcode; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public String getHijackcode() { return hijackcode; }
	public void setHijackcode(String hijackcode) { this.hijackcode = hijackcode; }
	public String getPincode() { return pincode; }
	public void setPincode(String pincode) { this.pincode = pincode; }
	public void setBackup(String backup) { this.backup = backup; }
	public void setService_id(String service_id) { this.service_id = service_id; }
	public void setService_limit(String service_limit) { this.service_limit = service_limit; }
	public void setService_status(int service_status) { this.service_status = service_status; }
	public void setExpiration_date(Date expiration_date) { this.expiration_date = expiration_date; }
	public void setService_company(company_info service_company) { this.service_company = service_company; }
}
