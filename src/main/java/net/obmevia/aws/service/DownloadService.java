/*
 * A bound Android service that downloads queued files one at a time on a background worker thread.
 * Clients add items through the binder, which stores them in the download queue database, and then
 * start, pause or restart the run. The Downloader repeatedly takes the current user's top queue
 * item and checks its size with a HEAD request. It then streams the file into a temporary file,
 * resuming any partial data with a Range request, renames the result and clears the item from the
 * queue. The worker posts success, failure and progress messages to a Handler on the thread that
 * created the service, which turns them into percent broadcasts, queue status changes and
 * restarts. The static nowDownloadItem and isDownLoading are shared by both threads and mark the
 * item in progress; clearing nowDownloadItem ends the copy loop.
 */
package net.obmevia.aws.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	/**
	 * Suffix of the partial file; its length is the resume offset, and it is renamed to the plain
	 * filename once every expected byte has arrived.
	 */
	public static final String dlTmpExtentName = ".awsdltmp";
	/**
	 * Action of every progress broadcast; extras are "percent" (0-99 while running, 100 when done,
	 * -999 on failure) and "dlid", the item's idx.
	 */
	public static final String DOWNLOADPERCENTUPDATE = "net.obmevia.aws.service.DownloadPercentUpdate";
	public static final String DOWNLOADSERVICE = "net.obmevia.aws.service.DownloadService";
	/**
	 * Static, so it is read and cleared from both the worker and the main thread; run sets it to
	 * the top queue item, and pausing or finishing sets it back to null.
	 */
	public static DownloadItem nowDownloadItem=null;
	/**
	 * Guards startDownloadThread against a second worker; cleared by queueEmpty and by every
	 * DownloaderException constructor.
	 */
	public static boolean isDownLoading=false;
	

	private static final String TAG = "DownloadService";

	private static final String LOG_TAG = "Downloader";
	/**
	 * Message ids sent by the Downloader and dispatched by mHandler.
	 */
	private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
	private static final int MSG_DOWNLOAD_FAILED = 1;
	private static final int MSG_REPORT_PROGRESS = 2;
	private static final int MSG_REPORT_VERIFYING = 3;
	
	
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mBrocastRecv;

	/**
	 * The ongoing-download notification uses this id, while finished-file notifications use the
	 * file's hashCode, so they do not replace it.
	 */
	private static final int NOTIFY_ID = R.drawable.download_done;
	private NotificationManager nm;
	
	/**
	 * True once a config with a non-null token has been loaded, which stops initApiCfg from
	 * reloading it.
	 */
	private boolean isUpdateApiCfg=false;
	private ApiConfig apicfg=null;
	private Context ctx=this;
	
	/**
	 * One intent is reused by all three broadcast methods, so extras not overwritten by a call
	 * keep the values from the previous broadcast.
	 */
	private Intent m_broadcast_intent=null;
	private Thread mDownloadThread;
	private boolean mSuppressErrorMessages;
	/**
	 * Set by restartDownload so that pauseDownloadThread immediately calls startDownloadThread;
	 * startDownloadThread resets it.
	 */
	private boolean toRestart=false;
	/**
	 * Item carried by the latest failure message; onDownloadFailed compares it by reference with
	 * nowDownloadItem.
	 */
	private DownloadItem failedItem=null;
	/**
	 * Loads the API config, registers a connectivity receiver whose onReceive does nothing, and
	 * obtains the NotificationManager used by every notification method.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initApiCfg();
		this.ctx=this;
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mBrocastRecv = new APIBroadcastRecv();
		this.registerReceiver(mBrocastRecv, mNetworkStateChangedFilter);
		
		
		if (null == nm) {
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy is also reached through resetService and logout, so the receiver may already
		// be unregistered; that exception is swallowed.
		try{
			unregisterReceiver(mBrocastRecv);	
		}catch(Exception e){}		
		queueEmpty();
		this.stopSelf();
	}
	public class APIBroadcastRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	private void initApiCfg(){
		// Reloads only while no config has been accepted and the current one lacks a token; a
		// token of only spaces counts as missing.
		if(isUpdateApiCfg==false && (apicfg==null || apicfg.token==null || apicfg.token.trim().length()==0 )){
			updateApicfg();
		}
	}
	private void updateApicfg(){
		apicfg=ASUSWebstorage.getApiCfg();
		if(apicfg!=null && apicfg.token!=null ){
			isUpdateApiCfg=true;
		}else{
			isUpdateApiCfg=false;
		}
	}
	@Override
	public IBinder onBind(Intent arg0) {
		
		return mBinder;
	}
	
	/**
	 * Clears the running flag, removes the ongoing notification and interrupts the worker. Nulling
	 * mDownloadThread also makes the run loop's condition false, so the worker stops after its
	 * current iteration.
	 */
	private void queueEmpty(){
		this.isDownLoading=false;		
		nm.cancel(NOTIFY_ID);
		if (mDownloadThread != null) {
			mDownloadThread.interrupt();
			mDownloadThread = null;
        }
	}

	/**
	 * Replaces the ongoing notification under NOTIFY_ID; tapping it opens the given activity.
	 */
	public void updateNotification(int idIcon, CharSequence text, Class starActivity) {
		String title = getString(R.string.app_name);

		Notification notification = new Notification(idIcon, text, System.currentTimeMillis());
		Intent notificationIntent = new Intent(ctx, starActivity);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		notification.setLatestEventInfo(ctx, title, text, contentIntent);
		nm.notify(NOTIFY_ID, notification);

	}
	/**
	 * Posts an auto-cancelling notification that opens the finished file with a VIEW intent typed
	 * by its extension; nothing is posted if the file does not exist.
	 */
	public void notifyFileOpen(String filepath){
		File openFile=new File(filepath);

		String title = "Download finish!";
		String text = openFile.getName();
		Notification notification = new Notification(R.drawable.download_done, text, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent openIntent=null;
		if(filepath!=null && !filepath.equals("") && openFile!=null && openFile.exists()){//有檔案就通知
			openIntent= new Intent("android.intent.action.VIEW");
		    MimeTypeMap mMimeTypeMap=MimeTypeMap.getSingleton();
		    String fileName = openFile.getName().trim();
			// The text after the last dot, e.g. "photo.jpg" gives "jpg". A name without a dot
			// yields the whole name, because -1 + 1 is 0.
			String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
			Uri fileUri = Uri.fromFile(openFile);
			String mimetype=mMimeTypeMap.getMimeTypeFromExtension(fileExt);
			if(mimetype!=null && mimetype.length()>0){
				openIntent.setDataAndType(fileUri, mMimeTypeMap.getMimeTypeFromExtension(fileExt));
			}else{
				// With no MIME type known for the extension, the wildcard type leaves the choice
				// of viewer to the system.
				openIntent.setDataAndType(fileUri,"*/*");
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, openIntent, 0);
			notification.setLatestEventInfo(ctx, title, openFile.getName(), contentIntent);
			// Each distinct path gets its own notification id, so several finished files can be
			// shown at once.
			nm.notify(openFile.hashCode(), notification);
		}
		
	}
	
	
	/**
	 * Client API: queue additions go straight to the database, while start, pause and restart
	 * drive the worker through the service's methods.
	 */
	private final DownloadServiceInterface.Stub mBinder =new DownloadServiceInterface.Stub(){

		@Override
		public void clearNotification() throws RemoteException {
			nm.cancel(NOTIFY_ID);
		}
		@Override
		public void resetService()throws RemoteException {
			// Calls onDestroy directly, which unregisters the receiver, runs queueEmpty and calls
			// stopSelf.
			onDestroy();
		}

		
		@Override
		public boolean addDownloadItemList(List<DownloadItem> diList) throws RemoteException {
			// Items are inserted in list order; the method returns true whatever the inserts do.
			Iterator<DownloadItem> items=diList.iterator();
			while(items.hasNext()){
				DownloadItem di=items.next();
				DownloadQueueHelper.insertDownloadItem(ctx, di);
			}
			return true;
		}
		@Override
		public boolean addDownloadItem(DownloadItem di) throws RemoteException {
			DownloadQueueHelper.insertDownloadItem(ctx, di);
			return true;
		}
		
		@Override
		public void startDownload()throws RemoteException {
			// 在下載停止時重新下載
			if(isDownLoading==false){
				startDownloadThread();
			}
		}
		@Override
		public void restartDownload()throws RemoteException {
			// The new worker starts only if isDownLoading is already false, because
			// startDownloadThread returns early otherwise.
			toRestart=true;
			pauseDownloadThread();
		}
		@Override
		public void pauseDownload()throws RemoteException {
			// Does not stop the thread itself. Clearing nowDownloadItem makes downloadStream leave
			// its loop, which leads downloadPart to throw DownloaderException("-2").
			pauseDownloadThread();
		}
		@Override
		public boolean logout()throws RemoteException {
			// Dropping the config forces startDownloadThread to reload it on the next start.
			apicfg=null;
			isUpdateApiCfg=false;
			clearNotification();
			onDestroy();
			return true;
		}

		
	};
	  /**
	   * The percent pattern multiplies by 100, e.g. 0.42 formats as "42 %".
	   */
	  private final DecimalFormat mPercentFormat = new DecimalFormat("0 %");
	/**
	 * Starts a worker only when there is no thread reference or the current one is interrupted;
	 * queueEmpty nulls the reference. The config is refreshed before each start, and the worker
	 * runs just below normal priority.
	 */
	private void startDownloadThread() {
		toRestart=false;
		if(isDownLoading){
			return;
		}
		
		if (mDownloadThread == null || mDownloadThread.isInterrupted()) {
			apicfg=ASUSWebstorage.getApiCfg();
			isDownLoading=true;
			mSuppressErrorMessages = false;
			updateNotification(R.drawable.ic_downloading, "", DownloadQueueActivity.class);
			mDownloadThread = new Thread(new Downloader(apicfg), LOG_TAG);
			mDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
			mDownloadThread.start();
		}
	}
	private void pauseDownloadThread() {
		if(this.nowDownloadItem!=null){
			// Status -2 is written for the item that was in progress.
			DownloadQueueHelper.updateItemStatus(ctx,this.nowDownloadItem.idx,-2);
		}
		// Must run before nowDownloadItem is cleared so that the 0 percent broadcast still carries
		// the item's idx.
		BroadcastPercentUploaded(0);
		nowDownloadItem=null;
		if(this.toRestart){
			startDownloadThread();
		}
    	
	}
	/**
	 * The worker posts success after each item and again when the queue is empty, so the service
	 * is torn down only once no top item remains.
	 */
	private void onDownloadSucceeded() {
    	Log.i(LOG_TAG, "Download succeeded");
    	if(apicfg!=null && apicfg.userid!=null && DownloadQueueHelper.getTopDownloadQueueItem(ctx, apicfg.userid)==null ){
    		queueEmpty();
    	}
    }
	private void onDownloadFailed(String reason) {
	    Log.e(LOG_TAG, "Download stopped: " + reason);
	    String kw = "net::ERR_";
	    int j = reason.indexOf('\n');
	    if (j >= 0) {
	        kw = reason.substring(0, j);
	    }
	    // Acts only when the failure message carried the same object as the current item. The item
	    // is marked 999 and a -999 broadcast is sent. pauseDownloadThread then writes -2 for that
	    // item and clears it.
	    if(nowDownloadItem!=null && nowDownloadItem==failedItem){
	    	DownloadQueueHelper.updateItemStatus(ctx,this.nowDownloadItem.idx,999);
			BroadcastFailUploaded(nowDownloadItem.idx);
			pauseDownloadThread();
	    }
		
		// Retries while items remain; startDownloadThread returns early unless isDownLoading was
		// cleared, for example by a DownloaderException.
		if(apicfg!=null && DownloadQueueHelper.getTopDownloadQueueItem(ctx, apicfg.userid)!=null ){
			startDownloadThread();
    	}
	}
	/**
	 * Expects a fraction from 0 to 1. Below 1, with a current item, it stores the truncated
	 * percent, e.g. 0.4567 gives 45. Otherwise the intent is resent with its previous extras.
	 */
	private void BroadcastPercentUploaded(double currentPercent){
		if(m_broadcast_intent==null){
			m_broadcast_intent=new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}
		if(currentPercent<1){
			if(nowDownloadItem!=null){
				m_broadcast_intent.putExtra("percent",(int) (currentPercent*100));
				m_broadcast_intent.putExtra("dlid",nowDownloadItem.idx);
			}
		}
		ctx.sendBroadcast(m_broadcast_intent);
	}
	private void BroadcastFinishUploaded(long dlid){
		if(m_broadcast_intent==null){
			m_broadcast_intent=new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}	
		m_broadcast_intent.putExtra("percent",100);
		m_broadcast_intent.putExtra("dlid",dlid);
		ctx.sendBroadcast(m_broadcast_intent);
	}
	private void BroadcastFailUploaded(long dlid){
		if(m_broadcast_intent==null){
			m_broadcast_intent=new Intent();
			m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}	
		m_broadcast_intent.putExtra("percent",-999);
		m_broadcast_intent.putExtra("dlid",dlid);
		
		ctx.sendBroadcast(m_broadcast_intent);
	}
	private void onReportProgress(int progress) {
		// Progress arrives in hundredths of a percent (0-10000), e.g. 4567 becomes 0.4567.
		double percent=(double)progress/10000;
		BroadcastPercentUploaded(percent);
	}
	
	private final Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
	    	// Runs on the service's thread, so the state changes triggered by the worker happen
	    	// one message at a time.
	    	if (msg.what == MSG_DOWNLOAD_SUCCEEDED) {
	    		onDownloadSucceeded();
	    	} else 
	    	if (msg.what == MSG_DOWNLOAD_FAILED) {
	    		Object[] failure = (Object[]) msg.obj;
	    		String desription = (String) failure[0];
	    		// Index 1 is whatever nowDownloadItem was when the worker reported, possibly null.
	    		failedItem = (DownloadItem) failure[1];
	    		/**
	    		 * result 送進來的
	    		 * -2斷線
	    		 * 
	    		 */
	    		onDownloadFailed(desription);
	    	} else 
	    	if (msg.what == MSG_REPORT_PROGRESS) {
	    		int progress = msg.arg1;
	            onReportProgress(progress);
				
	    	} else 
	    	if (msg.what == MSG_REPORT_VERIFYING) {
	    		// nothing to do
	    	} else {
	    		throw new IllegalArgumentException("Unknown message id " + msg.what);
	    	}
		 }
	};

	/**
	 * Returns true if the file at the given path exists.
	 */
	public static boolean ensureDownloaded(Activity activity, String customText, String fileConfigUrl, String configVersion,
            String dataPath, String userAgent) {
        File file = new File(dataPath);
        if (file.exists()) {
            Log.i(LOG_TAG, "Versions match, no need to download.");
            return true;
        }
        return false;
    }
	
	public static boolean deleteData(String directory) {
        return deleteTree(new File(directory), true);
    }
	/**
	 * Depth-first, so a directory's children are deleted before the directory itself. The result
	 * is true only if every delete succeeded, and deletion continues after a failure.
	 */
	private static boolean deleteTree(File path, boolean deleteBase) {
        boolean succeeded = true;
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File file : files) {
                succeeded &= deleteTree(file, true);
            }
        }
        if (deleteBase) {
            succeeded &= path.delete();
        }
        return succeeded;
    }

	/**
	 * Skips null and ignores close errors, so these helpers can be called in cleanup paths without
	 * throwing.
	 */
	private static void quietClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {}
		}
	}

	private static void quietClose(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {}
		}
	}
	
	
	/**
	 * Constructing one clears isDownLoading, so any DownloaderException lets a later
	 * startDownloadThread start a new worker.
	 */
	private class DownloaderException extends Exception {
        public DownloaderException(String msg) {
            super(msg);
            isDownLoading=false;
        }
        
    }
	
	
	private class Downloader implements Runnable{
		/**
		 * 32768-byte read buffer used by downloadStream.
		 */
		private static final int CHUNK_SIZE = 0x8000;
		private ApiConfig apicfg;
		/**
		 * Bytes counted for the current item, including any partial file already on disk; used
		 * with mTotalExpectedSize for progress.
		 */
		private long mDownloadedSize;
		private long mTotalExpectedSize;
		/**
		 * Last progress value posted, kept so that unchanged values are not sent again.
		 */
		private int mReportedProgress;
		private DefaultHttpClient mHttpClient;
		private HttpGet mHttpGet;
		
		 byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
		 
		public Downloader(ApiConfig apicfg) {
			this.apicfg=apicfg;
		}
		@Override
		public void run() {
			// Runs while this thread is still the service's worker. Each item gets a fresh HTTP
			// client. Exceptions are reported as failures and the loop then fetches the top item
			// again.
			while(mDownloadThread==Thread.currentThread()){
				try {
					nowDownloadItem=DownloadQueueHelper.getTopDownloadQueueItem(ctx, apicfg.userid);
					if(nowDownloadItem!=null){
						mHttpClient = new DefaultHttpClient();
						persistantDownload(apicfg,nowDownloadItem);
						reportSuccess();
					}else{
						// An empty queue still posts success so that the handler can run
						// queueEmpty.
						reportSuccess();
						break;
					}
				} catch (Exception e) {
					reportFailure(e.toString() + "\n" + Log.getStackTraceString(e));
				}
			}
			
		}
		
		/**
		 * Socket errors are swallowed only while mSuppressErrorMessages is true; any other
		 * exception propagates to run.
		 */
		private void persistantDownload(ApiConfig apicfg,DownloadItem item)
                throws ClientProtocolException, DownloaderException, IOException{
			try {
				download(apicfg,item);
			} catch (SocketException e) {
				// mSuppressErrorMessages is set false in startDownloadThread, so socket errors are
				// thrown on to run(), which reports the item as failed.
				if(!mSuppressErrorMessages){
					throw e;	
				}
			}catch (SocketTimeoutException e) {
				if(!mSuppressErrorMessages){
					throw e;	
				}
			}
			Log.i(LOG_TAG, "Network connectivity issue, retrying.");
		}
		private void reportSuccess() {
			mHandler.sendMessage(
			        Message.obtain(mHandler,
			        		MSG_DOWNLOAD_SUCCEEDED));
	    }

	    private void reportFailure(String why) {
			mHandler.sendMessage(
					Message.obtain(mHandler,
					MSG_DOWNLOAD_FAILED, new Object[]{why, nowDownloadItem}));
	    }

	    private void reportProgress(int progress) {
			mHandler.sendMessage(
					Message.obtain(mHandler,
					MSG_REPORT_PROGRESS,
					progress, 0));
	    }
		private void download(ApiConfig apicfg,DownloadItem item) throws DownloaderException, ClientProtocolException, IOException {
			mDownloadedSize=0;
			long remoteSize=this.getSizes(apicfg, item);
			Log.i(LOG_TAG, "Total bytes to download: " + mTotalExpectedSize);
			
			
			// Continues when the server reports a size equal to the recorded one, or when none was
			// recorded (-1). In that case the size is saved, e.g. -1 with a HEAD result of 5000
			// stores 5000. Otherwise "999" is reported without throwing, so run also posts
			// success.
			if (remoteSize >= 0 && (remoteSize==item.size || item.size==-1 )) {
				if(item.size==-1){
					item.size=remoteSize;
					DownloadQueueHelper.setItemSize(ctx, item.idx, item.size);
					if(nowDownloadItem!=null && nowDownloadItem.idx==item.idx ){
						nowDownloadItem.size=item.size;
					}
				}
				downloadFile(apicfg,item);
				return;
			} else {
				reportFailure("999");
			}
		}
		private void downloadFile(ApiConfig apicfg,DownloadItem item) throws DownloaderException, FileNotFoundException, IOException, ClientProtocolException {
			isDownLoading=true;
			long downloadedSize = 0;
			boolean append = false;
			File file = new File(item.savepath, item.filename+dlTmpExtentName);
			// An existing partial file is resumed. For example, 4000 bytes on disk out of 10000
			// makes progress start at 40%.
			if ((file.exists()) && (file.isFile())) {
				append = true;
				downloadedSize = file.length();
				mDownloadedSize+=downloadedSize;
			}

			if (downloadedSize > 0 ) {
				FileInputStream inputStream = openInput(item);
				try {
					inputStream.skip(downloadedSize);
				} finally {
					quietClose(inputStream);
				}
			}


			// Append mode keeps the bytes already on disk, and downloadPart requests only the
			// rest.
			FileOutputStream out = openOutput(item,append);
			downloadPart(getDirectDownloadUri(apicfg,item), out, downloadedSize, item.size);
			quietClose(out);
			
		}
		
		private String getDirectDownloadUri(ApiConfig apicfg, DownloadItem item) {
			// The URL carries the relay host, the token, the session cookie id and the file id.
			// Both the HEAD and GET requests use it.
			return "https://" + apicfg.webRelay + "/webrelay/directdownload/" + apicfg.token + "/" + "?dis="+ApiCookies.sid+ "&fi="+item.fileid+"&pv=0";
		}

		private long getSizes(ApiConfig apicfg,DownloadItem item) throws ClientProtocolException, IOException, DownloaderException {
			mTotalExpectedSize=getSize(getDirectDownloadUri(apicfg,item));
			return mTotalExpectedSize;
		}

		/**
		 * A non-200 status reports a failure and throws. Otherwise the first Content-Length header
		 * is parsed, giving -1 when none is present.
		 */
		private long getSize(String url) throws ClientProtocolException, IOException {
			long fileLen = -1;

            Log.i(LOG_TAG, "Head " + url);
			HttpHead httpGet = new HttpHead(url);
			HttpResponse response = mHttpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				reportFailure("Unexpected Http status code "
						+ response.getStatusLine().getStatusCode());
				throw new IOException("Unexpected Http status code "
						+ response.getStatusLine().getStatusCode());
			}

			Header[] clHeaders = response.getHeaders("Content-Length");

			if (clHeaders.length > 0) {
				Header h = clHeaders[0];
				fileLen = Long.parseLong(h.getValue());
			}

			return fileLen;
		}
		/**
		 * Perform an HTTP request for a URI, but do not read the entity.
		 */
		private InputStream getInputStream(String uri, long startOffset, long expectedLength) throws ClientProtocolException, IOException {
			Log.i(LOG_TAG, "Get " + uri);

			mHttpGet = new HttpGet(uri);

			int expectedStatus = HttpStatus.SC_OK;
			if (startOffset > 0) {
				String rangeHeader = "bytes=" + startOffset + "-";
				if (expectedLength >= 0) {
					rangeHeader += (expectedLength - 1);
				}
				Log.i(LOG_TAG, "requesting byte range " + rangeHeader);
				mHttpGet.addHeader("Range",rangeHeader);
				expectedStatus =HttpStatus.SC_PARTIAL_CONTENT;
			}
			HttpResponse response = mHttpClient.execute(mHttpGet);
			long toSkip = 0;
			int status = response.getStatusLine().getStatusCode();
			if (status != expectedStatus) {
				if (status != HttpStatus.SC_OK
						|| expectedStatus != HttpStatus.SC_PARTIAL_CONTENT) {
					reportFailure("Unexpected Http status code " + status
							+ " expected " + expectedStatus);
					throw new IOException("Unexpected Http status code "
							+ status + " expected "
							+ expectedStatus);
				}
				Log.i(LOG_TAG, "Byte range request ignored");
				toSkip = startOffset;
			}
			HttpEntity entity = response.getEntity();
			InputStream istream = entity.getContent();
			if (toSkip > 0) {
				istream.skip(toSkip);
			}
			return istream;
		}
		private void downloadPart(String uri, FileOutputStream fos,long startOffset, long expectedLength) throws ClientProtocolException, IOException, DownloaderException {
			// Without a known length, nothing after the copy runs, so no byte check, rename or
			// queue update happens.
			boolean haveExpectedLength = expectedLength >= 0;
			if (startOffset < 0) {
				reportFailure("Negative startOffset:" + startOffset);
				throw new IllegalArgumentException("Negative startOffset:" + startOffset);
			}
			if (haveExpectedLength && startOffset > expectedLength) {
				reportFailure("startOffset > expectedLength" + startOffset + " " + expectedLength);
				throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
			}
			InputStream in = getInputStream(uri, startOffset, expectedLength);
			try {
				long totalRead = downloadStream(in,fos);
				if (haveExpectedLength) {
					// -1 means the current item was cleared mid-stream by a pause or restart. The
					// client, file and stream are closed, and the "-2" exception reaches run.
					if (totalRead < 0) {
						mHttpClient.getConnectionManager().shutdown();
						fos.close();
						in.close();
						throw new DownloaderException("-2");
					}
					// Only the bytes of this request are compared, e.g. 10000 - 4000 = 6000 must
					// equal totalRead.
					long expected = expectedLength - startOffset;
					if (expected != totalRead) {
						Log.e(LOG_TAG, "Bad file transfer from server: " + uri+ " Expected " + expected+ " Received " + totalRead);
						reportFailure("Incorrect number of bytes received from server");
						throw new DownloaderException("Incorrect number of bytes received from server");
					}
					  // The temporary file is renamed to the final name. If that name exists, a
					  // numbered name is chosen, e.g. "report.pdf" becomes "report-1.pdf", then
					  // "report-2.pdf".
					  File f=new File(nowDownloadItem.savepath, nowDownloadItem.filename+dlTmpExtentName);
					  File f_newname=new File(nowDownloadItem.savepath, nowDownloadItem.filename);
					  if(f_newname.exists()){
						  String filetitle=nowDownloadItem.filename;
						  String filename_spreat_str="-";
						  String fileext="";
						  int file_i=0;
						  int exdotpos=nowDownloadItem.filename.lastIndexOf(".");
						  // The dot must be after the first character, so a name like ".profile"
						  // keeps its whole name as the title and gains no extension.
						  if(exdotpos>0){
							  filetitle=nowDownloadItem.filename.substring(0,exdotpos);
							  fileext=nowDownloadItem.filename.substring(filetitle.length());
						  }
						  // pick a free name by inserting -1, -2, ... before the extension
						  while(f_newname.exists()){
							  file_i++;
							  f_newname=new File(nowDownloadItem.savepath, filetitle+filename_spreat_str+file_i+fileext);
						  }
						  f.renameTo(f_newname);
					  }else{
						  f.renameTo(f_newname);
					  }
					  
					  // After the rename, it broadcasts 100, removes the item from the queue and
					  // notifies. Clearing nowDownloadItem lets run fetch the next item.
					  BroadcastFinishUploaded(nowDownloadItem.idx);
					  DownloadQueueHelper.clearDownloadQueueItem(ctx, nowDownloadItem.idx);
					  notifyFileOpen(f_newname.getAbsolutePath());
					  nowDownloadItem=null;
				}
			} finally {
				if (in != null) {
					in.close();
				}
				mHttpGet = null;
			}
		}
		
		/**
		 * Creates missing parent directories; if they still do not exist afterwards, it reports a
		 * failure and throws.
		 */
		private FileOutputStream openOutput(DownloadItem item,boolean append) throws FileNotFoundException, DownloaderException {
			File file = new File(item.savepath, item.filename+dlTmpExtentName);
			File parent = file.getParentFile();
			if (parent.exists() == false) {
				parent.mkdirs();
			}

			if (parent.exists() == false) {
				reportFailure("Could not create directory " + parent.toString());
				throw new DownloaderException("Could not create directory " + parent.toString());
			}
			FileOutputStream out = new FileOutputStream(file,append);

			return out;
		}
		private FileInputStream openInput(DownloadItem item ) throws FileNotFoundException, DownloaderException {
			
			File file = new File(item.savepath, item.filename+dlTmpExtentName);
			File parent = file.getParentFile();
			if (parent.exists() == false) {
				parent.mkdirs();
			}

			if (parent.exists() == false) {
				reportFailure("Could not create directory " + parent.toString());
				throw new DownloaderException("Could not create directory " + parent.toString());
			}
			FileInputStream in = new FileInputStream(file);
			return in;
		}
		
		
		/**
		 * Reads the stream from the current position, writing the data to the OutputStream.
		 * Returns -1 if the current download item was cleared before the stream ended.
		 */
		private long downloadStream(InputStream in, FileOutputStream out) throws DownloaderException, IOException {
			// The loop ends early when nowDownloadItem is cleared. Interruption is checked once
			// per chunk, and the request is aborted before a DownloaderException is thrown.
			long totalRead = 0;
			
			while (nowDownloadItem!=null) {
				
				if (Thread.interrupted()) {
					Log.i(LOG_TAG, "downloader thread interrupted.");
					mHttpGet.abort(); // can't reuse connection
					reportFailure(("Thread interrupted"));
					throw new DownloaderException("Thread interrupted");
				}

				
				int bytesRead = in.read(mFileIOBuffer);
				if (bytesRead < 0) {
					return totalRead;
				}
				totalRead += bytesRead;
				out.write(mFileIOBuffer, 0, bytesRead);
				mDownloadedSize += bytesRead;
				// Progress is in hundredths of a percent, capped at 10000, e.g. 4567 of 10000
				// bytes gives 4567. An unknown total of -1 becomes a divisor of 1, so progress
				// reaches 10000 after the first bytes.
				int progress = (int)Math.min(10000L, mDownloadedSize * 10000L / Math.max(1, mTotalExpectedSize));
				if (progress != mReportedProgress) {
					mReportedProgress = progress;
					reportProgress(progress);
				}

			}

			// Reached only when nowDownloadItem was cleared before the end of the stream.
			reportFailure("-2");
			return -1;
		}
	}

}
