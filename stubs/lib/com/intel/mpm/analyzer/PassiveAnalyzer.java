// Stand-in for the Intel MPM library, which is not served anywhere: what its analyzers share. The vendor's analysis is
// not available, so they derive no figures of their own; the raw data still goes to the session's log.
package com.intel.mpm.analyzer;

import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.List;

public abstract class PassiveAnalyzer extends IAnalyzer {
	@Override
	public boolean getData(List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds) {
		return false;
	}

	@Override
	public IMPMClient getRawDataReceiver() {
		return null;
	}

	@Override
	public boolean initialize(List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds) {
		return true;
	}
}
