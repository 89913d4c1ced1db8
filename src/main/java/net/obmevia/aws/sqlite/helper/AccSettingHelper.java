/*
 * Keeps one settings row per user ID through AccSettingAdapter. Each write method opens the
 * adapter, looks up the user's row, and closes the cursor and then the adapter before returning.
 * If the row exists, the method updates only the columns it owns; if not, it inserts every column
 * from the given object. All write methods except updateUploadHomeid follow this pattern. Every
 * write first clears filefilter when no offline root is set. A write returns -1 when the setting
 * is null or the user ID is empty.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.AccSetting;

public class AccSettingHelper {
	public static String TAG = "AccSettingHelper";
	
	/**
	 * Writes the whole object: updateSetting when a row exists, otherwise insertSetting. The
	 * result comes from whichever call ran, or stays -1 when nothing was written.
	 */
	public static long saveSetting(Context ctx,AccSetting AccSetting) {
		
		long rtn = -1L;
		// A null or whitespace offlineRootStr, for example "  ", sets filefilter to "" on the
		// caller's own object before anything is stored. A filter is therefore never saved without
		// an offline root.
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "saveSetting\r\n\t"+AccSetting.toString());
		}
		// Only a non-empty user ID reaches the database. An empty string or null leaves rtn at -1.
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			// A null cursor counts as "no row", so the insert branch runs.
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateSetting(AccSetting);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			// The adapter is closed only after its cursor is closed.
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * For an existing row, only the offline root and filter columns change. A user with no row
	 * gets a full insert built from the same object.
	 */
	public static long updateOfflineSetting(Context ctx,AccSetting AccSetting) {
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateOfflineSetting\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateOfflineSetting(AccSetting.userid,AccSetting.offlineRootStr,AccSetting.filefilter);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * Same lookup-then-update or insert pattern, but it touches only the sort field and its
	 * descending flag.
	 */
	public static long updateBrowseSort(Context ctx,AccSetting AccSetting) {
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateBrowseSort\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateBrowseSort(AccSetting.userid,AccSetting.browseSort,AccSetting.browseSortByDesc);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * Updates only the quick upload folder ID and name when the row exists.
	 */
	public static long updateQuickUploadSetting(Context ctx,AccSetting AccSetting) {
		
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateQuickUploadSetting\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateQuickUploadSetting(AccSetting.userid, AccSetting.quickUploadFolder,AccSetting.quickUploadFolderName);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * Updates only the recent upload folder ID and name when the row exists.
	 */
	public static long updateRecentUploadSetting(Context ctx,AccSetting AccSetting) {
		
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateQuickUploadSetting\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateRecentUploadSetting(AccSetting.userid, AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * Unlike the other writers, this one first inserts a base row when none exists and throws away
	 * that insert's result. It then always runs the media update. The media fields are not among
	 * insertSetting's arguments, so they can only be stored by that second call, and the returned
	 * value is always the media update's result.
	 */
	public static long updateMediaAutoUpload(Context ctx,AccSetting AccSetting) {
		
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateMediaAutoUpload\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr==null||cr.getCount()==0) {
				wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
						AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
						AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
						AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);	
			}
			rtn = wia.updateMediaAutoUpload(AccSetting.userid,AccSetting.autoUploadPhoto,AccSetting.autoUploadVideo, 
											AccSetting.uploadOldMedia, AccSetting.photoStartUploadId,
											AccSetting.photoEndUploadId, AccSetting.photoUploadFolder, 
											AccSetting.videoStartUploadId,AccSetting.videoEndUploadId,
											AccSetting.videoUploadFolder,AccSetting.firstAutoUpload,
											AccSetting.uploadHomeid, AccSetting.uploadHomeAccesscode);
			// This log line is not gated by the DEBUG flag, so it writes on every call.
			Log.d(TAG, "updateMediaAutoUpload\r\n\t"+AccSetting.toString());
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}

	/**
	 * Has no insert fallback: when the user has no row, nothing is written and -1 is returned.
	 * This method also does no debug logging.
	 */
	public static long updateUploadHomeid(Context ctx,AccSetting AccSetting) {
		
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateUploadHomeid(AccSetting.userid,
											AccSetting.uploadHomeid, AccSetting.uploadHomeAccesscode);
				cr.close();
			}
			
			wia.close();
		}
		return rtn;
	}
	
	/**
	 * Same pattern for the auto-upload interval in minutes. The debug tag reuses the browse-sort
	 * label.
	 */
	public static long updateAutoUploadTimeMinute(Context ctx,AccSetting AccSetting) {
		long rtn = -1L;
		if (AccSetting!=null&&(AccSetting.offlineRootStr==null||AccSetting.offlineRootStr.trim().length()==0)) {
			AccSetting.filefilter = "";
		}
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "updateBrowseSort\r\n\t"+AccSetting.toString());
		}
		if (AccSetting !=null&&AccSetting.userid !=null&&AccSetting.userid.length()>0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();
			Cursor cr = wia.getSetting(AccSetting.userid);
			if (cr!=null&&cr.getCount()>0) {
				rtn = wia.updateAutoUploadTime(AccSetting.userid,AccSetting.autoUploadTimeMinute);
			} else {
				rtn = wia.insertSetting(AccSetting.userid, AccSetting.browseSort,AccSetting.browseSortByDesc,AccSetting.quickUploadFolder,
										AccSetting.offlineRootStr,AccSetting.filefilter,AccSetting.shareCollectionFolder,
										AccSetting.quickUploadFolderName,AccSetting.recentUploadFolder,AccSetting.recentUploadFolderName,AccSetting.navigate,
										AccSetting.firstAutoUpload,AccSetting.autoUploadTimeMinute);
			}
			if (cr!=null) {
				cr.close();
			}
			
			wia.close();
		}
		
		
		return rtn;
	}
	
	/**
	 * Builds an AccSetting from the first row returned for the user ID. It returns null when there
	 * is no row or the cursor is null.
	 */
	public static AccSetting getSetting(Context ctx,String userid) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "getSetting\r\n\t"+userid);
		}
		AccSetting os = null;
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		
		Cursor cr = wia.getSetting(userid);
		if (cr!=null) {
			if (cr.moveToNext()) {
				os = new AccSetting(cr);
			}
		}
		if (cr!=null) {
			cr.close();
		}
		
		wia.close();		
		return os;
	}
	
	/**
	 * Deletes the user's settings row and then the user's package feature list. The second adapter
	 * is opened only after the first has been closed. The returned flag reflects the settings
	 * deletion alone.
	 */
	public static boolean deleteSetting(Context ctx,String userid) {
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		boolean rtn = wia.deleteSetting(userid);
		wia.close();
		
		PackageFeatureListAdapter pla = new PackageFeatureListAdapter(ctx);
		pla.open();
		pla.deleteFeatureList(userid);
		pla.close();
		
		return rtn;
	}
	
	/**
	 * Calls the no-argument getSetting query and returns true when that query yields no row or a
	 * null cursor.
	 */
	public static boolean isNoAccSetting(Context ctx) {
		boolean rtn	= true;
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		Cursor cr = wia.getSetting();
		if (cr!=null) {
			if (cr.moveToNext()) {
				rtn	= false;						
			}
		}
		if (cr!=null) {
			cr.close();
		}
		
		wia.close();
		return rtn;
	}

}
