// Stand-in for the Intel MPM library, which is not served anywhere: the uploader to the vendor's CrashTool backend, which is not
// reachable; it reports a connection error, so sessions stay on the device (the client uploads them itself).
package com.intel.mpm.uploader.crashToolUploader;

import com.intel.mpm.uploader.IUploader;
import com.intel.mpm.uploader.UnreachableUploader;

public class CrashToolUploader extends UnreachableUploader {
	@Override
	public String getName() {
		return "CrashToolUploader";
	}

	@Override
	public IUploader newInstance() {
		return new CrashToolUploader();
	}
}
