/*
 * Holds the result code of an IP location lookup with the country, province, city and ISP, each
 * stored as set; only result has a getter.
 */
package com.ralnoria.usersysclient;

// where an IP address is
public class IPLocation {
	public int result;
	public String country;
	public String province;
	public String city;
	public String isp;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}
}
