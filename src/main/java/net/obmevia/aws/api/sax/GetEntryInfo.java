package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getentryinfo> reply into a GetEntryInfoResponse.
 */
public class GetEntryInfo extends BaseSaxHandler {
	private final GetEntryInfoResponse response = new GetEntryInfoResponse();
	private Attribute attribute;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("attribute".equals(name)) {
			attribute = new Attribute();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (attribute != null) {
			if ("attribute".equals(name)) {
				response.setAttribute(attribute);
				attribute = null;
			} else {
				fill(attribute, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("display".equals(name)) {
			response.setDisplay(value);
		} else if ("parent".equals(name)) {
			response.setParent(value);
		} else if ("filesize".equals(name)) {
			response.setFileSize(toLong(value));
		} else if ("treesize".equals(name)) {
			response.setTreesize(toLong(value));
		} else if ("headversion".equals(name)) {
			response.setHeadVersion(toInt(value));
		} else if ("contributor".equals(name)) {
			response.setContributor(value);
		} else if ("isbackup".equals(name)) {
			response.setIsBackup(toBoolean(value));
		} else if ("isinfected".equals(name)) {
			response.setIsInfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			response.setPrivacyRisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			response.setPrivacySuspect(toBoolean(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
