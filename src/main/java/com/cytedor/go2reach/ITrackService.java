/*
 * Tracking contract: trigger registration and ask whether it has happened.
 */
package com.cytedor.go2reach;

public interface ITrackService {
	
	public void register();
	public boolean isRegistered();
	
}
