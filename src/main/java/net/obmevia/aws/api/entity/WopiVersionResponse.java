/*
 * A read-only version string that this class never assigns.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the WopiVersion call.
 */
public class WopiVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
