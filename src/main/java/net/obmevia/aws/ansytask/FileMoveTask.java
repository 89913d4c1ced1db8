/*
 * Moves a mixed selection of files and folders into one parent folder while a progress dialog is
 * shown. doInBackground splits the selection into two comma-separated id lists, sends each
 * non-empty list through its own move helper and merges the two codes into one result.
 * onPostExecute turns that result into a call to onFinish or a toast chosen by code. Progress
 * values 0 and 100, published from the background thread, open and close the dialog on the UI
 * thread.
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

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.helper.FileMoveHelper;
import net.obmevia.aws.api.helper.FolderMoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class FileMoveTask extends AWSBaseBaseAsynTask {

	ProgressDialog _mdialog;
	AsyncTask task = this;
	ApiConfig apicfg;
	/**
	 * Entries whose type is neither File nor Folder are left out of both id lists.
	 */
	ArrayList<FsInfo> infos;
	public String parent;
	Context ctx;
	BaseAdapter ba;
	/**
	 * Passed unchanged to both the file and the folder helper.
	 */
	boolean isGroupAware;

	public FileMoveTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba, ArrayList<FsInfo> infos, String parent, boolean isGroupAware) {
		this.apicfg = apicfg;
		this.infos = infos;
		this.parent = parent;
		this.ctx = ctx;
		this.ba = ba;
		task = this;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		StringBuilder fileRest = new StringBuilder();
		StringBuilder folderRest = new StringBuilder();
		int folderRtn = 1;
		int fileRtn = 1;
		try {
			// Build comma-separated id lists for files and folders
			for (int i = 0; i < infos.size(); i++) {
				FsInfo info = infos.get(i);
				// Ids are joined with commas and no spaces; two files with ids 11 and 12 give
				// "11,12".
				if (info.entryType==FsInfo.EntryType.File) {
					if (fileRest.length() == 0) {
						fileRest.append(info.id);
					} else {
						fileRest.append(",").append(info.id);
					}
				} else if (info.entryType==FsInfo.EntryType.Folder) {
					if (folderRest.length() == 0) {
						folderRest.append(info.id);
					} else {
						folderRest.append(",").append(info.id);
					}
				}
			}
			// Files are moved before folders; each helper call blocks and checks connectivity on
			// its own.
			if (fileRest.length() > 0) {
				fileRtn = doFileRemoveAction(fileRest.toString());
			}
			if (folderRest.length() > 0) {
				folderRtn = doFolderRemoveAction(folderRest.toString());
			}
			// The helpers return 1 on success and 0 on an unhandled error; an absent list counts
			// as 1. A side that did not return 1 gives the result; when both failed the folder
			// result wins. Example: files give 214 and folders give 1, so the result is 214.
			if (fileRtn == 1 && folderRtn == 1) {
				rtn = 1;
			} else if (fileRtn == 1 && folderRtn != 1) {
				rtn = folderRtn;
			} else if (fileRtn != 1 && folderRtn == 1) {
				rtn = fileRtn;
			} else {
				rtn = folderRtn;
			}
			publishProgress(100);
		} catch (Exception e) {
		}
		// If anything throws before the merge, rtn stays 0, which onPostExecute reports with the
		// generic failure message.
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
		// 0 opens an indeterminate, cancelable dialog; its cancel listener does nothing, so
		// cancelling only closes the dialog while the move goes on.
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
		} else {
			// Any other value, here 100, dismisses the dialog if one was shown; an exception from
			// dismiss is ignored.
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
			// -10 means no connection; 214, 219 and the pair 216/218 get their own messages, and
			// any other value, including the 0 from an unmapped status or API error, gets the
			// generic one.
			if (result == 1) {
				onFinish();
			} else if (result == -10) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			} else if (result == 214) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.cloud_status_214, Toast.LENGTH_LONG).show();
			} else if (result == 216 || result == 218) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.cloud_status_218, Toast.LENGTH_LONG).show();
			} else if (result == 219) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.cloud_status_219, Toast.LENGTH_LONG).show();
			} else {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Called only after every non-empty list moved successfully; empty here, so overriding it is
	 * the way to react to success.
	 */
	protected void onFinish() {

	}

	/**
	 * Returns 1 for status 0 or 215, the status itself for 214, 216, 218 or 219, 214 when
	 * FileExistedException is thrown, -10 with no connection, and 0 for any other status or error.
	 */
	private int doFileRemoveAction(String files) {
		FileMoveHelper helper = new FileMoveHelper(files, parent, this.isGroupAware);
		int rtn = 0;
		try

		{
			if (ASUSWebstorage.haveInternet()) {
				FileMoveResponse response = (FileMoveResponse) helper.process(apicfg);
				if (response.getStatus() == 0 || response.getStatus() == 215)
					rtn = 1;
				else if (response.getStatus() == 214 || response.getStatus() == 216
						|| response.getStatus() == 219 || response.getStatus() == 218) {
					rtn = response.getStatus();
				}
			} else {
				// No request is sent without a connection; the early return skips the catches
				// entirely.
				rtn = -10;
				return rtn;
			}
		} catch (FileExistedException ee) {
			rtn = 214;
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG)
				Log.d(getClass().getName(), e.getMessage());
		} catch (Throwable e) {
		}
		return rtn;

	}

	/**
	 * Same mapping as doFileRemoveAction except that 219 is not listed, so a folder status of 219
	 * yields 0 and shows the generic message.
	 */
	private int doFolderRemoveAction(String folders) {
		FolderMoveHelper helper = new FolderMoveHelper(folders, parent, this.isGroupAware);
		int rtn = 0;
		try

		{
			if (ASUSWebstorage.haveInternet()) {
				FileMoveResponse response = (FileMoveResponse) helper.process(apicfg);
				if (response.getStatus() == 0 || response.getStatus() == 215)
					rtn = 1;
				else if (response.getStatus() == 214 || response.getStatus() == 216
						|| response.getStatus() == 218) {
					rtn = response.getStatus();
				}
			} else {
				rtn = -10;
				return rtn;
			}
		} catch (FileExistedException ee) {
			rtn = 214;
		} catch (APIException e) {
			if (ASUSWebstorage.DEBUG)
				Log.d(getClass().getName(), e.getMessage());
		} catch (Throwable e) {
		}
		return rtn;
	}
}
