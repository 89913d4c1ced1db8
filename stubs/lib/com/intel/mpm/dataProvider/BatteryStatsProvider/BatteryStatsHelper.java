// Stand-in for the Intel MPM library, which is not served anywhere: the reader of the platform's internal battery statistics. Those are open to system apps
// only (BATTERY_STATS), so collect() finds none and the provider records nothing from them.
package com.intel.mpm.dataProvider.BatteryStatsProvider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatsHelper {
	public double totalPowerUsed;
	public long speedSteps;
	public List<AppUsage> appUsages = new ArrayList<AppUsage>();

	public static class AuxData {
		public String sensorName;
		public long timeUsed;
		public double powerUsed;
	}

	public static class AppUsage {
		public long cpuTimeUsage;
		public long cpuFgTimeUsed;
		public long wakeLockTimeUsed;
		public double wakeLockPowerUsed;
		public long mobileReceived;
		public long mobileSend;
		public double mobilePowerUsed;
		public long wifiReceived;
		public long wifiSend;
		public double wifiPowerUsed;
		public List<AuxData> auxData = new ArrayList<AuxData>();
		String processName;
		double powerUsed;

		public String getProcessName() {
			return processName;
		}

		public double getPowerUsed() {
			return powerUsed;
		}
	}

	/** Null: an app cannot read the platform's battery statistics. */
	public static BatteryStatsHelper collect(Context context) {
		return null;
	}

	public static void clear() {
	}

	public void load(Context context) {
	}

	public long getTimeSinceLastCharge() {
		return 0;
	}
}
