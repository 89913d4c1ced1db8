/*
 * Shows the contents of a share, opened from a saved share collection key, a short share code or a
 * long share code. setLayout works out the area, entry id and entry type from the fragment
 * arguments, using GetInfoByShareCodeTask for the long code. It then checks that the user is
 * logged in and asks whether the share is password protected, either prompting for the password or
 * calling startBrowse directly. startBrowse builds a BrowseFolderModel, and refreshData hands it
 * to the AWSBrowseFolderHelper singleton, whose listeners call successBrowseDisplay or
 * failBrowseDisplay to fill the list. Tapping a folder browses into it, tapping a file opens a
 * preview once storage permission is granted, and back navigation climbs parent folders until the
 * share root, then pops the fragment.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brireria.sharecode.NewURLtransfer;
import com.brireria.sharecode.ShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.CheckSharedPasswordTask;
import com.zallenor.asuswebstorage.ansytask.CompareSharePwdTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetInfoByShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.utility.MD5;

/**
 * Relies on fields inherited from BrowseFragment (adapter, recycler view, swipe layout, empty
 * view, browseFolderModel) and replaces the browse callbacks with the listeners declared below.
 */
public class SharedBrowseFragment extends BrowseFragment {
    public static final String TAG = "SharedBrowseFragment";

    /**
     * Config for the share's area, looked up again each time a list is shown or a file is opened,
     * and handed to the preview task.
     */
    private ApiConfig areaApiCfg = null;

    /**
     * Describe the share's root entry. The -999 values are placeholders until setLayout assigns
     * them; the check before the password task treats any id that is not positive as not yet
     * known.
     */
    private FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
    private String entryDisplay = null;
    private int area = 0;
    private long entryId = -999;
    /**
     * Id of the share's top folder; backProcess compares the current folder against it to decide
     * when to leave the fragment instead of climbing further.
     */
    private long rootBrowseId = -999;

    /**
     * Id of the folder last shown successfully, empty until the first success; failBrowseDisplay
     * compares a failed folder against it.
     */
    private String nowBrowseId = "";


    /**
     * Set only by the "ckey" and "inputShareCode" paths, so the password check in setLayout runs
     * only for those; the long code path leaves it null and starts browsing from its lookup
     * callback.
     */
    private String b65ShareCode;
    private boolean isgroupware = false;


    private boolean getShareCodeRunning = false;
    private boolean checkPwdRunning = false;

    /**
     * File or folder chosen through the item menu's download action, kept until the document tree
     * result with request code 48 or 49 arrives, which reads it to build the download.
     */
    private FsInfo tmpDownloadFs;

    /**
     * The bundle is expected to carry one of "ckey", "inputShareCode" or "inputLongShareCode";
     * with none of them setLayout starts no browse and the list stays empty.
     */
    public static SharedBrowseFragment newInstance(Bundle args) {
        SharedBrowseFragment fragment = new SharedBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: setInitContentView assigns the recycler view that initList configures
        // and the swipe layout that refreshData uses, so it must run before initList and
        // setLayout, which can trigger the first browse.
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.nowBrowseType = -522;

        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        setRecyclerViewEventListener(recyclerViewEventListener);

        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);

        setMenuClickListener();

