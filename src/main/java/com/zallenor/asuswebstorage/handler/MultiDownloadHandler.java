/*
 * Gathers a MultiDWModel's selected files and folders into one download list and passes it to a
 * background folder task while a progress dialog is shown. action() runs doMultiFileDownload
 * first, which appends one DownloadItem per file to the shared dlList. It then runs
 * doMultiFolderDownload, which hands that same list to FolderDownloadProcessTask. The task's
 * onGetAllDownloadList callback is the only route to successAction, which closes the dialog.
 */
package com.zallenor.asuswebstorage.handler;

import android.app.ProgressDialog;
import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class MultiDownloadHandler {
	private ApiConfig apicfg;
	/**
	 * Shared by both steps: file items appended here are handed by reference to the folder task.
	 */
	private LinkedList<DownloadItem> dlList = new LinkedList<DownloadItem>();
	private Context context;
	private MultiDWModel model;
	private boolean isMultiDownloadTask;
	private ProgressDialog dialog;

	public MultiDownloadHandler(Context context, ApiConfig apicfg,
			MultiDWModel model) {
		this.context = context;
		this.apicfg = apicfg;
		this.model = model;
	}
	/**
	 * The file step must run before the folder step so the file items are already in dlList when
	 * the task receives it.
	 */
	public void action() {
		dialog = ProgressDialog.show(context, context.getString(R.string.app_name), 
				context.getString(R.string.dialog_conn_svr), true, true, null);
		if (model.folderInfos != null && model.folderInfos.length > 0) {
			if (model.fileInfos != null && model.fileInfos.length > 0) {
				//do file download and folder download
				doMultiFileDownload(model);
			}
			//do folder download
			doMultiFolderDownload(model);
		} else {
			if (model.fileInfos != null && model.fileInfos.length > 0) {
				//do file download and no folder to download
				doMultiFileDownload(model);
				// Runs even with no folders, because only the folder task's callback dismisses the
				// dialog opened above.
				doMultiFolderDownload(model);
			}
		}
		
	}
	
	private void doMultiFileDownload(MultiDWModel model) {
		// 準備下載清單
		String userid = this.apicfg.userid;
		// For the security app, the user id stored on every item is AES-encrypted with the cloud
		// key from shared preferences.
		if (ConfigUtility.isSecurityApp(context)) {
			EncryptUtility enc = new EncryptUtility();
			String cloudkey = SharedPreferencesUtility.getCloudKey(context);
			userid = enc.encryptByAES(cloudkey, userid);
		}
		for (int i = 0; i < model.fileInfos.length; i++) {
			DownloadItem dlItem = null;
			// The id and version are parsed from strings, so a non-numeric value throws
			// NumberFormatException and leaves the earlier items already in dlList.
			dlItem = new DownloadItem(
					userid,
					apicfg.deviceId,
					model.area,
					Long.parseLong(model.fileInfos[i].id),
					model.path,
					model.fileInfos[i].display,
					model.fileInfos[i].fsize,
					model.fileInfos[i].fileUploadTime,
					Integer.parseInt(model.fileInfos[i].version));
			// Each flag overwrites status, so the last matching flag wins: a file that is both
			// infected and a privacy suspect ends as PRIVACY_SUSPECT.
			if (model.fileInfos[i].isinfected) {
				dlItem.status = DownloadItem.ISINFECTED;
			}
			if (model.fileInfos[i].isprivacyrisk) {
				dlItem.status = DownloadItem.PRIVACY_RISK;
			}
			if (model.fileInfos[i].isprivacysuspect) {
				dlItem.status = DownloadItem.PRIVACY_SUSPECT;
			}
			dlList.add(dlItem);
		}
	}
	
	private void doMultiFolderDownload(MultiDWModel model) {
		FolderDownloadProcessTask task = new FolderDownloadProcessTask(
				context,
				model.area,
				apicfg,
				model.folderInfos,
				dlList,
				model.path) {
			@Override
			protected void onGetAllDownloadList(List<DownloadItem> dlList) {
				super.onGetAllDownloadList(dlList);
				isMultiDownloadTask = false;
				successAction();
			}
		};
		task.setUsedDialog(false);
		task.execute(null, (Void[])null);
	}
	
	protected void successAction() {
		// The callback clears this flag just before calling here, so the dismiss branch runs after
		// the folder task reports its list.
		if (!this.isMultiDownloadTask) {
			if (this.dialog != null) {
				try {
					this.dialog.dismiss();
					this.dialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
