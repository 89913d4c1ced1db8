/*
 * Runs a background upload queue for the signed-in account and exposes it to clients through an
 * AIDL binder. Binder calls go to private methods that check login, find or create remote folders,
 * insert queue rows, and start, pause or restart an AsyncTask that keeps taking the top queue row
 * for the current user and uploading it. The shared state is apicfg (loaded from ASUSWebstorage),
 * the static isUploading, uploadingItem and isSpaceEnough flags, the current uploadTasker, and a
 * wake lock held while a task runs. Results leave as UPLOADSERVICE and UPLOADPERCENTUPDATE
 * broadcasts, and a single notification shows the upload state. A restart works by setting
 * toRestart and cancelling, so that onCancelled launches the next task.
 */
package net.obmevia.aws.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.model.LoginModel;
import net.obmevia.aws.model.UploadModel;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.utility.MD5;

public class AWSService extends Service {
	private static final String TAG = "AWSService";
	
	private ApiConfig apicfg;
    /**
     * True once updateApicfg has loaded a config with a non-null token; initApiCfg skips reloading
     * while it is set, and logout clears it.
     */
    private boolean isUpdateApiCfg = false;
	private Context ctx = this;
	private NotificationManager nm;
	private int uploadIdx=0;
	private final long MYCOLLECTION_ROOT_ID = 0;
	private StartUploadTask uploadTasker;
	/**
	 * Static so other classes can read it; startUploadTask refuses to launch a second task while
	 * it is true.
	 */
	public static boolean isUploading = false;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Written by the worker thread and cleared in itemUpload's finally block, but read on the main
	 * thread by pauseUploadTask and onCancelled.
	 */
	public static net.obmevia.aws.sqlite.entity.UploadItem uploadingItem=null;
	private boolean waitingToUploadNew = false;
	/**
	 * Set by restartUploadTask and cleared by startUploadTask; onCancelled reads it to decide
	 * whether to launch a fresh task.
	 */
	private boolean toRestart = false;
	/**
	 * Reset to true on every start; while false, the worker loop stops without uploading and
	 * reports a finished queue.
	 */
	public static boolean isSpaceEnough = true;
	private SharedPreferences mPrefs;
	//-----------------------------------------------
	static public final String UPLOADPERCENTUPDATE = "net.obmevia.aws.service.UploadPercentUpdate";
	static public final String UPLOADSERVICE="net.obmevia.aws.service.UploadService";
	static public final String broadcastUploadRowKey = "UploadRow";
	static public final String broadcastUploadFolderKey = "UploadFolder";
	static public final String broadcastUploadFileIdKey = "FileId";
	/**
	 * Logs out when the intent's extras hold a non-empty "MyCloud" string; any exception, such as
	 * missing extras, is swallowed.
	 */
	public class mMyCloudReceiver extends BroadcastReceiver{
	        public void onReceive(Context context, Intent intent){
	            try{
	            	String cloudName = intent.getExtras().getString("MyCloud");
	            	if (cloudName != null && cloudName.length() >0){
	            		ASUSWebstorage.logout(getApplicationContext());
	            	}
	            }catch(Exception e){e.getStackTrace();}

	        }
	    }
	//-----------------------------------------------
	
