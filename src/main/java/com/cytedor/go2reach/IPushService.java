/*
 * Push contract: an enabled switch plus a handler for received pushes.
 */
package com.cytedor.go2reach;

public interface IPushService {
	
	void setEnabled(boolean enabled);
	boolean isEnabled();
	void setPushHandler(IPushHandler pushHandler);
	
}
