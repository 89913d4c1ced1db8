/*
 * Shows the contents of a share reached from a share collection key, a short share code or a long
 * share code passed in the launching intent. On the first resume, setLayout works out the area and
 * entry id: it decodes short codes on the device and asks the server about long codes.
 * compareIfPwd then checks whether the share has a password. comparePwd prompts for one and sends
 * the trimmed input through MD5.encode, and both paths end in startBrowse. startBrowse builds a
 * BrowseToObject request, wires the list and action icons, and calls refreshData, whose
 * BrowseToTask reports to successBrowseDisplay or failBrowseDisplay. browseRequest, browseResult
 * and browseToTask are shared state that list clicks, paging and rotation handling all read and
 * replace.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

import android.app.Activity;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.sharecode.NewURLtransfer;
import com.brireria.sharecode.ShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.CheckSharedPasswordTask;
import com.zallenor.asuswebstorage.ansytask.CompareSharePwdTask;
import com.zallenor.asuswebstorage.ansytask.GetInfoByShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.capture.FileActivity;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.londatiga.android.ActionItem;
import com.londatiga.android.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.utility.MD5;

/**
 * Relies on the inherited apicfg, ba, setListAdapter, getEmptyMsgView, backFunction and menu
 * hooks, none of which are declared here.
 */
public class AdvanceSharedBrowseActivity extends AWSBaseSherlockActivity {
    private static final String TAG = AdvanceSharedBrowseActivity.class.getSimpleName();
    private ListView listView;
    private BrowseVo browseResult;
    /**
     * Guards the load-more handler so only one next-page request starts at a time; each of the
     * task's success, failure and auth-failure callbacks clears it.
     */
    private boolean isBrowsingMore = false;
    private FolderBrowseHandler fbHandler = null;
    private BrowseToObject browseRequest;
    private ApiConfig areaApiCfg = null;
    /**
     * Written only by refreshData's progress callback: true while the placeholder list is up for a
     * first-page load, false for other progress values.
     */
    private boolean lBusy = false;
    private FsInfo.EntryType browseEntryType = FsInfo.EntryType.Folder;
    /**
     * Area code of the share, taken from the collection key, the decoded short code or the
     * long-code lookup; compareIfPwd ends the activity unless it is above zero.
     */
    private int area = 0;
    /**
     * True only when the long-code lookup reports a group-aware share; it is handed to every
     * BrowseToTask and keeps the upload button visible.
     */
    private boolean isgroupware = false;
    /**
     * Stays at -999 until a share entry is resolved, then mirrors entryId.
     */
    private long rootBrowseId = -999L;
    // 分享相关
    long entryId = -999L;
    FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
    String entryDisplay = null;
    /**
     * Static and set to this activity in onCreate; dialogs, tasks and the two finish casts all use
     * it as their context.
     */
    static Context ctx = null;
    CheckSharedPasswordTask chkPwdTask;
    private BrowseToTask browseToTask;
    CompareSharePwdTask comparePwdTask;
    private InputFileNameDialog inputFileNameDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private QuickAction mQuickAction = null;
    /**
     * The button views are looked up again in setLayout and initActionIcon, because the
     * setContentView call on rotation replaces them.
     */
    private ImageView searchBt, newBt, getShareBt, uploadBt, multiSelectBt, refreshBt;
    /**
     * Quick-action entries use the button view ids as their action ids, so the menu listener can
     * route a choice the same way the buttons do.
     */
    ActionItem searchItem = null,
            getShareItem = null,
            createFolderItem = null,
            newItem = null,
            uploadItem = null,
            multiSelectItem = null;
    private String browseName;
    /**
     * Share code handed to CheckSharedPasswordTask; it holds the collection's code, the short code
     * or the long code exactly as given.
     */
    private String shareCode65;
    /**
     * Makes setLayout run on the first onResume only.
     */
    private boolean layoutSet = false;

