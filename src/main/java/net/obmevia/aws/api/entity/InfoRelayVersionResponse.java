/*
 * Holds the version string of the reply; null when the reply had none.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the InfoRelayVersion call.
 */
public class InfoRelayVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
