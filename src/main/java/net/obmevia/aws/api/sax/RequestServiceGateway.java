/*
 * Keeps its own typed reference to the response it hands to StatusSaxHandler, so readField can
 * call the gateway setters while the base class still returns that same object from getResponse.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

/**
 * Reads the <requestservicegateway> reply into a RequestServiceGatewayResponse.
 */
public class RequestServiceGateway extends StatusSaxHandler {
	private final RequestServiceGatewayResponse response;

	public RequestServiceGateway() {
		this(new RequestServiceGatewayResponse());
	}

	private RequestServiceGateway(RequestServiceGatewayResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Status must be handled here because this override replaces the base readField instead of
		// calling it.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("servicegateway".equals(name)) {
			response.setServicegateway(value);
		} else if ("wesservicegateway".equals(name)) {
			response.setWesservicegateway(value);
		} else if ("wesareaname".equals(name)) {
			response.setWesareaname(value);
		}
	}
}
