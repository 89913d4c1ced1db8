// Stand-in for the Go2Reach SDK's common library (com.common.util), not served anywhere: app, market and config helpers.
package com.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class AppUtils {
	private static final String MARKET = "market://details?id=";

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** A meta-data value of the application element of the manifest, or the default. */
	public static String getConfigValue(Context context, String key, String defaultValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta != null && meta.getString(key) != null ? meta.getString(key) : defaultValue;
		} catch (PackageManager.NameNotFoundException e) {
			return defaultValue;
		}
	}

	public static String getMarketUrl(String packageName) {
		return MARKET + packageName;
	}

	/** The package a market://details?id=... link points at, or null for any other link. */
	public static String getMarketPackage(String url) {
		if (url == null || !url.startsWith(MARKET)) {
			return null;
		}
		String pkg = url.substring(MARKET.length());
		int amp = pkg.indexOf('&');
		return amp < 0 ? pkg : pkg.substring(0, amp);
	}
}
