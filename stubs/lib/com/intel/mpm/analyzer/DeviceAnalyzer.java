// Stand-in for the Intel MPM library, which is not served anywhere: the device analyzer. The vendor's analysis is not
// available, so it derives no figures of its own; the raw data still goes to the session's log.
package com.intel.mpm.analyzer;

public class DeviceAnalyzer extends PassiveAnalyzer {
	@Override
	public String getName() {
		return "DeviceAnalyzer";
	}

	@Override
	public IAnalyzer newInstance() {
		return new DeviceAnalyzer();
	}
}
