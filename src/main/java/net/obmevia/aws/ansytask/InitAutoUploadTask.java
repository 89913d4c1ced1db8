/*
 * Records where automatic photo upload begins and ends, and can optionally queue older camera
 * photos for upload. It queries MediaStore images in ascending _ID order and stores the highest id
 * as photoEndUploadId. When autoUploadOldData is set, it walks every row and inserts qualifying
 * files into the upload queue. The settings are saved at the end whether or not old data was
 * processed.
 */
package net.obmevia.aws.ansytask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class InitAutoUploadTask extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	public String homeid;
	public String userid;
	public boolean autoUploadOldData = false;
	public Context ctx;  
	public InitAutoUploadTask(Context ctx, boolean autoUploadOldData) {  
        this.task = this;  
		this.autoUploadOldData = autoUploadOldData;
		this.ctx = ctx;
    }	
	@Override
	protected Integer doInBackground(Void... arg0) {
		try {
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			userid = apicfg.userid;
			homeid = apicfg.deviceId;
			AccSetting accSetting = ASUSWebstorage.getAccSetting(userid);
			
			ContentResolver cr = ctx.getContentResolver();
			String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID,  };
			String selection = MediaStore.Images.Media.DATE_ADDED + "<?";
			// The rows are sorted by _ID ascending, so moveToLast lands on the highest image id.
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] {""+System.currentTimeMillis()}, MediaStore.Images.Media._ID);
			if(cursor!=null && cursor.moveToLast()) {
				accSetting.photoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			}
			
			if(autoUploadOldData) {
				publishProgress(0); 
				accSetting.photoStartUploadId =0;
				long image_lib_id =-1;
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						int image_id =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
						if (ASUSWebstorage.DEBUG)
						Log.d("Image_lib_id", String.valueOf(image_id));
						image_lib_id = image_id;
						File uFile = new File(path);
						path = uFile.getAbsolutePath();
						// Images newer than the recorded end id are skipped, so that only images
						// present at this snapshot are queued.
						if(image_id>accSetting.photoEndUploadId) {
							continue;
						}
						if(new File(uFile.getParent(), ".nomedia").exists())
						{
							continue;
						}
	
						// Paths are matched in lower case. A path is rejected if it contains any
						// excluded fragment, and kept only if it contains /dcim/, /camera/ or
						// /photo/. For example, /storage/emulated/0/DCIM/Camera/a.jpg is kept,
						// while .../Pictures/Screenshots/b.png is dropped because it contains
						// "screen".
						if (path.toLowerCase().indexOf("/catch/") > -1)
							continue;
						if (path.toLowerCase().indexOf(
								ExternalStorageHandler.getSdRoot() + "/android/data/") > -1)
							continue;
	
						if (path.toLowerCase().indexOf("temp") > -1)//temporary file
							continue; 
						if (path.toLowerCase().indexOf("thumbnails") > -1)
							continue;
						if (path.toLowerCase().indexOf("download") > -1)
							continue;
						if (path.toLowerCase().indexOf("screen") > -1)//screenshot file
							continue;
						
						if(!(path.toLowerCase().indexOf("/dcim/") > -1 || path.toLowerCase().indexOf("/camera/")>-1 || path.toLowerCase().indexOf("/photo/")>-1)) 
							continue;
	
						// Only existing, non-empty, non-hidden regular files are queued. They go
						// in as type 3, into the configured photo folder, and are not deleted
						// after upload.
						if (uFile.exists() && uFile.length() > 0 && uFile.isFile() && !uFile.isHidden()) {
							 
							UploadItem ui = new UploadItem();
							ui.path = uFile.getAbsolutePath();
							ui.uploadFileName = uFile.getName();
							ui.size = uFile.length();
							ui.uptype = 3;
							ui.userid = userid;
							ui.homeid = homeid;
							ui.uploadFolder= accSetting.photoUploadFolder;
							ui.delAfterUpload = 0;
							UploadQueueHelper.insertUploadItem(ctx.getApplicationContext(), ui);
						}
					} while (cursor.moveToNext());
				}
				// image_lib_id holds the last id visited in the loop. -1 means no row was visited,
				// and then a second query sorted by _id descending tries to fetch the newest id.
				if (accSetting.uploadOldMedia == 1) {
					accSetting.photoStartUploadId = 0;
				}else if(image_lib_id>0 &&image_lib_id>accSetting.photoEndUploadId){
					accSetting.photoEndUploadId=image_lib_id;
				}else if(image_lib_id<0){
					cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] {""+System.currentTimeMillis()}, "_id DESC limit 0,1 ");
					if(cursor !=null && cursor.moveToNext()) {
						accSetting.photoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					}
				}
				
				publishProgress(100);  
			}
			
			AccSettingHelper.updateMediaAutoUpload(ctx.getApplicationContext(), accSetting);
		}catch (Exception e) {
			
		}
		// The result is always 1, even when a query or insert throws inside the catch.
		return 1;
	}
	
}
