/*
 * Gives the older code the app's resource ids under the name Res and answers the build-flavour
 * questions for it. The nested classes only inherit R's static ids, so Res.string.app_name and
 * R.string.app_name are the same int. The static methods each pass their Context to ConfigUtility
 * and return its answer unchanged, and the class holds no state of its own.
 */
package com.zallenor.asuswebstorage;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ConfigUtility;

/**
 * The app's resource ids under the name the older code uses (each nested class has the same ids as
 * R's), plus the build-flavour flags, which ConfigUtility reads from the resources.
 */
public final class Res {

	/**
	 * Static fields are inherited, so an id added to R.array shows up here with no change here;
	 * the same holds for each nested class below.
	 */
	public static class array extends R.array {}
	public static class bool extends R.bool {}
	public static class color extends R.color {}
	public static class drawable extends R.drawable {}
	public static class id extends R.id {}
	public static class layout extends R.layout {}
	public static class menu extends R.menu {}
	public static class raw extends R.raw {}
	public static class string extends R.string {}

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private Res() {
	}

	/** Whether this build talks to a home-cloud box (through the NAT tunnel) instead of the public cloud. */
	public static boolean isHomeBox(Context ctx) {
		return ConfigUtility.isHomeBox(ctx);
	}

	/** Whether this build is for a private cloud installation. */
	public static boolean isPrivateCloud(Context ctx) {
		return ConfigUtility.isPrivateCloud(ctx);
	}

	/** The service gateway fixed by this build, or null when the build has none (the gateway is then looked up). */
	public static String getResServiceGateway(Context ctx) {
		return ConfigUtility.getConfigServiceGateway(ctx);
	}

	/** Whether this build skips the SSL certificate check (ApiConfig.isPrivate). */
	public static boolean bypassSSL(Context ctx) {
		return ConfigUtility.bypassSSL(ctx);
	}

	/** Whether the login screen lets the user type a service gateway. */
	public static boolean showSGInput(Context ctx) {
		return ConfigUtility.showSGInput(ctx);
	}

	/** Whether this is the demo build. */
	public static boolean isDemoApp(Context ctx) {
		return ConfigUtility.isDemoApp(ctx);
	}

	/** Whether the app signs in through the device's vendor account manager. */
	public static boolean isUseASUSAccountManager(Context ctx) {
		return ConfigUtility.isUseASUSAccountManager(ctx);
	}
}
