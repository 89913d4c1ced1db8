/*
 * Runs a bound Android service that works through a per-account upload queue and can also start
 * automatic uploads of camera media. Clients call the AIDL stub in mBinder to log in or out, add
 * queue items, and start, pause or restart uploading. startUploadTask checks the Wi-Fi-limit
 * preference and a shared lock flag before it launches a single StartUploadTask. That task's
 * background loop calls nextUpload, which takes the top queue item and passes it to itemUpload.
 * Results go out as broadcasts and as one status notification. State is shared through static
 * fields and the application class's uploadTaskLock and uploadTasking flag, so every ending path
 * must clear that flag or no later task can start.
 */
package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.brireria.homecloud.NatCallbackFunc;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.StringUtil;
import com.brireria.webstoragesync.jobs.observer.PhotosObserver;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import com.zallenor.asuswebstorage.ansytask.HomeCloudConnectAndUploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.status.APIStatus;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.model.LoginModel;
import com.zallenor.asuswebstorage.model.UploadModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.navigate.UploadQueueActivity;
import net.obmevia.utility.MD5;

/**
 * Several fields are static, so their values outlive any one instance of the service; most entry
 * points reload apicfg from the application instead of trusting the cached value.
 */
public class AWSService extends Service {
	private static final String TAG = "AWSService";
	/**
	 * Set true only by updateApicfg when config "0" has a token, and reset to false by logout.
	 */
	private boolean isUpdateApiCfg = false;
	/**
	 * Service-wide config for key "0"; logout sets it to null, and later entry points reload it
	 * before they use it.
	 */
	private ApiConfig apicfg = null;
	/**
	 * Starts as this and is assigned again in onCreate; every helper call below uses it or its
	 * application context as the Context.
	 */
	private Context ctx = this;
	/**
	 * Action of the per-item result broadcast, whose Bundle uses the four key constants below.
	 */
	public static final String UPLOADSERVICE = ASUSWebstorage.servicePackageName + ".UploadService";
	/**
	 * Action of the progress broadcast, which carries "percent" (100 on success, -1 on failure)
	 * and "upid" (the queue row idx).
	 */
	public static final String UPLOADPERCENTUPDATE = ASUSWebstorage.servicePackageName + ".UploadPercentUpdate";
    public static final String broadcastUploadRowKey = "UploadRow";
	public static final String broadcastUploadFolderKey = "UploadFolder";
    public static final String broadcastUploadIsSameFileKey = "IsSameFile";
	public static final String broadcastUploadFileIdKey = "FileId";
	
	/**
	 * A drawable resource id is reused as the notification id, so every notify and cancel in this
	 * class replaces or removes the same single notification.
	 */
	private static final int NOTIFY_ID = R.drawable.upload_done;
	private NotificationManager nm;
	
	/**
	 * True while the StartUploadTask loop should keep running; the loop checks it before each
	 * item, so clearing it elsewhere stops the loop after the current item.
	 */
	public static boolean isUploading = false;
	/**
	 * Holds the Wi-Fi check from the most recent startUploadTask; it is passed negated as
	 * isUseWifiLimit, so false here makes the queue lookup apply the Wi-Fi limit.
	 */
	public static boolean isNetFunctionUse = false;
	/**
	 * When true, queueEmpty skips the summary notification once and resets this flag.
	 */
	public static boolean isNetworkChange = false;
	/**
	 * Queue item currently being uploaded; pauseUploadTask and the cancel and logout paths read
	 * its idx and uploadFolder.
	 */
	public static UploadItem uploadingItem = null;
	/**
	 * Reset to true at each task start; if it is found false before an item, the loop ends as if
	 * the queue were empty.
	 */
	public static boolean isSpaceEnough = true;
	
	/**
	 * Counts used in notifications: index 0 is the success count, seeded by getSuccessCnt and
	 * incremented per uploaded file. queueEmpty replaces the whole array with getAllStatusCnt and
	 * shows indexes 1 and 2 as the status-999 and stopped counts.
	 */
	public static int[] uploadCnt = new int[3];
	private SharedPreferences mPrefs;

    /**
     * The one running upload task. It is set to null on cancel (unless a restart is pending), on
     * logout and in stopUploadAndLogout.
     */
    public static StartUploadTask uploadTasker;
    
    /**
     * Rebuilt for every item in itemUpload.
     */
    private static UploadModel uploadModel;
    private PowerManager.WakeLock wakeLock;
    
    private final long MYCOLLECTION_ROOT_ID = 0;

	/**
	 * Set by restartUploadTask and cleared at the start of every startUploadTask. While it is set,
	 * the cancel and queue-empty paths start a new task instead of finishing.
	 */
	private boolean toRestart = false;

    /**
     * Caches the notification manager, loads config "0", and starts an automatic photo upload pass
     * at once if the application's current account settings enable it.
     */
    @Override
	public void onCreate() {
		super.onCreate();
        this.ctx = this;
        Log.i(TAG, "start service");
        if(this.nm == null)
            this.nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        ASUSWebstorage asApp = (ASUSWebstorage)ctx.getApplicationContext();
        this.apicfg = asApp.getApiCfg("0");
        
        if(ASUSWebstorage.accSetting!=null && ASUSWebstorage.accSetting.autoUploadPhoto>0) {
        	ASUSWebstorage.photoAutoUpload(this.ctx, ASUSWebstorage.accSetting.userid, ASUSWebstorage.accSetting.uploadHomeid);
		}
	}

