/*
 * Fetches the sharing ACL of a file or folder in the background and, in two cases, first creates a
 * share and then reads the ACL again. doInBackground makes the first read. When a group-aware
 * folder comes back with no ACLs, or when an auto-share read fails with one of three API status
 * codes, it calls doSetShareAction and then doGetShareAction. Each of these steps replaces
 * apiConfig with getApiCfg("0"), so the config given to the constructor is not the one used for
 * requests. The outcome is kept in status, response and errorMessage, and onPostExecute hands it
 * to the listener.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetAclHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class GetAclTask extends BaseAsyncTask {
    public static final String TAG = GetAclTask.class.getSimpleName();
    private boolean isFolder;
    private boolean isFileAutoShare;
    private boolean isBackup;
    private String entryId;
    /**
     * Optional client setting passed only to the first ACL read; the follow-up read after a share
     * is created passes null instead. It has to be set before the task runs to affect that first
     * read.
     */
    private String clientSet = null;

    /**
     * Sets no listener and leaves isFileAutoShare false, so the auto-share recovery in
     * doInBackground never runs for a task built this way.
     */
    public GetAclTask(Context context, ApiConfig apicfg, boolean isFolder, boolean isBackup, String entryId) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = true;
        this.isFolder = isFolder;
        this.entryId = entryId;
        this.isBackup = isBackup;
    }

    /**
     * Same as the full constructor with isFileAutoShare false.
     */
    public GetAclTask(Context context, ApiConfig apicfg, boolean isFolder, boolean isBackup, String entryId, AsyncTaskListener listener) {
        this(context, apicfg, isFolder, isBackup, entryId, false, listener);
    }

    public GetAclTask(Context context, ApiConfig apicfg, boolean isFolder, boolean isBackup, String entryId,
                      boolean isFileAutoShare, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apicfg;
        this.status = -9999;
        this.usedDialog = true;
        this.isFolder = isFolder;
        this.entryId = entryId;
        this.listener = listener;
        this.isBackup = isBackup;
        this.isFileAutoShare = isFileAutoShare;
    }

    public void setClientSet(String clientSet) {
        this.clientSet = clientSet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Status 0 means no result yet. It survives only when an APIException is caught and the
        // auto-share recovery does not apply, and onPostExecute then reports taskOtherProblem with
        // a null detail.
        status = 0;
        GetAclHelper helper = new GetAclHelper(this.isFolder, this.entryId, clientSet, 1);
        try {
            apiConfig = ASUSWebstorage.getApiCfg("0");
            GetAclResponse res = (GetAclResponse) helper.process(apiConfig);
            if (res == null) {
                errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
                status = -1;
            } else if (res.getStatus() == 0) {
                GetAclResponse aclResponse = res;
                // A group-aware folder with a null or empty ACL list is given a share with
                // privilege 4, and the ACL is read again. Every other status-0 response is used as
                // it is.
                if (aclResponse.getIsgroupaware() == 1 && isFolder && (aclResponse.getAcls() == null || aclResponse.getAcls().isEmpty())) {
                    int nonMemPri = 4;
                    // An APIException thrown here or by the re-read goes to the outer catch, where
                    // status is still 0.
                    SetAclResponse resSet = (SetAclResponse) doSetShareAction(nonMemPri);
                    if (resSet != null) {
                        if (resSet.getStatus() == 0) {
                            GetAclResponse resGet = (GetAclResponse) doGetShareAction();
                            if (resGet == null) {
                                errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
                                status = -1;
                            } else if (resGet.getStatus() == 0) {
                                response = resGet;
                                status = 1;
                            } else {
                                errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), resGet.getStatus());
                                status = -2;
                            }
                        } else {
                            // A null or non-zero set response gives -1 without setting a message,
                            // so onPostExecute shows the generic failure toast and calls taskFail.
                            status = -1;
                        }
                    } else {
                        status = -1;
                    }
                } else {
                    response = res;
                    status = 1;
                }
            } else {
                errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), res.getStatus());
                status = -2;
            }
        } catch (APIException e) {
            errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), e.status);
            try {
                // Recovery runs only for auto-share tasks whose read failed with status 219, 218
                // or 225, and only for a file or a backup folder. For example, isFolder true with
                // isBackup false skips it and leaves status 0.
                if (isFileAutoShare && (e.status == 219 || e.status == 218 || e.status == 225)
                        && (!isFolder || isBackup)) {
                    int nonMemPri = -1;
                    SetAclResponse resSet = (SetAclResponse) doSetShareAction(nonMemPri);
                    if (resSet != null && resSet.getStatus() == 0) {
                        GetAclResponse resGet = (GetAclResponse) doGetShareAction();
                        if (resGet == null) {
                            errorMessage = String.format("%s\rresponse is null", context.getString(R.string.dialog_na_server));
                            status = -1;
                        } else if (resGet.getStatus() == 0) {
                            response = resGet;
                            status = 1;
                        } else {
                            errorMessage = String.format("%s\rstatus:%s", context.getString(R.string.dialog_na_server), resGet.getStatus());
                            status = -2;
                        }
                    } else {
                        status = -1;
                    }
                }
            } catch (Exception ex) {
                status = -1;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Status 1 passes the ACL response. -1 also shows a long failure toast. -2 passes the
        // boxed value -2 as the detail, and any other status passes null.
        if (status == 1) {
            listener.taskSuccess(TAG, response);
        } else if (status == -1) {
            Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            listener.taskFail(TAG);
        } else if (status == -2) {
            listener.taskOtherProblem(TAG, status);
        } else {
            listener.taskOtherProblem(TAG, null);
        }

    }

    /**
     * Re-reads the ACL after a share is created, passing null for the client setting, unlike the
     * first read in doInBackground.
     */
    private ApiResponse doGetShareAction() throws APIException {
        GetAclHelper helper = new GetAclHelper(isFolder, entryId, null, 1);
        apiConfig = ASUSWebstorage.getApiCfg("0");
        return (GetAclResponse) helper.process(apiConfig);
    }

    /**
     * Creates a share on the entry and returns the raw set response. When public share creation is
     * disabled, or the entry is a non-backup folder, the model gets the group flag true, a
     * one-entry ACL list giving the current user the default privilege, and 500 * 1024 * 1024 =
     * 524,288,000 as the quota value. Otherwise it gets validity "168", no ACLs and -999.
     */
    private ApiResponse doSetShareAction(int nonMemPri) throws APIException {
        ShareDataModel model = null;
        apiConfig = ASUSWebstorage.getApiCfg("0");
        if (apiConfig.enableCreatePublicShare == 0) {
            ArrayList<Acl> acls = new ArrayList<>();
            acls.add(new Acl(apiConfig.userid, ASUSWebstorage.defaultPrivilege));
            model = new ShareDataModel(isFolder, entryId, false, false, false, null, null, true, acls, 500L * 1024 * 1024);
        } else if (isFolder && !isBackup) {
            ArrayList<Acl> acls = new ArrayList<>();
            acls.add(new Acl(apiConfig.userid, ASUSWebstorage.defaultPrivilege));
            model = new ShareDataModel(isFolder, entryId, false, false, false, null, null, true, acls, 500L * 1024 * 1024);
        } else {
            model = new ShareDataModel(isFolder, entryId, false, false, false, null, Integer.toString(168), false, null, (long) -999);
        }
        // The incoming value is overwritten. -1 with a non-backup folder gives 0, and any other
        // input gives 4; for example, the group-aware path passes 4 and sends 4.
        nonMemPri = (nonMemPri == -1 && this.isFolder && !isBackup) ? 0 : 4;
        SetAclHelper setAclHelper = new SetAclHelper(model.isFolder(), model.getEntryId(),
                model.isClearShare(), model.isClearPassword(), model.isClearValidityDuration(),
                model.getPassword(), model.getValidityDuration(), model.isGroupWare(), model.getAcls(), 0,
                model.getFolderQuota(), nonMemPri, null);
        return setAclHelper.process(apiConfig);
    }
}