	//-----------------------------------------------
	@Override
	public void onCreate() {		
		super.onCreate();
		ctx = this;
		// Every later notify and cancel uses this field, so binder calls that touch notifications
		// rely on onCreate having run.
		if(nm==null){
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Binder logout and resetService also call onDestroy directly, which is why it clears the
		// notification and the wake lock itself.
		nm.cancel(NOTIFY_ID);
		releaseWakeLock();
        stopSelf();
	}
	
	/**
	 * Reloads only when no load has succeeded yet and the current config is missing or has a blank
	 * token.
	 */
	private void initApiCfg(){
                if (!isUpdateApiCfg) {
        		if(apicfg==null ||
        		   apicfg.token==null ||
        		   apicfg.token.trim().length() == 0){
        			this.updateApicfg();
        		}
                }
	}
	
	private void updateApicfg(){
        this.apicfg = ASUSWebstorage.getApiCfg();
        if(this.apicfg!=null && this.apicfg.token!=null){
                this.isUpdateApiCfg = true;
        } else {
                this.isUpdateApiCfg = false;
        }
	}
	
	/**
	 * Find-or-create: propfind looks for a folder named fname under pfid, and a non-blank id is
	 * parsed and returned, e.g. "123" gives 123 with nothing created; otherwise CreateFolderModel
	 * creates it. Returns -99999 when the config lacks userid or infoRelay.
	 */
	private long createfolder(long pfid, String fname, String attr){
		long fid = -99999L;
		
		if(this.apicfg==null||
				this.apicfg.userid==null||
				this.apicfg.infoRelay==null){
			return fid;
		}
		
		String _fid;
		FindPropfindModel findpropfind = new FindPropfindModel(this.ctx, this.apicfg);
		_fid = findpropfind.propfind(String.valueOf(pfid), fname, "system.folder");
		if(_fid!=null && _fid.trim().length()>0){
			 fid = Long.parseLong(_fid);
		}else{
			CreateFolderModel createfoldermodel = new CreateFolderModel(this.ctx, this.apicfg);
			fid = createfoldermodel.create(pfid, fname, attr);
		}
		return fid;
	}
	
	
	
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
	
	// Implement interface  
    private final AWSServiceInterface.Stub mBinder = new AWSServiceInterface.Stub() {
    	
		@Override
		public int login(String uid, String pwd) throws RemoteException {
                        int returnVal;
			// Built with the service's current apicfg, which may be null, before any check.
			LoginModel loginModel = new LoginModel(ctx, apicfg);
			
                        // The password is trimmed and lowercased before hashing, so both the
                        // comparison with the stored apicfg.password and the full login use the
                        // same hash.
                        String hashedPwd = MD5.encode(pwd.trim().toLowerCase());
                        // Same user, same hashed password and a known ServiceGateway means the
                        // stored session is only revalidated; any mismatch falls through to a full
                        // login.
                        if (apicfg!=null && 
                                apicfg.userid!=null && apicfg.userid.equals(uid) && 
                                apicfg.ServiceGateway!=null && 
                                (hashedPwd.equals(apicfg.password))) {
                              	returnVal = loginModel.validateLogin();					
                        } else {
				returnVal = loginModel.login(uid, hashedPwd);
				
			}
                        return returnVal;
		}

        @Override
        public boolean logout() throws RemoteException {
    			// Removes the stored account, drops the config and notification, then stops the
    			// service through onDestroy; a running upload task is not cancelled here.
    			AccInfoHelper.removeAccInfo(ASUSWebstorage.applicationContext);
    			apicfg = null;
    			isUpdateApiCfg = false;
    			this.clearNotification();
    			AWSService.this.onDestroy();
                
                return true;
        }

        @Override
        public void updateApiConfig() throws RemoteException {
                AWSService.this.updateApicfg();
        }
        
        @Override
        public void clearUploadQueue(String userid) throws RemoteException{
                net.obmevia.aws.sqlite.helper.UploadQueueHelper.clearUploadQueue(AWSService.this.ctx, userid);
        }

		@Override
		public long createFolder(long pfid, String fname, String attr)
				throws RemoteException {
			return AWSService.this.createfolder(pfid, fname, attr);
		}

		@Override
		public String getMySyncFolderId() throws RemoteException {
			return AWSService.this.getmysyncfolder();
		}

		@Override
		public void startUpload() throws RemoteException {
                        AWSService.this.startUploadTask();
		}

		@Override
		public void pauseUpload() throws RemoteException {
                        AWSService.this.pauseUploadTask();
		}

		@Override
		public void clearNotification() throws RemoteException {
			nm.cancel(NOTIFY_ID);
		}

		@Override
		public void resetService() throws RemoteException {
			AWSService.this.onDestroy();			
		}

		// Inserts items in list order and always returns true; uploading does not begin until
		// startUpload is called.
		@Override
		public boolean addUploadItemList(List<UploadItem> uiList)
				throws RemoteException {
			
			Iterator<UploadItem> items = uiList.iterator();
			
			while (items.hasNext()) {
			   UploadItem ui = items.next();
				// Write UploadItem to Queue
				UploadQueueHelper.insertUploadItem(ctx, ui);
			}
			
			return true;
		}
		

        @Override
        public boolean addUploadItem(UploadItem ui) throws RemoteException {
            // Write UploadItem to Queue
            UploadQueueHelper.insertUploadItem(ctx, ui);
            return true;
        }

        @Override
        public void restartUpload() throws RemoteException
        {
            AWSService.this.restartUploadTask();
        }


    };
	
	
    /**
     * Returns null unless the freshly loaded config validates as OK. A cached MySyncFolderId is
     * used when non-empty; otherwise "MySyncFolder" is found or created under parent -5, and only
     * a positive id is stored and saved. If that fails, whatever MySyncFolderId already held is
     * returned.
     */
    private  String getmysyncfolder(){
		String fid=null;
	    this.apicfg = ASUSWebstorage.getApiCfg();
		LoginHandler.AAAStatus ac=LoginHandler.validateApiCfg(this.apicfg);
		if(ac==LoginHandler.AAAStatus.OK){
            ASUSWebstorage.saveApiCfg(this.apicfg);
			if(this.apicfg.MySyncFolderId!=null && this.apicfg.MySyncFolderId.length()!=0){
				fid = this.apicfg.MySyncFolderId;
			}else{
				long _fid = createfolder(-5L, "MySyncFolder", "");
				if(_fid > 0){
					this.apicfg.MySyncFolderId = String.valueOf(_fid);
					ASUSWebstorage.saveApiCfg(this.apicfg);
				}
				fid = this.apicfg.MySyncFolderId;
			}
		}
		return fid;
	}
	
	/**
	 * tp 0 bases the folder on root 0; any other tp bases it on the sync folder, and -999 means
	 * that folder is unavailable. Only a base of zero or more gets postFolder found or created
	 * under it, e.g. tp 0 with "A" calls createfolder(0, "A", "").
	 */
	private long initUpload(int tp, String postFolder){
		long fid=-999L;
		if(tp==0){
			fid = 0;
		}else{
			String ffid = getmysyncfolder();
			if(ffid!=null){
				fid = Long.parseLong(ffid);
			}
		}
		if(fid>=0){
			fid = createfolder(fid, postFolder, "");
		}
		return fid;
	}
   
    private void startUploadTask(){
    	// Cleared first so that a start made from onCancelled during a restart does not trigger
    	// yet another restart.
    	toRestart = false;
        if(isUploading){
                return;
        }
		isSpaceEnough = true;	
		// Wake lock, then notification, then a freshly loaded config; the task is handed that
		// config when it is executed.
		acquireWakeLock();
		updateNotification(R.drawable.ic_uploading,"",net.obmevia.aws.view.navigate.UploadQueueActivity.class);
                this.apicfg = ASUSWebstorage.getApiCfg();
		uploadTasker = (StartUploadTask) new StartUploadTask(this.apicfg).execute((Void) null);
    }

    /**
     * Does nothing unless uploading with a live task; otherwise marks the current row status -2,
     * clears uploadingItem and cancels the task with interruption, which later runs onCancelled on
     * the main thread.
     */
    private void pauseUploadTask(){
        if(isUploading){
			if(uploadTasker!=null && !uploadTasker.isCancelled()){
				// the upload thread may clear uploadingItem between items
				UploadItem item = uploadingItem;
				if(item!=null){
					UploadQueueHelper.updateItemStatus(ctx, item.idx, -2,item.uploadFileName,item.uploadFileId);
				}
				uploadingItem=null;
				uploadTasker.cancel(true);
			}	
        }
    }
    
    /**
     * The actual restart happens in onCancelled; if no task is running, nothing is cancelled and
     * toRestart stays set until the next startUploadTask.
     */
    private void restartUploadTask(){
    	toRestart = true;
		pauseUploadTask();
    }

    /**
     * 
     * @param apicfg
     * @return it signify the queue is empty
     */
    private boolean nextUpload(ApiConfig apicfg,boolean isAutoRename){
    	boolean isQueueEnpty = false;
    	
    	try {
        	UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(ctx, apicfg.userid);
        	if(ui!=null){
        		uploadingItem = ui;
        		isQueueEnpty = !this.itemUpload(apicfg, ui,isAutoRename);
        	}else{
        		uploadingItem = null;
                isQueueEnpty = true;
        	}	
    	} catch (Exception e) {
    		Log.d(TAG,e.toString());
    		isQueueEnpty = true;// finish Async Task when exception is present to avoid stuck
    	}     	
		
		return isQueueEnpty;
	}

    /**
     * Returns false only when there is no internet. It returns true both after a successful upload
     * and after an APIException, and also when preconditions fail (null config, userid or gateway,
     * null item, negative uploadFolder), so the worker moves on to whatever row is now at the top.
     * The do/while(false) block exists so that break can exit early.
     */
    private boolean itemUpload(ApiConfig apicfg, UploadItem ui, boolean isAutoRename){
		boolean rtn=true;

		
		do{
			if(apicfg==null || 
					apicfg.userid==null ||
					apicfg.ServiceGateway==null ||
					ui == null ||
					ui.uploadFolder < 0){
				break;
			}			
			
			if(!ASUSWebstorage.haveInternet() ){				
				rtn = false;
				break;
			}
			
			UploadModel uploadModel  = new UploadModel(ctx, apicfg);						

			try {
				// On success, the row, folder and returned file id are broadcast, followed by 100
				// percent.
				long uploadFileId = uploadModel.upload(ui,isAutoRename);
				
				broadcastUploadMsg(ui.idx, ui.uploadFolder, uploadFileId);
				
				Intent m_broadcast_intent = new Intent();
	
				m_broadcast_intent.setAction(UPLOADPERCENTUPDATE);
				m_broadcast_intent.putExtra("percent", 100);
				m_broadcast_intent.putExtra("upid", ui.idx);
				if(ctx!=null){
					ctx.sendBroadcast(m_broadcast_intent);
				}
				
			} catch (APIException ex) {
				
				// On failure, file id -999 and 0 percent are broadcast.
				broadcastUploadMsg(ui.idx, ui.uploadFolder, -999);
				
				Intent m_broadcast_intent = new Intent();
				
				m_broadcast_intent.setAction(UPLOADPERCENTUPDATE);
				m_broadcast_intent.putExtra("percent", 0);
				m_broadcast_intent.putExtra("upid", ui.idx);
				if(ctx!=null){
					ctx.sendBroadcast(m_broadcast_intent);
				}	

				
				break;
			} finally {
				// Runs on both success and APIException, so pause and cancel logic no longer sees
				// a finished item.
				uploadingItem = null;
			}

			rtn = true;
		}while(false);
		
		return rtn;
	}
    

    
    /**
     * The file id is the uploaded id, -999 after an APIException, or 0 when onCancelled reports an
     * interrupted row.
     */
    private void broadcastUploadMsg(long uQrowid, long uploadFolder, long realFileId){
		Intent mIntent = new Intent(UPLOADSERVICE);
		Bundle bundle=new Bundle();
		bundle.putLong(broadcastUploadRowKey, uQrowid);	
		bundle.putLong(broadcastUploadFolderKey, uploadFolder);
		bundle.putLong(broadcastUploadFileIdKey, realFileId);
		mIntent.putExtras(bundle);
		sendBroadcast(mIntent);	
	}



    /**
     * Equal to R.drawable.upload_done, so queueEmpty and uploadPause, which use that drawable id
     * directly, replace the same notification.
     */
    private static final int NOTIFY_ID = R.drawable.upload_done;
    
    /**
     * Opening the notification launches the given activity; the same NOTIFY_ID is reused, so each
     * call replaces the previous notice.
     */
    public void updateNotification(int idIcon,CharSequence text,Class starActivity) {
        String title = getString(R.string.app_name);
        Notification note;
        note = new Notification(idIcon, (CharSequence) text,
                System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, starActivity), 0);
        note.setLatestEventInfo(ctx, title, text , contentIntent);

        nm.notify(NOTIFY_ID, note);
    }
    
