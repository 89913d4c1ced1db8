/*
 * Holds the connection details for a home server login: access code, area GUID, server name, LAN
 * IP and a string-to-string map of ports. There is no constructor, so every field is null until
 * its setter runs.
 */
package com.zallenor.asuswebstorage.vo;

import java.util.HashMap;

public class HomeBoxLoginModel {
	String accessCode;
	String areaGuid;
	String homeServerName;
	String lanIP;
	/**
	 * The map is stored and returned by reference, so callers share one instance.
	 */
	HashMap<String, String> ports;

	public String getLanIP() {
		return lanIP;
	}

	public void setLanIP(String lanIP) {
		this.lanIP = lanIP;
	}

	public HashMap<String, String> getPorts() {
		return ports;
	}

	public void setPorts(HashMap<String, String> ports) {
		this.ports = ports;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getAreaGuid() {
		return areaGuid;
	}

	public void setAreaGuid(String areaGuid) {
		this.areaGuid = areaGuid;
	}

	public String getHomeServerName() {
		return homeServerName;
	}

	public void setHomeServerName(String homeServerName) {
		this.homeServerName = homeServerName;
	}
}
