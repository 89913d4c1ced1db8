// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the battery readings of the kernel's power_supply class in sysfs; -1000000 (or "Unknown")
// where the device has no such value.
package com.intel.util;

public class BatteryInfo {
	private static final String DIR = "/sys/class/power_supply/battery/";
	private static final int NONE = -1000000;

	public String getChargerStatus() {
		String v = read("status");
		return v == null ? "Unknown" : v;
	}

	public String getChargerType() {
		String v = read("charge_type");
		return v == null ? "Unknown" : v;
	}

	/** Volts. */
	public float getVoltage() {
		return micro("voltage_now");
	}

	/** Amperes. */
	public float getCurrent() {
		return micro("current_now");
	}

	/** Amperes drawn by the charger input. */
	public float getChargerCurrent() {
		return micro("input_current_now");
	}

	/** Watts. */
	public float getPower() {
		return micro("power_now");
	}

	/** Percent. */
	public float getRemainingCapacity() {
		String v = read("capacity");
		return v == null ? NONE : Float.parseFloat(v);
	}

	/** Seconds. */
	public float getRemainingTime() {
		String v = read("time_to_empty_now");
		return v == null ? NONE : Float.parseFloat(v);
	}

	private float micro(String name) {
		String v = read(name);
		return v == null ? NONE : Float.parseFloat(v) / 1000000f;
	}

	private String read(String name) {
		SysFSReader r = new SysFSReader();
		return r.open(DIR + name, 0) ? r.readValue() : null;
	}
}
