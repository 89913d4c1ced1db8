// Stand-in for the Intel MPM library, which is not served anywhere: the CPU idle-state residency read from cpuidle in sysfs.
package com.intel.mpm.dataProvider.MPMDataProvider;

import com.intel.mpm.dataProvider.dataTypes.IData;

import java.io.File;

public class SysFSCPUIdle extends IData {
	private static final String DIR = "/sys/devices/system/cpu/cpu0/cpuidle";

	public SysFSCPUIdle() {
		super();
		setName("CPU Idle States");
		setCategory("CPU");
	}

	public boolean hasIdleStates() {
		return new File(DIR).isDirectory();
	}

	public boolean isAvailable() {
		return hasIdleStates();
	}
}