    /**
     * Called from onPostExecute when the result is 1; it clears the uploading flag and swaps the
     * ongoing notice for a finished notice that auto-cancels when tapped.
     */
    private void queueEmpty(){
    	isUploading = false;
    	nm.cancel(R.drawable.upload_done);
    	
		if(uploadTasker!=null && !uploadTasker.isCancelled()){
			uploadTasker.cancel(true);
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification note = new Notification(R.drawable.upload_done, (CharSequence) "",
			      System.currentTimeMillis());
		note.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
	            new Intent(ctx, net.obmevia.aws.view.navigate.UploadQueueActivity.class), 0);
		  	note.setLatestEventInfo(ctx, getString(R.string.app_name), getString(R.string.dialog_upload_finish), contentIntent);
	    	nm.notify(R.drawable.upload_done, note);
    }
    
    /**
     * Like queueEmpty, but the task is left alone and the notice has no auto-cancel flag.
     */
    private void uploadPause(){
    	isUploading = false;
    	nm.cancel(R.drawable.upload_done);
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification note = new Notification(R.drawable.upload_done, (CharSequence) "",
			      System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
	            new Intent(ctx, net.obmevia.aws.view.navigate.UploadQueueActivity.class), 0);
		  	note.setLatestEventInfo(ctx, getString(R.string.app_name), getString(R.string.dialog_upload_finish), contentIntent);
	    	nm.notify(R.drawable.upload_done, note);
    }
    
