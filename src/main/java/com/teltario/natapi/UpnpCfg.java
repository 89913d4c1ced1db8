/*
 * UPnP settings whose package-private constructor pre-fills four UserPort slots, so none is null.
 */
package com.teltario.natapi;

public class UpnpCfg{
	public int flag;
	public int max_user_port_cnt;
	public int user_port_count;
	public UserPort [] usr_port ;
	
	UpnpCfg(){
		max_user_port_cnt = 4;
		usr_port = new UserPort[max_user_port_cnt];
		for (int i=0; i<max_user_port_cnt; i++)
			usr_port[i] = new UserPort();
	}
}
