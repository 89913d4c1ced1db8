/*
 * Base for tunnel event callbacks: the fields hold event details, and subclasses act on them in
 * on_natnl_tnl_event, the name that CBNAME also holds.
 */
package com.teltario.natapi;

public abstract class NatCallback {

	public String  CBNAME = "on_natnl_tnl_event";
	public static int alert = 0;
	public int call_id;
	public int tnl_type;
	public String mac_address;	
	public String public_ip;
	public String local_ip;
	public int inst_id;
	
	public String user_id;
	public String device_id;
	public String session_id;
	public String app_data;
	
	public int event_code;
	public String event_text;
	public int status_code;
	public String status_text;
	
	public int[] upnp_port = new int[4];
	public int nat_type;
	public String turn_mapped_address;
	
	public int ua_type;
	public String CallerSDKVersion;
	public String CalleeSDKVersion;
	
	public NatCallback(){
		// alert is static, so creating any callback resets it for all instances.
		alert = 0;
	}
	public abstract void on_natnl_tnl_event();
}
