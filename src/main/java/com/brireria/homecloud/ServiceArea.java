package com.brireria.homecloud;

/**
 * One getservicearea reply: its status, the service area host and the server time.
 */
public class ServiceArea {
	int status;
	String serviceArea;
	String time;

	public int getStatus() {
		return status;
	}

	public String getServiceArea() {
		return serviceArea;
	}

	public String getTime() {
		return time;
	}
}
