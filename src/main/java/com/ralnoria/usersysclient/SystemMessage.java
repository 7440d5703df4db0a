package com.ralnoria.usersysclient;

import java.util.Date;

import com.ralnoria.lockclient.MyLockClient;

// one system notification of the account; msg_content is the JSON text of the message
public class SystemMessage {
	public long msg_id;
	public String user_id;
	public Date msg_time;
	public String terminal_key;
	public String msg_content;
	// the GPS position a car tracker's message carries, as text and parsed (null without one)
	public String stringGPSStatus;
	public MyLockClient.MyGPSLocation gpsStatus;

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Date getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(Date msg_time) {
		this.msg_time = msg_time;
	}

	public void setTerminal_key(String terminal_key) {
		this.terminal_key = terminal_key;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
}
