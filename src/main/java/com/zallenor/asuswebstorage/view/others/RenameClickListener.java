/*
 * Handles the confirm button of the rename dialog raised before a single-file download. It
 * dismisses the dialog and validates the typed name. An invalid name raises a confirm dialog whose
 * RenameRetryListener reopens the rename dialog with that name. With a valid name, an offline copy
 * named by the activity that still exists on disk is copied into the target folder under the new
 * name. Otherwise an AddDownloadTask is queued.
 */
package com.zallenor.asuswebstorage.view.others;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.DownloadServiceInterface;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.view.component.DialogHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

class RenameClickListener implements View.OnClickListener {

    /**
     * The activity supplies offlineFilePath, apiConfig, finish and showRenameDialog; the other
     * fields are the dialog's inputs, which RenameRetryListener reuses.
     */
    final ExternalFolderActivity activity;
    final ActionDialog dialog;
    final EditText nameInput;
    final Context context;
    final String folderPath;
    final DownloadItem request;
    final String userId;

    RenameClickListener(ExternalFolderActivity activity, ActionDialog dialog, EditText nameInput, Context context, String folderPath, DownloadItem request, String userId) {
        this.activity = activity;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.context = context;
        this.folderPath = folderPath;
        this.request = request;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before validation, so a rejected name reopens a fresh dialog
        // instead of leaving this one on screen.
        dialog.dismiss();
        String newName = nameInput.getEditableText().toString().trim();

        int checkResult = ASUSWebstorage.chkName(newName);
        // A check result of 1 shows the keyword message, and any other non-zero result shows the
        // other status message.
        if (checkResult != 0) {
            DialogHelper.showConfirm(context,
                    null,
                    context.getString(checkResult == 1 ? R.string.please_enter_correct_keyword : R.string.cloud_status_213),
                    new RenameRetryListener(this, newName));

            return;
        }

        AddDownloadTask fileCreateTask;

        // A missing or empty offline path, or one pointing at a file that no longer exists, falls
        // through to a normal download under the new name.
        if (activity.offlineFilePath != null && activity.offlineFilePath.length() > 0) {
            File file = new File(activity.offlineFilePath);
            if (!file.exists()) {
                fileCreateTask = new AddDownloadTask(context, folderPath, request, activity.apiConfig.userid, newName);
            } else {
                // The local copy is written straight into the chosen folder under the new name.
                // The download service, when connected, is then told the file's path.
                File targetFile = new File(folderPath, newName);
                try {
                    FileUtils.copyFile(file, targetFile);

                    DownloadServiceInterface downloadService = ASUSWebstorage.downloadInterface;
                    if (downloadService != null)
                        downloadService.notifyfileopen(targetFile.getAbsolutePath());
                } catch (IOException ioe) {
                    // A failed copy shows a toast; the finally block closes the activity whether
                    // the copy succeeded or failed.
                    Toast.makeText(context, R.string.dialog_download_failed, Toast.LENGTH_LONG).show();
                } catch (RemoteException e) {
                } finally {
                    activity.finish();
                }

                return;
            }
        } else {
            fileCreateTask = new AddDownloadTask(context, folderPath, request, activity.apiConfig.userid, newName);
        }


        // On the download path the activity is left open here, so closing is up to the task.
        fileCreateTask.execute(null, null);
    }
}
