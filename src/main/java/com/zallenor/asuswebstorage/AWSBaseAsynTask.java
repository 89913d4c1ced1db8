/*
 * Base for API tasks that show a connecting dialog through progress updates: publishing 0 opens a
 * ProgressDialog, and any other value dismisses it. Cancelling that dialog cancels the task.
 * Subclasses share the context, ApiConfig, listener, response and error fields, and onCancelled
 * closes any open dialog.
 */
package com.zallenor.asuswebstorage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

public abstract class AWSBaseAsynTask extends AWSBaseBaseAsynTask {
	/**
	 * Status codes for subclasses: the three negative codes are failures and 1 is success.
	 */
	protected static final int REQUIRE_ERROR = -1;
	protected static final int REQUIRE_OTHER_ERROR = -2;
	protected static final int REQUIRE_EXCEPTION = -3;
	protected static final int REQUIRE_SUCCESS = 1;
	protected String error = null;
	protected Context context;
	protected ProgressDialog _mdialog;
	protected ApiConfig apicfg;
	protected AsyncTaskListener listener;

	protected ApiResponse response;
	protected int errorStatus;
	protected boolean isDialog;

	protected boolean cancelAble;

	public AWSBaseAsynTask(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
		this.errorStatus = -9999;
		this.isDialog = true;
		// This is passed to ProgressDialog.show, so by default the dialog cannot be cancelled and
		// the task cannot be stopped from it.
		this.cancelAble = false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// isDialog, not the parent's ifDialog, decides whether a dialog is shown.
		if (this.isDialog) {
			// progress 0 opens the connecting dialog, any other value closes it
			if (values[0].intValue() == 0) {
				// Any exception from showing the dialog is swallowed, so the task carries on
				// without one.
				try {
					_mdialog = ProgressDialog.show(context, context.getString(R.string.app_name),
							context.getString(R.string.dialog_conn_svr), true, cancelAble,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// cancel(true) may interrupt the background work, and
									// AsyncTask then calls onCancelled instead of onPostExecute.
									AWSBaseAsynTask.this.cancel(true);
								}
							});
				} catch (Exception e) {
				}
			} else {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null) {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Both setters write the same field, so the last one called supplies the listener.
	 */
	public void setAsynTaskInterface(AsynTaskListener asynTaskInterface) {
		this.listener = asynTaskInterface;
	}

	public void setAsyncTaskInterface(AsyncTaskListener asyncTaskInterface) {
		this.listener = asyncTaskInterface;
	}

	public boolean isDialog() {
		return isDialog;
	}

	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	public void onSuccess() {
	}

}
