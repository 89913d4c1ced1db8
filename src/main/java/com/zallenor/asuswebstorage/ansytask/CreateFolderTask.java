/*
 * Creates a folder under a parent on a background thread and reports the outcome on the UI thread.
 * doInBackground builds default attributes when none were given, sends FolderCreateHelper, and
 * records status 1 with the new id on success, 245 when NoPriorityException is thrown, and
 * otherwise leaves 0. onPostExecute calls the createSuccess hook for 1, or shows a
 * permission-denied or generic creation-failure toast.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class CreateFolderTask extends BaseAsyncTask {

	public final static String TAG = CompareSharePwdTask.class.getSimpleName();

	private String parent;
	private String attr;
	private String newName;
	private boolean isGroupAware;
	/**
	 * Holds -999 until the server returns the new folder's id.
	 */
	private long createFolderId = -999;
	private Attribute at;

	public CreateFolderTask(Context context, ApiConfig apiConfig, String parent,
			String attr, String newName, boolean isGroupAware) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.parent = parent;
		this.attr = attr;
		this.newName = newName;
		this.isGroupAware = isGroupAware;

	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try {
			if (newName == null) {
				return null;
			}
			// Default times are whole Unix seconds, e.g. 12345678 ms gives "12345".
			if (attr == null) {

				String t = String.valueOf(System.currentTimeMillis() / 1000);

				at = new Attribute();
				at.setCreationtime(t);
				at.setLastaccesstime(t);
				at.setLastwritetime(t);
				at.setxMachinename("android");

				attr = URLEncoder.encode(at.toXml(), "UTF-8");

			}

			try {
				// at stays null when the caller passed attr, so only built attributes are sent.
				FolderCreateHelper helper = new FolderCreateHelper(parent,
						newName, at, isGroupAware);

				FolderCreateResponse response = (FolderCreateResponse) helper
						.process(apiConfig);
				if (response.getStatus() == 0) {
					createFolderId = response.getId();
					status = 1;
				}
			} catch (NoPriorityException e) {
				status = 245;
			} catch (APIException e) {
				AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
				// The token is refreshed on status 2, but the create isn't repeated, so status
				// stays 0 and the failure toast shows.
				if (e.status == 2) {
					LoginHandler.requestToken(apiConfig);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (status == 1) {
				createSuccess(createFolderId);
			} else if (status == 245) {
				Toast.makeText(context,
						R.string.access_file_permission_denied,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, R.string.capture_confirm_ng_createfolder,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook for subclasses, called on the UI thread with the server-assigned id only when
	 * status is 1.
	 */
	protected void createSuccess(long createFolderId) {

	}
}
