/*
 * Checks a password against a shared file or folder on the server in the background, showing a
 * progress dialog while the request runs. doInBackground publishes 0 to open the dialog, calls
 * apiTaskExecute, tries it once more when the API reports status 2, and publishes 100 to close the
 * dialog before returning. apiTaskExecute builds a ComparePasswordHelper from the ApiConfig,
 * looking one up by area when none was passed, and maps a zero response status to 1. onPostExecute
 * hands the result to compareSattus, which is empty here.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSApiBaseBaseAsyncTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ComparePasswordHelper;
import net.obmevia.aws.handler.entity.FsInfo;

public class CompareSharePwdTask extends AWSApiBaseBaseAsyncTask {
	Context ctx;
	String pwd;

	long entryId = -999L;
	FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
	int area = (-1);
	ProgressDialog _mdialog;
	AsyncTask task = this;
	/**
	 * Optional; when null, apiTaskExecute fills it from area on its first call and the stored
	 * value is reused by the retry.
	 */
	ApiConfig apicfg;

	/**
	 * Leaves apicfg null, so the config is resolved from area on the background thread.
	 */
	public CompareSharePwdTask(Context ctx, long entryId,
			FsInfo.EntryType entryType, int area, String pwd) {
		super();
		this.entryId = entryId;
		this.entryType = entryType;
		this.ctx = ctx;
		this.area = area;
		this.task = this;
		this.pwd = pwd;
	}

	public CompareSharePwdTask(Context ctx, ApiConfig apicfg, long entryId,
			FsInfo.EntryType entryType, int area, String pwd) {
		super();
		this.entryId = entryId;
		this.entryType = entryType;
		this.ctx = ctx;
		this.area = area;
		this.task = this;
		this.apicfg = apicfg;
		this.pwd = pwd;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		try {
			// A null password skips both the request and the dialog and reports 0, the same value
			// a mismatch gives.
			if (pwd == null) {
				return rtn;
			} else {
				publishProgress(new Integer[] { 0 });
				try {
					rtn = apiTaskExecute();
				} catch (APIException ae) {
					if (ASUSWebstorage.DEBUG)
						Log.d(this.getClass().getName(), ae.getMessage());
					// Status 2 gets exactly one more attempt; if that also throws, its status
					// becomes the result, so a second failure with status 5 returns 5.
					if (ae.status == 2) {
						try {
							rtn = apiTaskExecute();
						} catch (APIException aex) {
							rtn = aex.status;
						}
					} else
						rtn = ae.status;
				} finally {
					// always close the dialog and report the last result
					publishProgress(new Integer[] { 100 });
					// Returning from finally drops any exception still in flight, so the outer
					// catch only sees failures raised before this block.
					return rtn;
				}
			}
		} catch (Exception e) {
			return rtn;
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

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 opens the dialog and any other value dismisses it; the cancel listener is empty, so
		// backing out closes the dialog but the task keeps running.
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx,
					ctx.getString(Res.string.app_name),
					ctx.getString(Res.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		compareSattus(result);
	}

	/**
	 * Receives 1 for a match, 0 for a mismatch, a null password or a non-API failure, or else the
	 * status of the last APIException.
	 */
	protected void compareSattus(int rtn) {
	}

	@Override
	public int apiTaskExecute() throws APIException {
		int rtn = 0;
		try {
			if (apicfg == null) {
				// area becomes its decimal string as the lookup key, e.g. area 3 looks up "3".
				apicfg = ASUSWebstorage.getApiCfg(area + "");
			}
			if (apicfg != null) {
				// The folder flag is true only for EntryType.Folder; every other entry type is
				// sent as a file.
				ComparePasswordHelper compareHelper = new ComparePasswordHelper(
						apicfg.getToken(), apicfg.userid,
						(entryType == FsInfo.EntryType.Folder), entryId, pwd);
				ComparePasswordResponse response = (ComparePasswordResponse) compareHelper
						.process(apicfg);
				// 1 means the password matched. A missing config or any other exception collapses
				// to 0; an APIException is passed on so its status reaches the caller.
				if (response.getStatus() == 0)
					rtn = 1;
			} else {
				rtn = 0;
			}
		} catch (APIException ae) {
			throw ae;
		} catch (Exception e) {
			rtn = 0;
		}
		return rtn;
	}
}
