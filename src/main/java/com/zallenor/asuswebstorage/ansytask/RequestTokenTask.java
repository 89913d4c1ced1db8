/*
 * Refreshes the login token in the background. When the platform account manager is enabled, there
 * is internet access and the config's area id is "0", it invalidates the cached token and fetches
 * a new one. It then splits the returned string into the token and account settings and saves
 * them. Otherwise it asks the login handler for a token. Status ends as 1 only when the outcome is
 * OK; onPostExecute then calls the renewTokenSuccess hook, and on any other outcome it logs the
 * user out through loginFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;

public class RequestTokenTask extends BaseAsyncTask {
	public static final String TAG = RequestTokenTask.class.getSimpleName();

	public RequestTokenTask(Context context, ApiConfig apiConfig) {
		this.context = context;
		this.apiConfig = apiConfig;
		usedDialog = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.status = 0;
		// Starts as Err, so every exception path below leaves status at 0 and leads to loginFail.
		LoginHandler.AAAStatus aaaStatus = LoginHandler.AAAStatus.Err;
		if (ASUSWebstorage.enableAccountMgr && ASUSWebstorage.haveInternet() && apiConfig.areaid != null && apiConfig.areaid.equals("0")
				&& apiConfig.areaid.trim().length() > 0) {
			try {
				Account account = new Account(apiConfig.userid, ConfigUtility.getAccountType(context));
				AccountManager am = AccountManager.get(context.getApplicationContext());
				// The cached token is invalidated so a fresh one is fetched; the true flag below may
				// still let the framework show a login prompt.
				am.invalidateAuthToken(ConfigUtility.getAccountType(context), am.peekAuthToken(account, "com.teltario.asusservice.aws"));
				String token = am.blockingGetAuthToken(account, "com.teltario.asusservice.aws", true);
				if (token == null || token.trim().length() == 0) {
					aaaStatus = LoginHandler.AAAStatus.NG;
					apiConfig.setToken(null);
					// Returning here skips the status update, so an empty token also ends in
					// loginFail.
					return null;
				}
				// Token and account fields come back joined by "@@"
				String temp[] = token.split("@@");
				// The joined string must hold at least 18 fields; a shorter one throws
				// ArrayIndexOutOfBoundsException, caught below, and status stays 0.
				token = temp[0];
				apiConfig.setToken(token);
				apiConfig.capacity = temp[5];
				apiConfig.expireDate = temp[6];
				apiConfig.MySyncFolderId = temp[8];
				apiConfig.navigat = temp[9];
				apiConfig.startOnUrl = temp[10];
				// Integer.parseInt throws NumberFormatException on a non-numeric field; as a
				// subclass of IllegalArgumentException it lands in the last catch, which logs
				// "getAuthToken error!".
				apiConfig.enableOmniApp = Integer.parseInt(temp[11]);
				apiConfig.spsUrl = temp[12];
				apiConfig.enableSps = temp[13];
				apiConfig.enableCreatePublicShare = Integer.parseInt(temp[14]);
				apiConfig.shareGroup = Integer.parseInt(temp[15]);
				apiConfig.usedquota = temp[16];
				apiConfig.isAdministrator = Integer.parseInt(temp[17]);

				// The parsed values are saved only after every field was read, so a failure
				// partway leaves the stored config unchanged, though apiConfig in memory may
				// already hold some new values.
				AwsConfigHelper.saveConfig(context.getApplicationContext(), apiConfig);
				aaaStatus = LoginHandler.AAAStatus.OK;
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				AccessLogUtility.showErrorMessage(false, TAG, "getAuthToken error!", null);
			}
		} else {
			// Clearing the token first means a failed request cannot leave the old token in the
			// config.
			apiConfig.setToken(null);
			aaaStatus = LoginHandler.requestToken(apiConfig);
		}
		if (aaaStatus == LoginHandler.AAAStatus.OK) {
			this.status = 1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		try {
			if (status == 1) {
				// The hook receives the shared config for area "0", not this task's apiConfig.
				renewTokenSuccess(ASUSWebstorage.getApiCfg("0"));
			} else {
				loginFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook for subclasses to act on a renewed token.
	 */
	protected void renewTokenSuccess(ApiConfig apiConfig) {
	}

	/**
	 * Accounts that log in through OpenID see a warning dialog and are logged out only when they
	 * tap it; other accounts get a toast and are logged out at once.
	 */
	protected void loginFail() {
		if(ConfigUtility.usedOpenIdLogin(context)){
			AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning),
					context.getString(R.string.Your_login_session_has_expired), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ASUSWebstorage.logoutAndGoIntro(context);
						}
					});
		}else{
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.dialog_pw_has_changed_message), Toast.LENGTH_LONG).show();
			ASUSWebstorage.logoutAndGoIntro(context);
		}

	}
}