        setInitContentView();
        initList();
        setLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item so the toolbar shows no options while a share is open.
        menu.clear();
    }

    @Override
    protected void showItemMenu(final int position) {
        // Uses share-specific menu entries and icons instead of the base fragment's arrays before
        // the bottom sheet is built.
        itemArray = context.getResources().getStringArray(R.array.share_browse_item_menu);
        itemIconArray = context.getResources().obtainTypedArray(R.array.share_browse_item_menu_icon);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet){
            // Keeps the sheet created by the enclosing method so the overrides below act on the
            // same sheet that was shown.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();

            @Override
            protected void onPermissionSuccess() {
                // Runs only after storage permission is granted, downloading the item the sheet
                // was opened for with the signed-in account's config.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before delegating so the later activity result for the chosen download
                // target can find the item.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // Passes the current model's group-aware flag so the copy uses the same setting as
                // the folder being viewed.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected void initList() {
        listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);

        // Both callbacks only delegate to the default implementation; page loading is driven
        // through recyclerViewEventListener instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter starts with an empty list, which successBrowseDisplay later replaces with
        // the server entries.
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(),
                baseDrawerActivity.apiConfig, 1);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);


        setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0,
                new LinearLayoutManager(context), null,
                null, listItemDecoration);
    }

    @Override
    protected void recyclerViewClickAction(final int position) {

        // Nothing is opened while the adapter or its list is missing; the position is assumed to
        // be a valid index once the list exists.
        if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null)
            return;

        final FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);

        if (fi.entryType == FsInfo.EntryType.Folder) {

            // Opening a folder replaces the current model with one for that folder in the same
            // area, starting at page 1 with the account's sort settings. The server result later
            // supplies the parent id that backProcess uses to return.
            this.browseFolderModel = new BrowseFolderModel(area,
                    BrowseFolderModel.BrowseType.ShareDataBrowse, String.valueOf(fi.id),
                    fi.display, false, true, fi.entryType);

            this.browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);

            this.browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
            refreshData();
        } else if (fi.entryType == FsInfo.EntryType.BrowseMore || fi.entryType == FsInfo.EntryType.NUll || fi.entryType == FsInfo.EntryType.Separate || fi.entryType == FsInfo.EntryType.Process) {
            return;
        } else {
            // Any other entry is treated as a file: storage read and write permissions are
            // requested first, and the preview starts only on success.
            String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The whole list, the tapped index and the area are stored on the application
                    // object so the preview can move between sibling entries.
                    areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                    ((ASUSWebstorage) context.getApplicationContext()).playList = fsInfoRecyclerViewAdapter.getList();
                    ((ASUSWebstorage) context.getApplicationContext()).playIdx = position;
                    ((ASUSWebstorage) context.getApplicationContext()).playArea = area;

                    GoFilePreviewTask goFilePreviewTask = new GoFilePreviewTask(context, areaApiCfg,
                            fi, getArguments());
                    // Passes the folder being viewed as the preview's parent folder.
                    goFilePreviewTask.parentFolder = browseFolderModel.getBrowseFolderId();
                    goFilePreviewTask.execute(null, (Void[]) null);
                }

                @Override
                public void requestFail(String[] denyPermissions) {
                    // On denial, a snackbar offers a button that opens the system settings so the
                    // user can grant storage access.
                    SnackBarComponent.showSnackBar(context, fragmentView,
                            R.string.storage_access_required_download, R.string.tab_seeting_butt, v -> {
                                GoPageUtil.goSystemSetting(context);
                            });
                }
            });
            permissionUtil.requestPermissions();
        }
    }

    private void setInitContentView() {
        recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // The spinner is switched on immediately because setLayout starts loading right after; a
        // swipe calls refreshData, which browses the current model again.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * Handles the first browse, refreshes and load-more requests; page changes and parent browses
     * use changePageBrowseReturnListener instead.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            // Only for the first page, and only when the progress value is 0, it sets the title
            // and clears the list so stale rows are not shown; progress for page 2 or later leaves
            // the rows so new results can be appended.
            if (browseFolderModel.getBrowsePage() <= 1) {
                if (values[0] == 0) {
                    if (browseFolderModel.getBrowseFolderName() != null && browseFolderModel.getBrowseFolderName().isEmpty() == false)
                        baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());

                    fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel bfm) {
            successBrowseDisplay(bfm, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel bfm, String token) {
            failBrowseDisplay(bfm, token);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            // An auth failure asks for a new token and stops the spinner without retrying the
            // browse here.
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void successBrowseDisplay(BrowseFolderModel bfm, Boolean init) {
        // The returned model becomes the current one, and its folder id is remembered for later
        // failure handling.
        super.successBrowseDisplay(bfm, init);
        browseFolderModel = bfm;
        nowBrowseId = browseFolderModel.getBrowseFolderId();
        baseDrawerActivity.getSupportActionBar().setTitle(bfm.getBrowseFolderName());

        // A pending save code is set only by startBrowse for the "inputShareCode" path. It is
        // cleared after one toast, so later refreshes do not report again; the outcome is read
        // from the helper's task.
        if (browseFolderModel.getNeedToSaveShareCode() != null) {
            browseFolderModel.setNeedToSaveShareCode(null);
            if (AWSBrowseFolderHelper.getInstance().browseFolderAsyncTask.saveSharedSuccess) {
                Toast.makeText(context, R.string.save_success_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.save_share_fail, Toast.LENGTH_LONG).show();
            }
        }

        // A non-empty result shows the list; a null or empty one hides it and shows the
        // empty-share message block.
        if (bfm.getFsInfos() != null && bfm.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
            fsInfoRecyclerViewAdapter.setList(bfm.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img,
                    R.drawable.empty_share_collection, R.id.s_browse_empty_txt1,
                    context.getString(R.string.saved_share_common_no_item_found1),
                    R.id.s_browse_empty_txt2,
                    context.getString(R.string.saved_share_common_no_item_found2));
        }
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel bfm, String token) {
        // A non-zero status means the folder could not be opened. If another folder was shown
        // before, for example nowBrowseId "100" while "200" failed, it steps back with
        // backProcess; when nothing has loaded yet, nowBrowseId is "" and the fragment is popped.
        // Status 0 clears the model and shows an empty list.
        super.failBrowseDisplay(bfm, token);
        if (bfm.getStatus() != 0) {
            this.browseFolderModel = bfm;
            if (nowBrowseId.isEmpty() == false && browseFolderModel.getBrowseFolderId() != null && nowBrowseId.equals(browseFolderModel.getBrowseFolderId()) == false) {
                backProcess(null);
            } else {
                baseDrawerActivity.getSupportFragmentManager().popBackStack();
            }
        } else {
            this.browseFolderModel = null;
            fsInfoRecyclerViewAdapter.setList(new LinkedList<FsInfo>());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void setLayout() {
        // Only the first argument present is used, checked in the order "ckey", then
        // "inputShareCode", then "inputLongShareCode".
        if (getArguments().getString("ckey") != null) {
            // A saved share entry already holds the area, entry id, type, display name and short
            // code, so the title can be set before loading.
            ShareCollection shareCo = new ShareCollection(getArguments().getString("ckey"));
            area = shareCo.getArea();
            entryId = shareCo.getEntryId();
            entryType = shareCo.getEntryType();
            entryDisplay = shareCo.getDisplay();
            rootBrowseId = entryId;
            baseDrawerActivity.getSupportActionBar().setTitle(entryDisplay);
            b65ShareCode = shareCo.getShareCode65();
        } else if (getArguments().getString("inputShareCode") != null) {
            b65ShareCode = getArguments().getString("inputShareCode");
            // The decoded array is read as entry id at index 0, area at index 1 and entry type
            // code at index 2.
            Long[] arrayShareCode = ShortenURL.shortenURLdec(b65ShareCode);
            entryId = arrayShareCode[0];
            area = arrayShareCode[1].intValue();
            entryType = FsInfo.EntryType.getType(arrayShareCode[2].intValue());


            rootBrowseId = entryId;

        } else if (getArguments().getString("inputLongShareCode") != null) {
            // The long code's details are available only in the asynchronous callback below, which
            // sets the entry fields and calls startBrowse itself. setLayout carries on to the
            // login check without waiting.
            AccessLogUtility.showInfoMessage(true, TAG, "input Long ShareCode", null);

            AsyncTaskListener o = new AsyncTaskListener() {

                @Override
                public void taskSuccess(Object tag, Object obj) {
                    getShareCodeRunning = false;

                    GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) obj;
                    // The entry id and type come from the server response, while the area is
                    // decoded from the code string itself.
                    entryId = Long.parseLong(response.getEntryId());
                    // the area is encoded after the first 32 characters of the long share code
                    area = NewURLtransfer.decode(getArguments().getString("inputLongShareCode").trim().substring(32)).intValue();
                    int intEntryType = Integer.parseInt(response.getEntryType());
                    // A response type of 1 maps to entry type code 0 and any other value to code
                    // 1; for example "1" gives getType(0) and "2" gives getType(1).
                    if (intEntryType == 1) {
                        entryType = FsInfo.EntryType.getType(0);
                    } else {
                        entryType = FsInfo.EntryType.getType(1);
                    }
                    // Any non-zero group-aware value counts as true.
                    isgroupware = (response.getIsgroupaware() == 0) ? false : true;
                    rootBrowseId = entryId;
                    startBrowse();

                }

                @Override
                public void taskFail(Object tag) {
                    getShareCodeRunning = false;
                    Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void taskOtherProblem(Object tag, Object obj) {
                    getShareCodeRunning = false;

                }

            };

            new GetInfoByShareCodeTask(context, baseDrawerActivity.apiConfig, getArguments().getString("inputLongShareCode"), o).
                    execute(null, (Void[]) null);
        }

        // Browsing needs a config with a non-blank user id and a token. Without them the user is
        // sent to the splash page; only when the config is missing and a short code was given is a
        // dialog shown first, explaining that login is needed to add the share.
        if (baseDrawerActivity.apiConfig == null || baseDrawerActivity.apiConfig.userid == null || baseDrawerActivity.apiConfig.userid.trim().length() == 0 ||
                baseDrawerActivity.apiConfig.getToken() == null) {
            if (baseDrawerActivity.apiConfig == null && getArguments().getString("inputShareCode") != null) {
                materialDialogComponent.showMessage(null,
                        context.getString(R.string.login_to_add_share),
                        v -> {
                            GoPageUtil.goSplashPage(context);
                        });
                materialDialogComponent.show();
            } else {
                GoPageUtil.goSplashPage(context);
            }
            return;
        }



        if (b65ShareCode != null) {
            // Clearing the model makes refreshData request nothing until the password step
            // finishes and startBrowse builds a new model.
            this.browseFolderModel = null;
            CheckSharedPasswordTask checkSharedPasswordTask = new CheckSharedPasswordTask(context, b65ShareCode) {
                @Override
                protected void havePwdProtected(boolean pwdProtected) {
                    super.havePwdProtected(pwdProtected);
                    checkPwdRunning = true;
                    if (pwdProtected)
                        comparePwd();
                    else {
                        startBrowse();
                    }
                }

                @Override
                protected void checkFail() {
                    super.checkFail();
                    checkPwdRunning = true;
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                }
            };


            // The check runs when the area and entry id are both positive, as after a saved entry
            // or a decoded code, or otherwise when a service gateway is configured; with neither,
            // the fragment is popped and an invalid-code toast is shown.
            if (area > 0 && entryId > 0) {
                checkPwdRunning = true;
                checkSharedPasswordTask.execute(null, (Void[]) null);
            } else if (ConfigUtility.getConfigServiceGateway(context) != null) {
                checkPwdRunning = true;
                checkSharedPasswordTask.execute(null, (Void[]) null);
            } else {
                baseDrawerActivity.getSupportFragmentManager().popBackStack();
                Toast.makeText(context, R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Shows a dialog with a masked input field. On confirm, the trimmed input is MD5-hashed and
     * compared for this entry, type and area; status 1 starts browsing, and any other status shows
     * an error alert whose button reopens this dialog, so the user retries until correct or
     * cancels. Cancel pops the fragment.
     */
    private void comparePwd() {
        EditText editName = new EditText(context);
        editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editName.setHint(R.string.popup_window_verification);
        editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
        MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(context);
        materialDialogComponent.showView(editName,
                context.getString(R.string.popup_window_verification_title),
                context.getString(R.string.Btn_confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        materialDialogComponent.dismiss();
                        CompareSharePwdTask compareSharePwdTask = new CompareSharePwdTask(context, baseDrawerActivity.apiConfig,
                                entryId, entryType,
                                area,
                                MD5.encode(editName.getText().toString().trim())) {
                            @Override
                            protected void compareSattus(int status) {
                                super.compareSattus(status);
                                if (status == 1)
                                    startBrowse();
                                else {
                                    AlertDialogComponent.showMessage(context,
                                            context.getString(R.string.popup_window_verification_title),
                                            context.getString(R.string.verification_code_error),
                                            context.getString(R.string.Btn_confirm),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    comparePwd();

                                                }
                                            });
                                }
                            }
                        };

                        compareSharePwdTask.execute(null, (Void[]) null);
                    }
                },
                context.getString(R.string.common_login_cancel_butt), v -> {
                    materialDialogComponent.dismiss();
                    getParentFragmentManager().popBackStack();
                });

        materialDialogComponent.show();
        // Installed after show so the dialog exists. The back key also dismisses the dialog and
        // leaves the fragment; returning false lets the dialog still handle the key itself.
        materialDialogComponent.getMaterialDialog().getAlertDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                materialDialogComponent.dismiss();
                getParentFragmentManager().popBackStack();
            }

            return false;
        });
    }

    /**
     * Builds the root model from the fields setLayout filled in, using the sort settings saved for
     * the signed-in user.
     */
    private void startBrowse() {
        this.browseFolderModel = new BrowseFolderModel(area,
                BrowseFolderModel.BrowseType.ShareDataBrowse, String.valueOf(entryId),
                this.entryDisplay, false, true, this.entryType);
        this.browseFolderModel.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSort), BrowseFolderModel.SortDirection.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSortByDesc));
        // Only a typed short code is marked for saving, so successBrowseDisplay reports whether
        // the share was added.
        if (getArguments().getString("inputShareCode") != null) {
            browseFolderModel.setNeedToSaveShareCode(getArguments().getString("inputShareCode"));
        }
        refreshData();
    }

    @Override
    protected void refreshData() {
        // Keeps the spinner on while loading. No request is made while the model is null, as
        // during the password step. For pages beyond 1 the current rows are passed so results are
        // appended; page 1 passes null and the list is replaced.
        super.refreshData();
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        if (this.browseFolderModel != null) {
            List<FsInfo> fsInfoList = null;

            if (fsInfoRecyclerViewAdapter != null && browseFolderModel.getBrowsePage() > 1)
                fsInfoList = fsInfoRecyclerViewAdapter.getList();

            AWSBrowseFolderHelper.getInstance().browseFolder(context, this.browseFolderModel, fsInfoList, browseReturnListener);
        }
    }

    @Override
    protected void backProcess(View v) {
        // Acts only when the helper is idle and the model has a parent id that is not empty, "-5"
        // or "-999". At the share root it pops the fragment. Otherwise it browses the parent only
        // when the parsed id is at least 0 or equals -3; for example parent "42" builds an entry
        // with id 42 and loads it. A parse failure hands control to shareCollectionBtFunction.
        super.backProcess(v);
        if (AWSBrowseFolderHelper.getInstance().isRunning == false &&
                this.browseFolderModel != null &&
                this.browseFolderModel.getParentFolderId() != null &&
                this.browseFolderModel.getParentFolderId().length() > 0 && this.browseFolderModel.getParentFolderId().equals("-5") == false && this.browseFolderModel.getParentFolderId().equals("-999") == false) {

            try {
                Long pid = Long.parseLong(this.browseFolderModel.getParentFolderId());
                if (this.browseFolderModel.getBrowseFolderId().equals(String.valueOf(rootBrowseId))) {
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                } else {
                    if (pid >= 0 || pid == -3) {
                        FsInfo fi = new FsInfo();
                        fi.id = this.browseFolderModel.getParentFolderId();
                        fi.display = this.browseFolderModel.getParentFolderName();
                        fi.isbackup = (this.browseFolderModel.isBackup() ? "1" : "0");
                        fi.isReadOnly = this.browseFolderModel.isReadOnly();
                        // The parent model is built from the account config and a minimal entry
                        // carrying the id, name, backup flag and read-only flag of the parent.
                        this.browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);

                        this.browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);

                        this.browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                        // The list is cleared before loading because
                        // changePageBrowseReturnListener ignores progress and will not clear it.
                        if (fsInfoRecyclerViewAdapter != null) {
                            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        AWSBrowseFolderHelper.getInstance().browseFolder(context, this.browseFolderModel, null, true, changePageBrowseReturnListener);
                    }
                }
            } catch (Exception e) {
                baseDrawerActivity.shareCollectionBtFunction(null);
            }
        }
    }

    private void setMenuClickListener() {
        // Routes the toolbar's back button to this fragment's backProcess.
        baseDrawerActivity.setBackClickListener(backClickListener);
    }

    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        backProcess(null);
    };

    /**
     * Used for page changes and parent browses, where the caller has already cleared the list. It
     * resets isBrowsingMore on success, failure and auth failure, but not on connection failure.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onSuccess(BrowseFolderModel bfm) {
            isBrowsingMore = false;
            successBrowseDisplay(bfm, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... integers) {

        }

        @Override
        public void onFail(BrowseFolderModel bfm, String token) {
            isBrowsingMore = false;
            failBrowseDisplay(bfm, token);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected boolean recyclerViewLongClickAction(int position) {

        return true;
    }

    private RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel bfm) {
            // Moving to another page replaces the rows: the list is cleared and the page is loaded
            // without the old entries.
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bfm, null, true,
                    changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel mbfm) {
            // Loading more passes the current rows so the helper appends to them, reporting
            // through browseReturnListener, which clears only on the first page.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, mbfm, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Request code 900 is handled only while the adapter is in select mode and runs a move
            // with the returned target folder; a missing group-aware flag defaults to true here.
            if (fsInfoRecyclerViewAdapter != null &&
                    fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder", null);
                        boolean isgroupaware = bundle.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context,
                                baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                                currentTargetFolder, isgroupaware, 900, moveInfo,
                                browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> fileIds = bundle.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bundle.getStringArrayList("folderIds");
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        String provide_user_id = bundle.getString("provide_user_id");
                        String owner = bundle.getString("owner");
                        // Multi-select is cancelled before the copy is started with the returned
                        // file and folder ids.
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context,
                                baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                                fileIds, folderIds, currentTargetFolder, isgroupaware,
                                provide_user_id, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                // Request code 899 runs the same move helper without requiring select mode.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        BrowseActivityUtility.moveToByActivityResult(context,
                                baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter,
                                currentTargetFolder, isgroupaware, 899, moveInfo,
                                browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
                // Codes 48 and 49 carry the document tree the user picked; its read and write
                // grant is made persistable so the download can still write there later.
                Uri treeUri = data.getData();
                // Persist access permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                }
                DownloadItem item = new DownloadItem();
                // Code 48 downloads the remembered item as a single file, while 49 hands it to the
                // folder download task; both record the chosen path and set the service's download
                // type before starting.
                switch (requestCode) {
                    case 48:
                        item.fileid = Long.parseLong(tmpDownloadFs.id);
                        item.userid = baseDrawerActivity.apiConfig.userid;
                        item.homeid = baseDrawerActivity.apiConfig.deviceId;
                        item.filename = tmpDownloadFs.display;
                        item.size = tmpDownloadFs.fsize;
                        item.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        item.areaid = 0;
                        // The flags are checked in order and the last match wins, so an infected
                        // file gets ISINFECTED even if it is also a privacy risk or suspect.
                        if (tmpDownloadFs.isprivacyrisk) {
                            item.status = DownloadItem.PRIVACY_RISK;
                        }
                        if (tmpDownloadFs.isprivacysuspect) {
                            item.status = DownloadItem.PRIVACY_SUSPECT;
                        }
                        if (tmpDownloadFs.isinfected) {
                            item.status = DownloadItem.ISINFECTED;
                        }
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 1;
                        new AddDownloadTask(context, treeUri.toString(), item,
                                baseDrawerActivity.apiConfig.userid, item.filename).execute(null, (Void[]) null);
                        break;
                    case 49:
                        // The folder download task takes an array, so the single remembered entry
                        // is wrapped in a one-element array.
                        FsInfo[] fsInfos = new FsInfo[1];
                        fsInfos[0] = tmpDownloadFs;
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 2;
                        new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, treeUri.toString()).execute(null, (Void[]) null);
                        break;
                }
            }
        }
    };

}
