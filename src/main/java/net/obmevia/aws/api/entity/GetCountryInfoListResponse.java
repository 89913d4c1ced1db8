/*
 * Holds the country list of the reply; with no initializer, the getter returns null when none was
 * set.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of the GetCountryInfoList call.
 */
public class GetCountryInfoListResponse extends ApiResponse {
	private List<CountryInfo> countryInfoList;

	public List<CountryInfo> getCountryInfoList() {
		return countryInfoList;
	}
}
