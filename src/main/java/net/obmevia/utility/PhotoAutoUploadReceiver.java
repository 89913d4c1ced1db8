/*
 * Reacts to a broadcast by starting the shared photo auto-upload for the stored account. It also
 * holds helpers that read the newest MediaStore image, queue one upload item per media id, and
 * start uploading through AWSService. State shared between calls lives in static ASUSWebstorage
 * fields: the media id list, two busy flags with their locks, and the bound service interface.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.brireria.webstoragesync.jobs.observer.Media;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.AWSServiceInterface;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

public class PhotoAutoUploadReceiver extends BroadcastReceiver {

	private Context context;
	
	private final String tag = "PhotoAutoUploadReceiver";
	/**
	 * 10 * 60 * 1000 ms is 600000 ms, ten minutes.
	 */
	private final int observerTime = 10 * 60 * 1000;
	private AWSServiceInterface.Stub serviceBinder;
	private boolean bBind = false;
	
	/**
	 * Set by addTask to every path it is given, whether or not that path was queued.
	 */
	public static String lastMediaFile = null;
	private String TAG="PhotoAutoUploadReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive", getClass().getName()+"-----start");
		
		// Created lazily so that addTask's scan of the shared id list never meets null.
		if (ASUSWebstorage.medias==null) {
			ASUSWebstorage.medias=new ArrayList<Long>();
		}
		
		// The application context is kept because doUploadTask binds a service with it, and a
		// receiver's own context may not bind services.
		this.context = context.getApplicationContext();
		
		Log.e("PhotoAutoUploadReceiver", "photo observer null");
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		
		// A missing config, a null userid, or a blank one such as "  " (which trims to length 0)
		// skips the upload.
		if (apicfg!=null && apicfg.userid!=null && apicfg.userid.trim().length()>0) {
			ASUSWebstorage.photoAutoUpload(context, apicfg.userid, apicfg.deviceId);
		}
	}
	
	private Media readFromMediaStore(Context ctx, Uri uri) {
		Media m = null;
		final String[] projection = new String[] {
				Images.Media._ID,
				Images.Media.DATA,
				Images.Media.MIME_TYPE,
		};
		// newest entry first
		Cursor cursor = ctx.getContentResolver().query(uri, projection,
				null, null, Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			// Only the first row is read, which the DESC sort makes the most recently added image;
			// null is returned for a null cursor or one with no rows.
			if (cursor.moveToNext()) {
				final int dataColumn = cursor
						.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns.DATA);
				final String data = cursor.getString(dataColumn);
				final int mimeTypeColumn = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
				final long id = cursor.getInt(cursor
						.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media._ID));
				final String mime = cursor.getString(mimeTypeColumn);
				m = new Media(id, new File(data), mime);
			}
			cursor.close();
		} else {
			Log.d(tag, "readFromMediaStore, cursor==null");
		}

		return m;
	}
	
	private void addTask(String path, long cloudFolderId, long id, final AccSetting accSetting) {
		Log.d(TAG, "addTask function execute");
		// Takes the text after the last slash, so "/sdcard/DCIM/a.jpg" gives lastIndexOf 12 and
		// name "a.jpg"; a path with no slash gives index 0 and the whole path.
		int l_idx = path.lastIndexOf("/") + 1;
		String l_name = path.substring(l_idx);
		Log.d(TAG, "addTask " + l_name + " / " + cloudFolderId);
		File f = new File(path);
		UploadItem ui = new UploadItem();
		ui.path = f.getAbsolutePath();
		ui.uploadFileName = f.getName();
		ui.size = f.length();
		ui.uptype = 6;
		// Needs config "0" with a userid to exist, or this dereference throws.
		ui.userid = ASUSWebstorage.getApiCfg("0").userid;
		ui.uploadFolder = cloudFolderId;
		ui.delAfterUpload = 0;
		Log.d("TAG", "upload task insert start");
		// The queue database is checked before the in-memory id list, so a file already stored as
		// an item is never re-queued.
		boolean exist = UploadQueueHelper.getIfUploadItemExist(context, ui);
		if (!exist) {
			Log.e("PhotoAutoUploadReceiver", ui.uploadFileName);
			synchronized (ASUSWebstorage.photoReceiverLock) {
				// wait until no other receiver is inserting media
				while (ASUSWebstorage.photoReceivering) {
					try {
						ASUSWebstorage.photoReceiverLock.wait();
					} catch (InterruptedException ie) {
					}
				}
				// Acts as a busy flag: other threads stay in the wait loop until it is cleared
				// below.
				ASUSWebstorage.photoReceivering=true;
				boolean insert = true;

				// skip media ids that were already queued
				for (int i = 0; i < ASUSWebstorage.medias.size(); i++) {
					Long target = ASUSWebstorage.medias.get(i);
					// The Long is unboxed, so ids are compared by value.
					if (target == id) {
						insert = false;
						break;
					}
				}
				if (insert) {
					ASUSWebstorage.medias.add(id);
					Log.e("PhotoAutoUploadReceiver", "insert auto upload: "
							+ ui.uploadFileName);
					UploadQueueHelper.insertUploadItem(context, ui);
					accSetting.photoEndUploadId = id;
					doUploadTask();
				}

				// Re-entering the lock this thread already holds is allowed; the notified waiter
				// resumes only after this thread leaves the outer block and then sees the cleared
				// flag.
				synchronized (ASUSWebstorage.photoReceiverLock) {
					ASUSWebstorage.photoReceiverLock.notify();
					ASUSWebstorage.photoReceivering=false;
				}
				
			}
		}
		lastMediaFile = path;
		Log.d(TAG, "addTask function execute end");
	}
	
	private void doUploadTask() {
		// start service
		synchronized (ASUSWebstorage.serviceLock) {
			while (ASUSWebstorage.serviceBinding) {
				try {
					ASUSWebstorage.serviceLock.wait();
				} catch (InterruptedException ie) {
				}
			}
			ASUSWebstorage.serviceBinding = true;
			// With no stored interface the service is bound and the upload starts in
			// onServiceConnected; otherwise startUpload is called straight away.
			if (ASUSWebstorage.awsInterface == null) {
				Intent i = new Intent(context.getApplicationContext(),
						AWSService.class);

				try {
					bBind = context.bindService(i, mConnection,
							Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
					if (!bBind) {
					}
				}
			} else {
				try {
					ASUSWebstorage.awsInterface.startUpload(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			synchronized (ASUSWebstorage.serviceLock) {
				// Cleared under the same lock so that a thread waiting at the serviceBinding loop
				// can proceed.
				ASUSWebstorage.serviceBinding = false;
				ASUSWebstorage.serviceLock.notify();
			}
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Stored statically so that later doUploadTask calls skip binding and call startUpload
			// directly.
			ASUSWebstorage.awsInterface = (AWSServiceInterface.Stub) service;
			Log.d("ASUSWebstorage", "ASUSWebstorage.awsInterface.connected");
			try {
				ASUSWebstorage.awsInterface.startUpload(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
		
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	
}
