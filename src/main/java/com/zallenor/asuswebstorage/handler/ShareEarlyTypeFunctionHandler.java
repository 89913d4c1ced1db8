/*
 * Shares one file or folder entry, either by opening ShareSettingActivity or through a dialog. The
 * dialog's first two rows copy a link or fetch a share code, and its other rows are apps that
 * accept plain text. A dialog choice is stored in listWhich and carried through async tasks: an
 * entry that is not public is made public first, GetAclTask then fetches the share response, and
 * app rows also fetch an input code with GetInputShareCodeTask before the share text is sent.
 * Every task result returns through taskSuccess, which picks the next step by task tag, so fi,
 * listWhich, response and appAdapter must stay set between callbacks. A failed task dismisses the
 * dialog and clears the choice.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.GetAdvancedShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GetInputShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareAppListAdapter;
import com.zallenor.asuswebstorage.model.ShareAppListModel;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

public class ShareEarlyTypeFunctionHandler extends ShareFunctionHandler implements DialogInterface.OnClickListener, AsyncTaskListener {
    /**
     * The entry being shared. Each entry point replaces it before any task starts, and the task
     * callbacks read it.
     */
    protected FsInfo fi;
    /**
     * Codes 0 and 1 match the dialog positions of the copy-link and share-code rows, which
     * getShareAppListAdapter adds first. A clicked position therefore doubles as the action code,
     * and positions from 2 up are apps.
     */
    public final int ACTION_COPY_LINK = 0;
    private final int ACTION_SHARECODE = 1;
    /**
     * Negative, so it never equals a dialog position; it selects the settings screen in
     * internalShareAction.
     */
    private final int ACTION_INTERNAL_SHARE_SETTING = -6000;
    private ShareAppListAdapter appAdapter;
    private AlertDialog appDialog;
    /**
     * -1 means no choice is pending. Otherwise it holds the dialog position picked, kept across
     * the whole task chain.
     */
    private int listWhich = -1;
    /**
     * Set by taskSuccess from the ACL or share-code task. doPublicShareAction reads it later,
     * after the GetInputShareCodeTask result arrives.
     */
    private GetAclResponse response;

    public ShareEarlyTypeFunctionHandler(Context ctx, ApiConfig apicfg) {
        super(ctx, apicfg);
    }

    public ShareEarlyTypeFunctionHandler(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter adapter) {
        super(ctx, apicfg, adapter);
    }

    public ShareEarlyTypeFunctionHandler(Context ctx, ApiConfig apicfg, FsInfoRecyclerViewAdapter adapter) {
        super(ctx, apicfg, adapter);
    }

    /**
     * With internet, takes the entry at position from the adapter this handler was built with,
     * preferring the array adapter, and always opens the share settings screen. Without internet,
     * only the no-server dialog is shown.
     */
    @Override
    public void goShareFunction(final int position) {
        if (ASUSWebstorage.haveInternet()) {
            listWhich = -1;
            if (this.adapter != null)
                fi = this.adapter.list.get(position);
            else
                fi = this.fsInfoRecyclerViewAdapter.getList().get(position);
            internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);

        } else {
            this.showCommonNoServerDialog();
        }
    }

    /**
     * Public entries that are group aware go straight to the settings screen; every other entry
     * gets the share dialog. fi.ispublic must not be null.
     */
    public void goShareFunction(FsInfo fi) {
        if (ASUSWebstorage.haveInternet()) {
            listWhich = -1;
            this.fi = fi;
            if (fi.ispublic.equals("1")) {
                if (fi.isgroupaware == 1) {
                    internalShareAction(null, ACTION_INTERNAL_SHARE_SETTING);
                } else {

                    appAdapter = getShareAppListAdapter();
                    appDialog = AlertDialogComponent.showMessage(context, context.getString(R.string.file_long_click_share), appAdapter, this);
                }

            } else {
                appAdapter = getShareAppListAdapter();
                appDialog = AlertDialogComponent.showMessage(context, context.getString(R.string.file_long_click_share), appAdapter, this);
            }
        } else {
            this.showCommonNoServerDialog();
        }

    }

    /**
     * Builds a minimal entry from the bundle keys isFolder and entryId, holding only its type and
     * id, then shows the share dialog without an internet check.
     */
    public void goShareFunction(Bundle bundle) {

        this.fi = new FsInfo();

        if (bundle.getBoolean("isFolder")) {
            this.fi.entryType = FsInfo.EntryType.Folder;
        } else {
            this.fi.entryType = FsInfo.EntryType.File;
        }

        this.fi.id = bundle.getString("entryId");
        appAdapter = getShareAppListAdapter();
        appDialog = AlertDialogComponent.showMessage(context, context.getString(R.string.file_long_click_share), appAdapter, this);
    }

    /**
     * Presets listWhich to ACTION_COPY_LINK and starts GetAclTask directly. Its success then lands
     * in the copy-link branch of internalShareAction, which puts the link on the clipboard without
     * showing the dialog.
     */
    public void goCopyFunction(Bundle bundle) {
        this.fi = new FsInfo();
        listWhich = 0;
        if (bundle.getBoolean("isFolder")) {
            this.fi.entryType = FsInfo.EntryType.Folder;
        } else {
            this.fi.entryType = FsInfo.EntryType.File;
        }
        this.fi.id = bundle.getString("entryId");
        new GetAclTask(context, apicfg, this.fi.entryType == FsInfo.EntryType.Folder ? true : false, this.fi.isbackup.equals("1"), this.fi.id, this).execute(null, (Void[]) null);
    }

    @Override
    protected void directShare(AclVo aclVo, FsInfo fi) {
        super.directShare(aclVo, fi);

    }

    @Override
    public void contextMenuActionPerform(int whichFunc, String filePath, int fileView) {
        super.contextMenuActionPerform(whichFunc, filePath, fileView);
    }

    /**
     * Row order matters: the copy-link row must sit at position 0 and the share-code row at
     * position 1 to line up with the action constants. These two rows carry no ResolveInfo.
     */
    private ShareAppListAdapter getShareAppListAdapter() {
        List<ShareAppListModel> appList = new ArrayList<ShareAppListModel>();
        PackageManager pm = context.getPackageManager();

        ShareAppListModel copyLinkModel = new ShareAppListModel(null, R.drawable.icon_menu_copylink_operating, R.string.share_menu_copy_share_link);
        ShareAppListModel getShareCodeModel = new ShareAppListModel(null, R.drawable.icon_sharecode, R.string.get_share_code);

        appList.add(copyLinkModel);

        appList.add(getShareCodeModel);

        // then every app that takes a shared text (the link), as doPublicShareAction starts them
        Intent sendText = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo ri : pm.queryIntentActivities(sendText, 0)) {
            appList.add(new ShareAppListModel(ri, 0, 0));
        }

        return new ShareAppListAdapter(context, pm, appList);
    }

    /**
     * Stores the position before anything else, because both paths finish in taskSuccess, which
     * reads listWhich. dialog is null when taskSuccess calls this again. On a file preview screen
     * GetAclTask gets an extra true argument; elsewhere the same task runs without it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listWhich = which;
        // A link needs a public share: one is made first, as FsMenuComponent.copyShareLink does.
        if (!"1".equals(fi.ispublic)) {
            FsMenuComponent.openPublicShare(context, apicfg, fi, this);
            return;
        }
        if (context instanceof FilePreviewActivity) {
            new GetAclTask(context, apicfg, this.fi.entryType == FsInfo.EntryType.Folder ? true : false, this.fi.isbackup.equals("1"), this.fi.id, true, this).execute(null, (Void[]) null);
        } else {
            new GetAclTask(context, apicfg, this.fi.entryType == FsInfo.EntryType.Folder ? true : false, this.fi.isbackup.equals("1"), this.fi.id, this).execute(null, (Void[]) null);
        }
    }

    /**
     * Example chain for app row 3 on a non-public entry. onClick stores 3 and opens a public
     * share. The SetAclTask success marks the entry public and calls onClick(null, 3) again, which
     * now runs GetAclTask. Its success stores response and, since 3 is neither 0 nor 1, starts
     * GetInputShareCodeTask. That task's result string reaches doPublicShareAction with 3. tag is
     * compared with equals, so it must not be null.
     */
    @Override
    public void taskSuccess(Object tag, Object result) {
        if (tag.equals(GetAdvancedShareCodeTask.TAG) || tag.equals(GetAclTask.TAG)) {
            // Cast without a check, so both accepted tags must deliver a GetAclResponse.
            response = (GetAclResponse) result;
            if (listWhich == ACTION_COPY_LINK || listWhich == ACTION_SHARECODE) {
                internalShareAction(response, listWhich);
            } else
                new GetInputShareCodeTask(context, apicfg, response.getSharecode(), this).execute(null, (Void[]) null);
        } else if (tag.equals(GetInputShareCodeTask.TAG)) {
            doPublicShareAction((String) result, listWhich);
        } else if (tag.equals(SetAclTask.TAG)) {
            // Marked locally so the repeated onClick skips the public-share step and goes on to
            // GetAclTask.
            fi.ispublic = "1";
            onClick(null, listWhich);
        }

    }

    /**
     * Closes the dialog if one was shown and drops the pending choice.
     */
    @Override
    public void taskFail(Object tag) {
        if (appDialog != null)
            appDialog.dismiss();
        listWhich = -1;
    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {
        if (appDialog != null)
            appDialog.dismiss();
        listWhich = -1;
    }

    /**
     * response is needed by the copy-link and share-code cases. It may be null only for
     * ACTION_INTERNAL_SHARE_SETTING, which is how goShareFunction calls this.
     */
    public void internalShareAction(GetAdvancedSharecodeResponse response, int which) {
        switch (which) {
            case ACTION_COPY_LINK:
                // Host precedence: a non-blank navigat value in the global config "0" wins, then a
                // non-blank sharelink string resource used as a prefix, then the built-in default.
                // The share code is always the last part.
                String sharelink = "https://www.cloudshare.example/navigate/s/" + response.getSharecode();
                if (ASUSWebstorage.getApiCfg("0").navigat != null && ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0) {
                    sharelink = "https://" + ASUSWebstorage.getApiCfg("0").navigat + "/navigate/s/" + response.getSharecode();
                } else if (this.context.getString(R.string.sharelink).trim().length() > 0) {
                    sharelink = this.context.getString(R.string.sharelink) + response.getSharecode();
                }
                // Uses the android.text ClipboardManager, whose setText stores plain text only.
                ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(sharelink);
                Toast.makeText(context.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG).show();
                break;
            case ACTION_SHARECODE:
                // Requests the share code with setUsedDialog(true); no listener from this handler
                // is passed to this task.
                GetInputShareCodeTask gis = new GetInputShareCodeTask(context, apicfg, response.getSharecode());
                gis.setUsedDialog(true);
                gis.execute(null, (Void[]) null);
                break;
            case ACTION_INTERNAL_SHARE_SETTING:

                // Passes the entry's id, type, backup, privacy, project-space, infection, parent,
                // name, owner and size to the settings screen under fixed bundle keys.
                Intent intent = new Intent(context, ShareSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("entryId", this.fi.id);
                if (this.fi.entryType == FsInfo.EntryType.Folder) {
                    bundle.putBoolean("isFolder", true);
                } else {
                    bundle.putBoolean("isFolder", false);
                }
                if (this.fi.isbackup.equals("1")) {
                    bundle.putBoolean("isBackup", true);
                } else {
                    bundle.putBoolean("isBackup", false);
                }

                if (this.fi.isprivacyrisk) {
                    bundle.putBoolean("isprivacyrisk", true);
                } else {
                    bundle.putBoolean("isprivacyrisk", false);
                }
                if (this.fi.isprivacysuspect) {
                    bundle.putBoolean("isprivacysuspect", true);
                } else {
                    bundle.putBoolean("isprivacysuspect", false);
                }
                bundle.putBoolean("isProjectSpaceFolder", fi.isProjectSpaceFolder);
                bundle.putBoolean("isinfected", fi.isinfected);
                bundle.putString("ParentId", this.fi.parent);
                bundle.putString("displayName", this.fi.display);
                bundle.putString("owner_id", this.fi.owner);
                bundle.putLong("fiSize", this.fi.fsize);

                // If a ShareSettingActivity is already in the task, CLEAR_TOP closes the
                // activities above it rather than stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtras(bundle);
                context.startActivity(intent);


                break;
            default:
                // Any other code only closes the dialog.
                appDialog.dismiss();
                break;
        }
    }

    /**
     * Builds the share text from the stored response (the link, its expiry and, optionally, the
     * input share code) and sends it to the app at position which. Rows without a ResolveInfo,
     * positions 0 and 1, launch nothing.
     */
    private void doPublicShareAction(String inputShareCode, int which) {
        ASUSWebstorage.nowActName = null;
        String shareCode = response.getSharecode();
        String sharelink = "https://www.cloudshare.example/navigate/s/" + shareCode;

        // Same host precedence as the copy-link case in internalShareAction.
        if (ASUSWebstorage.getApiCfg("0").navigat != null && ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0) {
            sharelink = "https://" + ASUSWebstorage.getApiCfg("0").navigat + "/navigate/s/" + shareCode;
        } else if (context.getString(R.string.sharelink).trim().length() > 0) {
            sharelink = context.getString(R.string.sharelink) + shareCode;
        }
        // The extra line with inputShareCode is added only when the ibonmsg boolean resource is
        // true and the response has a share code; otherwise it is empty.
        String sevenEleven = context.getResources().getBoolean(R.bool.ibonmsg) && shareCode != null ? "\n" + String.format(context.getString(R.string.file_share_seven_eleven_share_code), inputShareCode) + "\n\n" : "";

        String expiredStr = response.getExpiredtime();

        // A null expiry time is shown with the never-expires string.
        if (expiredStr == null) {
            expiredStr = context.getString(R.string.share_expiration_date_never);
        }

        String sharebody = String.format(context.getString(R.string.share_mailbody_link), sharelink) +
                " " + "\n" +
                String.format(context.getString(R.string.share_mailbody_link_expired_date), expiredStr) + "\n" +
                sevenEleven;

        ResolveInfo ri = ((ShareAppListModel) appAdapter.getItem(which)).resolveInfo;
        if (ri != null) {
            ActivityInfo activityInfo = ri.activityInfo;
            // An explicit component targets the chosen app directly, so no chooser is shown.
            ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            // The link is set as the intent data and also appears inside EXTRA_TEXT. The subject
            // is the user id followed by the mail title string.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse(sharelink));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, apicfg.userid + context.getString(R.string.navigate_share_mailtitle));
            shareIntent.setType("text/plain");
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setComponent(name);
            context.startActivity(shareIntent);
        }


    }
}
