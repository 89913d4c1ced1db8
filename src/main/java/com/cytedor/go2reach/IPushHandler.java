/*
 * Handler called with the data string of each received push.
 */
package com.cytedor.go2reach;

public interface IPushHandler {
	
	public void onReceived(String data);

}
