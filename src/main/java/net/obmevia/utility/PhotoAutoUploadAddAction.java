/*
 * Invisible activity that receives a batch of files to auto-upload as parallel arrays in its
 * extras. It queues the files belonging to the stored user, starts the upload service, and
 * finishes at once without a transition. Each index i describes one file across fileSize, path,
 * fileName, uploadFolder and userId, so every array must be at least as long as fileSize.
 * Uploading starts through the service interface, binding the service first when it is not yet
 * bound.
 */
package net.obmevia.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

public class PhotoAutoUploadAddAction extends Activity {
	private final String tag = "PhotoAutoUploadAddAction";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(tag, "create");
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			long[] fileSize = b.getLongArray("fileSize");
			String[] folderName = b.getStringArray("folderName");
			String[] path = b.getStringArray("path");
			String[] uploadFolder = b.getStringArray("uploadFolder");
			String[] userId = b.getStringArray("userId");
			String[] fileName = b.getStringArray("fileName");
					
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");				

			Log.e(tag, fileSize.length + "");
			for(int i = 0; i < fileSize.length; i++){
				Log.e(tag, userId[i]+", "+apicfg.userid);
				// Entries for other users are dropped, so a batch may queue fewer items than it
				// carries.
				if( userId[i].equals(apicfg.userid) ){
					UploadItem ui = new UploadItem();
					ui.path = path[i];
					ui.uploadFileName = fileName[i];
					ui.size = fileSize[i];
					// Type 6 marks these queued items, and files are kept after upload because
					// delAfterUpload is 0.
					ui.uptype = 6;
					ui.userid = ASUSWebstorage.getApiCfg("0").userid;
					// The folder id arrives as text and must parse as a long.
					ui.uploadFolder = Long.parseLong(uploadFolder[i]);
					ui.delAfterUpload = 0;
					UploadQueueHelper.insertUploadItem(this, ui);
					Log.e(tag, "insert: " + fileName[i]+", "+uploadFolder[i]);
				}
			}
			// Runs even when no entry matched, so the service is still asked to start uploading
			// any items already queued.
			doUploadTask();
		}else{
			Log.e(tag, "bundle null!");
		}
		
		finish();
		overridePendingTransition(0,0);
	}
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Stores the binder globally so that other components reuse it instead of binding
			// again.
			ASUSWebstorage.awsInterface = (AWSServiceInterface.Stub) service;
			Log.d("ASUSWebstorage", "ASUSWebstorage.awsInterface.connected");		
			try {
				ASUSWebstorage.awsInterface.startUpload(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName className) {
			
		}
	};
	private void doUploadTask(){
		// Same handshake as other callers: wait while another caller holds serviceBinding, take
		// it, then release it and notify.
		synchronized(ASUSWebstorage.serviceLock){
			while(ASUSWebstorage.serviceBinding){
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException e) {
				}
			}
			ASUSWebstorage.serviceBinding = true;
			if(ASUSWebstorage.awsInterface == null){
				Intent i = new Intent(getApplicationContext(), AWSService.class);
				try{
					// bindService returns at once; the upload starts later in onServiceConnected,
					// after the flag below has already been released.
					getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);	
				}catch(Exception e){
				}
			}else{	
				try {
					ASUSWebstorage.awsInterface.startUpload(false);					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			synchronized(ASUSWebstorage.serviceLock){
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}	
	}

}