    /**
     * Removes the notification and clears isUploading so a running loop stops. resetService calls
     * this directly, which does not stop the service itself.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		nm.cancel(NOTIFY_ID);
        isUploading = false;
		Log.i(TAG, "stop service");
	}
    
    /**
     * Every bind gets the same stub instance.
     */
    @Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * A type of 0 uses folder 0 as the parent; any other type uses the sync folder id and leaves
	 * fid at -999 when there is none, so no folder is created. Example: type 1 with sync folder
	 * "42" creates postFolder under 42 and returns the new id from createfolder.
	 */
	private long initUpload(int type, String postFolder) {
		long fid = -999;
		if(type == 0) {
			fid = 0;
		} else {
			String ffid = AWSUtil.getmysyncfolder(ctx);
			if (ffid != null) {
				fid = Long.parseLong(ffid);
			}
		}
		if (fid >= 0) {
			fid = AWSUtil.createfolder(ctx, apicfg.userid, apicfg.deviceId, fid, postFolder, "");
		}
		
		return fid;
	}

	/**
	 * AIDL entry points. login calls blockingGetAuthToken, which must not run on the main thread,
	 * so callers need to invoke it from a worker thread.
	 */
	private final AWSServiceInterface.Stub mBinder = new AWSServiceInterface.Stub() {
		// Does anything only when the enable_account_mgr resource is true; otherwise it returns
		// null. It keeps only the uid's account, stores the password encrypted, and returns the
		// token the AccountManager issues, or null if any listed exception occurs.
		@Override
		public String login(String uid, String pwd) throws RemoteException {
			String authToken = null;
			LoginModel loginModel = new LoginModel(ctx, apicfg);
			
			String md5Pwd = MD5.encode(pwd.trim().toLowerCase());
			
			ASUSWebstorage.enableAccountMgr =  ctx.getApplicationContext().getResources().getBoolean(R.bool.enable_account_mgr);
			AccountManager am = AccountManager.get(ctx.getApplicationContext());
			
			if(ASUSWebstorage.enableAccountMgr){
				Account ams[] = am.getAccountsByType(ctx.getApplicationContext().getString(R.string.account_type));
				int result = APIStatus.UNKNOW_ERR;
				
				//delete other than this.userid
				if(uid != null)
				if (null != ams && ams.length > 0) {
					for (int i = ams.length; i > 0; i--) {
						Account ac = ams[i-1];
						if (ac.name.equals(uid)) {
							result = APIStatus.SUCCESS;
						} else {
							am.removeAccount(ac, null, null);
						}
					}
				}
				
				if(uid!=null){
					Account ac = new Account(uid, ctx.getApplicationContext().getString(R.string.account_type));
					AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext());
					
					// addAccountExplicitly returns false when the account already exists, so in
					// that case the encrypted password is updated instead.
					if(pwd!=null && !am.addAccountExplicitly(ac,mEncryptor.encryption(pwd), null)) {
						am.setPassword(ac, mEncryptor.encryption(pwd));
					}
		            
		            try {
		            	// With notifyAuthFailure set to true, the AccountManager may post a
		            	// credential notification instead of returning a token; apicfg is reloaded
		            	// only when a non-blank token comes back.
		            	authToken = am.blockingGetAuthToken(ac, "com.teltario.asusservice.aws", true);
		            	
		            	
		            	if(authToken!=null && authToken.trim().length()>0){
		            		 ASUSWebstorage asApp = (ASUSWebstorage)ctx.getApplicationContext();
		            		 apicfg = asApp.getApiCfg("0");
		            		 result = APIStatus.SUCCESS;
		            	}
					} catch (OperationCanceledException e) {
					 	e.printStackTrace();
					} catch (AuthenticatorException e) {
						 e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (IllegalArgumentException e) {
						Log.e("aws_account_manager", "getAuthToken error!");
					} 
				}
			}
			return authToken;
		}

		// Steps run in order: remove the stored account, drop the config, release the shared
		// upload lock, cancel the task, log out the offline and download interfaces, remove every
		// account of this type, then clear the notification and stop. Exceptions inside the try
		// are swallowed, so the last steps still run.
		@Override
		public boolean logout() throws RemoteException {
            Log.e(TAG, "logout");
			AwsAccountHelper.removeAccount(AWSService.this);
			apicfg = null;
            isUpdateApiCfg = false;
			// Clearing uploadTasking under the lock lets the next startUploadTask create a task;
			// notify wakes one thread waiting on the lock, if there is one.
			synchronized (ASUSWebstorage.uploadTaskLock) {
				ASUSWebstorage.uploadTaskLock.notify();
				ASUSWebstorage.uploadTasking = false;
                isUploading = false;
			}

            try {
                if((uploadTasker != null) && (!uploadTasker.isCancelled())) {
                    uploadTasker.cancel(true);
                    uploadTasker = null;
                }

                if(ASUSWebstorage.offlineInterface != null) {
                	SharedPreferences sp = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
					// The flag is written before the offline logout, so it is saved even if that
					// logout throws.
					sp.edit().putBoolean("is_first_offline", true).commit();
					try{
                		ASUSWebstorage.offlineInterface.logout();
                	}catch (Exception e) {
						e.printStackTrace();
					}
                }
                if(ASUSWebstorage.downloadInterface != null) {
                	ASUSWebstorage.downloadInterface.logout();
                }


                AccountManager am = AccountManager.get(ctx.getApplicationContext());
                Account ams[] = am.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));

                if(null != ams && ams.length > 0){
                    for(int i=ams.length;i>0;i--) {
                        am.removeAccount(ams[i-1], null, null);
                    }
                }
            }
            catch(Exception e) {

            }

