package com.brireria.homecloud;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the getservicearea reply: each getservicearea element gives one ServiceArea.
 */
public class GetServiceAreaSAXHandler extends DefaultHandler {
	private List<ServiceArea> serviceAreas;
	private ServiceArea serviceArea;
	StringBuffer buffer;

	public List<ServiceArea> getServiceAreas() {
		return serviceAreas;
	}

	@Override
	public void startDocument() throws SAXException {
		serviceAreas = new ArrayList<ServiceArea>();
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("getservicearea")) {
			serviceArea = new ServiceArea();
		}
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = buffer.toString().trim();
		if (qName.equalsIgnoreCase("status")) {
			serviceArea.status = Integer.parseInt(text);
		} else if (qName.equalsIgnoreCase("servicearea")) {
			serviceArea.serviceArea = text;
		} else if (qName.equalsIgnoreCase("time")) {
			serviceArea.time = text;
		} else if (qName.equalsIgnoreCase("getservicearea")) {
			serviceAreas.add(serviceArea);
		}
		buffer.setLength(0);
	}
}
