/*
 * Validates the account's login state off the main thread, then on the UI thread opens
 * BrowseActivity on the recent-upload view or shows a dialog explaining the failure.
 * doInBackground publishes progress 0 to show a cancellable progress dialog, calls validateApicfg
 * to set errMsg, and returns -1 for no network, 0 when errMsg is non-empty or an exception occurs,
 * and 1 otherwise. onPostExecute branches on that result and errMsg, then publishes 100 to reach
 * the dismiss branch. errMsg and apicfg are shared between the callbacks through fields.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.navigate.BrowseActivity;

public class GoRecentUploadFilesTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	ApiConfig apicfg;
	Context ctx;
	/**
	 * Lets the dialog's cancel listener call cancel(true) on this task.
	 */
	AsyncTask task=this;
	String errMsg;
	boolean isCloseSource=false;
	
	public GoRecentUploadFilesTask(Context ctx,ApiConfig apicfg,boolean isCloseSource){
		this.apicfg=apicfg;
		this.ctx=ctx;
		this.task=this;
		this.isCloseSource=isCloseSource;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {

		Integer rtn;
		try {
			
			publishProgress(0);
		
			// Sets errMsg, which the branch below reads, so this call must come first.
			validateApicfg(this.ctx,this.apicfg,0);
			
			// Checked after validation, so no network yields -1 even if validation recorded an
			// error.
			if(!ASUSWebstorage.haveInternet()){
				rtn=-1;
			}else if(errMsg!=null && errMsg.length()>0){
				rtn=0;
			}else{
				rtn=1;
			}
		}catch (Exception ee){
			rtn = 0;
		}
		return rtn;
	}

	
	@Override
    protected void onCancelled() {
      super.onCancelled();
      if(_mdialog!=null && _mdialog!=null){
		   try {_mdialog.dismiss();} catch (Exception e1) { }
	  }	 
    }
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Progress 0 opens the dialog and any other value dismisses it, with no isDialog switch
		// here.
		if(progress[0]==0){
			try {
				this._mdialog = ProgressDialog.show(this.ctx, this.ctx.getString(R.string.app_name), 
						this.ctx.getString(R.string.dialog_conn_svr),	
						true,true,new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					}});				
			} catch (Exception e) {
				
			}
		}else{
			if(this._mdialog!=null){
				try {_mdialog.dismiss();} catch (Exception e2) { }
			}	
		}			

	}

	
	
	@Override
	protected void onPostExecute(Integer result) {
		try {
			
			// -1 shows the no-server message, 1 navigates, and 0 chooses a dialog from errMsg.
			if(result==-1){
				  new AlertDialog.Builder(this.ctx)
				  .setMessage(R.string.dialog_na_server)
				  .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {}
				   }).show();
			}else if(result==1){
				
				Intent intent=new Intent();
				intent.setClass(this.ctx, BrowseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The browse screen is chosen only by the browseType extra; no folder id is
				// passed.
				intent.putExtra("browseType", BrowseToObject.BrowseType.RecentUpload.getInt());					
				this.ctx.startActivity(intent);
				
				// The cast requires ctx to be an Activity whenever isCloseSource is true.
				if(isCloseSource==true)
					((Activity) this.ctx).finish();
				
			}else{
				
				// Only the three codes set by validateApicfg produce a dialog.
				if(errMsg.equals("err.login.freeze")){
					   new AlertDialog.Builder(this.ctx)
					   .setTitle(R.string.dialog_warning)
					   .setMessage(R.string.dialog_acc_freeze)
					   .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  		ASUSWebstorage.logoutAndThenLogin(ctx);
						   }
					   }).show();	
				}else if(errMsg.equals("err.login.fail")){
					   new AlertDialog.Builder(this.ctx)
					   .setMessage(R.string.dialog_login_fail_authen)
					   .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  if(ASUSWebstorage.isAsusServiceExist(ctx)){
								  Intent intent=new Intent(ctx,ASUSExtLoginActivity.class);
								  ctx.startActivity(intent);
							  }else{
							  		ASUSWebstorage.goLogin(ctx);
							  }
						   }
					   }).show();					
				}else if(errMsg.equals("err.connect")){
					  new AlertDialog.Builder(this.ctx)
					  .setMessage(R.string.dialog_na_server)
					  .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						   }
					  }).show();
				}				
			}
			// Runs after the branches to dismiss the progress dialog, unless an exception ends the
			// try first.
			publishProgress(100);
		} catch (Exception e) {
		
		}

	}	
	
	

	/**
	 * Maps the login status to errMsg, an empty string for OK, and reloads apicfg on OK or FREEZE.
	 * For Err it recurses with rtyCnt plus one: calls with counts 0 and 1 retry, and the third
	 * failure reaches 3 and sets err.connect. A status outside these four leaves errMsg as it was.
	 */
	public void validateApicfg(Context ctx,ApiConfig apicfg,int rtyCnt){
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		
		if(aaastat==LoginHandler.AAAStatus.OK || aaastat==LoginHandler.AAAStatus.FREEZE){
			if(aaastat==LoginHandler.AAAStatus.FREEZE){
				errMsg="err.login.freeze";
			}else{
				errMsg="";
			}
			
			// Only the field changes, and later retries still use the parameter value.
			this.apicfg = ASUSWebstorage.getApiCfg("0");

		}else if(aaastat==LoginHandler.AAAStatus.NG){
 				errMsg="err.login.fail";
		}else if(aaastat==LoginHandler.AAAStatus.Err){
			rtyCnt+=1;
			if(rtyCnt>=3){
				errMsg="err.connect";
			}else
				 validateApicfg(ctx,apicfg,rtyCnt);
		}					

	}	
	
}
