package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileConvertFormatResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <convertformat> reply into a FileConvertFormatResponse.
 */
public class FileConvertFormat extends BaseSaxHandler {
	private final FileConvertFormatResponse response = new FileConvertFormatResponse();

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
		} else if ("version".equals(name)) {
			response.setVersion(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
