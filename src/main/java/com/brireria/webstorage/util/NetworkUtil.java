/*
 * Scans all network interfaces in system order and returns the first non-loopback address whose
 * raw form is four bytes, that is IPv4; any failure is printed and yields null.
 */
package com.brireria.webstorage.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

	/** A local address of the device. */
	public static class IP {
		public String ipAddress;

		public IP(String ipAddress) {
			this.ipAddress = ipAddress;
		}
	}

	/** The first IPv4 address of an interface that is up and not loopback, or null. */
	public static IP getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					// IPv6 addresses are 16 bytes long, so the length test skips them.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return new IP(addr.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
