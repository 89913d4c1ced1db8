package com.intel.mpm.clientInterface;

import android.content.Context;

import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.List;

/**
 * Interface defining how a client works with MPM.
 *
 */
public interface IClient {
    /**
     * Component type codes, passed as componentType to setPluginParameter and as type to
     * onAllowUpload.
     */
    int TYPE_DATA       = 0;
    int TYPE_UPLOADER   = 1;
    int TYPE_LOGGER     = 2;
    int TYPE_ANALYZER   = 3;
    /**
     * Add listener to present type of data
     * @param type
     * @param listener
     * @return Boolean
     */
    boolean attachListener(String type, IMPMClient listener);
    /**
     * Remove listener to present type of data
     * @param type
     * @param listener
     * @return Boolean
     */
    boolean detachListener(String type, IMPMClient listener);
    /**
     * Disable phone home services for given context
     * @param context
     */
    void disablePhoneHome(Context context);
    /**
     * Enable phone home services for given context
     * @param context
     */
    void enablePhoneHome(Context context);
    /**
     *
     * @return String
     */
    String getGUID();
    /**
     *
     * @param context
     * @param profileName
     * @param metrics
     * @param infos
     * @param bufferrds
     * @param errors
     * @return Boolean
     */
    boolean getSnapshot(Context context, String profileName, List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds, List<String> errors);
    /**
     *
     * @return String
     */
    String getStatus();
    /**
     *
     * @param context
     * @return String
     */
    String getVersion(Context context);
    /**
     *
     * @param context
     */
    void initialize(Context context);
    /**
     *
     * @param context
     * @return Boolean
     */
    boolean isForegroundService(Context context);
    /**
     * Allow start
     * @param context
     */
    void onAllowCollection(Context context);
    /**
     * Allow upload
     * @param context
     * @param type
     */
    void onAllowUpload(Context context, int type);
    /**
     * Disallow start
     * @param context
     */
    void onDisallowCollection(Context context);
    /**
     * Disallow upload
     * @param context
     */
    void onDisallowUpload(Context context);
    /**
     * Legacy Action.
     * @param context
     */
    @Deprecated
    void onOptIn(Context context);
    /**
     * Legacy Action.
     * @param context
     */
    @Deprecated
    void onOptOut(Context context);
    /**
     * Log data to Android log
     * @param isDebug
     */
    void outputLogsToLogcat(boolean isDebug);
    /**
     * Sets the callback which receives collection start and stop events.
     *
     * @param iClientCallback  Call back to receive collection events
     */
    void setClientCallback(IClientCallback iClientCallback);
    /**
     *
     * @param context
     * @param enable
     */
    void setDeviceIDCollection(Context context, boolean enable);
    /**
     * Enable or disable running the service as foreground service.
     * @param context
     * @param isForeground
     */
    void setForegroundService(Context context, boolean isForeground);
    /**
     *
     * @param componentType
     * @param componentName
     * @param param
     * @param value
     * @return Boolean
     */
    boolean setPluginParameter(int componentType, String componentName, String param, String value);
    /**
     * Set the Policy URL.
     * @param context
     * @param policyUrl
     */
    void setPolicyURL(Context context, String policyUrl);
    /**
     *
     * @param context
     * @param profileFile
     * @param profileName
     * @return Boolean
     */
    boolean startProfiling(Context context, String profileFile, String profileName);
    /**
     *Instructs MPM to start collection and initialize.
     *@param context         Application context object
     *@param profileFile     Name of the Profiling configuration file
     *@param profileName     Profile name to be used for collection
     *@param receivers       Add export receiver
     */
    boolean startProfiling(Context context, String profileFile, String profileName, List<IMPMClient.Stub> receivers);
    /**
     *
     * @param context
     * @param profileFile
     * @param profileName
     */
    void stopProfiling(Context context, String profileFile, String profileName);
    /**
     * Uses the External Directories (SDCard).
     *@param context
     * @param bUseExternalDirectories  Flag indicating whether to use external directories (SD card)
     */
    void useExternalDirectories(Context context, boolean bUseExternalDirectories);
}
