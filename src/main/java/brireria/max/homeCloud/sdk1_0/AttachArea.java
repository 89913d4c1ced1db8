/*
 * Holds one attachable area from the area-list XML as plain strings: its id, name, GUID, device
 * manager host, owner user id and access code. AttachAreaSAXXHandler creates one per
 * attachablearea element and fills it through the setters. A field stays null when its element is
 * absent.
 */
package brireria.max.homeCloud.sdk1_0;

/**
This class is defined as both a meta data and binding with
corresponding data in SAX parser.
*/
public class AttachArea {
	/**
	 * The fields are package-private, so code in this package can read them without the getters.
	 */
	String attachableareaid;
	String attachableareaname;
	String areaguid;
	String devicemanagerhost;
	String owneruserid;
	String accesscode;
	
	public void setOwneruserid(String ownid)
	{
		this.owneruserid=ownid;
	} 
	public String getOwneruserid()
	{
		return owneruserid;
	}

	public void setAreaguid(String areaguid)
	{
		this.areaguid=areaguid;
	} 
	public String getAreaguid()
	{
		return areaguid;
	}

	public void setAttachableareaname(String attachableareaname)
	{
		this.attachableareaname=attachableareaname;
	} 
	public String getAttachableareaname()
	{
		return attachableareaname;
	}

	public void setAttachableareaid(String attachableareaid)
	{
		this.attachableareaid=attachableareaid;
	} 
	public String getAttachableareaid()
	{
		return attachableareaid;
	}

	public void setDevicemanagerhost(String devicemanagerhost)
	{
		this.devicemanagerhost=devicemanagerhost;
	} 
	public String getDevicemanagerhost()
	{
		return devicemanagerhost;
	}	
	
	public void setAccesscode(String accesscode)
	{
		this.accesscode=accesscode;
	} 
	public String getAccesscode()
	{
		return accesscode;
	}	
}
