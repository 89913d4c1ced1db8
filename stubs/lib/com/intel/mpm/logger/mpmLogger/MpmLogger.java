// Stand-in for the Intel MPM library, which is not served anywhere: the default session logger ("MPMLogger"). It writes
// the session as text files into the session's folder: data_session_info.txt (start time), data_static.txt (device and
// session facts), data_metrics.dat (one "time;name;value" line per sample) and data_events.dat (buffered and event data).
package com.intel.mpm.logger.mpmLogger;

import android.content.Context;

import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.dataProvider.dataTypes.IBufferEntry;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.logger.ILogger;
import com.intel.util.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

public class MpmLogger extends ILogger {
	private Writer metrics;
	private Writer events;
	private Writer statics;
	private String section = "";

	private static Writer open(String folder, String name) throws IOException {
		new File(folder).mkdirs();
		return new FileWriter(new File(folder, name), true);
	}

	private static void line(Writer w, String text) {
		if (w == null) {
			return;
		}
		try {
			w.write(text);
			w.write('\n');
		} catch (IOException e) {
			ErrorLogger.logException("MpmLogger", e);
		}
	}

	@Override
	public void startLogging(Context context, long timestamp, IProfile profile, String folderPath, List<IMetricData> metricData,
			List<IInfoData> infoData, boolean useBuffer, boolean useSnapshot) {
		try {
			Writer info = open(folderPath, "data_session_info.txt");
			line(info, "start=" + timestamp);
			info.close();
			metrics = open(folderPath, "data_metrics.dat");
			events = open(folderPath, "data_events.dat");
			statics = open(folderPath, "data_static.txt");
		} catch (IOException e) {
			ErrorLogger.logException("MpmLogger", e);
		}
	}

	@Override
	public void startEventData(long count, float samplingIntervall) {
		section = "event";
	}

	@Override
	public void writeEventData(IBufferEntry bufEntry) {
		line(events, bufEntry.getTime() + ";" + bufEntry.getCategory() + ";" + bufEntry.getName() + ";" + bufEntry.getString());
	}

	@Override
	public void endEventData() {
		section = "";
	}

	@Override
	public void startSnapshotData(long count, float samplingIntervall) {
		section = "snapshot";
	}

	@Override
	public void writeSnapshotMetricData(IMetricData snapshotSample) {
		line(metrics, section + ";" + snapshotSample.getName() + ";" + snapshotSample.getValue());
	}

	@Override
	public void writeSnapshotInfoData(IInfoData snapshotSample) {
		line(metrics, section + ";" + snapshotSample.getName() + ";" + snapshotSample.getString());
	}

	@Override
	public void endSnapshotData() {
		section = "";
	}

	@Override
	public void startSummaryData(long count, float samplingIntervall) {
		section = "summary";
	}

	@Override
	public void writeSummaryMetricData(IMetricData summarySample) {
		line(metrics, section + ";" + summarySample.getName() + ";" + summarySample.getValue());
	}

	@Override
	public void endSummaryData() {
		section = "";
	}

	@Override
	public void startBufferData(long count, float samplingIntervall) {
		section = "buffer";
	}

	@Override
	public void writeBufferData(IBufferedData data) {
		Iterator<IBufferEntry> it = data.getData();
		while (it != null && it.hasNext()) {
			writeEventData(it.next());
		}
	}

	@Override
	public void endBufferData() {
		section = "";
	}

	@Override
	public void startMetricData(long count, float samplingIntervall) {
		section = String.valueOf(count);
	}

	@Override
	public void writeMetricData(IMetricData metricData) {
		line(metrics, section + ";" + metricData.getName() + ";" + metricData.getValue());
	}

	@Override
	public void endMetricData() {
		section = "";
	}

	@Override
	public void startStaticData() {
	}

	@Override
	public void writeStaticData(String deviceProperty) {
		line(statics, deviceProperty);
	}

	@Override
	public void writeStaticData(String deviceProperty, long value) {
		line(statics, deviceProperty + "=" + value);
	}

	@Override
	public void writeStaticData(String deviceProperty, String value) {
		line(statics, deviceProperty + "=" + value);
	}

	@Override
	public void endStaticData() {
		flush();
	}

	@Override
	public void endLogging() {
		for (Writer w : new Writer[] { metrics, events, statics }) {
			try {
				if (w != null) {
					w.close();
				}
			} catch (IOException e) {
				ErrorLogger.logException("MpmLogger", e);
			}
		}
		metrics = events = statics = null;
	}

	@Override
	public void flush() {
		for (Writer w : new Writer[] { metrics, events, statics }) {
			try {
				if (w != null) {
					w.flush();
				}
			} catch (IOException e) {
				ErrorLogger.logException("MpmLogger", e);
			}
		}
	}

	@Override
	public void rollOverLogger() {
		flush();
	}

	@Override
	public String getName() {
		return "MPMLogger";
	}

	@Override
	public ILogger newInstance() {
		return new MpmLogger();
	}
}
