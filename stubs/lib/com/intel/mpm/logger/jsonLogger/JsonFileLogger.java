// Stand-in for the Intel MPM library, which is not served anywhere: the JSON session logger ("JsonLogger"). It writes
// one JSON object a line into session.json in the session's folder: {"t":kind,"n":name,"v":value}.
package com.intel.mpm.logger.jsonLogger;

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

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileLogger extends ILogger {
	private Writer out;

	private void write(String kind, String name, Object value) {
		if (out == null) {
			return;
		}
		try {
			JSONObject o = new JSONObject();
			o.put("t", kind);
			o.put("n", name);
			o.put("v", value);
			out.write(o.toString());
			out.write('\n');
		} catch (JSONException e) {
			ErrorLogger.logException("JsonFileLogger", e);
		} catch (IOException e) {
			ErrorLogger.logException("JsonFileLogger", e);
		}
	}

	@Override
	public void startLogging(Context context, long timestamp, IProfile profile, String folderPath, List<IMetricData> metricData,
			List<IInfoData> infoData, boolean useBuffer, boolean useSnapshot) {
		try {
			new File(folderPath).mkdirs();
			out = new FileWriter(new File(folderPath, "session.json"), true);
			write("start", "time", timestamp);
		} catch (IOException e) {
			ErrorLogger.logException("JsonFileLogger", e);
		}
	}

	@Override
	public void startEventData(long count, float samplingIntervall) {
	}

	@Override
	public void writeEventData(IBufferEntry bufEntry) {
		write("event", bufEntry.getName(), bufEntry.getString());
	}

	@Override
	public void endEventData() {
	}

	@Override
	public void startSnapshotData(long count, float samplingIntervall) {
	}

	@Override
	public void writeSnapshotMetricData(IMetricData snapshotSample) {
		write("snapshot", snapshotSample.getName(), snapshotSample.getValue());
	}

	@Override
	public void writeSnapshotInfoData(IInfoData snapshotSample) {
		write("snapshot", snapshotSample.getName(), snapshotSample.getString());
	}

	@Override
	public void endSnapshotData() {
	}

	@Override
	public void startSummaryData(long count, float samplingIntervall) {
	}

	@Override
	public void writeSummaryMetricData(IMetricData summarySample) {
		write("summary", summarySample.getName(), summarySample.getValue());
	}

	@Override
	public void endSummaryData() {
	}

	@Override
	public void startBufferData(long count, float samplingIntervall) {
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
	}

	@Override
	public void startMetricData(long count, float samplingIntervall) {
	}

	@Override
	public void writeMetricData(IMetricData metricData) {
		write("metric", metricData.getName(), metricData.getValue());
	}

	@Override
	public void endMetricData() {
	}

	@Override
	public void startStaticData() {
	}

	@Override
	public void writeStaticData(String deviceProperty) {
		write("static", deviceProperty, "");
	}

	@Override
	public void writeStaticData(String deviceProperty, long value) {
		write("static", deviceProperty, value);
	}

	@Override
	public void writeStaticData(String deviceProperty, String value) {
		write("static", deviceProperty, value);
	}

	@Override
	public void endStaticData() {
	}

	@Override
	public void endLogging() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			ErrorLogger.logException("JsonFileLogger", e);
		}
		out = null;
	}

	@Override
	public void flush() {
		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException e) {
			ErrorLogger.logException("JsonFileLogger", e);
		}
	}

	@Override
	public void rollOverLogger() {
		flush();
	}

	@Override
	public String getName() {
		return "JsonLogger";
	}

	@Override
	public ILogger newInstance() {
		return new JsonFileLogger();
	}
}