    /**
     * Only inflates the browse page and starts the refresh spinner; resolving the share waits for
     * the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_main_browse_page);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume resolves the share and starts the password check; later resumes, such
        // as returning from a preview, skip this so the user is not prompted again and the list is
        // not reloaded.
        if (!layoutSet) {
            layoutSet = true;
            setLayout();
        } else {
            // A later resume only reads the config again and checks the sign-in.
            apicfg = ASUSWebstorage.getApiCfg("0");
            // A config that needs to be fetched again sends the user to the splash page.
            if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg))
                GoPageUtil.goSplashPage(ctx);
        }
        super.switchMenuSpaceDisplay();
    }

    /**
     * Shows a masked password field in a dialog. Confirm runs CompareSharePwdTask. Status 1 starts
     * browsing; any other status shows an error whose button calls comparePwd again, so the prompt
     * repeats until the password matches or the user cancels. Cancel finishes the activity.
     */
    private void comparePwd() {
        final EditText editName = new EditText(ctx);
        editName.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editName.setHint(R.string.popup_window_verification);
        editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(this);
        materialDialogComponent.showView(editName,
                ctx.getString(R.string.popup_window_verification_title),
                ctx.getString(R.string.Btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is trimmed before hashing, so "abc " and "abc" compare the
                        // same; the dialog stays open until the task reports back in
                        // compareSattus.
                        comparePwdTask = new CompareSharePwdTask(ctx, apicfg, entryId, entryType, area, MD5.encode(editName.getText().toString().trim())) {
                            @Override
                            protected void compareSattus(int status) {
                                materialDialogComponent.dismiss();
                                super.compareSattus(status);
                                if (status == 1) {
                                    startBrowse();
                                } else {
                                    AlertDialogComponent.showMessage(ctx,
                                            ctx.getString(R.string.popup_window_verification_title),
                                            ctx.getString(R.string.verification_code_error),
                                            ctx.getString(R.string.Btn_confirm),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    comparePwd();
                                                }
                                            });
                                }
                            }
                        };
                        comparePwdTask.execute((Void) null);
                    }
                },
                ctx.getString(R.string.common_login_cancel_butt),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the password leaves nothing to show, so the whole activity
                        // closes.
                        materialDialogComponent.dismiss();
                        ((Activity) ctx).finish();
                    }
                });
        materialDialogComponent.show();
    }

    /**
     * Shared end point of the protected and unprotected paths. It builds a ShareDataBrowse request
     * for the share root, with search-style paging at offset 0, the configured page size and the
     * account's sort settings. initList and initActionIcon run before refreshData so the click
     * handlers and buttons match the new request.
     */
    private void startBrowse() {
        Log.e(TAG, area + "," + BrowseToObject.BrowseType.ShareDataBrowse + "," + entryId + "," + entryDisplay + "," + false + "," + true + "," + entryType);
        browseRequest = new BrowseToObject
                (area, BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(entryId), entryDisplay, false, true, entryType);
        browseRequest.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
        browseRequest.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSortByDesc));
        // A short share code marks the request as one that should save the share;
        // successBrowseDisplay later reads the outcome once and shows the matching toast.
        if (getIntent().getStringExtra("inputShareCode") != null)
            browseRequest.setNeedToSaveShareCode(getIntent().getStringExtra("inputShareCode"));
        initList();
        initActionIcon();
        refreshData(null);
    }

    /**
     * Rotation is handled here: the page is inflated again and filled from the cached browseResult
     * without a network call. If nothing has been browsed yet, or there is no config, only the
     * menu space is updated and the list is not rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (browseResult != null) {
                if (apicfg != null) {
                    setContentView(R.layout.activity_main_browse_page);
                    listView = (ListView) findViewById(R.id.s_browse_list);
                    // A new adapter over the cached entries is bound to the freshly inflated list
                    // view.
                    ba = new BrowseAdapter(ctx, R.layout.item_main_browse, browseResult.getFsInfos(),
                            apicfg, false, null, false);
                    setListAdapter(listView, ba, getEmptyMsgView());
                    // Re-running successBrowseDisplay sets the title and the load-more handler
                    // again; for a first-page result it replaces the adapter just built with one
                    // using the area config.
                    successBrowseDisplay(browseResult);
                    initList();
                    initActionIcon();
                }
            }
            super.switchMenuSpaceDisplay();
        }
    }

    /**
     * Rebuilds the quick-action menu from scratch on each call and syncs the button visibilities
     * with the current browseResult and browseRequest. Any open popup is dismissed first, so the
     * old menu does not stay on screen after rotation or a new browse.
     */
    private void initActionIcon() {
        if (mQuickAction != null)
            mQuickAction.dismiss();
        mQuickAction = new QuickAction(this);
        searchBt = (ImageView) findViewById(R.id.searchBt);
        newBt = (ImageView) findViewById(R.id.newBt);
        getShareBt = (ImageView) findViewById(R.id.getShareBt);
        uploadBt = (ImageView) findViewById(R.id.uploadBt);
        multiSelectBt = (ImageView) findViewById(R.id.multiSelectBt);
        mQuickAction.addActionItem(searchItem);
        try {
            // The share button appears only for a folder id that parses to a positive number and
            // is not MySyncFolderId; a non-numeric id such as a system root id makes Long.valueOf
            // throw, and the catch hides the button.
            if (browseResult != null && Long.valueOf(browseResult.getBrowseFolderId()) > 0 && !browseResult.getBrowseFolderId().equals(apicfg.MySyncFolderId)) {
                mQuickAction.addActionItem(getShareItem);
                getShareBt.setVisibility(View.VISIBLE);
            } else {
                getShareBt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            getShareBt.setVisibility(View.GONE);
        }
        searchBt.setVisibility(View.VISIBLE);
        // Since && binds tighter than ||, the create and upload controls hide when there is no
        // request, or when it is backup or read-only and not group-aware; a read-only request with
        // isgroupware true still shows them.
        if (browseRequest == null || (browseRequest.isBackup() || browseRequest.isReadOnly()) && !isgroupware) {
            newBt.setVisibility(View.GONE);
            uploadBt.setVisibility(View.GONE);
            if (findViewById(R.id.quickactionBt) != null)
                findViewById(R.id.quickactionBt).setVisibility(View.GONE);
            if (findViewById(R.id.multiSelectBt) != null)
                findViewById(R.id.multiSelectBt).setVisibility(View.GONE);
        } else {
            newBt.setVisibility(View.VISIBLE);
            uploadBt.setVisibility(View.VISIBLE);
            multiSelectBt.setVisibility(View.VISIBLE);
            mQuickAction.addActionItem(newItem);
            mQuickAction.addActionItem(uploadItem);
            mQuickAction.addActionItem(multiSelectItem);
            if ((ImageView) findViewById(R.id.quickactionBt) != null) {
                findViewById(R.id.quickactionBt).setVisibility(View.VISIBLE);
                // Search moves into the quick action menu unless on a large landscape screen
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
                    searchBt.setVisibility(View.GONE);
            }
            if (findViewById(R.id.multiSelectBt) != null)
                findViewById(R.id.multiSelectBt).setVisibility(View.VISIBLE);
        }
        // Items are matched by the button ids they were built with, so menu choices call the same
        // handlers as the search, new and upload buttons.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                if (actionId == R.id.searchBt) {
                    searchData(null);
                } else if (actionId == R.id.newBt) {
                    createNewFunction(null);
                } else if (actionId == R.id.uploadBt) {
                    uploadFunction(null);
                }
            }
        });
        // Runs after the menu is filled so that initCreateFolderBt can append its item to this
        // menu.
        initCreateFolderBt();
        initActionBar();
    }

    /**
     * Shows create-folder only for a result of plain Browse type that is neither backup nor
     * read-only; a ShareDataBrowse result, a missing result or a failed browse keeps it hidden.
     */
    private void initCreateFolderBt() {
        ImageButton cfb = (ImageButton) findViewById(R.id.CreateFolderBt);
        if (cfb != null) {
            if (browseResult == null || browseResult.isBackup() || browseResult.isReadOnly() || browseResult.getBrowseType() != BrowseToObject.BrowseType.Browse) {
                cfb.setVisibility(View.GONE);
            } else {
                cfb.setVisibility(View.VISIBLE);
                if (mQuickAction != null)
                    mQuickAction.addActionItem(createFolderItem);
            }
        }
    }

    /**
     * Puts the toolbar back in its normal state: the regular function group is visible and the
     * check-all control is hidden.
     */
    private void initActionBar() {
        if (findViewById(R.id.nonMultiSelectFunction) != null)
            findViewById(R.id.nonMultiSelectFunction)
                    .setVisibility(View.VISIBLE);
        if (findViewById(R.id.btn_check_all) != null)
            findViewById(R.id.btn_check_all).setVisibility(View.GONE);
    }

    /**
     * Opens FolderActivity with the path of a cached copy, so the file opens from local storage;
     * unlike the online path, no area extra is sent.
     */
    private void downloadOfflineFile(Context context, FsInfo fi, String offlineFile) {
        Intent it = new Intent();
        it.putExtra("fi.display", fi.display);
        it.putExtra("fi.id", Long.valueOf(fi.id));
        it.putExtra("fi.si", fi.fsize);
        it.putExtra("offlineFile", offlineFile);
        it.setClass(context, FolderActivity.class);
        startActivity(it);
    }

    /**
     * Back goes to backFunction, and returning false here skips the default super handling for
     * this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on back is consumed here and does nothing else.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                break;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Wires taps and long presses on list rows. Tapping a folder replaces browseRequest with page
     * 1 of that folder and reloads in place, with no back stack kept in this class. Placeholder
     * rows are ignored. Any other entry is previewed after the list, index and area are stored on
     * the application object so the player can step through neighbouring media.
     */
    private void initList() {
        listView = (ListView) findViewById(R.id.s_browse_list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int playIdx, long id) {
                // Taps that arrive before an adapter and list exist are ignored.
                if (ba == null || ba.list == null)
                    return;
                FsInfo fi = ba.list.get(playIdx);
                if (fi.entryType == FsInfo.EntryType.Folder) {
                    AccSetting ua = ASUSWebstorage.getAccSetting(apicfg.userid);
                    browseRequest = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(fi.id), fi.display, false, true, fi.entryType);
                    browseRequest.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    browseRequest.setSort(BrowseToObject.SortBy.getType(ua.browseSort), BrowseToObject.SortDirection.getType(ua.browseSortByDesc));
                    refreshData(null);
                } else if (fi.entryType == FsInfo.EntryType.BrowseMore || fi.entryType == FsInfo.EntryType.NUll || fi.entryType == FsInfo.EntryType.Separate || fi.entryType == FsInfo.EntryType.Process) {
                    return;
                } else {
                    // The preview uses the config for the share's area, not the signed-in user's
                    // area 0.
                    areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                    // Keep the list so all media files within the folder can be played.
                    ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
                    ((ASUSWebstorage) getApplicationContext()).playIdx = playIdx;
                    ((ASUSWebstorage) getApplicationContext()).playArea = area;
                    new GoFilePreviewTask(ctx, areaApiCfg, fi, null).execute((Void) null);
                }
            }
        });
        // Long-press menus are offered only for folders and files. Files of 500 * 1024 * 1024 =
        // 524,288,000 bytes or more get the over-cache menu; smaller files and folders get the
        // standard one.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                if (ba == null || ba.list == null)
                    return false;
                FsInfo fi = ba.list.get(position);
                if (fi.entryType == FsInfo.EntryType.Folder) {
                    showEntryContextMenu(position);
                } else if (fi.entryType == FsInfo.EntryType.File) {
                    if (fi.entryType == FsInfo.EntryType.NUll) {
                        return false;
                    }
                    // areaApiCfg is refreshed here because showEntryContextMenu passes it on; for
                    // folders the value passed is not used, since folderDownloadProcess loads the
                    // area 0 config itself.
                    areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                    if (fi.fsize >= 500 * 1024 * 1024)
                        showOverCacheFileContextMenu(position);
                    else
                        showEntryContextMenu(position);
                } else
                    return false;
                return true;
            }
        });

    }

    /**
     * Builds the menu from parallel name and icon arrays, where index i becomes the item id. Only
     * the first entry does anything: it runs shareDownloadProcess for the row. The TypedArray is
     * recycled once the loop has read every icon id.
     */
    protected void showEntryContextMenu(final int position) {
        FsInfo info = ba.list.get(position);
        String[] shareActionsTypeName = getResources().getStringArray(R.array.share_browse_long_click);
        TypedArray shareActionsTypeIcons = getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
        List<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();
        for (int i = 0; i < shareActionsTypeName.length; i++) {
            items.add(new IconContextMenuItem(this, shareActionsTypeName[i], shareActionsTypeIcons.getResourceId(i, -1), i));
        }
        IconMenuAdapter2 mia = new IconMenuAdapter2(ctx, R.layout.item_operation_menu, items);
        shareActionsTypeIcons.recycle();
        AlertDialogComponent.showMessage(ctx, info.display, mia, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    shareDownloadProcess(ctx, areaApiCfg, ba, position);
                }
            }
        });
    }

    /**
     * Checks connectivity up front, then dispatches folders to folderDownloadProcess and files to
     * downloadFile; other entry types do nothing.
     */
    private void shareDownloadProcess(Context context, ApiConfig apiCfg, FsInfoArrayAdapter ba, int position) {
        if (ASUSWebstorage.haveInternet()) {
            Intent it = new Intent();
            FsInfo fi = ba.list.get(position);
            if (fi.entryType == FsInfo.EntryType.Folder) {
                folderDownloadProcess(context, apiCfg, ba, position);
            } else if (fi.entryType == FsInfo.EntryType.File) {
                downloadFile(context, fi);
            }
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same menu as showEntryContextMenu, but its first entry calls downloadFile directly without
     * the connectivity check; downloadFile still checks connectivity when no matching cached copy
     * exists.
     */
    protected void showOverCacheFileContextMenu(final int position) {
        final FsInfo info = ba.list.get(position);
        String[] shareActionsTypeName = getResources().getStringArray(R.array.share_browse_long_click);
        TypedArray shareActionsTypeIcons = getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
        List<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();
        for (int i = 0; i < shareActionsTypeName.length; i++) {
            items.add(new IconContextMenuItem(this, shareActionsTypeName[i], shareActionsTypeIcons.getResourceId(i, -1), i));
        }
        IconMenuAdapter2 mia = new IconMenuAdapter2(ctx, R.layout.item_operation_menu, items);
        shareActionsTypeIcons.recycle();
        AlertDialogComponent.showMessage(ctx, info.display, mia, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    downloadFile(ctx, info);
                }
            }
        });
    }

    /**
     * mQuickAction starts null, so this needs initActionIcon to have run first.
     */
    public void showQuickAction(View v) {
        mQuickAction.show(v);
    }

    /**
     * Stores the result as the current browse state and builds a load-more handler for the
     * adapter. It sets the title and shows the one-time save-share outcome. It then either
     * installs a new adapter for a first page or swaps in the grown list for a later page.
     */
    private void successBrowseDisplay(BrowseVo result) {
        browseResult = result;
        FsInfoArrayAdapter.BrowseEventHandler berSub = new FsInfoArrayAdapter.BrowseEventHandler() {

            public boolean onBrowseMoreEvent() {
                // Requests the next page of the folder being shown: after page 2 it asks for page
                // 3. Because the page is above 1, the current list goes in as originList, and the
                // task builds the combined list from it. The method always returns false.
                if (!isBrowsingMore) {
                    isBrowsingMore = true;
                    browseRequest = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, browseResult.getBrowseFolderId(), browseResult.getBrowseFolderName(), false, true, FsInfo.EntryType.BrowseMore);
                    browseRequest.setBrowsePaging(ASUSWebstorage.fbPageEnable, browseResult.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
                    AccSetting ua = ASUSWebstorage.getAccSetting(apicfg.userid);
                    browseRequest.setSort(BrowseToObject.SortBy.getType(ua.browseSort), BrowseToObject.SortDirection.getType(ua.browseSortByDesc));
                    // Any running browse is cancelled so two tasks never fill the list at once.
                    if (browseToTask != null && !browseToTask.isCancelled())
                        browseToTask.cancel(true);
                    List<FsInfo> originList = null;
                    if (browseRequest != null) {
                        if (ba != null && browseRequest.getBrowsePage() > 1)
                            originList = ba.list;
                        browseToTask = new BrowseToTask(ctx, browseRequest, originList, isgroupware) {

                            @Override
                            protected void onSuccessRtn(BrowseVo result) {
                                isBrowsingMore = false;
                                super.onSuccessRtn(result);
                                successBrowseDisplay(result);
                            }

                            @Override
                            protected void onFailRtn(BrowseVo result) {
                                isBrowsingMore = false;
                                super.onFailRtn(result);
                                failBrowseDisplay(result);
                            }

                            @Override
                            protected void onFailAuth() {
                                isBrowsingMore = false;
                                renewToken();
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                            }
                        };
                        browseToTask.execute((Void) null);
                    }
                }
                return false;
            }

            public void onClickQuickMenu(View v) {
            }

        };
        // Reads the cleared flag from browseRequest, so this depends on browseRequest still being
        // the request whose task produced this result.
        setTitle(browseResult.getBrowseFolderName());

        //this indicate to show finish save share Toast
        if (browseRequest.getNeedToSaveShareCode() != null) {
            //set to null, to prevent when rotate again will show finish save share also.
            browseRequest.setNeedToSaveShareCode(null);
            ((TextView) findViewById(R.id.s_browse_empty_txt1)).setText(getString(R.string.share_no_data));
            // saveSharedSuccess is read from the task that produced this result.
            if (browseToTask.saveSharedSuccess) {
                Toast.makeText(ctx.getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_LONG).show();
            } else {
                ((TextView) findViewById(R.id.s_browse_empty_txt1)).setText(getString(R.string.invalid_share_msg));
                Toast.makeText(ctx.getApplicationContext(), R.string.save_share_fail, Toast.LENGTH_LONG).show();
            }
        }
        // Because && binds tighter than ||, a new adapter is built for a Browse or ShareDataBrowse
        // result on page 1, or for a Search result at offset 0; every other result is treated as a
        // continuation of the current list.
        if ((browseResult.getBrowseType() == BrowseToObject.BrowseType.Browse || browseResult.getBrowseType() == BrowseToObject.BrowseType.ShareDataBrowse) && browseResult.getBrowsePage() == 1 || browseResult.getBrowseType() == BrowseToObject.BrowseType.Search && browseResult.getSearchOffset() == 0) {
            areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
            ba = new BrowseAdapter(ctx, R.layout.item_main_browse, browseResult.getFsInfos(), areaApiCfg, false, null, false);
            ba.setEvenHandler(berSub);
            setListAdapter(listView, ba, getEmptyMsgView());
        } else {
            // For a continuation the adapter keeps its place and only its list is replaced and
            // refreshed.
            ba.list = browseResult.getFsInfos();
            ba.notifyDataSetChanged();
        }

        // A group-aware share forces the upload button visible after every display.
        if (isgroupware) {
            if (uploadBt != null) {
                uploadBt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing browseResult hides the share and create-folder controls on their next rebuild and
     * stops rotation from repopulating the list; an empty list is shown instead.
     */
    private void failBrowseDisplay(BrowseVo result) {
        browseResult = null;
        setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse, new LinkedList<FsInfo>(), apicfg, false, null, false), getEmptyMsgView());
    }

    /**
     * Acts only when the area 0 config has enableDownloadAndOpen set to 1. The cache file name is
     * id.time.ext. For example, "Report.PDF" with id 42 and lastwritetime "100" gives
     * "42.100000.pdf". A name with no dot or a leading dot, such as ".bashrc", gets an empty
     * extension.
     */
    private void downloadFile(Context context, FsInfo fi) {
        ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
        if (apiCfg != null) {
            if (apiCfg.enableDownloadAndOpen == 1) {
                String ext = fi.display;
                int fpos = ext.lastIndexOf(".");
                if (fpos > 0)
                    ext = ext.substring(fpos + 1).toLowerCase();
                else
                    ext = "";
                long fileUploadTime = 0L;
                try {
                    // lastwritetime is in seconds and becomes milliseconds; if it can't be parsed
                    // the time stays 0.
                    fileUploadTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
                } catch (Exception ex) {

                }
                File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fi.id + "." + fileUploadTime + "." + ext);
                // The cached copy is used only when both its length equals fsize and its modified
                // time equals the computed upload time; otherwise the file is fetched online.
                if (cacheFile.length() == fi.fsize && cacheFile.lastModified() == fileUploadTime) {
                    downloadOfflineFile(context, fi, cacheFile.getAbsolutePath());
                } else {
                    if (ASUSWebstorage.haveInternet()) {
                        Intent it = new Intent();
                        it.putExtra("fi.display", fi.display);
                        it.putExtra("fi.id", Long.valueOf(fi.id));
                        it.putExtra("fi.si", fi.fsize);
                        it.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
                        it.putExtra("fi.area", area);
                        it.setClass(context, FolderActivity.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Ignores the passed config and loads the area 0 config, which must allow download-and-open.
     * The fi.entryType extra of 1 marks the request as a folder for FolderActivity.
     */
    private void folderDownloadProcess(Context context, ApiConfig apiCfg, FsInfoArrayAdapter ba, int position) {
        apiCfg = ASUSWebstorage.getApiCfg("0");
        if (apiCfg != null) {
            if (apiCfg.enableDownloadAndOpen == 1) {
                if (ASUSWebstorage.haveInternet()) {
                    Intent it = new Intent();

                    FsInfo fi = ba.list.get(position);
                    it.putExtra("fi.display", fi.display);
                    it.putExtra("fi.id", Long.valueOf(fi.id));
                    it.putExtra("fi.entryType", 1);
                    it.putExtra("fi.area", area);
                    it.setClass(context, FolderActivity.class);
                    startActivity(it);
                } else {
                    Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the upload target to FileActivity: the home root id built from packageDisplay maps to
     * folder 0, and any other id is parsed as a number. isGroupWare is always sent as 1. Nothing
     * happens before a browse has succeeded.
     */
    private void fileUploadFunction() {
        if (browseResult == null)
            return;
        Intent it = new Intent();
        if (browseResult.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root"))
            it.putExtra("uploadFolder", (long) 0);
        else
            it.putExtra("uploadFolder", Long.valueOf(browseResult.getBrowseFolderId()));
        it.putExtra("isGroupWare", 1);
        it.setClass(this, FileActivity.class);
        startActivity(it);
    }


    /**
     * Cancels any running browse and starts a new one for browseRequest; a null request does
     * nothing. For pages above 1 the current list is passed so the task can extend it.
     */
    public void refreshData(View v) {
        if (browseToTask != null && !browseToTask.isCancelled())
            browseToTask.cancel(true);
        List<FsInfo> originList = null;
        if (browseRequest != null) {
            if (ba != null && browseRequest.getBrowsePage() > 1)
                originList = ba.list;
            browseToTask = new BrowseToTask(ctx, browseRequest, originList, isgroupware) {

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // For a first-page load, progress value 0 sets the title and shows the shared
                    // processList placeholder; later pages keep their rows and use the default
                    // progress handling.
                    if (browseRequest.getBrowsePage() <= 1) {
                        if (values[0] == 0) {
                            setTitle(browseRequest.getBrowseName());
                            setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse, ASUSWebstorage.processList, apicfg, false, null, false), getEmptyMsgView());
                            lBusy = true;
                        } else {
                            lBusy = false;
                        }
                    } else {
                        super.onProgressUpdate(values);
                    }
                }

                @Override
                protected void onSuccessRtn(BrowseVo result) {
                    super.onSuccessRtn(result);
                    successBrowseDisplay(result);
                }

                @Override
                protected void onFailRtn(BrowseVo result) {
                    super.onFailRtn(result);
                    failBrowseDisplay(result);
                }

                @Override
                protected void onFailAuth() {
                    renewToken();
                }

            };
            browseToTask.execute((Void) null);
        }
    }

    /**
     * The side-menu handlers below open other views with the area 0 config, independent of the
     * share being browsed.
     */
    @Override
    public void recentChangedBtFunction(View v) {
        new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void) null);
    }

    public void recentUploadBtFunction(View v) {
        new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void) null);
    }

    @Override
    public void shareCollaborationBtFunction(View v) {
        startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }

    @Override
    public void allSharesBtFunction(View v) {
        new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void) null);
    }

    public void saveSearchBtFunction(View v) {
        new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void) null);
    }

    public void createNewFunction(View v) {
    }

    public void searchData(View v) {
        ASUSWebstorage.goSearch(ctx);
    }

    public void uploadFunction(View view) {
        fileUploadFunction();
    }

    /**
     * Both menu hooks store -1 in place of a menu resource id.
     */
    @Override
    protected void setMenuResource() {
        this.menuResource = -1;
    }

    @Override
    protected void setOrgMenuResource() {
        this.orgMenuRes = -1;
    }

    /**
     * Resolves the share from the first present extra, checked in the order ckey, inputShareCode,
     * inputLongShareCode, then checks the sign-in. For the first two sources the password check
     * starts here. For a long code it starts from the lookup callback after the server answers. A
     * placeholder list is shown meanwhile.
     */
    private void setLayout() {
        listView = (ListView) findViewById(R.id.s_browse_list);
        setEmptyViewResource(R.id.s_browse_empty_msg_block);
        changeEmptyView(R.id.s_browse_empty_img, View.GONE, R.id.s_browse_empty_txt1, getString(R.string.common_no_item_found), R.id.s_browse_empty_txt2, "");
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (findViewById(R.id.searchBt) != null)
            searchBt = (ImageView) findViewById(R.id.searchBt);
        if (findViewById(R.id.newBt) != null)
            newBt = (ImageView) findViewById(R.id.newBt);
        if (findViewById(R.id.uploadBt) != null)
            uploadBt = (ImageView) findViewById(R.id.uploadBt);
        if (findViewById(R.id.multiSelectBt) != null)
            multiSelectBt = (ImageView) findViewById(R.id.multiSelectBt);
        // The action items are built here, before startBrowse runs initActionIcon and adds them to
        // the menu.
        newItem = new ActionItem(R.id.newBt, ContextCompat.getDrawable(ctx, R.drawable.icon_add));
        uploadItem = new ActionItem(R.id.uploadBt, ContextCompat.getDrawable(ctx, R.drawable.icon_menu_upload_white));
        multiSelectItem = new ActionItem(R.id.multiSelectBt, ContextCompat.getDrawable(ctx, R.drawable.android_check));
        searchItem = new ActionItem(R.id.searchBt, ContextCompat.getDrawable(ctx, R.drawable.action_search));
        if (getIntent().getStringExtra("ckey") != null) {
            ShareCollection sharec = new ShareCollection(getIntent().getStringExtra("ckey"));
            area = sharec.getArea();
            entryId = sharec.getEntryId();
            entryType = sharec.getEntryType();
            String title = entryDisplay = sharec.getDisplay();
            rootBrowseId = entryId;
            setTitle(title);
            shareCode65 = sharec.getShareCode65();
        } else if (getIntent().getStringExtra("inputShareCode") != null) {
            shareCode65 = getIntent().getStringExtra("inputShareCode");
            // Calculate the entry id and area code from the share code.
            Long[] decResult = ShortenURL.shortenURLdec(shareCode65);
            entryId = decResult[0];
            area = decResult[1].intValue();
            entryType = FsInfo.EntryType.getType(decResult[2].intValue());
            rootBrowseId = entryId;
        } else if (getIntent().getStringExtra("inputLongShareCode") != null) {
            shareCode65 = getIntent().getStringExtra("inputLongShareCode");
            Log.e(TAG, "inputLongShareCode");
            // Look up the entry id and area code of the long share code.
            final AsyncTaskListener ato = new AsyncTaskListener() {
                @Override
                public void taskSuccess(Object key, Object output) {
                    Log.e(TAG, entryId + "," + entryType + "," + rootBrowseId);
                    GetInfoBySharecodeResponse out = (GetInfoBySharecodeResponse) output;
                    Log.e(TAG, out.getEntryId());
                    entryId = Long.parseLong(out.getEntryId());
                    // The area comes from the trimmed long code's characters from index 32 on, not
                    // from the response.
                    area = NewURLtransfer.decode(getIntent().getStringExtra("inputLongShareCode").trim().substring(32)).intValue();

                    // An entry type of 1 maps to type 1; any other value maps to type 0.
                    if (Integer.parseInt(out.getEntryType()) == 1){
                        entryType = FsInfo.EntryType.getType(1);
                    }else{
                        entryType = FsInfo.EntryType.getType(0);
                    }

                    if (out.getIsgroupaware() == 0) {
                        isgroupware = false;
                    } else {
                        isgroupware = true;
                        // A group-aware share needs the upload item; note that setLayout runs
                        // only on the first resume.
                        uploadItem = new ActionItem(R.id.uploadBt, ContextCompat.getDrawable(ctx, R.drawable.icon_menu_upload_white));
                    }
                    rootBrowseId = entryId;
                    // For long codes the password check starts here, once the lookup has filled
                    // entryId and area.
                    compareIfPwd(area, entryId);
                }

                @Override
                public void taskFail(Object key) {
                    Toast.makeText(AdvanceSharedBrowseActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void taskOtherProblem(Object key, Object output) {
                }
            };
            GetInfoByShareCodeTask gibst = new GetInfoByShareCodeTask(this, apicfg, getIntent().getStringExtra("inputLongShareCode"), ato);
            gibst.execute((Void) null);
        }

        // Counts as signed out when the config is missing, the user id is blank or there is no
        // token. Only a missing config together with a short share code shows an explanation
        // before the splash page; every other case goes straight there.
        if (apicfg == null || (apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken() == null)) {
            if (apicfg == null && getIntent().getStringExtra("inputShareCode") != null) {
                // Not logged in while entering a share code: show an alert first.
                AlertDialogComponent.showMessage(
                        ctx,
                        null,
                        ctx.getString(R.string.login_to_add_share),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoPageUtil.goSplashPage(ctx);
                            }
                        });
            } else {
                GoPageUtil.goSplashPage(ctx);
            }
        } else if (getIntent().getStringExtra("ckey") != null || getIntent().getStringExtra("inputShareCode") != null) {
            compareIfPwd(area, entryId);
        }
        // The shared processList placeholder fills the list until the first browse reports.
        setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse, ASUSWebstorage.processList, apicfg, false, null, false), getEmptyMsgView());
    }

    /**
     * Clearing browseRequest makes refreshData do nothing, and makes initActionIcon hide the
     * create and upload controls, until startBrowse builds the new request. Both area and entry id
     * must be above zero: an unresolved id of -999 shows the invalid-code toast and finishes
     * without starting the check.
     */
    private void compareIfPwd(final int area, final long entryId) {
        browseRequest = null;
        chkPwdTask = new CheckSharedPasswordTask(ctx, shareCode65) {
            @Override
            protected void havePwdProtected(boolean isProtected) {
                super.havePwdProtected(isProtected);
                if (isProtected) {
                    comparePwd();
                } else {
                    startBrowse();
                }
            }

            @Override
            protected void checkFail() {
                // If the check itself fails, nothing can be shown, so the activity closes.
                super.checkFail();
                ((Activity) ctx).finish();
            }
        };
        if (area > 0 && entryId > 0) {
            chkPwdTask.execute((Void) null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void renewToken() {
    }
}
