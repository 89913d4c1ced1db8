/*
 * Turns a profile-list XML reply into Profile objects and a map. startDocument resets the state,
 * and startElement opens a new Profile for each profile element. characters accumulates text, and
 * endElement stores the trimmed text into the current Profile or the map, according to the tag
 * name, then clears the buffer. When listprofile closes, the finished list is also placed in the
 * map under "profiles".
 */
package com.brireria.homecloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ListProfileSAXHandler extends DefaultHandler{
	private Profile profile;
	private List<Profile> profiles;
	/**
	 * Raw map whose keys are "status", "deviceticketexpiretime", "listProfileTime" and "profiles".
	 */
	private HashMap listProfilesMap;
	@SuppressWarnings("unused")
	private String listProfileStatus;
	private StringBuffer buffer;
		
	public List<Profile> getProfiles() {
		return profiles;
	}

	public HashMap getProfilesMap() {
		return listProfilesMap;
	}

	@Override
	public void startDocument() throws SAXException {
		listProfilesMap = new HashMap();
		profiles = new ArrayList<Profile>();
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Only the profile element starts a new object; device fields fill whichever Profile was
		// created last.
		if(localName.equals("profile")){
			profile = new Profile();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is appended across calls because the parser may deliver one element's text in
		// several chunks.
		this.buffer.append(ch,start,length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Tag matching ignores case. Whitespace between tags collects in the buffer after each
		// clear, and trim removes it; for example, a newline and spaces before "online" still
		// yield "online". Text from an unrecognised tag is not cleared, so it becomes a prefix of
		// the next recognised value.
		if(qName.equalsIgnoreCase("status")){
			listProfilesMap.put("status", buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("deviceid")){
			profile.setDeviceId(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("devicestatus")){
			profile.setDevicestatus(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("devicename")){
			profile.setDevicename(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("deviceservice")){
			profile.setDeviceservice(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("devicenat")){
			profile.setDevicenat(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("devicedesc")){
			profile.setDevicedesc(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("deviceip")){
			profile.setDeviceip(buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("profile")){
			this.profiles.add(profile);
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("deviceticketexpiretime")){
			listProfilesMap.put("deviceticketexpiretime", buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("time")){
			listProfilesMap.put("listProfileTime", buffer.toString().trim());
			this.buffer.setLength(0);
		}else if(qName.equalsIgnoreCase("listprofile")){
			listProfilesMap.put("profiles", profiles);//profile set
			this.buffer.setLength(0);
		}
	}
}
