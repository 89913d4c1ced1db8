/*
 * Holds the tokens from an open id login, both set only in a constructor; the one-argument form
 * leaves refreshToken null, so its reader must handle a missing refresh token.
 */
package com.zallenor.asuswebstorage.model;

/**
 * The keycloak session token kept after an open id login.
 */
public class SessionToken {
	private String accessToken;
	/** Sent with the open id logout so the server ends this session. */
	private String refreshToken;

	public SessionToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public SessionToken(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
