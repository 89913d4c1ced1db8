/*
 * Holds one device's descriptive values (name, id, status, NAT, service, description and IP) as
 * strings, each with a plain getter and setter and no checks. The fields are package-private, so
 * code in this package can also read and set them directly.
 */
package com.brireria.homecloud;

public class Profile {
	String devicename;	
	
	String deviceId;
	String devicestatus;
	String devicenat;
	String deviceservice;
	String devicedesc;
	String deviceip;

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDevicestatus() {
		return devicestatus;
	}
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getDeviceservice() {
		return deviceservice;
	}
	public void setDeviceservice(String deviceservice) {
		this.deviceservice = deviceservice;
	}
	public String getDevicenat() {
		return devicenat;
	}
	public void setDevicenat(String devicenat) {
		this.devicenat = devicenat;
	}
	public String getDevicedesc() {
		return devicedesc;
	}
	public void setDevicedesc(String devicedesc) {
		this.devicedesc = devicedesc;
	}
	public String getDeviceip() {
		return deviceip;
	}
	public void setDeviceip(String deviceip) {
		this.deviceip = deviceip;
	}

	
	
	
}
