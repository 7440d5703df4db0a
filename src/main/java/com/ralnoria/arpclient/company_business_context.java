package com.ralnoria.arpclient;

// a provider's service info (com_business_ctx of query_service_provider_service_info)
public class company_business_context {
	public int company_id;
	public String company_ad;
	public String company_introduction;
	public String company_notice;
	public String company_service_introduction;
	public String company_service_linkman;
	public String company_service_linkman_phonenumber;
	public String company_service_price;

	public void setCompany_id(int company_id) { this.company_id = company_id; }
	public void setCompany_ad(String company_ad) { this.company_ad = company_ad; }
	public void setCompany_introduction(String company_introduction) { this.company_introduction = company_introduction; }
	public void setCompany_notice(String company_notice) { this.company_notice = company_notice; }
	public void setCompany_service_introduction(String company_service_introduction) { this.company_service_introduction = company_service_introduction; }
	public void setCompany_service_linkman(String company_service_linkman) { this.company_service_linkman = company_service_linkman; }
	public void setCompany_service_linkman_phonenumber(String company_service_linkman_phonenumber) { this.company_service_linkman_phonenumber = company_service_linkman_phonenumber; }
	public void setCompany_service_price(String company_service_price) { this.company_service_price = company_service_price; }
}
