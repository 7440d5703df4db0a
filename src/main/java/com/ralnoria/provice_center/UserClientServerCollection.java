/*
 * Holds a region's servers: two user-system servers, two software-update servers, one master and
 * backup alarm push pair, and arrays of TURN servers and P2P platform entries. Each accessor only
 * sets or returns its field, and arrays are stored by reference, so a passed array stays shared
 * with the caller. The accessor names are not uniform (setUserSysServer beside
 * setmUserSysServer2), and mSoftUpdateServer2 has no getter.
 */
package com.ralnoria.provice_center;

// the servers of a region, as ProviceCenterClient.RequestAccessProviceCenter fills them
public class UserClientServerCollection {
	public UserSysServerInfo mUserSysServer;
	public UserSysServerInfo mUserSysServer2;
	public SoftUpdateServerInfo mSoftUpdateServer;
	public SoftUpdateServerInfo mSoftUpdateServer2;
	public AlarmPushServerInfo mAlarmPushServer;
	/**
	 * Null until setmTurnServer runs, like every field here that is never set.
	 */
	public String[] mTurnServer;
	public String[] mP2PPlatformEntry;

	public void setUserSysServer(UserSysServerInfo server) {
		mUserSysServer = server;
	}

	public UserSysServerInfo getUserSysServer() {
		return mUserSysServer;
	}

	public void setmUserSysServer2(UserSysServerInfo server) {
		mUserSysServer2 = server;
	}

	public UserSysServerInfo getmUserSysServer2() {
		return mUserSysServer2;
	}

	public void setmSoftUpdateServer(SoftUpdateServerInfo server) {
		mSoftUpdateServer = server;
	}

	public SoftUpdateServerInfo getmSoftUpdateServer() {
		return mSoftUpdateServer;
	}

	public void setmSoftUpdateServer2(SoftUpdateServerInfo server) {
		mSoftUpdateServer2 = server;
	}

	public void setmAlarmPushServer(AlarmPushServerInfo server) {
		mAlarmPushServer = server;
	}

	public AlarmPushServerInfo getmAlarmPushServer() {
		return mAlarmPushServer;
	}

	public void setmTurnServer(String[] servers) {
		mTurnServer = servers;
	}

	public String[] getmTurnServer() {
		return mTurnServer;
	}

	public void setmP2PPlatformEntry(String[] entries) {
		mP2PPlatformEntry = entries;
	}

	public String[] getmP2PPlatformEntry() {
		return mP2PPlatformEntry;
	}
}
