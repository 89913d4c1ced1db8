/*
 * Checks the stored login before opening the all-shares browse view, and shows login or connection
 * dialogs when the check fails. doInBackground opens the progress dialog, runs validateApicfg,
 * which records its outcome in errMsg, and then turns connectivity and errMsg into a code: -1 for
 * no internet, 0 for a login problem or an exception, 1 to go ahead. onPostExecute uses that code
 * and errMsg to choose between navigation and a dialog. It then publishes 100 to close the
 * progress dialog; onCancelled closes it if the user cancels.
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

public class GoAllSharesTask extends AWSBaseBaseAsynTask {

	ApiConfig                            apicfg;
    AsyncTask                            task            = this;
    ProgressDialog                       _mdialog;
    Context                              ctx;
   
    /**
     * Null until validateApicfg sets it; the empty string means validation passed, and otherwise
     * it holds one of the "err.*" keys that onPostExecute compares.
     */
    String                               errMsg;
    /**
     * When true, the calling Context is cast to Activity and finished after BrowseActivity starts,
     * so it must be an Activity in that case.
     */
    boolean isCloseSource = false;
    

    public GoAllSharesTask(Context context, ApiConfig apicfg, boolean isCloseSource)
    {
        this.apicfg = apicfg;
        this.ctx    = context;
        this.task   = this;
        this.isCloseSource = isCloseSource;
    }
    
	@Override
	protected Integer doInBackground(Void... params) {
		Integer rtn = 1;
		try
        {
            publishProgress(0);
            
            validateApicfg(ctx, apicfg, 0);
            
        	// Connectivity is checked after validation, so no connection gives -1 even when errMsg
        	// has already been set.
        	if(!ASUSWebstorage.haveInternet())
            {
            	rtn = -1;
            }
            else if(errMsg != null && errMsg.length() > 0)
            {
                // A frozen account lands here too, because FREEZE sets a non-empty errMsg. A
                // status other than OK, FREEZE, NG or Err leaves errMsg null and rtn at 1.
                rtn = 0;
            }
        }
        catch(Exception e)
        {
        	rtn = 0;
        }
		
		return rtn;
	}

	@Override
    protected void onCancelled() {
        super.onCancelled();
        if(_mdialog!=null)
        {
            if(_mdialog!=null)
            { 
                try { _mdialog.dismiss(); } catch(Exception e){} 
            }
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(values[0] == 0)
        {
            try 
            {
                _mdialog = ProgressDialog.show(ctx, 
                		ctx.getString(R.string.app_name), 
                		ctx.getString(R.string.dialog_conn_svr), 
                        true, 
                        true, new DialogInterface.OnCancelListener(){
        
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                task.cancel(true);
                            }
                        });
                 
            }catch(Exception e){}
        }
        else
        {
            if(_mdialog != null)
            {
                try { _mdialog.dismiss(); } catch(Exception e){} 
            }
            
        }
    }

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (result == -1) {
				new AlertDialog.Builder(ctx)
						.setMessage(R.string.dialog_na_server)
						.setPositiveButton(R.string.app_continue,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else if (result == 1) {
				Intent intent = new Intent();
				intent.setClass(ctx, BrowseActivity.class);
				// NEW_TASK lets a non-Activity context start the activity; REORDER_TO_FRONT brings
				// an existing BrowseActivity forward instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Passes the AllShares browse type as its int code under the "browseType" key.
				intent.putExtra("browseType",
						BrowseToObject.BrowseType.AllShares.getInt());
				ctx.startActivity(intent);
				if(isCloseSource)
				((Activity)ctx).finish();

			} else if (errMsg.equals("err.login.freeze")) {
				new AlertDialog.Builder(ctx)
						.setTitle(R.string.dialog_warning)
						.setMessage(R.string.dialog_acc_freeze)
						.setPositiveButton(R.string.app_continue,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// For a frozen account, continuing logs the user out and
										// starts login again.
										ASUSWebstorage
												.logoutAndThenLogin(ctx);
									}
								}).show();
			} else if (errMsg.equals("err.login.fail")) {
				new AlertDialog.Builder(ctx)
						.setMessage(R.string.dialog_login_fail_authen)
						.setPositiveButton(R.string.app_continue,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Opens the external login activity when that service is
										// installed, and otherwise the app's own login.
										if (ASUSWebstorage
												.isAsusServiceExist(ctx)) {
											Intent it = new Intent(ctx,
													ASUSExtLoginActivity.class);
											ctx.startActivity(it);
										} else {
											ASUSWebstorage.goLogin(ctx);
										}
									}
								}).show();
			} else if (errMsg.equals("err.connect")) {
				new AlertDialog.Builder(ctx)
						.setMessage(R.string.dialog_na_server)
						.setPositiveButton(R.string.app_continue,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			// Publishing 100 takes the dismiss branch of onProgressUpdate and closes the
			// connecting dialog.
			publishProgress(100);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Validates the credentials and leaves the outcome in errMsg. On OK or FREEZE it also reloads
	 * this.apicfg to pick up the newest session key, and NG sets "err.login.fail" at once. Err is
	 * retried through recursion with rtyCnt + 1. A call with 0 validates at counts 0, 1 and 2, and
	 * the third Err sets "err.connect".
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt)
    {
        
        LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
        
        if(aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE)
        {
        	if(aaastat == LoginHandler.AAAStatus.FREEZE)
        	{
        		 errMsg = "err.login.freeze";
        	}
        	else
        	{
        		 errMsg = "";
        	}
        	
                /*  get the newest session key */
        	this.apicfg = ASUSWebstorage.getApiCfg("0");
        }
        else
        {
            if(aaastat == LoginHandler.AAAStatus.NG)
            {
                errMsg = "err.login.fail";
            }
            else if(aaastat == LoginHandler.AAAStatus.Err)
            {
                int i = rtyCnt + 1;
                if( i >= 3)
                {
                	errMsg = "err.connect";
                }
                else
                {
                    // Each retry passes the original apicfg parameter, not the refreshed
                    // this.apicfg.
                    validateApicfg(ctx, apicfg, i);
                }
            }
        }
        
    }
}
