/*
 * Holds the id and URL of the master and the backup alarm push server; only the URLs have getters,
 * so the ids can be read only through the public fields.
 */
package com.ralnoria.provice_center;

// the alarm push servers of the region: master and backup (alarm_push[0] and [1])
public class AlarmPushServerInfo {
	public String mMasterServerID;
	public String mMasterServerUrl;
	public String mBackupServerID;
	public String mBackupServerUrl;

	public void setmMasterServerID(String id) {
		mMasterServerID = id;
	}

	public void setmMasterServerUrl(String url) {
		mMasterServerUrl = url;
	}

	public void setmBackupServerID(String id) {
		mBackupServerID = id;
	}

	public void setmBackupServerUrl(String url) {
		mBackupServerUrl = url;
	}

	public String getmMasterServerUrl() {
		return mMasterServerUrl;
	}

	public String getmBackupServerUrl() {
		return mBackupServerUrl;
	}
}
