/*
 * Reads a whole local file into memory and posts it in one request through WebRelayAPI, using the
 * config of account "0". The server status becomes the task status, and a thrown exception becomes
 * -1. onPostExecute then turns that status into one of three listener calls.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.io.File;

import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;

import org.apache.commons.io.FileUtils;

/**
 * Uploads one local file at once through the web relay's direct upload, outside the upload
 * queue. The listener gets taskSuccess with the response, taskOtherProblem with
 * "DirectUploadHelper" plus the server status (e.g. "DirectUploadHelper245"), or taskFail when the
 * file cannot be read or sent.
 */
public class DirectUploadTask extends BaseAsyncTask {
    public static final String TAG = DirectUploadTask.class.getSimpleName();
    private static final String STATUS_PREFIX = "DirectUploadHelper";
    private UploadItem uploadItem;

    public DirectUploadTask(Context context, UploadItem uploadItem, int isGroupware) {
        this.context = context;
        // Only a starting value: doInBackground always overwrites it with either the server status
        // or -1.
        this.status = -9999;
        this.usedDialog = true;
        this.uploadItem = uploadItem;
        // The flag is written onto the caller's UploadItem object itself, not a copy.
        this.uploadItem.isGroupware = isGroupware;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            apiConfig = ASUSWebstorage.getApiCfg("0");
            File file = new File(uploadItem.path);
            DirectUploadRequest request = new DirectUploadRequest();
            // The whole file is held in memory, so the file size is bounded by the heap; a missing
            // or unreadable file throws and ends as -1.
            request.setData(FileUtils.readFileToByteArray(file));
            request.setFileName(uploadItem.uploadFileName);
            request.setParentid(String.valueOf(uploadItem.uploadFolder));
            DirectUploadResponse response = new WebRelayAPI(apiConfig.getWebRelay(),
                    "https://approxy.asuswebstorage.com/api/", apiConfig.isPrivate).directDataUpload(request, apiConfig);
            this.response = response;
            status = response.getStatus();
            // The item asks for its local copy to go once it is on the server.
            if (status == 0 && uploadItem.delAfterUpload == 1) {
                file.delete();
            }
        } catch (Exception e) {
            // Any failure, including a null config or a null response, is logged and reported as
            // -1 rather than thrown.
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            status = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread, after super has closed the dialog.
        if (status == 0) {
            listener.taskSuccess(TAG, response);
        } else if (status == -1) {
            listener.taskFail(TAG);
        } else {
            listener.taskOtherProblem(TAG, STATUS_PREFIX + status);
        }
    }
}
