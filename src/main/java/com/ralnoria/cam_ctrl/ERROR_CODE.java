package com.ralnoria.cam_ctrl;

// the text shown to the user for a request's return code
public class ERROR_CODE {

	public static String CodeMessage(int code) {
		switch (code) {
		case 0:
			return "Succeeded";
		case -10:
			return "The server request failed";
		case -11:
		case -13:
			return "The request could not be signed";
		case -12:
			return "The request could not be encoded";
		case -14:
			return "Network error, please check the connection";
		case -15:
			return "The server reply could not be read";
		case -1002:
		case -11001:
		case -11002:
		case -1113:
		case -1114:
		case -1116:
			return "The login has expired, please log in again";
		case -1147:
		case -172:
		case -5110:
		case -10017:
		case -99999:
			return "The login ticket has expired, please log in again";
		case -1110:
			return "The device has no SD card";
		case -1115:
			return "The device is offline";
		default:
			return "Error " + code;
		}
	}
}
