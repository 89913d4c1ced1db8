// Stand-in for the Intel MPM library, which is not served anywhere: the settings of the library's own upload connection.
package com.intel.mpm.lib.connection;

public class ConnectionSettings {
	public String id;
}
