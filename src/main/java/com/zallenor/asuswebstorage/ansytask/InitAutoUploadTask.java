/*
 * Records the newest MediaStore image id in the account's upload settings and, when asked, queues
 * the photos that already exist for upload. It reads the user and home ids from the slot "0" api
 * config, loads that user's AccSetting and queries external images sorted by _ID. The last row's
 * id becomes photoEndUploadId. When autoUploadOldData is set, each row that passes the path and
 * file filters becomes an uptype 3 UploadItem in the upload queue.
 * AccSettingHelper.updateMediaAutoUpload then saves the settings; an exception thrown before that
 * call skips the save, and status ends at 1 in every case.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;

public class InitAutoUploadTask extends BaseAsyncTask {

	public static final String TAG = GoShareCollectionTask.class.getSimpleName();
	
	private boolean autoUploadOldData = false;
	private String userid;
	private String homeid;
	
	public InitAutoUploadTask(Context context, boolean autoUploadOldData) {
		this.context = context;
		this.autoUploadOldData = autoUploadOldData;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try {
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			userid = apicfg.userid;
			homeid = apicfg.deviceId;
			AccSetting acc = ASUSWebstorage.getAccSetting(userid);
			ContentResolver contentResolver = context.getContentResolver();
			String[] projection = {
				Media.DATA, Media._ID
			};
			// Sorting by _ID ascending makes the cursor's last row the highest image id.
			Cursor imageCursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection,
				Media.DATE_ADDED + "<?",
                new String[] {"" + System.currentTimeMillis()},
                Media._ID
            );
			if(imageCursor!=null){
				// For ids 5, 9 and 12, moveToLast gives 12. With a null or empty cursor,
				// photoEndUploadId keeps the value that was loaded.
				if(imageCursor.moveToLast()){
		        	acc.photoEndUploadId = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(Media._ID));
		        }
			}
			
			if(this.autoUploadOldData){
				acc.photoStartUploadId = 0;
				// id stays -1 when the cursor is null or has no rows, and that -1 selects the
				// re-query branch further down.
				long id= -1;
				if(imageCursor!=null){
					if (imageCursor.moveToFirst()) {
				        do {
				        	String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Media.DATA));
				            // id is set before the filter runs, so rejected rows also update it;
				            // after the loop it holds the id of the last row visited.
				            id = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(Media._ID));
				            if(ASUSWebstorage.DEBUG)
				            	Log.d("Image_lib_id", String.valueOf(id));
				            // only queue existing, non-empty camera/photo files outside cache, temp and download folders
				            boolean canUpload = false;
				            File f = new File(path);
				            String ps = f.getAbsolutePath();
				            // Example: ".../DCIM/Camera/a.jpg" lower-cases to a path that contains
				            // "/dcim/" and none of the excluded words, so it passes if the file is
				            // a non-empty, visible regular file. ".../DCIM/Screenshots/b.png"
				            // fails because it contains "screen". The id bound uses the end id
				            // captured above.
				            if( id <= acc.photoEndUploadId &&
				            	!(new File(f.getParent(), ".nomedia").exists()) && 
				            	ps.toLowerCase().indexOf("/catch/") == -1 && 
				            	ps.toLowerCase().indexOf(ExternalStorageHandler.getSdRoot()+"/android/data/") == -1 && 
				            	ps.toLowerCase().indexOf("temp") == -1 && 
				            	ps.toLowerCase().indexOf("thumbnails") == -1 && 
				            	ps.toLowerCase().indexOf("download") == -1 && 
				            	ps.toLowerCase().indexOf("screen") == -1 && 
				            	(ps.toLowerCase().indexOf("/dcim/") > -1 || ps.toLowerCase().indexOf("/camera/") > -1 || ps.toLowerCase().indexOf("/photo/") > -1) && 
				            	f.exists() && 
				            	f.length() >= 1 && 
				            	f.isFile() && 
				            	!f.isHidden() )
				            	canUpload = true;
				            // Inside a do-while, continue jumps to the moveToNext condition, so
				            // rejected rows still move the cursor forward.
				            if(!canUpload)
				            	continue;
				        	UploadItem item = new UploadItem();
				            item.path = f.getAbsolutePath();
				        	item.uploadFileName = f.getName();
				        	item.size = f.length();
				        	// uptype 3 and delAfterUpload 0 are set the same way for every photo
				        	// queued here.
				        	item.uptype = 3;
				        	item.userid = userid;
				        	item.homeid = homeid;
				        	item.uploadFolder = acc.photoUploadFolder;
				        	item.delAfterUpload = 0;
				        	UploadQueueHelper.insertUploadItem(context, item);
				        	
				        	
				        	
				        } while (imageCursor.moveToNext());
				    }
				}
				// If old media is not to be uploaded, the end id is raised to the last visited id
				// when that id is larger. If no row was seen (id -1), the end id is taken from a
				// new query.
				if (acc.uploadOldMedia == 1) {
					acc.photoStartUploadId = 0;
				} else {
					if(id > 0 && id > acc.photoEndUploadId) {
						acc.photoEndUploadId = id;
					} else if(id<0){
						// The sort string ends in "limit 0,1", so the provider returns at most one
						// row, the highest id. moveToNext on a new cursor moves to that first row.
						Cursor imageCursor1 = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
							projection,
			                Media.DATE_ADDED + "<?",
			                new String[] {"" + System.currentTimeMillis()},
			                Media._ID + " DESC limit 0,1 "
			            );		
						if(imageCursor1!=null){
							if(imageCursor1.moveToNext()){
								acc.photoEndUploadId = imageCursor1.getInt(imageCursor1.getColumnIndexOrThrow(Media._ID));
							}
						}
					}
				}
			}
			// This call runs whether or not autoUploadOldData is set, so the end id is saved
			// whenever nothing threw earlier.
			AccSettingHelper.updateMediaAutoUpload(context, acc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		status = 1;
        return null;
    }

}
