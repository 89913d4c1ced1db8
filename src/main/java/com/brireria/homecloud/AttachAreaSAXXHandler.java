/*
 * Parses an XML response with SAX into a list of AttachArea objects plus a map of top-level
 * values. startDocument resets all state, characters collects text into one shared buffer, and
 * endElement copies the trimmed buffer into the map or into the current area before clearing it.
 * An AttachArea is created at each attachablearea start tag and appended to the list at its end
 * tag, and endDocument stores that list in the map under attachableAreas. Read the getters only
 * after parsing finishes.
 */
package com.brireria.homecloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttachAreaSAXXHandler extends DefaultHandler{

	private List<AttachArea> attachAreas;
    /**
     * Raw map with the keys status, attachableareastate and attachableAreas; a later status or
     * state element overwrites the earlier value.
     */
    private HashMap attachableAreaMap;
    private String status = null;
    private String attachableareastate = null;
    private AttachArea attachArea;
    /**
     * Collects text since the last end tag, so whitespace between tags lands here too and is
     * removed by trim.
     */
    StringBuffer buffer;
    public AttachAreaSAXXHandler() {
        super();
    }

    public List<AttachArea> getAttachAreas(){
        return this.attachAreas ;       
    }
    
    public HashMap getAttachableAreaMap(){
        return this.attachableAreaMap ;       
    }
    /**
     * Integer.parseInt throws NumberFormatException if no status element was seen or if its text
     * is not an integer.
     */
    public int getAttachableAreaStatus(){
        return Integer.parseInt(this.status) ;       
    }

    /**
     * Fresh collections for each document let one handler instance parse several documents without
     * mixing their results.
     */
    public void startDocument() throws SAXException {
       attachAreas = new ArrayList();
       attachableAreaMap = new HashMap();
        buffer = new StringBuffer();
        super.startDocument();
    }  

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
    	
        // Matches localName exactly here, while endElement matches qName and ignores case.
        if (localName.equals("attachablearea"))
        {
        	attachArea=new AttachArea();
        }
        
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        buffer.append(ch, start, length);
    }
    
    
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
         
       // For example, at </areaguid> with buffered text " g1 " the chain stores "g1"; an element
       // not listed falls through every test and only clears the buffer.
       if (qName.equalsIgnoreCase("status")) {
            this.status = this.buffer.toString().trim();
            
            attachableAreaMap.put("status", status);
            
        } else
        	
        	
      if (qName.equalsIgnoreCase("state")) {
      this.attachableareastate = this.buffer.toString().trim();
        attachableAreaMap.put("attachableareastate", attachableareastate);
    } else
        
        
        if (qName.equalsIgnoreCase("owneruserid")) {
        
        attachArea.setOwneruserid(this.buffer.toString().trim());
        
        }else
            
            if (qName.equalsIgnoreCase("areaguid")) {
            
                attachArea.setAreaguid(this.buffer.toString().trim());
            
            }else
                
                if (qName.equalsIgnoreCase("attachableareaname")) {
                
                	attachArea.setAttachableareaname(this.buffer.toString().trim());
                
                }else
                    
                	
                	if (qName.equalsIgnoreCase("attachableareaid")) {
                        
                    	attachArea.setAttachableareaid(this.buffer.toString().trim());
                    
                    }else
                    	
        
        if (qName.equalsIgnoreCase("devicemanagerhost")) {
        	
        	attachArea.setDevicemanagerhost(this.buffer.toString().trim());
        
        }else
            
            if (qName.equalsIgnoreCase("accesscode")) {
            
            	attachArea.setAccesscode(this.buffer.toString().trim());
            
            }else
                
                if (qName.equalsIgnoreCase("expiredtime")) {
                
                	attachArea.setExpiredtime(this.buffer.toString().trim());
                
                }else
                    
                	
                	if (qName.equalsIgnoreCase("licensedmembercount")) {
                        
                    	attachArea.setLicensedmembercount(this.buffer.toString().trim());
                    
                    }else
                    
                
                	
                	if (qName.equalsIgnoreCase("licensedcapacity")) {
                        
                    	attachArea.setCapacity(this.buffer.toString().trim());
                    
                    }else

                
                	
        if (qName.equalsIgnoreCase("attachablearea")){
           // The same object received its field values as its children closed, so each area is
           // added fully filled; the next start tag replaces the reference.
           attachAreas.add(attachArea); 
       }
        // Clearing after every end tag keeps one element's text from leaking into the next;
        // without it, values would run together.
        this.buffer.setLength(0);
    }

    public void endDocument() throws SAXException {
        // Stored at the end, so the map also carries the full list under attachableAreas.
        attachableAreaMap.put("attachableAreas", attachAreas);
        super.endDocument();
    }
	
}
