/*
 * Hands a set of upload items to AWSUploader in the background, starts the uploader, then closes
 * the calling Activity and posts a RefreshListEvent. Items arrive as a map keyed by upload file
 * name or as a single item. An optional targetFolder string is parsed with Long.valueOf and
 * replaces each item's uploadFolder. A progress dialog opens at progress 0 and closes at 100,
 * which the finally block sends even when queuing fails.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.brireria.webstorage.event.RefreshListEvent;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class AddUploadTask
       extends AWSBaseBaseAsynTask {
	AsyncTask task = this;
	Context ctx = null;
	ProgressDialog _mdialog = null;
	/**
	 * Only the values are queued, in the map's iteration order, which a HashMap does not fix.
	 */
	HashMap<String,UploadItem> hm = null;
	String targetFolder = null;
	public AddUploadTask(Context ctx,HashMap<String,UploadItem> hm){
		this.ctx = ctx;
		this.hm = hm;
	}
	
	public AddUploadTask(Context ctx,HashMap<String,UploadItem> hm,String targetFolder){
		this.ctx = ctx;
		this.hm = hm;
		this.targetFolder = targetFolder;
	}
	
	/**
	 * Wraps the single item in a new map keyed by its uploadFileName.
	 */
	public AddUploadTask(Context ctx,UploadItem itm){
		this.ctx = ctx;		
		if(hm==null)
			hm = new HashMap<String,UploadItem>();
		
	    hm.put(itm.uploadFileName, itm);
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
	 if(hm!=null) {
	  try{
		  publishProgress(0);
		  Iterator it = hm.keySet().iterator();
		  while(it.hasNext()){
			  UploadItem ui = hm.get(it.next());	
			  // A non-numeric targetFolder throws NumberFormatException here; the catch below logs
			  // it, the remaining items are not queued and the uploader is not started.
			  if(targetFolder!=null)
				  ui.uploadFolder =Long.valueOf(targetFolder);
			  
			  AWSUploader.addUploadItem(ctx, ui);
		  }		
		 AWSUploader.startUploadTask(ctx, true);
	  }catch(Exception ex){
		  if(ASUSWebstorage.DEBUG)
			  Log.d(getClass().getName(), ex.toString());
	  }finally{
		  publishProgress(100);
	  }  
	 }
	// 1 is returned even when hm is null or queuing threw, so onPostExecute finishes the Activity
	// every time.
	return 1;
	}

	@Override
	protected void onCancelled() {
		try{
		super.onCancelled();
		if(_mdialog!=null)
		   _mdialog.dismiss();
		}catch(Exception ex){
			
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	   try
	   {	
		super.onProgressUpdate(values);
		if ( values[0] == 0)
			_mdialog = ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_set_apply), true,
					true);
		else if (_mdialog != null)
				_mdialog.dismiss();
	  }catch(Exception ex){
			
	  }		
	}

	@Override
	protected void onPostExecute(Integer result) {
     if(result.intValue() == 1)
     {
         ((Activity) ctx).finish();
         
         // The Handler uses the main thread's looper, where onPostExecute runs; the 500 ms delay
         // posts the refresh after finish() has begun closing this Activity.
         final Handler mHandler = new Handler();
 		 mHandler.postDelayed(new Runnable() {
 			 public void run() {
 				 EventBus.getDefault().post(new RefreshListEvent());
 			 }
 		}, 500);
     }
	}
}
