/*
 * Runs a test login with either the credentials given or the built-in defaults, and reports the
 * outcome in a dialog. The constructor picks the credentials and the optional captcha.
 * doInBackground clears the saved config, logs in with a fresh ApiConfig and returns the
 * AAAStatus. onProgressUpdate shows a progress dialog at 0 and dismisses it at any other value.
 * onPostExecute sends 100 to dismiss it, then shows a success dialog, a no-network dialog, or a
 * failure dialog whose button opens an email chooser with the error text.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MD5;

public class LoginTestTask extends AWSBaseBaseAsynTask2 {
	/**
	 * The task keeps a reference to itself, and the constructor assigns it again.
	 */
	AsyncTask task = this;
	String TAG = "LoginTestTask";
	ProgressDialog _mdialog;

	ApiConfig apicfg;
	String uid = "demo_account";
	/**
	 * The default password is held already encoded by MD5.encode, in the same form as a password
	 * passed to the constructor would replace it.
	 */
	String pwd = MD5.encode("PASSWORD_PLACEHOLDER");
	String hashedPwd;
	boolean isRemember = false;
	Context ctx;
	String captcha;

	public LoginTestTask(Context ctx, String uid, String pwd,
			String... captcha) {
		super();
		this.ctx = ctx;
		task = this;

		// Use the given credentials only if both look usable; otherwise keep the test account
		if (uid != null && uid.length() > 3 && pwd != null && pwd.length() > 3) {
			this.uid = uid;
			this.pwd = pwd;
		}
		// isRemember is still false at this point, so every test login switches the
		// remembered-login flag off.
		ASUSWebstorage.isRememberLogin = isRemember;
		// Only the first captcha argument is used. A null, empty or whitespace-only value leaves
		// captcha null, which selects the doLogin call without a captcha.
		if (captcha != null && captcha.length > 0
				&& captcha[0] != null
				&& captcha[0].trim().length() > 0) {
			this.captcha = captcha[0].trim();
		}
	}

	@Override
	protected LoginHandler.AAAStatus doInBackground(Void... params) {
		publishProgress(0);
		// The saved config preferences are cleared before the attempt, so they are reset even when
		// the login fails.
		ASUSWebstorage.clearApiCfgPreferences();
		apicfg = new ApiConfig();
		// Err is the starting value, so a device without internet returns Err without calling
		// doLogin.
		LoginHandler.AAAStatus as = LoginHandler.AAAStatus.Err;
		try {
			if (ASUSWebstorage.haveInternet()) {
				if(captcha!=null){
					as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
						isRemember, apicfg, captcha);					
				} else {
					as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
							isRemember, apicfg);
				}				
			} else {
				as = LoginHandler.AAAStatus.Err;
			}

			// Only GO_CAPTCHA does anything here: it sets its captcha URI again from its own
			// getter. Every other status is returned unchanged.
			switch (as) {
			case OK:
				break;
			case GO_CAPTCHA:
				as.setCaptchaUri(as.getCaptchaUri());
				break;
			case NG:
				break;
			case Err:
				break;
			case FREEZE:
				break;
			case SHOW_OTP:
			case OTP_LOCK:
			case OTP_NG:
				break;
			}
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, e.toString());
			}
			// The exception message is attached to the returned status so that loginFail can put
			// it in the email body. It may be null if no exception occurred.
			as.exceptionMsg = e.getMessage();
		}
		return as;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			if (_mdialog != null) {
				if (_mdialog != null) {
					_mdialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// A value of 0 opens the progress dialog. Any other value, such as the 100 sent from
		// onPostExecute, dismisses it.
		if (values[0] == 0) {
			try {
				// The dialog can be cancelled, but the cancel listener is empty, so cancelling the
				// dialog does not stop the login.
				_mdialog = ProgressDialog.show(this.ctx,
						this.ctx.getString(R.string.app_name),
						this.ctx.getString(R.string.dialog_conn_svr), true,
						true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			} catch (Exception e) {

			}
		} else if (_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(LoginHandler.AAAStatus result) {
		publishProgress(100);
		switch (result) {
		case OK:
			loginSuccess();

			break;
		default:
			// Any status other than OK is a failure. Connectivity is checked again to choose
			// between the error-report dialog and the plain no-network dialog.
			if (ASUSWebstorage.haveInternet()) {
				loginFail(result.exceptionMsg);
			} else {
				noNetWork();
			}

			break;
		}
	}

	protected void loginSuccess() {
		// Even a successful test login removes the stored account record, so nothing from the test
		// is kept as a saved account.
		AccInfoHelper.removeAccInfo(ctx);
		new AlertDialog.Builder(this.ctx)
				.setMessage(R.string.connection_normal)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								;
							}
						}).show();
	}

	protected void noNetWork() {
		AccInfoHelper.removeAccInfo(ctx);
		new AlertDialog.Builder(this.ctx)
				.setMessage(R.string.dialog_na_server)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								;
							}
						}).show();

	}

	protected void loginFail(final String errMsg) {
		// This shows the same message as noNetWork, but its button builds a text/plain send intent
		// with errMsg as the body and opens a chooser for the user's email client.
		new AlertDialog.Builder(this.ctx)
				.setMessage(R.string.dialog_na_server)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								String[] recipients = { "support@mail.example" };
								emailIntent.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										recipients);
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										errMsg);
								emailIntent.setType("text/plain");
								ctx.startActivity(Intent.createChooser(
										emailIntent, "Choose Email Client"));
							}
						}).show();

	}

}
