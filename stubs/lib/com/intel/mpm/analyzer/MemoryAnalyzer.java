// Stand-in for the Intel MPM library, which is not served anywhere: the memory analyzer. The vendor's analysis is not
// available, so it derives no figures of its own; the raw data still goes to the session's log.
package com.intel.mpm.analyzer;

import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.List;

public class MemoryAnalyzer extends IAnalyzer {
	@Override
	public boolean getData(List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds) {
		return false;
	}

	@Override
	public String getName() {
		return "MemoryAnalyzer";
	}

	@Override
	public IMPMClient getRawDataReceiver() {
		return null;
	}

	@Override
	public boolean initialize(List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds) {
		return true;
	}

	@Override
	public IAnalyzer newInstance() {
		return new MemoryAnalyzer();
	}
}
