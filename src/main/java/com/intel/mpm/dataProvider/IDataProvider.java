package com.intel.mpm.dataProvider;

import android.content.Context;

import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;

import java.util.Iterator;
import java.util.List;

/**
 * This interface represents a Data Provider module
 */
public interface IDataProvider {
	/**
	 * Get the name of an Data provider.
	 * @return  name of the provider
	 */
	String getName();
	
	/**
	 * Get the context
	 * @return Context of the data provider
	 */
	Context getContext();
	
	/**
	 * Initialize the data provider. The Data provider will populate the data types supported by 
	 * this module.
	 * 
	 * @param context Application context to be used by the data provider module for execution
	 *        of its implementation APIs
	 * @return true if successful
	 */
	boolean initialize(Context context);
	
	/**
	 * Start the data collection of this data provider.
	 * 
	 * @param context context
	 * @param startTime start time in system milliseconds
	 * @return true if successful
	 */
	boolean start (Context context, long startTime);
	
	/**
	 * Stop the data collection started using 'start' method
	 */
	void stop();
	
	/**
	 * Resets the data list
	 */
	void resetData();
	
	/**
	 * Set a parameter for a data provider module.
	 * @param name name of the parameter
	 * @param value value of the parameter
	 * @return true if successful
	 */
	boolean setParameter (String name, String value);
	
	/**
	 * Update the data of this provider.
	 * 
	 * @param currentTimestamp time stamp to be associated with the data
	 */
	void update(long currentTimestamp);
	
	/**
	 * Get 'data' available from this module
	 * @return Iterator to the data list
	 */
	Iterator<IData> getData();
	
	/**
	 * Get 'possible data' available from this module. This list contains all the possible data
	 * which may be retrieved from this data provider.
	 * @return Iterator to the possible data list
	 */
	Iterator<IData> getPossibleData();
	
	/**
	 * Set the buffers supported by the platform
	 * @param buffers list of buffers supported for this module to use
	 */
	void setBuffers(List<IBufferedData> buffers);
	
	/**
	 * Get the asynchronous buffer for this data provider.
	 *   
	 * @return Asynchronous buffer registered for this data provider
	 */
	IAsyncBufferedData getAsyncBuffer();
	
	/**
	 * Set asynchronous buffer interface to callback to the Data Collector Module
	 * 
	 * @param callback asynchronous callback registered for telling Data Collector availability
	 *        of data on asynchronous buffers
	 */
	void setAsyncBufferInterface(AsyncBufferInterface callback);
	
	/**
	 * This method is used to add data information to the provider.
	 * 
	 * @param dataInfo IData to be registered
	 */
	void addData(IData dataInfo);

	/**
	 * This method is called to inform about data registration.
	 * @param context context
	 * @param categoryName Category for the newly registered data 
	 * @param categoryInfo Any other category specific information
	 */
	void onDynamicLoad (Context context, String categoryName, String categoryInfo);
	
	/**
	 * This method is used to get the output files for this data provider
	 */
	List<String> getOutputFiles();
}
