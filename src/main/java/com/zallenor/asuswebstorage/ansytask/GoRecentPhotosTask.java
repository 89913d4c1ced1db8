/*
 * Checks the stored login on a background thread. When the login is valid, it opens the photo
 * viewer in its recent-photos mode; otherwise it shows a dialog that matches the failure.
 * doInBackground publishes 0 so that onProgressUpdate can show a cancellable progress dialog on
 * the UI thread. It then calls validateApicfg, which fills errMsg. The returned code (-1 no
 * network, 1 success, 0 error) picks the branch in onPostExecute, and errMsg is the only channel
 * from validation to the UI step, so its string keys must match the ones compared there.
 */
package com.zallenor.asuswebstorage.ansytask;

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
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.navigate.PhotoViewActivity;

/**
 * 去拿 最近上傳 圖片
 * 
 */
public class GoRecentPhotosTask extends AWSBaseBaseAsynTask {

	ProgressDialog progressDialog;
	/**
	 * Kept so that the dialog's cancel listener can cancel this task from inside an anonymous
	 * class.
	 */
	AsyncTask task = this;
	ApiConfig apicfg;
	/**
	 * When true, ctx must be an Activity, because a successful result casts it and finishes it
	 * after launching the viewer.
	 */
	boolean isCloseSource = false;
	Context ctx;
	/**
	 * Null until validateApicfg runs; an empty string means the login passed without a freeze.
	 */
	String errMsg;
	/**
	 * When false, no progress dialog is ever shown, so the dismiss paths find progressDialog null
	 * and do nothing.
	 */
	boolean isDialog;

	public GoRecentPhotosTask(Context ctx, ApiConfig apicfg, boolean isCloseSource, boolean isDialog) {
		super();
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.isCloseSource = isCloseSource;
		this.isDialog = isDialog;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		// Validation runs even without a network, but the network check below wins: no internet
		// gives -1 whatever errMsg holds.
		validateApicfg(ctx, apicfg, 0);
		if (ASUSWebstorage.haveInternet() == false) {
			return -1;
		} else {
			if (errMsg == null || errMsg.length() <= 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressDialog != null) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {}
			}
		}
	};
	

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isDialog == true) {
			if (values[0] == 0) {
				try {
					// Cancelling the dialog cancels the task with interruption, which leads to
					// onCancelled dismissing it.
					progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
						}
					});
				} catch (Exception e) {}
			} else {
				// Any value other than 0, such as the 100 published from onPostExecute, closes the
				// dialog.
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Published here to close the progress dialog before any result dialog or activity
		// appears.
		publishProgress(100);
		if (result == -1) {
			new AlertDialog.Builder(ctx)
			.setMessage(R.string.dialog_na_server)
			.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		} else {
			if (result == 1) {
				Intent intent = new Intent();
				intent.setClass(ctx, PhotoViewActivity.class);
				intent.putExtra("browseType", BrowseToObject.BrowseType.RecentPhotos.getInt());
				intent.putExtra("skey", "-?1?-?-?0?");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ctx.startActivity(intent);
				if (isCloseSource == true) {
					((Activity) ctx).finish();
				}
			} else if (errMsg.equals("err.login.freeze")) {
				new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_warning)
				.setMessage(R.string.dialog_acc_freeze)
				.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ASUSWebstorage.goHome(ctx);
					}
				}).show();
			} else if (errMsg.equals("err.login.fail")) {
				new AlertDialog.Builder(ctx)
				.setMessage(R.string.dialog_login_fail_authen)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(ASUSWebstorage.isAsusServiceExist(ctx)){
							Intent it = new Intent(ctx,ASUSExtLoginActivity.class);
							ctx.startActivity(it);
						}else{
							ASUSWebstorage.goLogin(ctx);
						}
					}
				}).show();
			} else if (errMsg.equals("err.connect")) {
				new AlertDialog.Builder(ctx)
				.setMessage(R.string.dialog_na_server)
				.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		}
	}

	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
			if (aaastat == LoginHandler.AAAStatus.FREEZE) {
				errMsg = "err.login.freeze";
			} else {
				errMsg = "";
			}
			// Reloads the configuration under key "0" after a passing or frozen check, so later
			// steps use the stored copy rather than the one passed in.
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (aaastat == LoginHandler.AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (aaastat == LoginHandler.AAAStatus.Err) {
			// Retries by recursion: starting at 0, the count becomes 1 and then 2 with a retry
			// each time, and the third Err makes 3 and stops with "err.connect", so at most three
			// checks run.
			rtyCnt++;
			if (rtyCnt >= 3) {
				errMsg = "err.connect";
			} else {
				validateApicfg(ctx, apicfg, rtyCnt);
			}
		}
	}
}
