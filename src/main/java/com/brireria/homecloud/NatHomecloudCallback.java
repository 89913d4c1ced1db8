/*
 * Carries one request's access code, user, device and device name alongside the NatCallback event
 * fields, and forwards every tunnel event to the listener supplied at construction.
 */
package com.brireria.homecloud;

import com.teltario.natapi.NatCallback;

public class NatHomecloudCallback extends NatCallback {
	private NatListener natListener;
	public String accessCode;
	public String userId;
	public String deviceId;
    public String deviceName;
    public boolean isSwitch = true;

	public NatHomecloudCallback(NatListener listener , String accessCode, String userId, String deviceId, String deviceName){
		super();
		this.natListener = listener;
		this.accessCode = accessCode;
		this.userId = userId;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
	}


	@Override
	public void on_natnl_tnl_event() {
		// Passes itself, so the listener reads the event fields and the request fields from one
		// object.
		natListener.callback(this);
	}
}
