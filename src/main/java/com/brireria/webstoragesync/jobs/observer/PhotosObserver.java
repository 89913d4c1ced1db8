/*
 * Watches for media content changes and, on each notification, hands photo auto-upload off to
 * ASUSWebstorage.photoAutoUpload with the user and home ids given to the constructor. The
 * constructor reads the newest image row from MediaStore only to log whether one exists.
 * doUploadFileAction filters a Media candidate against the account's AccSetting, a ten-minute age
 * window, the file's state and path patterns, then queues matches through addTask. addTask inserts
 * an UploadItem, records the path in lastMediaFile, persists the media id as photoEndUploadId and
 * asks the bound service to start uploading. lastMediaFile is shared state between those two
 * methods, used to skip queuing the same path twice in a row.
 */
package com.brireria.webstoragesync.jobs.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

public class PhotosObserver extends ContentObserver
{
    private static final String TAG = "PhotosObserver";
    /**
     * Path of the last file queued by addTask, or the repeat path seen in doUploadFileAction; it
     * is compared case-insensitively so the same path is not queued twice in a row, and it is null
     * until the first assignment.
     */
    private String lastMediaFile = null;
    /**
     * Remote folder id placed in every UploadItem built by addTask; it stays -1 until the
     * constructor stores cfId.
     */
    private long cloudFolderId = -1;
    private Context context = null;
    /**
     * Age window in milliseconds: 10 * 60 * 1000 = 600000, i.e. ten minutes; a file last modified
     * longer ago than this fails the upload filter.
     */
    private final int observerTime = 10 * 60 * 1000;	//發現新檔案的時間限制

    public String userid, homeid;
    public PhotosObserver(Context context, long cfId, String userid, String homeid)
    {
        // No Handler is passed, so onChange is not posted to any particular looper.
        super(null);

        this.context = context;
        // The newest image row is read here only so its presence can be logged below; the result
        // is not kept.
        Media _media = readFromMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        cloudFolderId = cfId;

        this.userid = userid;
        this.homeid = homeid;
        if (_media != null) {
            Log.e(TAG, "media not null...");
        } else
            Log.e(TAG, "media null!!!");

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Every notification, whatever selfChange is, goes straight to photoAutoUpload with the
        // ids captured at construction.
        ASUSWebstorage.photoAutoUpload(context, userid, homeid);
    }

