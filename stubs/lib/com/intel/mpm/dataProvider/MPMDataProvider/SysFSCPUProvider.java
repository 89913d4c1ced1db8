// Stand-in for the Intel MPM library, which is not served anywhere: the CPU data provider base: sampling bookkeeping of the CPU providers, plus the estimated
// S3 (suspend) figures, which stay 0 where the kernel reports no suspend statistics.
package com.intel.mpm.dataProvider.MPMDataProvider;

import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;

public class SysFSCPUProvider extends BaseDataProviderImpl {
	/** Milliseconds; a longer gap between two samples makes the next one a reset. */
	protected long maxSampleInterval = 2000;
	protected long updateInterval = 2000;
	protected long lastSampleTime = 0;
	protected long lastUpdate = 0;
	protected boolean sampleOverrun = false;
	protected boolean reset = false;

	public static class S3Count extends IMetricData {
		public S3Count() {
			super();
			setName("Est. S3 Wakeups");
			setCategory("CPU");
		}
	}

	public static class S3Percentage extends IMetricData {
		public S3Percentage() {
			super();
			setName("Est. % of Elapsed Time in S3");
			setCategory("CPU");
		}
	}
}
