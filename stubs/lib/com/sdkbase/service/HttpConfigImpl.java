// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: the HTTP settings (nothing to set up).
package com.sdkbase.service;

public class HttpConfigImpl implements HttpConfig {
	public void init() {
	}
}
