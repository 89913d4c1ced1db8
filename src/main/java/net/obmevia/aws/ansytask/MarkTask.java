/*
 * Toggles the star mark on one file or folder entry of an adapter's list through the server's
 * set-mark API, and keeps the local offline records in step. doInBackground sends the request; on
 * success it either clears the mark on the existing offline record or queues a new offline
 * download item under a "star_tag_offline" folder. Progress value 0 shows a modal dialog and flags
 * the entry as processing so the list redraws it, and value 100 dismisses the dialog.
 * onPostExecute flips the entry's local star flag, inserts an offline row when a star was added,
 * and refreshes the adapter; subclasses can hook in through onProcess and successStarMark.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.SetMarkHelper;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class MarkTask extends AWSBaseBaseAsynTask {
    ProgressDialog _mdialog;
    ApiConfig apicfg;
    FsInfo fi;
    int position = 0;
    Context ctx;
    FsInfoArrayAdapter ba;
    AsyncTask task = this;
    boolean addOffline;

    public MarkTask(Context ctx, ApiConfig apicfg,
                    FsInfoArrayAdapter ba,
                    int position) {
        this.apicfg = apicfg;
        this.position = position;
        // The entry is read from the adapter's list once, here, so position must be valid at
        // construction and later changes to the list do not change which entry is marked.
        this.fi = ba.list.get(position);
        this.ctx = ctx;
        this.ba = ba;
        task = this;
        addOffline = false;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int rtn = 0;
        publishProgress(0);
        SetMarkHelper helper = null;
        // The last argument asks for the opposite of the current state: an already starred entry
        // sends "" and an unstarred one sends "1".
        helper = new SetMarkHelper(fi.id, fi.entryType == FsInfo.EntryType.Folder, fi.isStarred ? ""
                : "1");
        try {
            try {
                // Only status 0 counts as success; any other status or an APIException leaves rtn
                // at 0, which onPostExecute reports as a server failure.
                if (((SetMarkResponse) helper.process(apicfg)).getStatus() == 0) {
                    rtn = 1;
                    int isMark = 1;
                    if (fi.isStarred) {
                        isMark = 0;
                        // Removing a star keeps the offline record and only rewrites its mark to
                        // 0.
                        OfflineFileListHelper.updateOfflineItem(ctx, fi, isMark);
                    } else {
                        addOffline = true;
                        String userId = null;
                        // userId is filled only for the user's own entries, where isowner is "1"
                        // or empty; for others it stays null.
                        if (fi.isowner.equals("1") || fi.isowner.length() == 0) {
                            userId = apicfg.userid;
                        }

                        // The item's folder is the offline root, then "star_tag_offline", then the
                        // parent id; the creation time, isorigdeleted, isbackup and ispublic
                        // strings must be numeric for the parse calls.
                        OfflineItem item = new OfflineItem(
                                fi.id,
                                apicfg.userid,
                                apicfg.deviceId,
                                fi.display,
                                ExternalStorageHandler.getMyOfflineRoot(ctx)
                                        + File.separator + "star_tag_offline" + File.separator + fi.parent,
                                fi.parent,
                                fi.entryType.getInt(),
                                Long.parseLong(fi.attribute.getCreationtime()),
                                Integer.parseInt(fi.isorigdeleted),
                                isMark,
                                Integer.parseInt(fi.isbackup),
                                FileUtil.getOfflineFileType(fi.display).value(),
                                System.currentTimeMillis(),
                                0,
                                Integer.parseInt(fi.ispublic),
                                fi.isgroupaware,
                                ownerType(fi),
                                userId,
                                fi.contributor,
                                0
                        );
                        ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
                        Log.e("MarkTask", "Add offline task");
                    }
                }
            } catch (APIException e) {
                if (ASUSWebstorage.DEBUG)
                    Log.d(this.getClass().getName(), e.getMessage());
            }
        } catch (Throwable t) {
        } finally {
            // Runs on every path, so the dialog shown at progress 0 is always sent a dismiss.
            publishProgress(100);
        }
        return rtn;
    }

    @Override
    protected void onCancelled() {
        // Clears the processing flag so a cancelled mark does not leave the row drawn as busy.
        fi.isMarkProcessing = false;
        super.onCancelled();
        if (_mdialog != null && _mdialog != null)
            try {
                _mdialog.dismiss();
            } catch (Exception ex) {
            }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // 0 is published once at the start of doInBackground; every other value takes the dismiss
        // branch.
        if (values[0] == 0) {
            try {
                // The final true makes the dialog cancelable by the user.
                _mdialog = ProgressDialog.show(ctx, ctx
                        .getString(R.string.app_name), ctx
                        .getString(R.string.dialog_set_apply), true, true);
            } catch (Exception exx) {
            }

            // Runs on the UI thread, which is why the adapter can be refreshed from it.
            onProcess();
        } else {
            if (_mdialog != null)
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            this.fi.isMarkProcessing = false;
            // 1 means the server accepted the request with status 0.
            if (result == 1) {
                // Flips the local flag only after server success, so local and server state stay
                // equal.
                this.fi.isStarred = !this.fi.isStarred;
                if (addOffline) {
                    // Same folder as the queued item in doInBackground; the display name is
                    // appended to form the file path.
                    String rootPath = ExternalStorageHandler.getMyOfflineRoot(ctx)
                            + File.separator + "star_tag_offline" + File.separator + fi.parent;
                    OfflineFileListHelper.insertOfflineItem(ctx, fi, apicfg.userid, apicfg.deviceId,
                            fi.parent, rootPath + File.separator + fi.display,
                            FileUtil.getOfflineFileType(fi.display).value(), 0L, -1);
                    // Called only when a star was added, not when one was removed.
                    successStarMark();
                }
            } else {
                AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
            // Redraws the row now that isMarkProcessing is false and the star may have changed.
            this.ba.notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }

    /**
     * Marks the entry busy and redraws; the adapter null check lets a subclass reuse this without
     * a list.
     */
    protected void onProcess() {
        this.fi.isMarkProcessing = true;
        if (this.ba != null)
            this.ba.notifyDataSetChanged();
    }

    /**
     * Empty hook that subclasses can override to react after a star is added and its offline row
     * inserted.
     */
    protected void successStarMark() {

    }

    // 1 when the entry belongs to the current user, 0 otherwise
    private int ownerType(FsInfo fi) {
        // An empty isowner string counts as owned, the same rule used for userId above.
        boolean isOwner = fi.isowner.equals("1") || fi.isowner.length() == 0;
        return isOwner ? 1 : 0;
    }
}
