/*
 * Renames one cloud folder through FolderRenameHelper. doInBackground sets status to 1 when the
 * server returns 0, or to an APIException's own status. onPostExecute then either updates the
 * entry's display name and offline record and calls the renameSuccess hook, or shows a toast for
 * that code.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderRenameHelper;

public class FolderRenameTask extends BaseAsyncTask {
    public static final String TAG = FolderRenameTask.class.getSimpleName();
    private FsInfo fsInfo;
    private String newName;
    private boolean isGroupAware;

    public FolderRenameTask(Context context, ApiConfig apicfg, FsInfo fsInfo, String newName, boolean isGroupAware) {
        this.context = context;
        this.apiConfig = apicfg;
        this.fsInfo = fsInfo;
        this.newName = newName;
        this.isGroupAware = isGroupAware;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Reset so that a null name or a non-zero server status reaches the default toast.
        status = 0;
        if (newName == null) {
            return null;
        }
        FolderRenameHelper helper = null;
        // The encrypted flag is true only when isencrypted is exactly "1".
        helper = new FolderRenameHelper(fsInfo.id, fsInfo.isencrypted == null ? false : fsInfo.isencrypted.equals("1"), false, newName, isGroupAware);
        try {
            FolderRenameResponse response = (FolderRenameResponse) helper.process(apiConfig);
            if (response.getStatus() == 0) {
                status = 1;
            }
        } catch (APIException e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            status = e.status;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            switch (status) {
                case 1:
                    // Only the passed entry and its offline record are updated; refreshing any
                    // list is left to renameSuccess.
                    fsInfo.display = newName;
                    OfflineFileListHelper.updateOfflineItemName(context, fsInfo, newName);
                    renameSuccess();
                    break;
                // Codes 60 and 214 share one message.
                case 60:
                case 214:
                    Toast.makeText(context, context.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
                    break;
                case 218:
                    Toast.makeText(context, context.getString(R.string.cloud_status_218), Toast.LENGTH_LONG).show();
                    break;
                case 245:
                    Toast.makeText(context, context.getString(R.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
                    break;
                // Covers 0 and any code not listed above.
                default:
                    Toast.makeText(context, context.getString(R.string.dialog_na_server_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook called after a successful rename; subclasses override it.
     */
    protected void renameSuccess() {

    }
}
