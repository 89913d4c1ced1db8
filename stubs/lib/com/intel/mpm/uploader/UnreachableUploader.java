// Stand-in for the Intel MPM library, which is not served anywhere: what its uploaders share when the vendor's backend
// is not reachable; each reports a connection error, so sessions stay on the device (the client uploads them itself).
package com.intel.mpm.uploader;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class UnreachableUploader extends IUploader {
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
	public void setUseWifiOnly(boolean value) {
	}

	@Override
	@Deprecated
	public Status sendPhoneHome(boolean noAsk, boolean offerSendLog) {
		return Status.ERROR_CONNECTION;
	}
}
