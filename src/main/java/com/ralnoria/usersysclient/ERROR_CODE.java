package com.ralnoria.usersysclient;

// the text shown to the user for a request's return code
public class ERROR_CODE {

	public static String CodeMessage(int code) {
		switch (code) {
		case 0:
			return "Succeeded";
		case -10:
			return "The server request failed";
		case -12:
			return "The request could not be encoded";
		case -14:
			return "Network error, please check the connection";
		case -15:
			return "The server reply could not be read";
		default:
			return "Error " + code;
		}
	}
}
