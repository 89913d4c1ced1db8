/*
 * Carries the gateway values from the reply as strings that are null when absent.
 * wesservicegateway and wesareaname form a separate pair next to servicegateway, and nothing here
 * checks or converts them.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the RequestServiceGateway call.
 */
public class RequestServiceGatewayResponse extends ApiResponse {
	private String servicegateway;
	private String wesservicegateway;
	private String wesareaname;

	public String getServicegateway() {
		return servicegateway;
	}

	public void setServicegateway(String servicegateway) {
		this.servicegateway = servicegateway;
	}

	public String getWesservicegateway() {
		return wesservicegateway;
	}

	public void setWesservicegateway(String wesservicegateway) {
		this.wesservicegateway = wesservicegateway;
	}

	public String getWesareaname() {
		return wesareaname;
	}

	public void setWesareaname(String wesareaname) {
		this.wesareaname = wesareaname;
	}
}
