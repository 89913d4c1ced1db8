/*
 * Tunnel state codes counting up from 55000: unavailable, available, rebuild, start build.
 */
package brireria.max.homeCloud.sdk1_0;

class TunnelStatus {
	static int tunnelUnvailable=55000;
	static int tunnelAvailable=tunnelUnvailable+1;
	static int tunnelRebuild=tunnelUnvailable+2;
	static int tunnelStartBuild=tunnelUnvailable+3;
}
