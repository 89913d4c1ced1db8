/*
 * Runs one data-collection session against the bound MPMService and turns its samples into a
 * logged, archived session folder. The constructor binds the service; startSession then sets up
 * the logger and analyzers, asks the service to start a collection, merges the service's data
 * descriptors with analyzer outputs, and startLogging prepares the temp folder, static info and
 * event recorder. The service then pushes each sample into clientStub.receiveData, and analyzers
 * can push buffers through AsyncBufferedData. The service's finish callback ends in stopSession,
 * which writes the summary, zips and moves the temp files into the sessions folder and may start
 * an upload. The started and loggingActive flags order these threads, and serviceConnection is a
 * static shared by every session.
 */
package com.intel.mpm.lib.collection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.intel.mpm.analyzer.IAnalyzer;
import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.collectionService.impl.MPMService;
import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IBufferEntry;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.lib.ComponentRegistry;
import com.intel.mpm.lib.LibSettings;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.ProfileManager;
import com.intel.mpm.lib.connection.UploadService;
import com.intel.mpm.logger.ILogger;
import com.intel.util.DateFormatter;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;
import com.intel.util.DeviceInfo;
import com.intel.util.PackageUtils;
import com.intel.util.ZipUtils;
import com.intel.util.archive.ArchiveException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

final public class Session {
	/**
	 * Id returned by the service's startCollection, -1 on failure; it keys stopCollection,
	 * getStartTime, setSettingKeys and the rollover and autosave pending intents.
	 */
	int collectionId;
	ArrayList<IData> pendingBufferedData = new ArrayList<IData>();
	/**
	 * Filled by the service during startCollection and copied into the all* lists by
	 * copyServiceData; serviceMetrics' size is also the sample size receiveData compares against.
	 */
	ArrayList<IData> serviceData = new ArrayList<IData>();
	List<IMetricData> serviceMetrics = new ArrayList<IMetricData>();
	List<IInfoData> serviceInfo = new ArrayList<IInfoData>();
    /**
     * Service descriptors plus analyzer outputs, handed to the logger at start; locked in the
     * order allData, allMetrics, allInfo in copyServiceData and runAnalyzers.
     */
    ArrayList<IData> allData = new ArrayList<IData>();
    List<IMetricData> allMetrics = new ArrayList<IMetricData>();
    List<IInfoData> allInfo = new ArrayList<IInfoData>();
    /**
     * Extra file paths reported by the service; copied by archiveSession and moved by stopSession
     * into the session folder when they exist and are readable.
     */
    List<String> sessionFiles = new ArrayList<String>();
    /**
     * Replaced on each processed sample by the lists the service sent, so they hold only the
     * latest sample.
     */
    List<IMetricData> lastMetrics = new ArrayList<IMetricData>();
    List<IInfoData> lastInfo = new ArrayList<IInfoData>();
    /**
     * Latest entry per entry name from every written buffer; a later entry with the same name
     * overwrites the earlier one.
     */
    HashMap<String, IBufferEntry> bufferEntries = new HashMap<String, IBufferEntry> ();
    
    /**
     * Created in startSession around clientStub and given to each analyzer so it can push buffers
     * outside the service's sampling.
     */
    IAsyncBufferedData asyncBuffer = null;
    

    /**
     * Set only after the logger is ready and cleared first in stopSession; receiveData also locks
     * on it so samples are written one at a time.
     */
    public AtomicBoolean loggingActive = new AtomicBoolean();
    
    String sessionName = "";
    /**
     * Relative path resolved through MPMLibrary.getPath; holds the live log files until
     * stopSession zips and moves them.
     */
    String tempPath = "";
    
	private Context context = null;
	AutoSaveReceiver autoSaveReceiver = null;
    long startTime = 0;
    long endTime = 0;
	/**
	 * Seconds until startLogging converts it: 60 becomes 60000 ms, and 0 becomes
	 * Integer.MAX_VALUE.
	 */
	int maxDuration = 0;
	
	long timeoutMs = 1000L;
	long intervalMs = 2000L;
	
    private EventRecorder eventRecorder = null;
    private ILogger logger = null;

    /**
     * started is set once the service returns a collection id; summaryPending makes the next
     * processed sample write a summary and snapshot the session folder.
     */
    AtomicBoolean started = new AtomicBoolean();
    AtomicBoolean summaryPending = new AtomicBoolean();
    /**
     * Set by stopCollection so stopSession can tell a locally requested stop from one ended by the
     * service.
     */
    boolean stopping = false;
	/**
	 * Shared by all sessions and created on first use by the constructor or connectService.
	 */
	public static MPMServiceConnection serviceConnection;
    ProfileManager.MPMProfile profile = null;
    private boolean guiMode = false;
    private ArrayList<String> uploadTags = null;
    
