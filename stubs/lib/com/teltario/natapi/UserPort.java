// Stand-in for the natnl NAT-traversal SDK's UserPort (vendor Java API of a native library that
// is not published): one UPnP user port mapping, fields read by name from native code.
package com.teltario.natapi;

public class UserPort {
	public String local_data;
	public String external_data;
	public String local_ctl;
	public String external_ctl;
}
