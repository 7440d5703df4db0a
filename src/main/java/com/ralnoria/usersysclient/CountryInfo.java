/*
 * Two public strings, a code and a name, set with no validation or normalisation.
 */
package com.ralnoria.usersysclient;

// the account's country
public class CountryInfo {
	public String countryCode;
	public String countryName;

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
