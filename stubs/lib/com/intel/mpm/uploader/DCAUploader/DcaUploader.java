// Stand-in for the Intel MPM library, which is not served anywhere: the uploader to the vendor's DCA backend, which is not
// reachable; it reports a connection error, so sessions stay on the device (the client uploads them itself).
package com.intel.mpm.uploader.DCAUploader;

import com.intel.mpm.uploader.IUploader;
import com.intel.mpm.uploader.UnreachableUploader;

public class DcaUploader extends UnreachableUploader {
	@Override
	public String getName() {
		return "DcaUploader";
	}

	@Override
	public IUploader newInstance() {
		return new DcaUploader();
	}
}
