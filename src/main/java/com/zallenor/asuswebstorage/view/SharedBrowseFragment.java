/*
 * Fragment that opens a share and lets the user browse it. The share comes from the fragment
 * arguments as a saved collection key, a short share code or a long share code. onActivityCreated
 * wires the views and listeners, then setLayout works out the area, entry id and entry type and
 * checks that the user is logged in. Short codes and collection keys go through a password check
 * (comparePwd) before startBrowse. startBrowse builds the BrowseToObject request (bto), and
 * refreshData hands it to AWSBrowseFolderHelper, whose listener callbacks fill the recycler
 * adapter and store the result in bv. The fields bto, bv, nowBrowseId and rootBrowseId are shared
 * by browsing, failure handling and backProcess, which either goes to the parent folder or leaves
 * the share at its root. Activity results carry back the user's target for move and copy, and the
 * save location for downloads.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.sharecode.NewURLtransfer;
import com.brireria.sharecode.ShortenURL;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.CheckSharedPasswordTask;
import com.zallenor.asuswebstorage.ansytask.CompareSharePwdTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetInfoByShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.utility.MD5;

/**
 * Browse screen for a share, built on BrowseFragment's list, paging and bottom-sheet machinery. It
 * changes how the browse target is resolved and how going back works.
 */
public class SharedBrowseFragment extends BrowseFragment {
    public static final String TAG = SharedBrowseFragment.class.getSimpleName();

    /**
     * Looked up in initActionIcon only to be hidden, so this screen shows no create or upload
     * button.
     */
    private ImageView newBt;
    private ImageView uploadBt;
    /**
     * API config for the share's area. It is fetched again before each file preview and after each
     * successful browse.
     */
    private ApiConfig areaApiCfg = null;
    private FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
    private String entryDisplay = null;
    private int area = 0;
    /**
     * Starts at -999. Until setLayout assigns a real id, the area > 0 && entryId > 0 test in
     * setLayout fails, and the service gateway check decides instead.
     */
    private long entryId = -999L;
    /**
     * Folder id of the share's top entry. backProcess pops the fragment, instead of browsing
     * upward, when the shown folder id equals this value.
     */
    private long rootBrowseId = -999L;
    /**
     * Id of the last folder that loaded. failBrowseDisplay reads an empty value as "nothing has
     * loaded yet".
     */
    private String nowBrowseId = "";
    /**
     * When non-null after setLayout parses the arguments, the share goes through the password
     * check before browsing starts.
     */
    private String b65ShareCode;
    /**
     * File chosen for download in the bottom sheet. It is kept here because the save-location
     * result comes back later, in activityResultListener, under request code 48 or 49.
     */
    private FsInfo tmpDownloadFs;
    /**
     * Set from the isgroupaware value of the long share code lookup.
     */
    private boolean isgroupware = false;

    private boolean getShareCodeRunning = false;
    private boolean checkPwdRunning = false;

    /**
     * Registered with the activity by setMenuClickListener, so the toolbar back arrow goes through
     * the same backProcess logic as other back actions.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        @Override
        public void onClick() {
            backProcess(null);
        }
    };

    /**
     * The bundle must hold one of "ckey", "inputShareCode" or "inputLongShareCode" for setLayout
     * to resolve a share. The optional "saved" key also shows the save-search button.
     */
    public static SharedBrowseFragment newInstance(Bundle bundle) {
        SharedBrowseFragment fragment = new SharedBrowseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters here. setInitContentView finds recyclerView and mSwipeRefreshLayout before
     * initList uses recyclerView. setLayout runs last because its callbacks may reach refreshData,
     * which needs both the adapter and the refresh layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.nowBrowseType = -522;
        // The empty-state block starts hidden. successBrowseDisplay shows it only when a folder
        // comes back with no items.
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        setRecyclerViewEventListener(recyclerViewEventListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        setMenuClickListener();
        setInitContentView();
        initList();
        setLayout();
    }

    /**
     * Clears every menu entry, so this screen contributes no options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Uses the share-specific item menu arrays, so the bottom sheet offers only the actions that
     * fit a share.
     */
    @Override
    protected void showItemMenu(int position) {
        itemArray = getResources().getStringArray(R.array.share_browse_item_menu);
        itemIconArray = getResources().obtainTypedArray(R.array.share_browse_item_menu_icon);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // These fields shadow the outer ones with the sheet and position given to this
            // listener, so the overrides below act on the item that was tapped.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs after storage permission is granted. It downloads the sheet's item using
                // the current browse request.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Stored before calling super, so the file is known when the save-location
                // activity result arrives.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, bto);
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected void initList() {
        // The scroll listener only forwards to the defaults. Paging is driven by
        // recyclerViewEventListener instead.
        listItemDecoration = new DividerListItemDecoration(context, 1);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter starts with an empty list and is filled by the browse callbacks.
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, 1);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
    }

    /**
     * Handles a tap by item kind. A folder starts a fresh first-page browse of that folder.
     * Paging, empty, separator and progress rows do nothing. Any other entry is treated as a file
     * to preview once storage permissions are granted.
     */
    @Override
    protected void recyclerViewClickAction(final int position) {
        // Returns early if the adapter or its list is not ready yet, such as before the first
        // browse finishes.
        if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null) {
            return;
        }
        // position indexes the adapter list directly, so it must be inside the list's current
        // bounds.
        final FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);
        if (fi.entryType == FsInfo.EntryType.Folder) {
            bto = new BrowseToObject(area,
                    BrowseToObject.BrowseType.ShareDataBrowse,
                    String.valueOf(fi.id), fi.display, false, true, fi.entryType);
            // Page 1 matters: refreshData passes no existing list when the page is 1 or below, so
            // the new folder replaces the old rows instead of being appended.
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);

            bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                    BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            refreshData();
        } else if (fi.entryType == FsInfo.EntryType.BrowseMore
                || fi.entryType == FsInfo.EntryType.NUll
                || fi.entryType == FsInfo.EntryType.Separate
                || fi.entryType == FsInfo.EntryType.Process) {
            return;
        } else {
            String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
            permissionUtil = new PermissionUtil(this, permission, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The whole current list, the tapped index and the area are stored on the
                    // application object, so the preview screen can step through neighbouring
                    // files. Example: tapping the third row sets the play index to 2.
                    areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
                    ((ASUSWebstorage) context.getApplicationContext()).playList = fsInfoRecyclerViewAdapter.getList();
                    ((ASUSWebstorage) context.getApplicationContext()).playIdx = position;
                    ((ASUSWebstorage) context.getApplicationContext()).playArea = area;
                    GoFilePreviewTask task = new GoFilePreviewTask(context, areaApiCfg, fi, getArguments());
                    // bv must already hold a successful browse here, because the preview's parent
                    // folder is taken from it.
                    task.parentFolder = bv.getBrowseFolderId();
                    task.execute(null, (Void) null);
                }

                @Override
                public void requestFail(String[] deniedPermissions) {
                    // On denial, the snackbar's settings action opens the app's detail settings so
                    // the user can grant storage access.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.getDetail(context);
                        }
                    });
                }
            });
            permissionUtil.requestPermissions();
        }
    }

    /**
     * Listener for first loads, refreshes and load-more. It clears the list and sets the title
     * only for the first page and only when the progress value is 0, so load-more results are
     * appended to the rows already shown.
     */
    AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... values) {
            if (bto.getBrowsePage() <= 1 && values[0].intValue() == 0) {
                if (bto.getBrowseName() != null && !bto.getBrowseName().isEmpty()) {
                    baseDrawerActivity.getSupportActionBar().setTitle(bto.getBrowseName());
                }
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(BrowseVo rBv) {
            successBrowseDisplay(rBv, true);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo rBv) {
            failBrowseDisplay(rBv);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // An expired or rejected token triggers a token renewal. The spinners stop either way.
        @Override
        public void onFailAuth() {
            renewToken();
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Listener for page jumps and back navigation. Each outcome except a connection failure clears
     * isBrowsingMore. onProgress does nothing because the callers have already emptied the list.
     */
    AWSBrowseFolderHelper.BrowseReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {
        @Override
        public void onProgress(Integer... values) {
        }

        @Override
        public void onSuccess(BrowseVo rBv) {
            isBrowsingMore = false;
            successBrowseDisplay(rBv, true);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo rBv) {
            isBrowsingMore = false;
            failBrowseDisplay(rBv);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            renewToken();
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    RecyclerViewEventListener recyclerViewEventListener = new RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseToObject nextPagebto) {
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, nextPagebto, null,
                    true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseToObject loadMorebto) {
            AWSBrowseFolderHelper.getInstance().browseFolder(
                    context, loadMorebto, fsInfoRecyclerViewAdapter.getList(),
                    false, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, browseReturnListener);
        }
    };

    /**
     * Long presses do nothing here and return true, so the base class's multi-select is never
     * entered from this screen.
     */
    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        return true;
    }

    /**
     * Keeps the result in bv and records its folder id in nowBrowseId for later failure handling.
     * It uses the folder's name as the title, then shows either the items or the empty-state
     * block.
     */
    @Override
    protected void successBrowseDisplay(BrowseVo rBv, Boolean enableCache) {
        this.bv = rBv;
        nowBrowseId = bv.getBrowseFolderId();
        baseDrawerActivity.getSupportActionBar().setTitle(this.bv.getBrowseFolderName());
        // A share code to save is attached only by startBrowse for "inputShareCode". It is cleared
        // here so the save result toast appears once, on the first successful load.
        if (bto.getNeedToSaveShareCode() != null) {
            bto.setNeedToSaveShareCode(null);
            if (AWSBrowseFolderHelper.getInstance().browseTask.saveSharedSuccess) {
                Toast.makeText(context, R.string.save_success_msg, Toast.LENGTH_LONG)
                        .show();

            } else {
                Toast.makeText(context, R.string.save_share_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
        if (bv.getFsInfos() != null && bv.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
            fsInfoRecyclerViewAdapter.setList(this.bv.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_share_collection, R.id.s_browse_empty_txt1,
                    getString(R.string.saved_share_common_no_item_found1), R.id.s_browse_empty_txt2,
                    getString(R.string.saved_share_common_no_item_found2));
        }
    }

    /**
     * A non-zero status means the browse failed. If a folder had loaded before, bv is set up so
     * backProcess browses nowBrowseId again. Example: root 100, last loaded folder "205", then a
     * failed open of a child. Parent "205" with browse id "-1" does not match the root, so folder
     * 205 reloads. If nothing had loaded, the fragment is popped. A status of 0 clears bv and
     * empties the list.
     */
    @Override
    protected void failBrowseDisplay(BrowseVo rBv) {
        if (rBv.getStatus().getInt() != 0) {
            this.bv = rBv;
            if (!nowBrowseId.isEmpty()) {
                this.bv.setParentFolderId(nowBrowseId);
                this.bv.setBrowseFolderId("-1");
                backProcess(null);
            } else {
                baseDrawerActivity.getSupportFragmentManager().popBackStack();
            }
        } else {
            this.bv = null;
            fsInfoRecyclerViewAdapter.setList(new LinkedList<FsInfo>());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void setInitContentView() {
        // The plain list view from the layout is hidden, and only the recycler view is used.
        listView = (ListView) fragmentView.findViewById(R.id.s_browse_list);
        listView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // The spinner starts on, so it covers the share code lookup and password check before any
        // browse begins.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Resolves the share from the arguments, in priority order: a collection key, a short code,
     * then a long code. Only one source is used. It then checks the login state, and for short
     * codes and collection keys it starts the password check.
     */
    private void setLayout() {
        if (getArguments().getString("ckey") != null) {
            ShareCollection sc = new ShareCollection(getArguments().getString("ckey"));
            area = sc.getArea();
            entryId = sc.getEntryId();
            entryType = sc.getEntryType();
            entryDisplay = sc.getDisplay();
            rootBrowseId = entryId;
            baseDrawerActivity.getSupportActionBar().setTitle(entryDisplay);
            b65ShareCode = sc.getShareCode65();
        } else if (getArguments().getString("inputShareCode") != null) {
            b65ShareCode = getArguments().getString("inputShareCode");
            // The decoded array is read as [0] entry id, [1] area, [2] entry type code.
            Long[] shareEntry = ShortenURL.shortenURLdec(b65ShareCode);
            entryId = shareEntry[0];
            area = shareEntry[1].intValue();
            entryType = FsInfo.EntryType.getType(shareEntry[2].intValue());
            rootBrowseId = entryId;
        } else if (getArguments().getString("inputLongShareCode") != null) {
            Log.e(TAG, "inputLongShareCode");
            // The long code is resolved by a server lookup. Its success callback calls startBrowse
            // directly, because this path leaves b65ShareCode null and so never reaches the
            // password check below.
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void taskSuccess(Object success, Object result) {
                    getShareCodeRunning = false;
                    Log.e(TAG, entryId + "," + entryType + "," + rootBrowseId);
                    GetInfoBySharecodeResponse getInfoBySharecodeResponse = (GetInfoBySharecodeResponse) result;
                    Log.e(TAG, getInfoBySharecodeResponse.getEntryId());
                    entryId = Long.parseLong(getInfoBySharecodeResponse.getEntryId());
                    // The area comes from the trimmed long code's characters after index 32.
                    // Example: a 34-character code decodes its last two characters.
                    area = NewURLtransfer.decode(getArguments().getString("inputLongShareCode").trim().substring(32)).intValue();
                    // A response entry type of 1 maps to local type 0, and any other value maps to
                    // local type 1.
                    if (Integer.parseInt(getInfoBySharecodeResponse.getEntryType()) == 1) {
                        entryType = FsInfo.EntryType.getType(0);
                    } else {
                        entryType = FsInfo.EntryType.getType(1);
                    }
                    if (getInfoBySharecodeResponse.getIsgroupaware() == 0) {
                        isgroupware = false;
                    } else {
                        isgroupware = true;
                    }
                    rootBrowseId = entryId;
                    startBrowse();
                }

                @Override
                public void taskFail(Object fail) {
                    getShareCodeRunning = false;
                    Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void taskOtherProblem(Object success, Object result) {
                    getShareCodeRunning = false;
                }
            };
            GetInfoByShareCodeTask getInfoByShareCodeTask = new GetInfoByShareCodeTask(context, baseDrawerActivity.apiConfig, getArguments().getString("inputLongShareCode"), asyncTaskListener);
            getInfoByShareCodeTask.execute(null, (Void) null);
        }
        // A missing config, a blank user id or a missing token sends the user to the splash page.
        // A dialog is shown first only when there is no config at all and a short code was given,
        // so the user learns why they are leaving.
        if (baseDrawerActivity.apiConfig == null
                || baseDrawerActivity.apiConfig.userid == null
                || baseDrawerActivity.apiConfig.userid.trim().length() == 0
                || baseDrawerActivity.apiConfig.getToken() == null) {
            if (baseDrawerActivity.apiConfig == null && getArguments().getString("inputShareCode") != null) {
                materialDialogComponent.showMessage(null, getString(R.string.login_to_add_share), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoPageUtil.goSplashPage(context);
                    }
                });
                materialDialogComponent.show();
            } else {
                GoPageUtil.goSplashPage(context);
            }
            return;
        }
        // bto is cleared so refreshData does nothing until startBrowse builds a request after the
        // check passes.
        if (b65ShareCode != null) {
            bto = null;
            CheckSharedPasswordTask task = new CheckSharedPasswordTask(context, b65ShareCode) {
                @Override
                protected void havePwdProtected(boolean havePwd) {
                    super.havePwdProtected(havePwd);
                    checkPwdRunning = true;
                    if (havePwd) {
                        comparePwd();
                    } else {
                        startBrowse();
                    }
                }

                @Override
                protected void checkFail() {
                    super.checkFail();
                    checkPwdRunning = true;
                    // If the check itself fails, the fragment is closed.
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                }
            };
            // If the area and entry id are already positive, the check runs at once. Otherwise it
            // runs only if a service gateway is known. Without one, the fragment closes with an
            // invalid-code message. Example: area 0 from a collection key leads to the gateway
            // test.
            if (area > 0 && entryId > 0) {
                checkPwdRunning = true;
                task.execute(null, (Void) null);
            } else {
                if (Res.getResServiceGateway(context) != null) {
                    checkPwdRunning = true;
                    task.execute(null, (Void) null);
                } else {
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                    Toast.makeText(context, R.string.invalid_share_code, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Asks for the share password in a dialog with a masked field. The trimmed input is MD5-hashed
     * before it is sent to CompareSharePwdTask. A result of 1 starts browsing. Any other result
     * shows an error whose button calls comparePwd again, so the user can retry without limit.
     * Cancel closes the share.
     */
    private void comparePwd() {
        final EditText editName = new EditText(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editName.setLayoutParams(layoutParams);
        editName.setHint(R.string.popup_window_verification);
        editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(context);
        materialDialogComponent.showView(editName, context.getString(R.string.popup_window_verification_title), context.getString(R.string.Btn_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialogComponent.dismiss();
                CompareSharePwdTask comparePwd = new CompareSharePwdTask(context, baseDrawerActivity.apiConfig, entryId, entryType, area,
                        MD5.encode(editName.getText().toString().trim())) {
                    @Override
                    protected void compareSattus(int result) {
                        super.compareSattus(result);
                        if (result == 1) {
                            startBrowse();
                        } else {
                            AlertDialogComponent.showMessage(context, context.getString(R.string.popup_window_verification_title), context.getString(R.string.verification_code_error), context.getString(R.string.Btn_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    comparePwd();
                                }
                            });
                        }
                    }
                };
                comparePwd.execute(null, (Void) null);
            }
        }, context.getString(R.string.common_login_cancel_butt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialogComponent.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        materialDialogComponent.show();
        // The key listener is attached after show(), once the underlying AlertDialog exists. Key
        // code 4 dismisses the dialog and pops the fragment. Returning false leaves the event to
        // default handling.
        materialDialogComponent.getMaterialDialog().getAlertDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    materialDialogComponent.dismiss();
                    getFragmentManager().popBackStack();
                }
                return false;
            }
        });
    }

    /**
     * Builds the request for the share's top entry, sorted by the current user's account settings.
     * For short and long codes entryDisplay is null, so the title comes from the folder name in
     * successBrowseDisplay.
     */
    private void startBrowse() {
        Log.e(TAG, area + "," + (BrowseToObject.BrowseType.ShareDataBrowse) + "," + String.valueOf(entryId) + "," + entryDisplay + "," + false + "," + true + "," + entryType);
        bto = new BrowseToObject(area,
                BrowseToObject.BrowseType.ShareDataBrowse,
                String.valueOf(entryId), entryDisplay, false, true, entryType);
        // Unlike folder taps and back navigation, the first request uses search paging starting at
        // page 0.
        bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);

        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSort),
                BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSortByDesc));
        // For a newly entered short code, the request carries the code so the helper saves the
        // share. successBrowseDisplay then reports whether saving worked.
        if (getArguments().getString("inputShareCode") != null) {
            bto.setNeedToSaveShareCode(getArguments().getString("inputShareCode"));
        }
        initActionIcon();
        refreshData();
    }


    /**
     * Turns the spinner on if it is not already running. If bto exists, it browses, passing the
     * current rows only for pages after the first. Example: page 3 appends to the list, while page
     * 1 replaces it.
     */
    @Override
    protected void refreshData() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        if (bto != null) {
            List<FsInfo> fsInfoList = (fsInfoRecyclerViewAdapter != null && bto.getBrowsePage() > 1) ? fsInfoRecyclerViewAdapter.getList() : null;
            AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, fsInfoList, browseReturnListener);
        }
    }

    /**
     * Shows search and hides create and upload. The save-search button appears only when the
     * arguments contain "saved".
     */
    private void initActionIcon() {
        searchBtn = (ImageButton) fragmentView.findViewById(R.id.searchBt);
        newBt = (ImageView) fragmentView.findViewById(R.id.newBt);
        uploadBt = (ImageView) fragmentView.findViewById(R.id.uploadBt);
        searchBtn.setVisibility(View.VISIBLE);
        newBt.setVisibility(View.GONE);
        uploadBt.setVisibility(View.GONE);
        if (getArguments().getString("saved") != null) {
            View view = (View) fragmentView.findViewById(R.id.saveSearchBt);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the base back handling first. It goes upward only when no browse is running, so two
     * browses never overlap, and when bv has a parent id other than -5 or -999.
     */
    @Override
    protected void backProcess(View view) {
        super.backProcess(view);
        // Go up to the parent folder, or leave the share when already at its root
        if (!AWSBrowseFolderHelper.getInstance().isRunning
                && bv != null && bv.getParentFolderId() != null
                && !bv.getParentFolderId().isEmpty()
                && !bv.getParentFolderId().equals("-5")
                && !bv.getParentFolderId().equals("-999")) {
            try {
                // A parent id that is not a number throws. The catch below then switches the
                // activity to the share collection.
                long parenTid = Long.valueOf(bv.getParentFolderId());
                // At the share's root there is nowhere higher inside the share, so the fragment is
                // popped. Example: rootBrowseId 100 with browse id "100" pops, whatever the parent
                // is.
                if (bv.getBrowseFolderId().equals(String.valueOf(rootBrowseId))) {
                    baseDrawerActivity.getSupportFragmentManager().popBackStack();
                } else if (parenTid >= 0 || parenTid == -3) {
                    // The parent is browsed as a fresh first page. It uses the config for area
                    // "0", copies the backup and read-only flags from the current request, and
                    // clears the list first.
                    FsInfo fi = new FsInfo();
                    fi.id = bv.getParentFolderId();
                    fi.display = bv.getParentFolderName();
                    fi.isbackup = bto.isBackup() ? "1" : "0";
                    fi.isReadOnly = bto.isReadOnly();
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort),
                            BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
                    updateOffline = false;
                    if (fsInfoRecyclerViewAdapter != null) {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    AWSBrowseFolderHelper.getInstance().browseFolder(
                            context, bto, null,
                            true, baseDrawerActivity.ownerId, baseDrawerActivity.privilege, changePageBrowseReturnListener);
                }
            } catch (Exception e) {
                baseDrawerActivity.shareCollectionBtFunction(null);
            }
        } else {
            // With no parent to go to, the first-time-use flag is cleared once, both in memory and
            // in storage.
            if (getResources().getBoolean(R.bool.isFirstTimeToUse)
                    && ASUSWebstorage.isFirstTimeToUse) {
                ASUSWebstorage.isFirstTimeToUse = false;
                OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
            }
        }
    }

    private void setMenuClickListener() {
        baseDrawerActivity.setBackClickListener(backClickListener);
    }

    /**
     * Routes results by request code. 900, only in multi-select mode, moves items. 901 copies the
     * ids returned by the picker, after leaving multi-select mode. 899 also moves items. 48 and 49
     * carry the save location for a single-file or a folder download of tmpDownloadFs.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder", null);
                        // For 900, a missing group flag defaults to true. The 899 and 901 branches
                        // use getBoolean's default of false.
                        boolean isgroupaware = bundle.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, 900, moveInfo, bv);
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
                        String targetId = bundle.getString("provide_user_id");
                        String targetUserid = bundle.getString("owner");
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, fileIds, folderIds, currentTargetFolder, isgroupaware, targetId, targetUserid);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String currentTargetFolder = bundle.getString("currentTargetFolder");
                        boolean isgroupaware = bundle.getBoolean("isgroupaware");
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig,
                                fsInfoRecyclerViewAdapter, currentTargetFolder, isgroupaware, 899, moveInfo, bv);
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
                    Uri uri = data.getData();
                    // From API 19 on, the chosen document URI's read and write grants are kept
                    // across restarts, so later download writes can still reach it.
                    if (Build.VERSION.SDK_INT >= 19) {
                        context.getContentResolver()
                                .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    DownloadItem dItem = new DownloadItem();
                    // Only 48 or 49 reach this point, so this branch handles 49 as a folder
                    // download of the remembered item.
                    if (requestCode != 48) {
                        if (requestCode == 49) {
                            FsInfo[] fsList = {tmpDownloadFs};
                            ASUSWebstorage.lastDownloadPath = uri
                                    .toString();
                            // The static download type and last path are set before the task
                            // starts, for the download service to read.
                            DownloadService.downloadType = 2;
                            new FolderDownloadProcessTask(
                                    context,
                                    0,
                                    baseDrawerActivity.apiConfig,
                                    fsList,
                                    uri.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
                                protected void onGetAllDownloadList(
                                        List<DownloadItem> itemList) {
                                    super.onGetAllDownloadList(itemList);
                                }

                            }.execute(null, (Void) null);
                        }
                    } else {
                        dItem.fileid = Long.valueOf(tmpDownloadFs.id);
                        dItem.userid = baseDrawerActivity.apiConfig.userid;
                        dItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                        dItem.filename = tmpDownloadFs.display;
                        dItem.size = tmpDownloadFs.fsize;
                        dItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        dItem.areaid = 0;
                        // The privacy checks run in order, so a later match overwrites an earlier
                        // one. Example: a file flagged both as a privacy risk and as infected ends
                        // with ISINFECTED.
                        if (tmpDownloadFs.isprivacyrisk) {
                            dItem.status = DownloadItem.PRIVACY_RISK;
                        }
                        if (tmpDownloadFs.isprivacysuspect) {
                            dItem.status = DownloadItem.PRIVACY_SUSPECT;
                        }
                        if (tmpDownloadFs.isinfected) {
                            dItem.status = DownloadItem.ISINFECTED;
                        }
                        ASUSWebstorage.lastDownloadPath = uri
                                .toString();
                        DownloadService.downloadType = 1;
                        // The file is queued with the chosen URI as its destination, and its name
                        // is passed alongside the DownloadItem.
                        new AddDownloadTask(context, uri.toString(), dItem, baseDrawerActivity.apiConfig.userid, dItem.filename).execute(null, (Void) null);
                    }
                }
            }
        }
    };
}
