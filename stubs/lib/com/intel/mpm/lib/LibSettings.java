// Stand-in for the Intel MPM library, which is not served anywhere: the library's defaults.
package com.intel.mpm.lib;

public class LibSettings {
	public static boolean autoSaveDefault = false;
	public static boolean reportEnabledDefault = false;
	/** Seconds between two scans for expired sessions. */
	public static int expiryScanIntervalSecs = 3600;
	/** Settings the collection service reports with a session. */
	public static String[] SETTING_KEYS = {};
}
