/*
 * Renames one cloud file, then brings the local state in line with the new name. doInBackground
 * sends the rename through FileRenameHelper. If the server reports status 0, it also renames any
 * same-named copy kept in the RecentChange files directory and sets status to 1. onPostExecute
 * reads that status. On success it updates the entry's display name and the offline record,
 * refreshes whichever adapter was supplied and drops the folder's cached listings. Any other
 * status shows a toast chosen by code.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRenameHelper;

public class FileRenameTask extends BaseAsyncTask {
    public static final String TAG = FileRenameTask.class.getSimpleName();
    /**
     * The entry being renamed, taken from the adapter's list when the task is built; on success
     * its display field is overwritten so the adapter redraws with the new name.
     */
    private FsInfo fsInfo;
    private String newName;
    private boolean isGroupAware;
    /**
     * Only one of the two adapter fields is set, depending on the constructor used, and the other
     * stays null.
     */
    private FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
    /**
     * Holds either a BrowseFolderModel or a BrowseToObject; only getBrowseType and getBrowseId are
     * read, and a null value skips the cache drop.
     */
    private BrowseToObject browseFolderModel;
    private FsInfoArrayAdapter ba;

    public FileRenameTask(Context context, ApiConfig apicfg, FsInfoRecyclerViewAdapter rAdapter, int position,
                          String newName, boolean isGroupAware, BrowseFolderModel browseFolderModel) {
        this.context = context;
        this.apiConfig = apicfg;
        // position must be a valid index into the adapter's list, or the lookup throws while the
        // task is still being built.
        this.fsInfo = rAdapter.getList().get(position);
        this.fsInfoRecyclerViewAdapter = rAdapter;
        this.newName = newName;
        this.isGroupAware = isGroupAware;
        this.browseFolderModel = browseFolderModel;
    }

    /** For list adapters; bto names the folder whose cached listings are dropped after a rename. */
    public FileRenameTask(Context context, ApiConfig apicfg, FsInfoArrayAdapter ba, int position,
                          String newName, boolean isGroupAware, BrowseToObject bto) {
        this.context = context;
        this.apiConfig = apicfg;
        this.fsInfo = ba.list.get(position);
        this.ba = ba;
        this.newName = newName;
        this.isGroupAware = isGroupAware;
        this.browseFolderModel = bto;
    }

    /** The photo viewer's form: the file is renamed as not group-aware. */
    public FileRenameTask(Context context, ApiConfig apicfg, FsInfoArrayAdapter ba, int position,
                          String newName, BrowseToObject bto) {
        this(context, apicfg, ba, position, newName, false, bto);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Reset to 0 so that a null name, or a server status other than 0, falls through to the
        // default toast in onPostExecute.
        status = 0;
        if (newName == null) {
            return null;
        }
        FileRenameHelper helper = null;
        // The entry counts as encrypted only when isencrypted is exactly "1"; null or any other
        // text passes false.
        helper = new FileRenameHelper(fsInfo.id, fsInfo.isencrypted == null ? false : fsInfo.isencrypted.equals("1"), false, newName, isGroupAware);
        try {
            FileRenameResponse response = (FileRenameResponse) helper.process(apiConfig);
            if (response.getStatus() == 0) {
                // The local copy is found by the old display name, so this must run before
                // onPostExecute replaces fsInfo.display.
                File file = new File(StorageUtility.getFilesDir(context, "RecentChange"), fsInfo.display);
                if (file.exists()) {
                    file.renameTo(new File(StorageUtility.getFilesDir(context, "RecentChange"), newName));
                }
                status = 1;
            }
        } catch (APIException e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            // The exception's own status is passed to onPostExecute; for example, 245 there shows
            // the permission-denied toast.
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
                    fsInfo.display = newName;
                    OfflineFileListHelper.updateOfflineItemName(context, fsInfo, newName);
                    // The recycler adapter is checked first, so the list adapter is refreshed only
                    // when no recycler adapter was given.
                    if (fsInfoRecyclerViewAdapter != null) {
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    } else if (ba != null) {
                        ba.notifyDataSetChanged();
                    }
                    if (browseFolderModel != null) {
                        // Clears cached listings keyed by this user and the folder's browse type
                        // and id, so the next browse of that folder fetches fresh data.
                        ASUSWebstorage.delFolderCacheStartWithName(apiConfig.userid, browseFolderModel.getBrowseType(),
                                browseFolderModel.getBrowseId());
                    }
                    break;
                // Codes 60 and 214 share one message.
                case 60:
                case 214:
                    Toast.makeText(context, context.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
                    break;
                case 219:
                    Toast.makeText(context, context.getString(R.string.cloud_status_219), Toast.LENGTH_LONG).show();
                    break;
                case 245:
                    Toast.makeText(context, context.getString(R.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
                    break;
                // Covers 0 (null name or a non-zero server status) and any code not listed above.
                default:
                    Toast.makeText(context, context.getString(R.string.dialog_na_server_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
