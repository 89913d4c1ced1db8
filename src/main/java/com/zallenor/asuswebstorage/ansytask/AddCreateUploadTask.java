/*
 * Renames an upload item, queues it with the uploader and starts uploading, all on a background
 * thread. A progress dialog opens when progress 0 is published and closes at 100. doInBackground
 * returns 1 on every path, even when ui is null or a call throws, so onPostExecute always posts a
 * RefreshListEvent.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brireria.webstorage.event.RefreshListEvent;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;

import de.greenrobot.event.EventBus;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;

public class AddCreateUploadTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	Context ctx;
	UploadItem ui;
	String newName;
	AsyncTask task = this;
	
	public AddCreateUploadTask(Context ctx, UploadItem ui, String newName){
		this.ctx=ctx;
		this.ui=ui;
		this.newName=newName;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try{
			if(ui != null){
				publishProgress(0);
				// The name is set before the item is queued, so the queued item carries newName
				// instead of its earlier file name.
				ui.uploadFileName=newName;
				AWSUploader.addUploadItem(ctx,ui);
			AWSUploader.startUploadTask(ctx,true);
				publishProgress(100);
			}
		}catch(Exception ex){

		}
		return 1;
	}

	/**
	 * Cancelling skips onPostExecute, so the dialog is closed here.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){
			try{
				_mdialog.dismiss();
			}catch(Exception ex){
			}
		}
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// Progress 0 opens the dialog and any other value closes it. The two trailing true
		// arguments make it indeterminate and cancelable.
		if(values[0]==0){
			try{
				_mdialog = ProgressDialog.show(ctx, 
						  ctx.getString(R.string.app_name), 
						  ctx.getString(R.string.dialog_set_apply), true, true);		

			}catch(Exception ex){
				
			}
		}else{
			if(_mdialog!=null){
				try{
					_mdialog.dismiss();
				}catch(Exception ex){
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result==1){
			// Closes the dialog again in case the background progress update has not yet dismissed
			// it.
			publishProgress(100);
			EventBus.getDefault().post(new RefreshListEvent());
		}
	}
}
