/*
 * Checks the login session in the background, then builds an Intent for the search result screen
 * carrying the search text and, when set, an owner id and privilege. doInBackground returns -1
 * with no internet, 0 when validation reports an error or something throws, and 1 when the Intent
 * is ready. validateApicfg stores its verdict in errMsg, which both doInBackground and
 * onPostExecute read. onPostExecute starts the result screen for 1 and otherwise shows a dialog
 * matched to the result or errMsg. Progress 0 shows a cancelable dialog whose cancel cancels the
 * task, and progress 100 dismisses it.
 */
package net.obmevia.aws.ansytask;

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
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.search.ResultActivity;

public class MenuSearchTask extends AWSBaseBaseAsynTask {
    ProgressDialog _mdialog;
    ApiConfig apicfg;
    String errMsg;
    Intent intent;
    AsyncTask task = this;
    Context ctx;
    String searchStr;
    private String owner;
    private String privilege;

    /**
     * With this constructor owner and privilege stay null, so the Intent carries no ownerId or
     * privilege extras.
     */
    public MenuSearchTask(Context ctx, ApiConfig apicfg, String searchStr ) {
    	this.ctx = ctx;
        this.apicfg = apicfg;
        this.searchStr = searchStr;
        this.owner = owner;
        this.privilege = privilege;
    }
    
    public MenuSearchTask(Context ctx, ApiConfig apicfg, String searchStr, String owner, String privilege) {
    	this.ctx = ctx;
        this.apicfg = apicfg;
        this.searchStr = searchStr;
        this.owner = owner;
        this.privilege = privilege;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        try {
            publishProgress(0);
            int retry = 0;
            // Validation, including its retries, runs before the connectivity check, and no
            // internet returns -1 whatever errMsg holds.
            validateApicfg(ctx, apicfg, retry);
            if (ASUSWebstorage.haveInternet() == false)
                return -1;

            // errMsg is "" after OK, so only freeze, login failure or connection failure stop the
            // search here.
            if (errMsg != null && errMsg.length() > 0) {
                return 0;
            } else {
            	  // The Intent is only built here; it is started on the UI thread in
            	  // onPostExecute.
            	  intent = new Intent();
 	              intent.setClass(ctx, ResultActivity.class);
 	              // "skey" carries the search text and "saved" is fixed at "0".
 	              intent.putExtra("skey", searchStr);
 	              intent.putExtra("saved", "0");
 	              if(owner!=null) intent.putExtra("ownerId", owner);
 	              if(privilege!=null) intent.putExtra("privilege", privilege);
 	              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                return 1;
            }

        } catch (Exception ex) {
            return 0;
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_mdialog != null && _mdialog != null)
            try {
                _mdialog.dismiss();
            } catch (Exception ex) {
            }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values[0] == 0) {
            try {
                _mdialog = ProgressDialog.show(ctx, ctx
                                .getString(R.string.app_name),
                        ctx.getString(R.string.dialog_conn_svr), true,
                        true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // cancel(true) leads to onCancelled, which dismisses this dialog.
                                if (task != null) {
                                    task.cancel(true);
                                }

                            }
                        });
            } catch (Exception exx) {
            }

        } else {
            if (_mdialog != null)
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // -1 shows the no-server message with a button that only closes the dialog.
            if (result == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.dialog_na_server)
                        .setPositiveButton(R.string.app_continue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            } else if (result == 1) {
                // Uses the Intent built in doInBackground.
                ctx.startActivity(intent);
            } else {
                // Each known errMsg value gets its own dialog; other values show nothing.
                if (errMsg.equals("err.login.freeze")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ctx);
                    builder.setTitle(R.string.dialog_warning)
                            .setMessage(R.string.dialog_acc_freeze)
                            .setPositiveButton(
                                    R.string.app_continue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // A frozen account is logged out and sent back to
                                            // login when the user continues.
                                            ASUSWebstorage.logoutAndThenLogin(ctx);
                                        }
                                    }).show();
                } else if (errMsg.equals("err.login.fail")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage(R.string.dialog_login_fail_authen)
                            .setPositiveButton(
                                    R.string.app_continue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Opens ASUSExtLoginActivity when that service exists
                                            // on the device, otherwise the app's own login screen.
                                            if (ASUSWebstorage.isAsusServiceExist(ctx)) {
                                                Intent it = new Intent(ctx, ASUSExtLoginActivity.class);
                                                ctx.startActivity(it);
                                            } else {
                                                ASUSWebstorage.goLogin(ctx);
                                            }

                                        }
                                    }).show();
                } else if (errMsg.equals("err.connect")) {
                    // Reached after three validation attempts all returned Err.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ctx);
                    builder.setMessage(R.string.dialog_na_server)
                            .setPositiveButton(
                                    R.string.app_continue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                }
            }
            // Sends 100 so onProgressUpdate takes its dismiss branch.
            publishProgress(100);
        } catch (Exception ex) {

        }

    }

    /**
     * rtyCnt is passed by value, so retries count only in the recursion. Tracing three Err results
     * from 0: the first call makes it 1 and recurses, the second makes it 2 and recurses, the
     * third makes it 3 and sets "err.connect", so validateApiCfg is called at most three times.
     */
    public void validateApicfg(Context ctx, ApiConfig ai, int rtyCnt) {
        LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(ai);
        if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
            if (aaastat == LoginHandler.AAAStatus.FREEZE) {
                errMsg = "err.login.freeze";
            } else {
                errMsg = "";
            }
            // On OK or FREEZE the field is replaced with the stored config under key "0", not the
            // one passed in.
            apicfg = ASUSWebstorage.getApiCfg("0");
        } else {
            // Any status besides OK, FREEZE, NG and Err leaves errMsg unchanged.
            if (aaastat == LoginHandler.AAAStatus.NG) {
                errMsg = "err.login.fail";
            } else if (aaastat == LoginHandler.AAAStatus.Err) {
                ++rtyCnt;
                if (rtyCnt >= 3)
                    errMsg = "err.connect";
                else
                    validateApicfg(ctx, ai, rtyCnt);
            }
        }
    }

}
