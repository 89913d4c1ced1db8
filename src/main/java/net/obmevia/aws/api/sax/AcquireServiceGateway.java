package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <acquireservicegateway> reply into an AcquireServiceGatewayResponse.
 */
public class AcquireServiceGateway extends BaseSaxHandler {
	private final AcquireServiceGatewayResponse response = new AcquireServiceGatewayResponse();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		readField(name, value);
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("servicegateway".equals(name)) {
			response.setServicegateway(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
