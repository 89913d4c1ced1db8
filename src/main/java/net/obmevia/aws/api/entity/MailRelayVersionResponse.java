/*
 * Holds the reply's version string, null when the reply had none.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the MailRelayVersion call.
 */
public class MailRelayVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
