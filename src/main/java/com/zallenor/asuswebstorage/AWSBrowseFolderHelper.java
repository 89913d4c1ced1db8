/*
 * Runs folder browse requests as background tasks and relays their results to a caller-supplied
 * listener, through one shared instance. Each browseFolder call stores the new listener, cancels
 * the previous task of the same kind if it is not yet cancelled, and starts a fresh task. That
 * task's callbacks update isRunning and forward to the stored listener. Two task kinds are kept
 * apart, BrowseToTask with BrowseReturnListener and BrowseFolderAsyncTask with
 * BrowseFolderReturnListener, but they share isRunning, and cancelTask stops either one only while
 * that flag is set.
 */
package com.zallenor.asuswebstorage;

import android.content.Context;

import com.zallenor.asuswebstorage.ansytask.BrowseFolderAsyncTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.List;

public class AWSBrowseFolderHelper {
    /**
     * Becomes true after a progress value of 0 and false after any other progress value or any end
     * callback; both task kinds write it.
     */
    public boolean isRunning = false;
    /**
     * The anonymous tasks read this field when each callback runs, so they reach the listener
     * stored by the latest call, not the one passed with their own call.
     */
    private BrowseReturnListener browseReturnListener = null;
    public BrowseToTask browseTask;
    private BrowseFolderReturnListener browseFolderReturnListener = null;
    public BrowseFolderAsyncTask browseFolderAsyncTask;
    private static AWSBrowseFolderHelper instance;

    private AWSBrowseFolderHelper() {

    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized AWSBrowseFolderHelper getInstance() {
        if (instance == null) {
            instance = new AWSBrowseFolderHelper();
        }
        return instance;
    }

    public void browseFolder(Context context, BrowseToObject dto, List<FsInfo> browseList, BrowseReturnListener listener) {
        this.browseReturnListener = listener;
        // Keeps at most one BrowseToTask going: the previous one is cancelled with interruption
        // before its replacement starts.
        if (browseTask != null && !browseTask.isCancelled()) {
            browseTask.cancel(true);
        }
        browseTask = new BrowseToTask(context, dto, browseList) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Example: progress 0 sets isRunning to true, and a later progress of 1 sets it
                // back to false; every value is forwarded unchanged.
                if (values[0] == 0) {
                    AWSBrowseFolderHelper.this.isRunning = true;
                } else {
                    AWSBrowseFolderHelper.this.isRunning = false;
                }
                AWSBrowseFolderHelper.this.browseReturnListener.onProgress(values);
            }

            @Override
            protected void onSuccessRtn(BrowseVo bv) {
                // The task's own success handling runs first; then the flag is cleared and the
                // listener is told.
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

            // Does not call the superclass method, unlike the success and failure callbacks.
            @Override
            protected void onFailAuth() {
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onFailAuth();
            }

            @Override
            protected void onConnectFail() {
                // Cancels itself before clearing the flag and reporting the connection failure.
                this.cancel(true);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseReturnListener.onConnectFail();
            }
        };
        // 呼叫用自訂task就好


        browseTask.execute(null, (Void[]) null);
    }
    /**
     * Same flow as the three-argument form, plus the force-new-entry flag passed to the task.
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
     * Same flow again, also handing the sort key and sort value to the task unchanged.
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
     * The BrowseFolderModel form of browseFolder: runs a BrowseFolderAsyncTask and reports to a
     * BrowseFolderReturnListener, with the same one-task-at-a-time rule.
     */
    public void browseFolder(Context context, BrowseFolderModel model, List<FsInfo> browseList, BrowseFolderReturnListener listener) {
        browseFolder(context, model, browseList, false, listener);
    }

    /**
     * Same cancel-and-replace rule, applied to the separate BrowseFolderAsyncTask field;
     * browseCacheFirst is handed to the task unchanged.
     */
    public void browseFolder(Context context, BrowseFolderModel model, List<FsInfo> browseList, boolean browseCacheFirst, BrowseFolderReturnListener listener) {
        this.browseFolderReturnListener = listener;
        if (browseFolderAsyncTask != null && !browseFolderAsyncTask.isCancelled()) {
            browseFolderAsyncTask.cancel(true);
        }
        browseFolderAsyncTask = new BrowseFolderAsyncTask(context, model, browseList, browseCacheFirst) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                AWSBrowseFolderHelper.this.isRunning = values[0] == 0;
                AWSBrowseFolderHelper.this.browseFolderReturnListener.onProgress(values);
            }

            @Override
            protected void onSuccessBrowseFunction(BrowseFolderModel result) {
                // Clears the flag and reports without calling the superclass success method, while
                // the failure path below does call its superclass.
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseFolderReturnListener.onSuccess(result);
            }

            @Override
            protected void onFailedBrowseFunction(BrowseFolderModel result, String errorMsg) {
                super.onFailedBrowseFunction(result, errorMsg);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseFolderReturnListener.onFail(result, errorMsg);
            }

            @Override
            protected void onFailAuth() {
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseFolderReturnListener.onFailAuth();
            }

            @Override
            protected void onConnectFail() {
                this.cancel(true);
                AWSBrowseFolderHelper.this.isRunning = false;
                AWSBrowseFolderHelper.this.browseFolderReturnListener.onConnectFail();
            }
        };
        browseFolderAsyncTask.execute(null, (Void[]) null);
    }

    public void cancelTask() {
        // Snapshots the flag first, because the first branch clears isRunning and would otherwise
        // keep the second task from being cancelled.
        boolean running = isRunning;
        // Tasks are cancelled only while isRunning is true, so a task that has not yet reported
        // progress 0 keeps running.
        if (browseTask != null && !browseTask.isCancelled() && running) {
            browseTask.cancel(true);
            isRunning = false;
        }
        if (browseFolderAsyncTask != null && !browseFolderAsyncTask.isCancelled() && running) {
            browseFolderAsyncTask.cancel(true);
            isRunning = false;
        }
    }

    /**
     * Callbacks for the BrowseToTask forms; each is called on the listener stored by the most
     * recent browseFolder call of that kind.
     */
    public interface BrowseReturnListener {
        void onSuccess(BrowseVo bv);

        void onFail(BrowseVo bv);

        void onFailAuth();

        void onProgress(Integer... values);

        void onConnectFail();
    }

    /**
     * The BrowseReturnListener callbacks for a BrowseFolderModel browse; onFail also carries the
     * error text.
     */
    public interface BrowseFolderReturnListener {
        void onSuccess(BrowseFolderModel model);

        void onFail(BrowseFolderModel model, String errorMessage);

        void onFailAuth();

        void onProgress(Integer... values);

        void onConnectFail();
    }
}
