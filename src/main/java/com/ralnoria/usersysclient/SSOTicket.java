package com.ralnoria.usersysclient;

// ticket of the user system for another service
public class SSOTicket {
	public int result;
	public String ticket;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
