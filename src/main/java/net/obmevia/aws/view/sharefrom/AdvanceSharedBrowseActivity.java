/*
 * Opens one shared entry named by the launching intent and lets the user browse its folders and
 * open or download its files. On the first resume, setLayout decodes the share reference, either
 * directly or through a server lookup for long codes. compareIfPwd then asks whether the share is
 * password-protected, comparePwd prompts until the password matches or the user cancels, and
 * startBrowse builds the BrowseToObject request. refreshData runs a BrowseToTask for that request,
 * and its callbacks feed successBrowseDisplay or failBrowseDisplay; successBrowseDisplay also
 * installs a handler that fetches the next page on demand. The request in bto, the last result in
 * bv, the running task and the adapter are shared fields, so each new request replaces them and
 * cancels any task still running. Tapping a folder reloads with a new request, tapping a file
 * starts a preview, and a long press offers a download menu.
 */
package net.obmevia.aws.view.sharefrom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.AWSToast;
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
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.CheckSharedPasswordTask;
import net.obmevia.aws.ansytask.CompareSharePwdTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetInfoByShareCodeTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.SaveSearchTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.capture.FileActivity;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.MD5;

/**
 * Browse state lives only in instance fields set by setLayout and the share callbacks; onCreate
 * does not read anything back from the saved-instance Bundle.
 */
public class AdvanceSharedBrowseActivity extends AWSBaseSherlockActivity {

    private final static String TAG = "AdvanceSharedBrowseActivity";

    private ListView listView;
    /**
     * Guard so only one next-page fetch runs at a time: onBrowseMoreEvent sets it, and every
     * callback of that fetch's task clears it again.
     */
    private boolean isBrowsingMore = false;

    /**
     * The one browse task in flight. refreshData and the browse-more handler cancel it before
     * replacing it, and successBrowseDisplay reads its saveSharedSuccess flag to report a pending
     * share-code save.
     */
    private BrowseToTask browseToTask;
    /**
     * Last successful browse result, or null before the first load and after a failure.
     * initActionIcon, initCreateFolderBt, fileUploadFunction and onConfigurationChanged all check
     * it before using it.
     */
    private BrowseVo bv;
    /**
     * Current browse request. compareIfPwd sets it to null, so refreshData does nothing until
     * startBrowse, a folder tap or the browse-more handler builds a new one.
     */
    private BrowseToObject bto;
    private FolderBrowseHandler fbHandler = null;
    /**
     * Config looked up for the share's area; it is fetched again before a preview, before a
     * long-press menu and when a first-page adapter is built.
     */
    private ApiConfig areaApiCfg = null;

    private String browseName;

    /**
     * Set to true when a first-page task reports progress value 0 and back to false for any other
     * value.
     */
    private boolean lBusy = false;

    private FsInfo.EntryType browseEntryType = FsInfo.EntryType.Folder;

    /**
     * The share's area; compareIfPwd rejects any area of 0 or less, so this default never leads to
     * a browse.
     */
    private int area = 0;
    private boolean isgroupware = false;
    /**
     * Starts at -999 and is set to entryId once a share reference has been decoded.
     */
    private long rootBrowseId = -999L;
    /**
     * Share code handed to CheckSharedPasswordTask; it comes from the collection key or from
     * whichever share-code extra the intent carried.
     */
    private String b65ShareCode;

