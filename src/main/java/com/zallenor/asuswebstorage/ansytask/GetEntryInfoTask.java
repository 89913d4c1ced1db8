/*
 * Fetches the metadata of one file or folder and copies it into an FsInfo for the listener. When
 * the task is built from a MessageInfoModel, it also marks that message as read before the fetch.
 * When it is built with an FsInfo, it fills the caller's object in place. doInBackground starts at
 * status -1, only a status-0, non-infected response raises it to 1, and any exception gives -2.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class GetEntryInfoTask extends BaseAsyncTask {
    public static final String TAG = GetEntryInfoTask.class.getSimpleName();
    private long accessFolderId;
    private MessageInfoModel model = null;
    private String errorMessage;
    private FsInfo useFi;
    private boolean isFolder;

    public GetEntryInfoTask(Context context, ApiConfig apicfg, MessageInfoModel model) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = false;
        this.model = model;
        this.isFolder = model.isFolder();
        // Parsing here means a non-numeric entry id throws NumberFormatException from the
        // constructor, not from the running task.
        this.accessFolderId = Long.parseLong(model.getEntryId());
        this.useFi = new FsInfo();
    }

    public GetEntryInfoTask(Context context, ApiConfig apicfg, boolean isFolder, long accessFolderId) {
        this(context, apicfg, isFolder, accessFolderId, null);
    }

    public GetEntryInfoTask(Context context, ApiConfig apicfg, boolean isFolder, long accessFolderId, FsInfo fi) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = false;
        this.isFolder = isFolder;
        this.accessFolderId = accessFolderId;
        if (fi == null) {
            this.useFi = new FsInfo();
        } else {
            this.useFi = fi;
        }
        model = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starting at -1 means a missing config, a null response, a non-zero status or an infected
        // entry all end in taskFail.
        this.status = -1;
        if (apiConfig == null) {
            return null;
        }

        try {
            if (this.model != null) {
                // Only an unread message is updated. The update runs before the info request, so
                // the message stays marked read even if the fetch then fails, and a failed update
                // skips the fetch and gives -2.
                if (!this.model.isRead()) {
                    MessageHelper msgHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
                    msgHelper.update(apiConfig, model.getKey(), null, "true", null);
                }
            }
            GetEntryInfoHelper getEntryHelper = new GetEntryInfoHelper(isFolder, accessFolderId);
            GetEntryInfoResponse rs = (GetEntryInfoResponse) getEntryHelper.process(apiConfig);
            if (rs != null && (rs.getStatus() == 0) && (!rs.getIsInfected())) {
                // Continue performing the next transaction
                this.useFi.id = Long.toString(accessFolderId);
                // areaid must parse as an int; otherwise the exception gives status -2 after id
                // has already been written into useFi.
                this.useFi.area = Integer.parseInt(apiConfig.areaid);
                this.useFi.display = rs.getDisplay();
                this.useFi.parent = rs.getParent();
                this.useFi.entryType = (isFolder ? FsInfo.EntryType.Folder : FsInfo.EntryType.File);
                this.useFi.fsize = rs.getFileSize();
                this.useFi.attribute = rs.getAttribute();
                this.useFi.isowner = "";
                this.useFi.isbackup = (rs.getIsBackup() ? "1" : "0");
                this.useFi.isinfected = rs.getIsInfected();
                // The icon is derived from the display name and entry type set above, so those
                // assignments must stay before this line.
                this.useFi.icon = ItemFormatUtility.getFileTypeIcon(this.useFi.display, this.useFi.entryType);
                this.useFi.version = String.valueOf(rs.getHeadVersion());
                this.useFi.isprivacyrisk = rs.isPrivacyRisk();
                this.useFi.isprivacysuspect = rs.isPrivacySuspect();
                this.status = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
            this.status = -2;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (status == 1) {
            listener.taskSuccess(TAG, this.useFi);
        } else if (status == -2) {
            // Unlike the other branches, this passes the error text rather than TAG as the first
            // argument, and the entry id as the second.
            this.listener.taskOtherProblem(this.errorMessage, this.accessFolderId);
        } else {
            listener.taskFail(TAG);
        }
    }
}
