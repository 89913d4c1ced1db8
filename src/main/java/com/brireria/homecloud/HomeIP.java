/*
 * Holds a host address and port, and joins them as ip:port followed by the /ir path.
 */
package com.brireria.homecloud;

public class HomeIP {
	public String ip;
	public String port;
	
	public HomeIP(String ip, String port) {
		this.ip = ip;
		this.port = port;
	}
	
	public String getGateway() {
		return ip + ":" + port + "/ir";
	}
	
}
