/*
 * Holds only the version string, null when the reply lacks it; there is no setter.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the ServiceGatewayVersion call.
 */
public class ServiceGatewayVersionResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}
}
