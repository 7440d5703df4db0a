/*
 * Five public registration strings with getters but no setters, so whoever builds the object fills
 * the fields by direct assignment.
 */
package com.ralnoria.usersysclient;

// what a registration by phone or e-mail sends
public class UserRegisterInfo {
	public String userID;
	public String userPasswd;
	public String countryCode;
	public String smsValidateCode;
	public String validateCode4Email;

	public String getUserID() {
		return userID;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getSmsValidateCode() {
		return smsValidateCode;
	}

	public String getValidateCode4Email() {
		return validateCode4Email;
	}
}
