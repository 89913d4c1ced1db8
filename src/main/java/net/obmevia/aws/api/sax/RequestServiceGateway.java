package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <requestservicegateway> reply into a RequestServiceGatewayResponse.
 */
public class RequestServiceGateway extends BaseSaxHandler {
	private final RequestServiceGatewayResponse response = new RequestServiceGatewayResponse();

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
		} else if ("wesservicegateway".equals(name)) {
			response.setWesservicegateway(value);
		} else if ("wesareaname".equals(name)) {
			response.setWesareaname(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