    private void doUploadFileAction (AccSetting a, Media media) {
        // dif is now minus the modification time in ms; a timestamp in the future makes it
        // negative and fails dif >= 0 below, and a missing file gives lastModified 0, making dif
        // far larger than observerTime.
        long dif = System.currentTimeMillis() - media.file.lastModified();
        String path = media.file.getAbsolutePath();

        Log.d(TAG, "timeDif:" + path + " " + String.valueOf(dif));

        long midiaId = media.id;
        // Busy-wait a bounded number of checks for the file to get content
        if (media.file.exists() && media.file.length() == 0) {
            // Spins up to 60000 times with no sleep, rereading the length, so the wait lasts only
            // as long as those calls take; a file still empty afterwards fails the length > 0
            // check below.
            int count = 0;
            while (count < 60000) {
                count++;
                if (media.file.length() > 0) {
                    break;
                }
            }

        }
        // Every condition must hold: auto upload set to 1, a media id different from the last
        // uploaded one, an age in [0, 600000) ms, an existing non-empty visible regular file, a
        // path other than lastMediaFile, and no .nomedia beside it. The lowercased path must also
        // avoid /catch/, the SD-root app data folder, temp, thumbnails, download and screen, and
        // contain /dcim/, /camera/ or /photo/. For example, /sdcard/DCIM/Camera/IMG_1.jpg written
        // 5 s ago passes.
        if (a.autoUploadPhoto == 1
                && midiaId != a.photoEndUploadId
                && dif >= 0
                && dif < observerTime
                && media.file.exists()
                && media.file.length() > 0
                && media.file.isFile()
                && !media.file.isHidden()
                && (lastMediaFile == null || !lastMediaFile.equalsIgnoreCase(path))
                && !new File(media.file.getParent(), ".nomedia").exists()
                && path.toLowerCase().indexOf("/catch/") == -1
                && path.toLowerCase().indexOf(ExternalStorageHandler.getSdRoot()+"/android/data/") == -1
                && path.toLowerCase().indexOf("temp") == -1
                && path.toLowerCase().indexOf("thumbnails") == -1
                && path.toLowerCase().indexOf("download") == -1
                && path.toLowerCase().indexOf("screen") == -1
                && (path.toLowerCase().indexOf("/dcim/") > -1
                || path.toLowerCase().indexOf("/camera/") > -1
                || path.toLowerCase().indexOf("/photo/") > -1)) {
            // When the file name contains its folder's name (folder Burst, file Burst_001.jpg),
            // every entry of that folder is queued, each under the same media id; otherwise only
            // this file is queued.
            if(media.file.getName().indexOf(media.file.getParentFile().getName()) > -1) {
                File SDF = new File(media.file.getParent());
                if (SDF.exists())
                    if(SDF.listFiles() != null && SDF.listFiles().length > 0) {
                        for (File fpath: SDF.listFiles()) {
                            Log.d(TAG, "addTask_01");
                            addTask(fpath.getAbsolutePath(), cloudFolderId, midiaId, a);
                        }
                    }
            }
            else {
                // 15 * 1000 = 15000 ms, a much narrower window than observerTime, so a single file
                // is queued only if it changed within the last 15 seconds.
                if(dif < 15 * 1000) {
                    Log.d(TAG, "addTask_02");
                    addTask(path, cloudFolderId, midiaId, a);
                }
            }
            Log.i(TAG, "RecentAdd: " +  path);
        } else if(a.autoUploadPhoto == 1
                && midiaId != a.photoEndUploadId
                && lastMediaFile != null
                && lastMediaFile.equalsIgnoreCase(path)
                && path.toLowerCase().indexOf("/dcim/") > -1) {
            // Repeat of the last queued DCIM path: nothing is queued, the conditions are logged
            // and lastMediaFile is set to the same path again.
            Log.d(TAG, "NO addTask_01");
            debugFunction(a, midiaId, media, path, dif);
            lastMediaFile = path;
        } else {
            Log.d(TAG, "SkipAdd: "+ path);
            debugFunction(a, midiaId, media, path, dif);
        }
    }
	
