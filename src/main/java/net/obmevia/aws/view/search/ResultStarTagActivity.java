/*
 * Shows the user's starred items from the locally stored offline list and lets the user browse
 * into starred folders. The idQueue field is a stack of page ids: onResume calls initList, which
 * seeds the root entry, and showListItems rebuilds the shared BrowseAdapter from the top entry
 * each time. Clicks open files or push a folder id. Back presses pop the stack and finish the
 * activity when the root is popped. Long clicks open context menus whose choices come back through
 * contextMenuActionPerform with the row position. That method starts tasks, dialogs or
 * FolderActivity against the same adapter and apicfg.
 */
package net.obmevia.aws.view.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.offlineaction.OfflineSettingDialog;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.ShareFunctionHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.OfflineFileListHelper;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.vo.AclVo;

/**
 * The activity registers itself as the list's click and long-click listener and as the context
 * menu listener, so every user action arrives as a row position into ba.list.
 */
public class ResultStarTagActivity extends AWSBaseSherlockActivity implements
        AWSConst, AWSBaseContextMenuListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private final String TAG = "ResultStarTagActivity";
    /**
     * Sentinel id for the root level of idQueue; its page lists star-marked offline items instead
     * of the children of a folder.
     */
    private final String FIRST_PAGE = "first_page";
    /**
     * Navigation stack of page ids: the last entry is the page showListItems displays, and a size
     * above one means the user is inside a folder.
     */
    private ArrayList<String> idQueue;
    private ListView listView;
    private InputFileNameDialog inputFileNameDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True between onPause and onResume; finish() checks it so a finish request while paused is
     * not held back by a non-empty stack.
     */
    private boolean isSuperFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.s_browse);

        getSupportActionBar().setTitle(Res.string.home_starred);

        // Starts empty; the root entry is added by initList on the first onResume, after onCreate.
        idQueue = new ArrayList<String>();

        setEmptyViewResource(Res.id.s_browse_empty_txt);
        ((TextView) getEmptyMsgView())
                .setText(Res.string.feature_description_04);

        if (apicfg.enableCreatePublicShare == 0) {
            if (findViewById(Res.id.allSharesBt) != null) {
                findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
            }
        }

        // Reloads the config for account "0"; when there is no user id, the id is blank, or there
        // is no token, the user is sent to the splash screen.
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null
                || apicfg.userid.trim().length() == 0 || apicfg.getToken() == null) {
            ASUSWebstorage.goSplash(this);
        }

        isSuperFinish = false;
        inputFileNameDialog = new InputFileNameDialog();

        // The refresh listener is wired to refreshData, but the layout is disabled just below, so
        // the pull gesture is not offered on this screen.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(Res.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData(null);
                    }
                });
        mSwipeRefreshLayout.setEnabled(false);
    }
    

    public void refreshData(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the paused flag so finish() again respects the navigation stack while the
        // activity is visible.
        isSuperFinish = false;

        // The adapter is rebuilt on every resume, so changes to the offline database made
        // elsewhere show up when the user comes back.
        initList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isSuperFinish = true;
    }

    /**
     * Binds the list listeners and ensures FIRST_PAGE is in the stack exactly once, then draws the
     * current page; later resumes keep whatever folder depth the user had reached.
     */
    private void initList() {
        listView = (ListView) findViewById(Res.id.s_browse_list);
        listView.setBackgroundColor(Color.WHITE);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        boolean isAdd = true;
        // Linear search for the sentinel; because it is pushed only here and only when absent, the
        // stack never holds two root entries.
        for (int i = 0; i < idQueue.size(); i++) {
            if (idQueue.get(i).equals(FIRST_PAGE)) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            idQueue.add(FIRST_PAGE);
        }

        showListItems();
    }

    /**
     * Builds the folder menu from two parallel resources, labels and icons, which must stay the
     * same length and order; the chosen icon id is what contextMenuActionPerform switches on.
     */
    protected void showFolderContextMenu(int position) {
        String[] itemArray = getResources().getStringArray(
                Res.array.folder_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.folder_marked_long_click_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 3);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
    }

    /**
     * Same menu flow for the folder that matches the account's quick upload folder id, so it can
     * offer different entries, such as the default-folder action.
     */
    protected void showDefaultUploadFolderContextMenu(int position) {
        String[] itemArray = getResources().getStringArray(
                Res.array.default_uploadfolder_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.default_uploadfolder_marked_long_click_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 3);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
    }

    protected void showFileContextMenu(int position) {
        String[] itemArray = getResources().getStringArray(
                Res.array.file_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.file_marked_long_click_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 2);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
    }

    /**
     * Menu used for files whose size is 524288000 bytes or more, as chosen in onItemLongClick.
     */
    protected void showOverCacheFileContextMenu(int position) {
        if (ASUSWebstorage.DEBUG) {
            Log.d(TAG, "Now Position -->" + position);
        }
        String[] itemArray = getResources().getStringArray(
                Res.array.overcachefile_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.overcachefile_marked_long_click_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 3);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
    }

    /**
     * Menu for files the server marks as infected (isinfected equal to "1").
     */
    protected void showInfectedFileContextMenu(int position) {
        String[] itemArray = getResources().getStringArray(
                Res.array.navigate_infected_file_dialog_items);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.navigate_infected_file_dialog_items_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 3);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
    }

    @Override
    protected void setMenuResource() {
        // This activity supplies no menu resource of its own; onItemClick resets the same -1 value
        // before invalidating the options menu.
        menuResource = -1;
    }

    @Override
    protected void actionMenuItem(int itemId) {
        // In selection mode, any menu item leaves selection through backFunction; otherwise the
        // base class handles the item first, and the offline setting item also opens its dialog
        // here.
        if (ba == null || !((BrowseAdapter) ba).isSelectmode()) {
            super.actionMenuItem(itemId);

            if (itemId == Res.id.menu_offline_setting) {
                OfflineSettingDialog dialog = new OfflineSettingDialog(this);
                dialog.showDialog();
            }
        } else {
            backFunction(null);
        }
    }

    @Override
    public void contextMenuActionPerform(int resid, String actionName,
            int position) {
        // The row is read from the adapter by position, so the adapter must not have been rebuilt
        // between showing the menu and this callback.
        FsInfo fi = (FsInfo) ba.list.get(position);

        // Dispatches on the icon resource of the chosen menu entry; the two sharing entries carry
        // no distinct icon check and are matched by their label in the final else.
        if (resid == Res.drawable.icon_menu_download) {
            if (fi.entryType == FsInfo.EntryType.File) {
                fileDownloadProcess(this, fi);
            } else if (fi.entryType == FsInfo.EntryType.Folder) {
                folderDownloadProcess(this, apicfg, (BrowseAdapter) ba,
                        position);
            }
        } else if (resid == Res.drawable.icon_menu_star
                || resid == Res.drawable.icon_star_off) {
            // Both the star and star-off icons go through MarkTask, which gets the adapter and
            // position to act on that row.
            MarkTask markTask = new MarkTask(this, apicfg, ba, position);
            markTask.execute((Void) null);
        } else if (resid == Res.drawable.icon_menu_sharelink) {
            ShareFunctionHandler sfh = new ShareEarlyTypeFunctionHandler(this,
                    apicfg, ba);
            sfh.goShareFunction(position);
        } else if (resid == Res.drawable.icon_menu_default) {
            SetDefaultUploadFolderTask setDefaultUploadFolderTask = new SetDefaultUploadFolderTask(
                    this, apicfg, (BrowseAdapter) ba, position);
            setDefaultUploadFolderTask.execute((Void) null);
        } else if (resid == Res.drawable.icon_menu_edit) {
            if (fi.entryType == FsInfo.EntryType.File) {
                inputFileNameDialog.showCloudFileRenameDialog(this, apicfg,
                        (BrowseAdapter) ba, position, null);
            } else if (fi.entryType == FsInfo.EntryType.Folder) {
                inputFileNameDialog.showCloudFolderRenameDialog(this, apicfg,
                        (BrowseAdapter) ba, position);
            }
        } else if (resid == Res.drawable.icon_menu_del) {
            if (fi.entryType == FsInfo.EntryType.Folder) {
                showFolderRemoveDialog(this, apicfg, (BrowseAdapter) ba,
                        position);
            } else {
                showRemoveDialog(this, apicfg, (BrowseAdapter) ba, position);
            }
        } else if (resid == Res.drawable.icon_menu_view) {
            // Viewing prefers the local offline copy; when localFilePath no longer exists,
            // DownloadAndOpenTask fetches and opens it in offline mode, using the id and upload
            // time parsed from strings.
            File offlineFile = new File(fi.localFilePath);
            if (offlineFile.exists()) {
                goOfflineExistView(offlineFile, fi);
            } else {
                DownloadAndOpenTask openTask = new DownloadAndOpenTask(this, 0,
                        apicfg, Long.valueOf(fi.id), fi.display, fi.fsize,
                        Long.valueOf(fi.fileUploadTime));
                openTask.setOffline(true);
                openTask.execute((Void) null);
            }
        } else {
            // Public share: builds an AclVo with the folder flag and id, no collaborators and the
            // value -999L in the last slot, then shares directly.
            if (actionName.equals(getString(Res.string.title_sharing_type_public))) {
                AclVo avo = new AclVo(
                        fi.entryType == FsInfo.EntryType.Folder, fi.id, false,
                        false, false, null, null, false, null, -999L);
                directShare(apicfg, avo, fi);
            } else if (actionName
                    .equals(getString(Res.string.title_sharing_type_public_collaboration))) {
                // Collaboration share: the current user is added as the only Acl entry with the
                // default privilege, the collaboration flag is true, and the last slot is
                // 524288000L.
                ArrayList<Acl> allUser = new ArrayList<Acl>();
                allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
                AclVo avo = new AclVo(
                        fi.entryType == FsInfo.EntryType.Folder, fi.id, false,
                        false, false, null, null, true, allUser,
                        524288000L);
                directShare(apicfg, avo, fi);
            }
        }
    }

    /**
     * Renders the top of the stack. Home acts as back only below the root. The root reads the
     * star-mark list, and any other id reads the offline children of that folder id. Each
     * OfflineItem is converted to FsInfo for a new adapter in offline mode.
     */
    private void showListItems() {
        if (!idQueue.isEmpty()) {
            if (idQueue.size() > 1) {
                super.setHomeIsBack(true);
            } else {
                super.setHomeIsBack(false);
            }

            String id = idQueue.get(idQueue.size() - 1);

            ArrayList<OfflineItem> offlineItems;
            // Example: a stack of [first_page, "123"] has size 2, so home-as-back is on, and the
            // children of folder 123 are shown.
            if (id.equals(FIRST_PAGE)) {
                offlineItems = OfflineFileListHelper.getAlignStarMarkOfflineList(
                        this, apicfg.userid, apicfg.deviceId);
            } else {
                offlineItems = OfflineFileListHelper.getAlignParentOfflineList(
                        this, id, apicfg.userid, apicfg.deviceId);
            }

            ArrayList<FsInfo> fsInfos = new ArrayList<FsInfo>();
            // A null result yields an empty adapter, which makes setListAdapter show the empty
            // message view set up in onCreate.
            if (offlineItems != null) {
                for (int i = 0; i < offlineItems.size(); i++) {
                    OfflineItem oi = offlineItems.get(i);
                    FsInfo fi = oi.changeToFsInfo();
                    fsInfos.add(fi);
                }
            }

            ba = new BrowseAdapter(this, Res.layout.s_browse_item, fsInfos,
                    apicfg, false, null, false);
            ((BrowseAdapter) ba).setOfflineUse(true);
            setListAdapter(listView, ba, getEmptyMsgView());
        }
    }

    /**
     * Callers must call showListItems afterwards; pushing alone does not redraw the list.
     */
    private void idQueuePush(String id) {
        idQueue.add(id);
    }

    /**
     * Removing the root entry leaves the stack empty, which lets the finish() override pass
     * through to super.finish(). Callers must ensure the stack is not empty, as backFunction does.
     */
    private void idQueuePop() {
        String pageId = idQueue.remove(idQueue.size() - 1);
        if (pageId.equals(FIRST_PAGE)) {
            finish();
        }
    }

    /**
     * Confirms a delete. Saved searches show the name from Search parsed out of the display
     * string, and other entries show the display string as-is. Cancel does nothing, and OK starts
     * FileRemoveTask on the same adapter row.
     */
    private void showRemoveDialog(final Context ctx,
            final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(Res.string.long_click_delete);
        if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
            builder.setMessage(String.format(
                    ctx.getString(Res.string.dialog_delete_confirm),
                    ba.list.get(position).display));
        } else {
            builder.setMessage(String.format(
                    ctx.getString(Res.string.dialog_delete_confirm),
                    (new Search(ba.list.get(position).display)).getName()));
        }
        builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileRemoveTask frt = new FileRemoveTask(ctx, apicfg, ba,
                                position);
                        frt.execute((Void) null);
                    }
                });
        builder.create().show();
    }

    /**
     * Folder variant of the delete confirmation; FolderRemoveTask also receives the folder id
     * taken from the adapter item at that position.
     */
    private void showFolderRemoveDialog(final Context ctx,
            final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(Res.string.long_click_delete);
        builder.setMessage(String.format(
                ctx.getString(Res.string.dialog_delete_confirm),
                ba.list.get(position).display));
        builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FolderRemoveTask frt = new FolderRemoveTask(ctx,
                                apicfg, ba.getItem(position).id, ba, position);
                        frt.execute((Void) null);
                    }
                });
        builder.create().show();
    }

    /**
     * Looks for a cached copy under the open-cache root, named id.stamp.ext. Ext is the text after
     * the last dot, lowercased, or empty when there is no dot or the dot is first. Example:
     * "Report.PDF" with id 42 and lastwritetime "1500" gives "42.1500000.pdf".
     */
    private void fileDownloadProcess(Context ctx, FsInfo fi) {
        String fileName = fi.display;
        String ext = "";
        int extPos = fileName.lastIndexOf(".");
        if (extPos > 0) {
            ext = fileName.substring(extPos + 1).toLowerCase();
        }

        // The server write time is in seconds and is scaled to milliseconds to match
        // File.lastModified; if it is missing or unparsable, the stamp stays 0.
        long fileServerStamp = 0;
        try {
            fileServerStamp = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
        } catch (Exception e) {
        }
        File cacheOpenFile = new File(ExternalStorageHandler.getOpenCacheRoot(),
                fi.id + "." + fileServerStamp + "." + ext);
        // The cache counts as valid only when both the byte length equals fsize and the modified
        // time equals the stamp; a missing file has length 0, so it matches only a zero-size
        // entry.
        if ((cacheOpenFile.length() == fi.fsize)
                && (cacheOpenFile.lastModified() == fileServerStamp)) { // offline
                                                                        // exist
            downloadOfflineFile(ctx, fi, cacheOpenFile.getAbsolutePath());
        } else { // go download
            // Without a connection no download is started and only a toast is shown.
            if (ASUSWebstorage.haveInternet()) {
                Intent intent = new Intent();
                intent.putExtra("fi.display", fi.display);
                intent.putExtra("fi.id", Long.valueOf(fi.id));
                intent.putExtra("fi.si", fi.fsize);
                intent.putExtra("fi.fileUploadTime",
                        Long.valueOf(fi.fileUploadTime)); // for download
                                                          // compare time
                intent.setClass(ctx, FolderActivity.class);
                startActivity(intent);
            } else {
                AWSToast.makeText(ctx.getApplicationContext(),
                        Res.string.dialog_na_server_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Hands the folder's name and id to FolderActivity with an entryType extra of 1, provided the
     * device is online; otherwise a toast is shown.
     */
    private void folderDownloadProcess(Context ctx, ApiConfig apicfg,
            BrowseAdapter ba, int position) {
        if (ASUSWebstorage.haveInternet()) {
            Intent intent = new Intent();
            FsInfo fi = (FsInfo) ba.list.get(position);
            intent.putExtra("fi.display", fi.display);
            intent.putExtra("fi.id", Long.valueOf(fi.id));
            intent.putExtra("fi.entryType", 1);
            intent.setClass(ctx, FolderActivity.class);
            startActivity(intent);
        } else {
            AWSToast.makeText(ctx.getApplicationContext(),
                    Res.string.dialog_na_server_fail, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Passes the absolute path of the valid cached copy as the offlineFile extra, instead of the
     * upload time that the online path sends.
     */
    private void downloadOfflineFile(Context ctx, FsInfo fi,
            String offlineFileAbsolutePath) {
        Intent intent = new Intent();
        intent.putExtra("fi.display", fi.display);
        intent.putExtra("fi.id", Long.valueOf(fi.id));
        intent.putExtra("fi.si", fi.fsize);
        intent.putExtra("offlineFile", offlineFileAbsolutePath);
        intent.setClass(ctx, FolderActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops one level through backFunction, and the event is then still passed on to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFunction(null);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view,
            int position, long id) {
        // The tap can be ignored when no adapter or list exists yet; returning false leaves the
        // event unconsumed.
        if (ba != null && ba.list != null) {
            FsInfo fi = (FsInfo) ba.list.get(position);
            if (fi.entryType == FsInfo.EntryType.Folder) {
                // A folder gets the default-upload menu when its string id, parsed as a long,
                // equals the account's quickUploadFolder setting.
                if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long
                        .parseLong(fi.id)) {
                    showDefaultUploadFolderContextMenu(position);
                } else {
                    showFolderContextMenu(position);
                }
                return true;
            } else if (fi.entryType == FsInfo.EntryType.File) {
                if ((fi.entryType) == FsInfo.EntryType.NUll) {
                    return false;
                }

                if (fi.isinfected != null && fi.isinfected.equals("1")) {
                    showInfectedFileContextMenu(position);
                } else {
                    // A file that has a download queue entry not in the Success state opens the
                    // download queue screen instead of a menu; a file with no entry, or a finished
                    // entry, gets the file menu chosen by size.
                    DownloadItem checkDI = DownloadQueueHelper
                            .getDownloadQueueItemByFileId(this, apicfg.userid,
                                    apicfg.deviceId, Long.valueOf(fi.id));
                    if (checkDI == null
                            || checkDI.status == DownloadModel.DownloadStatus.Success.getInt()) {
                        if (fi.fsize >= 524288000L) {
                            showOverCacheFileContextMenu(position);
                        } else {
                            showFileContextMenu(position);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, DownloadQueueActivity.class);
                        this.startActivity(intent);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Files open from the local copy when it exists. Otherwise the current list, the index and
     * play area 0 are stored on the application object so the preview can move between items, and
     * the preview task runs offline. Folders push their id and redraw.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long id) {
        if (ba != null && ba.list != null) {
            FsInfo fi = (FsInfo) ba.list.get(position);
            if (fi.entryType == FsInfo.EntryType.File) {
                File offlineFile = new File(fi.localFilePath);
                if (offlineFile.exists()) {
                    goOfflineExistView(offlineFile, fi);
                } else {
                    ((ASUSWebstorage) getApplicationContext()).offlinePlayList = ba.list;
                    ((ASUSWebstorage) getApplicationContext()).playIdx = position;
                    ((ASUSWebstorage) getApplicationContext()).playArea = 0;
                    GoFilePreviewTask goFilePreviewTask = new GoFilePreviewTask(
                            this, apicfg, fi, null);
                    goFilePreviewTask.setOffline(true);
                    goFilePreviewTask.execute((Void) null);
                }
            } else if (fi.entryType == FsInfo.EntryType.Folder) {
                idQueuePush(fi.id);
                showListItems();
            }
            // Resets the menu resource and rebuilds the options menu after each click, so it
            // reflects the new page or selection.
            menuResource = -1;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Actually finishes only when the stack is empty or the activity is paused; while visible with
     * pages on the stack, calls to finish() are ignored.
     */
    @Override
    public void finish() {
        if (idQueue.size() < 1 || isSuperFinish) {
            super.finish();
        }
    }

    @Override
    protected void setOrgMenuResource() {
        orgMenuRes = -1;
    }

    @Override
    public void backFunction(View v) {
        // Pops one page and redraws. Popping the root finishes the activity, and showListItems
        // then does nothing on the empty stack. Returning to the root, size 1, rebuilds the
        // options menu.
        if (idQueue.size() >= 1) {
            Log.e(TAG, "" + idQueue.size());
            idQueuePop();
            showListItems();
            if (idQueue.size() == 1) {
                supportInvalidateOptionsMenu();
            }
        } else {
            Log.e(TAG, "" + idQueue.size());
            finish();
        }
    }

    /**
     * Opens the local file with the item's display name trimmed of surrounding spaces.
     */
    private void goOfflineExistView(File offlineFile, FsInfo fi) {
        ASUSWebstorage.openFile(this, offlineFile, fi.display.trim());
    }
}
