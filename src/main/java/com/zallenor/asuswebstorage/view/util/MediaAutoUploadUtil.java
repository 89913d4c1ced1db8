/*
 * Background task that prepares camera auto-upload for one account, changing the given AccSetting
 * and persisting it through AccSettingHelper. FROM_NOW records the newest existing image id as
 * both start and end marker. ALL looks up the camera folder on the server, compares local camera
 * images with its files by size and timestamp, and queues each image into one of two upload
 * tables. Both paths fill a blank MySyncFolderId in the shared config, ensure the camera folder
 * exists under it, store its id in the settings and the upload queue, and schedule the upload
 * alarm with 60.
 */
package com.zallenor.asuswebstorage.view.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.FindPropfindModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import java.io.File;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Runs its server and database calls in doInBackground, off the main thread. The config,
 * accSetting and context fields are shared by every helper below.
 */
public class MediaAutoUploadUtil extends AsyncTask<MediaAutoUploadUtil.UploadType, Void, Void> {
	private final static String TAG = MediaAutoUploadUtil.class.getSimpleName();
	/**
	 * ALL queues existing camera images; FROM_NOW only records the current newest image id.
	 */
	public enum UploadType{ ALL,FROM_NOW}
	private Context context;
	private ApiConfig config;
	private AccSetting accSetting;
	public MediaAutoUploadUtil(ApiConfig config,AccSetting accSetting,Context context){
		this.config = config;
		this.accSetting = accSetting;
		this.context = context;
	}
	
	
	private void startMediaAutoUploadFromNow() {
		if(ASUSWebstorage.DEBUG)Log.d(TAG, "startMediaAutoUploadFromNow");
		
		// -99999999 is the sentinel for "no folder id yet"; only the createfolder result replaces
		// it.
		long homeId = -99999999;
		boolean isCreatFolder = false;
		// -999 is a placeholder folder id written before the real one is known. autoUploadPhoto
		// and autoUploadVideo are set to 1 here, against 2 in startMediaAutoUploadAll.
		accSetting.photoUploadFolder = -999;
		accSetting.autoUploadPhoto = 1 ; 
		accSetting.autoUploadVideo = 1 ;
		AccSettingHelper.updateUploadHomeid(context, accSetting);
		Cursor lastMediaCursor = null;
		ContentResolver cr = context.getContentResolver();
		String[] media_filed = new String[] { MediaStore.Images.Media.DATA, MediaColumns._ID};
		// Rows are sorted by _ID ascending, so moveToLast lands on the highest image id. For
		// example, ids 3, 17 and 842 set both markers to 842. With a null or empty cursor the
		// stored markers stay unchanged.
		lastMediaCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			media_filed, MediaColumns.DATE_ADDED + "<?",
			new String[] {String.valueOf(System.currentTimeMillis())}, MediaStore.MediaColumns._ID);

		if (lastMediaCursor != null && lastMediaCursor.moveToLast()) {
			int id = lastMediaCursor.getInt(lastMediaCursor.getColumnIndexOrThrow(MediaColumns._ID));
			accSetting.photoEndUploadId = id;
			accSetting.photoStartUploadId = id;
		}
		accSetting.autoUploadTimeMinute = 60;
		
		AccSettingHelper.saveSetting(context, accSetting);
		
		// A blank MySyncFolderId is fetched from the server and kept in the shared config object,
		// so later calls reuse it.
		if(StringUtil.isEmpty(config.MySyncFolderId)){
			config.MySyncFolderId = AWSUtil.getmysyncfolder(context);
		}
		if(!StringUtil.isEmpty(config.MySyncFolderId)){
			// isCreatFolder becomes true whenever createfolder is called, so the homeId check
			// below decides whether the result is stored.
			homeId = AWSUtil.createfolder(context, config.userid, config.deviceId,
					Long.parseLong(config.MySyncFolderId),context.getString(R.string.brireria_cameraupload_dirname),"");
			isCreatFolder = true;
		}
			
