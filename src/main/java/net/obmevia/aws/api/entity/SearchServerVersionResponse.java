/*
 * Holds only the version string, null when absent; there is no setter.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the SearchServerVersion call.
 */
public class SearchServerVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
