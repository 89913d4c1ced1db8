/*
 * Runs in the background to set up automatic camera-media upload for one account, in the mode
 * given by the UploadType passed to execute. Both modes write mode flags into the account
 * settings, look up or create the camera-upload folder under the sync folder, save that folder id
 * to the settings and to the queue helper, and start the upload alarm with 60. FROM_NOW only
 * records the newest matching image id as the point from which uploading starts. ALL can browse
 * the server folder, compare each camera-like device image with its files, and hand each image to
 * one of two insert helpers by whether it matched. The Context is released when the task finishes
 * or is cancelled.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.GetSystemFolderModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * The task takes UploadType values, reports no progress and returns no result; doInBackground
 * reads only the first argument, so execute needs at least one.
 */
public class MediaAutoUploadUtil extends AsyncTask<MediaAutoUploadUtil.UploadType, Void, Void> {

    private static final String TAG = MediaAutoUploadUtil.class.getSimpleName();

    /**
     * Read for the user, device and sync folder ids; MySyncFolderId is filled in on this object
     * when empty, so the caller's config changes too.
     */
    private ApiConfig config;
    /**
     * Changed in place and saved several times during one run, so the caller's object sees every
     * change.
     */
    private AccSetting accSetting;
    /**
     * Set to null in onPostExecute and onCancelled, releasing the Context once the task ends.
     */
    private Context context;

    public MediaAutoUploadUtil(ApiConfig config, AccSetting accSetting, Context context) {
        this.config = config;
        this.accSetting = accSetting;
        this.context = context;
    }