    /**
     * Starts binding without waiting; startSession returns false while serviceConnection.service
     * is still null.
     */
    public Session(String sessionName, Context context){
    	if (serviceConnection == null){
    		serviceConnection = new MPMServiceConnection(context);
    	}
    	
    	this.sessionName = sessionName;
    	tempPath = "temp_files/" + sessionName;
    	guiMode = false;
    	this.context = context;
		connectService(context, false);	    	
    }
    
    /**
     * Strips all whitespace and appends the formatted start date, so "My Run" becomes "MyRun_"
     * plus the date; this is the folder name under the sessions folder.
     */
    public static String buildSessionName(String sessionName, long startTime){
    	String dateStr = DateFormatter.format(new Date(startTime));
        return sessionName.replaceAll("\\s", "") + "_" + dateStr;
    }
    
    static String getModelId(String sessionName, long startTime){
    	return buildSessionName(sessionName, startTime);
    }
    
    /**
     * Archives the data files of a session folder into its session.zip, as a stopped session's are.
     */
    static void processSession(String sessionPath){
    	zipAndDeleteFiles(sessionPath);
    }
    
    /**
     * Analyzers in the profile's data-filter order; a duplicate name keeps both in the list but
     * only the last in the map.
     */
    private final ArrayList<IAnalyzer> analyzers = new ArrayList<IAnalyzer>();
    private final HashMap<String, IAnalyzer> analyzersByName = new HashMap<String, IAnalyzer>();
    
    /**
     * Sends the analyzer's buffer to clientStub as a sample that carries only that buffer, so it
     * goes through the same receiveData path as service data.
     */
    class AsyncBufferedData extends IAsyncBufferedData {
    	public AsyncBufferedData(IMPMClient.Stub stub) {
    		clients = new RemoteCallbackList<IMPMClient>();
    		clients.register(stub);
    	}
    	
    	protected RemoteCallbackList<IMPMClient> clients;

    	
    	@Override
        public void sendBuffer(String name){
    		List<IMetricData> metrics = new ArrayList<IMetricData>();
    		List<IInfoData> info = new ArrayList<IInfoData>();
    		List<IMetricData> snapshotMetrics = new ArrayList<IMetricData>();
    		List<IInfoData> snapshotInfo = new ArrayList<IInfoData>();
    		ArrayList<IBufferedData> buffer = new ArrayList<IBufferedData>();
    		long timeStamp = System.currentTimeMillis();
    		
    		// Locks so that m_name and the broadcast of one send don't interleave with another
    		// thread's send.
    		synchronized (this) {
    			m_name = name;
	       	 	buffer.add(this);
	        	int i = clients.beginBroadcast();
	            while (i > 0) {
	            	i--;
	            	try {
	            		clients.getBroadcastItem(i).receiveData(timeStamp, metrics, info, buffer, 
	            				snapshotMetrics, snapshotInfo);
	            	} catch (Exception e) {
	            		ErrorLogger.logException("MPMLib.Session", e);
	            		clients.unregister(clients.getBroadcastItem(i));
	            	}
	            }
	            clients.finishBroadcast();
    		}
    	}
    	
    	@Override
        public void sendEvents(){
    		sendBuffer("events");
    	}
    }
    
