package com.ralnoria.cam_ctrl;

// a network seen by a camera's Wi-Fi scan (wifi_list[] of scan_wlan)
public class WifiDescriptor {
	public String ssid;
	public String bssid;
	public int signal;
	public int in_user;
	public int security;

	public void setSsid(String ssid) { this.ssid = ssid; }
	public void setBssid(String bssid) { this.bssid = bssid; }
	public void setSignal(int signal) { this.signal = signal; }
	public void setIn_user(int in_user) { this.in_user = in_user; }
	public void setSecurity(int security) { this.security = security; }
}
