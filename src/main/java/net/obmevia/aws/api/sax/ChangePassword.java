package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <changepassword> reply into a ChangePasswordResponse.
 */
public class ChangePassword extends BaseSaxHandler {
	private final ChangePasswordResponse response = new ChangePasswordResponse();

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
