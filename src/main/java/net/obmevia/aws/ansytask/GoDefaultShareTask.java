/*
 * Validates the login and then opens BrowseActivity on the user's default share folder, or shows a
 * login or connection dialog instead. doInBackground opens a cancelable progress dialog, runs
 * validateApicfg to fill errMsg, and prepares the launch intent only when errMsg is null or empty.
 * onPostExecute runs on the UI thread: it starts that intent for result 1, chooses a dialog from
 * errMsg for result 0, and falls back to the splash screen when no error key matches. It finally
 * publishes 100 to close the progress dialog.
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
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.navigate.BrowseActivity;

public class GoDefaultShareTask extends AWSBaseBaseAsynTask {

	ApiConfig                            apicfg;
    AsyncTask                            task            = this;
    ProgressDialog                       _mdialog;
    Context                              ctx;
   
    String                               errMsg;
    boolean isCloseSource = false;
    /**
     * Both fields are set in doInBackground only when validation passed, and onPostExecute reads
     * them only when the result is 1.
     */
    String defaultShareFolder = null;
    Intent intent;
    
    public GoDefaultShareTask(Context context, ApiConfig apicfg, boolean isCloseSource)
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
            
            // Only errMsg decides the outcome here, and connectivity is not checked. A non-empty
            // errMsg gives 0, while null (a status outside OK, FREEZE, NG and Err) or empty goes
            // ahead.
            if(errMsg != null && errMsg.length() > 0)
            {
                rtn = 0;
            }
            else
            {
            	// The folder id comes from AWSUtil and is passed to BrowseActivity as "fi.id".
            	defaultShareFolder = AWSUtil.getDefaultSharefolder(ctx);
                intent = new Intent().setClass(ctx, BrowseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("fi.id", defaultShareFolder);
                intent.putExtra("fi.display", "\u5206\u4eab\u7d66\u670b\u53cb");
                // Marks the folder as not a backup and not read-only, with a fixed display name.
                intent.putExtra("fi.isbackup", "0");
                intent.putExtra("fi.isReadOnly", false);
            }
        }
        catch(Exception e)
        {
        	// An exception while building the intent gives 0 with errMsg still empty, which
        	// onPostExecute sends to the splash screen.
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
				// Starts the intent that was prepared on the background thread.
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
			} else {
				// Reached for result 0 when errMsg matches no key, for example an empty errMsg
				// after an exception.
				ASUSWebstorage.goSplash(ctx);
			}
			// Publishing 100 takes the dismiss branch of onProgressUpdate and closes the
			// connecting dialog.
			publishProgress(100);
        } catch (Exception e) {
        }
    }
    
    /**
     * Validates the credentials and leaves the outcome in errMsg: "" for OK, "err.login.freeze"
     * for FREEZE, "err.login.fail" for NG. OK and FREEZE also reload this.apicfg to get the newest
     * session key. Err is retried with rtyCnt + 1 until i reaches 3. A first call with 0 recurses
     * with 1 and then 2, and the third Err sets "err.connect". Any other status leaves errMsg
     * unchanged.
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
