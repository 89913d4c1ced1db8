/*
 * Each call makes a new random id and overwrites the saved one, so it is meant for when no id is
 * kept yet.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * Makes the id of this install when none is kept yet: a random one, saved as "device_id" in the
 * "aws" preferences (read back by SharedPreferencesUtility.getDeviceId on later starts), and
 * returned in the form DeviceIdBuilder gives.
 */
public class DeviceIdGenerator {

	private final Context context;

	public DeviceIdGenerator(Context context) {
		this.context = context;
	}

	public String generate() {
		// UUID text is 36 characters with four dashes; without them 32 hex digits remain.
		String id = UUID.randomUUID().toString().replace("-", "");
		// Only the bare id is saved; the brand appears only in the returned value.
		new SharedPreferencesUtility(context, "aws").setStringValue("device_id", id);
		return new DeviceIdBuilder().build(Build.BRAND, id);
	}
}
