package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextSearchResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <search> reply into a FulltextSearchResponse.
 */
public class FulltextSearch extends BaseSaxHandler {
	private final FulltextSearchResponse response = new FulltextSearchResponse();
	private FullTxtSearchEntryInfo entry;
	private Attribute attribute;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("entry".equals(name)) {
			entry = new FullTxtSearchEntryInfo();
		} else if ("attribute".equals(name)) {
			attribute = new Attribute();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (attribute != null) {
			if ("attribute".equals(name)) {
				entry.setAttribute(attribute);
				attribute = null;
			} else {
				fill(attribute, name, value);
			}
		} else if (entry != null) {
			if ("entry".equals(name)) {
				response.fulTxtEntries.add(entry);
				entry = null;
			} else {
				fill(entry, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("total".equals(name)) {
			response.setTotal(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
