/*
 * Local and remote port strings with a QoS priority for one service mapping.
 */
package com.teltario.natapi;

public class SrvPort {
	public String lport;
	public String rport;
	public int qos_priority;
}
