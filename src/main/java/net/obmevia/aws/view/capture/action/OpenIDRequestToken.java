/*
 * A SAX handler that also keeps the trimmed text of a "userid" element, matched
 * case-insensitively, then passes each end event on to RequestToken.
 */
package net.obmevia.aws.view.capture.action;

import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

public class OpenIDRequestToken extends RequestToken {
	String userId;

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("userid")) {
			// builder is the parent's text buffer, and it is read here before super.endElement
			// runs.
			userId = this.builder.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
