/*
 * Maps app content categories (photo, video, audio, note, file, memo, cache, browse cache,
 * offline) to per-account folders under the app's data directory on external storage, and creates
 * the folders when they are missing. Each category getter passes its suffix to
 * getExternalApDataRoot, which reads the current device or user id from the shared
 * ServiceInstance, so results depend on who is logged in at the time of the call. Those paths are
 * null when external storage is not mounted.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;
import android.os.Environment;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.ServiceInstance;

import java.io.File;

public class ExternalStorageHandler {
	private final static String CAP_CAM = "/photo";
	private final static String CAP_VDO = "/video";
	private final static String CAP_ADO = "/audio";
	private final static String CAP_NOT = "/note";
	private final static String CAP_FIL = "/file";
	private final static String CAP_MEM = "/family/memo";

	private final static String OPEN_DATA = "/data";
	private final static String OPEN_CACHE = "/cache";
	private final static String OFFLINE = "/offline";
	private final static String FOLDERBROWSECACHE = "/folderBrowseCache";
	private final static String OFFLINE_RECNTCHANGE = "/RecentChange";

	public static String getCamRoot() {
		return getExternalApDataRoot(CAP_CAM);
	}

	public static String getVdoRoot() {
		return getExternalApDataRoot(CAP_VDO);
	}

	public static String getAdoRoot() {
		return getExternalApDataRoot(CAP_ADO);
	}

	public static String getNotRoot() {
		return getExternalApDataRoot(CAP_NOT);
	}

	public static String getFilRoot() {
		return getExternalApDataRoot(CAP_FIL);
	}

	public static String getMamRoot() {
		return getExternalApDataRoot(CAP_MEM);
	}

	public static String getOpenCacheRoot() {
		return getExternalApDataRoot(OPEN_CACHE);
	}

	public static String getBrowseCacheRoot() {
		return getExternalApDataRoot(FOLDERBROWSECACHE);
	}

	public static String getOfflineRoot() {
		return getExternalApDataRoot(OFFLINE);
	}

	public static String getRecentChangeOfflineRoot() {
		return getOfflineRoot(OFFLINE_RECNTCHANGE);
	}

	/**
	 * Get the external storage ,just like /mnt/sdcard......
	 */
	public static String getSdRoot() {
		// Stays an empty string, not null, when storage is unmounted.
		String sdRoot = "";
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdRoot;
	}

	public static String getShareFileRoot() {
		String cacheRoot = getOpenCacheRoot();
		// Unlike the other getters, this path ends with a separator, and the shareFile folder
		// itself is not created here.
		String path = cacheRoot + File.separator + "shareFile" + File.separator;
		return path;
	}

	/**
	 * Get the main data folder of App.
	 */
	public static String getExternalApDataRoot(String category) {
		String result = null;
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			// For category /photo this gives /Android/data/<package>/photo/, which is then joined
			// onto the SD root.
			String apSdRoot = File.separator + "Android" + File.separator + "data" + File.separator
					+ ASUSWebstorage.servicePackageName + category + File.separator;
			File dataDir = new File(getSdRoot(), apSdRoot);
			if (!dataDir.exists()) {
				dataDir.mkdirs();
			}

			// Device id wins over user id. For example, an empty device id and user id u1 gives
			// .../photo/u1. With neither set, the shared category folder itself is returned.
			String deviceId = ServiceInstance.getInstance().nowDeviceid;
			if (StringUtil.isEmpty(deviceId)) {
				deviceId = ServiceInstance.getInstance().nowUserid;
			}
			if (!StringUtil.isEmpty(deviceId)) {
				File deviceIdDir = new File(dataDir.getAbsolutePath(), deviceId);
				if (!deviceIdDir.exists()) {
					deviceIdDir.mkdirs();
				}
				result = deviceIdDir.getAbsolutePath();
			} else {
				result = dataDir.getAbsolutePath();
			}
		}
		return result;
	}

	private static String getOfflineRoot(String folder) {
		String result = null;
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			// Appends the subfolder to the offline root, so /RecentChange becomes
			// .../offline/<id>/RecentChange, which is created if absent.
			File dataDir = new File(getOfflineRoot() + folder);
			if (!dataDir.exists()) {
				dataDir.mkdirs();
			}
			result = dataDir.getAbsolutePath();
		}
		return result;
	}

	public static String getMyOfflineRoot(Context context) {
		String offRoot = getOfflineRoot();
		return offRoot;
	}

	public static long getOfflineFileSize(String filePath) {
		// -1 means the storage is unmounted or the file does not exist; otherwise the size is the
		// byte length from File.length().
		long size = -1;

		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			File path = new File(filePath);
			if (path.exists()) {
				size = path.length();
			}

		}
		return size;
	}
}
