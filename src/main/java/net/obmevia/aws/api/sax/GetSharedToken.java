package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getsharedtoken> reply into a GetSharedTokenResponse.
 */
public class GetSharedToken extends BaseSaxHandler {
	private final GetSharedTokenResponse response = new GetSharedTokenResponse();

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
		} else if ("token".equals(name)) {
			response.setToken(value);
		} else if ("inforelay".equals(name)) {
			response.setInforelay(value);
		} else if ("webrelay".equals(name)) {
			response.setWebrelay(value);
		} else if ("searchserver".equals(name)) {
			response.setSearchserver(value);
		} else if ("mediarelay".equals(name)) {
			response.setMediarelay(value);
		} else if ("jobrelay".equals(name)) {
			response.setJobRelay(value);
		} else if ("mailrelay".equals(name)) {
			response.setMailRelay(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
