/*
 * Holds one device's detail as public fields whose setters store values unchanged; only the
 * descriptor has a getter. Unset fields keep the defaults null, false or 0, so a reader cannot
 * tell an absent value from a real false or 0.
 */
package com.ralnoria.usersysclient;

// detail of one device (dev_detail.do)
public class DeviceDetail {
	public String devDiscriptor;
	public boolean devEnable;
	public String devLocation;
	public String externalIP;
	public String firmvareVersion;
	public long loginTime;
	public boolean offlineAlarm;
	public String vendor;

	public String getDevDiscriptor() {
		return devDiscriptor;
	}

	public void setDevDiscriptor(String devDiscriptor) {
		this.devDiscriptor = devDiscriptor;
	}

	public void setDevEnable(boolean devEnable) {
		this.devEnable = devEnable;
	}

	public void setDevLocation(String devLocation) {
		this.devLocation = devLocation;
	}

	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}

	public void setFirmvareVersion(String firmvareVersion) {
		this.firmvareVersion = firmvareVersion;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setOfflineAlarm(boolean offlineAlarm) {
		this.offlineAlarm = offlineAlarm;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
