package com.intel.mpm.lib.collection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.collectionService.impl.MPMService;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.lib.ProfileManager;
import com.intel.mpm.lib.connection.UploadService;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static registry of collection sessions shared by the service, the shutdown receiver and the
 * worker threads started here. All changes to sessions are made while holding the sessions
 * monitor, even though the map is concurrent.
 */
public class SessionService extends android.app.Service {
	static AtomicBoolean boundToService = new AtomicBoolean(false);
	public static final ConcurrentHashMap<String, Session> sessions = 
		new ConcurrentHashMap<String, Session>();
	/**
	 * Names of sessions that have a stop in progress. A name is added by stopAndForget and removed
	 * by stopSession, so a second stop request for the same name returns early. Guarded by its own
	 * monitor, always taken inside the sessions monitor.
	 */
	public static final Set<String> stoppingSessions = new HashSet<String>();
	private static int state;
	private static ShutdownReceiver shutdownReceiver = new ShutdownReceiver();
	static AtomicBoolean shuttingDown = new AtomicBoolean(false);
	static Context appContext;
	private static HashMap<String, ArrayList<String>> pendingData =
		new HashMap<String, ArrayList<String>>();
	
	/**
	 * Starts a new collection session given a unique session name and a profile.
	 * @param sessionName The unique name of session.
	 * @param context The context which is creating this session.
	 * @param profile The MPM Profile for session.
	 * @param userInteractionTimes List of user interaction times. 
	 * @param profiles A List of MPMProfiles for the duration of UI interaction time. This must be consistent with number of items in userInteractionTimes.
	 * @return The Session object representing the current session, or null if the session already exists or could not be started.
	 */
	public static Session startSession(String sessionName, Context context, ProfileManager.MPMProfile profile, List<String> userInteractionTimes, List<IProfile> profiles) {
		// Holding the lock across the check, the start and the put means two callers using the
		// same name cannot both start a session.
		synchronized(sessions) {
			if (sessions.containsKey(sessionName))
				return null;
			
			if (userInteractionTimes == null)
				userInteractionTimes = new ArrayList<String>();
			if (profiles == null)
				profiles = new ArrayList<IProfile>();
			
			Session session = new Session(sessionName, context);
			// The session is registered only if it started; otherwise null is returned and nothing
			// is stored.
			if(session.startSession(profile, userInteractionTimes, profiles)) {
				sessions.put(sessionName, session);
				
				// Listener failures are logged and swallowed so a faulty callback cannot undo a
				// session that already started.
				if(MPMLibrary.getGuiListener() != null) {
					try{
						MPMLibrary.getGuiListener().onStartCollection(session);
					}
					catch(Exception ex)
					{	
						ErrorLogger.logError("SessionService", "Error from GUI onStartCollection code" );
					}
				}
				if( MPMLibrary.getProgressListener() != null ) {
					try{
						MPMLibrary.getProgressListener().onStartCollection(sessionName, profile.getProfileName());
					}catch(Exception ex)
					{
						ErrorLogger.logError("SessionService", "Error from onStartCollection code" );
					}
				}
				return session;
			}
		}
		return null;
	}
	
	private static void stopAllSessions() {
		synchronized(sessions) {
			for (Session session : sessions.values()) {
				session.stopCollection();
				// stopSession removes entries from the map being iterated. ConcurrentHashMap
				// iterators tolerate this, and the lock is reentrant.
				stopSession(session.sessionName);
			}
		}
	}
	
