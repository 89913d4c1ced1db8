package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getnetaddrinfo> reply into a GetnetaddrinfoResponse.
 */
public class Getnetaddrinfo extends BaseSaxHandler {
	private final GetnetaddrinfoResponse response = new GetnetaddrinfoResponse();
	private Addressinfo addressinfo;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("addressinfo".equals(name)) {
			addressinfo = new Addressinfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (addressinfo != null) {
			if ("addressinfo".equals(name)) {
				response.setAddressinfo(addressinfo);
				addressinfo = null;
			} else {
				fill(addressinfo, name, value);
			}
		} else {
			readField(name, value);
		}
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
