/*
 * Parses the attachable-area XML reply with SAX, building one AttachArea per attachablearea
 * element and collecting them in a list. Text from characters() gathers in a buffer. endElement
 * copies it into the current area or, for status and attachableareastate, into a map. At document
 * end the list joins the map under attachableAreas, so the map is complete only after parsing
 * finishes.
 */
package brireria.max.homeCloud.sdk1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttachAreaSAXXHandler extends DefaultHandler {
	private AttachArea attachArea;
	private List<AttachArea> attachAreas;
	/**
	 * This raw map mixes String values under status and attachableareastate with the List under
	 * attachableAreas, so callers must cast by key.
	 */
	private HashMap attachableAreaMap;
	StringBuffer buffer;
	private String status=null;
	private String attachableareastate=null;

	public List<AttachArea> getAttachAreas() {
		return attachAreas;
	}

	public HashMap getAttachableAreaMap() {
		return attachableAreaMap;
	}

	/**
	 * Throws NumberFormatException when no status element was parsed (status is still null) or its
	 * text is not an integer; for example, <status>0</status> gives 0.
	 */
	public int getAttachableAreaStatus() {
		return Integer.parseInt(status);
	}

	@Override
	public void startDocument() throws SAXException {
		attachAreas = new ArrayList<AttachArea>();
		attachableAreaMap = new HashMap();
		// One shared buffer collects text across elements. It is cleared at every start tag, so a
		// tracked leaf value holds only its own text; trim() removes only the outer whitespace.
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		buffer.setLength(0);
		// This matches the local name exactly, while endElement matches qName ignoring case. A new
		// area starts only if the parser reports local names.
		if (localName.equals("attachablearea")) {
			attachArea = new AttachArea();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(qName.equalsIgnoreCase("status")){
			status=buffer.toString().trim();
			attachableAreaMap.put("status", status);
			buffer.setLength(0);
		}
		else if(qName.equalsIgnoreCase("attachableareastate")){
			attachableareastate=buffer.toString().trim();
			attachableAreaMap.put("attachableareastate", attachableareastate);
			buffer.setLength(0);
		}
		else if (qName.equalsIgnoreCase("owneruserid")) {
			// The leaf fields need an enclosing attachablearea to have started, or attachArea is
			// null. A repeated leaf inside one area overwrites the earlier value.
			attachArea.setOwneruserid(buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(qName.equalsIgnoreCase("areaguid")){
			attachArea.setAreaguid(buffer.toString().trim());
			buffer.setLength(0);
		}
		else if (qName.equalsIgnoreCase("attachableareaname")) {
			attachArea.setAttachableareaname(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("attachableareaid")) {
			attachArea.setAttachableareaid(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("devicemanagerhost")) {
			attachArea.setDevicemanagerhost(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("accesscode")) {
			attachArea.setAccesscode(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("attachablearea")) {
			// An area is added only at its closing tag, so an unclosed area is never listed.
			attachAreas.add(attachArea);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// The list is stored by reference, so later changes to attachAreas show through the map
		// too.
		attachableAreaMap.put("attachableAreas", attachAreas);
		super.endDocument();
	}
}
