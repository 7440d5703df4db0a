/*
 * Holds a user's id, name, phone, e-mail, descriptor and access time as public fields; every
 * setter stores its value unchanged. DeviceDiscriptor points to one of these for the user who
 * shared a device.
 */
package com.ralnoria.usersysclient;

// profile of a user: the account's own, a device's sharer or a user a device is shared with
public class UserDetail {
	public String user_id;
	public String user_name;
	public String user_phone;
	public String user_email;
	public String descriptor;
	/**
	 * The only field without a getter; it is kept as a raw long exactly as set, so readers use the
	 * field.
	 */
	public long user_access_time;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setUser_access_time(long user_access_time) {
		this.user_access_time = user_access_time;
	}
}
