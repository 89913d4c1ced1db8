/*
 * Runs the download queue as a bound Android service. A single background thread takes pending
 * requests from the queue database one at a time, fetches each one through the configured web
 * relays, and writes the outcome back to the queue. Progress and stop signals go out as
 * package-local broadcasts, and notification 9999 shows that work is in progress while a separate
 * notification gives the final summary. Clients drive the queue through the binder. The worker and
 * the main thread share state through the static fields currentItem, downloading and
 * downloadStats, and the downloader callbacks cancel the transfer once currentItem has been
 * cleared.
 */
package com.zallenor.asuswebstorage.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.CloudService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.FileDownloader;
import com.zallenor.asuswebstorage.data.entity.DownloadRequest;
import com.zallenor.asuswebstorage.data.access.ApiConfigFactory;
import com.zallenor.asuswebstorage.data.access.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.TaskListPage;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.utility.AlertUtils;
import com.zallenor.asuswebstorage.utility.AppLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

import vendor.text.encoding.convert.EncodingConverter;

public class DownloadService extends Service {
    private static final String logTag = DownloadService.class.getSimpleName();
    public static final String actionPercentUpdate = ASUSWebstorage.packageName + ".DownloadPercentUpdate";
    public static final String actionRecentChangeUpdate = ASUSWebstorage.packageName + ".RecentchangeOfflineUpdate";
    /**
     * Replaced as a whole by the queue's status counts in startDownload and refreshStats. Between
     * those calls the worker increments index 0 or 1 in place as each item finishes.
     */
    public static int[] downloadStats = new int[]{0,0,0};//0:success, 1:fail, 2:stop
    /**
     * Written by the worker thread and cleared from the main thread by abortDownload and
     * stopDownload. The progress and offset callbacks check it for null to learn that they must
     * cancel.
     */
    public static DownloadRequest currentItem = null;
    /**
     * Acts as the worker's loop condition. startDownload sets it before starting the thread, and
     * abort, stop and refreshStats clear it so the loop ends after the current item.
     */
    public static boolean downloading = false;
    private FileDownloader downloader;
    private Context context = this;
    private Thread worker;
    private ApiConfig apiConfig = null;
    private NotificationManager notificationManager;
    private Intent broadcastIntent = null;
    private boolean hasToken = false;
    private boolean restartPending = false;
    /**
     * Starts at service creation time, so any progress reported in the first second is held back
     * unless it is 100.
     */
    private long lastBroadcastTime =  System.currentTimeMillis();
    public static int pendingCount;

