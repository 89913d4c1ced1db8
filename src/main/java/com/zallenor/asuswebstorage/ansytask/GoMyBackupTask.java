/*
 * Checks the login and, on success, replaces the main fragment with BackupItemFragment opened at
 * the backup root as a read-only folder. doInBackground stores the outcome in status, along with
 * either a navigation bundle or an errorMessage key. onPostExecute shows the page for status 1 and
 * otherwise a dialog chosen by that key. The context must be a FragmentActivity, because the page
 * is placed into its R.id.mainFragment container.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BackupItemFragment;

import net.obmevia.aws.api.ApiConfig;

public class GoMyBackupTask extends BaseAsyncTask {
public static final String TAG = "GoMyBackupTask";
private Bundle bundle;

public GoMyBackupTask(Context context,ApiConfig apicfg, boolean usedDialog){
  this.context = context;
  this.apiConfig=apicfg;
  this.usedDialog = usedDialog;
}

/** isCloseSource is kept for the drawer callers: the backup page opens in the same activity. */
public GoMyBackupTask(Context context,ApiConfig apicfg, boolean isCloseSource, boolean usedDialog){
  // Delegates to the three-argument constructor; isCloseSource is not stored anywhere.
  this(context, apicfg, usedDialog);
}

@Override
protected Void doInBackground(Void... params) {
  status = 0;

  try {
    validateApicfg(0);

    // Any non-empty key, including the freeze key, keeps status at 0 and blocks navigation.
    if (errorMessage != null && errorMessage.length() > 0) {
      status = 0;
    } else {
      bundle = new Bundle();
      // These entries describe a virtual root folder for the backup list: a fixed id, a localized
      // display name, the backup flag and the read-only flag.
      bundle.putString("fi.id", "system.backup.root");
      bundle.putString("fi.display", context.getString(R.string.navigate_root_my_backups));
      bundle.putString("fi.isbackup", "1");
      bundle.putBoolean("fi.isReadOnly", true);
      status = 1;
    }
  } catch (Exception e) {
    status = 0;
  }

  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);
  try {

  if (status == -1) {
    AlertDialogComponent.showMessage(context,
        null,
        context.getString(R.string.dialog_na_server),
        context.getString(R.string.app_continue),
        null);
  } else {
    if (status == 1) {
      // The fragment replaces whatever the main container holds, and the change is not added to
      // the back stack.
      BackupItemFragment fragment = BackupItemFragment.newInstance(bundle);
      ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
          .replace(R.id.mainFragment, fragment)
          .commit();
    }else{
      // With status 0, the dialog depends on the key: server-unavailable for a connection failure,
      // a login prompt for failed authentication, and a logout for a frozen account. An empty key
      // shows nothing.
      switch (errorMessage) {
        case "err.connect":
          AlertDialogComponent.showMessage(context,
              null,
              context.getString(R.string.dialog_na_server),
              context.getString(R.string.app_continue),
              null);
          break;
        case "err.login.fail":
          AlertDialogComponent.showMessage(context,
              null,
              context.getString(R.string.dialog_login_fail_authen),
              context.getString(R.string.app_continue),
              (dialog1, which) -> {
                // Login goes to the external login activity when the ASUS service exists, and to
                // the app's login page otherwise.
                if (ASUSWebstorage.isAsusServiceExist(context)) {
                  context.startActivity(new Intent(context, ASUSExtLoginActivity.class));
                } else {
                  GoPageUtil.goLoginPage(context);
                }
              });
          break;
        case "err.login.freeze":
          // Confirming the freeze dialog logs the user out and returns to the intro screen.
          AlertDialogComponent.showMessage(context,
              context.getString(R.string.dialog_warning),
              context.getString(R.string.dialog_acc_freeze),
              context.getString(R.string.app_continue),
              (dialog, which) -> ASUSWebstorage.logoutAndGoIntro(context));
          break;
        default:
          break;
      }
    }
  }
  }catch(Exception e){
    e.printStackTrace();
  }
}

/**
 * OK clears errorMessage and FREEZE sets the freeze key, and both switch apiConfig to the config
 * under "0". NG sets the login-fail key, and Err retries by recursing.
 */
public void validateApicfg(int rtyCnt){
  LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apiConfig);
  if(aaaStatus == LoginHandler.AAAStatus.OK || aaaStatus == LoginHandler.AAAStatus.FREEZE){
    if(aaaStatus == LoginHandler.AAAStatus.FREEZE){
      errorMessage = "err.login.freeze";
    }else{
      errorMessage = "";
    }
    apiConfig = ASUSWebstorage.getApiCfg("0");
  }else if(aaaStatus == LoginHandler.AAAStatus.NG){
    errorMessage = "err.login.fail";
  }else if(aaaStatus == LoginHandler.AAAStatus.Err){
    // retry up to three times before giving up
    rtyCnt++;
    // Three Err results in a row, called with counts 0, 1 and 2, push the counter to 3 and set
    // "err.connect". Any other status leaves errorMessage unchanged.
    if(rtyCnt >= 3){
      errorMessage = "err.connect";
    }else{
      validateApicfg(rtyCnt);
    }
  }
}

}
