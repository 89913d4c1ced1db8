// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: resource ids by name and the app's package info.
package com.intel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
	/** The id of R.type.name in the given package, 0 when there is none. */
	public static int getResourceId(String packageName, String type, String name) {
		try {
			Class<?> c = Class.forName(packageName + ".R$" + type);
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
