// Stand-in for the Intel MPM library, which is not served anywhere: the client side of the library (IClient). It keeps
// the user's choices (collection, upload, device id, phone home) in the library's settings and starts and stops
// profiling sessions through SessionService.
package com.intel.mpm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.intel.mpm.clientInterface.IClient;
import com.intel.mpm.clientInterface.IClientCallback;
import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.collectionService.impl.ServiceConstants;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.collection.SessionService;
import com.intel.mpm.lib.connection.UploadService;

import java.util.List;

public abstract class ClientBase implements IClient {
	protected Context m_context;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean attachListener(String type, IMPMClient listener) {
		return false;
	}

	public boolean detachListener(String type, IMPMClient listener) {
		return false;
	}

	public void disablePhoneHome(Context context) {
		prefs(context).edit().putBoolean("prefPhoneHome", false).commit();
	}

	public void enablePhoneHome(Context context) {
		prefs(context).edit().putBoolean("prefPhoneHome", true).commit();
	}

	public String getGUID() {
		return MPMLibrary.getGuid(m_context);
	}

	/** Snapshots need a running collection service session; none is taken from the client side. */
	public boolean getSnapshot(Context context, String profileName, List<IMetricData> metrics, List<IInfoData> infos,
			List<IBufferedData> bufferrds, List<String> errors) {
		errors.add("snapshot not available");
		return false;
	}

	public String getStatus() {
		return MPMLibrary.isCollectionEnabled(m_context) ? "collecting" : "idle";
	}

	public String getVersion(Context context) {
		return ServiceConstants.VERSION_MAJOR + "." + ServiceConstants.VERSION_MINOR;
	}

	public boolean isForegroundService(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getBoolean("prefForegroundService", false);
	}

	public void onAllowCollection(Context context) {
		MPMLibrary.setCollectionEnabled(context, true);
		context.startService(new Intent(context, SessionService.class));
	}

	public void onDisallowCollection(Context context) {
		MPMLibrary.setCollectionEnabled(context, false);
	}

	public void onAllowUpload(Context context, int type) {
		MPMLibrary.setUploadAllowed(context, true);
		if (type > 0) {
			UploadService.scheduleRepeatingUpload(context, type);
		}
	}

	public void onDisallowUpload(Context context) {
		MPMLibrary.setUploadAllowed(context, false);
		UploadService.cancelScheduledUpload(context);
	}

	@Deprecated
	public void onOptIn(Context context) {
		onAllowCollection(context);
		onAllowUpload(context, 0);
	}

	@Deprecated
	public void onOptOut(Context context) {
		onDisallowCollection(context);
		onDisallowUpload(context);
	}

	public void outputLogsToLogcat(boolean isDebug) {
		MPMLibrary.setDebugMode(m_context, isDebug);
	}

	public void setClientCallback(IClientCallback iClientCallback) {
		MPMLibrary.setProgressListener(iClientCallback);
	}

	public void setDeviceIDCollection(Context context, boolean enable) {
		prefs(context).edit().putBoolean("prefDeviceIdCollection", enable).commit();
	}

	public boolean setPluginParameter(int componentType, String componentName, String param, String value) {
		return false;
	}

	public void setPolicyURL(Context context, String policyUrl) {
		prefs(context).edit().putString("prefPolicyUrl", policyUrl).commit();
	}

	/** Starts the named collection with a profile of the profiles file; false while collection is not allowed. */
	public boolean startProfiling(Context context, String profileFile, String profileName) {
		if (!MPMLibrary.isCollectionEnabled(context)) {
			return false;
		}
		context.startService(new Intent(context, SessionService.class));
		SessionService.startProfiling(profileFile, profileName, 0);
		return true;
	}

	public boolean startProfiling(Context context, String profileFile, String profileName, List<IMPMClient.Stub> receivers) {
		return startProfiling(context, profileFile, profileName);
	}

	public void stopProfiling(Context context, String profileFile, String profileName) {
		SessionService.stopAndForget(profileFile, profileName);
	}

	public void useExternalDirectories(Context context, boolean bUseExternalDirectories) {
		prefs(context).edit().putBoolean("prefLocalStorage", !bUseExternalDirectories).commit();
		MPMLibrary.getFileUtils().setLocalStorageEnabled(!bUseExternalDirectories);
	}
}
