/*
 * Renames one cloud entry taken from an adapter row on a background thread, then applies the new
 * name to the row and local caches on the UI thread. The constructors split the row's display name
 * at its last dot into oldName and fileExt, and doInBackground sends newName through
 * FileRenameHelper. The integer doInBackground returns chooses the branch in onPostExecute: 1
 * applies the rename locally, known server statuses show a matching toast, and anything else shows
 * a generic server failure. publishProgress(0) and publishProgress(100) bracket the request,
 * opening and closing the progress dialog.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRenameHelper;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.OfflineItem;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.PhotoViewAdapter;

public class FileRenameTask extends AWSBaseBaseAsynTask {
	
	ApiConfig apicfg = null;
	int position = 0;
	FsInfo br = null;
	Context ctx = null;
	BaseAdapter ba = null;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	BrowseToObject bto;
	String newName = null;
	String oldName = null;
	String fileExt = null;
	boolean isGroupAware = false;
	
	public FileRenameTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba, int position, String fileName, boolean fsIsGroupAware, BrowseToObject bto){
		this.apicfg = apicfg;
		this.position = position;
		// br is the same FsInfo object held in the adapter's list, so position must be a valid
		// index, and later edits to br show up in the row.
		this.br = (FsInfo)ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		task = this;
		// Example: "report.v2.pdf" gives fileExt ".pdf" and oldName "report.v2", while "README"
		// has no dot and gives fileExt "" with oldName "README".
		int dotPos = br.display.lastIndexOf(".");
		if(dotPos > -1) {
			fileExt = br.display.substring(dotPos).trim();
			oldName = br.display.substring(0, dotPos);
		}else{
			fileExt = "";
			oldName = br.display;
		}
		this.newName = fileName;
		this.isGroupAware = fsIsGroupAware;
		this.bto = bto;
	}
	
	/**
	 * Photo-view variant: isGroupAware keeps its default of false.
	 */
	public FileRenameTask(Context ctx, ApiConfig apicfg, PhotoViewAdapter ba, int position, String fileName, BrowseToObject bto){
		this.apicfg = apicfg;
		this.position = position;
		this.br = (FsInfo)ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		task = this;
		int dotPos = br.display.lastIndexOf(".");
		if(dotPos > -1) {
			fileExt = br.display.substring(dotPos).trim();
			oldName = br.display.substring(0, dotPos);
		}else{
			fileExt = "";
			oldName = br.display;
		}
		this.newName = fileName;
		this.bto = bto;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		// A null newName returns 0 without any request, which lands in onPostExecute's default
		// failure toast.
		if(newName==null) return 0;
		
		publishProgress(0);
		
		// The encryption flag is true only when isencrypted is exactly "1".
		FileRenameHelper helper = new FileRenameHelper(br.id, (br.isencrypted!=null && br.isencrypted.equals("1")), false, newName, isGroupAware);
		
		FileRenameResponse response = null;
		
		try{
			response = (FileRenameResponse)helper.process(apicfg);
			// A non-zero status that raises no exception leaves rtn at 0, which is reported as a
			// generic failure.
			if(response.getStatus()==0) {
				OfflineItem oi = new OfflineItem();
				oi.display = newName;
				oi.entryId = Long.valueOf(br.id);
				oi.mark = br.isStarred ? "1" : "";
					
				// The offline copy is found by the old full display name, extension included, and
				// renamed to newName exactly as given.
				File oldFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), br.display);
				if(oldFile.exists())
					oldFile.renameTo( new File(ExternalStorageHandler.getRecentChangeOfflineRoot() , newName) );
				rtn = 1;
			}
		}catch(APIException e) {
			if(ASUSWebstorage.DEBUG)
				Log.d(this.getClass().getName(), e.getMessage());
			// The API status becomes the result, so for example 214 reaches its own toast; any
			// other Throwable leaves rtn at 0.
			rtn = e.status;
		}catch(Throwable e) {
		}finally{
			// Publishing 100 in finally closes the dialog whether the request succeeded or failed.
			publishProgress(100);
		}
		
		return rtn;
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null && _mdialog!=null)
				try{
					_mdialog.dismiss();
				}catch(Exception e){};
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 opens an indeterminate, cancelable dialog; the cancel listener is empty, so cancelling
		// only closes the dialog and the task keeps running.
		if(values[0]==0){
			_mdialog = ProgressDialog.show(ctx, 
					ctx.getString(R.string.app_name), 
					ctx.getString(R.string.dialog_conn_svr), true,true, new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
						}
					});
		}else {
			if(_mdialog!=null) {
				try {
					_mdialog.dismiss();
				}catch(Exception e){}
			}
		}
	}
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		try{
			switch(result.intValue()) {
				case 1:{
					br.display = newName;
					OfflineFileListHelper.renameOfflineItem(ctx, br, newName);
					// Setting br.display before this refresh is what makes the row show the new
					// name.
					ba.notifyDataSetChanged();
					if(bto!=null)
						ASUSWebstorage.delFolderCacheStartWithName(apicfg.userid, bto.getBrowseType(), bto.getBrowseId());
				}break;
				case 214:{
					AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
				}break;
				case 245:{
					AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.sharing_245status), Toast.LENGTH_LONG).show();
				}break;
				case 219:{
					AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.cloud_status_219), Toast.LENGTH_LONG).show();
				}break;
				// Status 60 shows the same message as 214.
				case 60:{
					AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
				}break;
				default:{
					AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
				}
			}
		}catch(Exception e){}
	}
}
