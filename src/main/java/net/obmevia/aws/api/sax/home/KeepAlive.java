package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.response.KeepAliveResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.xml.sax.Attributes;

/**
 * Reads the <keepalive> reply into a KeepAliveResponse.
 */
public class KeepAlive extends BaseSaxHandler {
	private final KeepAliveResponse response = new KeepAliveResponse();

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
