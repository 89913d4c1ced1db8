/*
 * Holds the gateway the reply names, on top of the shared status; the value stays null until a
 * reply sets it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the AcquireServiceGateway call.
 */
public class AcquireServiceGatewayResponse extends ApiResponse {
	private String servicegateway;

	public String getServicegateway() {
		return servicegateway;
	}

	public void setServicegateway(String servicegateway) {
		this.servicegateway = servicegateway;
	}
}