    /**
     * Queries the given uri for id, path and MIME type, newest DATE_ADDED first, and builds a
     * Media from the first row only; it returns null when the cursor is null or empty.
     */
    private Media readFromMediaStore(Context context, Uri uri)
    {
        final String[] mediaColumns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE
        };
        // Perform the query
        final Cursor cursor = context.getContentResolver().query(
                uri, mediaColumns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        Media media = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String dataFile = cursor.getString(dataColumn);
                final int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                long id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String mime = cursor.getString(mimeTypeColumn);
                media = new Media(id, new File(dataFile),  mime);
            }
            cursor.close();
        } else {
            Log.d(TAG, "readFromMediaStore, cursor==null");
        }

        return media;
    }

    @SuppressWarnings("unused")
    private Media readFromLastMediaStore(Context context, Uri uri) {
        // Perform the query
        final Cursor cursor = context.getContentResolver().query(
                uri, null, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        Media media = null;

        if (cursor != null) {
            //check first if there is a file...
            if (cursor.moveToNext()) {
                //then try to check the second...
                if (cursor.moveToNext()) {
                    final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    final String dataFile = cursor.getString(dataColumn);

                    final int mimeTypeColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                    final long id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    final String mime = cursor.getString(mimeTypeColumn);
                    media = new Media(id, new File(dataFile), mime);
                }
            }
            cursor.close();
        }else {
            Log.d(TAG, "readFromMediaStore, cursor==null");
        }

        return media;
    }

    /**
     * The user and home ids come from the ApiConfig keyed "0", with deviceId used as homeid, not
     * from this observer's userid and homeid fields.
     */
    private void addTask(String path, long cloudFolderId, long midiaId, AccSetting a) {
        Log.d(TAG, "addTask function execute");

        // fileName is used only in the log; the stored name comes from File.getName.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        Log.d(TAG, "addTask " + fileName + " / "
                + cloudFolderId);

        File file = new File(path);
        final ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        final UploadItem ui = new UploadItem();

        ui.path = file.getAbsolutePath();
        ui.uploadFileName = file.getName();
        ui.size = file.length();
        ui.uptype = 6;
        ui.userid = apicfg.userid;
        ui.homeid = apicfg.deviceId;
        ui.uploadFolder = cloudFolderId;
        ui.delAfterUpload = 0;

        Log.d("TAG", "upload task insert start");
        UploadQueueHelper.insertUploadItem(context, ui);
        // Set right after the insert, even when the service is unavailable, so doUploadFileAction
        // filters this path out next time.
        lastMediaFile = path;
        Log.d("TAG", "upload task insert end");
        //bind service
        if(ASUSWebstorage.awsInterface == null){
            ((ASUSWebstorage)context.getApplicationContext()).doBindAWSService();
        }
        if(ASUSWebstorage.awsInterface != null){
            Log.d(TAG, "start upload");
            try {
                // The id is persisted before startUpload, so a RemoteException from the start
                // still leaves it saved, and later calls with the same media id fail the
                // photoEndUploadId check.
                a.photoEndUploadId = midiaId;
                AccSettingHelper.updateMediaAutoUpload(context, a);

                ASUSWebstorage.awsInterface.startUpload(false);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
        else{
            Log.e(TAG, "awsInterface NULL");
        }


        Log.d(TAG, "addTask function execute end");
    }

    /**
     * Logs each filter condition of doUploadFileAction as true or false in the same order, so a
     * skipped file shows which test failed; the app-data test here uses the fixed
     * /sdcard/android/data/ path instead of getSdRoot.
     */
    private void debugFunction (AccSetting a,
                                long midiaId,
                                Media media,
                                String path,
                                long dif) {
        Log.d(TAG, String.valueOf(a.autoUploadPhoto == 1));
        Log.d(TAG, String.valueOf(midiaId != a.photoEndUploadId));
        Log.d(TAG, String.valueOf(dif >= 0));
        Log.d(TAG, String.valueOf(dif < observerTime));
        Log.d(TAG, String.valueOf(media.file.exists()));
        Log.d(TAG, "File length is > 0: " + String.valueOf(media.file.length() > 0));
        // The raw length is logged at info level only when it is zero or less.
        if (media.file.length() <= 0)
            Log.i(TAG, String.valueOf(media.file.length()));
        Log.d(TAG, String.valueOf(media.file.isFile()));
        Log.d(TAG, String.valueOf(!media.file.isHidden()));
        Log.d(TAG, String.valueOf((lastMediaFile == null || !lastMediaFile.equalsIgnoreCase(path))));
        Log.d(TAG, String.valueOf(!new File(media.file.getParent(), ".nomedia").exists()));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("/catch/") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("/sdcard/android/data/") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("temp") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("thumbnails") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("download") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("screen") == -1));
        Log.d(TAG, String.valueOf(path.toLowerCase().indexOf("/dcim/") > -1
                || path.toLowerCase().indexOf("/camera/") > -1
                || path.toLowerCase().indexOf("/photo/") > -1));

    }

    /**
     * Logs the three tests of the repeat branch; lastMediaFile must be non-null here, or
     * equalsIgnoreCase throws.
     */
    private void debugFunctionNoAddTask (AccSetting a,
                                         long midiaId,
                                         String path) {
        Log.d(TAG, "No addTask");
        Log.d(TAG,String.valueOf(midiaId != a.photoEndUploadId));
        Log.d(TAG,String.valueOf(lastMediaFile.equalsIgnoreCase(path)));
        Log.d(TAG,String.valueOf(path.toLowerCase().indexOf("/dcim/") > -1));
    }
}
