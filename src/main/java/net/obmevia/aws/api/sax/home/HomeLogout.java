package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.response.HomeLogoutResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.xml.sax.Attributes;

/**
 * Reads the <logout> reply into a HomeLogoutResponse.
 */
public class HomeLogout extends BaseSaxHandler {
	private final HomeLogoutResponse response = new HomeLogoutResponse();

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
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
