/*
 * Joins brand and key with an underscore; a null part becomes the text "null" in the result.
 */
package com.zallenor.asuswebstorage.utility;

/**
 * The device id sent to the service (ApiCookies.deviceId): the device brand and the id kept for
 * this install, e.g. "google_3f2a...".
 */
public class DeviceIdBuilder {

	public String build(String brand, String key) {
		return brand + "_" + key;
	}
}
