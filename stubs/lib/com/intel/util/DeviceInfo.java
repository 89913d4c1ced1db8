// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the device facts a session records, read from the platform. Values the app may not read
// (IMEI, baseband, firmware) come back empty; CPU frequencies come from cpufreq in sysfs, 0 when absent.
package com.intel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceInfo {
	private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void update(Context context) {
		init(context);
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getImei(Context context) {
		return "";
	}

	public static String getSecondaryImei(Context context) {
		return "";
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIfwiVersion(Context context) {
		return "";
	}

	public static String getBasebandInfo(Context context) {
		return "";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getApiLevel() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDeviceType() {
		return Build.DEVICE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getBuildNumber() {
		return Build.DISPLAY;
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return m.widthPixels + "x" + m.heightPixels;
	}

	/** The diagonal in inches, one decimal. */
	public static String getScreenSize(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		double w = m.widthPixels / (double) m.xdpi;
		double h = m.heightPixels / (double) m.ydpi;
		return String.valueOf(Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0);
	}

	/** Bytes of the data partition. */
	public static long getTotalStorage() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return fs.getBlockCountLong() * fs.getBlockSizeLong();
	}

	/** Bytes of RAM. */
	public static long getTotalRam() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}

	/** The CPU's nominal frequency in kHz (cpuinfo_max_freq). */
	public static long getCpuFrequency() {
		return readKHz("cpuinfo_max_freq");
	}

	public static long getMinFrequency() {
		return readKHz("cpuinfo_min_freq");
	}

	public static long getMinBurstFrequency() {
		return readKHz("scaling_min_freq");
	}

	public static long getMaxNonBurstFrequency() {
		return readKHz("scaling_max_freq");
	}

	public static long getMaxBurstFrequency() {
		return readKHz("cpuinfo_max_freq");
	}

	private static long readKHz(String name) {
		SysFSReader r = new SysFSReader();
		String v = r.open(CPUFREQ + name, 0) ? r.readValue() : null;
		try {
			return v == null ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
