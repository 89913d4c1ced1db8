/*
 * Gives the background tasks one pattern: subclasses fill status, response and errorMessage off
 * the UI thread, and the base shows and removes an optional cancelable progress dialog around the
 * work. Cancelling the dialog cancels the task, which then ends in onCancelled instead of
 * onPostExecute, and both paths go through closeDialog. The listener is set through either setter
 * before execute.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.util.concurrent.Executor;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Base of the ansytask tasks: the same job as AWSBaseAsynTask with a Void result. Subclasses set
 * status, response and errorMessage in doInBackground and report to listener in onPostExecute.
 * With usedDialog, a progress dialog stands from onPreExecute until onPostExecute or cancel.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Integer, Void> {
	protected Context context;
	protected ApiConfig apiConfig;
	/**
	 * Each subclass gives status its own starting value and meaning; the base class does not read
	 * it.
	 */
	protected int status;
	protected boolean usedDialog;
	protected AsyncTaskListener listener;
	protected ApiResponse response;
	protected String errorMessage;
	protected AlertDialog alertDialog;

	/**
	 * The aExecutor argument is never used; the task runs on the thread pool executor, as in
	 * AWSBaseBaseAsynTask. The array (not varargs) parameter keeps execute(null, (Void) null)
	 * bound to AsyncTask.execute, while execute(null, (Void[]) null) comes here.
	 */
	public void execute(Executor aExecutor, Void[] aParams) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParams);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (usedDialog) {
			// A failure to show, for example from a non-Activity context, is ignored.
			try {
				// Cancelling the dialog calls cancel(true), which interrupts doInBackground and
				// ends the task in onCancelled, so the subclasses' onPostExecute and their
				// listener calls do not run.
				alertDialog = AlertDialogComponent.showProgressDialog(context, R.layout.dialog_progress,
						context.getString(R.string.app_name), false, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								BaseAsyncTask.this.cancel(true);
							}
						});
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		closeDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		closeDialog();
	}

	/**
	 * Clearing the field makes any later call do nothing.
	 */
	protected void closeDialog() {
		if (alertDialog != null) {
			// Dismiss errors are swallowed, since the window may already be detached.
			try {
				alertDialog.dismiss();
			} catch (Exception e) {
			}
			alertDialog = null;
		}
	}

	/**
	 * Both setters write the same field, so whichever is called last wins.
	 */
	public void setAsyncTaskInterface(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public void setAsynTaskInterface(AsynTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes effect only if called before execute, since onPreExecute reads it.
	 */
	public void setUsedDialog(boolean usedDialog) {
		this.usedDialog = usedDialog;
	}
}
