/*
 * Declares the abstract contract for a data logger: a caller opens a run with startLogging,
 * passing a context, timestamp, profile, folder path, metric and info lists, and buffer and
 * snapshot flags. Output is grouped into event, snapshot, summary, buffer, metric and static
 * sections, each with its own start, write and end methods; the start methods for all but the
 * static section take a count and a sampling interval. endLogging, flush and rollOverLogger have
 * no shown bodies, so what they do is up to each subclass.
 */
package com.intel.mpm.logger;

import android.content.Context;

import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.dataProvider.dataTypes.IBufferEntry;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.List;

public abstract class ILogger {

	/**
	 * Start the logger.
	 */
	public abstract void startLogging(Context context, long timestamp,
			IProfile profile, String folderPath,
			List<IMetricData> metricData,
            List<IInfoData> infoData, boolean useBuffer, boolean useSnapshot);

	public abstract void startEventData(long count, float samplingIntervall);

	public abstract void writeEventData(IBufferEntry bufEntry);

	public abstract void endEventData();

	public abstract void startSnapshotData(long count, float samplingIntervall);

	public abstract void writeSnapshotMetricData(IMetricData snapshotSample);

	public abstract void writeSnapshotInfoData(IInfoData snapshotSample);

	public abstract void endSnapshotData();

	public abstract void startSummaryData(long count, float samplingIntervall);

	public abstract void writeSummaryMetricData(IMetricData summarySample);

	public abstract void endSummaryData();

	public abstract void startBufferData(long count, float samplingIntervall);

	public abstract void writeBufferData(IBufferedData data);

	public abstract void endBufferData();

	public abstract void startMetricData(long count, float samplingIntervall);

	public abstract void writeMetricData(IMetricData metricData);

	public abstract void endMetricData();

	public abstract void startStaticData();

	/**
	 * The three writeStaticData overloads take a property name alone, with a long value, or with a
	 * String value.
	 */
	public abstract void writeStaticData(String deviceProperty);

	public abstract void writeStaticData(String deviceProperty, long value);

	public abstract void writeStaticData(String deviceProperty, String value);

	public abstract void endStaticData();

	public abstract void endLogging();
	
	public abstract void flush();

	public abstract void rollOverLogger();

	/**
	 * The base version accepts no key and always returns false, so a subclass must override it to
	 * take any parameter.
	 */
	public boolean setParameter(String key, String value) {
		return false;
	}
	
	public abstract String getName();

	/**
	 * Subclasses implement this to return another ILogger of their choosing.
	 */
	public abstract ILogger newInstance();
}
