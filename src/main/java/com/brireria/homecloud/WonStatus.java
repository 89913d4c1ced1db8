/*
 * Pairs a status string with its time string, using plain getters and setters that do no checks.
 */
package com.brireria.homecloud;

public class WonStatus {
	String wonStatus;
	String wonTime;
	
	
	public String getWonStatus() {
		return wonStatus;
	}
	public void setWonStatus(String wonStatus) {
		this.wonStatus = wonStatus;
	}
	public String getWonTime() {
		return wonTime;
	}
	public void setWonTime(String wonTime) {
		this.wonTime = wonTime;
	}
}
