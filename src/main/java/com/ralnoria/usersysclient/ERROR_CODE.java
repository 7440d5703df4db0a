package com.ralnoria.usersysclient;

// the text shown to the user for a request's return code (the same texts as the camera client's)
public class ERROR_CODE {

	public static String CodeMessage(int code) {
		return com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(code);
	}
}
