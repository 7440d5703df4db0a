/*
 * Holds one device's identity, server address, state, ownership, credentials and position as
 * public fields, each stored unchanged by its setter; only the id and op_type have getters. The
 * same type describes a device in the account's list and, through PublishShareDevice.deviceStatus,
 * the device behind a live share, and it links to a UserDetail for the user who shared it.
 */
package com.ralnoria.usersysclient;

// one device of the account's device list (or the device of a live share)
public class DeviceDiscriptor {
	public String deviceId;
	public String deviceName;
	public boolean deviceEnable;
	public String deviceNVSId;
	public String deviceNVSAddr;
	public boolean deviceOnline;
	public String deviceSn;
	public int op_type;
	public long ownerLastAccessTime;
	/**
	 * Stays null unless setShareSourceUser is called, so readers must allow for null.
	 */
	public UserDetail shareSourceUser;
	public String deviceAdminPass;
	public String directConnectKey;
	public String localip;
	/**
	 * Kept as float, about seven significant digits: near 123.45678 degrees neighbouring floats
	 * are 2^-16 (about 0.000015) degrees apart, roughly 1.7 m of latitude, so finer positions are
	 * rounded.
	 */
	public float latitude;
	public float longitude;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceEnable(boolean deviceEnable) {
		this.deviceEnable = deviceEnable;
	}

	public void setDeviceNVSId(String deviceNVSId) {
		this.deviceNVSId = deviceNVSId;
	}

	public void setDeviceNVSAddr(String deviceNVSAddr) {
		this.deviceNVSAddr = deviceNVSAddr;
	}

	public void setDeviceOnline(boolean deviceOnline) {
		this.deviceOnline = deviceOnline;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public int getOp_type() {
		return op_type;
	}

	public void setOp_type(int op_type) {
		this.op_type = op_type;
	}

	public void setOwnerLastAccessTime(long ownerLastAccessTime) {
		this.ownerLastAccessTime = ownerLastAccessTime;
	}

	public void setShareSourceUser(UserDetail shareSourceUser) {
		this.shareSourceUser = shareSourceUser;
	}

	public void setDeviceAdminPass(String deviceAdminPass) {
		this.deviceAdminPass = deviceAdminPass;
	}

	public void setDirectConnectKey(String directConnectKey) {
		this.directConnectKey = directConnectKey;
	}

	public void setLocalip(String localip) {
		this.localip = localip;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
