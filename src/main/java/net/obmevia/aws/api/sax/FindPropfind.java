package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FindPropfindResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <propfind> reply into a FindPropfindResponse.
 */
public class FindPropfind extends BaseSaxHandler {
	private final FindPropfindResponse response = new FindPropfindResponse();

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
		} else if ("id".equals(name)) {
			response.setId(value);
		} else if ("size".equals(name)) {
			response.setSize(toInt(value));
		} else if ("type".equals(name)) {
			response.setType(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
