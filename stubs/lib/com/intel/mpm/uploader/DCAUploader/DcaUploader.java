// Stand-in for the Intel MPM library, which is not served anywhere: the uploader to the vendor's DCA backend, which is not
// reachable; it reports a connection error, so sessions stay on the device (the client uploads them itself).
package com.intel.mpm.uploader.DCAUploader;

import android.content.Context;
import android.content.SharedPreferences;

import com.intel.mpm.uploader.IUploader;

public class DcaUploader extends IUploader {
	@Override
	public Status open() {
		return Status.ERROR_CONNECTION;
	}

	@Override
	public Status close() {
		return Status.SUCCESS;
	}

	@Override
	public Status sendFile(String sessionFolder) {
		return Status.ERROR_CONNECTION;
	}

	@Override
	public Status computeChecksum(String filePath) {
		return Status.SUCCESS;
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public void setPreferences(SharedPreferences prefs) {
	}

	@Override
	public void setSessions(String[] sessionNames) {
	}

	@Override
	public String getName() {
		return "DcaUploader";
	}

	@Override
	public IUploader newInstance() {
		return new DcaUploader();
	}

	@Override
	public void setUseWifiOnly(boolean value) {
	}

	@Override
	@Deprecated
	public Status sendPhoneHome(boolean noAsk, boolean offerSendLog) {
		return Status.ERROR_CONNECTION;
	}
}
