/*
 * Declares integer status codes for tunnel building, plus one callback through which a handler
 * receives one of these codes.
 */
package com.brireria.homecloud;

public interface HomeCloudStatusHandler {
	class HomeCloudStatus {
		public static final int buildTunnel_prepare = 0;
		public static final int buildTunnel_success = 1;
		
		public static final int buildTunnel_fail_authentication = 2;
		public static final int buildTunnel_fail_disconnection = 3;
		
		public static final int buildTunnel_fail_no_host = 4;
		public static final int buildTunnel_fail_host_offline = 5;
		public static final int buildTunnel_getHomeCloudLists = 6;
		/**
		 * This and buildTunnel_getHomeCloudStatus both equal 7, so a handler comparing the code
		 * cannot tell them apart.
		 */
		public static final int wakeup_fail = 7;
		public static final int buildTunnel_getHomeCloudStatus = 7;

	}

    void OnHomeCloudStatusCallback(int code);
}
