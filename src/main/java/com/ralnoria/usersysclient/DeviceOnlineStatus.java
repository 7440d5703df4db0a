/*
 * Holds a request's result code together with a device's external IP, last login timestamp, nvs_id
 * and online value; online stays an int exactly as set and is not turned into a boolean.
 */
package com.ralnoria.usersysclient;

// online state of a device
public class DeviceOnlineStatus {
	public int result;
	public String external_ip;
	public long last_login_ts;
	public int nvs_id;
	public int online;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setExternal_ip(String external_ip) {
		this.external_ip = external_ip;
	}

	public void setLast_login_ts(long last_login_ts) {
		this.last_login_ts = last_login_ts;
	}

	public void setNvs_id(int nvs_id) {
		this.nvs_id = nvs_id;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
