package com.intel.mpm.dataProvider;

import android.content.Context;

import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * This interface is exposed by the Data provider controller module, using which data providers can 
 * control the data collection functionality.
 *
 */
public interface IDataProviderCtrl {
	
	/**
	 * This method registers a data provider to the Data Provider Controller.
	 * @param dataProvider
	 */
	void register (IDataProvider dataProvider);
	
	/**
	 * Starts the data collection of the registered data providers.
	 * 
	 * @param context Data Collection context
	 * @param startTime start time in system milliseconds
	 */
	boolean start(Context context, long startTime);
	
	/**
	 * Stop the data collection
	 */
	void stop(); 
	
	/**
	 * This method is used to get data for a particular timestamp from all the data providers. 
	 * @param currentTs Current timestamp
	 * @return Iterator over the data objects
	 */
	Iterator<IData> getData(long currentTs);
	
	/**
	 * This method retrieves the data currently in the internal lists of the 
	 * data provider controller.
	 * 
	 * @return  Iterator over the data objects
	 */
	Iterator<IData> getData();
	
	/**
	 * This method is used get possible data objects from all the accumulated data objects.
	 * @return Iterator over the possible data objects
	 */
	Iterator<IData> getPossibleData();
	
	/**
	 * This method is used to add data to the currently executing data provider
	 * @param data Data object that has to be added
	 */
	void addData(IData data);
	/**
	 * This method is used to reset the data list from the providers.
	 */
	void resetData();
	
	/**
	 * This method sets up the managed/possible buffers to each of the currently executing Data
	 * providers
	 * @param buffer Possible/Managed buffers
	 */
	void setBuffers(List<IBufferedData> buffer);
	
	/**
	 * Set async buffer callbacks for the data provider controller.
	 * @param callback
	 */
	void setAsyncBufferInterface(AsyncBufferInterface callback);

	/**
	 * Retrieves the output files from different data providers
	 * @return List of output files
	 */
	List<String> getOutputFiles();
}
