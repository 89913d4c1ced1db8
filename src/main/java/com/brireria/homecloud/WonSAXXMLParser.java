package com.brireria.homecloud;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the wakeupdevice (wake on WAN) reply: each wakeupdevice element gives one
 * WonStatus with its status and time.
 */
public class WonSAXXMLParser extends DefaultHandler {
	private List<WonStatus> wonStatusLists;
	private WonStatus wonStatus;
	StringBuffer buffer;

	public List<WonStatus> getWonStatusLists() {
		return wonStatusLists;
	}

	@Override
	public void startDocument() throws SAXException {
		wonStatusLists = new ArrayList<WonStatus>();
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("wakeupdevice")) {
			wonStatus = new WonStatus();
		}
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase("status")) {
			wonStatus.setWonStatus(buffer.toString().trim());
		} else if (qName.equalsIgnoreCase("time")) {
			wonStatus.setWonTime(buffer.toString().trim());
		} else if (qName.equalsIgnoreCase("wakeupdevice")) {
			wonStatusLists.add(wonStatus);
		}
		buffer.setLength(0);
	}
}
