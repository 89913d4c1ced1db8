/*
 * Sends a password for a shared file or folder to the server for comparison on a background
 * thread, then passes the resulting status to the compareSattus hook on the UI thread.
 * apiTaskExecute uses the cached config for the entry's area when one exists, otherwise the config
 * given to the constructor. A status of 1 means the server accepted the password, and 0 covers a
 * null password, a rejected one or a failed request.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskExeHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ComparePasswordHelper;

public class CompareSharePwdTask extends BaseAsyncTask implements
		AsyncTaskExeHandler {
	public final static String TAG = CompareSharePwdTask.class.getSimpleName();
	private String pwd;
	private long entryId;
	private FsInfo.EntryType entryType;
	private int area;

	public CompareSharePwdTask(Context context, long entryId,
			FsInfo.EntryType entryType, int area, String pwd) {
		this.context = context;
		// apiTaskExecute looks the config up by area, and no dialog is shown.
		usedDialog = false;
		this.pwd = pwd;
		this.entryId = entryId;
		this.entryType = entryType;
		this.area = area;
	}

	/**
	 * The supplied config is used only when no config is cached for the area; this form shows the
	 * dialog.
	 */
	public CompareSharePwdTask(Context context, ApiConfig apiConfig,
			long entryId, FsInfo.EntryType entryType, int area, String pwd) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.usedDialog = true;
		this.entryId = entryId;
		this.entryType = entryType;
		this.area = area;
		this.pwd = pwd;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Receives the raw status, so subclasses see 1, 0 or an exception status.
		compareSattus(status);
	}

	@Override
	public int apiTaskExecute() throws APIException {
		int result = 0;
		try {
			// Compared with the share area's token, the one its browse uses
			// (FolderBrowseHandler.getSharedBrowseReturn): the password opens the share for it.
			if (ASUSWebstorage.getApiCfg(String.valueOf(area)) != null) {
				apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(area));
			}
			if (apiConfig != null) {
				ComparePasswordHelper helper = new ComparePasswordHelper(
						apiConfig.getToken(), apiConfig.userid,
						(entryType == FsInfo.EntryType.Folder), entryId, pwd);
				ComparePasswordResponse response = (ComparePasswordResponse) helper
						.process(apiConfig);
				// A nonzero server status and any caught exception, APIException included, leave
				// result at 0.
				if (response.getStatus() == 0) {
					result = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void compareSattus(int status) {

	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try {
			// With no password, no request is sent and status stays 0.
			if (pwd == null) {
				return null;

			}
			try {
				status = apiTaskExecute();
			} catch (APIException e) {
				AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
				// On status 2 the call is repeated once without a new token; any other exception
				// status becomes the task status.
				if (e.status == 2) {
					try {
						status = apiTaskExecute();
					} catch (APIException e1) {
						status = e1.status;
					}
				} else {
					status = e.status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