	/**
	 * Runs on a new thread and returns at once. The session entry itself is removed later through
	 * stopSession; this only stops collection and drops the name from the resume list.
	 */
	public static void stopAndForget(final String sessionName, final String profileName) {
		Thread t = new Thread() {
			public final void run() {
				synchronized(sessions) {
					if(sessions.containsKey(sessionName)) {
						synchronized(stoppingSessions) {
							if(stoppingSessions.contains(sessionName))
								return;
							stoppingSessions.add(sessionName);
						}
						Session session = sessions.get(sessionName);
						if (session != null) {
							session.stopCollection();
							// During shutdown the saved name stays in preferences, so the
							// collection resumes after reboot.
							if (!shuttingDown.get()) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
								String previousSessions = prefs.getString(profileName, "");
								if (previousSessions.length() > 0) {
									// Removes the name from a comma-separated list. For "a,b,c"
									// minus "b" this gives "a,,c", then "a,c". A name that is a
									// substring of another name is also cut out of that other
									// name.
									previousSessions = previousSessions.replace(sessionName, "").replace(",,", ",");
									prefs.edit().putString(profileName, previousSessions).commit();
								}
							}
						}
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Waits up to about 5 seconds for the MPMService connection before starting, then gives up
	 * with a warning.
	 */
	public static void startProfiling(final String sessionName, final String profileName, final int durationSeconds) {
		new Thread() {
			public final void run() {
				for(int i=0; i<5; i++) {
					if(boundToService.get()==true) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						ErrorLogger.logException("SessionService", e);
					}
				} // end for loop
				if(boundToService.get()==false) {
					ErrorLogger.logWarning("SessionService", "Not bound to collection service");
					return;
				}
				
				synchronized(sessions) {
					// A looper is prepared because this plain worker thread may create handlers
					// further down.
					if (Looper.myLooper() == null) {
					   Looper.prepare();
					}
					
					// start the MPM service if it isn't running already
					Intent serviceIntent = new Intent(appContext, MPMService.class);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
					serviceIntent.putExtra("prefLocalStorage", prefs.getBoolean("prefLocalStorage", true));
					appContext.startService(new Intent(serviceIntent));
					
					
					// Get the profile object from profileName.
					ProfileManager.MPMProfile   profile = MPMLibrary.getProfileManager().getProfile2(profileName);
					
					if(null == profile)
					{
						ErrorLogger.logWarning("SessionService", "MPMClient start profiling request discarded. Please make sure the profile is defined correctly in config file.");
						return;
					}
					// durationSeconds is stored in milliseconds. Resumed sessions pass 0.
					profile.setDuration(durationSeconds*1000);
					
					// TO CAPTURE DATA DURING SCREEN ON PHASE
					Session session;
					ArrayList<String> userInteractionTimes = new ArrayList<String>();
					ArrayList<IProfile> profiles = new ArrayList<IProfile>();
					
					long delayTimeInMillis = profile.getDelay()*1000L; // Convert seconds to milliseconds.
					// With a nonzero delay, two profiles are built: the original for screen-on and
					// a slowed copy for screen-off. The two lists are filled index for index in
					// the same order.
					if( 0 != delayTimeInMillis) {
						profiles.add(profile);
						userInteractionTimes.add(Intent.ACTION_SCREEN_ON);
					
						// TO CAPTURE DATA DURING SCREEN OFF PHASE
						ProfileManager.MPMProfile   profileSupplement = profile.copy(profile);
						
						List<IData> profileDataList = profileSupplement.getDataList();
						for(int i=0 ; i< profileDataList.size(); i++) {
							// Data items whose sample rate is already at least the delay keep their own sample rate.
							IData data = profileDataList.get(i);
							// Only faster items are slowed down. Example: with a delay of 30 s, an
							// item sampled every 1000 ms becomes 30000 ms, while one at 60000 ms
							// is left unchanged.
							if(data.getSampleRate() < delayTimeInMillis)
							{
								if( (data.getName().equalsIgnoreCase("Est. S3 Wakeups")) || 
									(data.getName().equalsIgnoreCase("Est. % of Elapsed Time in S3")) )
									continue; // Do not modify sampling rate for S3 related data items.
								
								// Otherwise raise the sample rate to the delay.
								data.setSampleRate((delayTimeInMillis));
							}
						}
					
						// Set the logging interval to same as delay.
						profileSupplement.setLoggingInterval(delayTimeInMillis);
						profiles.add(profileSupplement);
						userInteractionTimes.add(Intent.ACTION_SCREEN_OFF);
					}
					
					session = startSession(sessionName, appContext, profile, userInteractionTimes, profiles);
					// session will be null if:
					// 1. startProfiling was called for an already-started collection name
					// 2. the session failed to start
					if (session != null) {
						// remember collection ID so it can resume after crash or reboot
						String savedCollectionIds = prefs.getString(profileName, "");
						// Moves this name to the front of the comma-separated resume list for the
						// profile without duplicating it. For "x,a" with name "a" the result is
						// "a,x,".
						savedCollectionIds = savedCollectionIds.replace(sessionName, "");
						savedCollectionIds = savedCollectionIds.replace(",,", ",");
						savedCollectionIds = (sessionName + "," + savedCollectionIds).replace(",,", ",");
						prefs.edit().putString(profileName, savedCollectionIds).commit();
						
						// schedule the rollover alarm
						SessionRolloverReceiver receiver = new SessionRolloverReceiver(sessionName, profileName);
						receiver.scheduleRollover(appContext, session.collectionId, session.profile.getMaxDuration());
					}
				}
			}
		}.start();
	}
	
	// Trim the file to eliminate any partial records that may have been
	// saved if the service crashed while writing it.
	// Partial records will not break anything, but will cause incorrect
	// parse results and will bloat the filesize.
	private static void trimPartialRecords(String[] filenames) {
			for (String filename : filenames) {
				// removes any partial records in data file
				RandomAccessFile file = null;
				try {
					try {
						file = new RandomAccessFile(filename, "rw");
						String header = file.readLine();
						if (header == null) {
							ErrorLogger.logWarning("SessionService", "Premature EOF: " + filename);
							// A file with no header line is skipped; finally still closes it.
							continue;
						}
						String[] keys = header.split("[,]");
						// Each record is taken as one 4-byte value per header column. Example: 3
						// columns make 12-byte records, so 100 data bytes leave a partial tail of
						// 4 bytes, which is cut off.
						int recordSize = keys.length * 4;
						int headerSize = (int) file.getFilePointer();
						int dataSize = (int) file.length() - headerSize;
						int partialRecordSize = dataSize % recordSize;
						if (partialRecordSize != 0) {
							file.setLength(file.length() - partialRecordSize);
						}
					} catch (IOException e) {
						ErrorLogger.logWarning("SessionService", "Premature EOF: " + filename);
					}
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (IOException e) {
							ErrorLogger.logException("SessionService", e);
						}
					}
				}
			} // end for loop
	}
	
	/**
	 * Taking the lock means the answer is not read while a start or stop is partway through.
	 */
	public static boolean hasSession(String sessionName) {
		synchronized(sessions) {
			return sessions.containsKey(sessionName);
		}
	}
	
	/**
	 * If the session exists, returns the collection ID, otherwise returns -1.
	 * @param sessionName The unique name of the session for which the status is required
	 * @return The collection ID of this session.
	 */
	public static int getSessionStatus(String sessionName) {
		synchronized(sessions) {
			if(sessions.containsKey(sessionName))
				return sessions.get(sessionName).getCollectionId();
			
			// -1 means no session by that name exists.
			return -1;
		}
	}
	
	/**
	 * session may be null if the name is unknown. The progress listener call then throws, and that
	 * exception is caught and logged.
	 */
	public static void stopSession(String sessionName) {
		synchronized(sessions) {
			Session session = sessions.get(sessionName);
			sessions.remove(sessionName);
			
			if(MPMLibrary.getGuiListener() != null) {
				try{
					MPMLibrary.getGuiListener().onStopCollection();
				}
				catch(Exception ex)
				{
					ErrorLogger.logError("SessionService", "Error from GUI stopCollection code" );
				}
			}
			if( MPMLibrary.getProgressListener() != null ) {
				try{
					MPMLibrary.getProgressListener().onStopCollection(sessionName, session.getProfile().getProfileName());
				}catch(Exception ex)
				{
					ErrorLogger.logError("SessionService", "Error from onStopCollection code" );
				}
			}
			
			synchronized(stoppingSessions) {
				stoppingSessions.remove(sessionName);
			}
		}
	}
	
	public static void markSessionEnded(String sessionName) {
		synchronized(sessions) {
			Session session = sessions.get(sessionName);
			if (session != null) {
				// Only marks the session; nothing is stopped or removed here.
				session.summaryPending.set(true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;  // no binding to this service
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = getApplicationContext();
		DeviceInfo.init(appContext);
		if (!MPMLibrary.isInitialized()) {
			MPMLibrary.initialize(appContext, true);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Initialize stuff if called for the first time
		if (!prefs.contains("prefFirstRunTime")) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putLong("prefFirstRunTime", System.currentTimeMillis());
			edit.commit();
			MPMLibrary.onFirstRun(appContext);
		}
		
		if (!prefs.getBoolean("prefUploadTimerSet", false)) {
			// The upload timer is scheduled once. The stored frequency string must parse as an
			// int, defaulting to "6".
			UploadService.scheduleRepeatingUpload(appContext, Integer.parseInt(prefs.getString("prefUploadFreq", "6")));
			prefs.edit().putBoolean("prefUploadTimerSet", true).commit();
		}
		
		state = 1;   // created
		
		// handle any session directories left over from an abnormal termination of SessionService
		File sessionTempDir = new File(MPMLibrary.getStorage().getPath("temp_files"));
		// Leftover directories under temp_files are treated as sessions cut short. Each one is
		// trimmed, copied into sessions with a "_KILLED" id, processed on its own thread, and then
		// deleted.
		File[] orphanedModels = sessionTempDir.listFiles();
		if (orphanedModels != null) {
			for (File orphanedModel : orphanedModels) {
				if (orphanedModel.isDirectory()) {
					File[] dataFiles = orphanedModel.listFiles();
					String directory = orphanedModel.getAbsolutePath();
					if (dataFiles != null && dataFiles.length > 0) {
						trimPartialRecords(FileUtils2.findFiles(directory, "data_metrics", "dat"));
						// try to get the session start timestamp
						BufferedReader sessionInfo = null;
						// Stays 0 if the info file is empty. A missing file falls back to the
						// current time.
						long startTimestamp = 0;
						try {
							File sessionInfoFile = new File(directory + "/data_session_info.txt");
							sessionInfo = new BufferedReader(new FileReader(sessionInfoFile));
							String line = sessionInfo.readLine();
							if (line != null)
								startTimestamp = Long.valueOf(line.substring(line.indexOf('=') + 1));
						} catch (IOException e) {
							// no readable start time, use the current time instead
							startTimestamp = System.currentTimeMillis();
						} catch (NumberFormatException e) {
							// start time is not a number, use the current time instead
							startTimestamp = System.currentTimeMillis();
						} finally {
							if (sessionInfo != null) {
								try {
									sessionInfo.close();
								} catch (IOException e) {
									ErrorLogger.logException("SessionService", e);
								}
							}
							
							// make sure the session dir doesn't get forgotten about
							String modelId = Session.getModelId(orphanedModel.getName(), startTimestamp);
							modelId += "_KILLED";
							// destination path in the sessions directory
							String addedSessionId = FileUtils2.combinePath(modelId, MPMLibrary.getStorage().getDirectory("sessions"));
							try {
								MPMLibrary.getStorage().copyDirectory(addedSessionId, directory);
								final String calcId = addedSessionId;
								new Thread() {
									public final void run() {
										Session.processSession(calcId);
									}
								}.start();
							} catch (FileNotFoundException e) {
								ErrorLogger.logException("SessionService", e);
							} catch (IOException e) {
								ErrorLogger.logException("SessionService", e);
							}
							// remove the leftover temp directory
							FileUtils2.delete(orphanedModel.getPath());
						}
					}
				}
			}
		}
		
		// register broadcast receiver for shutdown event
		shutdownReceiver.register(this.appContext);
		
		// schedule the session expiry check
		SessionExpireReceiver sessionExpireCheck = new SessionExpireReceiver();
		sessionExpireCheck.scheduleExpiryCheck(appContext);
		
		// establish connection with MPMService
		Session.connectService(getApplicationContext(),false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		shutdownReceiver.unregister(this.appContext);
		
		// stops all sessions
		stopAllSessions();
		// state is written here but never read in this class.
		state = 0;    // destroyed
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int id) {
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("intel.intent.action.mpm.MPMSERVICE_CONNECTED")) {
					// perform actions that are waiting for service connection
					for (String action : pendingData.keySet()) {
						try {
							if (Session.serviceConnection != null && Session.serviceConnection.service != null)
								Session.serviceConnection.service.performAction(action, pendingData.get(action));
						} catch (RemoteException e) {
							// ignored
						}
					}
					
					// convert boolean profile preferences to string values, remembering enabled presets
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					String[] profileNames = MPMLibrary.getProfileManager().getProfileNames();
					if(profileNames!=null)
					{
						for(String profileName : profileNames)
						{
							try {
								SharedPreferences.Editor edit;
								// Boolean profile preferences are replaced by strings: an enabled
								// profile's list holds its own name, a disabled one's is empty. An
								// existing string throws ClassCastException and is kept unchanged.
								if (prefs.getBoolean(profileName, false)) {
									// save seen preset
									prefs.edit().putBoolean(SessionService.getPresetKey(profileName), true).commit();
									edit = prefs.edit().putString(profileName, profileName);
								} else {
									edit = prefs.edit().putString(profileName, "");
								}
								edit.commit();
							} catch (ClassCastException e) {
								// value is not a boolean, leave it as it is
							}
						}
					}
					
					// resumes sessions, if applicable
					SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
					String[] profileNames2 = MPMLibrary.getProfileManager().getProfileNames();
					if(profileNames2!=null)
					{
						for(String profileName : profileNames2)
						{
							String collections = prefs2.getString(profileName, "");
							String[] collectionIds = collections.split(",");
							// Each saved name is resumed with duration 0; empty entries left by
							// ",," are skipped.
							for (String collectionId : collectionIds) {
								if (collectionId.length() != 0) {
									SessionService.startProfiling(collectionId, profileName, 0);
								}
							}
						}
					}
					// Set only after resume threads have been launched; those threads poll this
					// flag.
					boundToService.set(true);
			}

			if (intent.getAction().equals("intel.intent.action.mpm.MPMSERVICE_DISCONNECTED")) {
				stopAllSessions();
				boundToService.set(false);
				if(appContext != null)
				{
					@SuppressWarnings("unused")
					Session PerformhelperSession=new Session("InitializeBinding",appContext);//just to get the binding to avoid reinitilizing
				}
			}
			
			if (intent.getAction().contentEquals("intel.intent.action.mpm.START_PROFILING")) {
				startProfiling(intent.getStringExtra("intel.intent.extra.mpm.COLLECTION_NAME"), 
						intent.getStringExtra("intel.intent.extra.mpm.PROFILE_NAME"), 
						intent.getIntExtra("intel.intent.extra.mpm.SESSION_DURATION", 0)
						);
			}
		}
		// not sticky - will not be restarted automatically if killed
		return START_NOT_STICKY;   
	}
	
	public static String getPresetKey(String profileName)
	{
		return "preset"+profileName;
	}
}
