/*
 * Looks for an su file at each listed path in order and reports the device rooted at the first one
 * that exists; with none present it returns false.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import java.io.File;

/**
 * The device check of the security build (ConfigUtility.isSecurityApp): a rooted device, one with
 * an su binary in the usual places, is not trusted with the account.
 */
public class SecurityChecker {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
			"/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

	public static boolean isDeviceCompromised(Context context) {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
