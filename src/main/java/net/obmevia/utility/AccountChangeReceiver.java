/*
 * When account-manager support is enabled in resources, compares the app's own accounts with
 * accounts of the external service type. It logs the user out if the app relies on that external
 * manager, no external accounts remain, and the app still holds an account of its own.
 */
package net.obmevia.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

public class AccountChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(context.getResources().getBoolean(R.bool.enable_account_mgr)){
    		AccountManager mAccountManager = AccountManager.get(ASUSWebstorage.applicationContext);
    		Account[] accounts = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));
    		Log.d("AccountManager",String.valueOf(accounts.length));
    		
    		AccountManager asusAccountMag = AccountManager.get(context);
    		Account[] asusAccounts = asusAccountMag.getAccountsByType("com.teltario.account.asusservice");
    		Log.d("asusAccountMag",String.valueOf(asusAccounts.length));

            // Both conditions are needed: logout happens only when the external accounts are gone
            // and a local account still exists to clear.
            if(Res.isUseASUSAccountManager(ASUSWebstorage.applicationContext) && asusAccounts.length==0){
            	if(accounts.length>0){
            		ASUSWebstorage.logout(context);
            	}
            }
    	}
      }
}
