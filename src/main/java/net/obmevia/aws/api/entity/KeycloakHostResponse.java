/*
 * Holds the host string of the reply; null until set or parsed, and setHost replaces it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the KeycloakHost call.
 */
public class KeycloakHostResponse extends ApiResponse {
	private String host;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