    private InputFileNameDialog inputFileNameDialog;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set to the activity in onCreate and used for dialogs, tasks and the casts to Activity that
     * finish the screen; being static it refers to the most recently created instance.
     */
    static Context ctx = null;
    /**
     * Makes setLayout run only on the first onResume; later resumes take the else branch.
     */
    private boolean layoutSet = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ctx = this;
        setContentView(Res.layout.s_browse);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The refresh indicator is switched on right at creation, before any share data has been
        // requested.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLayout runs from the first onResume rather than from onCreate, and it is what starts
        // the share lookup and the password check.
        if (!layoutSet) {
            layoutSet = true;
            setLayout();
        } else {
            // A later resume only reads the config again and checks the sign-in.
            apicfg = ASUSWebstorage.getApiCfg("0");
            if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg))
                ASUSWebstorage.goSplash(ctx);
        }
        // Runs on every resume, on both the first and the later branches.
        super.switchMenuSpaceDisplay();
    }

    /**
     * Kept in a field so the running password-check task stays reachable; it is created in
     * compareIfPwd.
     */
    CheckSharedPasswordTask chkPwdTask;

    /**
     * Replaced on each confirm press, so only the latest comparison task is held here.
     */
    CompareSharePwdTask comparePwdTask;

    SharedPreferences mPrefs;

    /**
     * Password prompt for a protected share; isfail true adds the error message from a previous
     * wrong try. Confirm sends a hash of the input through CompareSharePwdTask, and the result
     * either starts browsing or reopens this dialog with isfail true. The prompt therefore loops
     * until the password matches or the user presses cancel, which finishes the activity.
     */
    private void comparePwd(boolean isfail) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(Res.string.popup_window_verification_title);
        if (isfail) {
            alert.setMessage(Res.string.verification_code_error);
        }
        final EditText editName = new EditText(ctx);
        editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editName.setHint(Res.string.popup_window_verification);
        // Masks the typed characters as dots.
        editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alert.setPositiveButton(ctx.getResources().getText(Res.string.Btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The input is trimmed before hashing, so "abc " and "abc" give the same MD5.
                // entryId, entryType and area are the fields filled in by setLayout.
                comparePwdTask = new CompareSharePwdTask(ctx, apicfg, entryId, entryType, area, MD5.encode(editName.getText().toString().trim())) {
                    protected void compareSattus(int status) {
                        super.compareSattus(status);
                        // Status 1 is the only match; any other status, including errors, shows
                        // the prompt again with the error text.
                        if (status == 1) {
                            startBrowse();
                        } else {
                            comparePwd(true);
                        }
                    }
                }
                        ;
                comparePwdTask.execute(null, (Void[]) null);
            }
        });
        alert.setNegativeButton(ctx.getResources().getText(Res.string.common_login_cancel_butt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity) ctx).finish();
                    }
                });
        alert.setView(editName);

        // Any exception thrown while showing the dialog is swallowed, and in that case no prompt
        // appears.
        try {
            alert.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Reached only once the share passes the password check or needs none. It builds the root
     * request from entryId, entryDisplay and entryType, with the paging size from the global
     * settings starting at offset 0 and the sort order from the signed-in account's settings. It
     * then wires the list and action icons and fetches the first page.
     */
    private void startBrowse() {
        Log.e(TAG, area + "," + BrowseToObject.BrowseType.ShareDataBrowse + "," + String.valueOf(entryId) + "," + entryDisplay + "," + false + "," + true + "," + entryType);
        bto = new BrowseToObject(area,
                BrowseToObject.BrowseType.ShareDataBrowse,
                String.valueOf(entryId),
                entryDisplay,
                false,
                true,
                entryType);
        bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSort),
                BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSortByDesc));
        // A short share code in the intent marks this request as one whose code must be saved;
        // successBrowseDisplay consumes the mark and reports the outcome.
        if (getIntent().getStringExtra("inputShareCode") != null)
            bto.setNeedToSaveShareCode(getIntent().getStringExtra("inputShareCode"));
        // The list and its click handlers are bound before refreshData, so the result callbacks
        // find listView ready; initActionIcon reads the new bto to decide which buttons to show.
        initList();
        initActionIcon();

        refreshData(null);
    }

    /**
     * On a rotation the layout is inflated again, and the whole view tree is rebuilt from the last
     * result in bv. Nothing is rebuilt when no result has loaded yet or the config is missing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (bv != null && apicfg != null) {
                setContentView(Res.layout.s_browse);
                listView = (ListView) findViewById(Res.id.s_browse_list);
                // A fresh adapter over the result's current items replaces the old one, because
                // the previous list view belonged to the discarded layout.
                ba = new BrowseAdapter(ctx, Res.layout.s_browse_item, bv.getFsInfos(), apicfg, false, null, false);
                setListAdapter(listView, ba, getEmptyMsgView());
                // Re-running successBrowseDisplay restores the title and reattaches the
                // browse-more handler; for a first-page result it builds another new adapter.
                successBrowseDisplay(bv);
                initList();
                initActionIcon();
            }
            super.switchMenuSpaceDisplay();
        }
    }

    private void renewToken() {
    }

    /**
     * Items for the quick-action popup; setLayout creates newItem, uploadItem, multiSelectItem and
     * searchItem.
     */
    ActionItem searchItem = null;
    ActionItem getShareItem = null;
    ActionItem createFolderItem = null;
    ActionItem newItem = null;
    ActionItem uploadItem = null;
    ActionItem multiSelectItem = null;

    private QuickAction mQuickAction = null;
    private ImageView searchBt;
    private ImageView newBt;
    private ImageView getShareBt;
    private ImageView uploadBt;
    private ImageView multiSelectBt;
    private ImageView refreshBt;

    /**
     * Rebuilds the quick-action popup and the visibility of each toolbar button from bv and bto.
     * The old popup is dismissed first so a stale one does not stay on screen. Items are added in
     * the order search, get-share, new, upload, multi-select, then create-folder through
     * initCreateFolderBt, and that order is the order they appear in the popup.
     */
    private void initActionIcon() {
        if (mQuickAction != null) {
            mQuickAction.dismiss();
        }
        mQuickAction = new QuickAction(this);

        searchBt = (ImageView) findViewById(Res.id.searchBt);
        newBt = (ImageView) findViewById(Res.id.newBt);
        getShareBt = (ImageView) findViewById(Res.id.getShareBt);
        uploadBt = (ImageView) findViewById(Res.id.uploadBt);
        multiSelectBt = (ImageView) findViewById(Res.id.multiSelectBt);

        mQuickAction.addActionItem(searchItem);
        try {
            // The get-share button needs a folder id that parses to a positive long and is not the
            // sync folder. A non-numeric id such as the system home-root string makes Long.valueOf
            // throw, and the catch hides the button.
            if (bv != null && Long.valueOf(bv.getBrowseFolderId()) > 0L && !bv.getBrowseFolderId().equals(apicfg.MySyncFolderId)) {
                mQuickAction.addActionItem(getShareItem);
                getShareBt.setVisibility(View.VISIBLE);
            } else {
                getShareBt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            getShareBt.setVisibility(View.GONE);
        }
        searchBt.setVisibility(View.VISIBLE);

        // New, upload and multi-select are hidden when there is no request, or when it is backup
        // or read-only and the share is not groupware. For example, a read-only request with
        // isgroupware false hides them, and the same request with isgroupware true shows them.
        if (bto == null || ((bto.isBackup() || bto.isReadOnly()) && !isgroupware)) {
            newBt.setVisibility(View.GONE);
            uploadBt.setVisibility(View.GONE);
            if (findViewById(Res.id.quickactionBt) != null) {
                findViewById(Res.id.quickactionBt).setVisibility(View.GONE);
            }
            if (findViewById(Res.id.multiSelectBt) != null) {
                findViewById(Res.id.multiSelectBt).setVisibility(View.GONE);
            }
        } else {
            newBt.setVisibility(View.VISIBLE);
            uploadBt.setVisibility(View.VISIBLE);
            multiSelectBt.setVisibility(View.VISIBLE);
            mQuickAction.addActionItem(newItem);
            mQuickAction.addActionItem(uploadItem);
            mQuickAction.addActionItem(multiSelectItem);
            if (findViewById(Res.id.quickactionBt) != null) {
                findViewById(Res.id.quickactionBt).setVisibility(View.VISIBLE);
                // When the quick-action button exists, the separate search button is hidden on
                // portrait screens and on any screen size other than xlarge. Only landscape xlarge
                // keeps it, because search is already offered in the popup.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    searchBt.setVisibility(View.GONE);
                }
            }
            if (findViewById(Res.id.multiSelectBt) != null) {
                findViewById(Res.id.multiSelectBt).setVisibility(View.VISIBLE);
            }
        }

        // The action ids are the button view ids given to each ActionItem in setLayout, so a popup
        // choice runs the same handler as the matching button.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);

                if (actionId == Res.id.searchBt) {
                    searchData(null);
                } else if (actionId == Res.id.newBt) {
                    createNewFunction(null);
                } else if (actionId == Res.id.uploadBt) {
                    uploadFunction(null);
                }
            }
        });
        initCreateFolderBt();
        initActionBar();
    }

    /**
     * The create-folder button is shown only for a plain Browse result that is neither backup nor
     * read-only; the layout may lack the button, in which case nothing changes.
     */
    private void initCreateFolderBt() {
        ImageButton createFolderBt = (ImageButton) findViewById(Res.id.CreateFolderBt);
        if (createFolderBt != null) {
            if (bv == null || bv.isBackup() || bv.isReadOnly() || !(bv.getBrowseType() == BrowseToObject.BrowseType.Browse)) {
                createFolderBt.setVisibility(View.GONE);
            } else {
                createFolderBt.setVisibility(View.VISIBLE);
                if (mQuickAction != null) {
                    mQuickAction.addActionItem(createFolderItem);
                }
            }
        }
    }

    /**
     * Resets the toolbar to non-selection mode: the normal function bar is shown and the selection
     * options and check-all are hidden. Each view is skipped if the current layout does not have
     * it.
     */
    private void initActionBar() {
        if (findViewById(Res.id.nonMultiSelectFunction) != null) {
            findViewById(Res.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);
        }
        if (findViewById(Res.id.selectmodeoption) != null) {
            findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
        }

        if (findViewById(Res.id.btn_check_all) != null) {
            findViewById(Res.id.btn_check_all).setVisibility(View.GONE);
        }

        if (findViewById(Res.id.selectmodeoption) != null) {
            findViewById(Res.id.selectmodeoption).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a cached local copy by passing its path as offlineFile to FolderActivity, together
     * with the name, id and size; unlike the online path in downloadFile, it sends no area or
     * upload time.
     */
    private void downloadOfflineFile(Context ctx, FsInfo fi, String offlinePath) {
        Intent intent = new Intent();
        intent.putExtra("fi.display", fi.display);
        intent.putExtra("fi.id", Long.valueOf(fi.id));
        intent.putExtra("fi.si", fi.fsize);
        intent.putExtra("offlineFile", offlinePath);
        intent.setClass(ctx, FolderActivity.class);
        startActivity(intent);
    }

    /**
     * Back is handed to backFunction and reported as not consumed (false); every other key gets
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                rtn = false;
                break;
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }
        return rtn;
    }

    /**
     * A long press on back is reported as not consumed, with no action of its own; other keys fall
     * through to the default.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean rtn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                rtn = false;
                break;
            default:
                rtn = super.onKeyLongPress(keyCode, event);
                break;
        }
        return rtn;
    }

    /**
     * A tap on a folder row builds a new ShareDataBrowse request for that folder, starting at page
     * 1 and sorted by the account settings, and reloads. A tap on a real entry starts a preview;
     * rows of type BrowseMore, NUll, Separate or Process do nothing.
     */
    private void initList() {
        listView = (ListView) findViewById(Res.id.s_browse_list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ba != null && ba.list != null) {
                    FsInfo fi = ba.list.get(position);
                    if (fi.entryType == FsInfo.EntryType.Folder) {
                        bto = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(fi.id), fi.display, false, true, fi.entryType);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                                BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                        AdvanceSharedBrowseActivity.this.refreshData(null);
                    } else if (fi.entryType != FsInfo.EntryType.BrowseMore &&
                            fi.entryType != FsInfo.EntryType.NUll &&
                            fi.entryType != FsInfo.EntryType.Separate &&
                            fi.entryType != FsInfo.EntryType.Process) {
                        areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                        ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
                        ((ASUSWebstorage) getApplicationContext()).playIdx = position;
                        ((ASUSWebstorage) getApplicationContext()).playArea = area;
                        new GoFilePreviewTask(ctx, areaApiCfg, fi, null).execute(null, (Void[]) null);
                    }
                }
            }
        });
        // Returns true when a menu opens. A folder always gets the entry menu and a file gets one
        // of two menus by size; any other row type returns false, so the long press is not
        // consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                boolean rtn = true;
                if (ba != null && ba.list != null) {
                    FsInfo fi = ba.list.get(position);
                    if (fi.entryType == FsInfo.EntryType.Folder) {
                        showEntryContextMenu(position);
                    } else if (fi.entryType == FsInfo.EntryType.File) {
                        if (fi.entryType == FsInfo.EntryType.NUll) {
                            rtn = false;
                        } else {
                            // areaApiCfg is refreshed here because the entry menu passes it on to
                            // shareDownloadProcess.
                            areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                            // Files at or above this size get the over-cache menu, whose download
                            // goes straight to downloadFile without the up-front internet check
                            // that shareDownloadProcess makes.
                            if (fi.fsize >= 524288000L) {
                                showOverCacheFileContextMenu(position);
                            } else {
                                showEntryContextMenu(position);
                            }
                        }
                    } else {
                        rtn = false;
                    }
                } else
                    rtn = false;
                return rtn;
            }
        });
    }

    /**
     * The menu is built from two parallel resource arrays, labels and icons, matched by index; an
     * index with no icon resolves to -1. Only choice 0 (download) is handled, and other choices
     * just close the dialog.
     */
    protected void showEntryContextMenu(final int position) {
        final FsInfo fi = ba.list.get(position);
        final String[] itemArray = getResources().getStringArray(Res.array.share_browse_long_click);
        final TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.share_browse_long_click_icon);

        List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
        for (int i = 0; i < itemArray.length; ++i) {
            itemList.add(new IconContextMenuItem(getResources(), itemArray[i], itemIconArray.getResourceId(i, -1), i));
        }

        IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx, Res.layout.s_menu_item, itemList);
        AlertDialog dlg = new AlertDialog.Builder(ctx)
                .setTitle(fi.display)
                .setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // Uses areaApiCfg, which the long-press handler set just before
                                // opening this menu.
                                shareDownloadProcess(ctx, areaApiCfg, ba, position);
                                break;
                            }
                        }
                    }
                })
                .create();
        dlg.show();
    }

    /**
     * Checks for a connection first and shows a toast when there is none. A folder goes to
     * folderDownloadProcess, a file to downloadFile, and any other entry type does nothing.
     */
    private void shareDownloadProcess(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
        if (ASUSWebstorage.haveInternet()) {
            Intent intent = new Intent();
            FsInfo fi = ba.list.get(position);
            if (fi.entryType == FsInfo.EntryType.Folder) {
                folderDownloadProcess(ctx, apicfg, ba, position);
            } else if (fi.entryType == FsInfo.EntryType.File) {
                downloadFile(ctx, fi);
            }
        } else {
            AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unchecked")
    protected void showOverCacheFileContextMenu(final int position) {
        final FsInfo fi = ba.list.get(position);
        final String[] itemArray = getResources().getStringArray(Res.array.share_browse_long_click);
        final TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.share_browse_long_click_icon);

        List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
        for (int i = 0; i < itemArray.length; ++i) {
            itemList.add(new IconContextMenuItem(getResources(), itemArray[i], itemIconArray.getResourceId(i, -1), i));
        }

        IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx, Res.layout.s_menu_item, itemList);
        AlertDialog dlg = new AlertDialog.Builder(ctx)
                .setTitle(fi.display)
                .setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                downloadFile(ctx, fi);
                                break;
                            }
                        }
                    }
                })
                .create();
        dlg.show();
    }

    /**
     * Asks for confirmation with the entry's display name in the message. Cancel does nothing; OK
     * starts FolderRemoveTask with the entry id, the adapter and the row position.
     */
    private void showFolderRemoveDialog(Context ctx, ApiConfig apicfg, BrowseAdapter ba, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(Res.string.long_click_delete);
        alert.setMessage(String.format(ctx.getString(Res.string.dialog_delete_confirm), ba.list.get(position).display));
        alert.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new FolderRemoveTask(ctx, apicfg, ba.getItem(position).id, ba, position).execute(null, (Void[]) null);
            }
        });
        alert.create().show();
    }

    /**
     * Public handler for the quick-action button; it needs initActionIcon to have run first, since
     * mQuickAction is null until then.
     */
    public void showQuickAction(View v) {
        mQuickAction.show(v);
    }

    /**
     * Same confirmation as the folder version, except that for a SavedSearch row the display
     * string is parsed by Search and its name is shown instead; OK starts FileRemoveTask on that
     * row.
     */
    private void showRemoveDialog(Context ctx, ApiConfig apicfg, BrowseAdapter ba, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(Res.string.long_click_delete);
        if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
            alert.setMessage(String.format(ctx.getString(Res.string.dialog_delete_confirm), ba.list.get(position).display));
        } else {
            alert.setMessage(String.format(ctx.getString(Res.string.dialog_delete_confirm), new Search(ba.list.get(position).display).getName()));
        }
        alert.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new FileRemoveTask(ctx, apicfg, ba, position).execute(null, (Void[]) null);
            }
        });
        alert.create().show();
    }

    /**
     * Stores the result, sets the title, reports any pending share-code save, then either installs
     * a new adapter or refreshes the existing one. It is the success path for both refreshData and
     * the browse-more fetch.
     */
    private void successBrowseDisplay(BrowseVo _bv) {
        bv = _bv;

        FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {
            // Always returns false. While a fetch is running, further events are ignored.
            // Otherwise it requests the page after bv's for the same folder with entry type
            // BrowseMore; for example, with bv on page 2 it asks for page 3. The running task is
            // cancelled first.
            public boolean onBrowseMoreEvent() {
                if (!isBrowsingMore) {
                    isBrowsingMore = true;
                    bto = new BrowseToObject(
                            area,
                            BrowseToObject.BrowseType.ShareDataBrowse,
                            bv.getBrowseFolderId(),
                            bv.getBrowseFolderName(),
                            false,
                            true,
                            FsInfo.EntryType.BrowseMore);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

                    if (browseToTask != null && !browseToTask.isCancelled()) {
                        browseToTask.cancel(true);
                    }

                    if (bto != null) {
                        List<FsInfo> processList = null;
                        if (ba != null) {
                            // From page 2 on, the rows already shown are passed to the task as
                            // processList.
                            if (bto.getBrowsePage() > 1) {
                                processList = ba.list;
                            }
                        }
                        browseToTask = new BrowseToTask(ctx, bto, processList, isgroupware) {
                            // Each callback clears isBrowsingMore before anything else, so a later
                            // event can fetch again even if the display step fails. A successful
                            // page comes back through successBrowseDisplay, which, since the page
                            // is above 1, updates the existing adapter.
                            protected void onSuccessRtn(net.obmevia.aws.vo.BrowseVo _bv) {
                                isBrowsingMore = false;
                                super.onSuccessRtn(_bv);
                                successBrowseDisplay(_bv);
                            }

                            protected void onFailRtn(net.obmevia.aws.vo.BrowseVo _bv) {
                                isBrowsingMore = false;
                                super.onFailRtn(_bv);
                                failBrowseDisplay(_bv);
                            }

                            ;

                            protected void onFailAuth() {
                                isBrowsingMore = false;
                                renewToken();
                            }

                            ;

                            // Progress from a browse-more fetch is ignored, unlike refreshData's
                            // first-page progress, which swaps in a placeholder list.
                            protected void onProgressUpdate(Integer... values) {
                            }
                        };
                        browseToTask.execute(null, (Void[]) null);
                    }

                }
                return false;
            }

            public void onClickQuickMenu(View v) {
            }
        };

        setTitle(_bv.getBrowseFolderName());
        // The save mark is cleared at once, so the toast shows only for the first result after
        // startBrowse. The empty-list text becomes "no data" when the save succeeded and the
        // invalid-share message when it failed.
        if (bto.getNeedToSaveShareCode() != null){
            bto.setNeedToSaveShareCode(null);

            ((TextView)findViewById(Res.id.s_browse_empty_txt1)).setText(getString(Res.string.share_no_data));
            if (browseToTask.saveSharedSuccess) {
                AWSToast.makeText(ctx.getApplicationContext(), Res.string.save_success_msg, Toast.LENGTH_LONG).show();
            }
            else {
                ((TextView)findViewById(Res.id.s_browse_empty_txt1)).setText(getString(Res.string.invalid_share_msg));
                AWSToast.makeText(ctx.getApplicationContext(), Res.string.save_share_fail, Toast.LENGTH_LONG).show();
            }
        }
        // A fresh adapter is built for page 1 of a Browse or ShareDataBrowse result, or for a
        // Search at offset 0. For example, ShareDataBrowse page 1 gets a new adapter, while page 3
        // takes the else branch.
        if (((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse || _bv.getBrowseType() == BrowseToObject.BrowseType.ShareDataBrowse) && _bv.getBrowsePage() == 1) ||
                (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0)) {
            areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));

            ba = new BrowseAdapter(ctx, Res.layout.s_browse_item, _bv.getFsInfos(), areaApiCfg, false, null, false);
            ba.setEvenHandler(browseEventHandler);
            setListAdapter(listView, ba, getEmptyMsgView());
        } else {
            // Later pages replace the list on the adapter already in place and notify it, keeping
            // its browse-more handler.
            ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();
        }
        // For groupware shares the upload button is shown again after every load, whatever
        // initActionIcon decided before.
        if (isgroupware) {
            if (uploadBt != null)
                uploadBt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing bv turns off the actions that depend on a loaded folder (upload, get-share,
     * create-folder), and the empty adapter brings up the empty-list view.
     */
    private void failBrowseDisplay(BrowseVo _bv) {
        bv = null;
        setListAdapter(listView, new BrowseAdapter(ctx, Res.layout.s_browse_item, new LinkedList<FsInfo>(), apicfg, false, null, false), getEmptyMsgView());
    }

    /**
     * Does nothing unless download-and-open is 1 in the account config. The extension is the text
     * after the last dot, in lower case, and only when that dot is not the first character:
     * "report.PDF" gives "pdf", while ".bashrc" and "README" give "".
     */
    private void downloadFile(Context ctx, FsInfo fi) {
        ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
            String fileName = fi.display;
            int dotPos = fileName.lastIndexOf(".");
            String fileExt = "";
            if (dotPos > 0) {
                fileExt = fileName.substring(dotPos + 1);
                fileExt = fileExt.toLowerCase();
            }
            long fileTime = 0L;
            try {
                // The last write time is taken in seconds and turned into milliseconds, so "1500"
                // becomes 1500000; a value that fails to parse leaves 0.
                fileTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000L;
            } catch (Exception e) {
            }

            // A cached copy is reused only when both size and timestamp match.
            File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fi.id + "." + fileTime + "." + fileExt);
            // With id 42, a time of 1500000 and extension pdf, the cache file is "42.1500000.pdf".
            // A hit opens that file even without a connection; otherwise an online download is
            // requested, and offline gives a toast.
            if (cacheFile.length() == fi.fsize &&
                    cacheFile.lastModified() == fileTime) {
                downloadOfflineFile(ctx, fi, cacheFile.getAbsolutePath());
            } else if (ASUSWebstorage.haveInternet()) {
                Intent intent = new Intent();
                intent.putExtra("fi.display", fi.display);
                intent.putExtra("fi.id", Long.valueOf(fi.id));
                intent.putExtra("fi.si", fi.fsize);
                intent.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
                intent.putExtra("fi.area", area);
                intent.setClass(ctx, FolderActivity.class);
                startActivity(intent);
            } else {
                AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Gated by the same download-and-open setting as downloadFile. It opens FolderActivity for the
     * folder with entry type 1 and the share's area, and shows a toast when there is no
     * connection.
     */
    private void folderDownloadProcess(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
        ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
            if (ASUSWebstorage.haveInternet()) {
                Intent intent = new Intent();
                FsInfo fi = ba.list.get(position);
                intent.putExtra("fi.display", fi.display);
                intent.putExtra("fi.id", Long.valueOf(fi.id));
                intent.putExtra("fi.entryType", 1);
                intent.putExtra("fi.area", area);
                intent.setClass(ctx, FolderActivity.class);
                startActivity(intent);
            } else {
                AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the search held by the current request, so bto must not be null when this runs.
     */
    public void saveSearchFunction(View v) {
        new SaveSearchTask(ctx, apicfg, bto.getSearch()).execute(null, (Void[]) null);
    }

    /**
     * Needs a loaded folder. The home-root id string is sent as folder 0, and any other id must
     * parse as a long. The target is always marked as groupware.
     */
    private void fileUploadFunction() {
        if (bv == null)
            return;
        Intent intent = new Intent();
        if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
            intent.putExtra("uploadFolder", 0L);
        } else {
            intent.putExtra("uploadFolder", Long.valueOf(bv.getBrowseFolderId()));
        }
        intent.putExtra("isGroupWare", 1);
        intent.setClass(this, FileActivity.class);
        startActivity(intent);
    }

    ;

    /**
     * Serves both as the refresh button's handler and as the internal reload. It cancels the
     * running task and does nothing while bto is null, for example before the password check has
     * passed.
     */
    public void refreshData(View v) {
        if (browseToTask != null && !browseToTask.isCancelled()) {
            browseToTask.cancel(true);
        }

        if (bto != null) {
            List<FsInfo> processList = null;
            if (ba != null) {
                // Only requests past the first page give the rows already shown to the task; a
                // first page starts with no list.
                if (bto.getBrowsePage() > 1) {
                    processList = ba.list;
                }
            }
            browseToTask = new BrowseToTask(ctx, bto, processList, isgroupware) {
                protected void onSuccessRtn(net.obmevia.aws.vo.BrowseVo _bv) {
                    super.onSuccessRtn(_bv);
                    successBrowseDisplay(_bv);
                }

                protected void onFailRtn(net.obmevia.aws.vo.BrowseVo _bv) {
                    super.onFailRtn(_bv);
                    failBrowseDisplay(_bv);
                }

                ;

                protected void onFailAuth() {
                    renewToken();
                }

                ;

                protected void onProgressUpdate(Integer... values) {
                    // On a first page, progress value 0 sets the title from the request and shows
                    // the shared processList as a placeholder, and any other value clears lBusy.
                    // Later pages leave progress to the task's own handling.
                    if (bto.getBrowsePage() > 1) {
                        super.onProgressUpdate(values);
                    } else {
                        if (values[0] == 0) {
                            AdvanceSharedBrowseActivity.this.setTitle(bto.getBrowseName());
                            AdvanceSharedBrowseActivity.this.setListAdapter(listView, new BrowseAdapter(AdvanceSharedBrowseActivity.ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, AdvanceSharedBrowseActivity.this.apicfg, false, null, false), getEmptyMsgView());
                            AdvanceSharedBrowseActivity.this.lBusy = true;
                        } else {
                            AdvanceSharedBrowseActivity.this.lBusy = false;
                        }
                    }
                }
            };
            browseToTask.execute(null, (Void[]) null);
        }
    }

    ;

    /**
     * Opens the recent-changes view for the signed-in account's config ("0"); the recent-upload,
     * all-shares and saved-search handlers below follow the same pattern with their own tasks.
     */
    public void recentChangedBtFunction(View v) {
        new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
    }

    public void recentUploadBtFunction(View v) {
        new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
    }

    /**
     * Opens the collaboration browse screen directly, with no task in between.
     */
    public void shareCollaborationBtFunction(View v) {
        startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }

    public void allSharesBtFunction(View v) {
        new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
    }

    public void saveSearchBtFunction(View v) {
        new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
    }

    /**
     * Hands over to the global search screen instead of searching inside this share.
     */
    public void searchData(View v) {
        ASUSWebstorage.goSearch(ctx);
    }

    public void createNewFunction(View v) {
    }

    /**
     * Public entry point for the upload button and popup item; it defers all checks to
     * fileUploadFunction.
     */
    public void uploadFunction(View v) {
        fileUploadFunction();
    }

    /**
     * Both menu hooks report -1 rather than a resource id.
     */
    @Override
    protected void setMenuResource() {
        menuResource = -1;
    }

    @Override
    protected void setOrgMenuResource() {
        orgMenuRes = -1;
    }

    /**
     * Root target of the share, filled in by setLayout or the long-code callback. The -999 start
     * fails the entryId > 0 test in compareIfPwd. entryDisplay stays null on both share-code
     * paths, so startBrowse then passes a null name.
     */
    long entryId = -999;
    FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
    String entryDisplay = null;

    /**
     * Runs on the first onResume. It reads the API config and decodes the share reference from the
     * intent. Exactly one of ckey, inputShareCode or inputLongShareCode is used, checked in that
     * order.
     */
    private void setLayout() {
        listView = (ListView) findViewById(Res.id.s_browse_list);

        // Marks the empty-message block as the list's empty view and shows the no-item text
        // without its image.
        setEmptyViewResource(Res.id.s_browse_empty_msg_block);

        changeEmptyView(Res.id.s_browse_empty_img,
                View.GONE,
                Res.id.s_browse_empty_txt1,
                getString(Res.string.common_no_item_found),
                Res.id.s_browse_empty_txt2,
                "");

        // The signed-in account's config; whether it exists and holds a user id and token is
        // checked after the share reference is decoded.
        apicfg = ASUSWebstorage.getApiCfg(String.valueOf("0"));


        // Each button is looked up only when the current layout has it.
        if (findViewById(Res.id.searchBt) != null) {
            searchBt = (ImageView) findViewById(Res.id.searchBt);
        }
        if (findViewById(Res.id.newBt) != null) {
            newBt = (ImageView) findViewById(Res.id.newBt);
        }
        if (findViewById(Res.id.uploadBt) != null) {
            uploadBt = (ImageView) findViewById(Res.id.uploadBt);
        }
        if (findViewById(Res.id.multiSelectBt) != null) {
            multiSelectBt = (ImageView) findViewById(Res.id.multiSelectBt);
        }

        // Each item's id is the matching button's view id, which is what the quick-action listener
        // dispatches on.
        Drawable newIcon = getResources().getDrawable(Res.drawable.action_addfile);
        newItem = new ActionItem(Res.id.newBt, newIcon);
        Drawable uploadIcon = getResources().getDrawable(Res.drawable.action_upload);
        uploadItem = new ActionItem(Res.id.uploadBt, uploadIcon);
        Drawable multiSelectIcon = getResources().getDrawable(Res.drawable.android_check);
        multiSelectItem = new ActionItem(Res.id.multiSelectBt, multiSelectIcon);
        Drawable searchIcon = getResources().getDrawable(Res.drawable.action_search);
        searchItem = new ActionItem(Res.id.searchBt, searchIcon);

        if (getIntent().getStringExtra("ckey") != null) {
            String ckey = getIntent().getStringExtra("ckey");
            // A collection key carries everything directly: area, entry id, type, display name and
            // share code, so the title can be set at once.
            ShareCollection shareCollection = new ShareCollection(ckey);
            area = shareCollection.getArea();
            entryId = shareCollection.getEntryId();
            entryType = shareCollection.getEntryType();
            entryDisplay = shareCollection.getDisplay();
            rootBrowseId = entryId;
            setTitle(entryDisplay);
            b65ShareCode = shareCollection.getShareCode65();
        } else if (getIntent().getStringExtra("inputShareCode") != null) {
            b65ShareCode = getIntent().getStringExtra("inputShareCode");
            // The short code decodes to three longs: [0] the entry id, [1] the area and [2] the
            // entry type code.
            Long[] rest = ShortenURL.shortenURLdec(b65ShareCode);
            entryId = rest[0];
            area = rest[1].intValue();
            entryType = FsInfo.EntryType.getType(rest[2].intValue());
            rootBrowseId = entryId;
        } else if (getIntent().getStringExtra("inputLongShareCode") != null) {
            b65ShareCode = getIntent().getStringExtra("inputLongShareCode");
            Log.e(TAG, "inputLongShareCode");
            // Until the server replies, entryId and area keep their defaults, so the sign-in block
            // below does not call compareIfPwd for this path.
            AsynTaskListener listener = new AsynTaskListener() {

                @Override
                public void taskSuccess(Object tag, Object result) {
                    Log.e(TAG, entryId + "," + entryType + "," + rootBrowseId);
                    GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) result;
                    Log.e(TAG, response.getEntryId());
                    entryId = Long.parseLong(response.getEntryId());
                    // The area is encoded after the first 32 characters of the long share code.
                    area = NewURLtransfer.decode(getIntent().getStringExtra("inputLongShareCode").trim().substring(32)).intValue();
                    // Entry type code 1 maps to type 1 and anything else to type 0; for example,
                    // "2" gives type 0.
                    if (Integer.parseInt(response.getEntryType()) == 1) {
                        entryType = FsInfo.EntryType.getType(1);
                    } else {
                        entryType = FsInfo.EntryType.getType(0);
                    }
                    // Any non-zero groupware value sets the flag, and uploadItem is rebuilt as
                    // well.
                    if (response.getIsgroupaware() == 0) {
                        isgroupware = false;
                    } else {
                        isgroupware = true;
                        Drawable uploadIcon = getResources().getDrawable(Res.drawable.action_upload);
                        uploadItem = new ActionItem(Res.id.uploadBt, uploadIcon);
                    }
                    rootBrowseId = entryId;
                    // The long-code path reaches the password check from here, once the reply arrives.
                    compareIfPwd(area, entryId);
                }

                @Override
                public void taskOtherProblem(Object tag, Object result) {

                }

                @Override
                public void taskFail(Object tag) {
                    // A failed lookup only shows a toast and leaves the activity open with no
                    // browse started; taskOtherProblem does nothing at all.
                    AWSToast.makeText(AdvanceSharedBrowseActivity.this, "Fail", Toast.LENGTH_SHORT).show();

                }
            };
            // The lookup is started before the sign-in check below runs.
            new GetInfoByShareCodeTask(this, apicfg, getIntent().getStringExtra("inputLongShareCode"), listener).execute(null, (Void[]) null);

        }
        // Not signed in means no config, a blank user id or no token, and all of these go to the
        // splash screen. Only when the config is missing entirely and a short code came in does a
        // login prompt come first, and both OK and cancel still lead to splash.
        if (apicfg == null ||
                apicfg.userid == null || apicfg.userid.trim().length() == 0 ||
                apicfg.getToken() == null) {
            if (apicfg == null && getIntent().getStringExtra("inputShareCode") != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setMessage(Res.string.login_to_add_share);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ASUSWebstorage.goSplash(ctx);
                    }
                });
                alert.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ASUSWebstorage.goSplash(ctx);
                    }
                });
                alert.create().show();
            } else {
                ASUSWebstorage.goSplash(ctx);
            }
        } else if (getIntent().getStringExtra("ckey") != null || getIntent().getStringExtra("inputShareCode") != null) {
            compareIfPwd(area, entryId);
        }

        // Shows the shared processList until the first browse result replaces the adapter.
        setListAdapter(listView, new BrowseAdapter(ctx, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false), getEmptyMsgView());

    }

    ;

    /**
     * Clears the request so no reload can run before the check passes. A share with area 0 or less
     * or entry id 0 or less, such as the defaults 0 and -999, gets an invalid-code toast and
     * finishes the activity. A protected share goes to the password prompt and an open one to
     * startBrowse, and a failed check finishes the activity.
     */
    private void compareIfPwd(int area, final long entryId) {
        bto = null;

        chkPwdTask = new CheckSharedPasswordTask(ctx, b65ShareCode) {

            @Override
            protected void havePwdProtected(boolean ifpwd) {
                super.havePwdProtected(ifpwd);
                if (ifpwd) {
                    comparePwd(false);
                } else {
                    startBrowse();

                }
            }

            @Override
            protected void checkFail() {
                super.checkFail();
                ((Activity) ctx).finish();
            }

        };


        // The task is built above for every call but executed only when both values are positive.
        if (area > 0 && entryId > 0L) {
            chkPwdTask.execute(null, (Void[]) null);
        } else {
            AWSToast.makeText(getApplicationContext(), Res.string.invalid_share_code, Toast.LENGTH_LONG).show();
            finish();
            return;
        }


    }

    ;
}
