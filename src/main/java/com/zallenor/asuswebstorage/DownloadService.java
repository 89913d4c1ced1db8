/*
 * Runs a bound Android service that downloads queued files one at a time on a background worker
 * thread and reports progress through notifications and in-package broadcasts. Clients add items
 * to the queue table and start, pause or restart the worker through the binder stub. The worker
 * reads the top queue item, tries it against the web relays through a DownloadModel subclass,
 * writes the outcome back to the queue and reads the next item until none is left. The worker, the
 * binder calls and the main-thread handler share the static current item and the isDownLoading
 * flag. When the worker ends, a summary notification shows done, failed and stopped counts.
 */
package com.zallenor.asuswebstorage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.brireria.webstorage.util.AnalyticsUtil;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class DownloadService extends Service {
    public static final String DOWNLOADSERVICE =
            ASUSWebstorage.servicePackageName +".DownloadService";
    /**
     * Action of the progress broadcast: the "percent" extra carries 0 to 100 while downloading,
     * 100 on success and -999 on failure, and "dlid" carries the queue index of the item.
     */
    public static final String DOWNLOADPERCENTUPDATE =
            ASUSWebstorage.servicePackageName +".DownloadPercentUpdate";

    public static final String RECENTCHANGEOFFLINEUPDATE =
            ASUSWebstorage.servicePackageName +".RecentchangeOfflineUpdate";


    /**
     * One ID shared by the in-progress notification and every cancel call; the summary and
     * per-file notifications use other IDs, so cancelling this one leaves them shown.
     */
    public static final int Download_NOTIFY_ID = 9999;

    /**
     * Shared by the worker, the binder calls and the handler; null means no item is in progress,
     * and the pause, release and failure paths each clear it.
     */
    public static DownloadItem nowDownloadItem = null;
    /**
     * The worker's loop condition: clearing it lets the worker stop at its next check instead of
     * reading another item.
     */
    public static boolean isDownLoading = false;
    public static boolean isOfflineProcessing = false;
    /**
     * Counts of done, failed and stopped items, in the order they are passed to
     * notifyFileDownload. They are reloaded from the queue table before a worker starts and when
     * the queue empties, and the worker increments them in between.
     */
    public static int downloadCnt[] = {0,0,0};

    /**
     * Passed as the first constructor argument to every DownloadModel the worker creates.
     */
    public static final String dlTmpExtentName=".awsdltmp";
    public static int downloadType = 0;

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * True only after updateApicfg has loaded a config that has a token; while it is true,
     * initApiCfg does not reload.
     */
    private boolean isUpdateApiCfg=false;
    private ApiConfig apicfg = null;
    private final DecimalFormat mPercentFormat = new DecimalFormat("0 %");
    private BroadcastReceiver mBrocastRecv;
    private IntentFilter mNetworkStateChangedFilter;

    public static final String channelId = "downloadChannel";
    private NotificationChannel nc;
    private NotificationManager nm;

    private Context ctx = this;
    private Thread mDownloadThread;
    private Intent m_broadcast_intent = null;
    private boolean toRestart=false;
    /**
     * Time of the last progress broadcast, which onReportProgress uses to throttle broadcasts.
     */
    private long preProgressTime = System.currentTimeMillis();
    private DownloadModel downloadmodel;

    private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
    private static final int MSG_DOWNLOAD_FAILED = 1;
    private static final int MSG_REPORT_PROGRESS = 2;
    private static final int MSG_REPORT_VERIFYING = 3;

    private static final String LOG_TAG = "Downloader";
    private boolean mSuppressErrorMessages;

    /**
     * Adding items only writes the queue table and does not start anything, so a client must call
     * startDownload afterwards.
     */
    private final DownloadServiceInterface.Stub mBinder = new DownloadServiceInterface.Stub() {

        @Override
        public boolean addDownloadItemList(List<DownloadItem> items) throws RemoteException {
            DownloadQueueHelper.insertDownloadItems(ctx.getApplicationContext(),items);
            return true;
        }

        @Override
        public boolean addDownloadItem(DownloadItem item) throws RemoteException {
            DownloadQueueHelper.insertDownloadItem(ctx.getApplicationContext(),item);
            return true;
        }
        @Override
        public void startDownload() throws RemoteException {
            // This guard keeps a second startDownload call from starting another worker while one
            // is running.
            if (!isDownLoading)
                startDownloadThread();
        }

        @Override
        public void pauseDownload() throws RemoteException {
            pauseDownloadThread();
        }

        @Override
        public boolean logout() throws RemoteException {
            // Clearing the config makes the next start reload it. Interrupting the worker and
            // clearing the flag end its loop before the service stops itself.
            apicfg = null;
            isUpdateApiCfg=false;
            clearNotification();
            isDownLoading = false;
            if (mDownloadThread != null) {
                mDownloadThread.interrupt();
            }
            stopSelf();
            return true;
        }

        @Override
        public void notifyfileopen(String path) throws RemoteException{
            notifyFileOpen(path);
        }

        @Override
        public void startOffline() throws RemoteException{

        }

        @Override
        public void resetService() throws RemoteException{
            // Calls onDestroy directly, which cancels the progress notification and clears
            // isDownLoading without stopping the service.
            onDestroy();
        }

        @Override
        public void clearNotification() throws RemoteException{
            nm.cancel(Download_NOTIFY_ID);
        }

        @Override
        public void restartDownload() throws RemoteException{
            // pauseDownloadThread reads the flag at its end and starts a new worker. If no item is
            // current, pause returns early and the flag stays set until startDownloadThread resets
            // it.
            toRestart=true;
            pauseDownloadThread();
        }
    };


    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCEEDED:

                    onDownloadSucceeded();
                    break;
                case MSG_DOWNLOAD_FAILED:

                    onDownloadFailed((String) msg.obj);
                    break;
                // A verifying report falls through to the progress case, and both are ignored
                // here, because progress reaches clients as broadcasts instead.
                case MSG_REPORT_VERIFYING:

                case MSG_REPORT_PROGRESS:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    /**
     * Repeats a runnable on a handler. start posts the first tick at once, and each tick posts the
     * task and reposts itself after intervalMs milliseconds. With an interval of 5000, the task
     * runs at 0, 5000 and 10000 ms, and a one-time timer runs it only at 0.
     */
    public class OfflineTimer{

        private Handler handler;
        private Runnable runMethod;
        private int intervalMs;
        private boolean enabled=false;
        private boolean oneTime=false;

        public OfflineTimer(Handler handler,Runnable method,int interval) {
            this.handler=handler;
            this.runMethod=method;
            this.intervalMs=interval;
        }

        public OfflineTimer(Handler handler,Runnable method,int interval, boolean oneTime) {
            this(handler,method,interval);
            this.oneTime=oneTime;
        }

        private Runnable timer_tick=new Runnable() {
            public void run() {
                // A tick that runs after stop, or after a one-time run has cleared the flag, does
                // nothing and does not reschedule.
                if (!enabled) return;
                // run task
                handler.post(runMethod);
                if (oneTime){
                    enabled=false;
                }else
                    handler.postDelayed(timer_tick, intervalMs);
            }
        };

        public void start(){
            if (enabled) return;

            // An interval below 1 ms is rejected, and the timer stays disabled.
            if (intervalMs<1){
                Log.e("timer start", "Invalid interval:"+intervalMs);
                return;
            }

            enabled=true;
            handler.post(timer_tick); // trigger/start on first time
        }

        public void stop(){
            if (!enabled) return;

            enabled=false;
            // Both removals are needed so that neither a pending task post nor the next tick runs.
            handler.removeCallbacks(runMethod);
            handler.removeCallbacks(timer_tick);
        }

        public boolean isEnabled(){
            return enabled;
        }
    }
    private final int offlineTimeInterval=3600;
    private OfflineTimer offlineTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is loaded first because the resume check at the end of onCreate needs its
        // userid and deviceId.
        initApiCfg();
        ctx = this;
        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (nm == null)
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //AOS 8.0 初始化通知頻道
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.O) {
            //initial notification channel
            if(ASUSWebstorage.checkSystemLanguage()|| (nm.getNotificationChannel(channelId)==null))
                ASUSWebstorage.createNotificationChannel(false, true, false, false);
        }
        // Nothing happens while a worker is active. Otherwise, items already in the queue table
        // are resumed as soon as the service is created with a config that has a non-blank userid.
        if (isDownLoading || ((mDownloadThread != null)&&(!mDownloadThread.isInterrupted()))) {
        } else {
            if (apicfg != null && apicfg.userid != null && apicfg.userid.trim().length() > 0) {
                DownloadItem dlitem = DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
                if (dlitem != null)
                    startDownloadThread();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are ignored, which covers the case where the receiver was never
            // registered.
            unregisterReceiver(mBrocastRecv);
        } catch (Exception e) {
        }
        // Cancelling the progress notification and clearing the shared flag makes a running worker
        // leave its loop at the next check.
        nm.cancel(Download_NOTIFY_ID);
        isDownLoading = false;
    }

    private void initApiCfg(){
        if (!isUpdateApiCfg) {
            // Reloads only when there is no config or it has no token.
            if (apicfg == null || apicfg.getToken() == null)
                updateApicfg();
        }
    }

    private void updateApicfg(){
        // Uses the same lookup that getDirectDownloadUri calls with an item's area id, here with
        // the key "0".
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (apicfg!=null && apicfg.getToken()!=null)
            isUpdateApiCfg=true;
        else
            isUpdateApiCfg=false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called by the worker when no item is left and by startDownloadThread when there is nothing
     * to start. It recounts the statuses from the queue table and replaces the progress
     * notification with the summary notification.
     */
    private void queueEmpty() {
        isDownLoading = false;
        nm.cancel(Download_NOTIFY_ID);
        int[] cnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
        downloadCnt = cnt;
        notifyFileDownload(downloadCnt[0], downloadCnt[1], downloadCnt[2]);

        if (mDownloadThread != null){
            // When called from the worker this interrupts its own thread. Clearing the reference
            // lets startDownloadThread's null check pass later.
            mDownloadThread.interrupt();
            mDownloadThread=null;
        }
    }

    /**
     * Shows or replaces the in-progress notification under the fixed ID. Tapping it opens the
     * given activity.
     */
    public void updateNotification(int iconId, CharSequence text, Class tagActivityClass) {
        String name = getString(R.string.queue_download_name);

        Intent i = new Intent(ctx,tagActivityClass);
        i.putExtra("from_notifi",true);
        // These extras tell the opened activity to show the download queue page.
        i.putExtra("taskTAG", DownloadQueueFragment.TAG);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification.Builder builder = new Notification.Builder(DownloadService.this)
                .setAutoCancel(true).setContentTitle(name).setContentText(text)
                .setContentIntent(pi).setSmallIcon(iconId).setWhen(System.currentTimeMillis());


        // Priority is set only on API 16 and later, and the channel only on API 26 and later,
        // where a channel is required.
        if (android.os.Build.VERSION.SDK_INT >= 16) builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        Notification n = builder.getNotification();
        nm.notify(Download_NOTIFY_ID, n);
    }

    /**
     * One intent is reused for every broadcast. Its extras are overwritten only when percent is at
     * most 100 and an item is current; otherwise the extras of the previous broadcast are sent
     * again.
     */
    private void BroadcastPercentUploaded(long dlid,int percent){
        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
            m_broadcast_intent.setPackage(ctx.getPackageName());
        }
        if (percent <= 100 && DownloadService.nowDownloadItem!=null) {
            m_broadcast_intent.putExtra("percent", percent);
            m_broadcast_intent.putExtra("dlid", dlid);
        }
        ctx.sendBroadcast(m_broadcast_intent);
    }

    private void BroadcastSuccessUploaded(long dlid){
        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
            m_broadcast_intent.setPackage(ctx.getPackageName());
        }
        // 100 tells receivers that the item with this dlid finished.
        m_broadcast_intent.putExtra("percent", 100);
        m_broadcast_intent.putExtra("dlid", dlid);
        ctx.sendBroadcast(m_broadcast_intent);
    }

    private void BroadcastFailDownloaded(long dlid){
        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
            m_broadcast_intent.setPackage(ctx.getPackageName());
        }
        // -999 lies outside the 0 to 100 range, so receivers can tell a failure apart from
        // progress.
        m_broadcast_intent.putExtra("percent", -999);
        m_broadcast_intent.putExtra("dlid", dlid);

        ctx.sendBroadcast(m_broadcast_intent);
    }

    /**
     * Returns true if the local copy of the file already exists.
     */
    public static boolean ensureDownloaded(Activity callerActivity, String serverUri,
                                           String userid, String deviceId, String localFile, String uuid) {
        // The result depends only on whether localFile exists; the other arguments are not read.
        File file = new File(localFile);
        if (file.exists()) {
            Log.i(LOG_TAG, "Versions match, no need to download.");
            return true;
        }
        return false;
    }

    public static boolean deleteData(String path) {
        return deleteTree(new File(path), true);
    }

    /**
     * Deletes depth-first. Because of the &=, a failed delete does not stop the others, and the
     * result is false if any single delete failed. deleteData passes true, so the root is removed
     * too.
     */
    private static boolean deleteTree(File directory, boolean deleteSelf) {
        boolean success = true;
        if (directory.isDirectory()) {
            for (File child : directory.listFiles()) {
                success &= deleteTree(child, true);
            }
        }
        if (deleteSelf) {
            success &= directory.delete();
        }
        return success;
    }

    private void startDownloadThread(){
        // Cleared first so that a requested restart happens only once.
        toRestart=false;
        updateApicfg();
        // Starts only when the flag is clear and there is no live thread, meaning the reference is
        // null or already interrupted.
        if ((!isDownLoading) && ((mDownloadThread == null)||(mDownloadThread.isInterrupted()))) {
            if (apicfg != null && apicfg.userid != null && ctx.getApplicationContext()!=null
                    && DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId) != null) {

                // The worker receives this object, and its relay rotation acts on this object.
                apicfg = ASUSWebstorage.getApiCfg("0");
                // Set before start so that the worker's loop condition is true on its first check.
                isDownLoading = true;
                mSuppressErrorMessages = false;
                updateNotification(R.drawable.ic_downloading, ctx.getString(R.string.dialog_downloading), BaseDrawerActivity.class);

                mDownloadThread = new Thread(new Downloader(apicfg), "Downloader");
                mDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
                int[] cnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
                downloadCnt = cnt;
                mDownloadThread.start();
                return;
            }
        }
        // With no worker started, a signed-in user still gets the summary notification through
        // queueEmpty.
        if (apicfg != null && apicfg.userid != null) {
            queueEmpty();
        }
    }

    private void pauseDownloadThread() {

        // Status -2 marks the item as paused in the queue table; with no download in progress
        // there is nothing to pause.
        if (nowDownloadItem == null) return;
        DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, -2);
        BroadcastPercentUploaded(nowDownloadItem.idx,0);

        // Clearing both the flag and the thread reference ends the worker's loop, because that
        // loop also compares mDownloadThread with its own thread.
        isDownLoading = false;
        mDownloadThread.interrupt();
        downloadmodel.cancelDownload();
        mDownloadThread = null;
        downloadmodel = null;
        nowDownloadItem = null;
        // Set by restartDownload: the paused item's status is already written, so the new worker
        // reads whatever is now at the top of the queue.
        if (toRestart) {
            startDownloadThread();
        }
    }

    /**
     * The worker thread of the Downloader. Takes the queued items one by one and downloads them
     * through the available web relays.
     *
     */
    private class Downloader implements Runnable {

        /**
         * Relay rotation on this config is saved with saveConfig after each failure, so later
         * items start at the relay the rotation last moved to.
         */
        private ApiConfig apicfg;
        public Downloader(ApiConfig apicfg) {
            this.apicfg=apicfg;
        }

        private static final int CHUNK_SIZE = 32*1024;
        byte mFileIOBuffer[] =  new byte[1024*32];

        private long mDownloadedSize;
        private long mTotalExpectedSize;
        private int mReportedProgress;

        @Override
        public void run() {

            // The loop stops once the flag is cleared or the service has replaced or dropped this
            // thread's reference.
            while (isDownLoading && mDownloadThread == Thread.currentThread()) {

                // The top item is read again on each pass, so items added while the worker runs
                // are picked up too.
                nowDownloadItem = DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
                if (nowDownloadItem==null){
                    DownloadService.this.queueEmpty();
                    break;
                }

                    // The anonymous subclass connects the model's callbacks to the service's
                    // broadcasts, the queue table and the counters.
                    downloadmodel = new DownloadModel(dlTmpExtentName,nowDownloadItem.savepath,nowDownloadItem.autoRename,nowDownloadItem.notifyOpenFile) {
                        @Override
                        protected void reportProgress(int percent) {
                            super.reportProgress(percent);
                            // When the current item has been cleared, for example by a pause, the
                            // transfer is cancelled.
                            if (DownloadService.nowDownloadItem!=null){
                                // The percent is multiplied by 100 here and divided again in
                                // onReportProgress: 42 becomes 4200 and then 42.
                                DownloadService.this.onReportProgress(DownloadService.nowDownloadItem.idx, percent * 100);
                            }else{
                                cancelDownload();
                            }
                        }

                        @Override
                        protected void saveFileSize(long filesize) {
                            super.saveFileSize(filesize);
                            if (DownloadService.nowDownloadItem!=null) {
                                // The size is kept both in memory and in the queue table, and each
                                // download call passes it back.
                                DownloadService.nowDownloadItem.size = filesize;
                                DownloadQueueHelper.setItemSize(ctx.getApplicationContext(),DownloadService.nowDownloadItem.idx,DownloadService.nowDownloadItem.size);
                            }else{
                                cancelDownload();

                            }
                        }

                        @Override
                        protected void successSaveFile(long idx, File file) {
                            super.successSaveFile(idx,file);
                            DownloadService.this.BroadcastSuccessUploaded(idx);
                            mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_SUCCEEDED));
                            DownloadQueueHelper.updateItemSavedFileName(ctx.getApplicationContext(), idx, file.getName(), DownloadModel.DownloadStatus.Success.getInt());
                            DownloadService.this.BroadcastSuccessUploaded(idx);
                            downloadCnt[0]++;

                            //通知系統scan中
                            MediaScannerConnection.scanFile(DownloadService.this.ctx.getApplicationContext(),
                                    new String[] { file.getAbsolutePath() }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                        }
                    };
                    // Starting at Fail makes the relay loop run at least once when any relay
                    // exists.
                    DownloadModel.DownloadStatus ret = DownloadModel.DownloadStatus.Fail;
                    // Each web relay is tried at most once per item: only a Fail result moves to
                    // the next relay, and any other result ends the loop. With three relays and
                    // three Fail results, the loop ends with ret still Fail and the item is then
                    // marked failed.
                    for (int i=0;(ret==DownloadModel.DownloadStatus.Fail) && (i<apicfg.getWebRelaysSize());i++) {
                        // getWebRelay returns the relay that the previous Fail result rotated to
                        // through nextWebRelay.
                        ret = downloadmodel.download(nowDownloadItem.idx, getDirectDownloadUri(apicfg, apicfg.getWebRelay(), DownloadService.nowDownloadItem), nowDownloadItem.filename, nowDownloadItem.size, false, -1);
                        // One analytics event is sent per attempt, with the value "0" for success
                        // and "1" otherwise.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("狀態", (ret == DownloadModel.DownloadStatus.Success ? "0" : "1"));
                        AnalyticsUtil.sendEvent(DownloadService.this.ctx, params, "下載");

                        switch (ret) {
                            case Success:
                                // Releasing clears the model and the current item, so the next
                                // pass reads a new top item.
                                releaseDownloadModel();
                                break;
                            case Fail:
                                // The rotation is saved right away so that the next item, or the
                                // next worker, begins at the new relay.
                                apicfg.nextWebRelay();
                                AwsConfigHelper.saveConfig(ctx.getApplicationContext(), apicfg);

                                break;
                            case CopyFail:
                                // a toast needs a looper thread, so show it on the main handler
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx, "CopyFail", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // a failed copy is then handled like any other failure
                            default:
                                // Only items with a positive idx are marked 999 (failed) and
                                // counted in downloadCnt[1].
                                if (DownloadService.nowDownloadItem != null && DownloadService.nowDownloadItem.idx > 0) {
                                    DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), DownloadService.nowDownloadItem.idx, 999);
                                    DownloadService.this.BroadcastFailDownloaded(DownloadService.nowDownloadItem.idx);
                                    DownloadService.downloadCnt[1]++;
                                }
                                // The worker releases the model and the current item itself
                                // before it reads the next item.
                                Log.e(LOG_TAG, "Download stopped: Fail");
                                releaseDownloadModel();

                                break;
                        }

                    }
                    // This also covers a config with no relays: the loop body never runs, ret
                    // stays Fail and the item is marked failed without any request being made.
                    if (ret == DownloadModel.DownloadStatus.Fail) {
                        if (DownloadService.nowDownloadItem != null && DownloadService.nowDownloadItem.idx > 0) {
                            DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), DownloadService.nowDownloadItem.idx, 999);
                            DownloadService.this.BroadcastFailDownloaded(DownloadService.nowDownloadItem.idx);
                            DownloadService.downloadCnt[1]++;
                        }
                        releaseDownloadModel();
                    }
            }
        }

        /**
         * Builds the direct-download URL for an item from the relay host, the token of the config
         * for the item's area, the session id cookie and the file id.
         */
        private String getDirectDownloadUri(ApiConfig apicfg,String receivedDataWebRelay,DownloadItem dlq){
            int areaid = dlq.areaid;
            String fileid = String.valueOf(dlq.fileid);
            ApiConfig otherareaapicfg = ASUSWebstorage.getApiCfg(String.valueOf(areaid));
            String token = otherareaapicfg!=null?otherareaapicfg.getToken():null;
            // Returns null when there is no config for the item's area or no relay.
            if (otherareaapicfg==null|| receivedDataWebRelay==null || dlq==null){
                return null;
            }
            String downlaodUrl = "https://" + receivedDataWebRelay +
                    "/webrelay/directdownload/"+token+"/?"+
                    "dis=" + ApiCookies.sid + "&fi=" + fileid +
                    "&pv=" + "0";
            return downlaodUrl;
        }

        private void releaseDownloadModel(){
            // The current item is cleared only when a model exists.
            if (downloadmodel != null) {
                downloadmodel.cancelDownload();
                downloadmodel = null;
                nowDownloadItem = null;
            }
        }

    }

    private void onDownloadSucceeded() {
        Log.i(LOG_TAG, "Download succeeded");
    }

    /**
     * Runs on the main thread through the handler. It marks the item failed (999), broadcasts -999
     * and then 0 for it, and clears the model and the current item.
     */
    private void onDownloadFailed(String description) {
        Log.e(LOG_TAG, "Download stopped: " + description);
        // Keeps only the first line of the description, for example "timeout" from
        // "timeout\nstack".
        int index = description.indexOf('\n');
        final String cutDescription = index >= 0 ? description.substring(0, index) : description;
        if (nowDownloadItem!=null && nowDownloadItem.idx>0) {
            DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, 999);
        }
        if (nowDownloadItem!=null && nowDownloadItem.idx>0)
            BroadcastFailDownloaded(nowDownloadItem.idx);

        // Because the intent is reused, this second broadcast carries percent 0 for the same dlid,
        // after the -999 one.
        if (nowDownloadItem!=null && nowDownloadItem.idx>0)
            BroadcastPercentUploaded(nowDownloadItem.idx,0);

        if (downloadmodel!=null) downloadmodel.cancelDownload();
        downloadmodel=null;
        nowDownloadItem = null;
    }


    /**
     * Takes percent scaled by 100. It broadcasts when more than 1000 ms have passed since the last
     * broadcast, or when progress reaches 100, so a jump from 57 to 58 within half a second is not
     * sent.
     */
    private void onReportProgress(long dlid,int percent) {
        int nprogress = percent/100;
        long ntime = System.currentTimeMillis();
        if (((ntime-preProgressTime)>1000) || nprogress==100) {
            preProgressTime = ntime;
            BroadcastPercentUploaded(dlid,nprogress);
        }
    }

    /**
     * Posts a notification for a downloaded file. When the file's type is known, tapping it opens
     * the file in a viewer app.
     */
    public void notifyFileOpen(String path){
        File file = new File(path);
        CharSequence name = ctx.getString(R.string.queue_download_name);
        if (path!=null && !path.equals("") && file.exists()) {
            Intent intent = null;
            intent = new Intent(Intent.ACTION_VIEW);

            // 取得檔案的Uri
            Uri uri = null;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mime_type = null;

            String fileName = file.getName().trim();
            // Takes the text after the last dot: "report.pdf" gives "pdf". With no dot,
            // lastIndexOf returns -1, so "README" gives the whole name.
            String fileExt = fileName.substring(fileName.lastIndexOf(".")+1);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(ctx, "com.zallenor.asuswebstorage.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            //若檔名是.xls或.xlsx，對應的mime_type為application/vnd.ms-excel
            if (fileExt.equals("xls")||fileExt.equals("xlsx")||fileExt.equals("xlsm"))
                mime_type = "application/vnd.ms-excel";
            else
                mime_type =mimeTypeMap.getMimeTypeFromExtension(fileExt);

            PendingIntent pi =null;

            // With no MIME type the PendingIntent stays null, and the notification is shown
            // without a tap action.
            if (mime_type!=null && mime_type.length() > 0) {
                intent.setDataAndType(uri, mime_type);
                intent.putExtra("from_notifi", true);
                intent.putExtra("taskTAG", DownloadQueueFragment.TAG);
                pi = PendingIntent.getActivity(ctx, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            }



            Notification.Builder builder = new Notification.Builder(DownloadService.this)
                    .setAutoCancel(true).setContentTitle(name).setContentText(file.getName())
                    .setContentIntent(pi).setSmallIcon(R.drawable.icon_downloading_done).setWhen(System.currentTimeMillis());

            if (android.os.Build.VERSION.SDK_INT >= 16) builder.setPriority(Notification.PRIORITY_DEFAULT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }

            Notification n = builder.getNotification();

            // The ID is the file's hash, so each file gets its own notification, and a repeat for
            // the same path replaces the earlier one.
            nm.notify(file.hashCode(), n);


        }
    }

    /**
     * Posts the summary notification, which always opens the download queue page when tapped.
     */
    public void notifyFileDownload(int doneNum,int failNum,int stopNum){
        CharSequence name = ctx.getString(R.string.queue_download_name);
        // The text reads as three label:count pairs separated by spaces, for example "done:3
        // failed:1 stopped:0" under the app's own labels.
        CharSequence text = ctx.getString(R.string.cloud_status_0)+":"+doneNum+" "+
                ctx.getString(R.string.cloud_status_999)+":"+failNum+" "+
                ctx.getString(R.string.queue_stop)+":"+stopNum;

        //always jump to download queue page
        Intent i = new Intent(this,BaseDrawerActivity.class);
        i.putExtra("from_notifi",true);
        i.putExtra("taskTAG", DownloadQueueFragment.TAG);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification.Builder builder = new Notification.Builder(DownloadService.this)
                .setAutoCancel(true).setContentTitle(name).setContentText(text)
                .setContentIntent(pi).setSmallIcon(R.drawable.icon_downloading_done)
                .setNumber(doneNum).setWhen(System.currentTimeMillis());

        if (android.os.Build.VERSION.SDK_INT >= 16) builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        Notification n = builder.getNotification();
        // A drawable ID is used as the notification ID, which keeps the summary apart from the
        // fixed in-progress ID that queueEmpty cancels.
        nm.notify(R.drawable.icon_downloading_done, n);
    }




}
