package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a response entity from an XML reply: text of the current element is gathered in {@link #text}.
 */
public abstract class BaseSaxHandler extends DefaultHandler {
	protected StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/** The text gathered since the last call, trimmed; clears it. */
	protected String takeText() {
		String s = text.toString().trim();
		text.setLength(0);
		return s;
	}

	public abstract ApiResponse getResponse();
}
