/*
 * Holds one device group's id, name, description, creation time and flag as public fields with
 * plain accessors; nothing checks values, so an unset group reads 0 for numbers and null for
 * strings.
 */
package com.ralnoria.usersysclient;

// a device group of the account
public class DevGroup {
	public int groupID;
	public String groupName;
	public String groupDesc;
	public long groupCreateTime;
	public int flag;

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public void setGroupCreateTime(long groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
