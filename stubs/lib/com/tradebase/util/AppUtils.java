// Stand-in for the offer-wall SDK's base library (com.tradebase), not served anywhere: the app's version name.
package com.tradebase.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
