/*
 * Stores and reads per-user account settings rows through AccSettingAdapter. Each save or update
 * method clears filefilter when offlineRootStr is blank and returns early on a missing id. In a
 * security app it also replaces acc.userid with its encryptByAES form under the cloud key, so the
 * lookup and the write use the stored key, and puts the plain id back afterwards. It then checks
 * for a row with getSetting and either updates some columns or, in all but updateUploadHomeid,
 * inserts the basic fields. getSetting and deleteSetting transform the id the same way. Every
 * method opens its own adapter and closes it before returning.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

public class AccSettingHelper {

    public static final String TAG = "AccSettingHelper";

    /**
     * Upserts the whole settings object. It returns the adapter's update or insert result, or -1
     * when acc or its user id is null or empty; in that case no adapter is opened.
     */
    public static long saveSetting(Context context, AccSetting acc) {
        // This runs before the null check, so a null acc falls through to the return below. It
        // changes the caller's object, so a blank offline root such as "  " leaves filefilter as
        // the empty string both in the database and in acc.
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        long result = -1;
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return result;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        // The plain id is kept so acc.userid can be restored after it has been replaced by the
        // encrypted form used as the row key.
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            // Only the row count is used: an existing row is updated, otherwise a new row is
            // inserted.
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                result = adapter.updateSetting(acc);
                AccessLogUtility.showInfoMessage(true, TAG, "updateSetting : " + acc.toString(), null);
            } else {
                // insertSetting takes only these thirteen basic fields, so the media auto-upload
                // and upload home values in acc are not written by this branch.
                result = adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc,
                        acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter,
                        acc.shareCollectionFolder, acc.quickUploadFolderName,
                        acc.recentUploadFolder, acc.recentUploadFolderName,
                        acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                AccessLogUtility.showInfoMessage(true, TAG, "saveSetting : " + acc.toString(), null);
            }
            // Restores the caller's plain id before the result is handed back.
            acc.userid = userId;
            return result;
        } finally {
            if (cursor != null)
                cursor.close();
            adapter.close();
        }
    }

    /**
     * Writes only browseSort and browseSortByDesc when a row exists. With no row it inserts the
     * same basic fields as saveSetting. The adapter's result is discarded.
     */
    public static void updateBrowseSort(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                adapter.updateBrowseSort(acc.userid, acc.browseSort, acc.browseSortByDesc);
                AccessLogUtility.showInfoMessage(true, TAG, "updateBrowseSort : " + acc.toString(), null);
            } else {
                adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc, acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter, acc.shareCollectionFolder, acc.quickUploadFolderName, acc.recentUploadFolder, acc.recentUploadFolderName, acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                AccessLogUtility.showInfoMessage(true, TAG, "saveBrowseSort : " + acc.toString(), null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            // Restoring in finally puts the plain id back even if the lookup or the write throws.
            acc.userid = userId;
        }
    }

    /**
     * Updates only the offline root and file filter. A missing row gets a full insert.
     */
    public static long updateOfflineSetting(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        long result = -1;
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return result;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the offline root and file filter change. Because filefilter was cleared
                // above for a blank root, saving an empty root also empties the filter.
                result = adapter.updateOfflineSetting(acc.userid, acc.offlineRootStr, acc.filefilter);
                AccessLogUtility.showInfoMessage(true, TAG, "updateOfflineSetting : " + acc.toString(), null);
            } else {
                result = adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc, acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter, acc.shareCollectionFolder, acc.quickUploadFolderName, acc.recentUploadFolder, acc.recentUploadFolderName, acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                AccessLogUtility.showInfoMessage(true, TAG, "saveOfflineSetting : " + acc.toString(), null);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            acc.userid = userId;
        }
    }

    /**
     * True when no user has a settings row yet.
     */
    public static boolean isNoAccSetting(Context context) {
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting();
            // moveToFirst is false for an empty cursor, so either a null cursor or zero rows
            // yields true.
            return cursor == null || !cursor.moveToFirst();
        } finally {
            if (cursor != null)
                cursor.close();
            adapter.close();
        }
    }

    public static void updateQuickUploadSetting(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the quick upload folder id and name are changed on an existing row.
                adapter.updateQuickUploadSetting(acc.userid, acc.quickUploadFolder, acc.quickUploadFolderName);
                AccessLogUtility.showInfoMessage(true, TAG, "updateQuickUploadSetting : " + acc.toString(), null);
            } else {
                adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc, acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter, acc.shareCollectionFolder, acc.quickUploadFolderName, acc.recentUploadFolder, acc.recentUploadFolderName, acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                AccessLogUtility.showInfoMessage(true, TAG, "saveQuickUploadSetting : " + acc.toString(), null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            acc.userid = userId;
        }
    }

    public static void updateRecentUploadSetting(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the recent upload folder id and name are changed on an existing row.
                adapter.updateRecentUploadSetting(acc.userid, acc.recentUploadFolder, acc.recentUploadFolderName);
                AccessLogUtility.showInfoMessage(true, TAG, "updateQuickUploadSetting : " + acc.toString(), null);
            } else {
                adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc, acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter, acc.shareCollectionFolder, acc.quickUploadFolderName, acc.recentUploadFolder, acc.recentUploadFolderName, acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                AccessLogUtility.showInfoMessage(true, TAG, "saveQuickUploadSetting : " + acc.toString(), null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            acc.userid = userId;
        }
    }

    /**
     * Updates the photo/video auto-upload columns and the upload home. When no row exists, the
     * basic fields are inserted first and these media values are then written to the new row.
     */
    public static void updateMediaAutoUpload(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                // Writes the photo and video flags, start and end ids, upload folders,
                // firstAutoUpload and the upload home in one update.
                adapter.updateMediaAutoUpload(acc.userid, acc.autoUploadPhoto, acc.autoUploadVideo, acc.uploadOldMedia, acc.photoStartUploadId, acc.photoEndUploadId, acc.photoUploadFolder, acc.videoStartUploadId, acc.videoEndUploadId, acc.videoUploadFolder, acc.firstAutoUpload, acc.uploadHomeid, acc.uploadHomeAccesscode);
                AccessLogUtility.showInfoMessage(true, TAG, "updateMediaAutoUpload : " + acc.toString(), null);
            } else {
                // The insert carries none of the media columns, so the update right after it
                // writes them to the row just created. Without it, a new user's media settings
                // would not be saved.
                adapter.insertSetting(acc.userid, acc.browseSort, acc.browseSortByDesc, acc.quickUploadFolder, acc.offlineRootStr, acc.filefilter, acc.shareCollectionFolder, acc.quickUploadFolderName, acc.recentUploadFolder, acc.recentUploadFolderName, acc.navigate, acc.firstAutoUpload, acc.autoUploadTimeMinute);
                adapter.updateMediaAutoUpload(acc.userid, acc.autoUploadPhoto, acc.autoUploadVideo, acc.uploadOldMedia, acc.photoStartUploadId, acc.photoEndUploadId, acc.photoUploadFolder, acc.videoStartUploadId, acc.videoEndUploadId, acc.videoUploadFolder, acc.firstAutoUpload, acc.uploadHomeid, acc.uploadHomeAccesscode);
                AccessLogUtility.showInfoMessage(true, TAG, "saveMediaAutoUpload : " + acc.toString(), null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            acc.userid = userId;
        }
    }

    /**
     * Unlike the other writers, this inserts nothing when the user has no row, so the upload home
     * is saved only for users who already have settings.
     */
    public static void updateUploadHomeid(Context context, AccSetting acc) {
        if (acc != null && (acc.offlineRootStr == null || acc.offlineRootStr.trim().length() == 0))
            acc.filefilter = "";
        if (acc == null || acc.userid == null || acc.userid.length() <= 0)
            return;
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        String userId = acc.userid;
        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp)
            acc.userid = (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), acc.userid);
        Cursor cursor = null;
        try {
            cursor = adapter.getSetting(acc.userid);
            if (cursor != null && cursor.getCount() > 0) {
                adapter.updateUploadHomeid(acc.userid, acc.uploadHomeid, acc.uploadHomeAccesscode);
                AccessLogUtility.showInfoMessage(true, TAG, "updateUploadHomeid : " + acc.toString(), null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
            acc.userid = userId;
        }
    }

    /**
     * Returns the stored settings for userId, or null when no row matches. In a security app the
     * id is encrypted for the query, and the userid read from the row is decrypted back, so
     * callers see the plain id.
     */
    public static AccSetting getSetting(Context context, String userId) {
        AccSetting accSetting = null;
        AccessLogUtility.showInfoMessage(true, TAG, "getSetting", null);
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        Cursor cursor = null;
        try {
            boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
            // One EncryptUtility instance serves both the encryption of the lookup key and the
            // decryption of the stored id.
            EncryptUtility utility = new EncryptUtility();
            if (isSecurityApp)
                userId = utility.encryptByAES(SharedPreferencesUtility.getCloudKey(context), userId);
            cursor = adapter.getSetting(userId);
            if (cursor != null && cursor.moveToFirst()) {
                accSetting = new AccSetting(cursor);
                if (isSecurityApp)
                    accSetting.userid = utility.decryptByAES(SharedPreferencesUtility.getCloudKey(context), accSetting.userid);
            }
            return accSetting;
        } finally {
            if (cursor != null)
                cursor.close();
            adapter.close();
        }
    }

    /**
     * Deletes the row for userId, encrypting the id first in a security app so it matches the key
     * the save methods write. The delete result is only logged.
     */
    public static void deleteSetting(Context context, String userId) {
        AccSettingAdapter adapter = new AccSettingAdapter(context);
        adapter.open();
        boolean deleted = adapter.deleteSetting((ConfigUtility.isSecurityApp(context) == true) ? (new EncryptUtility()).encryptByAES(SharedPreferencesUtility.getCloudKey(context), userId) : userId);
        AccessLogUtility.showInfoMessage(true, TAG, "deleteSetting: " + deleted, null);
        adapter.close();
    }
}
