package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getinfobysharecode> reply into a GetInfoBySharecodeResponse.
 */
public class GetInfoBySharecode extends BaseSaxHandler {
	private final GetInfoBySharecodeResponse response = new GetInfoBySharecodeResponse();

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
		} else if ("entryid".equals(name)) {
			response.setEntryId(value);
		} else if ("entrytype".equals(name)) {
			response.setEntryType(value);
		} else if ("isgroupaware".equals(name)) {
			response.setIsgroupaware(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
