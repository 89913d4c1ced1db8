/*
 * Holds the one value read from the address block, the country, as received; it is null until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Where the client address is (<addressinfo> of getnetaddrinfo).
 */
public class Addressinfo {
	private String country;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
