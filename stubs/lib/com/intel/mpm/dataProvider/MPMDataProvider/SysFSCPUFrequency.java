// Stand-in for the Intel MPM library, which is not served anywhere: the CPU frequency read from cpufreq in sysfs.
package com.intel.mpm.dataProvider.MPMDataProvider;

import com.intel.mpm.dataProvider.dataTypes.IData;

import java.io.File;

public class SysFSCPUFrequency extends IData {
	private static final String FILE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

	public SysFSCPUFrequency() {
		super();
		setName("CPU Frequency");
		setCategory("CPU");
	}

	public boolean hasFrequencies() {
		return new File(FILE).canRead();
	}

	public boolean isAvailable() {
		return hasFrequencies();
	}
}
