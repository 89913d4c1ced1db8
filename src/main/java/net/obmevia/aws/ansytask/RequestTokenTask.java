/*
 * Renews the session token for the stored account in the background and reacts on the UI thread.
 * When the account manager is enabled, the device is online and the config's area id is "0", the
 * token comes from the Android AccountManager. Its "@@"-separated fields then fill the ApiConfig,
 * which is saved. Otherwise the old token is cleared and LoginHandler.requestToken is asked for a
 * new one. A result of 1 leads to the renewTokenSuccess hook, and any other result leads to
 * loginFail, which sends the user back to login.
 */
package net.obmevia.aws.ansytask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;

public class RequestTokenTask extends AWSBaseBaseAsynTask{
	String TAG = "RequestTokenTask";
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	ApiConfig apicfg ;
	
	public RequestTokenTask(Context ctx,  ApiConfig apicfg){
		this.ctx=ctx;
		this.task=this;
		this.apicfg = apicfg;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		LoginHandler.AAAStatus as = LoginHandler.AAAStatus.Err;
		//判斷是否有帳號，取得新的token
		if(ASUSWebstorage.enableAccountMgr && ASUSWebstorage.haveInternet() && apicfg.areaid!=null && apicfg.areaid.equals("0") && apicfg.areaid.trim().length()>0){
			//如果有網路且帳號為正式帳號，進行getAuthToken
			
			try {
				Account account = new Account(apicfg.userid, "com.teltario.account.webstorage");
				AccountManager accountManager = AccountManager.get(ctx.getApplicationContext());
				// Invalidating the cached token clears it, so blockingGetAuthToken
				// has to fetch a fresh one.
				String cachedToken = accountManager.peekAuthToken(account, "com.teltario.asusservice.aws");
				accountManager.invalidateAuthToken("com.teltario.account.webstorage", cachedToken);
				// blockingGetAuthToken blocks this worker thread until the authenticator answers.
				// Passing true asks the account manager to raise a notification if user action is
				// needed.
				String authtoken = accountManager.blockingGetAuthToken(account, "com.teltario.asusservice.aws", true);
				
				if(authtoken != null && authtoken.trim().length()>0){
					// the auth token carries the account settings separated by "@@"
					String tks[] = authtoken.split("@@");
					// Only fields 0 and 5 through 17 are read. Fewer than 18 parts throw
					// ArrayIndexOutOfBoundsException, which is caught below and leaves the status
					// at Err, though fields before the failing index are already written to
					// apicfg.
					apicfg.setToken(tks[0]);
					apicfg.capacity = tks[5];
					apicfg.expireDate = tks[6];
					apicfg.MySyncFolderId = tks[8];
					apicfg.navigat = tks[9];
					apicfg.startOnUrl = tks[10];
					// Integer.valueOf throws NumberFormatException on a non-numeric field; it is
					// an IllegalArgumentException, so the catch below handles it.
					apicfg.enableOmniApp = Integer.valueOf(tks[11]);
					apicfg.spsUrl = tks[12];
					apicfg.enableSps = tks[13];
					apicfg.enableCreatePublicShare = Integer.valueOf(tks[14]);
					apicfg.shareGroup = Integer.valueOf(tks[15]);
					apicfg.usedquota = tks[16];
					apicfg.isAdministrator = Integer.valueOf(tks[17]);
					
					// The config is persisted only after every field has parsed, so a failed parse
					// never reaches storage.
					ConfigHelper.saveConfig(apicfg);
					
					as = LoginHandler.AAAStatus.OK;
				}else{
					//把舊的cfg token拿掉
					as = LoginHandler.AAAStatus.NG;
					// A null or blank token counts as NG, and the stale token is dropped from the
					// config.
					apicfg.setToken(null);
				
				}
				
				
			} catch (OperationCanceledException e) {
				// Every caught exception leaves the status at Err, so the method returns 0 and
				// onPostExecute calls loginFail.
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
			} catch (IllegalArgumentException e){
				Log.e("aws_account_manager", "getAuthToken error!");
			}
			
			
			
		}else{
			// 把舊的token拿掉
			apicfg.setToken(null);
			as = LoginHandler.requestToken(apicfg);
		}	
	
		
		// Err and NG both map to 0.
		return (as==LoginHandler.AAAStatus.OK) ? 1 : 0;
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
		// Nothing is shown at 0, so _mdialog stays null in this class and the dismiss branch only
		// matters if a subclass sets it.
		if(values[0]==0){
			// no progress dialog is shown while the token is renewed
		}else{
			if(_mdialog!=null)
				try{_mdialog.dismiss();}catch(Exception e){}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
			switch(result){
				// The success hook receives a freshly read config for "0" rather than the task's
				// field.
				case 1: renewTokenSuccess(ASUSWebstorage.getApiCfg("0"));break;
				default: loginFail(); break;
			}
			
			publishProgress(100);
		}catch(Exception e){}
	}
	
	/**
	 * Empty hook for a subclass to react to a renewed token.
	 */
	protected void renewTokenSuccess(ApiConfig apicfg){
		
	}
	
	protected void loginFail(){
		// The boolean resource use_open_id picks the path. One is an alert whose OK button logs
		// out and restarts login; the other is a long toast followed by an immediate logout and
		// login.
		if(ctx.getResources().getBoolean(Res.bool.use_open_id)==true){
			//openID登入
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	           builder.setTitle(Res.string.dialog_warning);
	           builder.setMessage(Res.string.Your_login_session_has_expired);
	           builder.setIcon(1);
		       builder.setNeutralButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ASUSWebstorage.logoutAndThenLogin(ctx);
					}
				});
	        builder.show();
		}else{
			//自有帳號登入
			AWSToast ts = AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(Res.string.dialog_pw_has_changed_message), Toast.LENGTH_LONG);
			ts.show();
			ASUSWebstorage.logoutAndThenLogin(ctx);
		}
		
	}
	
	protected void connectFail(){
		
	}
}
