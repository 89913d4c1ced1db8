package com.zallenor.asuswebstorage;

import android.content.Context;

import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.List;

/**
 * Process-wide singleton that runs at most one BrowseToTask at a time and reports its result to
 * the most recently supplied listener.
 */
public class AWSBrowseFolderHelper {
    public boolean isRunning = false;
    private BrowseReturnListener browseReturnListener = null;
    public BrowseToTask browseTask;
    private static AWSBrowseFolderHelper instance;

    private AWSBrowseFolderHelper() {

    }

    public static synchronized AWSBrowseFolderHelper getInstance() {
        if (instance == null) {
            instance = new AWSBrowseFolderHelper();
        }
        return instance;
    }

    /**
     * Replaces the listener before cancelling the old task, so late callbacks from a cancelled
     * task that still arrive go to the new listener.
     */
    public void browseFolder(Context context, BrowseToObject dto, List<FsInfo> browseList, BrowseReturnListener listener) {
        this.browseReturnListener = listener;
        if (browseTask != null && !browseTask.isCancelled()) {
            browseTask.cancel(true);
        }
        browseTask = new BrowseToTask(context, dto, browseList) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                // A first progress value of 0 marks the browse as running, and any other value
                // marks it as stopped; values must not be empty.
                if (values[0] == 0) {
                    AWSBrowseFolderHelper.this.isRunning = true;
                } else {
                    AWSBrowseFolderHelper.this.isRunning = false;
                }
                AWSBrowseFolderHelper.this.browseReturnListener.onProgress(values);
            }

            @Override
            protected void onSuccessRtn(BrowseVo bv) {
                super.onSuccessRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onSuccess(bv);
            }

            @Override
            protected void onFailRtn(BrowseVo bv) {
                super.onFailRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFail(bv);
            }

            @Override
            protected void onFailAuth() {
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFailAuth();
            }

            @Override
            protected void onConnectFail() {
                // Cancels itself first, so isCancelled() is true and the next browse does not
                // cancel it again.
                this.cancel(true);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onConnectFail();
            }
        };
        // 呼叫用自訂task就好


        browseTask.execute(null, (Void[]) null);
    }
    /**
     * Same as the basic browse, but passes whetherForceNewEntryTag on to the task.
     */
    public void browseFolder(Context context, BrowseToObject dto, List<FsInfo> browseList, boolean whetherForceNewEntryTag, BrowseReturnListener listener) {
        this.browseReturnListener = listener;
        if (browseTask != null && !browseTask.isCancelled()) {
            browseTask.cancel(true);
        }
        browseTask = new BrowseToTask(context, dto, browseList, whetherForceNewEntryTag) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values[0] == 0) {
                    AWSBrowseFolderHelper.this.isRunning = true;
                } else {
                    AWSBrowseFolderHelper.this.isRunning = false;
                }
                AWSBrowseFolderHelper.this.browseReturnListener.onProgress(values);
            }

            @Override
            protected void onSuccessRtn(BrowseVo bv) {
                super.onSuccessRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onSuccess(bv);
            }

            @Override
            protected void onFailRtn(BrowseVo bv) {
                super.onFailRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFail(bv);
            }

            @Override
            protected void onFailAuth() {
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFailAuth();
            }

            @Override
            protected void onConnectFail() {
                this.cancel(true);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onConnectFail();
            }
        };
        // 呼叫用自訂task就好


        browseTask.execute(null, (Void[]) null);
    }
    /**
     * Same as above, and also passes a sort key and sort value to the task.
     */
    public void browseFolder(Context context, BrowseToObject dto, List<FsInfo> browseList, boolean whetherForceNewEntryTag, String sortkey, String sortvalue, BrowseReturnListener listener) {
        this.browseReturnListener = listener;
        if (browseTask != null && !browseTask.isCancelled()) {
            browseTask.cancel(true);
        }
        browseTask = new BrowseToTask(context, dto, browseList, whetherForceNewEntryTag,sortkey,sortvalue) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values[0] == 0) {
                    AWSBrowseFolderHelper.this.isRunning = true;
                } else {
                    AWSBrowseFolderHelper.this.isRunning = false;
                }
                AWSBrowseFolderHelper.this.browseReturnListener.onProgress(values);
            }

            @Override
            protected void onSuccessRtn(BrowseVo bv) {
                super.onSuccessRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onSuccess(bv);
            }

            @Override
            protected void onFailRtn(BrowseVo bv) {
                super.onFailRtn(bv);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFail(bv);
            }

            @Override
            protected void onFailAuth() {
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFailAuth();
            }

            @Override
            protected void onConnectFail() {
                this.cancel(true);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onConnectFail();
            }
        };
        // 呼叫用自訂task就好


        browseTask.execute(null, (Void[]) null);
    }

    /**
     * Cancels only while progress has reported a running state; a task that has not reported
     * progress 0 yet is not cancelled.
     */
    public void cancelTask() {
        if (browseTask != null && !browseTask.isCancelled() && isRunning) {
            browseTask.cancel(true);
            isRunning = false;
        }
    }

    /**
     * Callbacks for one browse request. Exactly one of onSuccess, onFail, onFailAuth or
     * onConnectFail ends a request, and onProgress may come before it.
     */
    public interface BrowseReturnListener {
        void onSuccess(BrowseVo bv);

        void onFail(BrowseVo bv);

        void onFailAuth();

        void onProgress(Integer... values);

        void onConnectFail();
    }
}
