/*
 * Local and remote port pair as strings, without a priority.
 */
package com.teltario.natapi;

public class TunnelPort {
	public String lport;
	public String rport;
}