    /**
     * Binder callback that the service calls for every sample and once at the end; the async
     * buffer calls it too.
     */
    private final IMPMClient.Stub clientStub = new IMPMClient.Stub() {
    	// Only loggable metrics reach the logger; the GUI branch runs only in GUI mode.
    	private void writeMetric(IMetricData data) {
    		if (data.isLoggable())
	       	 	logger.writeMetricData(data);
    		if (guiMode && MPMLibrary.getGuiListener() != null) {
	       		try {
	       			MPMLibrary.getGuiListener();
	       		} catch (Exception e) {
	    			ErrorLogger.logError("MPMLib.Session", "Error from GUI onReceiveMetric code");
	    		}
    		}
    	}
    	
    	// Copies only the loggable entries into a new buffer of the same kind for the logger, but
    	// gives every entry of an "events" buffer to the event recorder and stores every entry in
    	// bufferEntries.
    	private void writeBuffer(IBufferedData data, long timeStamp, float runTime) {
    		// Write loggable data
    		IBufferedData logData = IBufferedData.newInstance(data);
    		Iterator<IBufferEntry> iter = data.getData();
    		while (iter.hasNext()){
    			IBufferEntry entry = iter.next();
    			if (entry.getValue().isLoggable())
    				logData.write(entry);
    		}
    		
    		if (logData.getName().contentEquals("events")){
    			iter = data.getData();
    			while (iter.hasNext()){
    				IBufferEntry entry = iter.next();
    				Session.this.eventRecorder.recordEvent(entry);
    			}
       		}else{
       			Session.this.logger.startBufferData(timeStamp, runTime);
       			Session.this.logger.writeBufferData(logData);
       			Session.this.logger.endBufferData();
       		}
       	 	// Locked because buffers arrive from binder threads and from analyzers' async sends.
       	 	synchronized (bufferEntries) {
       	 		Iterator<IBufferEntry> buffIter = data.getData();
       	 		while (buffIter.hasNext()){
       	 			IBufferEntry entry = buffIter.next();
       	 			bufferEntries.put(entry.getName(), entry);
       	 		}
       	 	}
    	}
    	
    	
        @Override
        public final void receiveData(long timeStamp, List<IMetricData> metrics, List<IInfoData> info,
        		List<IBufferedData> buffer, List<IMetricData> dprMetrics, 
        		List<IInfoData> dprInfo) 
        				throws RemoteException {
    		// When started is false the loop exits at once and the check below drops the sample.
    		while (started.get() && !loggingActive.get()){
    			// Wait until logging has been set up before processing data
    		}
       	 	
    		if (started.get() && logger != null){
		        // Seconds since the service's start time; a sample 12500 ms after startTime gives
		        // 12.5.
		        float runtime = (timeStamp - startTime) / 1000.0f;
		        synchronized(loggingActive){
		    		// Writes the summary from this sample's metrics, flushes, then copies the temp
		    		// folder into the sessions folder while collection goes on.
		    		if (summaryPending.get()){
		    			summaryPending.set(false);
		    			writeSummary(metrics);
		    	        flush();
		    	        
		                String sessFileName = buildSessionName(sessionName, startTime);
		    	        
		    	        archiveSession(sessFileName);
		    		}
		    		
		    		ArrayList<IMetricData> analyzerMetrics = new ArrayList<IMetricData>();
		    		ArrayList<IInfoData> analyzerInfo = new ArrayList<IInfoData>();
		    		ArrayList<IBufferedData> analyzerBuffer = new ArrayList<IBufferedData>();
		    		
		       	 	// With 5 service metrics, a sample carrying all 5 polls the analyzers and
		       	 	// writes a metric section; one carrying 3 skips both, but its buffers below
		       	 	// are still written.
		       	 	if (metrics.size() == serviceMetrics.size()) {
		       	 		// Only run the analyzers if all of the service data was included in this update
		       	 		for (IAnalyzer analyzer : analyzers) {
		       	 			ArrayList<IMetricData> m1 = new ArrayList<IMetricData>();
		       	 			ArrayList<IInfoData> i1 = new ArrayList<IInfoData>();
		       	 			ArrayList<IBufferedData> b1 = new ArrayList<IBufferedData>();
		       	 			
		       	 			if (analyzer.getLoggableData(m1, i1, b1)) {
		       	 			    for (IMetricData md : m1)
		       	 			    	analyzerMetrics.add(md);
		       	 			    for (IInfoData id : i1)
		       	 			    	analyzerInfo.add(id);
		       	 			    for (IBufferedData bd : b1)
		       	 			    	analyzerBuffer.add(bd);
		       	 			}
		       	 		}
		    			
		       	 		// A metric section is opened only when there is something to write;
		       	 		// graphable info values are turned into metrics inside the same section.
		       	 		if (metrics.size() != 0 || analyzerMetrics.size() != 0){
		       	 			logger.startMetricData(timeStamp, runtime);
			        		for (IMetricData data : metrics)
			        			writeMetric(data);
			        		
			        		for (IMetricData data : analyzerMetrics)
			        			writeMetric(data);
			        		
			        		for (IInfoData data : info)
			        			if (data.isGraphable())
			        				writeMetric(data.toMetric());
			        		
			        		for (IInfoData data : analyzerInfo)
			        			if (data.isGraphable())
			        				writeMetric(data.toMetric());
	
			        		Session.this.logger.endMetricData();
		       	 		}
		       	 	}
		       	 	
		       	 	for (IBufferedData data : buffer)
		       	 		writeBuffer(data, timeStamp, runtime);
		       	 		
		       	 	for (IBufferedData data : analyzerBuffer)
		       	 		writeBuffer(data, timeStamp, runtime);
	   	 		
		       	 	// Snapshot section for the last two lists, written only when either is
		       	 	// non-empty.
		       	 	if (dprMetrics.size() != 0 || dprInfo.size() != 0){
		       	 	    logger.startSnapshotData(timeStamp, runtime);
		       	 	    
		      		    for (IMetricData md: dprMetrics)
		      		    	logger.writeSnapshotMetricData(md);
		      		    
		      		    for (IInfoData id: dprInfo)
		      		    	logger.writeSnapshotInfoData(id);
		      		    
		       			logger.endSnapshotData();
		       	 	}
		  	        
		       	 	synchronized (lastMetrics) {
		       	 		lastMetrics = metrics;
		       	 		lastInfo = info;
		       	 	}

					// Time of the last processed sample; writeSummary stamps the summary with it.
					endTime = timeStamp;
					if (MPMLibrary.getGuiListener() != null) {
						MPMLibrary.getGuiListener();
					}
		        }
    		}
        }

        // Processes the final sample normally, then ends the session with that sample's metrics as
        // the summary.
        @Override
        public final void finish(long timeStamp, List<IMetricData> metrics, List<IInfoData> info,
        		List<IBufferedData> buffer, List<IMetricData> dprMetrics, 
        		List<IInfoData> dprInfo) 
        				throws RemoteException {
            this.receiveData(timeStamp, metrics, info, buffer, dprMetrics, dprInfo);
            Session.this.stopSession(metrics);
        }
        
        @Override
        public final int getVersion() throws RemoteException {
        	return 1;
        }
    };
    
