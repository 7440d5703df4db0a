package com.ralnoria.arpclient;

import java.util.Date;

// a service provider (company_list[] of query_service_provider; service_company of a user's service context)
public class company_info {
	public int company_id;
	public String company_name;
	public String company_address;
	public String company_business_sphere;
	public String company_email;
	public int company_employee_number;
	public Date company_establish_time;
	public String company_linkman;
	public String company_phonenumber;

	public void setCompany_id(int company_id) { this.company_id = company_id; }
	public void setCompany_name(String company_name) { this.company_name = company_name; }
	public void setCompany_address(String company_address) { this.company_address = company_address; }
	public void setCompany_business_sphere(String company_business_sphere) { this.company_business_sphere = company_business_sphere; }
	public void setCompany_email(String company_email) { this.company_email = company_email; }
	public void setCompany_employee_number(int company_employee_number) { this.company_employee_number = company_employee_number; }
	public void setCompany_establish_time(Date company_establish_time) { this.company_establish_time = company_establish_time; }
	public void setCompany_linkman(String company_linkman) { this.company_linkman = company_linkman; }
	public void setCompany_phonenumber(String company_phonenumber) { this.company_phonenumber = company_phonenumber; }
}