    class StartUploadTask extends AsyncTask<Void, Integer, Integer> {
        private ApiConfig apicfg;
        private boolean rtn=false;
		public StartUploadTask(ApiConfig apicfg){
			this.apicfg = apicfg;
		}

        @Override
        protected Integer doInBackground(Void... params) {

    		
    		// Set on the worker thread, so it only becomes true after execute has scheduled this
    		// method.
    		isUploading = true;
            while (isUploading && !isCancelled()) {
            	
        		
				// A space shortage stops the loop with rtn true, so onPostExecute still shows the
				// finished notice.
				if(!isSpaceEnough){
					isUploading = false;
					rtn = true;
				}else{
					boolean isQueueEmpty = nextUpload(apicfg,true);
                    if (isQueueEmpty) {
                    	rtn = isQueueEmpty;
						break;
					}
				}
            }
            
            // 1 means the queue was drained or space ran out; 0 means the loop ended because
            // isUploading was cleared elsewhere or the task was cancelled.
            return rtn ? 1 : 0;
        }
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        	if(uploadingItem!=null){
        		broadcastUploadMsg(uploadingItem.idx, uploadingItem.uploadFolder, 0);
        	}
        	uploadingItem=null;
        	isUploading = false;
        	releaseWakeLock();
			if(toRestart){
				startUploadTask();
			}else{
				uploadTasker = null;	
			}
        }

        @Override
        protected void onProgressUpdate(Integer... progress) { 
        	super.onProgressUpdate(progress);
        	progress[0].intValue();
        }

        @Override
        protected void onPostExecute(Integer result) {
            releaseWakeLock();
            if (result == 1) {
            	queueEmpty();
            }

        }
    }
    
    /**
     * Keeps one lock at a time: SCREEN_DIM_WAKE_LOCK keeps the CPU and a dimmed screen on, tagged
     * with this class's canonical name.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            Log.d("acquireWakeLock", "Acquiring wake lock");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // The reference is nulled only after a real release, so a non-null lock that is not held
        // blocks acquireWakeLock from creating a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
}
