/*
 * Checks the network and validates the login config in the background, then always opens the
 * starred-results screen with a fixed search key. validateApicfg sets errMsg and may swap apicfg
 * for the area "0" config. doInBackground turns this into -1, 0 or 1, but onPostExecute does not
 * read the result. The progress dialog appears only when isDialog is true.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.LoginHandler.AAAStatus;
import net.obmevia.aws.view.search.ResultStarTagActivity;

public class GoMarkedTask extends AWSBaseBaseAsynTask {
	ApiConfig apicfg;
	String errMsg;
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	/**
	 * When true, ctx must be an Activity, and it is finished after the new screen starts.
	 */
	boolean isCloseSource = false;
	boolean isDialog = false;

	public GoMarkedTask(Context ctx, ApiConfig apicfg,boolean isCloseSource,boolean isDialog) {
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.isCloseSource = isCloseSource;
		this.isDialog = isDialog;
	}

	protected Integer doInBackground(Void... para) {
		Integer ret = 0;
		try {

			publishProgress(0);

			// Must run before the errMsg check, because it is what assigns errMsg.
			validateApicfg(ctx, apicfg, 0);
			// No internet gives -1 even when validation also left an error.
			if (!ASUSWebstorage.haveInternet()) {
				ret = -1;
			} else if (errMsg != null && errMsg.length() > 0) {
				ret = 0;
			} else {
				ret = 1;
			}
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// With isDialog false, both opening and dismissing are skipped, so _mdialog stays null.
		if(isDialog){
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(ctx,
							ctx.getString(Res.string.app_name),
							ctx.getString(Res.string.dialog_conn_svr), true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);
								}

							});
				} catch (Exception e) {
				}
			} else {
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}

				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The result is not read, so the same screen opens on success and on failure.
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, ResultStarTagActivity.class);
			intent.putExtra("skey","0?-?-?1?0?");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ctx.startActivity(intent);
			// If ctx is not an Activity, the cast throws, and the catch also skips the
			// publishProgress(100) dismissal.
			if (isCloseSource) {
				((Activity) ctx).finish();
			}
			publishProgress(100);
		} catch (Exception e) {
		}

	}

	/**
	 * Err statuses are retried by recursion: calls with 0 and 1 retry, and the call with 2 reaches
	 * 3 and sets err.connect, so at most three validations run. OK sets an empty errMsg and FREEZE
	 * sets the freeze error; both switch to the area "0" config. Any other status leaves errMsg
	 * unchanged.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == AAAStatus.OK || aaastat == AAAStatus.FREEZE) {
			if (aaastat == AAAStatus.FREEZE) {
				errMsg = "err.login.freeze";
			} else {
				errMsg = "";
			}
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (aaastat == AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (aaastat == AAAStatus.Err) {
			rtyCnt++;
			if (rtyCnt >= 3) {
				errMsg = "err.connect";
			} else {
				validateApicfg(ctx, apicfg, rtyCnt);
				return;
			}
		}
	}


}
