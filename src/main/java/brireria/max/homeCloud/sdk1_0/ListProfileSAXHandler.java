/*
 * SAX handler that turns a listprofile XML reply into a list of Profile objects plus a map of
 * reply-level values. characters appends all text into one shared buffer. Each recognised closing
 * tag takes the trimmed buffer and then clears it. A profile element creates a Profile when it
 * opens and adds it to the list when it closes. The closing listprofile tag also stores that list
 * in the map, so results are complete only after parsing ends.
 */
package brireria.max.homeCloud.sdk1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ListProfileSAXHandler extends DefaultHandler{
 
	private List<Profile> profiles;
	/**
	 * Keys are "status", "deviceticketexpiretime", "listProfileTime" (from the time element) and
	 * "profiles". The map is raw, so values mix String and List<Profile>.
	 */
	private HashMap listProfilesMap;
	private Profile profile;
	private StringBuffer buffer;
	private String listProfileStatus;
    
 public List<Profile> getProfiles(){
    	 return profiles;
     }
 public HashMap getProfilesMap(){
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
    	// The opening tag is matched exactly on localName, but endElement matches qName ignoring
    	// case. The two only line up when the parser reports localName.
    	if(localName.equals("profile")){
        	/*include several profile objects to list Profile*/
        	profile = new Profile();
        }
    }
     
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    	
        // The buffer is cleared only at recognised end tags. Text from any other element therefore
        // stays in the buffer and is prepended to the next recognised value:
        // "<x>ab</x><deviceid>7</deviceid>" gives "ab7". Whitespace between tags is removed by
        // trim only when it is at the start or end.
        this.buffer.append(ch, start, length);
    }
     
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    	if(qName.equalsIgnoreCase("status")){
    		listProfilesMap.put("status", buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("deviceid")){
    		// Device fields go to the Profile opened most recently. A device field that appears
    		// before any profile element finds profile null.
    		profile.setDeviceId(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("devicestatus")){
    		profile.setDevicestatus(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("devicename")){
    		profile.setDevicename(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("deviceservice")){
    		profile.setDeviceservice(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("devicenat")){
    		profile.setDevicenat(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("devicedesc")){
    		profile.setDevicedesc(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("deviceip")){
    		profile.setDeviceip(buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("profile")){
    		// The next opening profile tag replaces the reference, so entries already in the list
    		// are not changed.
    		profiles.add(profile);
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("deviceticketexpiretime")){
    		listProfilesMap.put("deviceticketexpiretime", buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("time")){
    		listProfilesMap.put("listProfileTime", buffer.toString().trim());
    		buffer.setLength(0);
    	} else if(qName.equalsIgnoreCase("listprofile")){
    		// The map holds the same list object that getProfiles returns.
    		listProfilesMap.put("profiles", profiles);
    		buffer.setLength(0);
    	}
  
    }
    }
