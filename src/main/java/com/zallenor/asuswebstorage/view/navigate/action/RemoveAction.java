/*
 * Deletes the entries a user has checked, taken either from a FsInfoRecyclerViewAdapter's
 * selection or from a BrowseAdapter's hm map. action splits the selection into a comma-joined
 * string of file ids and one of folder ids, then starts FileRemoveTask, FolderRemoveTask, or both.
 * When both run, one shared progress dialog is shown and each task is told not to show its own.
 * The taskFiles and taskFolders flags are cleared by the task callbacks, and finish dismisses the
 * shared dialog once both are false.
 */
package com.zallenor.asuswebstorage.view.navigate.action;

import android.app.ProgressDialog;
import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;

public class RemoveAction {
    private final Context context;
    private final ApiConfig apicfg;
    /**
     * Each constructor sets only one of these two sources; the other stays null.
     */
    private FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
    private BrowseAdapter ba;
    private ProgressDialog dialog;

    /**
     * Set true only when both kinds of removal start together; the single-kind path does not touch
     * them.
     */
    private boolean taskFiles;
    private boolean taskFolders;

    public RemoveAction(Context context, final ApiConfig apicfg, FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter) {
        this.context = context;
        this.apicfg = apicfg;
        this.fsInfoRecyclerViewAdapter = fsInfoRecyclerViewAdapter;
        // Stays null until action needs the shared dialog for a combined removal.
        this.dialog = null;
    }

    /**
     * The list-view form: the entries checked in the BrowseAdapter (its hm map) are removed.
     */
    public RemoveAction(Context context, final ApiConfig apicfg, BrowseAdapter ba) {
        this.context = context;
        this.apicfg = apicfg;
        this.ba = ba;
        this.dialog = null;
    }

    public void action(){
        StringBuilder file = new StringBuilder();
        StringBuilder folder = new StringBuilder();

        String files = getFiles(file);
        String dir = getFolders(folder);
        // Example: selected files 12 and 15 plus folder 7 give files "12,15" and dir "7", so both
        // tasks start under one dialog.
        if (files != null && dir != null) {
            this.taskFiles = true;
            this.taskFolders = true;

            // The shared dialog is indeterminate and cancelable, and is dismissed by
            // onFinishRemove.
            this.dialog = ProgressDialog.show(this.context, this.context.getString(R.string.app_name),
                    this.context.getString(R.string.dialog_conn_svr), true, true, null);

            doFileRemoveAct(false, files);
            doFolderRemoveAct(false, dir);

        } else if (files != null) {
            // With only one kind selected, that task is asked to show its own dialog.
            doFileRemoveAct(true, files);
        } else if (dir != null) {
            doFolderRemoveAct(true, dir);
        }
    }

    /**
     * Joins the ids of selected File entries as "a,b,c"; returns null when none are selected or
     * there is no adapter.
     */
    private String getFiles(StringBuilder rest){
        if (fsInfoRecyclerViewAdapter != null) {
            // Walks the selection by index; entries that are not File entries are skipped here and
            // picked up by getFolders.
            for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
                FsInfo info = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
                if (info.entryType == FsInfo.EntryType.File) {
                    if (rest.length() == 0) {
                        rest.append(info.id);
                    } else {
                        rest.append(",");
                        rest.append(info.id);
                    }
                }
            }
        }
        // Both sources append to the same builder, so ids from either or both end up in one list.
        if (ba != null && ba.hm != null) {
            for (FsInfo info : ba.hm.values()) {
                if (info.entryType == FsInfo.EntryType.File) {
                    if (rest.length() > 0) {
                        rest.append(",");
                    }
                    rest.append(info.id);
                }
            }
        }
        if (rest.length() > 0) {
            return rest.toString();
        }
        return null;
    }

    /**
     * Same joining as getFiles, but for Folder and ShareCollection entries, which are both removed
     * through the folder task.
     */
    private String getFolders(StringBuilder rest){
        if (fsInfoRecyclerViewAdapter != null) {
            for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
                FsInfo info = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
                if (info.entryType == FsInfo.EntryType.Folder || info.entryType == FsInfo.EntryType.ShareCollection) {
                    if (rest.length() == 0) {
                        rest.append(info.id);
                    } else {
                        rest.append(",");
                        rest.append(info.id);
                    }
                }
            }
        }
        if (ba != null && ba.hm != null) {
            for (FsInfo info : ba.hm.values()) {
                if (info.entryType == FsInfo.EntryType.Folder || info.entryType == FsInfo.EntryType.ShareCollection) {
                    if (rest.length() > 0) {
                        rest.append(",");
                    }
                    rest.append(info.id);
                }
            }
        }
        if (rest.length() > 0) {
            return rest.toString();
        }
        return null;
    }

    private void doFileRemoveAct(boolean ifDialog, String files){
        // True for either constructor, so the task always starts once action has found ids.
        if (fsInfoRecyclerViewAdapter != null || ba != null) {
            FileRemoveTask task = new FileRemoveTask(context, apicfg, files) {
                @Override
                protected void onFinish() {
                    super.onFinish();
                    // Clears this task's flag before finish checks whether the folder task is also
                    // done.
                    taskFiles = false;
                    finish();
                }
            };
            task.setUsedDialog(ifDialog);
            task.execute(null, (Void[]) null);

        }
    }

    private void doFolderRemoveAct(boolean ifDialog, String dir){
        if (fsInfoRecyclerViewAdapter != null || ba != null) {
            FolderRemoveTask task = new FolderRemoveTask(context, apicfg, dir) {
                @Override
                protected void onRemoveSuccess() {
                    super.onRemoveSuccess();

                    // The folder flag is cleared from the success callback, after which finish
                    // checks both flags.
                    taskFolders = false;
                    finish();
                }
            };
            task.setUsedDialog(ifDialog);
            task.execute(null, (Void[]) null);
        }
    }

    // Dismisses the shared dialog once both file and folder removals are done
    private void finish(){
        // In the single-kind path both flags are already false, unless an earlier call left one
        // set, and the dialog is null, so nothing is dismissed.
        if (!taskFiles && !taskFolders) {
            onFinishRemove();
        }
    }

    /**
     * Public so callers can also dismiss the dialog; clearing the field makes any later call do
     * nothing, and an exception from dismiss is only printed.
     */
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
