/*
 * Renames one folder on the server in the background and, on success, updates the row, the offline
 * file list and the visible list. The constructor takes the FsInfo at the given position, so later
 * steps work on that object. doInBackground publishes 0 to open a progress dialog, calls the
 * rename helper and publishes 100 in finally to close it. It returns 1 when the status is 0, the
 * exception's status on APIException, and 0 otherwise. onPostExecute maps that code either to the
 * local update followed by renameSuccess, or to a toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderRenameHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class FolderRenameTask extends AWSBaseBaseAsynTask {

	int position =0;
	ApiConfig apicfg;
	FsInfo br;
	Context ctx;
	BrowseAdapter ba;
    AsyncTask task=this;
    ProgressDialog _mdialog;
    String newName;
    boolean isGroupAware;
    public FolderRenameTask(Context ctx,ApiConfig apicfg,
    		BrowseAdapter ba,int pos,String newName,boolean isGroupAware){
		this.apicfg =apicfg;
		this.position =pos;
		// The row is read here on the caller's thread, so pos must be a valid index into ba.list.
		this.br=ba.list.get(pos);
		this.ctx =ctx;
		this.ba=ba;
		this.task =this;
		this.newName = newName;
		this.isGroupAware = isGroupAware;
	}
    
	@Override
	protected Integer doInBackground(Void... arg0) {
      	int rtn=0;
        // A null name returns 0 before any progress is published, so no dialog opens and
        // onPostExecute shows the generic failure toast.
        if(newName==null) return rtn;
  	    publishProgress(new Integer[]{0});
		// The encryption flag is true only when isencrypted is exactly "1"; null or any other
		// value gives false.
		FolderRenameHelper frh = new FolderRenameHelper(br.id,
				br.isencrypted!=null&&br.isencrypted.equals("1") ? true:false, false,
				newName, isGroupAware);
		try {
			FolderRenameResponse resp = (FolderRenameResponse) frh.process(apicfg);
			// A nonzero status leaves rtn at 0, which onPostExecute treats as a generic failure.
			if(resp.getStatus() == 0) rtn = 1;
		} catch (APIException e) {
            if(ASUSWebstorage.DEBUG){
                Log.d(this.getClass().getName(),e.getMessage());
            }     
			// The server's status becomes the result, so an exception with status 218 selects the
			// matching message in onPostExecute.
			rtn= e.status;
		} catch (Throwable t) {
			// any other failure keeps the current result
		}finally{
			// Publishing 100 in finally dismisses the dialog after success, an API error or any
			// other failure.
			publishProgress(new Integer[]{100});
		}
		return rtn;
	}
    
	@Override
    protected void onCancelled() {
        super.onCancelled();
        // Dismissing here covers a task cancelled before progress 100 arrives.
        if (_mdialog != null && _mdialog != null)
        {
            try {
            	_mdialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		super.onProgressUpdate(values);
		// Value 0 opens the dialog; any other value, in practice 100, dismisses it.
		switch(values[0]){
		case 0:
		    // The dialog is indeterminate and cancelable, and its cancel listener does nothing, so
		    // backing out only closes the dialog while the request keeps running.
		    _mdialog =ProgressDialog.show(ctx,  ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr),
		    		 true,  true, new DialogInterface.OnCancelListener(){
                        public void onCancel(DialogInterface dialog) {

                        }
		    });
		    
			break;
		default:
		    if(_mdialog!=null){
		    	 try{  _mdialog.dismiss(); }catch(Exception ex){}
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
			switch(result){
			case 1:
				// The in-memory name is changed first so that the offline record and the adapter
				// both see the new name.
				br.display=newName;
				OfflineFileListHelper.renameOfflineItem(ctx,br,newName);
				ba.notifyDataSetChanged();
				renameSuccess();
				break;
			// Statuses 214 and 60 show the same message string.
			case 214:
				AWSToast.makeText(ctx.getApplicationContext(),ctx.getString(R.string.cloud_status_214),
						1).show();
				break;
			case 60:
				AWSToast.makeText(ctx.getApplicationContext(),ctx.getString(R.string.cloud_status_214),
						1).show();
				break;
			case 245:
				AWSToast.makeText(ctx.getApplicationContext(),ctx.getString(R.string.sharing_245status),
						1).show();
				break;
			case 218:
				AWSToast.makeText(ctx.getApplicationContext(),ctx.getString(R.string.cloud_status_218),
						1).show();
				break;
			// Covers result 0 (a nonzero response status, a null name or another throwable) and
			// any unlisted server status.
			default:
				AWSToast.makeText(ctx.getApplicationContext(),R.string.dialog_na_server_fail,
						1).show();
			}
		}catch(Exception ex){

		}
	}
	  
    /**
     * Hook that subclasses can override; it runs on the UI thread after the adapter refresh.
     */
    protected void renameSuccess(){}
}
