/*
 * Settings object passed to the native init, set and update calls, covering flags, server lists,
 * device data, certificates, UPnP and port tables.
 */
package com.teltario.natapi;

public class NatConfig {
	
    public LogCfg mLogCfg = new LogCfg();
	
	/*User define flag*/
	public int use_stun;
	public int use_tls;
	public int use_turn;
	public int tnl_timeout_sec;
	public int max_calls;
	public int verify_server;
	public int verify_server_peer;
	public int disable_sdp_compress;
	public int idle_timeout_sec;
	public int fast_init;
	public int force_to_use_ice;
	public int is_server_side_app;
	public int enable_secure_data;
	
	
	/*server patch*/
	public String stun_srv[];
	public int stun_srv_cnt;
	public String turn_srv[];
	public int turn_srv_cnt;
	public String sip_srv[];
	public int sip_srv_cnt;
	
	/*MySelf data*/
	public String device_id;
	public String device_pwd;
	public int instance_id;
	public int srv_port_count;
	public SrvPort [] natnl_srv_ports;
	
	public int bandwidth_KBs_limit;

	/*certs file*/
	public String cert;
	public String cert_pkey;
	public String trusted_ca_certs;

	/*upnp*/
	public UpnpCfg mUpnpCfg = new UpnpCfg();
	
	/* tunnel port*/
	public int max_srv_port_count = 16;
	public SrvPort [] natnl_tunnel_ports;

	public NatConfig(){
		natnl_srv_ports = new SrvPort[max_srv_port_count];
		natnl_tunnel_ports = new SrvPort[max_srv_port_count];
		// Each slot gets its own SrvPort, so entries are never null and can be filled in place.
		for (int i=0; i<max_srv_port_count ; i++){
			natnl_srv_ports[i] = new SrvPort();
			natnl_tunnel_ports[i] = new SrvPort();
		}
		
	}
}
