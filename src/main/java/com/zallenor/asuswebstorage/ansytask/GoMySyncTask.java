/*
 * Checks the user's login in the background and, when the account has a MySyncFolder, opens that
 * folder. It opens either ClearTaskSwitchServiceActivity on a fresh task or BrowseActivity brought
 * to the front. doInBackground calls validateApicfg, which records the outcome in errMsg, then
 * builds the intent and returns 1 (open the folder), 2 (no folder id) or 0 (login or connection
 * problem). onPostExecute turns that code, and for 0 the errMsg text, into an activity start or an
 * alert. On the way it may create the camera upload folder and, on the clear-task path, restart
 * failed uploads; progress value 0 shows a cancelable dialog and any other value dismisses it.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.brireria.webstorage.console.ClearTaskSwitchServiceActivity;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;

public class GoMySyncTask extends AWSBaseBaseAsynTask implements AWSConst {

	Intent		    intent;
	/**
	 * Holds this task so the anonymous cancel listener in onProgressUpdate can cancel it.
	 */
	AsyncTask<Void, Integer, Integer>	task = this;
	Context			ctx;
	ApiConfig 		apicfg;
	ProgressDialog 	_mdialog;
	/**
	 * Set only by validateApicfg: empty after a plain OK, otherwise one of the "err." codes that
	 * onPostExecute matches.
	 */
	String 			errMsg;
	/**
	 * When true, onPostExecute finishes ctx after starting the folder activity, so ctx must then
	 * be an Activity.
	 */
	boolean			isCloseSource = false;
    /**
     * Chooses the ClearTaskSwitchServiceActivity path and the resuming of failed uploads.
     */
    boolean         isClearTask = false;
    /**
     * When false, onProgressUpdate neither shows nor dismisses a progress dialog.
     */
    boolean         isDialog = false;

	public GoMySyncTask(Context context, ApiConfig apicfg, boolean isCloseSource, boolean isDlg) {
		this.apicfg = apicfg;
		this.ctx = context;
		this.task = this;
		this.isCloseSource = isCloseSource;
        this.isDialog = isDlg;
	}

    public GoMySyncTask(Context context, ApiConfig apicfg, boolean isCloseSource, boolean isClearTask, boolean isDlg) {
        this.apicfg = apicfg;
        this.ctx = context;
        this.task = this;
        this.isCloseSource = isCloseSource;
        this.isClearTask = isClearTask;
        this.isDialog = isDlg;
    }

	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret;
		try{
			 publishProgress(0);
			 // Starts at retry count 0, so a server error is tried up to three times in all.
			 validateApicfg(this.ctx, this.apicfg, 0);

			// A freeze leaves a non-empty errMsg too, so a frozen account also returns 0 and gets
			// the freeze alert.
			if(errMsg != null && errMsg.length() > 0){
				ret = 0;
			}
			else{
				// Uses this.apicfg, which validateApicfg may have just replaced with the "0"
				// config, so the folder id is stored on the refreshed object.
				apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
				if(apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() > 0){
					String Id = apicfg.MySyncFolderId;
					String display = ctx.getString(Res.string.navigate_root_my_syncfolder);
					String isbackup = "0";
					boolean isReadOnly = false;
					int now_browse_type = -511;
					String switchType = "1";

					if(isClearTask) {
						intent = new Intent().setClass(ctx, ClearTaskSwitchServiceActivity.class);
						// NEW_TASK together with CLEAR_TASK drops the existing task, so the switch
						// activity becomes its root.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|
									        Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

						Bundle b = new Bundle();
						b.putString("fi.id", Id);
						b.putString("fi.display", display);
						b.putString("fi.isbackup",isbackup);
						b.putBoolean("fi.isReadOnly",isReadOnly);
						b.putInt("now_browse_type",now_browse_type);
						b.putString("switchType",switchType);
						intent.putExtras(b);
					} else {
						intent = new Intent().setClass(ctx, BrowseActivity.class);
						// REORDER_TO_FRONT brings a running BrowseActivity forward instead of
						// stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("fi.id", Id);
						intent.putExtra("fi.display", display);
						intent.putExtra("fi.isbackup",isbackup);
						intent.putExtra("fi.isReadOnly",isReadOnly);
						intent.putExtra("now_browse_type",now_browse_type);
					}
					
					// Create the camera upload folder under MySyncFolder when auto upload has none yet
					AccSetting as = ASUSWebstorage.getAccSetting(apicfg.userid);
					// Runs only when auto photo upload is on, no upload folder id is stored yet
					// (negative) and the device is online.
					if(as != null && as.autoUploadPhoto > 0  && as.photoUploadFolder < 0 && ASUSWebstorage.haveInternet()){
						// Sentinel meaning no folder was created; the settings are saved only when
						// folderid differs from it.
						long folderid = -99999999L;
						if(!StringUtil.isEmpty(apicfg.MySyncFolderId)){
							folderid = AWSUtil.createfolder(ctx, apicfg.userid, apicfg.deviceId, Long.parseLong(apicfg.MySyncFolderId), ctx.getString(Res.string.brireria_cameraupload_dirname), "");
						}
						
						if(folderid != -99999999L && ASUSWebstorage.accSetting != null){
							ASUSWebstorage.accSetting.photoUploadFolder = folderid;
							AccSettingHelper.saveSetting(ctx, ASUSWebstorage.accSetting);
							// Points queued items for this user and device at the new folder,
							// passing the id as a string.
							UploadQueueHelper.updatePhotoUploadFolder(ctx, apicfg.userid, apicfg.deviceId, "" + folderid);
						}
					}

					//Try to resume failtask if need clear task
                    if(isClearTask) {
						try {
                            // Puts failed queue items back into the queue before the uploader is
                            // started.
                            UploadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), this.apicfg.userid, this.apicfg.deviceId);
                            ASUSWebstorage app = (ASUSWebstorage) ctx.getApplicationContext();
                            ApiConfig _apicfg = app.getApiCfg("0");
                            // The Wi-Fi preference is passed so the top item is picked under the
                            // current network limit.
                            UploadItem first_ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), _apicfg.userid, _apicfg.deviceId, PrefUtil.isUseWifiLimit(ctx));
                            if(_apicfg != null && _apicfg.userid != null && first_ui != null){
                                // Starts the uploader only when a queued item is waiting.
                                AWSUploader.startUploadTask(ctx, false);
                            }
                        } catch(Exception e){
                            // A failure here is only logged; ret is still set to 1 and the folder
                            // still opens.
                            e.printStackTrace();
                        }
                    }
					ret = 1;
				}
				else{
					ret = 2;
				}

			}

		}catch(Exception e){
			// Any exception ends as code 0, which onPostExecute handles through errMsg.
			ret = 0;
		}

		return ret;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null) {
			if (_mdialog != null) {
				try{
					// Errors from dismiss are swallowed so cancelling never throws.
					_mdialog.dismiss();
				}catch(Exception e2){}			
			}
		}		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
        if(isDialog) {
            final int _val = values[0];
            if (_val == 0) {
                try {
                    // Indeterminate and cancelable; when the user cancels, the listener cancels
                    // the task, and onCancelled then dismisses the dialog.
                    _mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name), ctx.getString(Res.string.dialog_conn_svr), true, true,
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    task.cancel(true);
                                }
                            });
                } catch (Exception e) {
                }
            } else {
                if (_mdialog != null) {
                    try {
                        _mdialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }

	}

	@Override
	protected void onPostExecute(Integer result) {
	    
		try{
			if(result == -1){
				(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_na_server)
		                .setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                })
		                .show();
			}
			else if(result == 1){
				// Starts the intent built in doInBackground; it is set only on the path that
				// returned 1.
				ctx.startActivity(intent);
				if(isCloseSource) ((Activity)ctx).finish();
			}
			else if(result == 2){
				(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_login_fail_authen)
		                .setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        if(ASUSWebstorage.isAsusServiceExist(ctx)){
									Intent intent = new Intent(ctx, ASUSExtLoginActivity.class);
									ctx.startActivity(intent);
								}
								else{
									ASUSWebstorage.goLogin(ctx);
								}
		                    }
		                })
		                .show();				
			}
			else{
				// For code 0: a frozen account logs out and back in, a failed login goes to the
				// login screen, a connection failure shows an alert, and any other text, such as
				// an empty errMsg after a later exception, opens the splash screen.
				if(errMsg.equals("err.login.freeze")){
					(new AlertDialog.Builder(ctx)).setTitle(Res.string.dialog_warning).setMessage(Res.string.dialog_acc_freeze)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ASUSWebstorage.logoutAndThenLogin(ctx);
                        }
                    })
					.show();
				}
				else if(errMsg.equals("err.login.fail")){
					(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_login_fail_authen)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (ASUSWebstorage.isAsusServiceExist(ctx)) {
                                Intent intent = new Intent(ctx, ASUSExtLoginActivity.class);
                                ctx.startActivity(intent);
                            } else {
                                ASUSWebstorage.goLogin(ctx);
                            }
                        }
                    })
                    .show();
				}
				else if(errMsg.equals("err.connect")){
					(new AlertDialog.Builder(ctx)).setMessage(Res.string.dialog_na_server)
					.setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
				else{
					ASUSWebstorage.goSplash(ctx);
				}
				
			}
			
			// Any non-zero value takes the dismiss branch of onProgressUpdate, closing the dialog
			// shown at start.
			publishProgress(100);
		}catch(Exception ex){}
		
	}
	
	/**
	 * Sets errMsg from LoginHandler's status and, on OK or FREEZE, swaps this.apicfg for the "0"
	 * config. On Err it recurses with the count raised: count 0 becomes 1 and retries, 1 becomes 2
	 * and retries, and at 3 it stops with "err.connect". Each retry passes the original apicfg
	 * parameter. Statuses other than the four checked leave errMsg unchanged.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt){
		
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if(aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE){			
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				errMsg = "err.login.freeze";
			}else{
				errMsg = "";
			}			
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			errMsg = "err.login.fail";			
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			rtyCnt++;
			if(rtyCnt >= 3){
				errMsg ="err.connect";
			}else{
				validateApicfg(ctx, apicfg, rtyCnt);
			}
			
		}
		
		
	}	
	
}
