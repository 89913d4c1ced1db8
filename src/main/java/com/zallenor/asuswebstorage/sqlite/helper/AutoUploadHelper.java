/*
 * Queues auto-upload items and counts them through AutoUploadAdapter, encrypting the user id in a
 * security app so it matches stored rows. insertUploadItem skips an item already queued in status
 * -1 or -2 for the same user, home, path and folder. getUploadItemCount returns the table count
 * for one user and home.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

public class AutoUploadHelper {

    public static String TAG = "AutoUploadHelper";

    public static void insertUploadItem(Context context, UploadItem upload) {
        AccessLogUtility.showInfoMessage(true, TAG, "insertUploadItem", null);
        AutoUploadAdapter adapter = new AutoUploadAdapter(context);
        adapter.open();
        if (ConfigUtility.isSecurityApp(context)) {
            EncryptUtility enc = new EncryptUtility();
            // This overwrites the caller's upload.userid and does not restore it, so the object
            // keeps the encrypted id afterwards.
            upload.userid = enc.encryptByAES(SharedPreferencesUtility.getCloudKey(context), upload.userid);
        }

        // only not to insert if this item exists in table (status -1 or -2).
        boolean isExist = adapter.getUploadItemExist(upload.userid, upload.homeid, upload.path, upload.uploadFolder, -1);
        // The second query runs only when the first found no row in status -1.
        isExist = isExist || adapter.getUploadItemExist(upload.userid, upload.homeid, upload.path, upload.uploadFolder, -2);
        if (!isExist)
            adapter.insertUpload(upload.userid, upload.homeid, upload.path, upload.uploadFileName, upload.size,
                         upload.uptype, upload.uploadFolder, upload.attr, upload.delAfterUpload, upload.isGroupware, upload.isAutoUpload);

        adapter.close();
    }

    public static int getUploadItemCount(Context context, String userid, String homeid) {
        AccessLogUtility.showInfoMessage(true, TAG, "getUploadItemCount", null);
        AutoUploadAdapter adapter = new AutoUploadAdapter(context);
        adapter.open();
        int totalCnt = 0;

        boolean isSecurityApp = ConfigUtility.isSecurityApp(context);
        if (isSecurityApp) {
            EncryptUtility enc = new EncryptUtility();
            userid = enc.encryptByAES(SharedPreferencesUtility.getCloudKey(context), userid);
        }
        // The count covers every row for this user and home, whatever its status.
        totalCnt = adapter.getUploadTotalCnt(userid, homeid);
        adapter.close();
        return totalCnt;
    }
}