		// The settings are saved a second time, now with the real folder id, and queued uploads
		// for this user and device get the same folder id.
		if(isCreatFolder && homeId != -99999999 && accSetting != null){
			accSetting.photoUploadFolder = homeId;
			AccSettingHelper.saveSetting(context, accSetting);
			UploadQueueHelper.updatePhotoUploadFolder(context, config.userid, config
					.deviceId, String.valueOf(homeId));
		}
		// The alarm is scheduled whether or not a folder was set up.
		ASUSWebstorage.startUploadAlarm(60);
		if(lastMediaCursor != null)lastMediaCursor.close();
	}


	private void startMediaAutoUploadAll() {
		if(ASUSWebstorage.DEBUG)Log.d(TAG, "startMediaAutoUploadAll");
		
		long homeId = -99999999;
		List<FsInfo> uploadFolders = null;
		accSetting.photoUploadFolder = -999;
		accSetting.autoUploadPhoto = 2 ; 
		accSetting.autoUploadVideo = 2 ;
		AccSettingHelper.updateUploadHomeid(context, accSetting);
		long photoStartUploadId;
		long photoEndUploadId;
		photoStartUploadId = accSetting.photoStartUploadId;
		photoEndUploadId = accSetting.photoEndUploadId;
		if(StringUtil.isEmpty(config.MySyncFolderId)){
			config.MySyncFolderId = AWSUtil.getmysyncfolder(context);
		}
		
		// The row count of the auto-upload table for this user and upload home picks the branch.
		// With rows, a previous run is resumed only when photoStartUploadId is positive, and the
		// stored start id is reset to 0 first. With rows but no positive start id, nothing is
		// compared.
		int uploadItemCount = AutoUploadHelper.getUploadItemCount(context, config.userid, accSetting.uploadHomeid);
		if(uploadItemCount > 0){
			//上一次不完整的接續上傳
			if(photoStartUploadId > 0){				
				accSetting.photoStartUploadId = 0;
				FindPropfindModel model = new FindPropfindModel(context, config);
				// propfind looks up the camera folder by name under MySyncFolderId, and its result
				// is parsed as the folder id. A null or blank result leaves homeId at the
				// sentinel, so the folder is created further down.
				String result=model.propfind(config.MySyncFolderId,context.getString(R.string.brireria_cameraupload_dirname),"system.folder");
				Cursor lastMediaCursor = getDevicesAllMedias();
				if (result !=null&&result.trim().length()>0) {
					homeId = Long.parseLong(result);
					uploadFolders = getMediaUploadFolder(homeId);
					startCompareMedias(uploadFolders,lastMediaCursor);
				}
				if(lastMediaCursor!=null)lastMediaCursor.close();
			}
		}else{   //沒資料則開始上傳
			// This branch uses the config stored for this user and device. It needs userid and
			// getInfoRelay() to be non-null; otherwise nothing is compared or recorded here.
			ApiConfig storedConfig = AwsConfigHelper.getConfig(config.userid, config.deviceId);
			if(storedConfig != null && storedConfig.userid != null && storedConfig.getInfoRelay() != null){
				FindPropfindModel model = new FindPropfindModel(context, storedConfig);
				String result=model.propfind(config.MySyncFolderId,context.getString(R.string.brireria_cameraupload_dirname),"system.folder");
				Cursor allMediaCursor = getDevicesAllMedias();
				if (result !=null&&result.trim().length()>0) {
					homeId = Long.parseLong(result);
					uploadFolders = getMediaUploadFolder(homeId);
					startCompareMedias(uploadFolders,allMediaCursor);
				} else {
					if(allMediaCursor != null && allMediaCursor.moveToFirst()){
						photoEndUploadId = allMediaCursor.getInt(allMediaCursor.getColumnIndexOrThrow(MediaColumns._ID));
						accSetting.photoEndUploadId = photoEndUploadId;
					}
					
				}
				if(allMediaCursor!=null)allMediaCursor.close();
			}
		}

		// Saved on every path, including the reset start id and any end id written during the
		// comparison.
		accSetting.autoUploadTimeMinute = 60;
		AccSettingHelper.saveSetting(context, accSetting);
		
		// A folder is created only when propfind found none and MySyncFolderId is known; a folder
		// that was found is reused.
		if(homeId == -99999999 && !StringUtil.isEmpty(config.MySyncFolderId)){
			homeId = AWSUtil.createfolder(context, config.userid, config.deviceId,
					Long.parseLong(config.MySyncFolderId),
					context.getString(R.string.brireria_cameraupload_dirname),"");
		}
		if(homeId != -99999999 && accSetting != null){
			accSetting.photoUploadFolder = homeId;
			AccSettingHelper.saveSetting(context, accSetting);
			UploadQueueHelper.updatePhotoUploadFolder(context, config.userid, config
					.deviceId, String.valueOf(homeId));
		}
		ASUSWebstorage.startUploadAlarm(60);
	
	}
	
	/**
	 * For each device image, in _ID order, the inner loop scans the server files until one has the
	 * same size and a positive last-write time equal to the image's DATE_ADDED. A match is stored
	 * through insertAutoUploadFile and a miss through insertUploadFile. The end marker follows the
	 * last positive id, so ids 5, 9 and 12 leave photoEndUploadId at 12. It is persisted only when
	 * positive.
	 */
	private void startCompareMedias(List<FsInfo> serverFiles, Cursor deviceFiles) {
		int id;
		long photoEndUploadId = accSetting.photoEndUploadId;
		if(serverFiles != null && serverFiles.size() > 0 ){
			if(deviceFiles!=null && deviceFiles.moveToFirst()){
				do{
					boolean isSame = false;
					long size = deviceFiles.getLong(deviceFiles.getColumnIndexOrThrow(MediaColumns.SIZE));
					long lastWriteTime = deviceFiles.getLong(deviceFiles.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
					if(ASUSWebstorage.DEBUG)Log.d(TAG, "device File:"+size+"<->"+lastWriteTime);
					for(FsInfo fsinfo : serverFiles){
						if(ASUSWebstorage.DEBUG)Log.d(TAG, "sever File:"+fsinfo.fsize+"<->"+Long.parseLong(fsinfo.attribute.getLastwritetime()));
						try {
							isSame = size == fsinfo.fsize
									&& Long.parseLong(fsinfo.attribute.getLastwritetime()) > 0
									&& lastWriteTime == Long.parseLong(fsinfo.attribute.getLastwritetime());
						} catch (NumberFormatException e) {
							if(ASUSWebstorage.DEBUG)Log.d(TAG, "CompareMedias Fail: " + e.getMessage());
							break;
						} catch(Exception e){
							if(ASUSWebstorage.DEBUG)Log.d(TAG, "CompareMedias Fail: " + e.getMessage());
							break;
						}
						if(isSame){
							break;
						}
					}
					String filePath = deviceFiles.getString(deviceFiles.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					id = deviceFiles.getInt(deviceFiles.getColumnIndexOrThrow(MediaColumns._ID));
					if(id > 0){
						photoEndUploadId = id;
					}
					if(isSame){
						insertAutoUploadFile(filePath);
					}else{
						insertUploadFile(filePath);
					}
					accSetting.photoEndUploadId = photoEndUploadId;
				}while(deviceFiles.moveToNext());
			}
		}else{
			// With no server files, nothing is queued and only the first media id is recorded; a
			// missing cursor records nothing.
			if(deviceFiles!=null && deviceFiles.moveToFirst()){
				photoEndUploadId = deviceFiles.getInt(deviceFiles.getColumnIndexOrThrow(MediaColumns._ID));
				accSetting.photoEndUploadId = photoEndUploadId;
			}
		}
		if(photoEndUploadId > 0){
			AccSettingHelper.updateMediaAutoUpload(context, accSetting);
		}
		
			
	}
	
	/**
	 * Queues the file in the regular upload queue; File.length() gives 0 when the file does not
	 * exist. uploadFolder is read from accSetting at insert time. In startMediaAutoUploadAll it
	 * was set to -999 before the comparison, and the real folder id is written only afterwards.
	 */
	private void insertUploadFile(String filePath){
		File file = new File(filePath);
		UploadItem item = new UploadItem();
		item.path = file.getAbsolutePath();
		item.uploadFileName = file.getName();
		item.size = file.length();
		item.uptype = 6;
		item.userid = config.userid;
		item.homeid = accSetting.uploadHomeid;
		item.uploadFolder = accSetting.photoUploadFolder;
		item.delAfterUpload = 0;
		item.isAutoUpload = 1;
		try {
			UploadQueueHelper.insertUploadItem(context.getApplicationContext(), item);
		} catch (Exception e) {
			if(ASUSWebstorage.DEBUG)Log.e(TAG,"Insert UploadItem fail:"+e.getMessage());
		}
	}
	
	/**
	 * Builds the same item as insertUploadFile but stores it through AutoUploadHelper, the table
	 * whose row count startMediaAutoUploadAll checks. An insert failure is only logged.
	 */
	private void insertAutoUploadFile(String filePath){
		File file = new File(filePath);
		UploadItem item = new UploadItem();
		item.path = file.getAbsolutePath();
		item.uploadFileName = file.getName();
		item.size = file.length();
		item.uptype = 6;
		item.userid = config.userid;
		item.homeid = accSetting.uploadHomeid;
		item.uploadFolder = accSetting.photoUploadFolder;
		item.delAfterUpload = 0;
		item.isAutoUpload = 1;
		try {
			AutoUploadHelper.insertUploadItem(context.getApplicationContext(), item);
		} catch (Exception e) {
			if(ASUSWebstorage.DEBUG)Log.e(TAG,"Insert UploadItem fail:"+e.getMessage());
		}
	}
	
	/**
	 * Selects images whose lowercased path contains a /dcim/, /camera/, /photo/ or /pictures/
	 * directory, sorted by _ID ascending. SIZE and DATE_ADDED are included for the comparison. The
	 * cursor can be null, and callers close it.
	 */
	private Cursor getDevicesAllMedias() {
		Cursor c = null;
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaColumns._ID,
				MediaColumns.SIZE, MediaStore.Images.Media.DATE_ADDED };
		String where = "lower(" + MediaStore.Images.Media.DATA + ") LIKE ? OR " +
				"lower(" + MediaStore.Images.Media.DATA + ") LIKE ? OR " +
				"lower(" + MediaStore.Images.Media.DATA + ") LIKE ? OR " +
				"lower(" + MediaStore.Images.Media.DATA + ") LIKE ? ";
		String[] param = {"%/dcim/%","%/camera/%","%/photo/%","%/pictures/%"};
		c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, where, param, MediaStore.MediaColumns._ID);
		return c;
	}
	
	/**
	 * Lists the given server folder as a non-backup, writable entry, using config "0" with the
	 * sort order and paging of BrowseToObject. The response is cached at the path getSavePath
	 * derives from the browse object's string form.
	 */
	private List<FsInfo> getMediaUploadFolder(long folder_id) {
		List<FsInfo> fsinfos = null;
		boolean is_readonly = false;
		String backup_id = "0";
		FsInfo fInfo = new FsInfo();
		fInfo.id=String.valueOf(folder_id);
		fInfo.isbackup=backup_id;
		fInfo.isReadOnly=is_readonly;
		BrowseToObject toObject = new BrowseToObject(getWebStorageConfig(),fInfo);
		FolderBrowseHandler fBHandler =new FolderBrowseHandler(context, toObject.getApicfg(), "", "");
		fsinfos = fBHandler.getFolderBrowseReturn(toObject.getBrowseId(), 0, toObject
				.getSortBy()
				.getInt(), toObject.getSortDirection().getInt(), toObject
				.isPageEnable(), toObject.getPageSize(), toObject
				.getBrowsePage(), false,
				getSavePath(toObject.toString())).getFsInfos();
		return fsinfos;
	}
	
	private String getSavePath(String workId) {
		String path;
    	File cacheRootFile=ExternalStorageHandler.getBrowseCacheRoot();
    	// The cache file is workId plus ".xml", placed inside the browse cache root.
    	File cachefile = new File(cacheRootFile, workId + ".xml");    	
		path = cachefile.getAbsolutePath();   	    	
		return path;
    }
	
	private ApiConfig getWebStorageConfig() {
		ApiConfig config=ASUSWebstorage.getApiCfg("0");
		return config;
	}

	@Override
	protected Void doInBackground(UploadType... type) {
		// Only the first UploadType is read, so execute needs at least one; calling it with none
		// throws ArrayIndexOutOfBoundsException.
		switch(type[0]){
			case FROM_NOW:
				startMediaAutoUploadFromNow();
				break;
			case ALL:
				startMediaAutoUploadAll();
				break;
		}
				
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Drops the context once the work is over, so the finished task no longer holds a
		// reference to it.
		context = null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		context = null;
	}
	
}
