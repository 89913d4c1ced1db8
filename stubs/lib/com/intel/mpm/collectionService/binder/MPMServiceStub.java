// Stand-in for the Intel MPM library, which is not served anywhere: the binder of the collection service (MPMService), used in-process. The session side's calls
// (startCollection, stopCollection, recordStaticData) map onto the service's own methods.
package com.intel.mpm.collectionService.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.ArrayList;
import java.util.List;

public abstract class MPMServiceStub extends Binder {
	public abstract int getVersionMajor();

	public abstract int getVersionMinor();

	public abstract boolean getPossibleData(List<IData> data) throws RemoteException;

	public abstract boolean getAssociatedData(List<IData> data, List<IMetricData> metrics, List<IInfoData> info) throws RemoteException;

	public abstract boolean addClient(IMPMClient client, int sessionId) throws RemoteException;

	public abstract boolean removeClient(IMPMClient client, int sessionId) throws RemoteException;

	public abstract long getStartTime(int sessionId) throws RemoteException;

	public abstract int startSession(IMPMClient client, String name, IProfile profile, List<String> categories, List<IProfile> profiles,
			List<IData> dataRequested, List<IMetricData> metricsRequested, List<IInfoData> infoRequested, List<String> outputFiles)
			throws RemoteException;

	public abstract int startSessionForClients(List<IBinder> list, String name, IProfile profile, List<String> categories,
			List<IProfile> profiles, List<IData> dataRequested, List<IMetricData> metricsRequested, List<IInfoData> infoRequested,
			List<String> outputFiles) throws RemoteException;

	public abstract boolean endSession(int sessionId) throws RemoteException;

	public abstract boolean requestCategories(int sessionId, List<String> categories) throws RemoteException;

	public abstract boolean snapshot(IProfile profile, List<IMetricData> metrics, List<IInfoData> info, List<IBufferedData> buffers,
			List<String> outputFiles) throws RemoteException;

	public abstract boolean addPluginDirectory(String path, List<String> exts);

	public int startCollection(List<IBinder> clients, String name, IProfile profile, List<String> triggeredEvents, List<IProfile> profiles,
			List<IData> data, List<IMetricData> metrics, List<IInfoData> info, List<String> outputFiles) throws RemoteException {
		return startSessionForClients(clients, name, profile, triggeredEvents, profiles, data, metrics, info, outputFiles);
	}

	public boolean stopCollection(int sessionId) throws RemoteException {
		return endSession(sessionId);
	}

	public boolean recordStaticData(IProfile profile, List<IMetricData> metrics, List<IInfoData> info, List<IBufferedData> buffers,
			List<String> intents) throws RemoteException {
		return snapshot(profile, metrics, info, buffers, new ArrayList<String>());
	}

	/** The service keeps no per-session setting keys. */
	public void setSettingKeys(int sessionId, List<String> keys) throws RemoteException {
	}

	/** The service has no actions of its own to perform. */
	public void performAction(String action, List<String> data) throws RemoteException {
	}
}
