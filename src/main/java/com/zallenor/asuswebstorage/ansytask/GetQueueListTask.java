/*
 * Reads every download or upload queue row of account "0" from the database off the UI thread and
 * stores the list in a shared static field. It counts the finished items into a fresh array that
 * replaces the service's counter. onPostExecute then wraps that same shared list in the matching
 * adapter and passes it to onSuccess, which does nothing unless a subclass or anonymous class
 * overrides it.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueAdapter;
import com.zallenor.asuswebstorage.view.navigate.UploadQueueAdapter;

/**
 * Loads the download queue (type 100) or the upload queue (type 101) of account "0" into the
 * shared ASUSWebstorage list, counts the finished items, and hands a list adapter over it to
 * onSuccess, which the screens override to show it.
 */
public class GetQueueListTask extends BaseAsyncTask {
    public static final int TYPE_DOWNLOAD = 100;
    public static final int TYPE_UPLOAD = 101;
    private int type;

    public GetQueueListTask(Context context, int type) {
        this.context = context;
        this.type = type;
        // The progress dialog shows while the queue loads; this task does not use the listener.
        this.usedDialog = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The user and device ids in this config decide whose rows are read.
        apiConfig = ASUSWebstorage.getApiCfg("0");
        // Only slot 0, the count of finished items, is filled here.
        int[] cnt = {0, 0, 0};
        if (type == TYPE_DOWNLOAD) {
            ASUSWebstorage.downloadList = DownloadQueueHelper.getAllDownloadItems(context.getApplicationContext(),
                    apiConfig.userid, apiConfig.deviceId);
            for (DownloadItem item : ASUSWebstorage.downloadList) {
                if (item.status == DownloadModel.DownloadStatus.Success.getInt()) {
                    cnt[0]++;
                }
            }
            // A new array replaces the old counter, so slots 1 and 2 start again at 0.
            DownloadService.downloadCnt = cnt;
        } else {
            ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context.getApplicationContext(),
                    apiConfig.userid, apiConfig.deviceId);
            for (UploadItem item : ASUSWebstorage.uploadList) {
                // An upload row counts as finished when its status is 0, while a download row is
                // compared with DownloadStatus.Success.
                if (item.status == 0) {
                    cnt[0]++;
                }
            }
            AWSUploader.uploadCnt = cnt;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (type == TYPE_DOWNLOAD) {
            // The adapter is built over the shared list itself, so later changes to that list show
            // through it once the adapter is notified.
            onSuccess(new DownloadQueueAdapter(context, R.layout.s_progress_item, ASUSWebstorage.downloadList));
        } else {
            onSuccess(new UploadQueueAdapter(context, R.layout.s_progress_item, ASUSWebstorage.uploadList));
        }
    }

    /**
     * Called on the UI thread with the adapter over the loaded queue.
     */
    public void onSuccess(ArrayAdapter arrayAdapter) {
    }
}
