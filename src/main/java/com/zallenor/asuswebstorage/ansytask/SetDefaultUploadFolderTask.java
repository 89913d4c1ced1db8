/*
 * Runs off the UI thread to save one folder from the browse list as the account's quick-upload
 * folder, then refreshes the list or shows a failure toast. The constructor picks up the FsInfo at
 * the given position. doInBackground writes that entry's id and display name into the account
 * settings and saves them. It sets status to 1 only if every step succeeds, and onPostExecute
 * reads that status afterwards.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;

public class SetDefaultUploadFolderTask extends BaseAsyncTask {
    public static final String TAG = SetDefaultUploadFolderTask.class
            .getSimpleName();

    private BrowseAdapter ba;
    private int position = 0;
    private FsInfo br;

    public SetDefaultUploadFolderTask(Context context, ApiConfig apiConfig,
            BrowseAdapter ba, int position) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.usedDialog = false;
        this.position = position;
        // The entry is read here on the caller's thread, so later changes to the list don't change
        // which folder is saved.
        this.br = ba.list.get(position);
        this.ba = ba;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starts at failure so that any exception below leaves 0 for onPostExecute.
        status = 0;
        try {
            AccSetting accSetting = ASUSWebstorage
                    .getAccSetting(apiConfig.userid);

            // br.id must be decimal text; a parse failure lands in the catch, and onPostExecute
            // then shows the failure toast.
            accSetting.quickUploadFolder = Long.parseLong(br.id);
            accSetting.quickUploadFolderName = br.display;

            AccSettingHelper.updateQuickUploadSetting(context, accSetting);// 更新DB
            status = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This takes Void, matching doInBackground, so it overrides the framework callback and reads
     * the status field.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1) {
            // On success only the adapter is refreshed; no message is shown.
            ba.notifyDataSetChanged();
        } else {
            Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
