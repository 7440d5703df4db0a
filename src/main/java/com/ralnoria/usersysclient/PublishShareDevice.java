/*
 * Holds one live share's ids, owner, title and description, access token, validation question,
 * timing and the shared device's state as public fields whose setters store values unchanged.
 * Getters exist only for the id, category, title, description and the from and to bounds; the
 * other fields are read directly.
 */
package com.ralnoria.usersysclient;

// a live share: one the account published or one it joined
public class PublishShareDevice {
	public int share_id;
	public int share_type;
	public int category;
	public String dev_id;
	public String dev_name;
	public String user_id;
	public String user_name;
	public String share_title;
	public String share_discription;
	public String token;
	/**
	 * An int, so it holds a question's number rather than its text, matching the int
	 * validateQuestionId that SharePublishContext sends.
	 */
	public int validate_question;
	/**
	 * add_time, share_from and share_to are raw longs with no unit conversion, and nothing here
	 * checks that share_from comes before share_to.
	 */
	public long add_time;
	public long share_from;
	public long share_to;
	/**
	 * Null until setDeviceStatus is called; its shareSourceUser can in turn name the user who
	 * shared the device.
	 */
	public DeviceDiscriptor deviceStatus;

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_discription() {
		return share_discription;
	}

	public void setShare_discription(String share_discription) {
		this.share_discription = share_discription;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setValidate_question(int validate_question) {
		this.validate_question = validate_question;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public long getShare_from() {
		return share_from;
	}

	public void setShare_from(long share_from) {
		this.share_from = share_from;
	}

	public long getShare_to() {
		return share_to;
	}

	public void setShare_to(long share_to) {
		this.share_to = share_to;
	}

	public void setDeviceStatus(DeviceDiscriptor deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
