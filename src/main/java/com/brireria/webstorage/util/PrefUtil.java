/*
 * Reads the "wifi_limit" preference, false by default, to decide whether uploads must wait for a
 * Wi-Fi connection.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallenor.asuswebstorage.AWSFunction;

public class PrefUtil {
	
	public static boolean isLimitWifiUpload(Context context){
		SharedPreferences pref = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
		return pref.getBoolean("wifi_limit", false);
	}
	
	public static boolean isUseWifiLimit(Context context){
		// True only when the limit is enabled and Wi-Fi is not connected.
		return isLimitWifiUpload(context) && !AWSFunction.isWifiConnect(context);
	}
}