    /**
     * A single Intent is created lazily and reused. Each call overwrites its percent and dlid
     * extras before sending it, and setPackage keeps the broadcast inside this app.
     */
    private void sendPercentBroadcast(long dlid, int percent){
        if(broadcastIntent == null){
            broadcastIntent = new Intent();
            broadcastIntent.setAction(actionPercentUpdate);
            broadcastIntent.setPackage(context.getPackageName());
        }
        
        broadcastIntent.putExtra("percent", percent);
        broadcastIntent.putExtra("dlid", dlid);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Refreshes the config only when no token is known, so repeated calls do not repeat the lookup
     * once a token is present.
     */
    private void ensureToken(){
        if(!hasToken && (apiConfig == null || apiConfig.getToken() == null)){
            refreshConfig();
        }
    }

    /**
     * Runs on the main thread when the handler gets message 1. It sends -999 for the current item,
     * which is the percent value used on every stop or failure path. Clearing currentItem also
     * makes any callback still running cancel itself.
     */
    private void stopDownload(String reason){
        AppLogger.warn(false, logTag, "Download stopped: " + reason, null);
        if(currentItem != null && currentItem.downloadId > 0)
            sendPercentBroadcast(currentItem.downloadId, -999);
        if(downloader != null)
            downloader.cancel();
        downloader = null;
        currentItem = null;
    }

    /**
     * The caller passes progress times 100, and this method divides by 100 again, so a reported 42
     * becomes 4200 and then 42. A broadcast goes out only if more than 1000 ms have passed since
     * the last one, or if the value is exactly 100, so the final value is never dropped.
     */
    private void updateProgress(long downloadId, int percent){
        percent /= 100;
        long now = System.currentTimeMillis();
        if(now - lastBroadcastTime > 1000 || percent == 100){
            lastBroadcastTime = now;
            sendPercentBroadcast(downloadId, percent);
        }
    }

    /**
     * This is also used by onResume, which sets restartPending first so the queue starts again
     * right after the current item is marked -2 and torn down. currentItem, worker and
     * downloader are each used only when set, so it may be called while no download runs.
     */
    private void abortDownload(){
        // Marks the interrupted item with status -2 and resets its listeners to 0 before clearing
        // the shared state.
        if(currentItem != null){
            DownloadQueueHelper.updateStatus(context.getApplicationContext(),currentItem.downloadId,-2);
            sendPercentBroadcast(currentItem.downloadId, 0);
        }
        downloading = false;
        if(worker != null)
            worker.interrupt();
        if(downloader != null)
            downloader.cancel();
        worker = null;
        downloader = null;
        currentItem = null;
        if(restartPending){
            startDownload();
        }
    }

    /**
     * Winds up a finished queue. It removes the in-progress notification, reloads the success,
     * fail and stop counts for this user and device, and posts them as the summary. apiConfig must
     * be non-null here.
     */
    private void refreshStats(){
        downloading = false;
        notificationManager.cancel(9999);
        downloadStats = DownloadQueueHelper.getStatusCounts(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
        showDoneNotification(downloadStats[0], downloadStats[1], downloadStats[2]);
        if(worker != null){
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Worker body. It loops over pending items while downloading stays true. Afterwards it gives
     * interrupted items exactly one resume pass by calling run again, with resumeCount guarding
     * against a second pass.
     */
    private class DownloadTask implements Runnable {
        private ApiConfig config;
        private int resumeCount = 0;

        DownloadTask(ApiConfig config){
            this.config = config;
        }

        /**
         * Looks up the config by the request's own account id, unlike refreshConfig, which always
         * uses account "0". It returns null when that config or the relay host is missing.
         */
        private String buildDownloadUrl(String host, DownloadRequest request){
            final ApiConfig config = ASUSWebstorage.getApiConfig(String.valueOf(request.accountId));
            if(config == null || host == null)
                return null;

            String deviceName = Build.DEVICE;
            // The device name is first converted and then URL-encoded so it can sit in a query
            // parameter. If an encoding is rejected, the value from the last successful step is
            // used.
            try {
                deviceName = EncodingConverter.convert(deviceName, "UTF-8");
                deviceName = URLEncoder.encode(deviceName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String directUri = "https://" +
                    host +
                    "/webrelay/directdownload/" +
                    config.getToken() + "/?dis=" + ApiCookies.sid
                    + "&fi=" + request.fileId + "&pv=0";

            directUri += "&x-asc-device-name=" + deviceName + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion;
            // The version parameter is added only when a specific version was requested. A value
            // of -1 means no ve parameter is sent.
            if(request.version != -1)
                directUri += "&ve=" + request.version;
            return directUri;
        }

        private void showCopyFail(){
            Toast.makeText(context, "CopyFail", Toast.LENGTH_SHORT).show();
        }

        /**
         * Does nothing unless a downloader exists. When one does, it also clears currentItem so
         * the next loop pass fetches a new item.
         */
        private void clearDownloader(){
            if(downloader != null) {
                downloader.cancel();
                downloader = null;
                currentItem = null;
            }
        }

        @Override
        public void run() {
            while(downloading){
                currentItem = DownloadQueueHelper.getNextPending(context.getApplicationContext(), config.userid, config.deviceId);
                // An empty queue ends the loop. refreshStats shows the summary and drops the
                // worker reference.
                if(currentItem == null){
                    refreshStats();
                    break;
                } else if(!ASUSWebstorage.isNetworkAvailable()){
                    // With no network, the item gets the NoNetwork result code and the loop goes
                    // straight back to the queue for the next pending item.
                    DownloadQueueHelper.updateResult(context.getApplicationContext(), currentItem.downloadId, currentItem.fileName, FileDownloader.Result.NoNetwork.getCode());
                    continue;
                }
                // Temporary data uses the .awsdltmp suffix in the item's local directory. The
                // overridden callbacks tie progress, resume offset and completion to the queue
                // record.
                downloader = new FileDownloader(".awsdltmp", currentItem.remotePath, currentItem.localDir, currentItem.localName){
                    @Override
                    protected void onProgress(int progress) {
                        super.onProgress(progress);
                        if(currentItem != null)
                            updateProgress(currentItem.downloadId, progress * 100);
                        else
                            cancel();
                    }

                    @Override
                    protected void onOffsetChanged(long offset) {
                        super.onOffsetChanged(offset);
                        if(currentItem != null){
                            // The offset is stored both on the item and in the database, so a
                            // later attempt can pass currentItem.offset and continue from that
                            // point.
                            currentItem.offset = offset;
                            DownloadQueueHelper.updateOffset(context.getApplicationContext(), currentItem.downloadId, currentItem.offset);
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    protected void onFinished(long downloadId, File file) {
                        super.onFinished(downloadId, file);
                        // Message 0 only logs the success on the main thread. The result code, the
                        // 100 percent broadcast, the success count and the media scan all happen
                        // here on the worker.
                        handler.sendMessage(
                                Message.obtain(
                                        handler,
                                        0
                                ));
                        DownloadQueueHelper.updateResult(context.getApplicationContext(), downloadId, file.getName(), FileDownloader.Result.Success.getCode());
                        sendPercentBroadcast(downloadId, 100);
                        downloadStats[0]++;
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
                    }
                };
                FileDownloader.Result result = FileDownloader.Result.Fail;

                // Tries each web relay in turn while the result is still Fail. For example, with
                // three relays where the first two fail and the third succeeds, there are three
                // attempts. If every relay fails, the loop ends with Fail and the outer loop
                // fetches the next pending item.
                for(int i = 0; result == FileDownloader.Result.Fail && i < config.getWebRelaysSize(); i++){
                    ArrayMap<String, String> hashParams = new ArrayMap<>();
                    hashParams.put("狀態", "1");
                    AlertUtils.sendEvent(context, hashParams, "開始下載");
                    result = downloader.download(currentItem.downloadId, buildDownloadUrl(config.getWebRelay(), currentItem), currentItem.fileName, currentItem.offset, false, -1);
                    hashParams = new ArrayMap<>();
                    hashParams.put("狀態", result == FileDownloader.Result.Success ? "0" : "1");
                    AlertUtils.sendEvent(context, hashParams, "下載");
                    switch(result){
                        case Success:{
                            clearDownloader();
                        }
                        break;

                        case Fail:{
                            // Moves to the next relay and saves the config, so the next attempt
                            // and later sessions start from that relay.
                            config.nextWebRelay();
                            ApiConfigFactory.saveConfig(context.getApplicationContext(), config);
                        }
                        break;

                        case NoPriority:{
                            if(currentItem != null && currentItem.downloadId > 0) {
                                // Each refused result stores its own status code (245, 414, 302 or
                                // 415), sends -999 and counts as one failure. It does not send
                                // handler message 1, so the queue keeps going.
                                DownloadQueueHelper.updateStatus(context.getApplicationContext(), currentItem.downloadId, 245);
                                sendPercentBroadcast(currentItem.downloadId, -999);
                                downloadStats[1]++;
                            }
                        }
                        break;
                        case SharingExpired:{
                            if(currentItem != null && currentItem.downloadId > 0) {
                                DownloadQueueHelper.updateStatus(context.getApplicationContext(), currentItem.downloadId, 414);
                                sendPercentBroadcast(currentItem.downloadId, -999);
                                downloadStats[1]++;
                            }
                        }
                        break;
                        case NotInDownloadWhiteList:{
                            if(currentItem != null && currentItem.downloadId > 0) {
                                DownloadQueueHelper.updateStatus(context.getApplicationContext(), currentItem.downloadId, 302);
                                sendPercentBroadcast(currentItem.downloadId, -999);
                                downloadStats[1]++;
                            }
                        }
                        break;
                        case CountExhausted:{
                            if(currentItem != null && currentItem.downloadId > 0) {
                                DownloadQueueHelper.updateStatus(context.getApplicationContext(), currentItem.downloadId, 415);
                                sendPercentBroadcast(currentItem.downloadId, -999);
                                downloadStats[1]++;
                            }
                        }
                        break;
                        case CopyFail:{
                            // The toast has to be posted to the main looper because this code runs
                            // on the worker thread.
                            new Handler(Looper.getMainLooper()).post(() -> showCopyFail());
                        }
                        // falls through: a copy failure is also recorded as a failed download
                        default:{
                            if(currentItem != null && currentItem.downloadId > 0) {
                                DownloadQueueHelper.updateStatus(context.getApplicationContext(), currentItem.downloadId, 999);
                                sendPercentBroadcast(currentItem.downloadId, -999);
                                downloadStats[1]++;
                            }
                            // Message 1 makes the main thread run stopDownload with the reason
                            // "Fail". That cancels this downloader and clears currentItem.
                            handler.sendMessage(
                                    Message.obtain(
                                            handler,
                                            1,
                                            "Fail"
                                    ));
                        }
                    }
                }
            }

            // When the network is up and items were left interrupted, the first time through marks
            // each of them with result -1, sets downloading back on and runs the loop once more.
            // This relies on updateResult removing an item from the interrupted set; without that,
            // the while loop would not end.
            if(ASUSWebstorage.isNetworkAvailable() && DownloadQueueHelper.getInterrupted(context.getApplicationContext(), config.userid, config.deviceId) != null && resumeCount == 0){
                DownloadRequest item;
                resumeCount++;
                while((item = DownloadQueueHelper.getInterrupted(context.getApplicationContext(), config.userid, config.deviceId)) != null){
                    DownloadQueueHelper.updateResult(context.getApplicationContext(), item.downloadId, item.fileName, -1);
                }
                downloading = true;
                run();
            } else if(resumeCount >= 1){
                DownloadRequest item;
                while((item = DownloadQueueHelper.getInterrupted(context.getApplicationContext(), config.userid, config.deviceId)) != null){
                    DownloadQueueHelper.updateResult(context.getApplicationContext(), item.downloadId, item.fileName, 999);
                }
            }
        }
    }

    /**
     * Always clears restartPending and reloads the config first. A new worker starts only when no
     * download is active, any old worker is gone or interrupted, a user is configured and at least
     * one item is pending.
     */
    private void startDownload(){
        restartPending = false;
        refreshConfig();
        if(!downloading && (worker == null || worker.isInterrupted()) && apiConfig != null && apiConfig.userid != null && context.getApplicationContext() != null && DownloadQueueHelper.getNextPending(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId)!= null){
            // The flag is set before the thread starts, so the worker's loop condition is already
            // true when run begins.
            downloading = true;
            showDownloadingNotification(R.drawable.ic_downloading, context.getString(R.string.dialog_downloading), BaseDrawerActivity.class);
            worker = new Thread(new DownloadTask(apiConfig), "Downloader");
            // The worker runs one step below normal priority so the transfer yields to the UI
            // thread.
            worker.setPriority(Thread.NORM_PRIORITY - 1);
            downloadStats = DownloadQueueHelper.getStatusCounts(context.getApplicationContext(), apiConfig.userid, apiConfig.deviceId);
            worker.start();
        }
        // otherwise, including while a download is running, the queue is wound up and its summary shown
        else if(apiConfig != null && apiConfig.userid != null){
            refreshStats();
        }
    }

    private void refreshConfig(){
        // The service-level config always comes from account "0". hasToken records whether it
        // already carries a token.
        apiConfig = ASUSWebstorage.getApiConfig("0");
        hasToken = apiConfig != null && apiConfig.getToken() != null;
    }

    private final CloudService.Stub binder = new CloudService.Stub() {
        @Override
        public void onResume(){restartPending = true; abortDownload();}

        @Override
        public void onPause(){}

        // Clears the config and token flag, removes the in-progress notification, signals the
        // worker to stop and then stops the service. It always returns true.
        @Override
        public boolean onStop(){
            apiConfig = null;
            hasToken = false;
            onCancelNotification();
            downloading = false;
            if(worker != null)
                worker.interrupt();
            stopSelf();
            return true;
        }

        @Override
        public void onStartDownload(){
            startDownload();
        }

        @Override
        public void onCancelNotification(){
            notificationManager.cancel(9999);
        }

        @Override
        public void onDestroyRequest(){
            // Calls the lifecycle method directly. That only removes notification 9999 and clears
            // downloading, while the service itself keeps running.
            onDestroy();
        }

        @Override
        public void onAbort(){
            abortDownload();
        }

        @Override
        public void openFile(String filePathName){openDownloadedFile(filePathName);}

        @Override
        public boolean saveItem(DownloadRequest item){
            // Only inserts the item into the queue and always returns true. Processing waits until
            // onStartDownload or onResume starts the worker.
            DownloadQueueHelper.insertItem(context.getApplicationContext(), item);
            return true;
        }
		
        @Override
        public boolean saveItems(List<DownloadRequest> items){
            DownloadQueueHelper.insertItems(context.getApplicationContext(), items);
            return true;
        }
    };

    /**
     * Created when the service is constructed, so the handler's messages are handled on that
     * thread's looper rather than on the worker.
     */
    private final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                {
                    AppLogger.info(false, logTag, "Download Successed", null);
                }
                break;

                case 1:
                {
                    stopDownload((String)msg.obj);
                }
                break;

                // Message ids 2 and 3 are accepted and ignored. Any other id throws.
                case 2:
                case 3:
                break;

                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ensureToken runs before the notification setup so the config is loaded by the time
        // startDownload runs at the end.
        ensureToken();
        context = this;
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if(notificationManager == null)
            notificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and higher, the notification channels are rebuilt when the language has
        // changed or when the download channel does not exist yet. Without that channel, the
        // notifications posted on "downloadChannel" would not be shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (ASUSWebstorage.checkLanguageChanged() || notificationManager.getNotificationChannel("downloadChannel") == null))
            ASUSWebstorage.createNotificationChannels(false, true, false, false);
        startDownload();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(9999);
        downloading = false;
    }
	
    /**
     * Posts under id 9999, the same id that refreshStats, onDestroy and onCancelNotification
     * cancel. Tapping the notification opens the given activity on the download tab.
     */
    public void showDownloadingNotification(int icon, CharSequence tickerText, Class toClass){
        String name = getString(R.string.queue_download_name);
        Notification.Builder mBuilder = null;
        Intent intentOK = new Intent(context, toClass);
        intentOK.putExtra("from_notifi", true);
        intentOK.putExtra("taskTAG", TaskListPage.DOWNLOAD_TAG);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extras are always the ones set here.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intentOK, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder = new Notification.Builder(this)
				.setAutoCancel(true)
				.setContentTitle(name)
				.setContentText(tickerText)
				.setSmallIcon(icon)
				.setWhen(System.currentTimeMillis());
        int sdk = android.os.Build.VERSION.SDK_INT;
        // On API 29 and higher, the intent is attached as a full-screen intent instead of as the
        // content intent.
        if(sdk >=29) {
            mBuilder.setFullScreenIntent(pi, true);
        }else{
            mBuilder.setContentIntent(pi);
        }
        if(sdk>=android.os.Build.VERSION_CODES.JELLY_BEAN)
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        if(sdk >= android.os.Build.VERSION_CODES.O)
            mBuilder.setChannelId("downloadChannel");
        
        Notification notification = mBuilder.build();
        notificationManager.notify(9999, notification);
    }

    /**
     * Builds text such as "<status0>:3 <status999>:1 <stop>:0" from the three counts.
     */
    public void showDoneNotification(int success, int fail, int stop){
        String name = context.getString(R.string.queue_download_name);
        String message = context.getString(R.string.cloud_status_0) + ":" + success + " " +
                context.getString(R.string.cloud_status_999) + ":" + fail + " " +
                context.getString(R.string.queue_stop) + ":" + stop;
		 
		 Intent intent = new Intent(this, BaseDrawerActivity.class);
		 intent.putExtra("from_notifi", true);
		 intent.putExtra("taskTAG", TaskListPage.DOWNLOAD_TAG);
		 PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				 PendingIntent.FLAG_CANCEL_CURRENT);				 

        Notification.Builder mBuilder = null;
		mBuilder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(name)
                .setContentText(message)
                .setSmallIcon(R.drawable.icon_downloading_done)
                .setNumber(success)
                .setWhen(System.currentTimeMillis());
        int sdk = android.os.Build.VERSION.SDK_INT;
        if(sdk >=29) {
            mBuilder.setFullScreenIntent(pIntent, true);
        }else{
            mBuilder.setContentIntent(pIntent);
        }
        if(sdk>=android.os.Build.VERSION_CODES.JELLY_BEAN)
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        if(sdk >= android.os.Build.VERSION_CODES.O)
            mBuilder.setChannelId("downloadChannel");
        Notification notification = mBuilder.build();
        // The notification is posted only when at least one count is non-zero. Its id is the
        // drawable's resource id, which differs from 9999, so cancelling the in-progress
        // notification leaves this summary in place.
        if(success > 0 || fail > 0 || stop > 0)
            notificationManager.notify(R.drawable.icon_downloading_done, notification);
    }

    public void openDownloadedFile(String filePathName){
        File file = new File(filePathName);
        String name = context.getString(R.string.queue_download_name);
        Notification.Builder mBuilder = null;
        PendingIntent pIntent = null;
        // Does nothing unless the path is non-empty and the file exists.
        if(filePathName != null && !filePathName.equals("") && file.exists()){
            Intent intent = new Intent(Intent.ACTION_VIEW);//uri要加FLAG_GRANT_READ_URI_PERMISSION,打檔案用content方式打檔案
            String mimeType = null;
            Uri uri = null;
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = file.getName().trim();
            // Takes everything after the last dot, so "report.final.xlsx" gives "xlsx". A name
            // with no dot is used whole, because lastIndexOf returns -1 and the substring then
            // starts at 0.
            extension = extension.substring(extension.lastIndexOf(".")+1);
            // On API 24 and higher, the file is shared through a FileProvider content URI with
            // read permission granted. Older versions use a plain file URI.
            if(Build.VERSION.SDK_INT>=24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, "com.zallenor.asuswebstorage.fileProvider", file);
            }else{
                uri = Uri.fromFile(file);
            }

            // The three spreadsheet extensions all map to one fixed MIME type. Any other extension
            // is looked up in the platform's MimeTypeMap.
            if(extension.equals("xls") || extension.equals("xlsx") || extension.equals("xlsm"))
                mimeType =  "application/vnd.ms-excel";
            else
                mimeType = mime.getMimeTypeFromExtension(extension);
            // When no MIME type is found, pIntent stays null and the notification is still posted
            // without an action to open the file.
            if(mimeType != null && mimeType.length() > 0){
                intent.setDataAndType(uri, mimeType);
                intent.putExtra("from_notifi", true);
                intent.putExtra("taskTAG", TaskListPage.DOWNLOAD_TAG);
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            mBuilder = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(name)
                    .setContentText(file.getName())
                    .setSmallIcon(R.drawable.icon_downloading_done)
                    .setWhen(System.currentTimeMillis());

            int sdk2 = android.os.Build.VERSION.SDK_INT;
            if(sdk2 >=29) {
                mBuilder.setFullScreenIntent(pIntent, true);
            }else{
                mBuilder.setContentIntent(pIntent);
            }
            if(sdk2>=android.os.Build.VERSION_CODES.JELLY_BEAN)
                mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            if(sdk2>=android.os.Build.VERSION_CODES.O)
                mBuilder.setChannelId("downloadChannel");
            Notification notification = mBuilder.build();
            // Using the file's hash code as the id gives each file its own notification. Opening
            // the same path again replaces the earlier one.
            notificationManager.notify(file.hashCode(), notification);
        }
    }
}
