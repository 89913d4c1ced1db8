// Stand-in for the Intel MPM library, which is not served anywhere: how a data provider gets a buffer for data it sends on its own.
package com.intel.mpm.dataProvider;

import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;

public interface AsyncBufferInterface {
	IAsyncBufferedData createAsyncBuffer();

	default IAsyncBufferedData getAsyncBuffer() {
		return createAsyncBuffer();
	}
}
