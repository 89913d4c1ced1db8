/*
 * Checks the account's login state off the main thread, looks up the share collection folder id,
 * then on the UI thread either opens ShareCollectionActivity on that folder or shows a dialog for
 * the failure. doInBackground publishes progress 0, which shows a cancellable progress dialog when
 * isDialog is set. It then runs validateApicfg to fill errMsg and reduces connectivity, errMsg and
 * the folder id to a result of -1, 0 or 1. onPostExecute branches on that result and on errMsg,
 * and its closing publishProgress(100) reaches the dismiss branch. errMsg, apicfg and the folder
 * id pass between the callbacks only through fields.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.sharefrom.ShareCollectionActivity;

public class GoShareCollectionTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	ApiConfig apicfg;
	Context ctx;
	/**
	 * Holds this task so the anonymous cancel listener of the progress dialog can call
	 * cancel(true) on it.
	 */
	AsyncTask task=this;
	String errMsg;
	boolean isCloseSource=false;
	/**
	 * Stays at -999 unless the folder lookup runs, and only ids greater than zero count as found.
	 */
	private long shareCollectionFolderId=-999;
	/**
	 * When false, onProgressUpdate neither shows nor dismisses the progress dialog.
	 */
	private boolean isDialog;
	
	public GoShareCollectionTask(Context ctx,ApiConfig apicfg,boolean isCloseSource,boolean isDialog){
		this.apicfg=apicfg;
		this.ctx=ctx;
		this.task=this;
		this.isCloseSource=isCloseSource;
		this.isDialog=isDialog;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {

		Integer rtn;
		try {
			
			publishProgress(0);
		
			// Must run before the errMsg test below, since it is what sets errMsg: an empty string
			// means OK, and null means no known status came back.
			validateApicfg(this.ctx,this.apicfg,0);
			
			// Connectivity is tested after validation, so with no network the result is -1
			// whatever errMsg holds.
			if(!ASUSWebstorage.haveInternet()){
				rtn=-1;
			}else if(errMsg!=null && errMsg.length()>0){
				rtn=0;
			}else{
				// Reached only when errMsg is null or empty; a returned id of 0 or -999 gives -1,
				// the same dialog as no network.
				shareCollectionFolderId = AWSUtil.getShareCollectionFolder(ctx);
				if(shareCollectionFolderId>0){
					rtn = 1;
				}else{
					rtn=-1;
				}
			}
		}catch (Exception ee){
			// Any exception maps to 0, the branch that picks a dialog from errMsg.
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
		if(isDialog){
			// Progress 0 opens the dialog, and every other value, here only 100 from
			// onPostExecute, dismisses it.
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

	}

	
	
	@Override
	protected void onPostExecute(Integer result) {
		
		try {
			
			// -1 means no network or no folder found, 1 means the folder id is ready, and 0 means
			// errMsg holds the reason.
			if(result==-1){
				  new AlertDialog.Builder(this.ctx)
				  .setMessage(R.string.dialog_na_server)
				  .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {}
				   }).show();
			}else if(result==1){
			  Intent browseIntent = new Intent(this.ctx, ShareCollectionActivity.class);
			  browseIntent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());				  	      	
			  // The folder id travels as a string, for example 1234 becomes "1234".
			  browseIntent.putExtra("fi.id", String.valueOf(shareCollectionFolderId));
			  browseIntent.putExtra("fi.display", ctx.getString(R.string.upload_folder));			        
			  browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			  browseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			  browseIntent.putExtra("fi.isbackup", "0");
			  this.ctx.startActivity(browseIntent);
			  	
			  // The cast needs ctx to be an Activity whenever isCloseSource is true.
			  if(isCloseSource==true)
				  ((Activity) this.ctx).finish();				
			}else{
				
				// Matches the three codes set by validateApicfg, and any other errMsg shows no
				// dialog.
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
			// Sits after all branches, so the progress dialog is dismissed once a result is
			// handled, unless an exception skips it.
			publishProgress(100);
		} catch (Exception e) {
		
		}

	}	
	
	

	/**
	 * Turns the login status into errMsg. OK clears it and FREEZE sets the freeze code, and both
	 * reload apicfg. NG sets the login-fail code, and Err retries by recursion. For example,
	 * rtyCnt 0 becomes 1 and retries, 1 becomes 2 and retries, and 2 becomes 3, which sets
	 * err.connect, so there are at most three validations. Any other status leaves errMsg
	 * unchanged.
	 */
	public void validateApicfg(Context ctx,ApiConfig apicfg,int rtyCnt){
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		
		if(aaastat==LoginHandler.AAAStatus.OK || aaastat==LoginHandler.AAAStatus.FREEZE){
			
			if(aaastat==LoginHandler.AAAStatus.FREEZE){
				errMsg="err.login.freeze";
			}else{
				errMsg="";
			}
			
			// Replaces the field only, while recursive retries still validate the apicfg parameter
			// they were given.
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
