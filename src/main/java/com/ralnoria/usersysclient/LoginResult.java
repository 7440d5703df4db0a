package com.ralnoria.usersysclient;

// outcome of a login: the result code and the server's normal_dev flag
public class LoginResult {
	public int result = 0;
	public int abnormalLogin = 0;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setAbnormalLogin(int abnormalLogin) {
		this.abnormalLogin = abnormalLogin;
	}
}
