// Stand-in for the Intel MPM library, which is not served anywhere: the upload log, on the library's error log.
package com.intel.mpm.lib.connection;

import com.intel.util.ErrorLogger;

public class UploadLog {
	public static void write(String message) {
		ErrorLogger.logMessage("UploadLog", message);
	}
}
