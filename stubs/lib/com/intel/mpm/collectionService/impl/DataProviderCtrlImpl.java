// Stand-in for the Intel MPM library, which is not served anywhere: drives the registered data providers of a collection: starts, samples and stops them
// together and hands out their data. The library's own providers that the app carries (battery, network, system
// performance) are registered on init; plugin providers join them through register.
package com.intel.mpm.collectionService.impl;

import android.content.Context;

import com.intel.mpm.collectionService.CollectionListener;
import com.intel.mpm.dataProvider.AsyncBufferInterface;
import com.intel.mpm.dataProvider.IDataProvider;
import com.intel.mpm.dataProvider.IDataProviderCtrl;
import com.intel.mpm.dataProvider.MPMDataProvider.BatteryProvider;
import com.intel.mpm.dataProvider.MPMDataProvider.NetworkProvider;
import com.intel.mpm.dataProvider.MPMDataProvider.SystemPerformanceProvider;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataProviderCtrlImpl implements IDataProviderCtrl {
	private final List<IDataProvider> providers = new ArrayList<IDataProvider>();
	private Context context;

	/** Forgets the providers of an earlier run. */
	public void init(Context context, List<CollectionListener> listeners) {
		this.context = context;
		providers.clear();
		register(new BatteryProvider());
		register(new NetworkProvider());
		register(new SystemPerformanceProvider());
	}

	public void register(IDataProvider dataProvider) {
		if (dataProvider.initialize(context)) {
			providers.add(dataProvider);
		}
	}

	public boolean start(Context context, long startTime) {
		boolean started = false;
		for (IDataProvider p : providers) {
			started |= p.start(context, startTime);
		}
		return started;
	}

	public void stop() {
		for (IDataProvider p : providers) {
			p.stop();
		}
	}

	public Iterator<IData> getData(long currentTs) {
		for (IDataProvider p : providers) {
			p.update(currentTs);
		}
		return getData();
	}

	public Iterator<IData> getData() {
		List<IData> all = new ArrayList<IData>();
		for (IDataProvider p : providers) {
			addAll(all, p.getData());
		}
		return all.iterator();
	}

	public Iterator<IData> getPossibleData() {
		List<IData> all = new ArrayList<IData>();
		for (IDataProvider p : providers) {
			addAll(all, p.getPossibleData());
		}
		return all.iterator();
	}

	/** Gives the data item to the provider that offers one of that name. */
	public void addData(IData data) {
		for (IDataProvider p : providers) {
			Iterator<IData> possible = p.getPossibleData();
			while (possible != null && possible.hasNext()) {
				if (possible.next().getName().equals(data.getName())) {
					p.addData(data);
					return;
				}
			}
		}
	}

	public void resetData() {
		for (IDataProvider p : providers) {
			p.resetData();
		}
	}

	public void setBuffers(List<IBufferedData> buffers) {
		for (IDataProvider p : providers) {
			p.setBuffers(buffers);
		}
	}

	public void setAsyncBufferInterface(AsyncBufferInterface callback) {
		for (IDataProvider p : providers) {
			p.setAsyncBufferInterface(callback);
		}
	}

	public List<String> getOutputFiles() {
		List<String> files = new ArrayList<String>();
		for (IDataProvider p : providers) {
			if (p.getOutputFiles() != null) {
				files.addAll(p.getOutputFiles());
			}
		}
		return files;
	}

	private static void addAll(List<IData> to, Iterator<IData> from) {
		while (from != null && from.hasNext()) {
			to.add(from.next());
		}
	}
}
