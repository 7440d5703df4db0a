package com.ralnoria.provice_center;

// a user-system server of the region (user_op / user_op_2 of the province centre's reply)
public class UserSysServerInfo {
	public String serverID;
	public String serverUrl;

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
