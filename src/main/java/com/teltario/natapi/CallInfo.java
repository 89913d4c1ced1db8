/*
 * Call parameters passed as one object to the NatMakeCall(CallInfo) native overload.
 */
package com.teltario.natapi;

public class CallInfo {
	public String CalleeID;
	public String UserID;
	public int instance_id;
	public int timeout;
	public int srv_port_cnt;
	public SrvPort [] srv_port;
	public int ReturnCallID;
}
