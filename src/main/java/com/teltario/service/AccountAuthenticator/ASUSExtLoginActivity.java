/*
 * Runs its whole flow from onCreate: it looks up the service's accounts, falls back to goAppLogin
 * when there are none, and otherwise asks AWSTokenManager to renew the first account. The listener
 * decides where the user goes next: onReceiveIntent starts the intent it is handed and closes this
 * screen, onError goes to the app login, and onGetTokenSuccess goes to the splash screen.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;

/**
 * Signs in again through the vendor's account service after the stored login failed (callers
 * open it only when that service is installed). The service's account is asked to renew its
 * credentials: the service's own sign-in screen is shown when it asks for one; with a new token
 * the app starts over at the splash screen, which takes the account from the service. Without a
 * service account, or on an error, the app's own login screen opens.
 */
public class ASUSExtLoginActivity extends Activity {

	/** Account type of the vendor's account service (the splash screen reads the same type). */
	private static final String SERVICE_ACCOUNT_TYPE = "com.teltario.account.asusservice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType(SERVICE_ACCOUNT_TYPE);
		if (accounts.length == 0) {
			goAppLogin();
			// Returns early because goAppLogin has already finished the activity.
			return;
		}
		AWSTokenManager tokenManager = new AWSTokenManager(this);
		tokenManager.setOnCallBackListener(new AWSTokenManager.OnAuthCBListener() {
			@Override
			public void onError(int code) {
				goAppLogin();
			}

			@Override
			public void onReceiveIntent(Intent intent) {
				startActivity(intent);
				finish();
			}

			@Override
			public void onGetTokenSuccess(String account, String ReturnURL, String ReturnValue, String ReturnMessage, String ErrorMessage, String StoreSize, String ReturnStatus, String ResumeSize, String MediaSize, String Token, String UserID, String eAccount, String Password, String GID, String MaxStorageSize, String LocalEncryptEXE, String LocalEncryptMsg, String SyncToken, String Version, String cipherText) {
				// The splash screen fetches and exchanges the renewed token itself.
				ASUSWebstorage.goSplash(ASUSExtLoginActivity.this);
			}
		});
		// Only the first account is renewed when several exist.
		tokenManager.updateCredentials(accounts[0]);
	}

	/**
	 * finish removes this screen, so Back does not return to it.
	 */
	private void goAppLogin() {
		ASUSWebstorage.goLogin(this);
		finish();
	}
}