			// This is the stub's own clearNotification, which cancels NOTIFY_ID.
			clearNotification();
			Log.e(TAG, "stop start");
			stopSelf();
			Log.e(TAG, "stop end");
			return true;
		}

		@Override
		public void updateApiConfig() throws RemoteException {
			updateApicfg();
		}

		@Override
		public void clearUploadQueue(String userid, String deviceid) throws RemoteException {
			UploadQueueHelper.clearUploadQueue(ctx.getApplicationContext(), userid, deviceid);
		}

		@Override
		public void startUpload(boolean fromNewItem) throws RemoteException {
			startUploadTask(fromNewItem);
		}

		@Override
		public void pauseUpload() throws RemoteException {
			pauseUploadTask();
		}

        @Override
        public void clearNotification() throws RemoteException {
            nm.cancel(NOTIFY_ID);
        }

        // Runs only the onDestroy logic, which clears isUploading and the notification; the
        // service stays created.
        @Override
        public void resetService() throws RemoteException {
            onDestroy();
        }

		// Inserts each item in list order and always returns true; it does not start uploading by
		// itself.
		@Override
		public boolean addUploadItemList(List<UploadItem> uiList) throws RemoteException {
			Iterator<UploadItem> itr = uiList.iterator();
			while(itr.hasNext()) {
				UploadItem ui = itr.next();
				UploadQueueHelper.insertUploadItem(ctx.getApplicationContext(), ui);
			}
			return true;
		}

		@Override
		public boolean addUploadItem(UploadItem ui) throws RemoteException {
			UploadQueueHelper.insertUploadItem(ctx.getApplicationContext(), ui);
			return true;
		}
		
		@Override
		public void restartUpload() throws RemoteException {
			restartUploadTask();
		}

        @Override
        public void startMediaUpload() throws RemoteException {
        	startMediaUploadTimer();
        }

		@Override
		public void stopMediaUpload() throws RemoteException {
			stopMediaUploadTimer();
		}

		@Override
		public boolean initMediaUpload(boolean uploadOldData) throws RemoteException {
			return initMediaUploadId(uploadOldData);
		}

		@Override
		public void mediaAutoUpload() throws RemoteException {
			photoAutoUpload();
		}
	};

	/**
	 * Sets no timer: it reloads config "0" and, when the account has photo auto upload enabled,
	 * hands off to mediaAutoUploadProcess.
	 */
	private void startMediaUploadTimer() {
    	Log.d(TAG, "startMediaUploadTimer");
    	
        apicfg = ASUSWebstorage.getApiCfg("0");
        if(apicfg!=null && apicfg.userid!=null && apicfg.userid.trim().length()>0) {
        	AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
            if(accSetting.autoUploadPhoto>0) {
            	mediaAutoUploadProcess(apicfg);
            }
        }
	}
	
	/**
	 * When auto upload is on and old media should not be uploaded, records the _ID of the newest
	 * image, and of the newest video, ordered by DATE_ADDED descending, as the end ids on the
	 * settings object. It saves nothing here and always returns true.
	 */
	private boolean initMediaUploadId(boolean uploadOldData) {
		apicfg = ASUSWebstorage.getApiCfg("0");
        if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()<=0) return true;
        
        AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
        if(accSetting.autoUploadPhoto<=0) return true;
        
		if(accSetting!=null) {
			if(accSetting.autoUploadPhoto>0 && !uploadOldData) {
				String[] mediaColumns = { MediaStore.Images.Media._ID };
				String orderBy = MediaStore.Images.Media.DATE_ADDED;
				orderBy += " desc ";
				
		    	ContentResolver contentResolver = ctx.getContentResolver();
				Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, orderBy);
				if (cursor.moveToFirst()) {
					accSetting.photoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		        } 
				cursor.close();
			}
			
			if(accSetting.autoUploadVideo>0 && !uploadOldData) {
					String[] mediaColumns = { MediaStore.Video.Media._ID };
					String orderBy = MediaStore.Video.Media.DATE_ADDED;
					orderBy += " desc ";
					
			    	ContentResolver contentResolver = ctx.getContentResolver();
					Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, orderBy);
					// The video end id is written only when it is not yet positive, while the
					// photo end id is overwritten on every call.
					if (cursor.moveToFirst() && accSetting.videoEndUploadId<=0) {
						accSetting.videoEndUploadId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					}
					cursor.close();
			}
		}
		
		return true;
	}

	/**
	 * Unregisters the observer only below API 14, which matches startPhotoObserver, the only place
	 * that registers it.
	 */
	private void stopMediaUploadTimer() {
        if (ASUSWebstorage.photoObserver != null && Build.VERSION.SDK_INT < 14) {
            getApplicationContext().getContentResolver().unregisterContentObserver(ASUSWebstorage.photoObserver);
            ASUSWebstorage.photoObserver = null;
        }
        Log.d(TAG, "stopMediaUploadTimer");
	}
	
	/**
	 * Refreshes config "0"; isUpdateApiCfg ends up true only when that config exists and holds a
	 * non-null token.
	 */
	private void updateApicfg() {
    	apicfg = ASUSWebstorage.getApiCfg("0");
    	if(apicfg != null && apicfg.getToken() != null) {
    		isUpdateApiCfg = true;
    	} else {
    		isUpdateApiCfg = false;
    	}
    }

	/**
	 * Acts only if auto photo upload is enabled and the queue has a top item for the upload
	 * target. An empty uploadHomeid means cloud storage: a background task finds the sync folder
	 * and creates the camera-upload folder in it, then the main thread saves that folder and
	 * starts uploading. Otherwise it starts a home-cloud connect-and-upload task.
	 */
	private void photoAutoUpload() {
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg==null || StringUtil.isEmpty(apicfg.userid)) return ;
		
		final AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
		final ApiConfig uploadConfig = AwsConfigHelper.getConfig(accSetting.userid, accSetting.uploadHomeid);
		Log.i("photoAutoUpload", "autoUploadPhoto:" + accSetting.autoUploadPhoto + ",accSetting.uploadHomeid:" + accSetting.uploadHomeid);
    	if(accSetting.autoUploadPhoto>0) {
            SharedPreferences sp = this.getSharedPreferences("aws", MODE_PRIVATE);
    		if(UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), accSetting.userid, accSetting.uploadHomeid, sp.getBoolean("wifi_limit", false))!=null) {
    			if(StringUtil.isEmpty(accSetting.uploadHomeid)) {
					Log.i("photoAutoUpload", "webstorage upload");
					new AsyncTask<Void, Void, Long>() {
						protected Long doInBackground(Void... params) {
							// Sentinel meaning that no folder id was obtained; onPostExecute then
							// does nothing.
							long fid = -99999999L;
							if(accSetting.autoUploadPhoto>0) {
								if (StringUtil.isEmpty(uploadConfig.MySyncFolderId)) {
									uploadConfig.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
								}
								if (!StringUtil.isEmpty(uploadConfig.MySyncFolderId)) {
									fid = AWSUtil.createfolder(ctx, uploadConfig.userid, uploadConfig.deviceId, Long.parseLong(uploadConfig.MySyncFolderId), getString(R.string.brireria_cameraupload_dirname), "");
								}
							}
							
							return fid;
						}
						
						protected void onPostExecute(Long fid) {
							// fid is a boxed Long compared with a long literal, so it is unboxed
							// and compared by value.
							if(fid!=-99999999L) {
								accSetting.photoUploadFolder = fid;
								AccSettingHelper.saveSetting(ctx, accSetting);
								UploadQueueHelper.updatePhotoUploadFolder(ctx, uploadConfig.userid, uploadConfig.deviceId, String.valueOf(fid));
								// mediaAutoUploadProcess requires photoUploadFolder greater than
								// 0, which was just saved above.
								mediaAutoUploadProcess(uploadConfig);
							}
						}
					}.execute();
    			} else {
					Log.i("photoAutoUpload", "homecloud upload");
    				// The access code is copied into the config only when the stored config has a
    				// userid.
    				ApiConfig homeConfig = AwsConfigHelper.getConfig(accSetting.userid, accSetting.uploadHomeid);
    				if(!StringUtil.isEmpty(homeConfig.userid)) {
    					homeConfig.accessCode = accSetting.uploadHomeAccesscode;
    				}
    				NatCallbackFunc natCallFunc = new NatCallbackFunc(ctx);
    				natCallFunc.isAutoUpload = true;
    				LanHomeCloudCallback lanCallback = new LanHomeCloudCallback(ctx, homeConfig, accSetting.uploadHomeid);
    				lanCallback.isSwitch = false;
					lanCallback.isAutoUpload = true;
    				NatHomecloudCallback natCallback = new NatHomecloudCallback(natCallFunc, accSetting.uploadHomeAccesscode, homeConfig.userid, accSetting.uploadHomeid, "");
    				// Both callbacks are flagged as auto upload, and the LAN callback has isSwitch
    				// false; the task gets the home id and access code from the account settings.
    				HomeCloudConnectAndUploadTask task = new HomeCloudConnectAndUploadTask(ctx, homeConfig, "service-gateway.example", accSetting.uploadHomeid, accSetting.uploadHomeAccesscode, lanCallback, natCallback);
    				task.execute();
    			}
    		}
    	}
    }
	
	/**
	 * Starts at most one StartUploadTask. Example: wifi_limit on, a mobile connection and
	 * fromNewItem false returns at once; with fromNewItem true it continues, and isNetFunctionUse
	 * false makes the queue lookup apply the Wi-Fi limit. A task is created only if nothing is
	 * uploading, the config needs no refetch, and uploadTasking is false.
	 */
	private void startUploadTask(boolean fromNewItem, String userid, String deviceId) {
        final ApiConfig uploadConfig = AwsConfigHelper.getConfig(userid, deviceId);

		// Cleared first so one restart request leads to exactly one new start attempt.
		toRestart = false;

		boolean isWifiDownload = true;//If need to upload and connect other internet, then upload
        SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
		if(sp.getBoolean("wifi_limit", false)) {
			isWifiDownload = AWSFunction.isWifiConnect(this);
		}
		isNetFunctionUse = isWifiDownload;

		if((isWifiDownload) || (fromNewItem)) {

            Log.i(TAG, "start upload task - userId:" + userid + " deviceId:" + deviceId);
            Log.i(TAG, "isUploading:" + isUploading);
            if(!isUploading) {
                // Seeds the success count that the in-progress notification shows.
                uploadCnt[0] = UploadQueueHelper.getSuccessCnt(ctx.getApplicationContext(), userid, deviceId);
                if(!ASUSWebstorage.isNeed2ReGetApiconfig(uploadConfig)) {
                	// Checking and setting uploadTasking inside the lock stops two concurrent
                	// callers from both creating a task.
                	synchronized (ASUSWebstorage.uploadTaskLock) {
                		if(!ASUSWebstorage.uploadTasking) {
                			ASUSWebstorage.uploadTasking = true;
                			uploadTasker = new StartUploadTask(userid, deviceId);
                			uploadTasker.execute(null, null);
                		}
                	}
                }
            }
        }
	}
	
	/**
	 * Uploads for config "0"'s user and device.
	 */
	private void startUploadTask(boolean fromNewItem) {
		apicfg = ASUSWebstorage.getApiCfg("0");
		startUploadTask(fromNewItem, apicfg.userid, apicfg.deviceId);
	}

	/**
	 * Marks the current item with status -2 in the queue but does not end the loop. itemUpload
	 * reads that status and, on an APIException, skips error reporting for such an item.
	 */
	private void pauseUploadTask() {
		if(isUploading && (uploadTasker != null) && (!uploadTasker.isCancelled())) {
			UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), uploadingItem.idx, -2, uploadingItem.uploadFileName,uploadingItem.uploadFileId);
			uploadingItem = null;
		}
	}
	
	/**
	 * The new task is started later, when the running one is cancelled or reaches queueEmpty,
	 * because both check toRestart.
	 */
	private void restartUploadTask() {
		toRestart = true;
		pauseUploadTask();
	}
	
	/**
	 * Has its own apicfg field, which shadows the service's field; every queue lookup in this task
	 * uses the ids from the constructor.
	 */
	public class StartUploadTask extends AWSBaseBaseAsynTask {
		private boolean rtn = false;
		private ApiConfig apicfg;

		public StartUploadTask(String userId, String deviceId) {
            Log.e("StartUploadTask", "create task");
			this.apicfg = AwsConfigHelper.getConfig(userId, deviceId);
		}

		/**
		 * Returns 1 when the queue is empty, a lookup failed, or space ran out, which makes
		 * onPostExecute run queueEmpty. It returns 0 when isUploading was cleared elsewhere,
		 * because rtn is then still false.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
    		boolean isQueueEmpty = false;
			isUploading = true;
			isSpaceEnough = true;
			while(isUploading) {
				if(!isSpaceEnough) {
					isUploading = false;
					rtn = true;
					break;
				}
				isQueueEmpty = nextUpload(apicfg, true, !isNetFunctionUse);
				if(isQueueEmpty) {
					rtn = isQueueEmpty;
					break;
				}
			}
			return rtn ? 1:0;
		}

		/**
		 * Tells listeners that the current item ended with file id 0, clears the upload state, and
		 * either starts again with fromNewItem false (so the Wi-Fi limit applies) or drops
		 * uploadTasker. After cancel, AsyncTask does not call onPostExecute.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			if(uploadingItem!=null) {
				broadcastUploadMsg(uploadingItem.idx,uploadingItem.uploadFolder,0);
			}
			
			uploadingItem = null;
			isUploading = false;

			if(toRestart) {
				startUploadTask(false, apicfg.userid, apicfg.deviceId);
			} else {
				uploadTasker = null;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			values[0].intValue();
		}

		/**
		 * Integer result is unboxed for the comparison, so only a result of 1 triggers queueEmpty.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 1) { //queue empty
				queueEmpty(apicfg);
			} 
		}
		
		/**
		 * Replaces the config that later nextUpload calls in this task's loop use.
		 */
		public void addApiConfig(ApiConfig apicfg) {
			this.apicfg = apicfg;
		}
	}
	
	/**
	 * Logs the user out when login came through MyCloud and the intent has a non-empty "MyCloud"
	 * extra. If there are no extras, getString on the null bundle throws, and the catch swallows
	 * it.
	 */
	public class mMyCloudReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				String myCloudFlag = bundle.getString("MyCloud");
                if(ASUSWebstorage.loginByMyCloud && (myCloudFlag != null) && (myCloudFlag.length() > 0)) {
					ASUSWebstorage.logout(getApplicationContext());
				}
			} catch(Exception e) {
				e.getStackTrace();
			}
		}
	}
	
	/**
	 * Returns true, which ends the loop, when no item is left, when a lookup or upload throws, or
	 * when an upload fails while there is no internet. Only items whose status is non-zero are
	 * uploaded.
	 */
	private boolean nextUpload(ApiConfig apicfg, boolean isAutoRename, boolean isUseWifiLimit){
		UploadItem ui = null;
		boolean isQueueEmpty = false;
		try {
            ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId, isUseWifiLimit);
			if(ui != null) {
                Log.e(TAG, "now upload item: " + ui.uploadFileName);
				uploadingItem = ui;
				if(ui.status != 0) {
					boolean rtnDone = itemUpload(apicfg, ui, isAutoRename);
					// A failed upload while the internet is still reachable returns false, so the
					// loop goes on to the next top item.
					if(!rtnDone && !ASUSWebstorage.haveInternet()) {
						uploadingItem = null;
						isQueueEmpty = true;
					}
				}
			} else {
				uploadingItem = null;
				isQueueEmpty = true;
			}
			
		}
		catch(Exception e) {
			if(ASUSWebstorage.DEBUG) Log.d(TAG, e.toString());
			isQueueEmpty = true;
		}
		return isQueueEmpty;
	}
	
	/**
	 * Returns false if a precondition fails (config with user and gateway, an item with folder 0
	 * or more, internet) or if an APIException is caught; otherwise true. A dedup result is
	 * recorded as status 0 with the server file id; a positive new id is broadcast and counted.
	 */
	private boolean itemUpload(ApiConfig apicfg, final UploadItem ui, boolean isAutoRename) {
    	boolean rtnDone = true;
    	// stays false when the item vanished from the queue, so uploadingItem is kept
    	boolean isClose = true;
    	if(apicfg == null || apicfg.userid == null || apicfg.ServiceGateway==null || ui == null || ui.uploadFolder < 0 || !ASUSWebstorage.haveInternet()){
    		rtnDone = false;
    	}else{
	    	UploadModel.UploadReturn uploadReturn = new UploadModel.UploadReturn();
	    	uploadReturn.rtnFileId = -999;
			// The overrides only call super and log. cancelUploadFile also releases the shared
			// lock and clears isUploading when the item's status is 999, so the loop ends after
			// this item.
			uploadModel = new UploadModel(ctx, apicfg){

                @Override
                protected void reportProgress(UploadItem _ui, int progress)
                {
                    super.reportProgress(_ui, progress);
                }

                @Override
                protected void successUploadFile(UploadItem _ui)
                {
                    super.successUploadFile(_ui);
                    Log.e(TAG, "upload success: " + _ui.uploadFileName + ", " + _ui.status);
                }

                @Override
                protected void cancelUploadFile(UploadItem _ui)
                {
                    super.cancelUploadFile(_ui);
                    if (_ui.status == 999)
                    {
                        synchronized (ASUSWebstorage.uploadTaskLock) {
                            ASUSWebstorage.uploadTaskLock.notify();
                            ASUSWebstorage.uploadTasking = false;
                            isUploading = false;
                        }
                    }
                }
            };

	    	try {
	    		updateNotification(R.drawable.ic_uploading, ctx.getString(R.string.dialog_uploading), UploadQueueActivity.class, apicfg.userid, apicfg.deviceId);
	    		
	    		// The second upload argument is false only for uptype 6.
	    		boolean z = (ui.uptype != 6)?true:false;
				uploadReturn = uploadModel.upload(ui, z);
				
				if (uploadReturn.isDedup) {
					UploadQueueHelper.updateItemStatus(ctx, ui.idx, 0, ui.uploadFileName, uploadReturn.rtnFileId);
					broadcastUploadMsg(ui.idx, ui.uploadFolder, uploadReturn.rtnFileId);
				} else {
					if (uploadReturn.rtnFileId > 0) {
						broadcastUploadMsg(ui.idx, ui.uploadFolder, uploadReturn.rtnFileId, uploadReturn.isSameFileName);
						uploadCnt[0]++;
					}
				}
				
				Intent m_broadcast_intent = new Intent();
				m_broadcast_intent.setAction(UPLOADPERCENTUPDATE);
				m_broadcast_intent.putExtra("percent", 100);
				m_broadcast_intent.putExtra("upid", ui.idx); 
				if (ctx != null) {
					ctx.sendBroadcast(m_broadcast_intent);
				}
	        }
			catch (APIException e) {
				rtnDone = false;
				// Re-reads the item by idx, so a row deleted during the upload sends control
				// through the early return, which keeps uploadingItem.
				UploadItem item = UploadQueueHelper.getUploadQueueItem(this, ui.idx);
				if(item == null) {
					isClose = false;
					return rtnDone;
				}
				// Status -2 is the paused mark from pauseUploadTask; a paused item gets no error
				// broadcast and no status write.
				if(item.status != -2) {
					broadcastUploadMsg(ui.idx,ui.uploadFolder,-999);
					// A 403 while online ends the session. Without open id, the stored token is
					// cleared and the config revalidated, and an NG result logs out with the
					// password-changed message. With open id, it logs out with the session-expired
					// message.
					if(e.status == 403 && ASUSWebstorage.haveInternet()) {
						if(! ctx.getResources().getBoolean(R.bool.use_open_id)) {
							// this.apicfg is the service's field; the apicfg parameter the running
							// task holds is not replaced.
							this.apicfg = ASUSWebstorage.getApiCfg("0");
							this.apicfg.setToken(null);
							AwsConfigHelper.saveConfig(this, this.apicfg);
							LoginHandler.AAAStatus result = LoginHandler.validateApiCfg(this.apicfg);
		            		if(result==LoginHandler.AAAStatus.NG) {
		            			stopUploadAndLogout(getResources().getString(R.string.dialog_pw_has_changed_message));
		            		} else {
		            			this.apicfg = ASUSWebstorage.getApiCfg("0");
		            		}
						} else {
							stopUploadAndLogout(getResources().getString(R.string.Your_login_session_has_expired));
						}
					} else {
                        if (e.status > 0) {
                            Log.e(TAG, "upload exception status: " + e.status);
                            // Status 214 is stored as 0, and any other positive status is stored
                            // as is, with file id -999; then a -1 percent broadcast marks the
                            // failure.
                            if(e.status == 214) {
                                ui.status = 0;
                            }else {
                                ui.status = e.status;
                            }
                            UploadQueueHelper.updateItemStatus(ctx, ui.idx, ui.status, ui.uploadFileName, -999);
                        }
					Intent m_broadcast_intent = new Intent();
					m_broadcast_intent.setAction(UPLOADPERCENTUPDATE);
					m_broadcast_intent.putExtra("percent", -1);
					m_broadcast_intent.putExtra("upid", ui.idx);
					if(ctx!=null) ctx.sendBroadcast(m_broadcast_intent);
					}
				}
			}
			finally {
	    		// Also runs on the early return above, where isClose is false, so uploadingItem is
	    		// kept only in that case.
	    		if(isClose) {
					uploadingItem = null;
	    		}
	    	}
    	}
		return rtnDone;
	}
	
	/**
	 * Called from the upload worker thread. It broadcasts file id 0 for the current item, clears
	 * isUploading so the loop ends, and posts the toast to the main looper because a Toast needs a
	 * Looper thread.
	 */
	private void stopUploadAndLogout(String message) {
    	if(uploadingItem!=null) {
    		broadcastUploadMsg(uploadingItem.idx,uploadingItem.uploadFolder,0);
    	}
    	uploadingItem = null;
    	isUploading = false;
    	uploadTasker = null;
    	
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
             @Override
             public void run() {
            	 Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
             }
        });
        ASUSWebstorage.logoutAndThenLogin(ctx);
    }
	
	/**
	 * Same as the full form with isSameFileName false.
	 */
	private void broadcastUploadMsg(long uQrowid, long uploadFolder, long realFileId) {
		broadcastUploadMsg(uQrowid, uploadFolder, realFileId, false);
	}

    /**
     * File id conventions seen in this class: a positive server id on success or dedup, 0 when
     * cancelled or stopped, and -999 on failure.
     */
    private void broadcastUploadMsg(long uQrowid, long uploadFolder, long realFileId, boolean isSameFileName) {
		Intent mIntent = new Intent(UPLOADSERVICE);
		Bundle bundle = new Bundle();
		bundle.putLong(broadcastUploadRowKey, uQrowid);
		bundle.putLong(broadcastUploadFolderKey, uploadFolder);
		bundle.putLong(broadcastUploadFileIdKey, realFileId);
        bundle.putBoolean(broadcastUploadIsSameFileKey, isSameFileName);
		mIntent.putExtras(bundle);
		sendBroadcast(mIntent);
	}
	
	/**
	 * For the uploading and done icons, the title becomes the queue name and the notification
	 * auto-cancels. The badge number is always uploadCnt[0], and the PendingIntent uses request
	 * code 0.
	 */
	public void updateNotification(int idIcon, CharSequence text, Class starActivity, String userId, String deviceId){
        String title = getString(R.string.app_name);
		Intent it = new Intent(ctx, starActivity);
		it.putExtra("from_notifi", true);
		it.putExtra("userId", userId);
		it.putExtra("deviceId", deviceId);

		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, it, Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean isAutoCancel = false;
        if((idIcon == R.drawable.ic_uploading || idIcon == R.drawable.upload_done) &&
                (uploadCnt != null && uploadCnt.length > 0)) {
            title = getString(R.string.queue_upload_name);
            isAutoCancel = true;
        }
        Notification.Builder builder =  new Notification.Builder(this)
                .setAutoCancel(isAutoCancel)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(idIcon)
                .setWhen(System.currentTimeMillis())
                .setNumber(uploadCnt[0])
        ;

        Notification note = builder.getNotification();
        nm.notify(NOTIFY_ID, note);
	}
	
	/**
	 * Runs on the main thread after the loop returns 1. It clears isUploading and releases the
	 * shared lock, then either restarts with fromNewItem true, which bypasses the Wi-Fi check, or
	 * recounts the statuses and shows a summary notification.
	 */
	private void queueEmpty(ApiConfig apicfg){
		isUploading = false;
		
		if((uploadTasker != null) && (!uploadTasker.isCancelled())) {
			uploadTasker.cancel(true);
		}
		
		synchronized (ASUSWebstorage.uploadTaskLock) {
			ASUSWebstorage.uploadTasking = false;
			ASUSWebstorage.uploadTaskLock.notify();
		}
		
		// A restart request ends here; no recount or summary is shown.
		if(toRestart) {
			startUploadTask(true, apicfg.userid, apicfg.deviceId);
		} else {
			nm.cancel(NOTIFY_ID);
			if (apicfg != null && apicfg.userid != null) {
				// Recounts all statuses from the queue, replacing the array the in-progress
				// notification used.
				uploadCnt = UploadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
			}
			// Example: counts {5, 1, 0} give "<status_0 label>:5 <status_999 label>:1 <queue_stop
			// label>:0".
			String showContent = ctx.getString(R.string.cloud_status_0) + ":" + uploadCnt[0] +
					" " + ctx.getString(R.string.cloud_status_999) + ":" + uploadCnt[1] + " " +
					ctx.getString(R.string.queue_stop) + ":" + uploadCnt[2];
	        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent it = new Intent(ctx, UploadQueueActivity.class);
			it.putExtra("from_notifi", true);
			it.putExtra("userId", apicfg.userid);
			it.putExtra("deviceId", apicfg.deviceId);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, it, Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification.Builder builder = new Notification.Builder(this)
									.setAutoCancel(true)
									.setContentTitle(getString(R.string.queue_upload_name))
									.setContentText(showContent)
									.setContentIntent(contentIntent)
									.setSmallIcon(R.drawable.upload_done)
									.setWhen(System.currentTimeMillis());
			
			if(uploadCnt != null && uploadCnt.length > 0)
				builder.setNumber(uploadCnt[0]);

			Notification note = builder.getNotification();
			
			// Example: counts {0, 0, 0} show nothing. The else branch also resets isNetworkChange,
			// so it runs both when the flag was set and when every count is zero.
			if(!isNetworkChange && (uploadCnt[0]+uploadCnt[1]+uploadCnt[2] > 0)) {
                Log.e(TAG, "Show notify");
                manager.notify(NOTIFY_ID, note);
			}  else {
				isNetworkChange = false;
			}
		}
	}

	/**
	 * Creates and acquires a SCREEN_DIM_WAKE_LOCK tagged with the class name only when none is
	 * held by this field, so repeated calls do nothing until releaseWakeLock clears the field.
	 */
	public void acquireWakeLock()
    {
    	if(wakeLock == null)
		{
    		if(ASUSWebstorage.DEBUG) Log.d("acquireWakeLock", "Acquiring wake lock");
        	PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        	wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
        	wakeLock.acquire();
        }
    }

    /**
     * Releases only a lock that is still held, then clears the field so the next acquire creates a
     * new one.
     */
    public void releaseWakeLock()
    {
    	if(wakeLock != null && wakeLock.isHeld())
    	{
    		wakeLock.release();
    		wakeLock = null;
    	}
    }
    
    /**
     * Below API 14 and with no observer registered yet, registers a PhotosObserver on external
     * images without descendant notifications, then runs one auto-upload pass at once for the same
     * user and home id.
     */
    private void startPhotoObserver(String userid, String homeid, long parent) {
        if(userid != null) {
            if(Build.VERSION.SDK_INT < 14 && ASUSWebstorage.photoObserver == null) {
        		Log.d(TAG, "startPhotoObserver " + userid + " / " + parent);
                ASUSWebstorage.photoObserver = new PhotosObserver(getApplicationContext(), parent, userid, homeid);
                getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, ASUSWebstorage.photoObserver);
                ASUSWebstorage.photoAutoUpload(getApplicationContext(), userid, homeid);
                Log.d(TAG, "PhotosObserver Started!");
            }
        }
    }
	
	/**
	 * Starts an upload for the settings' user and uploadHomeid only if photo auto upload is on,
	 * the photo folder id is positive, and the queue has a top item under the current wifi_limit
	 * preference; fromNewItem false keeps the Wi-Fi limit.
	 */
	private void mediaAutoUploadProcess(ApiConfig apicfg) {
		if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()<=0) return;
		ASUSWebstorage asApp = (ASUSWebstorage) getApplicationContext();
		AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
        SharedPreferences sp = this.getSharedPreferences("aws", MODE_PRIVATE);
    	if(accSetting.autoUploadPhoto>0 && accSetting.photoUploadFolder>0
    			&& UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid, accSetting.uploadHomeid, sp.getBoolean("wifi_limit", false))!=null) {
    		startUploadTask(false, accSetting.userid, accSetting.uploadHomeid);
    	}
	}
}
