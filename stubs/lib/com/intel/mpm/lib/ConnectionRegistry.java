// Stand-in for the Intel MPM library, which is not served anywhere: the registry of upload connections.
package com.intel.mpm.lib;

import com.intel.mpm.lib.connection.ConnectionSettings;

import java.util.HashMap;

public class ConnectionRegistry {
	private static final HashMap<String, ConnectionSettings> connections = new HashMap<String, ConnectionSettings>();

	public static void register(String id, ConnectionSettings settings) {
		connections.put(id, settings);
	}
}
