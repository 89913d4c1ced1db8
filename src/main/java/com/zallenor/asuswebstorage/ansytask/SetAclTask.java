/*
 * Applies sharing and access-control settings to a file or folder through SetAclHelper on a
 * background thread, then reports the result to an AsyncTaskListener. doInBackground builds the
 * request from the ShareDataModel, sends it with the app-wide API config and sets status. When the
 * ten-argument constructor supplied the notification details, it also adds a message-center entry
 * for each shared user. onPostExecute maps status to one of three outcomes: taskSuccess,
 * taskOtherProblem for a fixed set of server codes, or taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class SetAclTask extends BaseAsyncTask {

    public static final String TAG = SetAclTask.class.getSimpleName();
    /**
     * Source of every request field: entry id, folder flag, clear flags, password, validity,
     * groupware flag, ACLs and folder quota.
     */
    private ShareDataModel avo;
    private int nonMemberPrivilege;
    private int releaseQuotaLimit;
    private String clientset;
    private String display;
    private String parentId;
    private List<String> shareForUsers;

    public SetAclTask(Context context, ApiConfig apiConfig, ShareDataModel mShareFsInfo, int nonMemberPrivilege, int releaseQuotaLimit, String clientset, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apiConfig;
        // Placeholder status that doInBackground overwrites at its start.
        status = -9999;
        usedDialog = true;
        avo = mShareFsInfo;
        this.nonMemberPrivilege = nonMemberPrivilege;
        this.releaseQuotaLimit = releaseQuotaLimit;
        this.clientset = clientset;
        // With the seven-argument constructor these stay null, so setMessageCenter sends no
        // notifications.
        parentId = null;
        display = null;
        shareForUsers = null;
        this.listener = listener;
    }

    public SetAclTask(Context context, ApiConfig apiConfig, ShareDataModel mShareFsInfo, int nonMemberPrivilege, int releaseQuotaLimit, String clientset, String parentId, String display, List<String> shareForUsers, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apiConfig;
        status = -9999;
        usedDialog = true;
        avo = mShareFsInfo;
        this.nonMemberPrivilege = nonMemberPrivilege;
        this.releaseQuotaLimit = releaseQuotaLimit;
        this.clientset = clientset;
        this.parentId = parentId;
        this.display = display;
        this.shareForUsers = shareForUsers;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long newFolderQuota = 0;
        status = 0;
        SetAclHelper helper = null;
        // With a clientset value the folder quota is sent as 0; without one, the model's own
        // folder quota is sent.
        if (clientset != null) {
            helper = new SetAclHelper(avo.isFolder(), avo.getEntryId(), avo.isClearShare(), avo.isClearPassword
                    (), avo.isClearValidityDuration(), avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getAcls(), nonMemberPrivilege, newFolderQuota, releaseQuotaLimit, clientset);
        } else {
            newFolderQuota = avo.getFolderQuota();
            helper = new SetAclHelper(avo.isFolder(), avo.getEntryId(), avo.isClearShare(), avo.isClearPassword
                ()
                , avo.isClearValidityDuration(), avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getAcls(), nonMemberPrivilege, newFolderQuota, releaseQuotaLimit, clientset);
        }
        try {
            // The API config given to the constructor is replaced by the app-wide one before the
            // request is sent.
            apiConfig = ASUSWebstorage.getApiCfg("0");
            SetAclResponse setAclResponse = (SetAclResponse) helper.process(apiConfig);
            if (setAclResponse == null) {
                errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
                // A null response gets status -1, which onPostExecute treats as a plain failure.
                this.status = -1;
            } else {
                if (setAclResponse.getStatus() == 0) {
                    response = setAclResponse;
                    // Notifications are sent before status is set to 1, so a successful ACL change
                    // counts as success even if some notifications fail.
                    setMessageCenter();
                    status = 1;
                } else {
                    errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" +
                        setAclResponse.getStatus();
                    // A non-zero server status becomes -2, so every such reply goes to taskFail.
                    status = -2;
                }
            }
        } catch (APIException e) {
            errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + e.status;
            // The exception's status becomes the task status directly, which is how codes 218,
            // 219, 242 and 245 reach taskOtherProblem.
            status = e.status;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (status == 1) {
            listener.taskSuccess(TAG, response);
        } else if (status == 218 || status == 219
            || status == 242
            || status == 245) {
            listener.taskOtherProblem(TAG, status);
        } else {
            listener.taskFail(TAG);
        }
    }

    private void setMessageCenter() {
        // Notifications need all three values, which only the ten-argument constructor provides.
        if (parentId != null && display != null && shareForUsers != null) {
            MessageHelper msgHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
            for (String userName : shareForUsers)
                try {
                    // One message-center entry per user, from the current user's avatar id, with
                    // the folder flag sent as the string "true" or "false".
                    msgHelper.add(apiConfig, avo.getEntryId(), apiConfig.avatarid, avo.isFolder() ?
                        "true" : "false".trim(), parentId, "2", "false", userName, display);
                } catch (IOException e) {
                    // A failure for one user is logged and the loop goes on with the next user.
                    AccessLogUtility.showErrorMessage(true, TAG, "add notification failed", null);
                }
        }
    }
}
