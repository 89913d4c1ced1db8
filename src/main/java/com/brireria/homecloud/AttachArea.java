/*
 * Holds one attachable area's details as parsed strings: owner, identifiers, name, host, access
 * code, expiry and licence limits. AttachAreaSAXXHandler creates one for each attachablearea
 * element and fills it through the setters as each child element closes. Every value, numbers and
 * times included, is kept as the trimmed text of its element, so any numeric parsing is left to
 * the caller.
 */
package com.brireria.homecloud;

public class AttachArea   
{     
    /**
     * The fields are public and also wrapped by accessors, so code can read or write them either
     * way; neither path checks or converts the value.
     */
    public String owneruserid;    
    public String areaguid;  
    public String attachableareaname;  
    public String attachableareaid;  
    public String devicemanagerhost; 
    public String accesscode; 
    public String expiredtime; 
    public String licensedcapacity; 
    public String licensedmembercount; 

    
    public void setOwneruserid(String owneruserid) {   
        this.owneruserid = owneruserid;   
    }   
    public String getOwneruserid() {    
        return this.owneruserid;   
    }  
    
    public void setAreaguid(String areaguid) {   
                this.areaguid = areaguid;   
    }
    public String getAreaguid() {    
    	return this.areaguid;
  } 
    
    public void setAttachableareaname(String attachableareaname) {   
                this.attachableareaname = attachableareaname;   
      }   
      public String getAttachableareaname() {    
                return this.attachableareaname;   
      }   

      public void setAttachableareaid(String attachableareaid) {   
          this.attachableareaid = attachableareaid;   
      }   
    public String getAttachableareaid() {    
                return this.attachableareaid;   
     }   
    
    
    public void setDevicemanagerhost(String devicemanagerhost) {   
         this.devicemanagerhost = devicemanagerhost;   
     }   
   public String getDevicemanagerhost() {    
              return this.devicemanagerhost;   
    }   


   public void setAccesscode(String accesscode) {   
       this.accesscode = accesscode;   
	 }   
	public String getAccesscode() {    
	          return this.accesscode;   
	} 
 
    
	public void setExpiredtime(String expiredtime) {   
       this.expiredtime = expiredtime;   
	 }   
	public String getExpiredtime() {    
	          return this.expiredtime;   
	} 
  

	public void setLicensedmembercount(String licensedmembercount) {   
       this.licensedmembercount = licensedmembercount;   
	 }   
	public String getLicensedmembercount() {    
	          return this.licensedmembercount;   
	} 

	
	/**
	 * The capacity accessors read and write licensedcapacity despite their shorter name, and the
	 * handler calls setCapacity when a licensedcapacity element ends.
	 */
	public void setCapacity(String licensedcapacity) {   
	       this.licensedcapacity = licensedcapacity;   
		 }   
		public String getCapacity() {    
		          return this.licensedcapacity;   
		} 
    
}
