/*
 * Each closing tag, at any depth, has its collected text passed with its name to readField; the
 * base readField keeps only <status>, converted with toInt. Subclasses override readField to pick
 * up more fields and store them in the same response that getResponse returns.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.Attributes;

/**
 * Reads a reply that carries only <status> into the response it is given.
 */
public abstract class StatusSaxHandler extends BaseSaxHandler {
	private final ApiResponse response;

	protected StatusSaxHandler(ApiResponse response) {
		this.response = response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		// The text is taken at every end tag, even ones readField ignores, so it never carries
		// over into the next element.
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
