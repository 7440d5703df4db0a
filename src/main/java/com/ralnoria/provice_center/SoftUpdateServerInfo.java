package com.ralnoria.provice_center;

// a software-update server of the region (soft_update / soft_update_2 of the province centre's reply)
public class SoftUpdateServerInfo {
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
