package com.zallenor.asuswebstorage.model;

/**
 * The keycloak session token kept after an open id login.
 */
public class SessionToken {
	private String accessToken;

	public SessionToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
