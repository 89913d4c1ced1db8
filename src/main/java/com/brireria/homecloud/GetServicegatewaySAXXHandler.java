package com.brireria.homecloud;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the requestservicegateway reply: its status and the service gateway host.
 */
public class GetServicegatewaySAXXHandler extends DefaultHandler {
	private String status = null;
	private String servicegateway = "";
	StringBuffer buffer;

	/**
	 * Throws NumberFormatException if no status element was seen.
	 */
	public int getServicegatewayStatus() {
		return Integer.parseInt(status);
	}

	public String getServicegateway() {
		return servicegateway;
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
		} else if (qName.equalsIgnoreCase("servicegateway")) {
			servicegateway = buffer.toString().trim();
		}
		buffer.setLength(0);
	}
}
