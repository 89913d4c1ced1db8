/*
 * Fills the response's status and service gateway from elements named status and servicegateway;
 * all other elements are ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;

/**
 * Reads the <acquireservicegateway> reply into an AcquireServiceGatewayResponse.
 */
public class AcquireServiceGateway extends StatusSaxHandler {
	private final AcquireServiceGatewayResponse response;

	public AcquireServiceGateway() {
		this(new AcquireServiceGatewayResponse());
	}

	/**
	 * The private constructor lets one response object reach both super and the typed field, which
	 * the public constructor cannot do before super runs.
	 */
	private AcquireServiceGateway(AcquireServiceGatewayResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("servicegateway".equals(name)) {
			response.setServicegateway(value);
		}
	}
}
