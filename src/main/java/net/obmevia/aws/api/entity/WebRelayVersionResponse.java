/*
 * Exposes version read-only; nothing in this class assigns it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the WebRelayVersion call.
 */
public class WebRelayVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
