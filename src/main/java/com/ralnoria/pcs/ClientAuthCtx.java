package com.ralnoria.pcs;

// who asks PCSKeyManager for a camera's keys: user, password, camera and its group
public class ClientAuthCtx {
	public String userName = "";
	public String pass = "";
	public String camID = "";
	public String groupID = "";

	public String getUserName() {
		return userName;
	}

	public String getPass() {
		return pass;
	}

	public String getCamID() {
		return camID;
	}

	public String getGroupID() {
		return groupID;
	}
}