	/**
	 * forceRebind drops the current service reference so a new bind is made; every RemoteException
	 * handler here calls it that way. The prefLocalStorage preference, true by default, goes to
	 * the service as an extra.
	 */
	public static void connectService(Context context, boolean forceRebind){
        if (serviceConnection == null){
        	serviceConnection = new MPMServiceConnection(context);
        }
        
        if (forceRebind)
        	serviceConnection.service = null;
        
        if (serviceConnection.service == null){
        	Intent intent = new Intent(context, MPMService.class);
        	
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	intent.putExtra("prefLocalStorage", prefs.getBoolean("prefLocalStorage", true));

        	context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
	}
	
    /**
     * Called at logging start and again at stop with sessionEnded true, which adds the end
     * timestamp.
     */
    private void writeStaticInfo(Context context, boolean sessionEnded) throws Settings.SettingNotFoundException{
        logger.startStaticData();
        logger.writeStaticData("Session Start Time Stamp", startTime);
        
        if (sessionEnded)
        	logger.writeStaticData("Session End Time Stamp", System.currentTimeMillis());
        
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();            
        // Pattern "Z" formats the formatter's default time zone offset, such as "+0100"; the
        // calendar's GMT zone does not change it.
        SimpleDateFormat sdf2 = new SimpleDateFormat("Z");
        String timeZone = sdf2.format(currentLocalTime);
        logger.writeStaticData("Timezone", timeZone);
        
        Locale locale = this.context.getResources().getConfiguration().locale;
        // Language and country joined, such as "en_US".
        String loc = locale.getLanguage() + "_" + locale.getCountry();
        logger.writeStaticData("Locale", loc);
        
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    	boolean hasPhone = MPMLibrary.hasTelephony(this.context);
    	
    	// Written as 0 when the first-run preference was never stored.
    	logger.writeStaticData("Initial Run Ts", prefs.getLong("prefFirstRunTime", 0));
   	 	logger.writeStaticData("GUID", MPMLibrary.getGuid(this.context));
        
        logger.writeStaticData("** Device Info **");
        
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo ai;
        PackageInfo pi =  PackageUtils.getPackageInfo(this.context);
        // The package name stays as the app name if the label lookup fails.
        String appName = pi.packageName;
        
		try {
			ai = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
	        appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		
        String appVersion = appName + " " + pi.versionName;
        logger.writeStaticData("App Version", appVersion);
        
        String os = DeviceInfo.getOsVersion();
        logger.writeStaticData("Device OS", os);

        String api = DeviceInfo.getApiLevel();
        logger.writeStaticData("Device API", api);
        
        String deviceType = DeviceInfo.getDeviceType();
        logger.writeStaticData("Device Type", deviceType);
        
        // Telephony identifiers are written only on devices reported as having telephony.
        if (hasPhone){
        	String imei = DeviceInfo.getImei(this.context);
        	logger.writeStaticData("IMEI Number", imei);
        	
        	String deviceid = DeviceInfo.getDeviceId(this.context);
        	logger.writeStaticData("Device ID", deviceid);
        }
        
        String ifwiVersion = DeviceInfo.getIfwiVersion(this.context);
        logger.writeStaticData("IFWI Version", ifwiVersion);
        
        logger.writeStaticData("Manufacturer", DeviceInfo.getManufacturer());
        
        logger.writeStaticData("Model Name", DeviceInfo.getModelName());
        
        logger.writeStaticData("Screen Resolution", DeviceInfo.getScreenResolution(context));
        
        logger.writeStaticData("Screen Size", DeviceInfo.getScreenSize(context));
        
        logger.writeStaticData("Baseband Info", DeviceInfo.getBasebandInfo(this.context));
        
        logger.writeStaticData("Build Number", DeviceInfo.getBuildNumber());
        
        logger.writeStaticData("Min Frequency (Pn)", DeviceInfo.getMinFrequency());
                
        logger.writeStaticData("Max Non-Burst Frequency (P1)", DeviceInfo.getMaxNonBurstFrequency());
        
        logger.writeStaticData("Min Burst Frequency (P0)", DeviceInfo.getMinBurstFrequency());
        
        logger.writeStaticData("Max Burst Frequency", DeviceInfo.getMaxBurstFrequency());
        
        logger.writeStaticData("Total Internal Storage (MB)", DeviceInfo.getTotalStorage());
        
		logger.writeStaticData("Total RAM (Bytes)", DeviceInfo.getTotalRam());
		
		logger.writeStaticData("** Session Info **");
	    logger.writeStaticData("Trigger Source", sessionName);
	        
		logger.endStaticData();
    }
	
	/**
	 * Lists the folder's direct entries, leaving out names starting with "." such as the .logger
	 * file, zips them into session.zip in the same folder, then deletes them. A missing folder or
	 * an empty listing does nothing; an ArchiveException is logged and skips the deletion.
	 */
	static void zipAndDeleteFiles(String folder){
	    try {
	        ArrayList<String> files = new ArrayList<String>();
	        ArrayList<File> fileObjs = new ArrayList<File>();
	        File fFolder = new File(folder);
	        
	        if (fFolder.isDirectory()){
		        File filesInFolder[] = fFolder.listFiles();
	
		        if (filesInFolder != null){
			        for(int x = 0; x < filesInFolder.length; x++){
			        	if (!filesInFolder[x].getName().startsWith("."))
			        	{
			        		files.add(filesInFolder[x].getAbsolutePath());
			        		fileObjs.add(filesInFolder[x]);
			        	}
			        }
		        }
	        }
	        
	        if (files.size() > 0)
	        	ZipUtils.zip(files.toArray(new String[files.size()-1]), folder + File.separator + "session.zip");
	        
            for (File fl : fileObjs)
            	fl.delete();
            
	    } catch (ArchiveException e) {
	    	 ErrorLogger.logException("MPMLib.Session", e);
	    }
	}
    
    /**
     * Stamps the summary with endTime, the last sample's time; analyzer values come from getData,
     * and only their metrics are written.
     */
    private void writeSummary(List<IMetricData> srvMetrics){
    	long sumTimeStamp = endTime;
    	float sumRuntime = (sumTimeStamp - startTime) / 1000.0f;
        
        logger.startSummaryData(sumTimeStamp, sumRuntime);
        
        for (IMetricData md : srvMetrics)
        	logger.writeSummaryMetricData(md);
        
        for (IAnalyzer analyzer: analyzers){
        	ArrayList<IMetricData> metrics = new ArrayList<IMetricData> ();
        	analyzer.getData(metrics, new ArrayList<IInfoData> (), new ArrayList<IBufferedData>());
        	for (IMetricData md: metrics)
        		logger.writeSummaryMetricData(md);
        }
        logger.endSummaryData();
    }
	
    
    public final String getSessionName(){
    	return this.sessionName;
    }
	
    /**
     * Copies rather than moves the temp folder and session files into sessions/<sessFileName>, so
     * logging can go on; I/O errors are only logged.
     */
    final void archiveSession(String sessFileName){
    	try{
    		// Build the session path
            String sessionPath = FileUtils2.buildPath(sessFileName, MPMLibrary.getInstance().getFolder("sessions"));
            String sTempPath = MPMLibrary.getInstance().getPath(tempPath);

            // Copy the temp files to the session folder
            MPMLibrary.getInstance().copyFolder(sessionPath, sTempPath);
            
            File destDir = new File(sessionPath);

            File sessFile;
            for (String fileName : sessionFiles) {
            	sessFile = new File(fileName);
            	
            	// Copy file to session archive
            	if (sessFile.exists() && sessFile.canRead())
            		FileUtils2.copyToFolder(destDir, sessFile);
            }
    		
    	}catch (FileNotFoundException fnf){
	    	 ErrorLogger.logException("MPMLib.Session", fnf);
    	}catch (IOException io){
   	    	 ErrorLogger.logException("MPMLib.Session", io);
    	}
    }
    
    /**
     * Flags are cleared first so receiveData stops processing. endLogging runs before the temp
     * folder is zipped so the archive gets the logger's final output; the folder is then moved
     * into the sessions folder and the temp folder deleted.
     */
    final void stopSession(List<IMetricData> srvMetrics){
		loggingActive.set(false);
		started.set(false);
		
		if (logger != null){
			try{
				writeStaticInfo(context, true);
			}catch (Settings.SettingNotFoundException ex){
				ErrorLogger.logException("MPMLib.Session", ex);
			}
			
			writeSummary(srvMetrics);
		    eventRecorder.stop();
		    
		    logger.endLogging();
		        
		    String sessFileName = buildSessionName(sessionName, startTime);
            
    		try{
                // Build the session path
                String sessionPath = FileUtils2.buildPath(sessFileName, MPMLibrary.getInstance().getFolder("sessions"));
                String sTempPath = MPMLibrary.getInstance().getPath(tempPath);

                // Zip up the log files
                zipAndDeleteFiles(sTempPath);
                // Move the temp files to the session folder
                MPMLibrary.getInstance().moveFolder(sessionPath, sTempPath);
                
                File destDir = new File(sessionPath);

                File sessFile;
                for (String fileName : sessionFiles) {
                	sessFile = new File(fileName);
                	
                	// Move file to session archive
                	if (sessFile.exists() && sessFile.canRead()) {
                		MPMLibrary.getInstance();
                		FileUtils2.moveToFolder(destDir, sessFile);
                	}
                }
        		
        	}catch (FileNotFoundException fnf){
        		ErrorLogger.logException("MPMLib.Session", fnf);
        	}catch (IOException io){
        		ErrorLogger.logException("MPMLib.Session", io);
        	}
    		
		    this.deleteTempFiles();
		    
		    // The upload service is started only outside GUI mode, when the profile allows
		    // rollover and uploads are allowed.
		    if (!this.guiMode && profile.isRolloverEnabled()){
		    	// non-UI mode: launch the upload service for this session
			    
			    Intent intent = new Intent(context, UploadService.class);
			    Bundle b = new Bundle();
			    
				if (MPMLibrary.isUploadAllowed(context)){
			    	String sessionPath = FileUtils2.buildPath(sessFileName, MPMLibrary.getInstance().getFolder("sessions"));
			    	b.putString("sessionpath", sessionPath);
			    	intent.putExtras(b);
				    context.startService(intent);
				}
		    }
		}
		
		// Runs whether or not a logger existed, as do the pending-intent calls below.
		SessionService.stopSession(sessionName);
		
		if (!this.stopping && MPMLibrary.getGuiListener() != null){
			// Tell the UI that the service has ended the session

			try{
				MPMLibrary.getGuiListener();
			}catch (Exception e) {
    			ErrorLogger.logError("MPMLib.Session", "Error from GUI onSessionEndedByService code");
    		}
		}
		
		SessionRolloverReceiver rolloverReceiver = new SessionRolloverReceiver(sessionName, profile.getProfileName());
		rolloverReceiver.getPendingIntent(context, collectionId);
    	
		AutoSaveReceiver autoSaveReceiver = this.autoSaveReceiver;
    	if (autoSaveReceiver != null){
    		autoSaveReceiver.getPendingIntent(context, collectionId);
    	}
    }
    
    /**
     * Removes the whole temp folder; used before logging starts, to clear leftovers of the same
     * name, and after the move at stop.
     */
    private void deleteTempFiles(){
        FileUtils2.deleteFolder(new File(MPMLibrary.getInstance().getPath(tempPath)).getPath());
    }
    
    /**
     * Returns false when the service is unbound, the collection id is -1, or a RemoteException
     * occurs, which also forces a rebind. Analyzers are built before startCollection because their
     * raw-data receivers go in the client list; the service fills the service lists in that call,
     * so they are merged afterwards.
     */
    final boolean startSession(ProfileManager.MPMProfile profile, List<String> triggeredEvents, List<IProfile> cdps){
		if (serviceConnection == null || serviceConnection.service == null){
			return false;
		}
    	
		try {
			HashMap<String, HashMap<String,String>> paramsList = ComponentRegistry.getParameters(0);
			profile.setParameters(paramsList);
			
			for (IProfile cdp : cdps){
				cdp.setParameters(paramsList);
			}
			
			ArrayList<IBinder> clientList = new ArrayList<IBinder>();
			
			String loggerType = profile.getLoggerTag();
			// A missing logger is only logged; the session still runs, but receiveData then writes
			// nothing.
			logger = ComponentRegistry.getLogger(loggerType);
			
			if (logger == null)
				ErrorLogger.logError("MPMLib.Session", "Warning: Logger " + loggerType + " not found");
			else{
		        HashMap<String, HashMap<String,String>> loggerParams = ComponentRegistry.getParameters(2);
		        
		        if (loggerParams.containsKey(loggerType)){
		        	HashMap<String, String> params = loggerParams.get(loggerType);
		        	for (String key : params.keySet())
		        		logger.setParameter(key, params.get(key));
		        }
			}
		        
			uploadTags = profile.getUploadTags();
			
			// clientStub is always first in the client list, ahead of any analyzer raw-data
			// receivers.
			clientList.add(clientStub);
			asyncBuffer = new AsyncBufferedData(clientStub);
			
	     	// Initialize the data filters
			for (String dataFilterName: profile.getDataFilters()){
				IAnalyzer ins = ComponentRegistry.getAnalyzer(dataFilterName);
				
				if (ins != null){
					ins.setContext(context);
					ins.setAsyncBuffer(asyncBuffer);
					analyzers.add(ins);
					analyzersByName.put(ins.getName(), ins);
				
					if (ins.getRawDataReceiver() != null)
						clientList.add(ins.getRawDataReceiver().asBinder());
				}
			}
			
			collectionId = serviceConnection.service.startCollection(clientList, sessionName, profile, triggeredEvents, 
					cdps, serviceData, serviceMetrics, serviceInfo, sessionFiles);
			
			// started is set before the -1 check, so a failed start clears it again: with
			// loggingActive false, receiveData treats a set started as "wait".
			started.set(true);
			
			if (collectionId == -1){
				ErrorLogger.logError("MPMLib.Session", "Start Monitoring Failed: Collection ID = -1");
				started.set(false);
				return false;
			}
			
			// Analyzers run after the merge so they are initialized with the service's full
			// descriptors.
			copyServiceData();
			runAnalyzers();
			
			for (IAnalyzer analyzer: analyzers){
				analyzer.onStart();
			}

			
			this.profile = profile;
			
			if (logger != null)
				startLogging();
			
			// Set last, which releases any receiveData call spinning until logging is ready.
			loggingActive.set(true);
	        
	       	ArrayList<String> SUFKeys = new ArrayList<String>();
    	    for (String key : LibSettings.SETTING_KEYS)
    	    	SUFKeys.add(key);
			
			if (serviceConnection.service != null)
				serviceConnection.service.setSettingKeys(collectionId, SUFKeys);

		} catch (RemoteException e) {
			connectService(context, true);
			return false;
		}
		return true;
    }
    
	/**
	 * Forwards static data to the service; returns false when unbound or on a remote failure,
	 * which forces a rebind.
	 */
	public final boolean startRecording(ProfileManager.MPMProfile profile, 
    		List<IMetricData> staticMetrics, List<IInfoData> staticInfo,
    		List<IBufferedData> staticBufferData, List<String> intents){
    	if (serviceConnection == null || serviceConnection.service == null){
    		return false;
    	}
    	
		try {
    	 	serviceConnection.service.recordStaticData(profile, staticMetrics, staticInfo,
	         		staticBufferData, intents);
		} catch (RemoteException e) {
			connectService(context, true);
			return false;
		}
		
		return true;
    }
	
	/**
	 * The start time comes from the service so runtimes match its sample timestamps; on a remote
	 * failure it rebinds and keeps the previous startTime.
	 */
	private boolean startLogging(){
		try {
			startTime = serviceConnection.service.getStartTime(collectionId);
		} catch (RemoteException e) {
			connectService(context, true);
		}

       	// Cleared before the logger writes into the same temp path.
       	deleteTempFiles();
       	
      	logger.startLogging(this.context, startTime, this.profile, MPMLibrary.getInstance().getPath(tempPath), 
      			allMetrics, allInfo, profile.isAutoSave(), profile.isReportEnabled());
       	
        for (IMetricData metric : allMetrics) {
        	if (metric.getName().contentEquals("Battery Power")) {
        		EventRecorder.hasBatteryPower = true;
        	}
        }
        
      	try{
       		writeStaticInfo(context, false);
      	}catch (Settings.SettingNotFoundException ex){
      		ErrorLogger.logException("MPMLib.Session", ex);
       	}
        
		String tempFilesPath = MPMLibrary.getInstance().getPath(tempPath);
		// Schedules expiry for the temp folder using the profile's maximum size.
		SessionExpireReceiver.schedule(tempFilesPath, this.profile.getMaxSize());

       	if (MPMLibrary.isUploadAllowed(context)){       		
			UploadService.setTags(tempFilesPath, uploadTags);
	       	
       		if (this.profile.isUploadEnabled())
           		UploadService.markForUpload(tempFilesPath);
       	}
     	
     	if (this.profile.getLoggerTag().length() != 0){
 			String tag = this.profile.getLoggerTag();
 			FileWriter fw = null;
			// Stores the logger tag in a dot-named file, which zipAndDeleteFiles leaves out of
			// session.zip.
			File loggerFile = new File(tempFilesPath, ".logger");
			
			try {
				fw = new FileWriter(loggerFile);
				fw.write(tag);
			} catch (IOException e) {
				ErrorLogger.logException("MPMLib.Session", e);
				
			}finally{
				try {
					if (fw != null){
						fw.close();
					}
				} catch (IOException e) {
					ErrorLogger.logException("MPMLib.Session", e);
				}
			}
 		}
        
    	// Record the profile's intents as events
    	eventRecorder = new EventRecorder(
    			context, this.profile.getIntents(), startTime, this, this.logger);
     	
    	maxDuration = maxDuration != 0 ? (maxDuration * 1000) : Integer.MAX_VALUE;
    	endTime = 0;
     	
       	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
   	 	// Registering a null receiver returns the current sticky battery intent without
   	 	// subscribing.
   	 	Intent batteryStatus = context.registerReceiver(null, ifilter);        	
      	
   	 	if (batteryStatus != null){
	    	int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	    	// Counts a full battery as charging as well.
	    	EventRecorder.isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || 
	    			(status == BatteryManager.BATTERY_STATUS_FULL);
   	 	}
        
        return true;
    }
	
	public final int getCollectionId(){
		return this.collectionId;
	}
	
	public final boolean isGuiMode(){
		return this.guiMode;
	}
	
	/**
	 * Does nothing unless logging is active; analyzers are stopped before the service is told to
	 * stop, and stopping tells stopSession not to notify the GUI.
	 */
	final void stopCollection() {
		try {
			if (loggingActive.get()){
				stopping = true;
				for (IAnalyzer analyzer: analyzers)
					analyzer.onStop();
				
				serviceConnection.service.stopCollection(collectionId);
			}
		} catch (RemoteException e) {
			connectService(context, true);
		}
	}
	
	/**
	 * Appends, so each call adds the service lists again; uses the same lock order as
	 * runAnalyzers.
	 */
	private void copyServiceData(){
		synchronized (allData){
			synchronized (allMetrics){
				synchronized (allInfo){
					synchronized (serviceData){
						for (IData data : serviceData)
							allData.add(data);
					}
					
					synchronized (serviceMetrics){
						for (IMetricData data : serviceMetrics)
							allMetrics.add(data);
					}
					
					synchronized (serviceInfo){
						for (IInfoData data : serviceInfo)
							allInfo.add(data);
					}
				}
			}
		}
	}
	
	/**
	 * Each analyzer is initialized with the all* lists as they stand, so a later analyzer also
	 * sees the metrics and info added by earlier ones; buffered output is dropped.
	 */
	private void runAnalyzers(){
		ArrayList<IMetricData> metrics;
    	ArrayList<IInfoData> info;
    	ArrayList<IBufferedData> buffered;
    	
		synchronized (allData){
			synchronized (allMetrics){
				synchronized (allInfo){
					for (IAnalyzer grp : analyzers){
						String msg = "Session Running Analyzer: " + grp;
						metrics = new ArrayList<IMetricData>(); 
				    	info = new ArrayList<IInfoData>();
				    	buffered = new ArrayList<IBufferedData>();
				    	
						grp.initialize(allMetrics, allInfo, null);
						if (grp.getLoggableData(metrics, info, buffered)){
							for (IMetricData data : metrics){
								allData.add(data);
								allMetrics.add(data);
							}
				           
							for (IInfoData data : info){
					        	allData.add(data);
								allInfo.add(data);
								
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Needs a logger; startSession leaves it null when the profile's logger tag isn't found.
	 */
	public final void flush() {
        logger.flush();
	}
	
	public final ProfileManager.MPMProfile getProfile() {
		return profile;
	}
}