    /**
     * Turns on photo and video auto-upload with value 1 and sets photoStartUploadId and
     * photoEndUploadId to the same id, taken from the largest matching image id.
     */
    private void startMediaAutoUploadFromNow() {

        AccessLogUtility.showInfoMessage(true, TAG, "start Media Auto Upload Now", null);

        // -999L is stored before updateUploadHomeid; the real folder id replaces it further down
        // only when one is found.
        accSetting.photoUploadFolder = -999L;
        accSetting.autoUploadPhoto = 1;
        accSetting.autoUploadVideo = 1;
        AccSettingHelper.updateUploadHomeid(context, accSetting);

        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Images.Media._ID};
        // Sorted ascending by _ID, so moveToLast lands on the largest id among rows that pass the
        // DATE_ADDED filter.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATE_ADDED + "<?", new String[]{String.valueOf(System.currentTimeMillis())},
                MediaStore.Images.Media._ID);

        // On a null or empty cursor both upload ids keep their previous values.
        if (cursor != null && cursor.moveToLast()) {

            accSetting.photoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            accSetting.photoStartUploadId = accSetting.photoEndUploadId;
        }

        accSetting.autoUploadTimeMinute = 60;
        // Saved before the folder lookup, so the mode flags and start id are stored even when no
        // folder is found.
        AccSettingHelper.saveSetting(context, accSetting);

        // Fetched once and cached on config; if it is still empty, the upload folder stays
        // unresolved for this run.
        if (StringUtility.isEmpty(config.MySyncFolderId)) {

            config.MySyncFolderId = GetSystemFolderModel.getMySyncFolderId(context, config);
        }

        // -99999999 means no upload folder is available
        long photoUploadFolder = -99999999;
        if (!StringUtility.isEmpty(config.MySyncFolderId)) {

            // The sync folder is the parent and the localized camera-upload name is the child;
            // Long.parseLong throws if MySyncFolderId is not numeric.
            photoUploadFolder = GetSystemFolderModel.createSystemFolder(context, config,
                    Long.parseLong(config.MySyncFolderId),
                    context.getString(R.string.brireria_cameraupload_dirname),
                    "system.folder");
        }

        // Only a resolved id is written to the settings and passed to the queue helper for this
        // user and device.
        if (photoUploadFolder != -99999999 && accSetting != null) {

            accSetting.photoUploadFolder = photoUploadFolder;
            AccSettingHelper.saveSetting(context, accSetting);

            AutoUploadQueueHelper.updatePhotoUploadFolder(context, config.userid, config.deviceId,
                    String.valueOf(photoUploadFolder));
        }

        // Runs whether or not a folder was found; 60 matches the autoUploadTimeMinute saved above.
        ASUSWebstorage.startUploadAlarm(60);

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Turns on photo and video auto-upload with value 2 and may compare device images with the
     * server folder. Comparison runs when no upload items exist for this user and home and the
     * stored config has a user id and info relay, or when items exist and photoStartUploadId is
     * positive.
     */
    private void startMediaAutoUploadAll() {

        AccessLogUtility.showInfoMessage(true, TAG, "start Media Auto Upload All", null);

        accSetting.photoUploadFolder = -999L;
        accSetting.autoUploadPhoto = 2;
        accSetting.autoUploadVideo = 2;
        AccSettingHelper.updateUploadHomeid(context, accSetting);

        if (StringUtility.isEmpty(config.MySyncFolderId)) {

            config.MySyncFolderId = GetSystemFolderModel.getMySyncFolderId(context, config);
        }

        // -99999999 means no upload folder is available
        long photoUploadFolder = -99999999;
        List<FsInfo> severFiles;
        Cursor devicesFiles;
        // A count of zero or less takes the first-scan branch; otherwise a rescan happens only
        // while photoStartUploadId is positive.
        int count = AutoUploadHelper.getUploadItemCount(context, config.userid, accSetting.uploadHomeid);
        if (count <= 0) {

            // Without this stored config, or without its user id or info relay, nothing is
            // compared and the folder is resolved further down.
            ApiConfig camUploadConfig = AwsConfigHelper.getConfig(config.userid, config.deviceId);
            if (camUploadConfig != null && camUploadConfig.userid != null && camUploadConfig.getInfoRelay() != null) {

                // folder is blank only when the sync folder id is unknown, and the else branch below
                // is then taken.
                String folder = StringUtility.isEmpty(config.MySyncFolderId) ? "" : String.valueOf(
                        GetSystemFolderModel.createSystemFolder(context, config,
                                Long.parseLong(config.MySyncFolderId),
                                context.getString(R.string.brireria_cameraupload_dirname),
                                "system.folder"));
                devicesFiles = getDevicesAllMedias();
                if (folder != null && folder.trim().length() > 0) {
                    photoUploadFolder = Long.parseLong(folder);
                    severFiles = getMediaUploadFolder(photoUploadFolder);
                    startCompareMedias(severFiles, devicesFiles);
                } else {
                    // photoEndUploadId becomes the first row's id, the lowest one because the
                    // cursor is sorted by _ID.
                    if (devicesFiles != null && devicesFiles.moveToFirst()) {
                        accSetting.photoEndUploadId =
                                devicesFiles.getInt(devicesFiles.getColumnIndexOrThrow(
                                        MediaStore.Images.Media._ID));
                    }
                }
                if (devicesFiles != null) {
                    devicesFiles.close();
                }
            }
        } else if (accSetting.photoStartUploadId > 0) {

            // Cleared so that later runs with queued items skip this rescan.
            accSetting.photoStartUploadId = 0;

            String folder = StringUtility.isEmpty(config.MySyncFolderId) ? "" : String.valueOf(
                    GetSystemFolderModel.createSystemFolder(context, config,
                            Long.parseLong(config.MySyncFolderId),
                            context.getString(R.string.brireria_cameraupload_dirname),
                            "system.folder"));
            devicesFiles = getDevicesAllMedias();
            if (folder != null && folder.trim().length() > 0) {
                photoUploadFolder = Long.parseLong(folder);
                severFiles = getMediaUploadFolder(photoUploadFolder);
                startCompareMedias(severFiles, devicesFiles);
            }
            if (devicesFiles != null) {
                devicesFiles.close();
            }
        }

        accSetting.autoUploadTimeMinute = 60;
        AccSettingHelper.saveSetting(context, accSetting);

        // Fallback when no branch above resolved the folder: create it now, in the same way as
        // FROM_NOW.
        if (photoUploadFolder == -99999999 && !StringUtility.isEmpty(config.MySyncFolderId)) {

            photoUploadFolder = GetSystemFolderModel.createSystemFolder(context, config,
                    Long.parseLong(config.MySyncFolderId),
                    context.getString(R.string.brireria_cameraupload_dirname),
                    "system.folder");
        }

        if (photoUploadFolder != -99999999 && accSetting != null) {

            accSetting.photoUploadFolder = photoUploadFolder;
            AccSettingHelper.saveSetting(context, accSetting);

            AutoUploadQueueHelper.updatePhotoUploadFolder(context, config.userid, config.deviceId,
                    String.valueOf(photoUploadFolder));
        }

        ASUSWebstorage.startUploadAlarm(60);
    }

    /**
     * Feeds each device image to an insert helper and advances photoEndUploadId. An image matches
     * when some server file has its size and either the same positive write time as its DATE_ADDED
     * or the same display name. Example: device size 2048, date 1500, name a.jpg; a server file of
     * 2048 bytes with write time 1500 matches, one of 2048 bytes with time 0 named a.jpg matches,
     * and one of 4096 bytes does not.
     */
    private void startCompareMedias(List<FsInfo> severFiles, Cursor devicesFiles) {

        // Starts from the stored end id, so it is kept when no row gives a positive id.
        long uploadMaxId = accSetting.photoEndUploadId;

        if (severFiles != null && severFiles.size() > 0) {

            if (devicesFiles != null && devicesFiles.moveToFirst()) {

                boolean isAutoUpload;

                do {

                    long mediaSize = devicesFiles.getLong(
                            devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    long mediaDate = devicesFiles.getLong(
                            devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                    String mediaName = devicesFiles.getString(
                            devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    AccessLogUtility.showInfoMessage(true, TAG, "device File:"
                            + mediaSize + "<->" + mediaDate, null);

                    isAutoUpload = false;
                    for (FsInfo fsInfo : severFiles) {

                        AccessLogUtility.showInfoMessage(true, TAG, "sever File:"
                                + fsInfo.fsize + "<->" + fsInfo.attribute.getLastwritetime(), null);

                        // a server file that cannot be parsed ends the search for this media
                        try {
                            // A null or non-numeric write time throws here; the generic catch also
                            // covers a null attribute or display name, and either way isAutoUpload
                            // stays false and the image goes to insertUploadFile.
                            long fileDate = Long.parseLong(fsInfo.attribute.getLastwritetime());
                            if ((fsInfo.fsize == mediaSize && fileDate > 0 && fileDate == mediaDate)
                                    || (fsInfo.fsize == mediaSize && fsInfo.display.equals(mediaName))) {

                                isAutoUpload = true;
                                break;
                            }

                        } catch (NumberFormatException e) {

                            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
                            break;
                        } catch (Exception e) {

                            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
                            break;
                        }
                    }

                    String mediaPath = devicesFiles.getString(devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    int mediaId = devicesFiles.getInt(devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    // Follows the current row's id, keeping the previous value when that id is not
                    // positive; the same value builds the item's content URI.
                    uploadMaxId = mediaId > 0 ? mediaId : uploadMaxId;
                    if (isAutoUpload) {

                        insertAutoUploadFile(mediaPath, uploadMaxId);
                    } else {

                        insertUploadFile(mediaPath, uploadMaxId);
                    }

                    // Rows come in ascending _ID order, so this ends at the largest id scanned.
                    accSetting.photoEndUploadId = uploadMaxId;
                } while (devicesFiles.moveToNext());
            }
        } else {

            // With no server files, only the first, lowest id is recorded and nothing is enqueued
            // here; a missing cursor records nothing.
            if (devicesFiles != null && devicesFiles.moveToFirst()) {

                uploadMaxId = devicesFiles.getInt(
                        devicesFiles.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                accSetting.photoEndUploadId = uploadMaxId;
            }
        }

        // Written to the database only when the id is positive.
        if (uploadMaxId > 0) {

            AccSettingHelper.updateMediaAutoUpload(context, accSetting);
        }
    }

    /**
     * Builds an upload item for one image and stores it through AutoUploadQueueHelper; a failed
     * insert is logged and swallowed so the comparison loop goes on.
     */
    private void insertUploadFile(String mediaPath, long uploadMaxId) {

        File file = new File(mediaPath);
        UploadItem uploadItem = new UploadItem();
        // The stored path is the Base64 text of the image's content URI built from its id, not the
        // file path.
        uploadItem.path = Base64.encodeToString(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uploadMaxId)
                .toString().getBytes());
        uploadItem.uploadFileName = Base64.encodeToString(file.getName().getBytes());
        // File.length gives 0 when the file is missing; home and folder come from accSetting at
        // call time.
        uploadItem.size = file.length();
        uploadItem.uptype = 6;
        uploadItem.userid = config.userid;
        uploadItem.homeid = accSetting.uploadHomeid;
        uploadItem.uploadFolder = accSetting.photoUploadFolder;
        uploadItem.delAfterUpload = 0;
        uploadItem.isAutoUpload = 1;
        try {

            AutoUploadQueueHelper.insertUploadItem(context.getApplicationContext(), uploadItem);
        } catch (Exception e) {

            AccessLogUtility.showErrorMessage(true, TAG, "Insert UploadItem fail:" + e.getMessage(), e);
        }
    }

    /**
     * Builds the same item as insertUploadFile but stores it through AutoUploadHelper, which
     * handles the images that matched a server file.
     */
    private void insertAutoUploadFile(String mediaPath, long uploadMaxId) {

        File file = new File(mediaPath);
        UploadItem uploadItem = new UploadItem();
        uploadItem.path = Base64.encodeToString(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uploadMaxId)
                .toString().getBytes());
        uploadItem.uploadFileName = Base64.encodeToString(file.getName().getBytes());
        uploadItem.size = file.length();
        uploadItem.uptype = 6;
        uploadItem.userid = config.userid;
        uploadItem.homeid = accSetting.uploadHomeid;
        uploadItem.uploadFolder = accSetting.photoUploadFolder;
        uploadItem.delAfterUpload = 0;
        uploadItem.isAutoUpload = 1;
        try {

            AutoUploadHelper.insertUploadItem(context.getApplicationContext(), uploadItem);
        } catch (Exception e) {

            AccessLogUtility.showErrorMessage(true, TAG, "Insert UploadItem fail:" + e.getMessage(), e);
        }
    }

    /**
     * Returns external images whose lowercased path contains /dcim/, /camera/, /photo/ or
     * /pictures/, in ascending _ID order, with the five columns that startCompareMedias reads; the
     * caller closes it and must allow for null. A path such as
     * /storage/emulated/0/DCIM/Camera/a.jpg matches the first two patterns.
     */
    private Cursor getDevicesAllMedias() {

        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME};
        return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "lower(" + MediaStore.Images.Media.DATA + ") LIKE ? " +
                        "OR lower(" + MediaStore.Images.Media.DATA + ") LIKE ? " +
                        "OR lower(" + MediaStore.Images.Media.DATA + ") LIKE ? " +
                        "OR lower(" + MediaStore.Images.Media.DATA + ") LIKE ? "
                , new String[]{"%/dcim/%", "%/camera/%", "%/photo/%", "%/pictures/%"}, MediaStore.Images.Media._ID);
    }

    /**
     * Lists the server folder's children through a folder browse, using the API config from
     * getApiCfg("0") instead of the task's config, and caches the response at the path from
     * getSavePath.
     */
    private List<FsInfo> getMediaUploadFolder(long id) {

        FsInfo fsInfo = new FsInfo();
        fsInfo.id = String.valueOf(id);
        fsInfo.isbackup = "0";
        fsInfo.isReadOnly = false;
        BrowseFolderModel browseFolderModel = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"), fsInfo);
        FolderBrowseHandler folderBrowseHandler = new FolderBrowseHandler(context, browseFolderModel.getApiConfig());

        String savePath = getSavePath(browseFolderModel.toString());

        return folderBrowseHandler.getBrowseFolderFunction(browseFolderModel, false, savePath).getFsInfos();
    }

    /**
     * Gives null when isSecurityApp is true; otherwise a file named after the model's text plus
     * .xml under the internal folderBrowseCache directory.
     */
    private String getSavePath(String fileName) {

        String path = null;
        if (!ConfigUtility.isSecurityApp(context)) {

            path = new File(StorageUtility.getInternalFilesFile(
                    context, "folderBrowseCache"), fileName + ".xml").getAbsolutePath();
        }

        return path;
    }

    @Override
    protected Void doInBackground(UploadType... params) {

        // A null first argument throws NullPointerException in this switch.
        switch (params[0]) {

            case ALL:
                startMediaAutoUploadAll();
                break;
            case FROM_NOW:
                startMediaAutoUploadFromNow();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        context = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        context = null;
    }

    /**
     * ALL compares existing device images with the server folder; FROM_NOW only marks the newest
     * matching image as the start point.
     */
    public enum UploadType {
        ALL, FROM_NOW
    }
}
