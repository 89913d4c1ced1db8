/*
 * Deletes one or more cloud folders, given as comma-separated ids, through FolderRemoveHelper, but
 * only when an internet connection is available. When a single id is removed, account settings
 * that pointed at that folder are reset and its upload-queue entries are removed. doInBackground
 * reports the outcome in status: 1 for success, 245 for no permission, -10 for no connection, and
 * 0 otherwise. onPostExecute turns status into either a list update plus the onRemoveSuccess hook,
 * or a toast.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FolderRemoveHelper;

public class FolderRemoveTask extends BaseAsyncTask {
    public static final String TAG = FolderRemoveTask.class.getSimpleName();
    private String folderIds;
    private FsInfoArrayAdapter ba;
    /**
     * Stays -1 when no adapter is given; it is read only when ba is non-null.
     */
    private int position = -1;

    public FolderRemoveTask(Context context, ApiConfig apicfg, String folderIds) {
        this.context = context;
        this.apiConfig = apicfg;
        this.folderIds = folderIds;
    }

    /** On success the folder at position is also taken out of the adapter's list. */
    public FolderRemoveTask(Context context, ApiConfig apicfg, String folderIds, FsInfoArrayAdapter ba, int position) {
        this(context, apicfg, folderIds);
        this.ba = ba;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        status = 0;
        FolderRemoveHelper helper = null;
        helper = new FolderRemoveHelper(folderIds, true);
        try {
            if (ASUSWebstorage.haveInternet()) {
                FolderRemoveResponse response = (FolderRemoveResponse) helper.process(apiConfig);
                if (response.getStatus() == 0) {
                    // Settings are cleaned up only for a single id. "12,34" splits into two parts
                    // and is skipped, while "12," splits into one part and is stripped to "12".
                    if (folderIds.split(",").length == 1) {
                        String removeFolderId = folderIds.replace(",", "");
                        // accSetting is fetched once and changed in place, so every later save
                        // also writes the earlier changes.
                        AccSetting accSetting = ASUSWebstorage.getAccSetting(apiConfig.userid);
                        if (ASUSWebstorage.getAccSetting(apiConfig.userid).quickUploadFolder == Long.parseLong(removeFolderId)) {
                            // The quick-upload target is cleared by writing -999L and a null name.
                            accSetting.quickUploadFolder = -999L;
                            accSetting.quickUploadFolderName = null;
                            AccSettingHelper.updateQuickUploadSetting(context, accSetting);
                        }
                        // A match on the photo folder also resets the video folder, and both are
                        // saved through the media auto-upload update.
                        if (ASUSWebstorage.getAccSetting(apiConfig.userid).photoUploadFolder == Long.parseLong(removeFolderId)) {
                            accSetting.photoUploadFolder = -999L;
                            accSetting.videoUploadFolder = -999L;
                            AccSettingHelper.updateMediaAutoUpload(context, accSetting);
                        }
                        if (ASUSWebstorage.getAccSetting(apiConfig.userid).recentUploadFolder == Long.parseLong(removeFolderId)) {
                            // The recent-upload target falls back to the sync folder. If that id
                            // cannot be parsed, the exception is swallowed and the setting is not
                            // saved.
                            try {
                                accSetting.recentUploadFolder = Long.parseLong(apiConfig.MySyncFolderId);
                                accSetting.recentUploadFolderName = context.getString(R.string.navigate_root_my_syncfolder);
                                AccSettingHelper.updateRecentUploadSetting(context, accSetting);
                            } catch (Exception e) {

                            }
                        }
                        //上傳排程資料庫刪除資料夾資料
                        UploadQueueHelper.removeUploadFolder(context, apiConfig.userid, apiConfig.deviceId, removeFolderId);
                    }
                    status = 1;
                }
            } else {
                // -10 marks a missing connection, which onPostExecute shows as the server-fail
                // toast.
                status = -10;
            }
        } catch (NoPriorityException e) {
            // Mapped to 245, the code that onPostExecute shows as permission denied.
            status = 245;
        } catch (APIException e) {
            // Other API errors leave status at 0, which leads to the generic failure toast.
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (status == 1) {
                if (ba != null) {
                    // Removes the row at the position given when the task was built, then redraws
                    // the list.
                    ba.list.remove(position);
                    ba.notifyDataSetChanged();
                }
                onRemoveSuccess();
            } else if (status == 245) {
                Toast.makeText(
                        context,
                        R.string.access_file_permission_denied,
                        Toast.LENGTH_LONG).show();
            } else if (status == -10) {
                Toast.makeText(
                        context,
                        R.string.dialog_na_server_fail,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        context,
                        context.getString(R.string.fail_msg),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook called after a successful removal; subclasses override it.
     */
    protected void onRemoveSuccess() {

    }
}
