/*
 * Deletes the entries selected in a BrowseAdapter, sending files and folders as separate
 * background removal tasks. Selected entries are read from the adapter's hm map and turned into
 * comma-separated id lists. When both kinds are selected, one shared progress dialog is shown and
 * two flags track which task is still running; each task's completion hook clears its flag, and
 * the dialog closes once both are clear. With only one kind, that task runs with its own dialog.
 */
package net.obmevia.aws.view.navigate.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.Res;

import java.util.Iterator;

import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class RemoveAction {

	final Context context;
	final ApiConfig apicfg;
	
	BrowseAdapter ba;
	
	private ProgressDialog dialog;
	private boolean taskFiles;
	private boolean taskFolders;
	
	public RemoveAction(Context context, ApiConfig apicfg, BrowseAdapter ba){
		this.context = context;
		this.apicfg = apicfg;
		this.ba = ba;
		dialog = null;
	}
	
	public void action() {

		StringBuilder fileRest = new StringBuilder();
		StringBuilder folderRest = new StringBuilder();
		
		String files = getFiles(fileRest);
		String folders = getFolders(folderRest);
		
		// Example: files 12 and 30 plus folder 7 selected give files "12,30" and folders "7", so
		// this branch runs; with only folder 7 selected, files is null and only the folder task
		// runs.
		if(files != null && folders != null) {
			// Both flags are set before either task starts, so a task that finishes first cannot
			// find the other flag false and close the dialog early.
			taskFiles = true;
			taskFolders = true;
			// The dialog is indeterminate and cancelable; cancelling only closes it, since the
			// listener does nothing to the tasks.
			dialog = ProgressDialog.show(context, context
					.getString(Res.string.app_name), context
					.getString(Res.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			doFileRemoveAct(false, files);
			doFolderRemoveAct(false, folders);
		}
		else {
			if(files != null) {
				doFileRemoveAct(true, files);
			}
			else {
				if(folders != null) {
					doFolderRemoveAct(true, folders);
				}
			}
		}
	}
	
	private String getFiles(StringBuilder fileRest) {
		// Id order follows the map's key iteration order; null rather than an empty string is
		// returned when nothing matches, which action() relies on.
		Iterator<?> itInfo = ba.hm.keySet().iterator();
		while (itInfo.hasNext()) {
			FsInfo fi = (ba.hm.get(itInfo.next()));
			if(fi.entryType == FsInfo.EntryType.File) {
				if (fileRest.length() == 0) {
					fileRest.append(fi.id);
				} else {
					fileRest.append(",").append(fi.id);
				}
			}
		}
		return (fileRest.length() > 0) ? fileRest.toString() : null;
		
	}
	
	private String getFolders(StringBuilder folderRest) {
		Iterator<?> itInfo = ba.hm.keySet().iterator();
		while (itInfo.hasNext()) {
			FsInfo fi = (ba.hm.get(itInfo.next()));
			if(fi.entryType == FsInfo.EntryType.Folder) {
				if (folderRest.length() == 0) {
					folderRest.append(fi.id);
				} else {
					folderRest.append(",").append(fi.id);
				}
			}
		}
		return (folderRest.length() > 0) ? folderRest.toString() : null;
		
	}
	
	protected void doFileRemoveAct(boolean ifDialog, String files) {
		FileRemoveTask fileRemoveTask = new FileRemoveTask(
				context, apicfg,
				ba, files) {
			@Override
			protected void onFinish() {
				super.onFinish();
				// The flag is cleared before finish() so the check sees this task as done.
				taskFiles = false;
				RemoveAction.this.finish();
			};
		};
		
		fileRemoveTask.setIfDialog(ifDialog);
		fileRemoveTask.execute(null, (Void[]) null);
	}
	
	protected void doFolderRemoveAct(boolean ifDialog, String folders) {
		FolderRemoveTask folderRemoveTask = new FolderRemoveTask(
				context, apicfg,
				folders, ba) {

			@Override
			protected void onRemoveSuccess() {
				super.onRemoveSuccess();
				taskFolders = false;
				RemoveAction.this.finish();
			};
		};

		folderRemoveTask.setIfDialog(ifDialog);
		folderRemoveTask.execute(null, (Void[]) null);
	}
	
	/**
	 * In the single-task case both flags stay false and the dialog is null, so the call here does
	 * nothing visible.
	 */
	private void finish() {
		if((!taskFiles) && (!taskFolders)) {
			onFinishRemove();
		}
	}
	
	public void onFinishRemove() {
		if (dialog != null) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
