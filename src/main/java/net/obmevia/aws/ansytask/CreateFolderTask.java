/*
 * Creates a folder under a parent on the server in the background and refreshes a BrowseAdapter
 * when it succeeds. doInBackground opens a progress dialog, builds a default attribute record
 * stamped with the current time when no attribute string was given, and calls apiTaskExecute,
 * which stores the new folder id and returns 1 on a zero status. On status 2 it asks LoginHandler
 * for a new token on the shared ApiConfig and tries once more. onPostExecute routes 1 to
 * createSuccess and shows a toast for 245 and for every other result.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.AWSApiBaseBaseAsyncTask;
import com.zallenor.asuswebstorage.Res;

import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class CreateFolderTask extends AWSApiBaseBaseAsyncTask {
	Context ctx;

	/**
	 * Written only when the server reports status 0; otherwise -999 remains.
	 */
	long createFolderId = -999L;
	BrowseAdapter ba;
	String parent;
	String attr;
	String newName;
	/**
	 * Built only in doInBackground when attr is null; this object, not attr, is what
	 * FolderCreateHelper receives.
	 */
	Attribute at;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	ApiConfig apicfg;
	boolean isGroupAware;

	public CreateFolderTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba,
			String parent, String attr, String newName, boolean isGroupAware) {
		super();
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.ba = ba;
		this.parent = parent;
		this.attr = attr;
		this.newName = newName;
		this.task = this;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		try {
			if (newName == null)
				return rtn;
			else {
				publishProgress(new Integer[] { 0 });
				if (attr == null) {
					at = new Attribute();
					// Whole seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same
					// string fills all three timestamps.
					String currentM = String.valueOf(System.currentTimeMillis() / 1000);
					at.setCreationtime(currentM);
					at.setLastaccesstime(currentM);
					at.setLastwritetime(currentM);
					at.setxMachinename("android");
					// The one-argument URLEncoder.encode uses the platform default charset.
					attr = URLEncoder.encode(at.toXml());
				}
				try {
					rtn = apiTaskExecute();
				} catch (NoPriorityException nap) {
					// 245 is the value onPostExecute turns into the sharing-status toast.
					rtn = 245;
				} catch (APIException ae) {
					Log.d(this.getClass().getName(), ae.getMessage());
					// Any other status leaves rtn at 0; if the retry after the token refresh
					// throws, the return in finally still yields 0.
					if (ae.status == 2) {
						LoginHandler.requestToken(apicfg);
						rtn = apiTaskExecute();
					}
				} finally {
					// always close the dialog and report the last result
					publishProgress(new Integer[] { 100 });
					// Returning here drops any exception from the retry, so the task always
					// reaches onPostExecute with a number.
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
		// 0 opens the dialog and any other value closes it; the empty cancel listener only closes
		// the dialog, the request goes on.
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
		try {
			// 1 means the folder exists and createFolderId holds its id; 0 or any value besides
			// 245 shows the generic create-folder failure.
			if (result == 1) {
				createSuccess(createFolderId);
			} else if (result == 245) {
				AWSToast.makeText(
						ctx.getApplicationContext(),
						Res.string.sharing_245status,
						1).show();
			} else {
				AWSToast.makeText(
						ctx.getApplicationContext(),
						Res.string.capture_confirm_ng_createfolder,
						1).show();
			}
		} catch (Exception ne) {
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute, so touching the adapter is allowed; subclasses
	 * receive the new folder id.
	 */
	protected void createSuccess(long id) {
		ba.notifyDataSetChanged();
	}

	@Override
	public int apiTaskExecute() throws APIException {
		int rtn = 0;
		try {
			FolderCreateHelper folderCreateHelper = new FolderCreateHelper(
					parent, newName, at, isGroupAware);
			FolderCreateResponse folderCreateResponse = (FolderCreateResponse) folderCreateHelper
					.process(apicfg);
			// A non-zero status returns 0 without throwing, and createFolderId is left as it was.
			if (folderCreateResponse.getStatus() == 0) {
				createFolderId = folderCreateResponse.getId();
				rtn = 1;
			}
		} catch (Exception e) {
			// Only an APIException propagates, so doInBackground can react to its status; any
			// other failure, such as a null response, ends as 0.
			if (e instanceof APIException)
				throw (APIException) e;
		}
		return rtn;
	}
}
