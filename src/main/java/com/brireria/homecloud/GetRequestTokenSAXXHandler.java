package com.brireria.homecloud;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the requesttoken reply (root aaa): its status, the token and the web relay
 * host to upload to.
 */
public class GetRequestTokenSAXXHandler extends DefaultHandler {
	private String status = null;
	private String requesttoken = "";
	private String webrelay = "";
	StringBuffer buffer;

	/**
	 * Throws NumberFormatException if no status element was seen.
	 */
	public int getRequestTokenStatus() {
		return Integer.parseInt(status);
	}

	public String getrequesttoken() {
		return requesttoken;
	}

	public String getwebrelay() {
		return webrelay;
	}

	@Override
	public void startDocument() throws SAXException {
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase("status")) {
			status = buffer.toString().trim();
		} else if (qName.equalsIgnoreCase("token")) {
			requesttoken = buffer.toString().trim();
		} else if (qName.equalsIgnoreCase("webrelay")) {
			webrelay = buffer.toString().trim();
		}
		buffer.setLength(0);
	}
}
