/*
 * No setters; both values, the age limit included, are strings, so a reader must parse the limit
 * before comparing ages.
 */
package net.obmevia.aws.api.entity;

/**
 * A country of the registration list (JSON): ISO code and the minimum age there.
 */
public class CountryInfo {
	private String countryCode2;
	private String countryAgeLimit;

	public String getCountryCode2() {
		return countryCode2;
	}

	public String getCountryAgeLimit() {
		return countryAgeLimit;
	}
}
