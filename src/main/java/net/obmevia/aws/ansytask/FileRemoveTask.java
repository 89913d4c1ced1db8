/*
 * Deletes one entry, or a given id string, on the server in the background and then updates the
 * local state that tracks it. The constructors take the target from an FsInfo, from a row of a
 * browse or photo adapter, or from a raw id string. doInBackground sends the delete and, on status
 * 0, also removes the entry's upload queue item. onPostExecute shows a toast; when a row position
 * was given, it removes that row, deletes the matching offline record and refreshes the adapter
 * before calling onFinish.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.PhotoViewAdapter;

public class FileRemoveTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	AsyncTask task = this;
	ApiConfig apicfg;
	String files;
	Context ctx;
	BaseAdapter ba;
	/**
	 * -1 means there is no adapter row to remove after a delete; only the two position
	 * constructors set it from their argument.
	 */
	int position = -1;
	FsInfo br;

	public FileRemoveTask(Context ctx, ApiConfig apicfg, FsInfo br) {
		this.apicfg = apicfg;
		this.br = br;
		this.files = br.id;
		this.ctx = ctx;
		task = this;
	}

	public FileRemoveTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba, int position) {
		this.apicfg = apicfg;
		this.position = position;
		this.br = ba.list.get(position);
		this.files = br.id;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}

	public FileRemoveTask(Context ctx, ApiConfig apicfg, PhotoViewAdapter ba, int position) {
		this.apicfg = apicfg;
		this.position = position;
		this.br = ba.list.get(position);
		this.files = br.id;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}

	/**
	 * This form sets neither br nor position, so a successful delete removes no adapter row.
	 */
	public FileRemoveTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba, String files) {
		this.apicfg = apicfg;
		this.files = files;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		FileRemoveHelper helper = new FileRemoveHelper(files, true);
		try

		{
			if (ASUSWebstorage.haveInternet()) {
				FileRemoveResponse response = (FileRemoveResponse) helper.process(apicfg);

				if (response.getStatus() == 0) {
					rtn = 1;

					try {
						// Runs only after status 0; a failure here is printed and does not change
						// the success result.
						UploadQueueHelper.removeUploadItem(this.ctx, apicfg.userid, apicfg.deviceId, Long.parseLong(br.id), br.parent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				rtn = -10;
			}
		} catch (NoPriorityException e) {
			rtn = 245;
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG)
				Log.d(getClass().getName(), e.getMessage());
		} catch (Throwable e) {
		} finally {
			// In finally, so the closing progress value is sent on every path, including no
			// connection and exceptions.
			publishProgress(100);
		}

		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog == null || task == null)
			return;
		if (_mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// When the inherited ifDialog flag is false, progress updates neither open nor close a
		// dialog.
		if (!ifDialog)
			return;
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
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
		try {
			if (result == 1) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.cloud_status_0, Toast.LENGTH_LONG).show();
				// Any adapter that is not a BrowseAdapter is cast to PhotoViewAdapter; the removed
				// entry's id and local path identify the offline record to delete.
				if (position >= 0) {
					FsInfo fs = null;
					if (ba instanceof BrowseAdapter)
						fs = ((BrowseAdapter) ba).list.remove(position);
					else
						fs = ((PhotoViewAdapter) ba).list.remove(position);
					if (fs != null) {
						OfflineItem removeItem = new OfflineItem();
						removeItem.fsItemId = fs.id;
						removeItem.isOriginalDeleted = 1;
						removeItem.path = fs.localFilePath;
						OfflineFileListHelper.deleteOfflineItem(this.ctx, removeItem);
					}
					ba.notifyDataSetChanged();
				}
				onFinish();

			} else if (result == 245) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
			} else if (result == -10) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			} else
				AWSToast.makeText(ctx.getApplicationContext(), "fail...", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Called only after a successful delete, following any row removal; empty here so that
	 * subclasses can override it.
	 */
	protected void onFinish() {
	}
}
