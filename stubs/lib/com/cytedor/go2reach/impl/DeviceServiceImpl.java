// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the device facts the SDK
// reports, read from the platform; ids it may not read (IMEI, IMSI, advertising id, accounts) stay empty.
package com.cytedor.go2reach.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.cytedor.go2reach.IDeviceService;
import com.cytedor.go2reach.Services;
import com.sdkbase.service.TaskService;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceServiceImpl implements IDeviceService {
	private final Context context;

	public DeviceServiceImpl(Context context, AppSettings settings, TaskService tasks) {
		this.context = context;
	}

	public String getSdk() {
		return Services.SDK;
	}

	public String getSdkVersion() {
		return Services.SDK_VERSION;
	}

	public String getSdkBuild() {
		return Services.SDK_BUILD;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getImei() {
		return "";
	}

	public String getImsi() {
		return "";
	}

	public String getWifiMac() {
		return "";
	}

	public String getUA() {
		return System.getProperty("http.agent", "");
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getAppID() {
		return context.getPackageName();
	}

	public String getAppVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppChannel() {
		return "";
	}

	public String getAdvertisingID() {
		return "";
	}

	public JSONObject getDeviceInfoAsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("os", getOS());
			json.put("osVersion", getOSVersion());
			json.put("model", Build.MODEL);
			json.put("manufacturer", Build.MANUFACTURER);
			json.put("country", getCountry());
			json.put("language", getLanguage());
		} catch (JSONException e) {
			// keys and values are plain strings
		}
		return json;
	}

	public JSONArray getAppListAsJson() {
		JSONArray apps = new JSONArray();
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
			apps.put(app.packageName);
		}
		return apps;
	}

	public JSONArray getEmailsAsJson() {
		return new JSONArray();
	}

	public String getOS() {
		return "Android";
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getClientId() {
		return getAndroidId();
	}

	public String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public boolean isRoaming() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isRoaming();
	}

	public Location getLastLocation() {
		return null;
	}

	public boolean isGooglePlayInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public float getScreenDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public boolean isSystemApp() {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
