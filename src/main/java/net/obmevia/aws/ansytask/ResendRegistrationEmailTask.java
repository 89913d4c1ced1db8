/*
 * Requests a new registration e-mail for an address and hashed password, showing a connecting
 * dialog while the call runs. doInBackground first clears the stored account and API config, then
 * calls RegisterHandler only when the device is online. Being offline or hitting an exception
 * leaves the status at Err. onPostExecute sends OK to sendSuccess, which opens the login screen.
 * Anything else gets a server-error alert whose button calls the connectFail hook.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask4;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.handler.RegisterHandler;

public class ResendRegistrationEmailTask extends AWSBaseBaseAsynTask4  {
	String TAG = "ResendRegistrationEmailTask";
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	String email;
	String hashpwd;
	
	public ResendRegistrationEmailTask(Context ctx,  String email, String hashpwd){
		this.ctx = ctx;
		this.task = this;
		this.email = email;
		this.hashpwd = hashpwd;
	}
	@Override
	protected RegisterHandler.Status doInBackground(Void... arg0) {
		publishProgress(0);
		// Clearing happens before the connectivity check, so the stored account is gone even when
		// no request is sent.
		ASUSWebstorage.clearAccountAndApiCfg();
		RegisterHandler.Status as = RegisterHandler.Status.Err;
		
		try{
			if(ASUSWebstorage.haveInternet()){
				as = RegisterHandler.doResendRegistrationEmail(ctx, email, hashpwd);
			}
		}catch(Exception e){
			if(ASUSWebstorage.DEBUG) Log.d(TAG, e.toString());
		}
	
		return as;
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null)
			if(_mdialog!=null)
				try{_mdialog.dismiss();}catch(Exception e){}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==0){
			// The dialog is cancelable but its cancel listener is empty, so backing out closes the
			// dialog without stopping the task.
			try{_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name), ctx.getString(Res.string.dialog_conn_svr), true, true,new  DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
				}
			});}catch(Exception e){}
		}else{
			if(_mdialog!=null)
				try{_mdialog.dismiss();}catch(Exception e){}
		}
	}

	@Override
	protected void onPostExecute(RegisterHandler.Status result) {
		try{
			switch (result) {
			case OK:
				sendSuccess();
				break;
			default:
				AlertDialog.Builder builder = new  AlertDialog.Builder(ctx);
				builder.setMessage(Res.string.dialog_na_server)
				   .setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						connectFail();
					}
				}).show();
				break;
			}
			// Runs after the result UI is built; publishing 100 goes through onProgressUpdate,
			// which dismisses the connecting dialog.
			publishProgress(100);
		}catch(Exception e){}
	}
	
	protected void sendSuccess(){
		ASUSWebstorage.goLogin(ctx);
	}
	

	/**
	 * Empty hook, run when the user confirms the server-error alert.
	 */
	protected void connectFail(){
		
	}
}
