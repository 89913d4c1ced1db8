// Stand-in for the Intel MPM library, which is not served anywhere: the library's front, holding its state (storage
// under the app's private "mpm" folder, settings in the default preferences, the profiles, the registered components,
// the client's progress callback).
package com.intel.mpm.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.intel.mpm.analyzer.IAnalyzer;
import com.intel.mpm.clientInterface.IClientCallback;
import com.intel.mpm.collectionService.CollectionListener;
import com.intel.mpm.lib.collection.BaseCollectionHandler;
import com.intel.mpm.lib.collection.Session;
import com.intel.mpm.lib.connection.ConnectionSettings;
import com.intel.mpm.lib.connection.UploadService;
import com.intel.mpm.logger.ILogger;
import com.intel.mpm.uploader.IUploader;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;
import com.intel.util.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MPMLibrary {
	/** A screen of the library's own user interface; this client has none. */
	public interface GuiListener {
		void onStartCollection(Session session);

		void onStopCollection();
	}

	private static final MPMLibrary instance = new MPMLibrary();
	private static final FileUtils2 storage = new FileUtils2("mpm");
	private static final ProfileManager profileManager = new ProfileManager();
	private static final ProfileConfig profileConfig = new ProfileConfig(profileManager);

	private static Context appContext;
	private static boolean initialized;
	private static boolean started;
	private static boolean debugMode;
	private static IClientCallback progressListener;
	private static GuiListener guiListener;
	private static CollectionListener startListener;
	private static CollectionListener stopListener;
	private static BaseCollectionHandler collectionHandler;

	public static MPMLibrary getInstance() {
		return instance;
	}

	public static void initialize(Context context, boolean fromService) {
		appContext = context.getApplicationContext();
		FileUtils2.setContext(appContext);
		DeviceInfo.init(appContext);
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void ensureInitialized() {
		if (!initialized) {
			ErrorLogger.logWarning("MPMLibrary", "used before initialize");
		}
	}

	public static void start(Context context, boolean fromService) {
		initialize(context, fromService);
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}

	public boolean isReady() {
		return initialized;
	}

	public static void register(ILogger logger) {
		ComponentRegistry.register(logger);
	}

	public static void register(IUploader uploader) {
		ComponentRegistry.register(uploader);
	}

	public static void register(IAnalyzer analyzer) {
		ComponentRegistry.register(analyzer);
	}

	public static void setStartListener(CollectionListener listener) {
		startListener = listener;
	}

	public static void setStopListener(CollectionListener listener) {
		stopListener = listener;
	}

	public static void registerCollectionHandler(BaseCollectionHandler handler) {
		collectionHandler = handler;
	}

	public static void setProgressListener(IClientCallback listener) {
		progressListener = listener;
	}

	public static IClientCallback getProgressListener() {
		return progressListener;
	}

	public static GuiListener getGuiListener() {
		return guiListener;
	}

	public static GuiListener getGuiCallback() {
		return guiListener;
	}

	public static ProfileManager getProfileManager() {
		return profileManager;
	}

	public static ProfileConfig getProfileConfig() {
		return profileConfig;
	}

	public static FileUtils2 getFileUtils() {
		return storage;
	}

	public static FileUtils2 getStorage() {
		return storage;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setDebugMode(Context context, boolean debug) {
		debugMode = debug;
	}

	/** The library's first call when it starts (BaseInitService.startMpm): its storage is in this app's data from then on. */
	public static void setCollectionEnabled(Context context, boolean enabled) {
		FileUtils2.setContext(context);
		prefs(context).edit().putBoolean("prefCollectionEnabled", enabled).commit();
	}

	public static boolean isCollectionEnabled(Context context) {
		return prefs(context).getBoolean("prefCollectionEnabled", false);
	}

	public static void setUploadAllowed(Context context, boolean allowed) {
		prefs(context).edit().putBoolean("prefUploadAllowed", allowed).commit();
	}

	public static boolean isUploadAllowed(Context context) {
		return prefs(context).getBoolean("prefUploadAllowed", false);
	}

	/** Upload is allowed and a network is up (Wi-Fi when the Wi-Fi-only setting is on, as by default). */
	public static boolean isNetworkAllowed(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (!isUploadAllowed(context) || info == null || !info.isConnected()) {
			return false;
		}
		return !prefs(context).getBoolean("prefWifiOnly", true) || info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The library has no upload connection of its own here: the client uploads the sessions. */
	public static ConnectionSettings getConnectionSettings() {
		return null;
	}

	public static boolean isConnectionAvailable(String id) {
		return false;
	}

	public static boolean hasSettings(Context context) {
		return prefs(context).contains("prefLocalStorage");
	}

	public static void initSettings(Context context, boolean uploadAllowed) {
		prefs(context).edit().putBoolean("prefLocalStorage", true).putString("prefMaxStoragePerc", "10").putString("prefUploadFreq", "6")
				.putBoolean("prefUploadAllowed", uploadAllowed).commit();
	}

	public static void onFirstRun(Context context) {
		getGuid(context);
	}

	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/** This installation's id, made once. */
	public static String getGuid(Context context) {
		SharedPreferences p = prefs(context);
		String guid = p.getString("prefGUID", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			p.edit().putString("prefGUID", guid).commit();
		}
		return guid;
	}

	/** True when no profiles file was copied yet or the app's version changed since. */
	public static boolean needsProfileRefresh(Context context) {
		String file = storage.getDirectoryPath("config") + File.separator + "profiles.cfg";
		int version = PackageUtils.getPackageInfo(context).versionCode;
		return !new File(file).exists() || prefs(context).getInt("prefVersionCodeProfiles", -1) != version;
	}

	/** Copies the profiles file from the app's assets. */
	public static void copyProfiles(Context context, String assetPath, String destination) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				OutputStream out = new FileOutputStream(destination);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			ErrorLogger.logException("MPMLibrary", e);
		}
	}

	public static void refreshProfiles(Context context) {
		prefs(context).edit().putInt("prefVersionCodeProfiles", PackageUtils.getPackageInfo(context).versionCode).commit();
		profileConfig.loaded = false;
	}

	public static void loadProfiles(String file) {
		if (!profileConfig.loaded) {
			profileConfig.load(file);
			profileConfig.loaded = true;
		}
	}

	public static void scheduleUpload(Context context) {
		UploadService.scheduleRepeatingUpload(context, Integer.parseInt(prefs(context).getString("prefUploadFreq", "6")));
	}

	public String getFolder(String folder) {
		return storage.getDirectoryPath(folder);
	}

	public String getPath(String folder) {
		return storage.getDirectoryPath(folder);
	}

	public String getDirectory(String folder) {
		return storage.getDirectoryPath(folder);
	}

	public String getWorkDirectory(Context context) {
		return storage.getDirectoryPath("work");
	}

	public void copyFolder(String dest, String src) throws IOException {
		storage.copyDirectory(dest, src);
	}

	public void moveFolder(String dest, String src) throws IOException {
		storage.moveDirectory(dest, src);
	}

	public void setLocalStorage(boolean enabled) {
		storage.setLocalStorageEnabled(enabled);
	}

	public void setMaxStoragePercent(int percent) {
		storage.setMaxStoragePercent(percent);
	}
}
